package alromex.export.svg;

import alromex.gui.Utilities;
import alromex.gui.editor.BaseDialogContent;
import alromex.gui.editor.FontExportSelector;

import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * This panel is used for displaying SVG configuration options
 * as UI.
 */
public class SVGMediaPanel extends JPanel implements BaseDialogContent {
	private JCheckBox absoluteSizeCheckBox;
	private FontExportSelector fontSelector;
	
	/**
	 * Creates a new form SVGMediaPanel.
	 */
	public SVGMediaPanel() {
		initComponents();
	}

	/**
	 * Initialize UI controls.
	 */
	private void initComponents() {
		fontSelector = new FontExportSelector();
		
		absoluteSizeCheckBox = new JCheckBox();
		absoluteSizeCheckBox.setText(Utilities.getString("alromex/text/FormatText",
				"SVG_OPTIONS_ABS_SIZES"));
		// The empty border and margin strip the checkbox padding so it lines up with the font
		// selector.
		absoluteSizeCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		absoluteSizeCheckBox.setMargin(new Insets(0, 0, 0, 0));

		GroupLayout layout = new GroupLayout(this);
		this.setLayout(layout);
		// The font selector keeps its preferred width and the checkbox follows it. The trailing
		// gap absorbs the extra width.
		layout.setHorizontalGroup(
			layout.createParallelGroup(GroupLayout.LEADING)
			.add(layout.createSequentialGroup()
				.add(fontSelector, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(LayoutStyle.RELATED)
				.add(absoluteSizeCheckBox)
				.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
		);
		// The checkbox sits in a nested sequential group after a container gap, which pushes it
		// down from the selector's top edge.
		layout.setVerticalGroup(
			layout.createParallelGroup(GroupLayout.LEADING)
			.add(layout.createSequentialGroup()
				.add(layout.createParallelGroup(GroupLayout.LEADING)
					.add(fontSelector, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.add(layout.createSequentialGroup()
						.addContainerGap()
						.add(absoluteSizeCheckBox)))
				.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
		);
	}

	/**
	 * Applies values in the UI controls to a configuration.
	 */
	@Override
	public Object applyToValue(Object val) {
		// The value must be an SVGMediaConfiguration, otherwise the cast throws.
		SVGMediaConfiguration conf = (SVGMediaConfiguration)val;
		
		conf.setAbsoluteSizeUnit(absoluteSizeCheckBox.isSelected());
		// The font selector also writes to the same configuration object, and its return value
		// becomes the result.
		return fontSelector.applyToValue(val);
	}

	/**
	 * Returns null since the embedded dialog has no help.
	 */
	@Override
	public String getDialogHelpID() {
		return null;
	}

	/**
	 * Returns null since this panel has no title of its own.
	 */
	@Override
	public String getDialogTitle() {
		return null;
	}

	/**
	 * Does nothing since the dialog is/should not be used separately.
	 */
	@Override
	public void resetValue() {
	}

	/**
	 * Sets the UI control values from the given SVG configuration.
	 */
	@Override
	public void putNewValue(Object val) {
		SVGMediaConfiguration conf = (SVGMediaConfiguration)val;
		
		absoluteSizeCheckBox.setSelected(conf.isAbsoluteSizeUnit());
		// Mirrors applyToValue: the checkbox is set here and the font fields are delegated.
		fontSelector.putNewValue(val);
	}
}
