/*
 * A Swing panel for choosing a font from a list of families, a list of that family's faces and a
 * size field, with a preview label showing the result. Choosing a family refills the face list
 * from FontUtil and preselects the family's plain face. Choosing a face or editing the size builds
 * a new Font from the face name and the size. While the lists and field are changed from code, the
 * disableScreenUpdate flag keeps those events from rebuilding the font. As dialog content,
 * putNewValue stores the starting font, resetValue restores it and applyToValue returns the
 * current selection.
 */
package alromex.gui.editor;

import alromex.gui.editField.FormatField;
import alromex.gui.util.FontUtil;

import java.awt.Font;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/** Font selection panel which consists of face and style lists and a size field.
*/
public class FontChooser extends JPanel implements
				ListSelectionListener,DocumentListener,BaseDialogContent {
	/** Holds the selected font 
	*/	
	protected Font fontSelection;	

	/** Holds the original selection
	*/
	protected Font initialSelection;

	/** Controls whether the font size field is enabled or not
	*/
	protected boolean fontSizeVisible;

	/**
	 * False by default, so the size field starts in relative mode, where fontSizeMult is 10.
	 */
	private boolean absoluteSize;

	/**
	 * While true, valueChanged returns at once, so list and field changes made from code cannot
	 * overwrite fontSelection.
	 */
	protected boolean disableScreenUpdate=false;

	/**
	 * Holds localized family names added in the same order as allFamilies, so an index in faceList
	 * is also an index into allFamilies.
	 */
	protected DefaultListModel faceModel=new DefaultListModel();
	/**
	 * Holds the localized face names of the selected family; refilled by SelectedFontListener on
	 * each family change.
	 */
	protected DefaultListModel styleModel=new DefaultListModel();	

	private SelectedFontListener selectedFontListener=new SelectedFontListener();

	private Locale defLoc=Locale.getDefault();

	
	/**
	 * Reacts to family selection. The flag is raised while the face list is cleared and refilled,
	 * so the half-built list fires no font rebuilds. It is restored to its previous value rather
	 * than to false, so it stays raised when setFontSelection triggers this listener.
	 */
	class SelectedFontListener implements ListSelectionListener {
		public void valueChanged(ListSelectionEvent e) {
			boolean oldDisableScreenUpdate=disableScreenUpdate;
			String family=null;
			try {
				disableScreenUpdate=true;
				styleModel.removeAllElements();
				// The face-list index is used on allFamilies directly, which relies on faceModel
				// and allFamilies keeping the same order.
				int inx=faceList.getSelectedIndex();
				if (inx>=0) {
					family=allFamilies.get(inx);
					ArrayList familyFaces=FontUtil.getFamilyFaces(family);
					if (familyFaces!=null) {
						Iterator it=familyFaces.iterator();
						while (it.hasNext()) {
							Font ff=(Font)it.next();
							styleModel.addElement(ff.getFontName(defLoc));
						}
					}
				}
			}
			finally {
				disableScreenUpdate=oldDisableScreenUpdate;
			}
			// Runs after the flag is restored. Selecting the family's plain face therefore fires
			// the style list's listener, which rebuilds fontSelection unless an outer caller still
			// holds the flag.
			styleList.setSelectedValue(
					(new Font(family,Font.PLAIN,10)).getFontName(defLoc),true);
		}
	}

	/** Creates new form FontChooser */
	public FontChooser() {
		// Must run first, because the lists and size field used below are created there.
		initComponents();
		faceList.setModel(faceModel);
		styleList.setModel(styleModel);
		// Family names come from FontUtil. Each is wrapped in a 10pt plain Font so the list shows
		// the localized family name.
		allFamilies=FontUtil.getFontFamilies();
		Iterator it=allFamilies.iterator();
		while (it.hasNext()) {
			Font f=new Font((String)it.next(),Font.PLAIN,10);
			faceModel.addElement(f.getFamily(defLoc));
		}
		// Listeners are attached after the face model is filled, so filling it fires no selection
		// events.
		faceList.addListSelectionListener(selectedFontListener);
		styleList.addListSelectionListener(this);
		// Starts with no selection. This clears the family list and sets the size field to 10
		// times the multiplier (100 in relative mode).
		setFontSelection(null);
		updateFont();
		// Attached after the initial size is set, so only later edits to the size text rebuild the
		// font.
		fontSizeField.getDocument().addDocumentListener(this);		
	}
	
	// <editor-fold defaultstate="collapsed" desc=" Generated Code ">
		private void initComponents() {
			jLabel1 = new JLabel();
			jScrollPane1 = new JScrollPane();
			faceList = new JList();
			jLabel2 = new JLabel();
			jScrollPane2 = new JScrollPane();
			styleList = new JList();
			fontSizeLabel = new JLabel();
			fontSizeField = new FormatField();
			previewText = new JLabel();

			jLabel1.setLabelFor(faceList);
			jLabel1.setText(EditUtil.getString("FONTCHOOSER_FACE_NAME"));

			jScrollPane1.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
			jScrollPane1.setPreferredSize(new java.awt.Dimension(150, 120));
			jScrollPane1.setViewportView(faceList);

			jLabel2.setLabelFor(styleList);
			jLabel2.setText(EditUtil.getString("FONTCHOOSER_STYLE_LABEL"));

			jScrollPane2.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
			jScrollPane2.setPreferredSize(new java.awt.Dimension(200, 131));
			jScrollPane2.setViewportView(styleList);

			fontSizeLabel.setLabelFor(fontSizeField);
			// absoluteSize is still false here, so the relative label is shown until
			// setAbsoluteSize changes it.
			fontSizeLabel.setText(getFontSizeText());

			fontSizeField.setColumns(6);
			// Overwritten by the setFontSelection call in the constructor.
			fontSizeField.setText("10");

			previewText.setText("ABC 123");

			GroupLayout layout=new GroupLayout(this);
			this.setLayout(layout);
				layout.setHorizontalGroup(
					layout.createParallelGroup(layout.LEADING)
					.add(layout.createSequentialGroup()
						.addContainerGap()
						.add(layout.createParallelGroup(layout.LEADING)
							.add(previewText, layout.DEFAULT_SIZE, 465, 32767)
							.add(layout.createSequentialGroup()
								.add(layout.createParallelGroup(layout.LEADING)
									.add(jScrollPane1, layout.DEFAULT_SIZE, 143, 32767)
									.add(jLabel1))
								.addPreferredGap(LayoutStyle.RELATED)
								.add(layout.createParallelGroup(layout.LEADING)
									.add(jLabel2, layout.PREFERRED_SIZE, 98, layout.PREFERRED_SIZE)
									.add(jScrollPane2, layout.DEFAULT_SIZE, 193, 32767))
								.addPreferredGap(LayoutStyle.RELATED)
								.add(layout.createParallelGroup(layout.LEADING, false)
									.add(fontSizeField, layout.DEFAULT_SIZE, layout.DEFAULT_SIZE, 32767)
									.add(fontSizeLabel))
								.addContainerGap())))
					);
			layout.setVerticalGroup(
					layout.createParallelGroup(layout.LEADING)
					.add(layout.createSequentialGroup()
						.addContainerGap()
						.add(layout.createParallelGroup(layout.BASELINE)
							.add(jLabel1)
							.add(jLabel2, layout.PREFERRED_SIZE, 15, layout.PREFERRED_SIZE)
							.add(fontSizeLabel))
						.addPreferredGap(LayoutStyle.RELATED)
						.add(layout.createParallelGroup(layout.LEADING)
							.add(jScrollPane2, layout.DEFAULT_SIZE, layout.DEFAULT_SIZE, 32767)
							.add(jScrollPane1, layout.DEFAULT_SIZE, 131, 32767)
							.add(fontSizeField, layout.PREFERRED_SIZE, layout.DEFAULT_SIZE, layout.PREFERRED_SIZE))
						.addPreferredGap(LayoutStyle.RELATED)
						.add(previewText)
						.addContainerGap())
				);
		}// </editor-fold>
			
	/** Returns the font selected by the user, or null if no selection has been made.
	* @return the font selection
	*/
	public Font getFontSelection() {
		return fontSelection;
	}
	
	
	/**
	 * Picks the label that matches the size mode, so the number beside it reads as points or as a
	 * scaled value.
	 */
	String getFontSizeText() {
		if (isAbsoluteSize()) return EditUtil.getString("FONTCHOOSER_SIZE_LABEL");
		else return EditUtil.getString("FONTCHOOSER_RELSIZE_LABEL");
	}
	
	
	/**
	 * The size field shows the font size times this value, and valueChanged divides by it.
	 * Example: a 1.2pt font shows as 12 in relative mode, and a 12pt font shows as 12 in absolute
	 * mode.
	 */
	double fontSizeMult() {
		if (isAbsoluteSize()) return 1.0;
		else return 10.0;
	}
	
	
	/** Sets the current font selection.
	* @param font the font to select
	*/
	public void setFontSelection(Font font) {
		// Stores the given font as is, not rebuilt from the lists; the old value is kept for the
		// property change event.
		Font oldFontSelection=fontSelection;
		fontSelection=font;
		try {
			// The family is selected before the face. The family listener refills the face list,
			// and the face name can only be found after that.
			disableScreenUpdate=true;
			if (font!=null) {
				faceList.setSelectedValue(fontSelection.getFamily(defLoc),true);
				styleList.setSelectedValue(fontSelection.getFontName(defLoc),true);
				fontSizeField.setDoubleValue(font.getSize2D()*fontSizeMult());
			}
			else {
				faceList.clearSelection();
				// With no font, the first face of the list is selected and the size is reset to 10
				// times the multiplier.
				styleList.setSelectedIndex(0);
				fontSizeField.setDoubleValue(10.0*fontSizeMult());
			}
		}
		finally {
			// Set to false rather than to a saved value, so any earlier raised state is cleared
			// after this call.
			disableScreenUpdate=false;
		}
		updateFont();
		// Only this method fires "fontSelection" changes; rebuilds made by valueChanged fire no
		// property change.
		firePropertyChange("fontSelection",oldFontSelection,fontSelection);
	}
	
	
	/** @exclude
	* Implementation of DocumentListener
	*/	
	public void changedUpdate(javax.swing.event.DocumentEvent e) {
		// Each kind of edit to the size text rebuilds the font as if a face had been picked.
		valueChanged(null);
	}
	
	/** @exclude
	* Implementation of DocumentListener; same like changedUpdate
	*/
	public void insertUpdate(javax.swing.event.DocumentEvent e) {
		valueChanged(null);
	}	
	
	/** @exclude
	* Implementation of DocumentListener; same like changedUpdate
	*/
	public void removeUpdate(javax.swing.event.DocumentEvent e) {
		valueChanged(null);
	}
	
	
	/**
	 * Refreshes the preview from fontSelection. With no selection it shows a placeholder in the
	 * panel's own font.
	 */
	private void updateFont() {
		if (fontSelection==null) {
			previewText.setText("<No font selected>");
			previewText.setFont(this.getFont());
			return;		
		}
		previewText.setText("ABC 123 "+fontSelection.getFontName(defLoc));
		// The preview is always drawn at 16pt, whatever size was chosen; only the face comes from
		// the selection.
		previewText.setFont(fontSelection.deriveFont(16.0f));
	}
	
	/** @exclude
	* Implementation of ListSelectionListener
	*/
	public void valueChanged(ListSelectionEvent e) {
		if (disableScreenUpdate) return;
		// The font is built from the selected face name alone; the family list is not read here.
		String val=(String)styleList.getSelectedValue();
		// Example: 12 in the field in relative mode gives 12 / 10 = 1.2f.
		float size=(float)(fontSizeField.getDoubleValue()/fontSizeMult());
		if (val!=null) {
			// Style comes from the face name itself, so the PLAIN style and the size of 10 are
			// only placeholders until deriveFont applies the real size.
			fontSelection=(new Font(val,Font.PLAIN,10)).deriveFont(size);
		}
		else {
			// With no face selected, the selection becomes null and the preview shows the
			// placeholder.
			fontSelection=null;		
		}
		updateFont();
	}	

	/** Returns whether the font size field is enabled for the user or not.
	* @return true, if the font size field is enabled
	*/
	public boolean isFontSizeVisible() {
		return fontSizeVisible;
	}
	
	
	/** Enables or disables the font size field.
	* @param aFontSizeVisible true, if the font size field shall be enabled; false otherwise
	*/
	public void setFontSizeVisible(boolean aFontSizeVisible) {
		fontSizeVisible=aFontSizeVisible;
		fontSizeField.setEnabled(fontSizeVisible);
		fontSizeLabel.setEnabled(fontSizeVisible);
	}

	/**
	 * The argument is ignored; the result is the current selection, which may be null.
	 */
	public Object applyToValue(Object val) {
		return getFontSelection();
	}

	/**
	* Implementation of BaseDialogContent
	*/
	public String getDialogHelpID() {
		return "alromex.dialogs.fontchooser";
	}
	
	/**
	* Implementation of BaseDialogContent
	*/
	public String getDialogTitle() {
		return EditUtil.getString("FONTCHOOSER_CAP");
	}
	
	public void putNewValue(Object val) {
		// Kept so resetValue can return to it; a value that is not a Font fails this cast.
		initialSelection=(Font)val;
		setFontSelection(initialSelection);
	}
	
	public void resetValue() {
		setFontSelection(initialSelection);
	}

	/**
	 * Family names from FontUtil, in the same order as faceModel.
	 */
	protected ArrayList<String> allFamilies=new ArrayList<String>();

	public boolean isAbsoluteSize() {
		return absoluteSize;
	}
	
	public void setAbsoluteSize(boolean absoluteSize) {
		this.absoluteSize=absoluteSize;
		// Only the label changes. The number already in the size field is not rescaled, and it is
		// read with the new multiplier on the next edit.
		fontSizeLabel.setText(getFontSizeText());
	}

	// <editor-fold defaultstate="collapsed" desc=" Generated Fields ">
		private JList faceList;
		private FormatField fontSizeField;
		private JLabel fontSizeLabel;
		private JLabel jLabel1;
		private JLabel jLabel2;
		private JScrollPane jScrollPane1;
		private JScrollPane jScrollPane2;
		private JLabel previewText;
		private JList styleList;
	// </editor-fold>
}
