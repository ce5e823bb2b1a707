/*
 * Shows a bulk-editing dialog that pairs a BulkEditSelection panel, which picks the target nodes,
 * with buttons that act on those nodes. Each action reads a fresh BulkEditSelectionState from the
 * panel and passes the game and selection of the attached GameView to its processSelected method,
 * together with a per-node process. The two remove actions delete comment or game-info properties,
 * and the localization actions move strings between the chosen nodes and a .properties file. A
 * nested State remembers the panel's choices, loaded in initState and saved in doClose.
 * setGameView must be called before any action runs, since each action dereferences gameView.
 */
package alromex.gui.bulkedit;

import alromex.gui.FileOperations;
import alromex.gui.GameView;
import alromex.gui.HelpViewer;
import alromex.gui.UserSettings;
import alromex.gui.Utilities;
import alromex.gui.editor.BaseDialog;
import alromex.gui.editor.BaseState;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFileChooser;
import javax.swing.JRootPane;
import javax.swing.filechooser.FileFilter;

import net.alromex.sgf.GameEditor;
import net.alromex.sgf.Node;
import net.alromex.sgf.editing.BulkEditSelectionState;
import net.alromex.sgf.editing.ExportLocalization;
import net.alromex.sgf.editing.ImportLocalization;
import net.alromex.sgf.property.FamilyComment;
import net.alromex.sgf.property.FamilyInfo;
import net.alromex.util.OrderedProperties;

public class BulkEditDialog extends javax.swing.JDialog {
	public final static int RET_CANCEL = 0;
	public final static int RET_OK = 1;
	/**
	 * Starts as RET_CANCEL and is overwritten only in doClose; both the close button and the
	 * window-close handler pass RET_CANCEL.
	 */
	private int returnStatus = RET_CANCEL;
	private GameView gameView;
	
	/**
	 * State for additional dialog parameters.
	 */
	public static class State extends BaseState {
		/**
		 * Starts as an empty state from the panel's factory; initState swaps in the whole State
		 * when a saved one is found.
		 */
		BulkEditSelectionState selection = BulkEditSelection.createSelectionState();
		
		@Override
		protected String getStorageName() {
			// Key that BaseState reports for this dialog's stored parameters.
			return "BulkEdit";
		}

		public BulkEditSelectionState getSelection() {
			return selection;
		}

		public void setSelection(BulkEditSelectionState selection) {
			this.selection = selection;
		}
	}	
	/**
	 * Replaced as a whole object by initState, so code should read the selection through this
	 * field rather than keep the old State.
	 */
	protected State state = new State();
	
	PropertyChangeListener listener = new PropertyChangeListener() {
		public void propertyChange(PropertyChangeEvent evt) {
			if (evt.getPropertyName().endsWith(BulkEditSelection.PROPERTY_SELECTION_STATE)) {
			}			
		}
	};
	private javax.swing.JPanel buttonPanel;
    private javax.swing.JButton closeButton;
    private alromex.gui.bulkedit.BulkEditSelection editSelection;
    private javax.swing.JButton hactarExportLocalizationButton;
    private javax.swing.JButton hactarImportLocalizationButton;
    private javax.swing.JButton helpButton;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel optionPanel;
    private javax.swing.JButton removeCommentsButton;
    private javax.swing.JButton removeGameinfoButton;
    // End of variables declaration//GEN-END:variables

    /** Creates new form BulkEditDialog */
    public BulkEditDialog(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        BaseDialog.configureButtons(this.getRootPane(), closeButton, helpButton);
        // Registered once for the dialog's lifetime; the panel fires its selection property when
        // the current-selection radio button is clicked.
        editSelection.addPropertyChangeListener(listener);
        
		// Only the export button follows this setting; the import button is always shown.
		boolean showHactar = UserSettings.getSettings().getEditingSettings().isShowHactarExtensions();
        hactarExportLocalizationButton.setVisible(showHactar);
    }

	public int getReturnStatus() {
		return returnStatus;
	}

