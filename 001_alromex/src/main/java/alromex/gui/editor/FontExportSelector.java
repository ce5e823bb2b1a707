/*
 * A Swing panel that edits, for a MediaConfiguration, which export element kinds use native fonts
 * and whether fonts are compressed. Three radio buttons choose portable, native or custom, and in
 * custom mode five check boxes set single element kinds. putNewValue reads kinds 6, 5, 7, 4 and 0
 * into the boxes and picks the radio button from whether all eight kinds are native, none are, or
 * they are mixed. applyToValue writes the boxes back to the same kinds. The configuration's media,
 * kept in the media field, decides whether native fonts and native compressed fonts are allowed;
 * the button handlers read it, so putNewValue has to run before any of them.
 */
package alromex.gui.editor;

import alromex.export.Media;
import alromex.export.MediaConfiguration;
import alromex.gui.Utilities;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

public class FontExportSelector extends JPanel implements BaseDialogContent {
	/**
	 * Set by putNewValue and applyToValue, and null before either runs.
	 */
	Media media;

	/** Creates new form FontExportSelector */
	public FontExportSelector() {
		initComponents();
	}

	// <editor-fold defaultstate="collapsed" desc=" Generated Code ">
		private void initComponents() {
			styleGroup=new ButtonGroup();
			PortableButton=new JRadioButton();
			nativeButton=new JRadioButton();
			customButton=new JRadioButton();
			customNativeTitle=new JCheckBox();
			compressCheckBox=new JCheckBox();
			customNativeException=new JCheckBox();
			customNativeCoordinate=new JCheckBox();
			customNativeLabel=new JCheckBox();
			customNativeNumber=new JCheckBox();

			// A single listener serves all four action sources and dispatches on the event source.
			FormListener formListener=new FormListener();

			styleGroup.add(PortableButton);
			PortableButton.setText(Utilities.getString("alromex/text/FormatText","FONT_PORTABLE"));
			PortableButton.addActionListener(formListener);

			styleGroup.add(nativeButton);
			nativeButton.setText(Utilities.getString("alromex/text/FormatText","FONT_NATIVE"));
			nativeButton.addActionListener(formListener);

			styleGroup.add(customButton);
			customButton.setText(Utilities.getString("alromex/text/FormatText","FONT_CUSTOM"));
			customButton.addActionListener(formListener);

			customNativeTitle.setText(Utilities.getString("alromex/text/FormatText","FONT_CUSTOM_NATIVE_TITLE"));
			// The per-element boxes start disabled; only setCustomEnabled enables them.
			customNativeTitle.setEnabled(false);

			compressCheckBox.setText(Utilities.getString("alromex/text/FormatText","FONT_COMPRESS_NUMBERS"));
			compressCheckBox.addActionListener(formListener);

			customNativeException.setText(Utilities.getString("alromex/text/FormatText","FONT_CUSTOM_NATIVE_EXCEPTIONS"));
			customNativeException.setEnabled(false);

			customNativeCoordinate.setText(Utilities.getString("alromex/text/FormatText","FONT_CUSTOM_NATIVE_COORDINATES"));
			customNativeCoordinate.setEnabled(false);

			customNativeLabel.setText(Utilities.getString("alromex/text/FormatText","FONT_CUSTOM_NATIVE_BOARDLABEL"));
			customNativeLabel.setEnabled(false);

			customNativeNumber.setText(Utilities.getString("alromex/text/FormatText","FONT_CUSTOM_NATIVE_NUMBERS"));
			customNativeNumber.setEnabled(false);

			GroupLayout layout=new GroupLayout(this);
			this.setLayout(layout);
				layout.setHorizontalGroup(
					layout.createParallelGroup(layout.LEADING)
					.add(layout.createSequentialGroup()
						.addContainerGap()
						.add(PortableButton))
					.add(layout.createSequentialGroup()
						.addContainerGap()
						.add(nativeButton))
					.add(layout.createSequentialGroup()
						.addContainerGap()
						.add(layout.createParallelGroup(layout.LEADING)
							.add(customButton)
							.add(layout.createSequentialGroup()
								.add(21, 21, 21)
								.add(layout.createParallelGroup(layout.LEADING)
									.add(customNativeException)
									.add(customNativeTitle)
									.add(customNativeCoordinate)
									.add(customNativeLabel)
									.add(customNativeNumber))
								)))
					.add(layout.createSequentialGroup()
						.addContainerGap()
						.add(compressCheckBox))
					);
			layout.setVerticalGroup(
					layout.createParallelGroup(layout.LEADING)
					.add(layout.createSequentialGroup()
						.addContainerGap()
						.add(PortableButton)
						.addPreferredGap(LayoutStyle.RELATED)
						.add(nativeButton)
						.addPreferredGap(LayoutStyle.RELATED)
						.add(customButton)
						.addPreferredGap(LayoutStyle.RELATED)
						.add(customNativeTitle)
						.addPreferredGap(LayoutStyle.RELATED)
						.add(customNativeException)
						.addPreferredGap(LayoutStyle.RELATED)
						.add(customNativeCoordinate)
						.addPreferredGap(LayoutStyle.RELATED)
						.add(customNativeLabel)
						.addPreferredGap(LayoutStyle.RELATED)
						.add(customNativeNumber)
						.addPreferredGap(LayoutStyle.UNRELATED)
						.add(compressCheckBox)
						.addContainerGap())
				);
		}// </editor-fold>
			

