/*
 * Builds a Swing wizard page of check boxes and text fields for game and variation diagram
 * settings, and exposes each control's state through paired getters and setters. initComponents
 * runs once from the constructor: it creates the controls, fills their texts from the
 * alromex/text/WizardText resource, sets their defaults and lays them out with GroupLayout. A
 * single FormListener takes action events from the title and range controls and turns each one
 * into a PROPERTY_DIAGRAM_SETTINGS property change with null old and new values, so listeners must
 * read the current values back through the getters. The enable methods switch a whole section on
 * or off while keeping each title field tied to its check box.
 */
package alromex.gui.print.wizard;

import alromex.gui.Utilities;
import alromex.gui.editor.BaseWizardPage;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

import net.alromex.sgf.editing.printPrep.GameType;

/**
 * Wizard page for the game and variation diagram settings: titles, move
 * ranges, variation numbering, export names and variable replacement.
 */
public class PrintDiagramSettingPage extends BaseWizardPage
{
	/** property change identifier for user selections */
    public static final String PROPERTY_DIAGRAM_SETTINGS = "userSelections";
    
    /** Creates new form PrintDiagramSettingPage */
    public PrintDiagramSettingPage()
    {
        // Every control field is assigned here, so the getters and setters below can be called as
        // soon as the constructor returns.
        initComponents();
    }
    
