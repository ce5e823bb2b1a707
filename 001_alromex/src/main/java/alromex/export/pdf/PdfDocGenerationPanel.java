/*
 * Swing panel that lets a dialog edit one option of a PdfDocConfiguration through a single check
 * box for the graphic-references flag. putNewValue copies the flag from the configuration into the
 * box, and applyToValue writes the box state back, so the caller loads first and reads back after
 * editing.
 */
package alromex.export.pdf;

import alromex.gui.Utilities;
import alromex.gui.editor.BaseDialogContent;

import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

import org.jdesktop.layout.GroupLayout;

public class PdfDocGenerationPanel extends JPanel implements BaseDialogContent
{
   public PdfDocGenerationPanel() {
      initComponents();
   }

   private void initComponents()
   {
      // The label text comes from the FormatText resource bundle, and the zero border and margin
      // keep the box flush with the container gaps.
      graphicReferencesCheckBox = new JCheckBox();
      graphicReferencesCheckBox.setText(Utilities.getString(
                "alromex/text/FormatText", "OOWRITE_OPTIONS_GRAPHICS_COMMENTS"));
      graphicReferencesCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
      graphicReferencesCheckBox.setMargin(new Insets(0,0,0,0));
      // panel settings :
      GroupLayout layout = new GroupLayout(this);
      this.setLayout(layout);
      // In both directions the box sits at the leading container gap, and the trailing gap starts
      // at 168 or 275 and may grow without limit, so the box stays in the top-left corner when the
      // panel is enlarged.
      layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.LEADING)
      .add(layout.createSequentialGroup()
         .addContainerGap()
         .add(graphicReferencesCheckBox)
         .addContainerGap(168, Short.MAX_VALUE))
      );
      layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.LEADING)
      .add(layout.createSequentialGroup()
         .addContainerGap()
         .add(graphicReferencesCheckBox)
         .addContainerGap(275, Short.MAX_VALUE))
      );
   }
   
   /**
    * Any value that is not a PdfDocConfiguration throws ClassCastException; the configuration is
    * changed in place and the same instance is returned.
    */
   public Object applyToValue(Object val) {
      PdfDocConfiguration config = (PdfDocConfiguration) val;
      config.setGraphicReferences(graphicReferencesCheckBox.isSelected());
      return val;
   }

   public String getDialogHelpID() {
      return "export.html.options";
   }

   public String getDialogTitle() {
      return "HTML options";
   }

   public void putNewValue(Object val) {
      PdfDocConfiguration config = (PdfDocConfiguration) val;
      graphicReferencesCheckBox.setSelected(config.isGraphicReferences());
   }

   /**
    * Does nothing, so the box keeps whatever state it has.
    */
   public void resetValue() {
   }

   private JCheckBox graphicReferencesCheckBox;   
}
