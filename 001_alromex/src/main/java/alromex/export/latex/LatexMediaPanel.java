/*
 * Dialog content for LaTeX media settings that holds no controls. Applying returns the
 * configuration unchanged, and loading shows nothing. Both methods still cast their argument and
 * throw ClassCastException on any other type.
 */
package alromex.export.latex;

import alromex.gui.editor.BaseDialogContent;

import javax.swing.JPanel;

public class LatexMediaPanel extends JPanel implements BaseDialogContent {

  public LatexMediaPanel() {
    initComponents();
  }

  /**
   * This method is called from within the constructor to
   * initialize the form.
   */
  private void initComponents() {


    org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(this);
    this.setLayout(layout);
    // With no children, the layout only reserves a 189 by 126 preferred area, which may grow up to
    // Short.MAX_VALUE.
    layout.setHorizontalGroup(
      layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(0, 189, Short.MAX_VALUE));
    layout.setVerticalGroup(
      layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(0, 126, Short.MAX_VALUE));
  }

  @Override
  public Object applyToValue(Object param) {
    LatexMediaConfiguration config = (LatexMediaConfiguration) param;

    return param;
  }

  @Override
  public String getDialogHelpID() {
    // No help topic or title is supplied; the caller receives null for both.
    return null;
  }

  @Override
  public String getDialogTitle() {
    return null;
  }

  @Override
  public void putNewValue(Object param) {
    LatexMediaConfiguration config = (LatexMediaConfiguration) param;

  }

  @Override
  public void resetValue() {
  }
}
