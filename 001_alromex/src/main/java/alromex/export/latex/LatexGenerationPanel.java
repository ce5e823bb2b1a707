/*
 * Swing dialog content that edits one flag of a LatexConfiguration through a single check box.
 * putNewValue copies the flag into the box, and applyToValue later copies the user's choice back.
 * Both cast their argument, so passing any other type throws ClassCastException.
 */
package alromex.export.latex;

import alromex.gui.Utilities;
import alromex.gui.editor.BaseDialogContent;

import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

public class LatexGenerationPanel extends JPanel implements BaseDialogContent
{

  private JCheckBox graphicReferencesCheckBox;
  private javax.swing.ButtonGroup inlinebuttonGroup;

  public LatexGenerationPanel()
  {
    initComponents();
  }

  /**
   * This method is called from within the constructor to
   * initialize the form.
   */
  private void initComponents()
  {
    inlinebuttonGroup = new javax.swing.ButtonGroup();
    graphicReferencesCheckBox = new javax.swing.JCheckBox();

    graphicReferencesCheckBox.setText(Utilities.getString("alromex/text/FormatText", "OPTIONS_GRAPHIC_COMMENT"));
    // The empty border and zero margin let the check box sit flush against the layout's container
    // gaps.
    graphicReferencesCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    graphicReferencesCheckBox.setMargin(new Insets(0, 0, 0, 0));

    org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(this);
    this.setLayout(layout);
    // The trailing gap may stretch to Short.MAX_VALUE, so any extra space goes after the check box
    // and it stays pinned to the top-left corner in both directions.
    layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(layout.createSequentialGroup().addContainerGap().add(graphicReferencesCheckBox).addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
    layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(layout.createSequentialGroup().addContainerGap().add(graphicReferencesCheckBox).addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
  }

  public Object applyToValue( Object param )
  {
    LatexConfiguration config = (LatexConfiguration) param;


    config.setGraphicReferences( graphicReferencesCheckBox.isSelected() );
    // The same configuration object is changed in place and returned, not a copy.
    return param;
  }

  public String getDialogHelpID()
  {
    return "export.html.options";
  }

  public String getDialogTitle()
  {
    return "HTML options";
  }

  public void putNewValue( Object param )
  {
    LatexConfiguration config = (LatexConfiguration) param;

    graphicReferencesCheckBox.setSelected( config.isGraphicReferences() );
  }

  /**
   * There is nothing to reset; the check box keeps its current state.
   */
  public void resetValue()
  {
  }
}
