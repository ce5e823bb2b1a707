/*
 * Builds a Swing wizard page where the user picks where the games to print come from (the current
 * game, the collection, or a list of files) and which game type applies to them. initComponents
 * creates two button groups of radio buttons, lays them out with GroupLayout, and attaches one
 * FormListener. That listener opens a multi-select file chooser when the select button is clicked,
 * and keeps the select button enabled only while the files option is selected. Chosen files are
 * kept as a File array between chooser openings and exposed as path strings. Callers read and set
 * the source and type through the getters and setters, with GameType values mapped one-to-one onto
 * the type buttons.
 */
package alromex.gui.print.wizard;

import alromex.gui.FileOperations;
import alromex.gui.Utilities;
import alromex.gui.editor.BaseWizardPage;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.LayoutStyle;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.alromex.sgf.editing.printPrep.GameType;

/**
 * Wizard page for choosing the games to print and their type.
 */
public class PrintTargetPage extends BaseWizardPage {

    /** Selected files to print. */
    private File[] selectedFiles;

    /** Property name for fire property change method. */
    public static final String PROPERTY_GUESS_AREAS = "guessAreas";

    /** Creates new form PrintTargetPage */
    public PrintTargetPage() {
        // Every component field stays null until initComponents runs, so no getter or setter below
        // may be used before the constructor finishes.
        initComponents();
    }

// <editor-fold defaultstate="collapsed" desc=" Generated UI Code ">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Each ButtonGroup keeps its radio buttons mutually exclusive: targetGroup for the game
        // source, typeGroup for the game type.
        targetGroup = new ButtonGroup();
        typeGroup = new ButtonGroup();
        jLabel2 = new JLabel();
        jTextArea1 = new JTextArea();
        jLabel1 = new JLabel();
        currentRadioButton = new JRadioButton();
        collectionRadioButton = new JRadioButton();
        filesRadioButton = new JRadioButton();
        selectFilesButton = new JButton();
        jLabel3 = new JLabel();
        autoTypeRadioButton = new JRadioButton();
        commentedGameRadioButton = new JRadioButton();
        problemCollectionRadioButton = new JRadioButton();
        josekiVariationRadioButton = new JRadioButton();

        // A single listener instance serves both the action and the change events, and it
        // dispatches by comparing the event source.
        FormListener formListener = new FormListener();

        // Every visible text comes from the same WizardText resource through Utilities.getString,
        // so changing wording means editing that resource, not this code.
        setHeaderText(Utilities.getString("alromex/text/WizardText",
                "PRINTWIZARD_TARGET_PAGE"));

        jLabel2.setText(Utilities.getString("alromex/text/WizardText",
                "PRINTWIZARD_HEADING"));

        // The text area is styled to read as a wrapped label: it uses the panel background and the
        // page font, cannot be edited, and wraps at word boundaries.
        jTextArea1.setBackground(UIManager.getDefaults().getColor("Panel.background") );
        jTextArea1.setColumns(20);
        jTextArea1.setEditable(false);
        jTextArea1.setFont(getFont());
        jTextArea1.setLineWrap(true);
        jTextArea1.setText(Utilities.getString("alromex/text/WizardText",
                "PRINTWIZARD_TARGET_TEXT"));
        jTextArea1.setWrapStyleWord(true);

        jLabel1.setText(Utilities.getString("alromex/text/WizardText",
                "PRINTWIZARD_TARGET_GAMES"));

        targetGroup.add(currentRadioButton);
        // The current game is the source selected at startup, so the source group begins with
        // exactly one selected button.
        currentRadioButton.setSelected(true);
        currentRadioButton.setText(Utilities.getString(
                "alromex/text/WizardText", "PRINTWIZARD_TARGET_CURRENT"));

        targetGroup.add(collectionRadioButton);
        collectionRadioButton.setText(Utilities.getString(
                "alromex/text/WizardText",
                "PRINTWIZARD_TARGET_COLLECTION"));
        // Only the collection and files buttons get the change listener. Leaving files for any
        // other source deselects filesRadioButton, and that change alone is enough to disable the
        // select button again.
        collectionRadioButton.addChangeListener(formListener);

        targetGroup.add(filesRadioButton);
        filesRadioButton.setText(Utilities.getString(
                "alromex/text/WizardText", "PRINTWIZARD_TARGET_FILES"));
        filesRadioButton.addChangeListener(formListener);

