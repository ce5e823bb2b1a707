/*
 * Offers a panel of radio buttons that choose the bulk-edit target (current selection, game,
 * collection or a file list), plus a recursion checkbox and a file picker. getSelectionState turns
 * the widgets into a new BulkEditSelectionState, and setSelectionState writes a stored state back
 * into them. The chosen files are kept between picker openings in selectedFiles and travel as path
 * strings inside the state. A shared change handler keeps the checkbox and the select button
 * enabled only for their own radio button.
 */
package alromex.gui.bulkedit;

import alromex.gui.FileOperations;
import alromex.gui.Utilities;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JPanel;

import net.alromex.sgf.editing.BulkEditSelectionState;

/**
 * Controls for selecting which game nodes are processed
 * by bulk-editing commands.
 * @see BulkEditSelectionState
 */
public class BulkEditSelection extends JPanel {
	/**
	 * Null until the picker is approved or a state with files is restored; a cancelled picker
	 * leaves the previous list in place.
	 */
	private File[] selectedFiles;
	public static final String PROPERTY_SELECTION_STATE = "SelectionState";
	
	/**
	 * Passes null as both the old and the new value, which PropertyChangeSupport always forwards,
	 * so every click notifies listeners even though no value is carried.
	 */
	ActionListener selectionListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			firePropertyChange(PROPERTY_SELECTION_STATE, null, null);
		}
	};
	
	/** Creates new form BulkEditSelection */
	public BulkEditSelection() {
		initComponents();
		// Only the current-selection button fires this notice; the other radio buttons just update
		// enablement.
		editCurrentSelection.addActionListener(selectionListener);
	}

	/** This method is called from within the constructor to
	 * initialize the form.
	 */
	private void initComponents() {
        editTargetGroup = new javax.swing.ButtonGroup();
        editCurrentSelection = new javax.swing.JRadioButton();
        editCurrentSelectionVars = new javax.swing.JCheckBox();
        editGame = new javax.swing.JRadioButton();
        editCollection = new javax.swing.JRadioButton();
        editFiles = new javax.swing.JRadioButton();
        selectButton = new javax.swing.JButton();

        editTargetGroup.add(editCurrentSelection);
        // The current selection is the default target, so the select button starts disabled to
        // match.
        editCurrentSelection.setSelected(true);
        editCurrentSelection.setText(Utilities.getString("alromex/text/EditText", "BULKEDIT_TARGET_SELECTION"));
        editCurrentSelection.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                selectionGroupChanged(evt);
            }
        });

        editCurrentSelectionVars.setText(Utilities.getString("alromex/text/EditText","BULKEDIT_TARGET_SELECTION_RECURSIVE"));

        editTargetGroup.add(editGame);
        editGame.setText(Utilities.getString("alromex/text/EditText", "BULKEDIT_TARGET_GAME"));
        editGame.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                selectionGroupChanged(evt);
            }
        });

        editTargetGroup.add(editCollection);
        editCollection.setText(Utilities.getString("alromex/text/EditText", "BULKEDIT_TARGET_COLLECTION"));
        editCollection.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                selectionGroupChanged(evt);
            }
        });

        editTargetGroup.add(editFiles);
        editFiles.setText(Utilities.getString("alromex/text/EditText", "BULKEDIT_TARGET_FILES"));
        editFiles.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                selectionGroupChanged(evt);
            }
        });

        selectButton.setText(Utilities.getString("alromex/text/EditText","EXPORT_AREA_SELECT_FILES"));
        selectButton.setEnabled(false);
        selectButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                selectButtonActionPerformed(evt);
            }
        });

        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(layout.createSequentialGroup()
                        .add(21, 21, 21)
                        .add(editCurrentSelectionVars))
                    .add(editCurrentSelection)
                    .add(editGame)
                    .add(editCollection)
                    .add(layout.createSequentialGroup()
                        .add(editFiles)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(selectButton)))
                .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(editCurrentSelection)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(editCurrentSelectionVars)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(editGame)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(editCollection)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(editFiles)
                    .add(selectButton))
                .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
    }// </editor-fold>//GEN-END:initComponents
	
	private void selectionGroupChanged(javax.swing.event.ChangeEvent evt) {//GEN-FIRST:event_selectionGroupChanged
		// Runs on every change of any radio button, so enablement follows whichever button the
		// group has selected; restored states update it too, because setSelected fires these
		// change events.
		editCurrentSelectionVars.setEnabled(editCurrentSelection.isSelected());
		selectButton.setEnabled(editFiles.isSelected());
	}//GEN-LAST:event_selectionGroupChanged
	
    private void selectButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_selectButtonActionPerformed
    	JFileChooser chooser = FileOperations.createFileChooser();
        // Allows several files, which getSelectedFiles then returns as an array.
        chooser.setMultiSelectionEnabled(true);
        // Preselects the last chosen files so reopening the picker shows them.
        if (null != selectedFiles) {
        	chooser.setSelectedFiles(selectedFiles);
        }
        int res = chooser.showOpenDialog(this);
        if (JFileChooser.APPROVE_OPTION != res) {
        	return;
        }
        selectedFiles = chooser.getSelectedFiles();
    }//GEN-LAST:event_selectButtonActionPerformed
	
	/**
	 * Shared factory, also used for the dialog's default State.
	 */
	public static BulkEditSelectionState createSelectionState() {
		return new BulkEditSelectionState();
	}
	
	/**
	 * Get a BulkEdit selection state matching the current UI selection.
	 * @return {@link BulkEditSelectionState}
	 * @see BulkEditSelectionState
	 */
	public BulkEditSelectionState getSelectionState() {
		// Stays null when no files were ever chosen, so the state can tell "no list" from an empty
		// one.
		String files[] = null;
		if (null != selectedFiles) {
			files = new String[selectedFiles.length];
			for (int ct = 0; ct < files.length; ct++) {
				files[ct] = selectedFiles[ct].getPath();
			}
		}
		// Builds a new object on each call, so callers get a snapshot that later clicks in the
		// panel do not change.
		BulkEditSelectionState state = createSelectionState();
		state.setState(editCurrentSelection.isSelected(), editCurrentSelectionVars.isSelected(), 
				editGame.isSelected(), editCollection.isSelected(), editFiles.isSelected(), files);
		return state;
	}
    
    public void setSelectionState(BulkEditSelectionState s) {
    	// Because the four radio buttons share a ButtonGroup, setting one true deselects the
    	// others and setting false has no effect; if a state marks both game and file list, the
    	// file list, set last, ends up selected, and if all four are false the previous choice
    	// stays.
    	editCurrentSelection.setSelected(s.isSelection());
    	editCurrentSelectionVars.setSelected(s.isSelectionVars());
    	editGame.setSelected(s.isGame());
    	editCollection.setSelected(s.isSGFFile());
    	editFiles.setSelected(s.isFileList());
    	// List a set of files.
    	String[] files = s.getSelectedFiles();
    	// Clears the remembered files when the state has none, so the picker opens with nothing
    	// preselected; otherwise each path is rebuilt as a File.
    	if (null == files) {
    		selectedFiles = null;
    	}
    	else {
    		selectedFiles = new File[files.length];
    		for (int ct = 0; ct < files.length; ct++) {
    			selectedFiles[ct] = new File(files[ct]);
    		}
    	}
    }
	
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JRadioButton editCollection;
    private javax.swing.JRadioButton editCurrentSelection;
    private javax.swing.JCheckBox editCurrentSelectionVars;
    private javax.swing.JRadioButton editFiles;
    private javax.swing.JRadioButton editGame;
    private javax.swing.ButtonGroup editTargetGroup;
    private javax.swing.JButton selectButton;
    // End of variables declaration//GEN-END:variables

}
