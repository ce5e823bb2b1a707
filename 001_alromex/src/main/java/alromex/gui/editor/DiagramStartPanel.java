/*
 * Edits the print-diagram settings held in a ValueFigure, one figure at a time or several at once,
 * and shows a live preview of the resulting diagram. Values come in through putNewValue, which
 * fills the controls and keeps a clone as previewFigure. They go out through applyToValue, which
 * writes the control states back into a caller's figure. Most control changes reach updatePreview,
 * which writes the form into previewFigure and asks GameView.neutral for a preview diagram that
 * the area panel shows; nothing is built until setContext has supplied a view. In multi-value mode
 * the three print-detail check boxes become tristate, and a box left mixed leaves that setting
 * unchanged on apply.
 */
package alromex.gui.editor;

import alromex.gui.GameView;
import alromex.gui.Utilities;
import alromex.gui.editField.TriState;
import alromex.gui.editField.TristateCheckBox;

import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.JCheckBox;
import javax.swing.LayoutStyle;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import net.alromex.sgf.BoardArea;
import net.alromex.sgf.Game;
import net.alromex.sgf.Node;
import net.alromex.sgf.property.ValueFigure;
import net.alromex.sgf.selection.UserSelectionEvent;
import net.alromex.sgf.selection.UserSelectionListener;
import net.alromex.sgf.view.Diagram;
import net.alromex.sgf.view.DiagramElements;

/*
 * Panel shown by BaseDialog when creating or editing print diagram (or
 * diagram start) properties.
 *
 */
