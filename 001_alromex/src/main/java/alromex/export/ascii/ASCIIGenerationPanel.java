/*
 * A Swing panel with one checkbox that edits the graphic-references switch of an
 * ASCIIConfiguration. putNewValue copies the flag into the checkbox, and applyToValue writes the
 * checkbox state back and returns the same object. GroupLayout places the checkbox at the top left
 * with container gaps and lets the remaining space stretch in both directions.
 */
package alromex.export.ascii;

import alromex.gui.Utilities;
import alromex.gui.editor.BaseDialogContent;

import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

import org.jdesktop.layout.GroupLayout;

public class ASCIIGenerationPanel extends JPanel implements BaseDialogContent {
	private JCheckBox graphicReferencesCheckBox;
	private ButtonGroup inlinebuttonGroup;
	
	/** Creates new form ASCIIGenerationPanel */
	public ASCIIGenerationPanel() {
		initComponents();
	}

	private void initComponents() {
		inlinebuttonGroup = new ButtonGroup();

		graphicReferencesCheckBox = new JCheckBox();
		graphicReferencesCheckBox.setText(Utilities.getString(
				"alromex/text/FormatText","OPTIONS_GRAPHIC_COMMENT"));
    // An empty border and zero margin keep the checkbox flush with the container gaps.
    graphicReferencesCheckBox.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
    graphicReferencesCheckBox.setMargin(new Insets(0,0,0,0));

		GroupLayout layout = new GroupLayout(this);
		setLayout(layout);
		layout.setHorizontalGroup(
				layout.createParallelGroup(GroupLayout.LEADING)
				.add(layout.createSequentialGroup()
						.addContainerGap()
						.add(graphicReferencesCheckBox)
						.addContainerGap(
								GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
				);
		layout.setVerticalGroup(
				layout.createParallelGroup(GroupLayout.LEADING)
				.add(layout.createSequentialGroup()
						.addContainerGap()
						.add(graphicReferencesCheckBox)
						.addContainerGap(
								GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
				);
	}

	public Object applyToValue(Object val) {
		// val must be an ASCIIConfiguration, or the cast throws ClassCastException.
		ASCIIConfiguration ac = (ASCIIConfiguration)val;
		ac.setGraphicReferences(graphicReferencesCheckBox.isSelected());
		return val;
	}

	public String getDialogHelpID() {
		return "export.html.options";
	}

	public String getDialogTitle() {
		return "HTML options";
	}

	public void putNewValue(Object val) {
		ASCIIConfiguration ac = (ASCIIConfiguration)val;
		graphicReferencesCheckBox.setSelected(ac.isGraphicReferences());
	}

	/**
	 * Does nothing, so the checkbox keeps its state until putNewValue is called.
	 */
	public void resetValue() {
	}

}
