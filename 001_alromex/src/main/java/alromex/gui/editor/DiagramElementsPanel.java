/*
 * Edits the five print flags of one or several DiagramElements objects through tri-state check
 * boxes. putNewValue loads a single value as plain two-state boxes, or, for an array, loads the
 * first element and then turns a box to don't-care wherever a later element disagrees with it.
 * applyToValue writes back only the boxes that hold a definite state, so a don't-care flag keeps
 * each target's own value. Every box click goes through FormListener to fireValueChange, which
 * reports a fresh DiagramElements built from the current boxes as a PROPERTY_ELEMENT_VALUE
 * property change.
 */
package alromex.gui.editor;

import alromex.gui.Utilities;
import alromex.gui.editField.TriState;
import alromex.gui.editField.TristateCheckBox;

import javax.swing.JCheckBox;

import net.alromex.sgf.view.DiagramElements;

import org.jdesktop.layout.GroupLayout;

/**
 * This panel is used to edit diagram element options in a dialog.
 *
 */

public class DiagramElementsPanel
  extends javax.swing.JPanel
  implements BaseDialogMultiContent {
  
  /**
   * Property for fire property sets for values.
   */
  
  public static final String PROPERTY_ELEMENT_VALUE = "PROPERTY_ELEMENT_VALUE";
  
  /** Creates new form */
  public DiagramElementsPanel() {
    initComponents();
  }
  
  public String getDialogHelpID() {
    return null;
  }
  
  private void initComponents() {//GEN-BEGIN:initComponents
    // Each box is created as a TristateCheckBox even though the fields are typed JCheckBox;
    // enableTristate, mergeSelected and fixedValue cast back to TristateCheckBox and depend on
    // this.
    DetailPrintTitle = new TristateCheckBox(false);
    addMoveRangeCheckBox = new TristateCheckBox(false);
    DetailPrintCoordinates = new TristateCheckBox(false);
    DetailPrintExceptions = new TristateCheckBox(false);
    DetailPrintHCPoints = new TristateCheckBox(false);

    FormListener formListener = new FormListener();

    // Title, exceptions and HC points start selected while move range and coordinates start clear;
    // putNewValue overwrites all five.
    DetailPrintTitle.setSelected(true);
    DetailPrintTitle.setText(EditUtil.getString("CF_PRINT_TITLE"));
    DetailPrintTitle.addActionListener(formListener);
    addMoveRangeCheckBox.setText(Utilities.getString("alromex/text/EditText", "CF_PRINT_MOVERANGE"));
    addMoveRangeCheckBox.addActionListener(formListener);
    DetailPrintCoordinates.setText(EditUtil.getString("CF_PRINT_COORDINATES"));
    DetailPrintCoordinates.addActionListener(formListener);
    DetailPrintExceptions.setSelected(true);
    DetailPrintExceptions.setText(EditUtil.getString("CF_PRINT_EXCEPTIONS"));
    DetailPrintExceptions.addActionListener(formListener);
    DetailPrintHCPoints.setSelected(true);
    DetailPrintHCPoints.setText(EditUtil.getString("CF_PRINT_HC_POINT"));
    DetailPrintHCPoints.addActionListener(formListener);

    
    GroupLayout layout = new org.jdesktop.layout.GroupLayout(this);
    this.setLayout(layout);
      // The container gap before the column may stretch up to Short.MAX_VALUE, so extra width goes
      // into that gap rather than into the boxes.
      layout.setHorizontalGroup(
          layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
              .add(layout.createSequentialGroup()
                  .addContainerGap(-1, Short.MAX_VALUE)
                  .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                      .add(DetailPrintTitle)
                      .add(DetailPrintCoordinates)
                      .add(DetailPrintExceptions)
                      .add(DetailPrintHCPoints)
                      .add(addMoveRangeCheckBox))));
      
        // Vertically the boxes stack as title, move range, coordinates, exceptions, HC points,
        // separated by related-control gaps.
        layout.setVerticalGroup(
          layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
              .add(layout.createSequentialGroup()
                  .add(DetailPrintTitle)
                  .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                  .add(addMoveRangeCheckBox)
                  .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                  .add(DetailPrintCoordinates)
                  .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                  .add(DetailPrintExceptions)
                  .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                  .add(DetailPrintHCPoints)));    
  }//GEN-END:initComponents
  
  
  /**
   * Routes each box's action event to its handler by comparing the event source; all five handlers
   * end in the same fireValueChange call.
   */
  private class FormListener implements java.awt.event.ActionListener {
    FormListener() {}
    public void actionPerformed(java.awt.event.ActionEvent evt) {
      if (evt.getSource() == DetailPrintTitle) {
        DiagramElementsPanel.this.DetailPrintTitleActionPerformed(evt);
      }
      else if (evt.getSource() == addMoveRangeCheckBox) {
        DiagramElementsPanel.this.addMoveRangeCheckBoxActionPerformed(evt);
      }
      else if (evt.getSource() == DetailPrintCoordinates) {
        DiagramElementsPanel.this.DetailPrintCoordinatesActionPerformed(evt);
      }
      else if (evt.getSource() == DetailPrintExceptions) {
        DiagramElementsPanel.this.DetailPrintExceptionsActionPerformed(evt);
      }
      else if (evt.getSource() == DetailPrintHCPoints) {
        DiagramElementsPanel.this.DetailPrintHCPointsActionPerformed(evt);
      }
    }
  }
  
  private void DetailPrintTitleActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_DetailPrintTitleActionPerformed
    fireValueChange();
  }//GEN-LAST:event_DetailPrintTitleActionPerformed
  
  private void addMoveRangeCheckBoxActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_addMoveRangeCheckBoxActionPerformed
    fireValueChange();
  }//GEN-LAST:event_addMoveRangeCheckBoxActionPerformed
  
  private void DetailPrintCoordinatesActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_DetailPrintCoordinatesActionPerformed
    fireValueChange();
  }//GEN-LAST:event_DetailPrintCoordinatesActionPerformed
  
  private void DetailPrintExceptionsActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_DetailPrintExceptionsActionPerformed
    fireValueChange();
  }//GEN-LAST:event_DetailPrintExceptionsActionPerformed
  
  private void DetailPrintHCPointsActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_DetailPrintHCPointsActionPerformed
    fireValueChange();
  }//GEN-LAST:event_DetailPrintHCPointsActionPerformed
  
  private void fireValueChange() {
    // applyToValue(null) builds a new DiagramElements holding only the definite box states, and
    // because the old value passed is null the property change is delivered on every click.
    firePropertyChange(PROPERTY_ELEMENT_VALUE, null, applyToValue(null));
  }
  
  /**
   * Turns the third, don't-care state on or off for all five boxes together: off for a single
   * value, on when several values are merged.
   */
  private void enableTristate(boolean ena) {
    ((TristateCheckBox)DetailPrintTitle).setEnableTriState(ena);
    ((TristateCheckBox)addMoveRangeCheckBox).setEnableTriState(ena);
    ((TristateCheckBox)DetailPrintCoordinates).setEnableTriState(ena);
    ((TristateCheckBox)DetailPrintExceptions).setEnableTriState(ena);
    ((TristateCheckBox)DetailPrintHCPoints).setEnableTriState(ena);
  }
  
  private void mergeSelected(JCheckBox box, boolean state) {
    // The box already holds an earlier element's flag, so a mismatch with this element makes it
    // don't-care; for example, titles true, true, false leave the title box don't-care after the
    // third element.
    if (box.isSelected() != state) {
      ((TristateCheckBox)box).setState(TriState.TRI_DONT_CARE);
    }
  }
  
  private boolean fixedValue(JCheckBox box) {
    // A null state or TRI_DONT_CARE counts as not fixed, so applyToValue leaves that field of the
    // target untouched.
    TriState state = ((TristateCheckBox)box).getState();
    return state != null && state != TriState.TRI_DONT_CARE;
  }
  
  public void putNewValue(Object val) {
    // Tri-state is switched off before the boxes are set, so a single value shows each flag as
    // plainly checked or clear.
    enableTristate(false);
    
    DiagramElements elem = (DiagramElements) val;
    DetailPrintTitle.setSelected(elem.isTitle());
    addMoveRangeCheckBox.setSelected(elem.isAddMoveRange());
    DetailPrintCoordinates.setSelected(elem.isCoordinates());
    DetailPrintExceptions.setSelected(elem.isExceptions());
    DetailPrintHCPoints.setSelected(elem.isHcPoints());
  }
  
  public void putNewValue(Object anObject[]) {
    // The array needs at least one element; the first seeds all five boxes and the loop from index
    // 1 merges the rest, so a one-element array matches the single-value form except that
    // tri-state stays enabled.
    putNewValue(anObject[0]);
    
    enableTristate(true);
    // This cast needs the array object itself to be a DiagramElements[], not merely an Object[]
    // that holds such elements.
    DiagramElements elem[] = (DiagramElements[])anObject;
    for (int ct=1; ct<elem.length; ct++) {
      mergeSelected(DetailPrintTitle, elem[ct].isTitle());
      mergeSelected(addMoveRangeCheckBox, elem[ct].isAddMoveRange());
      mergeSelected(DetailPrintCoordinates, elem[ct].isCoordinates());
      mergeSelected(DetailPrintExceptions, elem[ct].isExceptions());
      mergeSelected(DetailPrintHCPoints, elem[ct].isHcPoints());
    }
    
  }
  
  
  public Object applyToValue(Object val) {
    DiagramElements elem = (DiagramElements) val;
    // A null target gets a new DiagramElements(1); fireValueChange relies on this to build the
    // value it reports.
    if (elem == null) {
      elem = new DiagramElements(1);
    }
    
    if (fixedValue(DetailPrintTitle)) {
      elem.setTitle(DetailPrintTitle.isSelected());
    }
    if (fixedValue(addMoveRangeCheckBox)) {
      elem.setAddMoveRange(addMoveRangeCheckBox.isSelected());
    }
    if (fixedValue(DetailPrintCoordinates)) {
      elem.setCoordinates(DetailPrintCoordinates.isSelected());
    }
    if (fixedValue(DetailPrintExceptions)) {
      elem.setExceptions(DetailPrintExceptions.isSelected());
    }
    if (fixedValue(DetailPrintHCPoints)) {
      elem.setHcPoints(DetailPrintHCPoints.isSelected());
    }
    return elem;
  }
  
  public String getDialogTitle() {
    return null;
  }
  
  public void resetValue() {}
  
  
  // Variables declaration - do not modify//GEN-BEGIN:variables
  private javax.swing.JCheckBox DetailPrintCoordinates;
  private javax.swing.JCheckBox DetailPrintExceptions;
  private javax.swing.JCheckBox DetailPrintHCPoints;
  private javax.swing.JCheckBox DetailPrintTitle;
  private javax.swing.JCheckBox addMoveRangeCheckBox;
  // End of variables declaration//GEN-END:variables
  
}