    /** This method is called from within the constructor to
     * initialize the form.
     */
     private void initComponents() {
        optionPanel = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        editSelection = new BulkEditSelection();
        jPanel1 = new javax.swing.JPanel();
        removeCommentsButton = new javax.swing.JButton();
        removeGameinfoButton = new javax.swing.JButton();
        hactarExportLocalizationButton = new javax.swing.JButton();
        hactarImportLocalizationButton = new javax.swing.JButton();
        buttonPanel = new javax.swing.JPanel();
        closeButton = new javax.swing.JButton();
        helpButton = new javax.swing.JButton();

        FormListener formListener = new FormListener();

        // Disables the default close so that the window close goes through
        // FormListener.windowClosing to closeDialog and doClose, the same path as the close
        // button.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        setTitle(Utilities.getString("PR_CAP"));
        addWindowListener(formListener);

        optionPanel.setLayout(new java.awt.GridBagLayout());

        jLabel1.setText(Utilities.getString("alromex/text/GuiText","BULKEDIT_SELECT_ITEMS"));
        java.awt.GridBagConstraints gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints1.insets = new java.awt.Insets(5, 5, 0, 0);
        optionPanel.add(jLabel1, gridBagConstraints1);

        java.awt.GridBagConstraints gridBagConstraints2 = new java.awt.GridBagConstraints();
        gridBagConstraints2.gridx = 0;
        gridBagConstraints2.gridy = 1;
        optionPanel.add(editSelection, gridBagConstraints2);

        // Zero rows with one column means every added button becomes a new row, so the four action
        // buttons stack vertically with 5-pixel gaps.
        jPanel1.setLayout(new java.awt.GridLayout(0, 1, 5, 5));

        removeCommentsButton.setText(Utilities.getString("BULKEDIT_REMOVE_COMMENTS"));
        removeCommentsButton.addActionListener(formListener);
        jPanel1.add(removeCommentsButton);

        removeGameinfoButton.setText(Utilities.getString("BULKEDIT_REMOVE_GAMEINFO"));
        removeGameinfoButton.addActionListener(formListener);
        jPanel1.add(removeGameinfoButton);

        hactarExportLocalizationButton.setText("Export localization");
        hactarExportLocalizationButton.addActionListener(formListener);
        jPanel1.add(hactarExportLocalizationButton);

        hactarImportLocalizationButton.setText("Import localization");
        hactarImportLocalizationButton.addActionListener(formListener);
        jPanel1.add(hactarImportLocalizationButton);

        java.awt.GridBagConstraints gridBagConstraints4 = new java.awt.GridBagConstraints();
        // Column 2 puts the button stack to the right of the label and selection panel in column
        // 0; a height of 5 rows lets it span both of their rows, and the 50-pixel left inset
        // separates the two groups.
        gridBagConstraints4.gridx = 2;
        gridBagConstraints4.gridy = 0;
        gridBagConstraints4.gridheight = 5;
        gridBagConstraints4.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints4.insets = new java.awt.Insets(5, 50, 5, 5);
        optionPanel.add(jPanel1, gridBagConstraints4);

        getContentPane().add(optionPanel, java.awt.BorderLayout.CENTER);

        buttonPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));

        closeButton.setText(Utilities.getString("DIALOG_CLOSE"));
        closeButton.addActionListener(formListener);
        buttonPanel.add(closeButton);

        helpButton.setText(Utilities.getString("DIALOG_HELP"));
        helpButton.addActionListener(formListener);
        buttonPanel.add(helpButton);

        getContentPane().add(buttonPanel, java.awt.BorderLayout.SOUTH);

    }

    // Code for dispatching events from components to event handlers.

    private class FormListener implements java.awt.event.ActionListener, java.awt.event.WindowListener {
        FormListener() {}
        /**
         * One listener serves all six buttons, dispatching on the identity of the event source, so
         * a new button must also be added to this chain or its clicks are ignored.
         */
        public void actionPerformed(java.awt.event.ActionEvent evt) {
            if (evt.getSource() == removeCommentsButton) {
                BulkEditDialog.this.removeCommentsButtonActionPerformed(evt);
            }
            else if (evt.getSource() == removeGameinfoButton) {
                BulkEditDialog.this.removeGameinfoButtonActionPerformed(evt);
            }
            else if (evt.getSource() == hactarExportLocalizationButton) {
                BulkEditDialog.this.hactarExportLocalizationButtonActionPerformed(evt);
            }
            else if (evt.getSource() == closeButton) {
                BulkEditDialog.this.closeButtonActionPerformed(evt);
            }
            else if (evt.getSource() == helpButton) {
                BulkEditDialog.this.helpButtonActionPerformed(evt);
            }
            else if (evt.getSource() == hactarImportLocalizationButton) {
                BulkEditDialog.this.hactarImportLocalizationButtonActionPerformed(evt);
            }
        }

        public void windowActivated(java.awt.event.WindowEvent evt) {
        }

        public void windowClosed(java.awt.event.WindowEvent evt) {
        }

        public void windowClosing(java.awt.event.WindowEvent evt) {
            // Reacts only to this dialog's own closing event, not to any other window the listener
            // might be attached to.
            if (evt.getSource() == BulkEditDialog.this) {
                BulkEditDialog.this.closeDialog(evt);
            }
        }

        public void windowDeactivated(java.awt.event.WindowEvent evt) {
        }

        public void windowDeiconified(java.awt.event.WindowEvent evt) {
        }

        public void windowIconified(java.awt.event.WindowEvent evt) {
        }

        public void windowOpened(java.awt.event.WindowEvent evt) {
        }
    }// </editor-fold>//GEN-END:initComponents

    private void helpButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_helpButtonActionPerformed
		HelpViewer hv = HelpViewer.getHelpViewer();
		hv.showHelp(this,"alromex.dialogs.bulkedit");
	}//GEN-LAST:event_helpButtonActionPerformed

    private void removeCommentsButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_removeCommentsButtonActionPerformed
    	removeComments();
    }//GEN-LAST:event_removeCommentsButtonActionPerformed

    private void closeButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_closeButtonActionPerformed
        doClose(RET_CANCEL);
    }//GEN-LAST:event_closeButtonActionPerformed

    /** Closes the dialog */
    private void closeDialog(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_closeDialog
        doClose(RET_CANCEL);
    }//GEN-LAST:event_closeDialog

    private void removeGameinfoButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_removeGameinfoButtonActionPerformed
		removeGameinfo();
    }//GEN-LAST:event_removeGameinfoButtonActionPerformed

    private void hactarExportLocalizationButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_hactarExportLocalizationButtonActionPerformed
		exportLocalization();
    }//GEN-LAST:event_hactarExportLocalizationButtonActionPerformed

    private void hactarImportLocalizationButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_hactarImportLocalizationButtonActionPerformed
		importLocalization();
    }//GEN-LAST:event_hactarImportLocalizationButtonActionPerformed

	/**
	 * Looks up stored parameters under "Dialog"; a result that is not this dialog's State,
	 * including null, leaves the current state and panel as they are.
	 */
	public void initState() {
		BaseState bs = this.state.loadNewState("Dialog");
		if (bs instanceof State) {
			this.state = (State)bs;
			// Pushes the loaded choices into the panel so the radio buttons and file list show
			// them before the dialog appears.
			editSelection.setSelectionState(state.selection);
		}
		// Packs after the panel is updated so the layout fits the restored controls.
		pack();
	}
	
	/**
	 * Records the status first so getReturnStatus is valid after the dialog is disposed.
	 */
	private void doClose(int retStatus) {
		returnStatus = retStatus;
		// A cancel closes without saving, so the panel's choices are kept only when some other
		// status is passed in.
		if (RET_CANCEL == returnStatus) {
			setVisible(false);
			dispose();
			return;
		}
		// Copies a fresh snapshot of the panel and saves it under "Dialog", the same name
		// initState reads.
		state.selection = editSelection.getSelectionState();
		state.saveState("Dialog");
		setVisible(false);
		dispose();
	}
        
	public void show() {
		// Packs only the first time, while the dialog has no native peer, so a size the user set
		// later is kept.
		if (!isDisplayable()) {
			pack();
		}
		JRootPane rp = getRootPane();
		// Makes the close button the default, so pressing Enter closes the dialog.
		rp.setDefaultButton(closeButton);
		super.show();
	}

	/**
	 * @return the gameView
	 */
	public GameView getGameView() {
		return gameView;
	}

	/**
	 * @param gameView the gameView to set
	 */
	public void setGameView(GameView gameView) {
		this.gameView = gameView;
	}
	
	/**
	 * Visits each node chosen in the panel through processSelected and deletes its comment family
	 * with the editor that processSelected passes in.
	 */
	public void removeComments() {
        BulkEditSelectionState s = editSelection.getSelectionState();
        s.processSelected(gameView.getGame(), gameView.getSelection(), new BulkEditSelectionState.NodeProcess() {
			@Override
			protected void processNode(GameEditor editor, Node n) {
				// Skips nodes without a comment, so no delete edit is issued for them.
				if (null != n.getValueComment()) {
					editor.editDeleteProperty(n, FamilyComment.getFamilyComment());
				}
			}
        });
	}
	
	public void removeGameinfo() {
        BulkEditSelectionState s = editSelection.getSelectionState();
        s.processSelected(gameView.getGame(), gameView.getSelection(), new BulkEditSelectionState.NodeProcess() {
			@Override
			protected void processNode(GameEditor editor, Node n) {
				// Deletes the game-info family only where the node holds info.
				if (null != n.getValueInfo()) {
					editor.editDeleteProperty(n, FamilyInfo.getFamilyInfo());
				}
			}
        });
	}
	
	/**
	 * Builds a chooser from the shared FileOperations factory and narrows it to property files for
	 * both import and export.
	 */
	JFileChooser getPropertyChooser() {
		JFileChooser chooser = FileOperations.createFileChooser();
        chooser.setFileFilter(new FileFilter() {
			@Override
			public boolean accept(File f) {
				// Non-files such as directories always pass so the user can navigate; a file
				// passes only if its name ends in ".properties", and the check is case-sensitive,
				// so "en.properties" is shown but "EN.PROPERTIES" is not.
				return (!f.isFile()) || f.getName().endsWith(".properties");
			}

			@Override
			public String getDescription() {
				return "property file";
			}
        });
        return chooser;
	}
	
	public void importLocalization() {
		// Keeps the keys in file order so ImportLocalization sees them in the order they were
		// read.
		LinkedHashMap<String,String> localized = new LinkedHashMap<String,String>();
		
		// Collect language-specific strings.
		JFileChooser chooser = getPropertyChooser();
		int res = chooser.showOpenDialog(this);
		// Cancelling the chooser returns before any file is read or node is touched.
		if (JFileChooser.APPROVE_OPTION != res) {
			return;
		}
		// Reads into OrderedProperties so that keySet below follows its ordering rather than the
		// hash order of plain Properties.
		Properties prop = new OrderedProperties();
        FileInputStream in = null;
        try {
            File f = chooser.getSelectedFile();
            in = new FileInputStream(f);
            prop.load(in);
        } catch (IOException ex) {
            // A read error is only logged, and the method goes on with whatever keys were loaded,
            // possibly none.
            Logger.getLogger(BulkEditSelection.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            if (null != in) {
                try {
                    in.close();
                } catch (IOException ex) {
                    Logger.getLogger(BulkEditSelection.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
        // Copies every key and value into the map; each value comes from getProperty.
        for (Object key : prop.keySet()) {
			String k = (String)key;
        	localized.put(k, prop.getProperty(k));
        }
        BulkEditSelectionState s = editSelection.getSelectionState();
        // Applies the map to the selected nodes; the selection is read after the file dialog, so
        // it reflects the panel at that moment.
        s.processSelected(gameView.getGame(), gameView.getSelection(), new ImportLocalization(localized));
	}	
	
	public void exportLocalization() {
		// Filled by ExportLocalization while the selected nodes are visited; the LinkedHashMap
		// keeps the order in which keys were added.
		LinkedHashMap<String,String> tobeLocalized = new LinkedHashMap<String,String>();
		
		// Collect language-specific strings.
        BulkEditSelectionState s = editSelection.getSelectionState();
		// Strings are collected before the save dialog opens, so cancelling still leaves the nodes
		// visited but writes nothing.
		s.processSelected(gameView.getGame(), gameView.getSelection(), new ExportLocalization(tobeLocalized));

		JFileChooser chooser = getPropertyChooser();
		int res = chooser.showSaveDialog(this);
		if (JFileChooser.APPROVE_OPTION != res) {
			return;
		}
		ArrayList<String> keys = new ArrayList<String>(tobeLocalized.keySet());
        Properties prop = new OrderedProperties();
		// Puts the keys into the properties from last to first; with collected keys a, b, c the
		// put order is c, b, a.
		for (int ct = keys.size()-1; ct >= 0; ct--) {
			String key = keys.get(ct);
			prop.put(key,tobeLocalized.get(key));
		}
        FileOutputStream out = null;
        try {
            File f = chooser.getSelectedFile();
            out = new FileOutputStream(f);
            // Writes the pairs with an empty comment header in the format Properties.store uses; a
            // write error is only logged.
            prop.store(out,"");
        } catch (IOException ex) {
            Logger.getLogger(BulkEditSelection.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            if (null != out) {
                try {
                    out.close();
                } catch (IOException ex) {
                    Logger.getLogger(BulkEditSelection.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
	}	
}