        selectFilesButton.setText(Utilities.getString(
                "alromex/text/WizardText", "PRINTWIZARD_TARGET_FILES_SELECT"));
        // The button starts disabled because files is not the initial source; targetTypeChanged
        // enables it once files is selected.
        selectFilesButton.setEnabled(false);
        selectFilesButton.addActionListener(formListener);

        jLabel3.setText(
                Utilities.getString("alromex/text/WizardText", "PRINTWIZARD_TARGET_TYPE"));

        typeGroup.add(autoTypeRadioButton);
        autoTypeRadioButton.setText(
                Utilities.getString("alromex/text/WizardText", "PRINTWIZARD_TARGET_TYPE_OTHER"));

        typeGroup.add(commentedGameRadioButton);
        // Commented game is the initial type, so getGameType returns GAME_SET until the user or
        // setGameType picks another.
        commentedGameRadioButton.setSelected(true);
        commentedGameRadioButton.setText(Utilities.getString(
                "alromex/text/WizardText", "PRINTWIZARD_TARGET_TYPE_GAME"));

        typeGroup.add(problemCollectionRadioButton);
        problemCollectionRadioButton.setText(
                Utilities.getString("alromex/text/WizardText", "PRINTWIZARD_TARGET_TYPE_PROBLEM"));

        typeGroup.add(josekiVariationRadioButton);
        josekiVariationRadioButton.setText(
                Utilities.getString("alromex/text/WizardText", "PRINTWIZARD_TARGET_TYPE_JOSEKI"));

