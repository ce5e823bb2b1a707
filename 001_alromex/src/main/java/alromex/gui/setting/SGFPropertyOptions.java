package alromex.gui.setting;

import alromex.gui.UserSettings;
import alromex.gui.Utilities;
import alromex.gui.editor.BaseDialogContent;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

import net.alromex.sgf.FamilyDef;
import net.alromex.sgf.PropertyFactory;
import net.alromex.sgf.SGFSettings;
import net.alromex.sgf.text.SgfTextUtil;

import org.jdesktop.layout.GroupLayout;

/**
 * Display and set the properties that should not be written when
 * writing an SGF file.
 * For details, see SGFSettings.getIgnorePropertySet().
 *
 * @see javax.swing.table.AbstractTableModel
 * @see SGFSettings
 * @see HideNullTable
 */
public class SGFPropertyOptions extends JPanel 
	implements BaseDialogContent {

    /**
     * The entries follow the order requested, default and always. Nothing in this class reads the
     * array.
     */
    String[] comboText = {Utilities.getString("alromex/text/EditText", 
		"SGFPROPERTY_REQUESTED"),
	    Utilities.getString("alromex/text/EditText", "SGFPROPERTY_DEFAULT"),
	    Utilities.getString("alromex/text/EditText", "SGFPROPERTY_ALWAYS")
    };

    /**
     * Table cell renderer that shows an empty cell, used for
     * cells with a null value in them.
     */
    @SuppressWarnings("PublicInnerClass")
    static class NullTextRenderer extends DefaultTableCellRenderer {
	/**
	 * Every value is rendered as empty text. This renderer is only returned for null cells.
	 */
	@Override
	@SuppressWarnings("AccessingNonPublicFieldOfAnotherObject")
	public void setValue(Object value) {
	    setText("");
	}
    }

    /**
     * JTable with a special table cell renderer that disables the
     * presentation of cells with null values in them.
     */
    @SuppressWarnings("PublicInnerClass")
    static class HideNullTable extends JTable {
	@SuppressWarnings("PackageVisibleField")
	NullTextRenderer nullText;

	public HideNullTable() {
	    super();
	    nullText = new NullTextRenderer();
	}

	/** 
	 * @see JTable#getCellRenderer(int, int) 
	 */
	@Override
	public TableCellRenderer getCellRenderer(int row, int column) {
	    // Null cells get a blank renderer, so a column that does not apply to a property shows
	    // nothing instead of a checkbox.
	    if (getModel().getValueAt(row, column) == null) {
		return nullText;
	    }
	    return super.getCellRenderer(row, column);
	}
    }


    /**
     * Model with one row for each property that can be specified.
     */
    static class PropertyModel extends AbstractTableModel {

	/**
	 * ArrayList of Property ID Keys for all properties
	 * to appear in the table.
	 * Each one in the list is a separate row.
	 */
	ArrayList<String> prop;
	/**
	 * Set of all property IDs that should not be written
	 */
	HashSet<String> ignore;
	/**
	 * Set of all property IDs that should not be printed.
	 */
	HashSet<String> noPrint;

	String columnTitle[] = {
	    Utilities.getString("alromex/text/EditText", "SGFPROPERTY_COL_ID"),
	    Utilities.getString("alromex/text/EditText", 
		    "SGFPROPERTY_COL_EXPLAN"),
	    Utilities.getString("alromex/text/EditText", 
		    "SGFPROPERTY_COL_TYPE"),
	    Utilities.getString("alromex/text/EditText", 
		    "SGFPROPERTY_COL_IGNORE"),
	    Utilities.getString("alromex/text/EditText", 
		    "SGFPROPERTY_COL_PRINT"),
	    Utilities.getString("alromex/text/EditText", "SGFPROPERTY_COL_USE")
	};

	/**
	 * Required additional implementation for models that don't
	 * use the default class for a column.
	 */
	Class [] columnClass = {
	    String.class, String.class, String.class, 
	    Boolean.class, Boolean.class, Integer.class
	};

	/**
	 * Rows follow the order of PropertyFactory.getFamilyPriority() and then each family's
	 * iterator. If a key appears in two families, it gets two rows.
	 */
	PropertyModel() {
	    prop = new ArrayList<String>();
	    ignore = new HashSet<String>();
	    noPrint = new HashSet<String>();

	    FamilyDef[] fd = PropertyFactory.getFamilyPriority();
	    for (int ct = 0; ct < fd.length; ct++) {
		FamilyDef f = fd[ct];
		Iterator<String> keys = f.getPropIterator();
		while(keys.hasNext()) {
		    String key = keys.next();
		    prop.add(key);
		}
	    }
	}

	/**
	 * Convenience method
	 */
	private FamilyDef getFamily(String id) {
	    return PropertyFactory.getProperty(id).getPropertyFamily();
	}


	/** 
	 * Only the first five columns are shown.
	 *
	 * @see TableModel#getColumnCount()
	 */
	@Override
	public int getColumnCount() {
	    // Five columns are reported, so the Use column (index 5) is never shown, even though its
	    // title, class and value are defined.
	    return 5;
	}

	/** 
	 * @see TableModel#getRowCount()
	 */
	@Override
	public int getRowCount() {
	    return prop.size();
	}

	/** 
	 * @see TableModel#getValueAt(int, int)
	 */
	@Override
	public Object getValueAt(int row, int col) {
	    String id = prop.get(row);
	    switch(col) {
		case 0: return id; 
		case 1: {
		    // The "_TT" text, when present, is appended in parentheses. For example, "Name (tt)".
		    String tt = Utilities.getPropertyString(id+"_TT"); 
		    String txt = Utilities.getPropertyString(id); 
		    if (tt == null) return txt;
		    return txt + " (" + tt + ")";
		}
		case 2: return (SgfTextUtil.getGroupName(getFamily(id).getGroup()));
		case 3: {
		    // Group bit 8 marks properties that cannot be ignored, so their Ignore cell is null
		    // and not editable.
		    if ((getFamily(id).getGroup() & 8) != 0) {
			return null;
		    }
		    return ignore.contains(id);
		}
		case 4: {
		    // The Print column applies when either bit 0x01 or bit 0x10 of the group is set. The
		    // stored set lists what is not printed, so the value is inverted.
		    if ((getFamily(id).getGroup() & 0x11) == 0) {
			return null;
		    }
		    return ! noPrint.contains(id);
		}
		case 5: {
		    // The Use cell has a value only for group bit 0x10, and that value is always 0.
		    if ((getFamily(id).getGroup() & 0x10) == 0) {
			return null;
		    }
		    return 0;
		}
	    }
	    return null;
	}

	/** 
	 * The Ignore, Print and Use columns are editable for
	 * properties of the matching groups.
	 *
	 * @see TableModel#isCellEditable(int, int)
	 */
	@Override
	public boolean isCellEditable(int row, int col) {
	    String id = prop.get(row);
	    switch(col) {
		// These rules must match the null checks in getValueAt so that only visible checkboxes can
		// be edited.
		case 3: return (getFamily(id).getGroup() & 8) == 0;
		case 4: return (getFamily(id).getGroup() & 0x11) != 0;
		case 5: return (getFamily(id).getGroup() & 0x10) != 0;
	    }
	    return false;
	}

	/** 
	 * @see TableModel#setValueAt(Object, int, int)
	 */
	@Override
	public void setValueAt(Object object, int row, int col) {
	    String id = prop.get(row);
	    switch(col) {
		case 3: {
		    // The same group check as isCellEditable is repeated, so a direct call cannot add an
		    // unignorable property to the set.
		    if ((getFamily(id).getGroup() & 8) != 0) {
			return;
		    }
		    // The object must be a non-null Boolean, or the cast and unboxing fail. Column 4 has
		    // no group check before this cast.
		    boolean ign = (Boolean)object;
		    if (ign) {
			ignore.add(id);
		    } else {
			ignore.remove(id);
		    }
		    // Only this row is redrawn, since other rows do not depend on its sets.
		    fireTableRowsUpdated(row, row);
		    return;
		}
		case 4: {
		    boolean print = (Boolean)object;
		    if (print) {
			noPrint.remove(id);
		    } else {
			noPrint.add(id);
		    }
		    fireTableRowsUpdated(row, row);
		    return;
		}
	    }
	}
	/** 
	 * @see TableModel#getColumnClass(int)
	 */
	@Override
	public Class<?> getColumnClass(int i) { 
	    return columnClass[i]; 
	}

	/** 
	 * Overrides AbstractTableModel.
	 */
	@Override
	public String getColumnName(int i) {
	    return columnTitle[i];
	}
	
	/**
	 * Return row number for given id
	 */
	int getRow(String id) {
	    // Searches linearly and returns the first match, or -1 when the id is not listed.
	    for (int ct = 0; ct < prop.size(); ct++) {
		if (prop.get(ct).equals(id)) {
		    return ct;
		}
	    }
	    return -1;
	}
    }

    /**
     * Creates new form SGFPropertyOptions
     */
    public SGFPropertyOptions() {
	initComponents();
	// Row heights are set after the model is installed. The margin is 0, so each row is at least
	// the table's default row height.
	packRows(propertyTable, 0);
	TableColumnModel cm = propertyTable.getColumnModel();
	cm.getColumn(0).setPreferredWidth(120);
	cm.getColumn(1).setPreferredWidth(250);
	cm.getColumn(2).setPreferredWidth(80);
	cm.getColumn(3).setPreferredWidth(80);
    }

    PropertyModel getModel() { 
	return new PropertyModel(); 
    }

    private JButton addButton;
    private JButton deleteButton;
    private JScrollPane jScrollPane1;
    private JTable propertyTable;

    private void initComponents() {

	jScrollPane1 = new JScrollPane();
	propertyTable = new HideNullTable();
	addButton = new JButton();
	deleteButton = new JButton();

	FormListener formListener = new FormListener();

	// A new model is built for each panel, and its ignore and noPrint sets start empty until
	// putNewValue fills them.
	propertyTable.setModel(getModel());
	jScrollPane1.setViewportView(propertyTable);

	addButton.setText(Utilities.getString("alromex/text/GuiText", "DIALOG_ADD"));
	// Both buttons stay disabled, and their handlers do nothing.
	addButton.setEnabled(false);
	addButton.addActionListener(formListener);

	deleteButton.setText(Utilities.getString("alromex/text/GuiText", "DIALOG_DELETE"));
	deleteButton.setEnabled(false);
	deleteButton.addActionListener(formListener);

	org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(this);
	setLayout(layout);
	layout.setHorizontalGroup(
	    layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
	    .add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup()
	        .addContainerGap()
	        .add(jScrollPane1, GroupLayout.DEFAULT_SIZE, 342, Short.MAX_VALUE)
	        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
	        .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING, false)
	            .add(addButton, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
	            .add(deleteButton, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
	        .addContainerGap())
	);
	layout.setVerticalGroup(
	    layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
	    .add(layout.createSequentialGroup()
	        .addContainerGap()
	        .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
	            .add(jScrollPane1, GroupLayout.DEFAULT_SIZE, 209, Short.MAX_VALUE)
	            .add(layout.createSequentialGroup()
	                .add(addButton)
	                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
	                .add(deleteButton)))
	        .addContainerGap())
	);
    }

    private class FormListener implements java.awt.event.ActionListener {

	FormListener() {
	}

	@Override
	public void actionPerformed(java.awt.event.ActionEvent evt) {
	    if (evt.getSource() == addButton) {
		SGFPropertyOptions.this.addButtonActionPerformed(evt);
	    } else if (evt.getSource() == deleteButton) {
		SGFPropertyOptions.this.deleteButtonActionPerformed(evt);
	    }
	}
    }

    private void deleteButtonActionPerformed(
	    @SuppressWarnings("unused") ActionEvent evt) {
    }

    private void addButtonActionPerformed(
	    @SuppressWarnings("unused") ActionEvent evt) {
    }

    /**
     * Calculates the preferred height for a row of a table.
     *
     * @param table - the table to check the height for
     * @param rowIndex - the number of the row to check
     * @param margin - the margin used between cells
     *
     * @return the height required by the row
     */
    public int getPreferredRowHeight(JTable table, int rowIndex, int margin) {
	// Get the current default height for all rows
	int height = table.getRowHeight();

	// Determine highest cell in the row
	for (int c = 0; c < table.getColumnCount(); c++) {
	    TableCellRenderer renderer = table.getCellRenderer(rowIndex, c);
	    Component comp = table.prepareRenderer(renderer, rowIndex, c);
	    // The margin is added on both sides of the cell. For example, a preferred height of 16
	    // with a margin of 2 gives 20.
	    int h = comp.getPreferredSize().height + 2 * margin;
	    height = Math.max(height, h);
	}
	return height;
    }

    /**
     * The height of each row is set to the preferred height of
     * that row.
     *
     * @param table - table containing components to align
     * @param margin - margin used with rows
     */
    public void packRows(JTable table, int margin) {
	packRows(table, 0, table.getRowCount(), margin);
    }

    /**
     * For each row >= start and < end, the height of the
     * row is set to the preferred height of that row.
     *
     * @param table - table containing components to align
     * @param start - the start of the range of rows
     * @param end - the end of the range of rows
     * @param margin - margin used with rows
     */
    public void packRows(JTable table, int start, int end, int margin) {
	// For each row >= start and < end
	int last = Math.min(end, table.getRowCount());
	for (int r = Math.max(start, 0); r < last; r++) {
	    // Determine highest cell in the row
	    int h = getPreferredRowHeight(table, r, margin);

	    // Set the height
	    if (table.getRowHeight(r) != h)
		table.setRowHeight(r, h);
	}
    }

    private PropertyModel getPropertyModel() {
	return (PropertyModel) propertyTable.getModel();
    }

    @SuppressWarnings({"unchecked", "unchecked"})
    @Override
    public void putNewValue(Object val) {
	UserSettings obj = (UserSettings) val;
	SGFSettings sgfSet = obj.getSGFSettings();
	PropertyModel model = getPropertyModel();

	// The settings' sets are copied into the model, so edits in the table do not change the
	// settings until applyToValue runs.
	Set<String> ignore = sgfSet.getIgnorePropertySet();
	model.ignore.clear();
	model.ignore.addAll(ignore);

	Set<String> noPrint = sgfSet.getNoPrintPropertySet();
	model.noPrint.clear();
	model.noPrint.addAll(noPrint);

	// The whole table is refreshed, because any row's Ignore or Print cell may have changed.
	model.fireTableDataChanged();
    }

    @SuppressWarnings({"unchecked", "unchecked"})
    @Override
    public Object applyToValue(Object val) {
	UserSettings obj = (UserSettings) val;
	SGFSettings sgfSet = obj.getSGFSettings();
	PropertyModel model = getPropertyModel();

	// The settings' own sets are cleared and refilled in place, so anyone holding a reference to
	// them sees the new contents.
	Set<String> ignore = sgfSet.getIgnorePropertySet();
	ignore.clear();
	ignore.addAll(model.ignore);

	Set<String> noPrint = sgfSet.getNoPrintPropertySet();
	noPrint.clear();
	noPrint.addAll(model.noPrint);

	return val;
    }

    @Override
    public void resetValue() {
    }

    @Override
    public String getDialogHelpID() {
	return null;
    }

    @Override
    public String getDialogTitle() {
	return Utilities.getString("alromex/text/EditText", "SGFPROPERTY_CAP");
    }
}