    public void setGameType(final GameType gameType_)
    {
    }
    
    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents()
    {
        // All controls are created before any is configured, because the setLabelFor calls and the
        // layout below refer to fields that must already exist.
        jLabel1 = new JLabel();
        addGameTitleBox = new JCheckBox();
        jLabel2 = new JLabel();
        gameTitleField = new JTextField();
        gameRangeBox = new JCheckBox();
        jLabel6 = new JLabel();
        diagramExportField = new JTextField();
        jLabel3 = new JLabel();
        addVariationTitleBox = new JCheckBox();
        jLabel4 = new JLabel();
        variationTitleField = new JTextField();
        variationRangeBox = new JCheckBox();
        variationFrom1Box = new JCheckBox();
        jLabel7 = new JLabel();
        variationExportField = new JTextField();
        jLabel5 = new JLabel();
        replaceVarCheckBox = new JCheckBox();
        // One listener instance is shared by every registered control, and it tells them apart by
        // the event source.
        FormListener formListener = new FormListener();
        setHeaderText(Utilities.getString("alromex/text/WizardText", 
                                          "PRINTWIZARD_DIAGRAM_PAGE"));
        jLabel1.setText( Utilities.getString("alromex/text/WizardText",
                                             "PRINTWIZARD_GAME_DIAGRAM_LABEL"));
        // Both title boxes start selected, so both title fields start enabled; the title box
        // handlers keep each field in step after that.
        addGameTitleBox.setSelected(true);
        addGameTitleBox.setText(Utilities.getString("alromex/text/WizardText",
                                  "PRINTWIZARD_ADD_DIAGRAM_TITLE"));
        // An empty border and a zero margin remove the check box's default padding, so it lines up
        // with the other components in the leading-aligned column; the other check boxes repeat
        // this.
        addGameTitleBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        addGameTitleBox.setMargin(new Insets(0, 0, 0, 0));
        addGameTitleBox.addActionListener(formListener);
        // setLabelFor ties the label to the field for accessibility and for any mnemonic the label
        // text has.
        jLabel2.setLabelFor(gameTitleField);
        jLabel2.setText(Utilities.getString("alromex/text/WizardText",
                                            "PRINTWIZARD_DIAGRAM_TITLE"));
        gameTitleField.setText(Utilities.getString("alromex/text/WizardText",
                                               "PRINTWIZARD_TITLE_DEFAULT"));
        // A text field fires an action event only when Enter is pressed, so typing alone sends no
        // property change until then.
        gameTitleField.addActionListener(formListener);
        gameRangeBox.setSelected(true);
        gameRangeBox.setText(
                 Utilities.getString("alromex/text/WizardText",
                                     "PRINTWIZARD_SHOW_MOVE_RANGE"));
        gameRangeBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        gameRangeBox.setMargin(new Insets(0, 0, 0, 0));
        gameRangeBox.addActionListener(formListener);
        jLabel6.setLabelFor(diagramExportField);
        jLabel6.setText(Utilities.getString("alromex/text/WizardText", 
                                           "PRINTWIZARD_DIAGRAM_EXPORTNAME"));
        // Ten columns give the export field its preferred width, which the layout uses because it
        // adds the field at PREFERRED_SIZE; no listener is registered, so its text is only read
        // through getDiagramExportName.
        diagramExportField.setColumns(10);
        jLabel3.setText(Utilities.getString("alromex/text/WizardText", 
                                           "PRINTWIZARD_VARIATION_DIAGRAM_SETTINGS"));
        addVariationTitleBox.setSelected(true);
        addVariationTitleBox.setText(Utilities.getString("alromex/text/WizardText",
                                   "PRINTWIZARD_VARIATION_ADD_DIAGRAM_TITLE"));
        addVariationTitleBox.setBorder(
                BorderFactory.createEmptyBorder(0, 0, 0, 0));
        addVariationTitleBox.setMargin(new Insets(0, 0, 0, 0));
        addVariationTitleBox.addActionListener(formListener);
        jLabel4.setLabelFor(variationTitleField);
        jLabel4.setText(Utilities.getString("alromex/text/WizardText",
                                          "PRINTWIZARD_VARIATION_TITLE"));
        variationTitleField.setText(
                Utilities.getString("alromex/text/WizardText",
                                    "PRINTWIZARD_VARIATION_TITLE_DEFAULT"));
        variationTitleField.addActionListener(formListener);
        // Unlike the other check boxes, this one is not preselected, so isVariationRange returns
        // false until the user or setVariationRange changes it.
        variationRangeBox.setText(
                Utilities.getString("alromex/text/WizardText",
                                      "PRINTWIZARD_VARIATION_ADD_MOVE_RANGE"));
        variationRangeBox.setBorder(
                BorderFactory.createEmptyBorder(0, 0, 0, 0));
        variationRangeBox.setMargin(new Insets(0, 0, 0, 0));
        variationRangeBox.addActionListener(formListener);
        variationFrom1Box.setSelected(true);
        variationFrom1Box.setText(
                 Utilities.getString("alromex/text/WizardText",
                                     "PRINTWIZARD_VARIATION_START_FROM_1"));
        variationFrom1Box.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        variationFrom1Box.setMargin(new Insets(0, 0, 0, 0));
        variationFrom1Box.addActionListener(formListener);
        jLabel7.setLabelFor(variationExportField);
        jLabel7.setText(Utilities.getString("alromex/text/WizardText", 
                                           "PRINTWIZARD_VARIATION_EXPORTNAME"));
        variationExportField.setColumns(10);
        jLabel5.setText(Utilities.getString("alromex/text/WizardText", 
                                          "PRINTWIZARD_VARIABLE_REPLACE"));
        // The replace box is preselected and has no action listener, so toggling it raises no
        // property change; its state is read through isDelayReplaceVars.
        replaceVarCheckBox.setSelected(true);
        replaceVarCheckBox.setText(Utilities.getString("alromex/text/WizardText", 
                                          "PRINTWIZARD_VARIABLE_REPLACE_DELAY"));
        // The page itself is the container, so the layout is both built for this page and
        // installed on it.
        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        // Horizontally, the three section labels sit at the left edge and every other control is
        // indented 12 pixels. The title label rows are indented another 17, giving 29 pixels, and
        // both title fields are fixed at 184 wide. The trailing gap of at least 167 grows to take
        // any extra width.
        layout.setHorizontalGroup(
          layout.createParallelGroup(GroupLayout.Alignment.LEADING)
          .addGroup(layout.createSequentialGroup()
          .addContainerGap()
          .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
          .addComponent(jLabel1)
          .addComponent(jLabel3)
          .addComponent(jLabel5)
          .addGroup(layout.createSequentialGroup()
          .addGap(12, 12, 12)
          .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
          .addGroup(layout.createSequentialGroup()
          .addGap(17, 17, 17)
          .addComponent(jLabel2)
          .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
          .addComponent(gameTitleField, GroupLayout.PREFERRED_SIZE, 184, GroupLayout.PREFERRED_SIZE))
          .addComponent(addGameTitleBox)
          .addComponent(gameRangeBox)
          .addGroup(layout.createSequentialGroup()
          .addComponent(jLabel6)
          .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
          .addComponent(diagramExportField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
          .addGroup(layout.createSequentialGroup()
          .addGap(17, 17, 17)
          .addComponent(jLabel4)
          .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
          .addComponent(variationTitleField, GroupLayout.PREFERRED_SIZE, 184, GroupLayout.PREFERRED_SIZE))
          .addComponent(addVariationTitleBox)
          .addComponent(variationRangeBox)
          .addComponent(variationFrom1Box)
          .addGroup(layout.createSequentialGroup()
          .addComponent(jLabel7)
          .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
          .addComponent(variationExportField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
          .addComponent(replaceVarCheckBox))))
          .addContainerGap(167, Short.MAX_VALUE))
        );
        // Vertically, rows follow each other with related spacing, and each label and field pair
        // shares a baseline. An 18 pixel gap separates the game section from the variation
        // section, an unrelated gap comes before the replace heading, and the bottom gap of at
        // least 146 absorbs any extra height.
        layout.setVerticalGroup(
          layout.createParallelGroup(GroupLayout.Alignment.LEADING)
          .addGroup(layout.createSequentialGroup()
          .addContainerGap()
          .addComponent(jLabel1)
          .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
          .addComponent(addGameTitleBox)
          .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
          .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
          .addComponent(jLabel2)
          .addComponent(gameTitleField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
          .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
          .addComponent(gameRangeBox)
          .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
          .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
          .addComponent(jLabel6)
          .addComponent(diagramExportField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
          .addGap(18, 18, 18)
          .addComponent(jLabel3)
          .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
          .addComponent(addVariationTitleBox)
          .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
          .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
          .addComponent(jLabel4)
          .addComponent(variationTitleField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
          .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
          .addComponent(variationRangeBox)
          .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
          .addComponent(variationFrom1Box)
          .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
          .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
          .addComponent(jLabel7)
          .addComponent(variationExportField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
          .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
          .addComponent(jLabel5)
          .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
          .addComponent(replaceVarCheckBox)
          .addContainerGap(146, Short.MAX_VALUE))
        );
    }

    /** Dispatches component actions to the matching handlers. */
    private class FormListener implements ActionListener
    {
        FormListener() {}
        @Override
        public void actionPerformed(ActionEvent evt)
        {
            // Sources are compared by identity with the fields, so an event from any other source
            // matches no branch and is ignored. The two title boxes go to handlers that also
            // update their text field, while the other controls fire the change directly.
            if (evt.getSource() == addGameTitleBox)
            {
                PrintDiagramSettingPage.this.addGameTitleBoxActionPerformed(evt);
            }
            else if (evt.getSource() == gameTitleField)
            {
                PrintDiagramSettingPage.this.fireChangeEnvent(evt);
            }
            else if (evt.getSource() == gameRangeBox)
            {
                PrintDiagramSettingPage.this.fireChangeEnvent(evt);
            }
            else if (evt.getSource() == addVariationTitleBox)
            {
                PrintDiagramSettingPage.this.addVariationTitleBoxActionPerformed(evt);
            }
            else if (evt.getSource() == variationTitleField)
            {
                PrintDiagramSettingPage.this.fireChangeEnvent(evt);
            }
            else if (evt.getSource() == variationRangeBox)
            {
                PrintDiagramSettingPage.this.fireChangeEnvent(evt);
            }
            else if (evt.getSource() == variationFrom1Box)
            {
                PrintDiagramSettingPage.this.fireChangeEnvent(evt);
            }
        }
    }
    
    /**
     * Runs after the box's selection has already toggled, so isSelected gives the new state. The
     * title field is disabled while no title is wanted, and the change is then announced.
     */
    private void addGameTitleBoxActionPerformed(ActionEvent evt)
    {
        gameTitleField.setEnabled(addGameTitleBox.isSelected());
        fireChangeEnvent();
    }
    
    /**
     * Works the same way as the game title handler, but for the variation title field.
     */
    private void addVariationTitleBoxActionPerformed(ActionEvent evt)
    {
        variationTitleField.setEnabled(addVariationTitleBox.isSelected());
        fireChangeEnvent();
    }
    
    /**
     * Drops the event and forwards to the no-argument version, so every source produces the same
     * notification.
     */
    private void fireChangeEnvent(ActionEvent evt)
    {
        fireChangeEnvent();
    }
    
    /**
     * Component.firePropertyChange skips an event only when the old and new values are equal and
     * non-null, so passing null for both means the event is never suppressed as unchanged. The
     * event carries no data, so receivers query the getters. Because this method is protected,
     * subclasses can raise the same notification.
     */
    protected void fireChangeEnvent()
    {
        firePropertyChange(PROPERTY_DIAGRAM_SETTINGS, null, null);
    }
    
    public boolean isAddGameTitle()
    {
        return addGameTitleBox.isSelected();
    }
    
    public String getGameTitle()
    {
        // Returns the text as typed, even while the field is disabled because the title box is
        // cleared; callers combine it with isAddGameTitle.
        return gameTitleField.getText();
    }
    
    public boolean isGameRange()
    {
        return gameRangeBox.isSelected();
    }
    
    public boolean isAddVariationTitle()
    {
        return addVariationTitleBox.isSelected();
    }
    
    public String getVariationTitle()
    {
        return variationTitleField.getText();
    }
    
    public boolean isVariationRange()
    {
        return variationRangeBox.isSelected();
    }
    
    public boolean isVariationFrom1()
    {
        return variationFrom1Box.isSelected();
    }

    /**
     * Setting the selection in code fires no action event, so neither a property change nor the
     * title field's enabled state follows. enableGameSettings recomputes the field's enabled state
     * from the box.
     */
    public void setAddGameTitle(final boolean add_)
    {
        addGameTitleBox.setSelected(add_);
    }

    /**
     * setText on a text field fires no action event, so no property change is raised here.
     */
    public void setGameTitle(final String txt_)
    {
        gameTitleField.setText(txt_);
    }

    public void setGameRange(final boolean range_)
    {
        gameRangeBox.setSelected(range_);
    }

    /**
     * As with setAddGameTitle, no action event fires; enableVariationSettings recomputes the
     * variation title field's enabled state from this box.
     */
    public void setAddVariationTitle(final boolean add_)
    {
        addVariationTitleBox.setSelected(add_);
    }

    public void setVariationTitle(final String txt_)
    {
        variationTitleField.setText(txt_);
    }

    public void setVariationRange(final boolean range_)
    {
        variationRangeBox.setSelected(range_);
    }

    public void setVariationFrom1(final boolean from1_)
    {
        variationFrom1Box.setSelected(from1_);
    }

    public boolean isDelayReplaceVars()
    {
        return replaceVarCheckBox.isSelected();
    }

    public void setDelayReplaceVars(final boolean replace_)
    {
        replaceVarCheckBox.setSelected(replace_);
    }
   
    public String getDiagramExportName()
    {
        return diagramExportField.getText();
    }

    public void setDiagramExportName(final String diagramExportName_)
    {
        diagramExportField.setText(diagramExportName_);
    }
   
    public String getVariationExportName()
    {
        return variationExportField.getText();
    }

    public void setVariationExportName(final String variationExportName_)
    {
        variationExportField.setText(variationExportName_);
    }

     /**
     * Enables or disables the game title and move range settings.
     */
    public void enableGameSettings(final boolean enable_)
    {
        // Only the enabled state of the box changes and its selection is kept, so enabling the
        // section again restores the earlier choice.
        addGameTitleBox.setEnabled(enable_);
        // For example, enable_ true with the title box cleared leaves the field disabled, and
        // enable_ false disables it regardless of the box. The diagram export field is left as it
        // is.
        gameTitleField.setEnabled(enable_ && addGameTitleBox.isSelected());
        gameRangeBox.setEnabled(enable_);
    }

     /**
     * Enables or disables all of the variation settings.
     */
    public void enableVariationSettings(final boolean enable_)
    {
        addVariationTitleBox.setEnabled(enable_);
        // The title field is enabled only when the section is enabled and the title box is
        // selected, which matches what addVariationTitleBoxActionPerformed sets.
        variationTitleField.setEnabled(enable_ && addVariationTitleBox.isSelected());
        variationRangeBox.setEnabled(enable_);
        variationFrom1Box.setEnabled(enable_);
        // The variation export field follows the section flag, while the replace box is not
        // touched.
        variationExportField.setEnabled(enable_);
    }

    // Variables declaration
    private JCheckBox addGameTitleBox;
    private JCheckBox addVariationTitleBox;
    private JTextField diagramExportField;
    private JCheckBox gameRangeBox;
    private JTextField gameTitleField;
    /**
     * jLabel2, jLabel4, jLabel6 and jLabel7 are bound to fields through setLabelFor, while
     * jLabel1, jLabel3 and jLabel5 head the three sections.
     */
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JLabel jLabel6;
    private JLabel jLabel7;
    private JCheckBox replaceVarCheckBox;
    private JTextField variationExportField;
    private JCheckBox variationFrom1Box;
    private JCheckBox variationRangeBox;
    private JTextField variationTitleField;
    
}
