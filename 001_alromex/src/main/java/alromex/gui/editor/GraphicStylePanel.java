/*
 * Dialog content that edits a GraphicStyle: whether diagrams are drawn in black and white or in
 * colour, and the grid spacing for vector output, entered in millimetres, or for raster output,
 * entered in pixels. putNewValue copies a style into the controls and disables the size field of
 * any output kind the style does not support. applyToValue writes the controls back into the same
 * style object and returns it. Sizes outside the open range 1 to 100 are ignored on apply, so the
 * style keeps its previous value in that case.
 */
package alromex.gui.editor;

import alromex.gui.Utilities;
import alromex.gui.editField.FormatField;
import alromex.gui.view.GraphicStyle;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;

@SuppressWarnings("serial")
public class GraphicStylePanel extends JPanel implements BaseDialogContent {

    /**
     * Exactly one of the two colour buttons is selected because both belong to DiagramColorGroup;
     * applyToValue reads only this one.
     */
    private JRadioButton BWDiagramButton;
    private JRadioButton ColorButton;
    private ButtonGroup DiagramColorGroup;
    private JLabel jLabel1;
    private JLabel mmSize;
    /**
     * Vector grid size in millimetres; the style stores it in units of 1/72 inch.
     */
    private FormatField mmSizeField;
    private JLabel pixelSize;
    /**
     * Raster grid size in pixels, stored in the style without conversion.
     */
    private FormatField pixelSizeField;
    private JLabel sizeLabel;

    /**
     * Creates new form GraphicStylePanel
     */
    public GraphicStylePanel() {
        initComponents();
    }

    @Override
    public String getDialogHelpID() {
        // No help page is attached to this dialog content.
        return null;
    }

    private void initComponents() {
        DiagramColorGroup = new ButtonGroup();
        BWDiagramButton = new JRadioButton();
        ColorButton = new JRadioButton();
        sizeLabel = new JLabel();
        mmSizeField = new FormatField();
        mmSize = new JLabel();
        pixelSize = new JLabel();
        jLabel1 = new JLabel();
        pixelSizeField = new FormatField();

        // Rows 0 and 1 hold the colour buttons spanning all three columns; rows 2 and 3 put a
        // right-aligned label in column 0, the number field in column 1 and its unit in column 2.
        setLayout(new java.awt.GridBagLayout());

        DiagramColorGroup.add(BWDiagramButton);
        // Black and white is the initial choice until putNewValue loads a style.
        BWDiagramButton.setSelected(true);
        BWDiagramButton.setText(EditUtil.getString("DIAOPT_DIAGRAM_BW")); // NOI18N
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 0);
        add(BWDiagramButton, gridBagConstraints);

        DiagramColorGroup.add(ColorButton);
        ColorButton.setText(EditUtil.getString("DIAOPT_DIAGRAM_COLOR")); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 0);
        add(ColorButton, gridBagConstraints);

        sizeLabel.setLabelFor(mmSizeField);
        sizeLabel.setText(EditUtil.getString("DIAOPT_MOVE_DIMENSION")); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 5);
        add(sizeLabel, gridBagConstraints);

        mmSizeField.setColumns(6);
        mmSizeField.setHorizontalAlignment(SwingConstants.TRAILING);
        // The initial 5 mm here and 10 pixels below show only until putNewValue overwrites the
        // field of each supported output kind.
        mmSizeField.setText("5"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        add(mmSizeField, gridBagConstraints);

        mmSize.setText("mm"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 0);
        add(mmSize, gridBagConstraints);

        pixelSize.setText(Utilities.getString("alromex/text/EditText", "DIAOPT_PIXEL_UNIT")); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 0);
        add(pixelSize, gridBagConstraints);

        jLabel1.setLabelFor(pixelSizeField);
        jLabel1.setText(Utilities.getString("alromex/text/EditText", "DIAOPT_OR")); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(0, 4, 0, 4);
        add(jLabel1, gridBagConstraints);

        pixelSizeField.setColumns(6);
        pixelSizeField.setHorizontalAlignment(SwingConstants.TRAILING);
        pixelSizeField.setText("10"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        add(pixelSizeField, gridBagConstraints);
    }

    /**
     * Does nothing; the controls change only through putNewValue or user input.
     */
    @Override
    public void resetValue() {
        
    }

    @Override
    public void putNewValue(Object val) {
        // The cast throws ClassCastException for anything that is not a GraphicStyle.
        GraphicStyle style = (GraphicStyle) val;
        if (style.isBw()) {
            BWDiagramButton.setSelected(true);
        }
        else {
            ColorButton.setSelected(true);
        }
        boolean raster = style.isRasterOk();
        boolean vector = style.isVectorOk();
        // A disabled field keeps whatever text it had, because its value is loaded below only when
        // that output kind is supported.
        pixelSize.setEnabled(raster);
        pixelSizeField.setEnabled(raster);

        mmSize.setEnabled(vector);
        mmSizeField.setEnabled(vector);
        if (raster) {
            pixelSizeField.setDoubleValue(style.getRasterGrid());
        }
        if (vector) {
            // Converts the stored grid from 1/72-inch units to millimetres: 14.17 units gives 25.4
            // × 14.17 / 72 ≈ 5 mm.
            mmSizeField.setDoubleValue(25.4 * style.getVectorGrid() / 72.0);
        }
    }

    @Override
    public Object applyToValue(Object val) {
        GraphicStyle style = (GraphicStyle) val;
        // The colour choice is always written, whatever output kinds the style supports.
        style.setBw(BWDiagramButton.isSelected());
        if (style.isRasterOk()) {
            double pixels = pixelSizeField.getDoubleValue();
            // Only values strictly between 1 and 100 are stored; 0.5 or 100 leaves the previous
            // raster grid unchanged.
            if (pixels > 1d && pixels < 100d) {
                style.setRasterGrid(pixels);
            }
        }
        if (style.isVectorOk()) {
            double mm = mmSizeField.getDoubleValue();
            if (mm > 1d && mm < 100d) {
                // Inverse of the conversion in putNewValue: 5 mm becomes 72 × 5 / 25.4 ≈ 14.17
                // units, and the same 1 to 100 bounds apply.
                style.setVectorGrid(72d * mm / 25.4);
            }
        }
        // Returns the same object it was given, now modified in place.
        return val;
    }

    @Override
    public String getDialogTitle() {
        return EditUtil.getString("DIAOPT_CAP");
    }
}