public class DiagramStartPanel extends BaseDialogContentPanel
        implements BaseDialogMultiContent,UserSelectionListener {

    /**
     * True while the panel edits the default diagram settings; setEditDefaultDiagram then disables
     * the print-details tab.
     */
    private boolean editDefaultDiagram;
    /**
     * View and node supplied by setContext. updatePreview does nothing while contextView is null
     * and builds no diagram while contextNode is null.
     */
    private GameView contextView;
    private Node contextNode;
    /**
     * Clone of the figure last loaded by initNewValue. updatePreview writes the form into it, so
     * previews never change the figure the caller passed in.
     */
    private ValueFigure previewFigure;
    /**
     * Diagram last built by updatePreview and handed to areaPanel; it is null when there is no
     * context node.
     */
    private Diagram previewDiagram;
    
    /** Creates the panel, initialized with a default figure value. */
    public DiagramStartPanel() {
        initComponents();
        // Tab index 0 is the numbering tab and index 1 the detail tab, in the order initComponents
        // adds them; these calls replace the titles given there with resource strings.
        TabbedEditingPanel.setTitleAt(0, EditUtil.getString("CF_TAB_BASIC"));
        TabbedEditingPanel.setTitleAt(1, EditUtil.getString("CF_TAB_PRINT_ADVANCED"));
        // Selecting a board region in the area panel calls selectionModified.
        areaPanel.getSelection().addUserSelectionListener(this);
        // Listening to the document refreshes the preview on every edit of the move count, not
        // only when Enter fires an action event on the field.
        pastMovesFormatField.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                updatePreview();
            }

            public void removeUpdate(DocumentEvent e) {
                updatePreview();
            }

            public void changedUpdate(DocumentEvent e) {
                updatePreview();
            }
        });
        // Loads a default figure so every control starts in a consistent state; contextView is
        // still null here, so updatePreview returns without building a preview.
        putNewValue(new ValueFigure(true));
    }

    
    /**
     * A non-empty region selection switches the print-area choice to the selected part.
     * setSelected fires no ActionEvent, so the preview is refreshed here directly. Clearing the
     * selection leaves the radio buttons as they are.
     */
    public void selectionModified(UserSelectionEvent evt) {
        if (!areaPanel.getSelection().getArea().isEmpty()) {
            UseSelectedBoard.setSelected(true);
            updatePreview();
        }
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        // Builds the controls and their GroupLayouts; labels come from resource bundles, and each
        // interactive control reports to one shared FormListener.
        PrintAreaGroup = new javax.swing.ButtonGroup();
        pastMoveGroup = new javax.swing.ButtonGroup();
        titleLabel = new javax.swing.JLabel();
        DiagramName = new javax.swing.JTextField();
        exportNameLabel = new javax.swing.JLabel();
        ExportName = new javax.swing.JTextField();
        TabbedEditingPanel = new javax.swing.JTabbedPane();
        NumberingTab = new javax.swing.JPanel();
        numberingPanel = new alromex.gui.editor.MoveNumberingPanel();
        elementsPanel = new alromex.gui.editor.DiagramElementsPanel();
        visibleInDiagramLabel = new javax.swing.JLabel();
        DetailTab = new javax.swing.JPanel();
        // These three boxes are created as TristateCheckBox though declared as JCheckBox, which is
        // why enableTristate, mergeSelected and fixedValue cast them.
        ShowNumbersButton = new TristateCheckBox(false);
        RemoveCapturedButton = new TristateCheckBox(false);
        explanationLabel = new javax.swing.JLabel();
        pastMovesCheckBox = new TristateCheckBox(false);
        pastMoveCountRadioButton = new javax.swing.JRadioButton();
        pastMovesFormatField = new alromex.gui.editField.FormatField();
        pastFromDiagramRadioButton = new javax.swing.JRadioButton();
        printDetailsLabel = new javax.swing.JLabel();
        printAreaPanel = new javax.swing.JPanel();
        KeepPrintArea = new javax.swing.JRadioButton();
        UseWholeBoard = new javax.swing.JRadioButton();
        UseSelectedBoard = new javax.swing.JRadioButton();
        areaPanel = new alromex.gui.editor.AreaSelectPanel();

        FormListener formListener = new FormListener();

        titleLabel.setLabelFor(DiagramName);
        titleLabel.setText(EditUtil.getString("CF_DIAGRAM_TITLE"));

        // Initial text only; initNewValue overwrites this field and ExportName when the
        // constructor loads its default figure.
        DiagramName.setText("Figure");

        exportNameLabel.setText(Utilities.getString("alromex/text/EditText", "CF_EXPORT_FILE_NAME"));

        ExportName.setText("Filename");
        ExportName.addActionListener(formListener);

        TabbedEditingPanel.setAlignmentX(0.0F);
        TabbedEditingPanel.setAlignmentY(0.0F);

        NumberingTab.setAlignmentX(0.0F);
        NumberingTab.setAlignmentY(0.0F);

        numberingPanel.addPropertyChangeListener(formListener);

        elementsPanel.addPropertyChangeListener(formListener);

        visibleInDiagramLabel.setText(Utilities.getString("alromex/text/EditText","CF_VISIBLE_IN_DIAGRAM"));

        GroupLayout NumberingTabLayout = new GroupLayout(NumberingTab);
        NumberingTab.setLayout(NumberingTabLayout);
        NumberingTabLayout.setHorizontalGroup(
            NumberingTabLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(NumberingTabLayout.createSequentialGroup()
                .addGroup(NumberingTabLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(numberingPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addGroup(NumberingTabLayout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(NumberingTabLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(visibleInDiagramLabel)
                            .addComponent(elementsPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))))
                .addContainerGap(30, Short.MAX_VALUE))
        );
        NumberingTabLayout.setVerticalGroup(
            NumberingTabLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(NumberingTabLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(numberingPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(visibleInDiagramLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(elementsPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(74, Short.MAX_VALUE))
        );
        // Added first, so this is tab index 0, which the constructor retitles.
        TabbedEditingPanel.addTab("jPanel7", null, NumberingTab, "");

        DetailTab.setAlignmentX(0.0F);
        DetailTab.setAlignmentY(0.0F);

        ShowNumbersButton.setSelected(true);
        ShowNumbersButton.setText(EditUtil.getString("CF_PRINT_NUMBERS"));
        ShowNumbersButton.addActionListener(formListener);

        RemoveCapturedButton.setText(EditUtil.getString("CF_REMOVE_CAPTURED"));
        RemoveCapturedButton.addActionListener(formListener);

        explanationLabel.setText(Utilities.getString("alromex/text/EditText", "CF_START_EXPLANATION"));

        pastMovesCheckBox.setText(Utilities.getString("alromex/text/EditText", "CF_PREDIAGRAM_MOVES"));
        pastMovesCheckBox.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        pastMovesCheckBox.setMargin(new java.awt.Insets(0, 0, 0, 0));
        pastMovesCheckBox.addActionListener(formListener);

        // The count option starts selected and, like the count field and the other option,
        // disabled until pastMovesCheckBox is checked.
        pastMoveGroup.add(pastMoveCountRadioButton);
        pastMoveCountRadioButton.setSelected(true);
        pastMoveCountRadioButton.setText(Utilities.getString("alromex/text/EditText", "CF_PREDIAGRAM_NUMBER"));
        pastMoveCountRadioButton.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        pastMoveCountRadioButton.setEnabled(false);
        pastMoveCountRadioButton.setMargin(new java.awt.Insets(0, 0, 0, 0));
        pastMoveCountRadioButton.addActionListener(formListener);

        pastMovesFormatField.setColumns(4);
        pastMovesFormatField.setText("1");
        pastMovesFormatField.setEnabled(false);
        // The field accepts integers only; applyToValue reads it through getValue().intValue().
        pastMovesFormatField.setIntValueOnly(true);
        pastMovesFormatField.addActionListener(formListener);

        pastMoveGroup.add(pastFromDiagramRadioButton);
        pastFromDiagramRadioButton.setText(Utilities.getString("alromex/text/EditText", "CF_PREDIAGRAM_DIAGRAM"));
        pastFromDiagramRadioButton.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        pastFromDiagramRadioButton.setDoubleBuffered(true);
        pastFromDiagramRadioButton.setEnabled(false);
        pastFromDiagramRadioButton.setMargin(new java.awt.Insets(0, 0, 0, 0));
        pastFromDiagramRadioButton.addActionListener(formListener);

        printDetailsLabel.setText(Utilities.getString("alromex/text/EditText", "CF_PRINT_DETAILS"));

        GroupLayout DetailTabLayout = new GroupLayout(DetailTab);
        DetailTab.setLayout(DetailTabLayout);
        DetailTabLayout.setHorizontalGroup(
            DetailTabLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(DetailTabLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(DetailTabLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(printDetailsLabel)
                    .addComponent(explanationLabel, GroupLayout.PREFERRED_SIZE, 304, GroupLayout.PREFERRED_SIZE)
                    .addGroup(DetailTabLayout.createSequentialGroup()
                        .addGap(12, 12, 12)
                        .addGroup(DetailTabLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(RemoveCapturedButton)
                            .addComponent(ShowNumbersButton)
                            .addGroup(DetailTabLayout.createSequentialGroup()
                                .addGap(17, 17, 17)
                                .addGroup(DetailTabLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addComponent(pastFromDiagramRadioButton)
                                    .addGroup(DetailTabLayout.createSequentialGroup()
                                        .addComponent(pastMoveCountRadioButton)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(pastMovesFormatField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))))
                            .addComponent(pastMovesCheckBox))))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        DetailTabLayout.setVerticalGroup(
            DetailTabLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(DetailTabLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(printDetailsLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(ShowNumbersButton)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(RemoveCapturedButton)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(explanationLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(pastMovesCheckBox)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(DetailTabLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(pastMoveCountRadioButton)
                    .addComponent(pastMovesFormatField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(pastFromDiagramRadioButton)
                .addContainerGap(124, Short.MAX_VALUE))
        );
        // Added second, so this is tab index 1, the tab that setEditDefaultDiagram disables.
        TabbedEditingPanel.addTab("jPanel1", null, DetailTab, "");

        printAreaPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(Utilities.getString("alromex/text/EditText", "CF_PRINT_AREA_TITLE")));

        // The three print-area radio buttons share one group, so only one choice is selected at a
        // time; KeepPrintArea is the starting choice.
        PrintAreaGroup.add(KeepPrintArea);
        KeepPrintArea.setSelected(true);
        KeepPrintArea.setText(EditUtil.getString("CF_KEEP_PRINT_AREA"));
        KeepPrintArea.addActionListener(formListener);

        PrintAreaGroup.add(UseWholeBoard);
        UseWholeBoard.setText(EditUtil.getString("CF_USE_WHOLE_BOARD"));
        UseWholeBoard.addActionListener(formListener);

        PrintAreaGroup.add(UseSelectedBoard);
        UseSelectedBoard.setText(EditUtil.getString("CF_USE_SELECTED_PART"));
        UseSelectedBoard.addActionListener(formListener);

        GroupLayout printAreaPanelLayout = new GroupLayout(printAreaPanel);
        printAreaPanel.setLayout(printAreaPanelLayout);
        printAreaPanelLayout.setHorizontalGroup(
            printAreaPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(printAreaPanelLayout.createSequentialGroup()
                .addGroup(printAreaPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(UseWholeBoard)
                    .addComponent(KeepPrintArea, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(UseSelectedBoard)
                    .addGroup(printAreaPanelLayout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(areaPanel, GroupLayout.DEFAULT_SIZE, 277, Short.MAX_VALUE)))
                .addContainerGap())
        );
        printAreaPanelLayout.setVerticalGroup(
            printAreaPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(printAreaPanelLayout.createSequentialGroup()
                .addComponent(UseWholeBoard)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(KeepPrintArea, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(UseSelectedBoard)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(areaPanel, GroupLayout.PREFERRED_SIZE, 247, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(exportNameLabel)
                            .addComponent(titleLabel))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                            .addComponent(DiagramName, GroupLayout.DEFAULT_SIZE, 534, Short.MAX_VALUE)
                            .addComponent(ExportName, GroupLayout.DEFAULT_SIZE, 534, Short.MAX_VALUE)))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(TabbedEditingPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(printAreaPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(titleLabel)
                    .addComponent(DiagramName, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(exportNameLabel)
                    .addComponent(ExportName, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(TabbedEditingPanel, 0, 0, Short.MAX_VALUE)
                    .addComponent(printAreaPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
    }
    
    /**
     * Routes each action and property event from the form controls to the matching handler by
     * comparing the event source; sources not listed here are ignored.
     */
    private class FormListener implements java.awt.event.ActionListener, java.beans.PropertyChangeListener {
        FormListener() {}
        public void actionPerformed(java.awt.event.ActionEvent evt) {
            if (evt.getSource() == ExportName) {
                DiagramStartPanel.this.ExportNameActionPerformed(evt);
            }
            else if (evt.getSource() == ShowNumbersButton) {
                DiagramStartPanel.this.ShowNumbersButtonActionPerformed(evt);
            }
            else if (evt.getSource() == RemoveCapturedButton) {
                DiagramStartPanel.this.RemoveCapturedButtonActionPerformed(evt);
            }
            else if (evt.getSource() == pastMovesCheckBox) {
                DiagramStartPanel.this.pastMovesCheckBoxActionPerformed(evt);
            }
            else if (evt.getSource() == pastMoveCountRadioButton) {
                DiagramStartPanel.this.pastMoveCountRadioButtonActionPerformed(evt);
            }
            else if (evt.getSource() == pastMovesFormatField) {
                DiagramStartPanel.this.pastMovesFormatFieldActionPerformed(evt);
            }
            else if (evt.getSource() == pastFromDiagramRadioButton) {
                DiagramStartPanel.this.pastFromDiagramRadioButtonActionPerformed(evt);
            }
            else if (evt.getSource() == KeepPrintArea) {
                DiagramStartPanel.this.KeepPrintAreaActionPerformed(evt);
            }
            else if (evt.getSource() == UseWholeBoard) {
                DiagramStartPanel.this.UseWholeBoardActionPerformed(evt);
            }
            else if (evt.getSource() == UseSelectedBoard) {
                DiagramStartPanel.this.UseSelectedBoardActionPerformed(evt);
            }
        }

        public void propertyChange(java.beans.PropertyChangeEvent evt) {
            if (evt.getSource() == numberingPanel) {
                DiagramStartPanel.this.numberingPanelPropertyChange(evt);
            }
            else if (evt.getSource() == elementsPanel) {
                DiagramStartPanel.this.elementsPanelPropertyChange(evt);
            }
        }
    }

    /**
     * Each print-area choice changes what applyArea writes, so the preview is rebuilt.
     */
    private void UseSelectedBoardActionPerformed(java.awt.event.ActionEvent evt) {
        updatePreview();
    }
    
    private void UseWholeBoardActionPerformed(java.awt.event.ActionEvent evt) {
        updatePreview();
    }
    
    private void KeepPrintAreaActionPerformed(java.awt.event.ActionEvent evt) {
        updatePreview();
    }
    
    /**
     * Both past-move options share this rule: the count field is editable only while the count
     * option is selected.
     */
    private void pastFromDiagramRadioButtonActionPerformed(java.awt.event.ActionEvent evt) {
        pastMovesFormatField.setEnabled(pastMoveCountRadioButton.isSelected());
        updatePreview();
    }
    
    private void pastMoveCountRadioButtonActionPerformed(java.awt.event.ActionEvent evt) {
        pastMovesFormatField.setEnabled(pastMoveCountRadioButton.isSelected());
        updatePreview();
    }
    
    /**
     * Unchecking disables both options and the field but keeps their selection, so checking again
     * restores the earlier choice.
     */
    private void pastMovesCheckBoxActionPerformed(java.awt.event.ActionEvent evt) {
        boolean enable = pastMovesCheckBox.isSelected();
        pastFromDiagramRadioButton.setEnabled(enable);
        pastMoveCountRadioButton.setEnabled(enable);
        pastMovesFormatField.setEnabled(enable && pastMoveCountRadioButton.isSelected());
        updatePreview();
    }

    private void closeDialog(java.awt.event.WindowEvent evt) {
    }
    
    private void ExportNameActionPerformed(java.awt.event.ActionEvent evt) {
    }
    
    private void ShowNumbersButtonActionPerformed(java.awt.event.ActionEvent evt) {
        updatePreview();
    }
    
    private void RemoveCapturedButtonActionPerformed(java.awt.event.ActionEvent evt) {
        updatePreview();
    }
    
    private void pastMovesFormatFieldActionPerformed(java.awt.event.ActionEvent evt) {
        updatePreview();
    }
                         
    /**
     * Only the figure-value property from the numbering panel triggers a refresh; other bound
     * property changes fired by the component are ignored.
     */
    private void numberingPanelPropertyChange(java.beans.PropertyChangeEvent evt) {
        if ("PROPERTY_FIGURE_VALUE".equals(evt.getPropertyName()))
            updatePreview();
    }
                         
    /**
     * Only the element-value property from the elements panel triggers a refresh.
     */
    private void elementsPanelPropertyChange(java.beans.PropertyChangeEvent evt) {
        if ("PROPERTY_ELEMENT_VALUE".equals(evt.getPropertyName()))
            updatePreview();
    }
    
    /*--------------------------------------------------------------------------
     --------------------------------------------------------------------------
     -- "IMPLEMENTATION"                                                     --
     --------------------------------------------------------------------------
     --------------------------------------------------------------------------*/
    private void enableTristate(boolean ena) {
        ((TristateCheckBox)RemoveCapturedButton).setEnableTriState(ena);
        ((TristateCheckBox)ShowNumbersButton).setEnableTriState(ena);
        ((TristateCheckBox)pastMovesCheckBox).setEnableTriState(ena);
    }
    
    /**
     * In multi-value editing, marks box as mixed once a figure's state differs from the box's
     * current selection. Example: removeCaptured values true, true, false load the box as true
     * from the first figure, and the third figure sets it to don't-care.
     */
    private void mergeSelected(JCheckBox box,boolean state)
    {
        if (box.isSelected()!=state)
        ((TristateCheckBox)box).setState(TriState.TRI_DONT_CARE);
    }
    
    /**
     * A box counts as fixed unless it is mixed or has no state; applyToValue writes a setting only
     * for fixed boxes, so a mixed box leaves each figure's own value alone.
     */
    private boolean fixedValue(JCheckBox box)
    {
        TriState state = ((TristateCheckBox)box).getState();
        return (state != null) && (state != TriState.TRI_DONT_CARE);
    }
    
    /**
     * Writes the print-area choice into value. With the whole board chosen, only showWholeBoard is
     * set and the stored view stays. Keeping the area calls setView(null), and a selected part
     * stores the area panel's areas.
     */
    private void applyArea(ValueFigure value)
    {
        boolean allBoard = UseWholeBoard.isSelected();
        boolean keepArea = KeepPrintArea.isSelected();
        
        // an empty selection keeps the existing print area
        if (UseSelectedBoard.isSelected() && areaPanel.getAreas().isEmpty())
            keepArea = true;
        
        // Written for every choice, so keeping an area or selecting a part always turns the
        // whole-board flag off.
        value.setShowWholeBoard(allBoard);
        
        if (!allBoard) {
            if (keepArea)
                value.setView(null);
            else if (UseSelectedBoard.isSelected())
                value.setVisibleArea(areaPanel.getAreas());
        }
    }    
    
    /**
     * Writes the form into the given figure in place and returns that same object, or null if it
     * is not a ValueFigure. Tristate-controlled settings are written only when their box is fixed;
     * title, export name, elements, numbering and area are written every time.
     */
    public Object applyToValue(Object val) {
        if (val == null || !(val instanceof ValueFigure)) {
            return null; 
        }
        ValueFigure value = (ValueFigure)val;
        
        if (fixedValue(ShowNumbersButton))
            value.setShowNumbers(ShowNumbersButton.isSelected());
        if (fixedValue(pastMovesCheckBox)) {
            // Both past-move settings are cleared first, so at most one is set afterwards.
            // Example: box checked, count option selected and field 5 give includePastMoves 5 and
            // includePastToDiagram false; an unchecked box leaves both cleared.
            value.setIncludePastMoves(null);
            value.setIncludePastToDiagram(false);
            if (pastMovesCheckBox.isSelected()) {
                if (pastFromDiagramRadioButton.isSelected())
                    value.setIncludePastToDiagram(true);
                else if (pastMoveCountRadioButton.isSelected())
                    value.setIncludePastMoves(pastMovesFormatField.getValue().intValue());
            }
        }
        // The elements panel writes into the DiagramElements object returned by getElements rather
        // than returning a new one.
        elementsPanel.applyToValue(value.getElements());
        value.setDiagramTitle(DiagramName.getText());
        value.setExportName(ExportName.getText());
        if (fixedValue(RemoveCapturedButton))
            value.setRemoveCaptured(RemoveCapturedButton.isSelected());
        
        numberingPanel.applyToValue(value);
        
        applyArea(value);
        
        return val;
    }
    
    /**
     * Rebuilds the preview from the current form. The previewed figure runs from contextNode to
     * the end found by findFigureEnd, or to the last node of the linear sequence from contextNode
     * when no end is found.
     */
    private void updatePreview()
    {
            // Without a view there is no game to preview; this holds during construction and until
            // setContext is called.
            if (contextView==null) return;
            previewDiagram = null;
            if (contextNode!=null) 
            {
                Game g = contextView.getGame();
                Node endNode = g.findFigureEnd(contextNode);
                if (endNode==null)
                {
                        List<Node> l = Game.getLinearSequence(contextNode,null);
                        endNode = l.get(l.size()-1);
                }
                // sets area etc
                applyToValue(previewFigure);
                // The preview uses previewFigure, just filled with the current form, so unsaved
                // edits show up without changing the caller's figure.
                previewDiagram = GameView.neutral.getPreviewDiagram(g, previewFigure, true, contextNode, endNode);   
            }
            // Runs even with no context node, so in that case the area panel gets a null diagram.
            areaPanel.setDiagram(previewDiagram);            
    }
    
    /**
     * Copies one figure into the controls, keeps a clone for previews and refreshes the preview;
     * both putNewValue variants use it.
     */
    private void initNewValue(ValueFigure value) {

        ShowNumbersButton.setSelected(value.isShowNumbers());
        DiagramName.setText(value.getDiagramTitle());
        ExportName.setText(value.getExportName());
        RemoveCapturedButton.setSelected(value.isRemoveCaptured());

        // The check box is on when either past-move setting is present; the count defaults to 1
        // when none is stored.
        pastMovesCheckBox.setSelected(value.isIncludePastToDiagram() || value.getIncludePastMoves()!=null);
        pastFromDiagramRadioButton.setSelected(value.isIncludePastToDiagram());
        pastMoveCountRadioButton.setSelected(value.getIncludePastMoves()!=null);

        if (value.getIncludePastMoves()!=null) {
            pastMovesFormatField.setValue(value.getIncludePastMoves());
        } else {
            pastMovesFormatField.setValue(1);
        }
        // setSelected fires no ActionEvent, so the enable rules of
        // pastMovesCheckBoxActionPerformed are repeated here.
        boolean enablePast = pastMovesCheckBox.isSelected();
        pastFromDiagramRadioButton.setEnabled(enablePast);
        pastMoveCountRadioButton.setEnabled(enablePast);
        pastMovesFormatField.setEnabled(enablePast && pastMoveCountRadioButton.isSelected());

        
        // Picks the print-area option: whole board first, then a stored visible area, else keep.
        // An empty but non-null area selects the selected-part option while the area panel below
        // gets null, so applyArea then falls back to keeping the area.
        boolean wholeBoard = value.getShowWholeBoard();
        if (wholeBoard)
            UseWholeBoard.setSelected(true);
        else if (value.getVisibleArea()!=null)
            UseSelectedBoard.setSelected(true);
        else
        {
            KeepPrintArea.setSelected(true);
            areaPanel.setAreas(value.getVisibleArea());
        }
        
        // updatePreview writes into this clone rather than into value.
        previewFigure = (ValueFigure)value.clone();
        
        BoardArea area = previewFigure.getVisibleArea();
        // Only a non-empty stored area is shown as the area panel's selection; otherwise the
        // panel's areas are cleared.
        if (area!=null && !area.isEmpty())
            areaPanel.setAreas(area);
        else areaPanel.setAreas(null);
        
        updatePreview();
        
    }
    
    /**
     * Loads one figure for single editing. Tristate is switched off first so the boxes take plain
     * states. val must be a ValueFigure, or the cast fails.
     */
    public void putNewValue(Object val) {
        enableTristate(false);
        
        ValueFigure value = (ValueFigure) val;
        
        elementsPanel.putNewValue(value.getElements());
        
        numberingPanel.putNewValue(value);
        
        initNewValue(value);
        
    }
    
    /**
     * Loads several figures. The controls start from the first figure, then each tristate box
     * turns mixed where any figure differs. The array must be non-empty and of runtime type
     * ValueFigure[]. The radio buttons, the count field and the area choice reflect only the first
     * figure.
     */
    public void putNewValue(Object val[]) {
        ValueFigure value[] = (ValueFigure[])val;

        initNewValue(value[0]);
        
        // initNewValue has set plain states from the first figure before tristate is enabled;
        // mergeSelected then compares every figure, the first included, against them.
        enableTristate(true);

        DiagramElements elem[] = new DiagramElements[value.length];
        for (int ct=0; ct < value.length; ++ct) {
            elem[ct] = value[ct].getElements();
            
            mergeSelected(RemoveCapturedButton,value[ct].isRemoveCaptured());
            mergeSelected(ShowNumbersButton,value[ct].isShowNumbers());
            mergeSelected(pastMovesCheckBox,value[ct].isIncludePastToDiagram() || value[ct].getIncludePastMoves()!=null);
        }
        elementsPanel.putNewValue(elem);
        
        numberingPanel.putNewValue(value);
        
    }

    public boolean isEditDefaultDiagram() {
        return editDefaultDiagram;
    }

    /**
     * Disables tab 1, the print-details tab, while the default diagram is edited, and enables it
     * again otherwise.
     */
    public void setEditDefaultDiagram(boolean editDefaultDiagram) {
        this.editDefaultDiagram = editDefaultDiagram;
        TabbedEditingPanel.setEnabledAt(1, !editDefaultDiagram);
    }

    public String getDialogTitle() {
        return EditUtil.getString("CF_CAP");
    }

    /**
     * Sets what updatePreview previews but does not refresh by itself; the preview appears on the
     * next putNewValue or control change.
     */
    public void setContext(GameView view,Node n) {
        contextView = view;
        contextNode = n;
    }

    public String getDialogHelpID() {
        return "alromex.dialogs.editdiagram";
    }

    private javax.swing.JPanel DetailTab;
    private javax.swing.JTextField DiagramName;
    private javax.swing.JTextField ExportName;
    private javax.swing.JRadioButton KeepPrintArea;
    private javax.swing.JPanel NumberingTab;
    /**
     * Groups KeepPrintArea, UseWholeBoard and UseSelectedBoard.
     */
    private javax.swing.ButtonGroup PrintAreaGroup;
    private javax.swing.JCheckBox RemoveCapturedButton;
    private javax.swing.JCheckBox ShowNumbersButton;
    private javax.swing.JTabbedPane TabbedEditingPanel;
    private javax.swing.JRadioButton UseSelectedBoard;
    private javax.swing.JRadioButton UseWholeBoard;
    private alromex.gui.editor.AreaSelectPanel areaPanel;
    private alromex.gui.editor.DiagramElementsPanel elementsPanel;
    private javax.swing.JLabel titleLabel;
    private javax.swing.JLabel exportNameLabel;
    private javax.swing.JLabel explanationLabel;
    private javax.swing.JLabel visibleInDiagramLabel;
    private javax.swing.JLabel printDetailsLabel;
    private javax.swing.JPanel printAreaPanel;
    private alromex.gui.editor.MoveNumberingPanel numberingPanel;
    private javax.swing.JRadioButton pastFromDiagramRadioButton;
    private javax.swing.JRadioButton pastMoveCountRadioButton;
    /**
     * Groups the two past-move options, the move count and the from-diagram choice.
     */
    private javax.swing.ButtonGroup pastMoveGroup;
    private javax.swing.JCheckBox pastMovesCheckBox;
    private alromex.gui.editField.FormatField pastMovesFormatField;
    
}
