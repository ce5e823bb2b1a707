/*
 * Swing panel where the user picks what to export: one radio choice from a single button group
 * (screen board, current diagram, all diagrams, collection, files), plus checkboxes for the
 * selected area, game info and comments. Each user click fires a property change under
 * PROPERTY_SELECTION_STATE that carries no values, so listeners must call getSelectionState to
 * learn the choice. Change listeners on the radios keep the dependent controls enabled or disabled
 * as the selection moves. setSelectionOptions adapts the choices to a view, and setSelectionState
 * and getSelectionState convert between the widgets and an ExportSelectionState, storing chosen
 * files as path strings.
 */
package alromex.gui.print;

import alromex.gui.FileOperations;
import alromex.gui.GameView;
import alromex.gui.Utilities;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.LayoutStyle;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.alromex.sgf.SGFFile;

/**
 * Selection options for export.<br> Select what parts of game(s) is exported.
 */
public class ExportDiagramSelection extends JPanel {

    /**
     * Files last approved in the chooser. Null until the user approves a choice or
     * setSelectionState supplies paths, and kept between openings so the chooser starts with the
     * previous choice.
     */
    private File[] selectedFiles;
    // Property name fired when the selection changes
    public static final String PROPERTY_SELECTION_STATE = "SelectionState";