	/**
	 * Only the three radio buttons and the compress box are registered with this listener, so the
	 * per-element boxes fire nothing here.
	 */
	private class FormListener implements java.awt.event.ActionListener{
		FormListener(){}
		public void actionPerformed(java.awt.event.ActionEvent evt) {
			if (evt.getSource()==FontExportSelector.this.PortableButton){
				FontExportSelector.this.PortableButtonActionPerformed(evt);
			}
			else if (evt.getSource()==FontExportSelector.this.nativeButton) {
				FontExportSelector.this.nativeButtonActionPerformed(evt);
			}
			else if (evt.getSource()==FontExportSelector.this.customButton) {
				FontExportSelector.this.customButtonActionPerformed(evt);
			}
			else if (evt.getSource()==FontExportSelector.this.compressCheckBox) {
				FontExportSelector.this.compressCheckBoxActionPerformed(evt);
			}
		}
	}
	
	/**
	 * With compression on, a media without native compressed font support has its number box
	 * cleared and disabled. Otherwise the number box is enabled only in custom mode, and turning
	 * compression off in native mode selects the number box again.
	 */
	private void compressCheckBoxActionPerformed(java.awt.event.ActionEvent evt) {
		if (compressCheckBox.isSelected()) {
			if (!media.isNativeFontCompressSupport()) {
					// deselect
				customNativeNumber.setSelected(false);
				// disable
				customNativeNumber.setEnabled(false);
			}
			else {
				// Unlike setCustomEnabled, this branch does not check media.isNativeFontSupport.
				customNativeNumber.setEnabled(customButton.isSelected());
			}
		}
		else {
			customNativeNumber.setEnabled(customButton.isSelected());
			if (nativeButton.isSelected()) {
					// select
				customNativeNumber.setSelected(true);
			}
		}
	}
	
	private void nativeButtonActionPerformed(java.awt.event.ActionEvent evt) {
		customNativeCoordinate.setSelected(true);
		customNativeException.setSelected(true);
		customNativeLabel.setSelected(true);
		customNativeTitle.setSelected(true);
		// Compression off gives true; compression on with compressed native support gives true;
		// compression on without that support gives false.
		customNativeNumber.setSelected(!compressCheckBox.isSelected()||media.isNativeFontCompressSupport());
		// In native mode the boxes only show the result and cannot be edited.
		setCustomEnabled(false);
	}
	
	private void PortableButtonActionPerformed(java.awt.event.ActionEvent evt) {
		customNativeCoordinate.setSelected(false);
		customNativeException.setSelected(false);
		customNativeLabel.setSelected(false);
		customNativeNumber.setSelected(false);
		customNativeTitle.setSelected(false);
		// Portable mode clears every native flag and leaves compression editable.
		compressCheckBox.setEnabled(true);
		setCustomEnabled(false);
	}
	
	private void customButtonActionPerformed(java.awt.event.ActionEvent evt) {
		// The boxes are enabled only when the custom button is both selected and enabled.
		setCustomEnabled(customButton.isSelected()&&customButton.isEnabled());
	}
	