        // Horizontally, the source and type buttons sit 12 pixels in from their labels, and the
        // select button sits 18 pixels to the right of the files button. The text area is fixed at
        // 330 pixels wide and indented 24 pixels.
        GroupLayout layout =
                new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(
                        GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(
                        GroupLayout.Alignment.LEADING)
                .addComponent(jLabel1)
                .addGroup(layout.createSequentialGroup()
                .addGap(12, 12, 12)
                .addGroup(layout.createParallelGroup(
                        GroupLayout.Alignment.LEADING)
                .addComponent(currentRadioButton)
                .addComponent(collectionRadioButton)
                .addGroup(layout.createSequentialGroup()
                .addComponent(filesRadioButton)
                .addGap(18, 18, 18)
                .addComponent(selectFilesButton))))))
                .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel2))
                .addGroup(layout.createSequentialGroup()
                .addGap(24, 24, 24)
                .addComponent(jTextArea1,
                        GroupLayout.PREFERRED_SIZE, 330,
                        GroupLayout.PREFERRED_SIZE))
                .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(
                        GroupLayout.Alignment.LEADING)
                .addComponent(jLabel3)
                .addGroup(layout.createSequentialGroup()
                .addGap(12, 12, 12)
                .addGroup(layout.createParallelGroup(
                        GroupLayout.Alignment.LEADING)
                .addComponent(problemCollectionRadioButton)
                .addComponent(commentedGameRadioButton)
                .addComponent(josekiVariationRadioButton)
                .addComponent(autoTypeRadioButton))))));
        // Vertically, the components stack as heading, text, source label, source buttons, type
        // label, type buttons, with the files button and select button sharing one baseline row.
        // The final gap can grow up to Short.MAX_VALUE, so extra height collects below the last
        // button.
        layout.setVerticalGroup(
                layout.createParallelGroup(
                        GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel2)
                .addPreferredGap(
                        LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jTextArea1,
                        GroupLayout.PREFERRED_SIZE,
                        GroupLayout.DEFAULT_SIZE,
                        GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(
                        LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jLabel1)
                .addPreferredGap(
                        LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(currentRadioButton)
                .addPreferredGap(
                        LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(collectionRadioButton)
                .addPreferredGap(
                        LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(
                        GroupLayout.Alignment.BASELINE)
                .addComponent(filesRadioButton)
                .addComponent(selectFilesButton))
                .addPreferredGap(
                        LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jLabel3)
                .addPreferredGap(
                        LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(autoTypeRadioButton)
                .addPreferredGap(
                        LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(commentedGameRadioButton)
                .addPreferredGap(
                        LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(problemCollectionRadioButton)
                .addPreferredGap(
                        LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(josekiVariationRadioButton)
                .addContainerGap(
                        GroupLayout.DEFAULT_SIZE,
                        Short.MAX_VALUE)));
    }

    // Code for dispatching events from components to event handlers.

    private class FormListener
            implements ActionListener,
            ChangeListener {
        /**
         * Has no state of its own; it reaches the page's fields through the enclosing instance.
         */
        FormListener() {
        }

        @Override
        public void actionPerformed(ActionEvent evt) {
            // Compares by identity; the select button is the only component registered for action
            // events.
            if (evt.getSource() == selectFilesButton) {
                PrintTargetPage.this.selectFilesButtonActionPerformed(evt);
            }
        }

        @Override
        public void stateChanged(ChangeEvent evt) {
            // Both branches call the same handler, which reads the files button directly, so it
            // does not matter which of the two buttons changed.
            if (evt.getSource() == collectionRadioButton) {
                PrintTargetPage.this.targetTypeChanged(evt);
            } else if (evt.getSource() == filesRadioButton) {
                PrintTargetPage.this.targetTypeChanged(evt);
            }
        }
    }// </editor-fold>//GEN-END:initComponents

    private void selectFilesButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_selectFilesButtonActionPerformed
        // Multi-selection lets one print job take several game files.
        JFileChooser chooser = FileOperations.createFileChooser(false);
        chooser.setMultiSelectionEnabled(true);
        // Preselecting the previous choice means reopening the chooser shows what was picked last
        // time.
        if (selectedFiles != null) {
            chooser.setSelectedFiles(selectedFiles);
        }
        int res = chooser.showOpenDialog(this);
        // Cancelling or closing the dialog returns here and leaves the earlier selection
        // untouched.
        if (res != JFileChooser.APPROVE_OPTION) {
            return;
        }
        // Replaces the whole earlier selection rather than adding to it.
        selectedFiles = chooser.getSelectedFiles();
    }//GEN-LAST:event_selectFilesButtonActionPerformed

    private void targetTypeChanged(ChangeEvent evt) {//GEN-FIRST:event_targetTypeChanged
        // Change events also fire for arming and rollover, not only selection. Setting the enabled
        // state from the current selection each time gives the same result however often it runs.
        selectFilesButton.setEnabled(filesRadioButton.isSelected());
    }//GEN-LAST:event_targetTypeChanged

    /**
     * Tells anyone who may be listening that the game setup may have changed.
     */
    protected void fireChangeEnvent() {
        // Old and new values are both null, so Component.firePropertyChange does not suppress the
        // event as unchanged, and listeners receive it every time.
        firePropertyChange(PROPERTY_GUESS_AREAS, null, null);
    }

    /**
     * Enables or disables the radio button for obtaining games from the
     * collection. When disabled while selected, 'current game' is selected.
     * @param ena true means the button will be enabled, false means it will
     * be disabled
     */
    public void enableCollection(boolean ena) {
        // Enabling only changes the button's enabled state; it never changes which source is
        // selected.
        if (ena) {
            collectionRadioButton.setEnabled(true);
        } else {
            collectionRadioButton.setEnabled(false);
            // Falling back to the current game keeps the source group from being left on a button
            // the user can no longer operate.
            if (collectionRadioButton.isSelected()) {
                // Selecting the current game through the group deselects the collection button at
                // the same time.
                currentRadioButton.setSelected(true);
            }
        }
    }

    /**
     * Tells if the 'current game' option is picked for game sources.
     * @return true if 'current game' is selected
     */
    public boolean isCurrentSelected() {
        return currentRadioButton.isSelected();
    }

    /**
     * Sets the 'current game' option for game sources.
     * @param currentSelected the new selection state
     */
    public void setCurrentSelected(boolean currentSelected) {
        // Inside a ButtonGroup, passing false does not deselect an already selected button; only
        // true moves the group's selection to this button.
        this.currentRadioButton.setSelected(currentSelected);
    }

    /**
     * Tells if the 'collection' option is picked for game sources.
     * @return true if 'collection' is selected
     */
    public boolean isCollectionSelected() {
        return collectionRadioButton.isSelected();
    }

    /**
     * Sets the 'collection' option for game sources.
     * @param collectionSelected the new selection state
     */
    public void setCollectionSelected(boolean collectionSelected) {
        // Passing true deselects whichever source was selected before, through targetGroup.
        this.collectionRadioButton.setSelected(collectionSelected);
    }

    /**
     * Tells if the 'files' option is picked for game sources.
     * @return true if 'files' is selected
     */
    public boolean isFilesSelected() {
        return filesRadioButton.isSelected();
    }

    /**
     * Sets the 'files' option for game sources.
     * @param filesSelected the new selection state
     */
    public void setFilesSelected(boolean filesSelected) {
        // Passing true changes the files button's state, which fires targetTypeChanged and enables
        // the select button.
        this.filesRadioButton.setSelected(filesSelected);
    }

    /**
     * Returns the paths of the selected files.  If no files have been
     * selected, null will be returned.
     * @return the array of file paths, or null
     */
    public String[] getFileNames() {
        // Stays null when no files were ever chosen or setFileNames(null) was called, so callers
        // must tell "no selection" apart from an empty array.
        String[] files = null;
        if (selectedFiles != null) {
            // save the file names
            files = new String[selectedFiles.length];
            // Builds a fresh array on each call, so changing the returned array does not alter the
            // stored selection. Paths come from File.getPath, so a relative entry such as
            // games/a.sgf stays relative.
            for (int ct = 0; ct < files.length; ct++) {
                files[ct] = selectedFiles[ct].getPath();
            }
        }
        return files;
    }

    /**
     * Sets the current file list exactly to named files.
     * @param files the file paths, or null to clear the selection
     */
    public void setFileNames(String[] files) {
        // Clearing means the next chooser opens with nothing preselected.
        if (files == null) {
            selectedFiles = null;
        } else {
            // An empty array gives an empty but non-null selection, so getFileNames then returns
            // an empty array, not null. Each path is wrapped as given; the file need not exist.
            selectedFiles = new File[files.length];
            for (int ct = 0; ct < files.length; ct++) {
                selectedFiles[ct] = new File(files[ct]);
            }
        }
    }

    /**
     * Returns the game type selected.
     * @return the game type selected
     */
    public GameType getGameType() {
        // The checks run in a fixed order, and anything not matched falls through to AUTOMATIC.
        // That also covers the auto type button, which has no check of its own.
        if (commentedGameRadioButton.isSelected()) {
            return GameType.GAME_SET;
        } else if (problemCollectionRadioButton.isSelected()) {
            return GameType.PROBLEM_SET;
        } else if (josekiVariationRadioButton.isSelected()) {
            return GameType.JOSEKI_VARIATIONS;
        } else {
            return GameType.AUTOMATIC;
        }
    }

    /**
     * Sets the selected game type radio button.
     * @param gameType the new game type
     */
    public void setGameType(GameType gameType) {
        // Any value not named here, null included, selects the auto type button. For example,
        // setGameType(null) makes getGameType return AUTOMATIC.
        if (gameType == GameType.GAME_SET) {
            commentedGameRadioButton.setSelected(true);
        } else if (gameType == GameType.PROBLEM_SET) {
            problemCollectionRadioButton.setSelected(true);
        } else if (gameType == GameType.JOSEKI_VARIATIONS) {
            josekiVariationRadioButton.setSelected(true);
        } else {
            autoTypeRadioButton.setSelected(true);
        }
    }

// Variables declaration - do not modify//GEN-BEGIN:variables
    private JRadioButton autoTypeRadioButton;
    /**
     * Listened to by FormListener; enableCollection may disable it and move the selection to the
     * current game.
     */
    private JRadioButton collectionRadioButton;
    private JRadioButton commentedGameRadioButton;
    private JRadioButton currentRadioButton;
    /**
     * Its selected state alone decides whether selectFilesButton is enabled.
     */
    private JRadioButton filesRadioButton;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JTextArea jTextArea1;
    private JRadioButton josekiVariationRadioButton;
    private JRadioButton problemCollectionRadioButton;
    /**
     * Opens the file chooser; it is enabled only while filesRadioButton is selected.
     */
    private JButton selectFilesButton;
    /**
     * Groups the current, collection and files buttons, so at most one game source is selected.
     */
    private ButtonGroup targetGroup;
    /**
     * Groups the four game type buttons read by getGameType and set by setGameType.
     */
    private ButtonGroup typeGroup;
// End of variables declaration//GEN-END:variables
}