    /**
     * Old and new values are both null, so PropertyChangeSupport never suppresses the event as
     * unchanged and every click reaches listeners.
     */
    ActionListener selectionListener = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent evt) {
            firePropertyChange(PROPERTY_SELECTION_STATE, null, null);
        }
    };

    /** Creates new form ExportDiagramSelection */
    public ExportDiagramSelection() {
        // Must run before the listener registration below, because the widget fields stay null
        // until it has built them. The select button gets no selection listener, so picking files
        // fires no property change.
        initComponents();
        printAllDiagrams.addActionListener(selectionListener);
        printCurrent.addActionListener(selectionListener);
        printScreenBoard.addActionListener(selectionListener);
        printSelectedArea.addActionListener(selectionListener);
        printComments.addActionListener(selectionListener);
        printGameinfo.addActionListener(selectionListener);
        printCollection.addActionListener(selectionListener);
        printFiles.addActionListener(selectionListener);
    }

    // <editor-fold defaultstate="uninitialized" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Only the radio buttons join this group, which makes them mutually exclusive. The
        // checkboxes toggle independently.
        PrintTypeGroup = new ButtonGroup();
        printScreenBoard = new JRadioButton();
        printSelectedArea = new JCheckBox();
        printCurrent = new JRadioButton();
        printAllDiagrams = new JRadioButton();
        printGameinfo = new JCheckBox();
        printComments = new JCheckBox();
        printCollection = new JRadioButton();
        printFiles = new JRadioButton();
        selectButton = new JButton();

        PrintTypeGroup.add(printScreenBoard);
        printScreenBoard.setText(Utilities.getString("alromex/text/EditText", "EXPORT_AREA_SCREEN")); // NOI18N
        // Null sizes make the layout fall back to the sizes the look and feel computes.
        printScreenBoard.setMaximumSize(null);
        printScreenBoard.setMinimumSize(null);
        printScreenBoard.setPreferredSize(null);
        // A ChangeListener also reacts to programmatic setSelected calls, unlike the action
        // listener added in the constructor. The enable states therefore follow setSelectionState
        // and setSelectionOptions too.
        printScreenBoard.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent evt) {
                selectionGroupChanged(evt);
            }
        });

        printSelectedArea.setText(Utilities.getString("alromex/text/EditText", "EXPORT_AREA_SELECTED_AREA")); // NOI18N
        // Starts disabled. selectionGroupChanged enables it only while the screen board radio is
        // selected.
        printSelectedArea.setEnabled(false);

        PrintTypeGroup.add(printCurrent);
        // Selected before any change listener is attached, so selectionGroupChanged does not run
        // here. The initial enable states below (game info and comments on, select button off)
        // already match this choice.
        printCurrent.setSelected(true);
        printCurrent.setText(Utilities.getString("alromex/text/EditText", "EXPORT_AREA_CURRENT_DIAGRAM")); // NOI18N
        printCurrent.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent evt) {
                selectionGroupChanged(evt);
            }
        });

        PrintTypeGroup.add(printAllDiagrams);
        printAllDiagrams.setText(Utilities.getString("alromex/text/EditText", "EXPORT_AREA_ALL_DIAGRAMS")); // NOI18N
        printAllDiagrams.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent evt) {
                selectionGroupChanged(evt);
            }
        });

        printGameinfo.setSelected(true);
        printGameinfo.setText(Utilities.getString("alromex/text/EditText", "EXPORT_AREA_GAMEINFO")); // NOI18N

        printComments.setText(Utilities.getString("alromex/text/EditText", "EXPORT_AREA_COMMENTS")); // NOI18N

        PrintTypeGroup.add(printCollection);
        printCollection.setText(Utilities.getString("alromex/text/EditText", "EXPORT_AREA_COLLECTION")); // NOI18N
        printCollection.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent evt) {
                selectionGroupChanged(evt);
            }
        });

        PrintTypeGroup.add(printFiles);
        printFiles.setText(Utilities.getString("alromex/text/EditText", "EXPORT_AREA_FILES")); // NOI18N
        printFiles.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent evt) {
                selectionGroupChanged(evt);
            }
        });

        selectButton.setText(Utilities.getString("alromex/text/EditText", "EXPORT_AREA_SELECT_FILES")); // NOI18N
        // Stays disabled until selectionGroupChanged sees the files radio selected and enabled.
        selectButton.setEnabled(false);
        selectButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                selectButtonActionPerformed(evt);
            }
        });

        // Radios sit in one column, the files radio shares a row with the select button, and the
        // three checkboxes are indented 21 pixels beneath them.
        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(printCurrent)
                    .addComponent(printAllDiagrams)
                    .addComponent(printCollection)
                    .addComponent(printScreenBoard, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(printFiles)
                        .addGap(18, 18, 18)
                        .addComponent(selectButton))
                    .addGroup(layout.createSequentialGroup()
                        .addGap(21, 21, 21)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(printSelectedArea)
                            .addComponent(printComments)
                            .addComponent(printGameinfo))))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        // Vertically, the selected-area checkbox sits under the screen board radio it depends on,
        // and game info and comments follow the radios after a larger gap.
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(printScreenBoard, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(printSelectedArea)
                .addGap(4, 4, 4)
                .addComponent(printCurrent)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(printAllDiagrams)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(printCollection)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(printFiles)
                    .addComponent(selectButton))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(printGameinfo)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(printComments)
                .addContainerGap())
        );
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Recomputes every dependent enable state from the current radio. For example, selecting the
     * screen board enables the selected-area checkbox, disables comments, game info and the select
     * button. Disabling a checkbox does not clear its tick, so getSelectionState still reports it.
     */
    private void selectionGroupChanged(ChangeEvent evt) {
        printSelectedArea.setEnabled(printScreenBoard.isSelected());
        // False only when the screen board radio is selected, or when no radio is selected.
        boolean diagramSelection = printCurrent.isSelected() || printAllDiagrams.isSelected()
                || printCollection.isSelected() || printFiles.isSelected();
        printComments.setEnabled(diagramSelection);
        printGameinfo.setEnabled(diagramSelection);
        selectButton.setEnabled(printFiles.isSelected() && printFiles.isEnabled());
    }

    private void selectButtonActionPerformed(ActionEvent evt) {
        // Opens a multi-select open dialog, preselecting the earlier files when there are any.
        JFileChooser chooser = FileOperations.createFileChooser();
        chooser.setMultiSelectionEnabled(true);
        if (selectedFiles != null) {
            chooser.setSelectedFiles(selectedFiles);
        }
        int res = chooser.showOpenDialog(this);
        // On cancel or error the previous file list is kept unchanged.
        if (res != JFileChooser.APPROVE_OPTION) {
            return;
        }
        selectedFiles = chooser.getSelectedFiles();
    }

    /**
     * Set available selection options according to parameters.
     */
    public void setSelectionOptions(GameView view, SGFFile model) {
        // Enabled only when a view exists and has a user-selected area, and its tick is forced to
        // match, which overrides whatever the user had set.
        printSelectedArea.setEnabled(view != null && view.getUserSelectedArea() != null);
        printSelectedArea.setSelected(printSelectedArea.isEnabled());
        // The current-diagram choice needs the view's current node to lie inside a figure. The
        // all-diagrams choice needs at least one diagram node.
        printCurrent.setEnabled(view != null && view.getGame().isInFigure(view.getCurrentNode()));
        printAllDiagrams.setEnabled(view != null && view.getGame().getDiagramNodes().size() > 0);
        // True when the selected radio is one of these three and is now disabled. A selected
        // collection or files radio never triggers a reselect.
        boolean reselect = !printScreenBoard.isEnabled() && printScreenBoard.isSelected()
                || !printCurrent.isEnabled() && printCurrent.isSelected()
                || !printAllDiagrams.isEnabled() && printAllDiagrams.isSelected();
        if (reselect) {
            // Fallback priority: screen board when a selected area exists, then current diagram,
            // then all diagrams, then the screen board if enabled, otherwise collection. For
            // example, with a null view and current previously selected, the first three branches
            // fail and the screen board is chosen if it is enabled.
            if (printSelectedArea.isEnabled()) {
                printScreenBoard.setSelected(true);
            } else if (printCurrent.isEnabled()) {
                printCurrent.setSelected(true);
            } else if (printAllDiagrams.isEnabled()) {
                printAllDiagrams.setSelected(true);
            } else if (printScreenBoard.isEnabled()) {
                printScreenBoard.setSelected(true);
            } else {
                printCollection.setSelected(true);
            }
        }
    }

    public ExportSelectionState getSelectionState() {
        // Stays null when no files were chosen, otherwise holds one path per file in the same
        // order.
        String[] files = null;
        if (selectedFiles != null) {
            files = new String[selectedFiles.length];
            for (int i = 0; i < files.length; i++) {
                files[i] = selectedFiles[i].getPath();
            }
        }
        // Argument order matters: all diagrams, current, screen board, selected area, comments,
        // game info, collection, files, paths.
        return new ExportSelectionState(
                printAllDiagrams.isSelected(),
                printCurrent.isSelected(),
                printScreenBoard.isSelected(),
                printSelectedArea.isSelected(),
                printComments.isSelected(),
                printGameinfo.isSelected(),
                printCollection.isSelected(),
                printFiles.isSelected(),
                files);
    }

    public void setSelectionState(ExportSelectionState state) {
        // Within the button group, a false flag cannot deselect a radio. A state with no radio
        // flag set therefore leaves the previous radio selected, and with several flags set the
        // last true one in this order wins.
        printScreenBoard.setSelected(state.isCurrentScreen());
        printSelectedArea.setSelected(state.isSelectedScreen());
        printAllDiagrams.setSelected(state.isAllDiagrams());
        printCurrent.setSelected(state.isCurrentDiagram());
        printComments.setSelected(state.isPrintComments());
        printGameinfo.setSelected(state.isPrintGameinfo());
        printCollection.setSelected(state.isAllGames());
        printFiles.setSelected(state.isAllFiles());
        // Rebuilds File objects from the stored paths. A null array clears the chooser's
        // preselection.
        String[] files = state.getSelectedFiles();
        if (files == null) {
            selectedFiles = null;
        } else {
            selectedFiles = new File[files.length];
            for (int i = 0; i < files.length; i++) {
                selectedFiles[i] = new File(files[i]);
            }
        }
    }
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private ButtonGroup PrintTypeGroup;
    private JRadioButton printAllDiagrams;
    private JRadioButton printCollection;
    private JCheckBox printComments;
    private JRadioButton printCurrent;
    private JRadioButton printFiles;
    private JCheckBox printGameinfo;
    private JRadioButton printScreenBoard;
    /**
     * Lies outside the button group and only has meaning together with the screen board radio.
     */
    private JCheckBox printSelectedArea;
    /**
     * Opens the file chooser. It is enabled only while the files radio is selected.
     */
    private JButton selectButton;
    // End of variables declaration//GEN-END:variables
}