	// checks all 8 export element kinds
	private boolean isNative(MediaConfiguration conf) {
		boolean allNative=true;
		// Checks element kinds 0 through 7; kinds 1 to 3 share kind 0's flag in MediaConfiguration,
		// so the number check box sets them too.
		for (int ct=0;ct<8;ct++) {
			allNative&=conf.isNativeFont(ct);
		}
		return allNative;
	}
	
	// checks all 8 export element kinds
	private boolean isPortable(MediaConfiguration conf) {
		// True only if no kind 0 to 7 is native. Mixed flags make both this and isNative false,
		// which leads putNewValue to choose custom.
		boolean allPortable=true;
		for (int ct=0;ct<8;ct++) {
			allPortable&=(!conf.isNativeFont(ct));
		}
		return allPortable;
	}
	
	private void setCustomEnabled(boolean enable) {
		// A media without native font support keeps every box disabled, even in custom mode.
		enable=enable&&media.isNativeFontSupport();
		customNativeCoordinate.setEnabled(enable);
		customNativeException.setEnabled(enable);
		customNativeLabel.setEnabled(enable);
		// The number box also needs compressed native support, or compression turned off.
		customNativeNumber.setEnabled(enable&&(media.isNativeFontCompressSupport()||!compressCheckBox.isSelected()));
		customNativeTitle.setEnabled(enable);
	}
	
	public Object applyToValue(Object val) {
		// Edits the given configuration in place and returns the same object.
		MediaConfiguration conf=(MediaConfiguration)val;
		media=conf.getMedia();
		// The element kinds written here are the same ones read in putNewValue; kinds 1 to 3 share
		// kind 0's flag, so they follow the number check box.
		conf.setNativeFont(6,customNativeTitle.isSelected());
		conf.setNativeFont(5,customNativeCoordinate.isSelected());
		conf.setNativeFont(7,customNativeException.isSelected());		
		conf.setNativeFont(4,customNativeLabel.isSelected());
		conf.setNativeFont(0,customNativeNumber.isSelected());
		conf.setCompressFont(compressCheckBox.isSelected());
		return val;
	}
	
	public void putNewValue(Object val) {
		MediaConfiguration conf=(MediaConfiguration)val;
		media=conf.getMedia();
		// The portable button and compress box are always editable; the native and custom buttons
		// follow the media's native font support.
		PortableButton.setEnabled(true);
		compressCheckBox.setEnabled(true);
		if (!media.isNativeFontSupport()) {
			customButton.setEnabled(false);
			nativeButton.setEnabled(false);
		}
		else {
			customButton.setEnabled(true);
			nativeButton.setEnabled(true);
		}
		customNativeTitle.setSelected(conf.isNativeFont(6));
		customNativeCoordinate.setSelected(conf.isNativeFont(5));
		customNativeException.setSelected(conf.isNativeFont(7));
		customNativeLabel.setSelected(conf.isNativeFont(4));
		customNativeNumber.setSelected(conf.isNativeFont(0));
		// This is set before setCustomEnabled reads the box state, so native number enabling
		// reflects the current compression setting.
		compressCheckBox.setSelected(conf.isCompressFont());
		// All boxes are disabled first; only the custom branch below enables them again.
		setCustomEnabled(false);
		// Example: eight false flags select portable; eight true flags select native; only kind 4
		// true selects custom.
		if (isPortable(conf)) PortableButton.setSelected(true);
		else if (isNative(conf)) nativeButton.setSelected(true);
		else {
			customButton.setSelected(true);
			setCustomEnabled(true);
		}
	}
	
	/**
	 * Does nothing, so the boxes change only through putNewValue or user input.
	 */
	public void resetValue() {
	
	}

	/**
	* Implementation of BaseDialogContent
	*/
	public String getDialogHelpID() {
		// No help ID or title is supplied by this panel.
		return null;
	}

	/**
	* Implementation of BaseDialogContent
	*/
	public String getDialogTitle() {
		return null;
	}

	// <editor-fold defaultstate="collapsed" desc=" Generated Fields ">
		private JRadioButton PortableButton;
		private JCheckBox compressCheckBox;
		private JRadioButton customButton;
		private JCheckBox customNativeCoordinate;
		private JCheckBox customNativeException;
		private JCheckBox customNativeLabel;
		private JCheckBox customNativeNumber;
		private JCheckBox customNativeTitle;
		private JRadioButton nativeButton;
		private ButtonGroup styleGroup;
	// </editor-fold>
}
