package alromex.gui.property;

import alromex.gui.editor.BaseDialogContentPanel;
import alromex.gui.editor.EditUtil;
import alromex.gui.util.DefaultListCellRendererOptimized;
import alromex.gui.util.SortedListModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.SortedMap;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

import net.alromex.sgf.FamilyDef;
import net.alromex.sgf.FamilyValue;
import net.alromex.sgf.GenericProperty;
import net.alromex.sgf.text.SgfTextUtil;

/**
 * Property Set editor.
 * 
 */
public class PropertySetEditor extends BaseDialogContentPanel
	implements ListSelectionListener {

	/**
	 * Property column index.
	 */
	static final int	COL_ID	= 0;
	/**
	 * Value column index.
	 */
	static final int	COL_VALUE	= 1;

	/**
	 * Family definition of current value.
	 */
	private FamilyDef	family;
	/**
	 * Current value.
	 */
	private FamilyValue	value;

	/**
	 * Table model of property values.
	 */
	private ValueModel	model;
	/**
	 * List renderer that used to display Name of property.
	 * 
	 */
	private final PropertyListRenderer	listRederer =
		new PropertyListRenderer();
	/**
	 * List model for list of extra properties.
	 */
	SortedListModel<String>	propertyModel	=
		new SortedListModel<String>();

	/**
	 * Add slected property from extra list to the table.
	 */
	private JButton addButton;
	/**
	 * Delete property from the tabel.
	 */
	private JButton deleteButton;
	/**
	 * hold table.
	 */
	private JScrollPane jScrollPane1;
	/**
	 * Hold property list.
	 */
	private JScrollPane jScrollPane2;
	/**
	 * Property list.
	 */
	private JList<String> propertyList;
	/**
	 * Table of property value.
	 */
	private JTable valueTable;
	/**
	 * List renderer to display name of property.
	 * 
	 */
	static class PropertyListRenderer
		extends DefaultListCellRendererOptimized {
		/**
		 * Build component showing property id and its label.
		 */
		public java.awt.Component getListCellRendererComponent(
			javax.swing.JList list,
			Object object,
			int index,
			boolean isSelected,
			boolean cellHasFocus) {
			String txt = (String) object;
			// The cell shows the raw id followed by its label, while the model keeps the bare id.
			// Selection, add and remove all work on that bare id.
			txt = txt + " " + SgfTextUtil.getPropertyLabel(txt);
			return super.getListCellRendererComponent(list, txt, index,
				isSelected, cellHasFocus);
		} // end getListCellRenderComponent
	} // end class PropertyListRenderer

	/**
	 * Value model manages name and properties of table.
	 * 
	 */
	public class ValueModel extends AbstractTableModel {
		/**
		 * Property id sequen.
		 */
		ArrayList<String>	valueId = new ArrayList<String>();
		/**
		 * Actual edit value of properties.
		 */
		HashMap<String, Object> editValues = new HashMap<String, Object>();
		public int getRowCount() {
			return valueId.size();
		}
		public int getColumnCount() {
			return 2;
		}
		/**
		 * Get property id.
		 * @param row row number
		 * @return property id
		 */
		String getId(final int row) {
			return valueId.get(row);
		}
		public Object getValueAt(final int row, final int col) {
			String id = getId(row);
			// The id column gets the same "id label" text as the extra-property list. The value
			// column reads the edited text by id.
			if (col == COL_ID)
				return id + " " + SgfTextUtil.getPropertyLabel(id);
			String val = (String) editValues.get(id);
			return val;
		}
		public boolean isCellEditable(final int row, final int col) {
			return col == COL_VALUE;
		}
		public void setValueAt(
			final Object newValue,
			final int row,
			final int col) {
			String id = getId(row);
			if (col == COL_VALUE) {
				// The cell editor's object is stored as it is; later reads cast it to String, so
				// only text editors may feed this column.
				editValues.put(id, newValue);
			}
		}
		public String getColumnName(final int col) {
			if (col == COL_ID)
				return EditUtil.getString("PROPERTYSET_PROPERTY");
			else
				return EditUtil.getString("PROPERTYSET_VALUE");
		}
		/**
		 * Reload property from value.
		 *
		 */
		public void reload() {
			valueId.clear();
			editValues.clear();
			SortedMap<String, String> val = value.getTextValues();
			Iterator<String> iter = val.keySet().iterator();
			String id;
			while (iter.hasNext()) {
				id = iter.next();
				valueId.add(id);
				editValues.put(id,
					value.getTextValues().get(id));
			}
			// Keys come from a SortedMap and are already in order, so this sort only matters if
			// the load loop changes; addProperty relies on the list staying sorted.
			Collections.sort(valueId);
			// A structure change rather than a data change, because every row is replaced and the
			// table may be seeing this model's contents for the first time.
			fireTableStructureChanged();
		} // end reload
		/**
		 * Add property to table.
		 * @param id property id
		 */
		void addProperty(final String id) {
			// No duplicate check: an id already in the table gets a second row, and both rows
			// share one entry in editValues.
			valueId.add(id);
			Collections.sort(valueId);
			// Sorting moves rows, so existing row indexes and the table selection no longer point
			// at the same ids after this call.
			fireTableDataChanged();
		} // end addProperty
		/**
		 * Remove property from table.
		 * @param id property id
		 */
		void removeProperty(final String id) {
			// Only the id leaves the row list; its edited text stays in editValues, so adding the
			// same id back shows the old value again.
			valueId.remove(id);
			fireTableDataChanged();
		} // end removeProperty
	} // end class ValueModel

	/**
	 * Put all extra properties to property list.
	 */
	void updateExtraPropertyList() {
		// Only ids that pass isTextPrecessing and are not yet present in the value are offered.
		// For example, if the family defines A, B and C, and the value holds B, then A and C are
		// listed, if they qualify.
		Iterator<String> iter = family.getPropIterator();
		SortedMap<String, String> map = value.getTextValues();
		String id;
		GenericProperty prop;
		while (iter.hasNext()) {
			id = iter.next();
			prop = family.getProperty(id);
			if (prop.isTextPrecessing() && !map.containsKey(id)) {
				propertyModel.add(id);
			}
		}
	} // end updateExtraPropertyList

	/**
	 * Manages table selection change. Enable/disable 'Delete' button.
	 */
	public void valueChanged(ListSelectionEvent e) {
		// Delete is enabled only while at least one table row is selected.
		deleteButton.setEnabled(valueTable.getSelectedRow() >= 0);
	} // end valueChanged

	/**
	 * Create a new PropertySetEditor object.
	 */
	public PropertySetEditor() {
		initComponents();
		valueTable.getSelectionModel().addListSelectionListener(this);
		// The raw ListModel cast bridges SortedListModel to the generic list type.
		propertyList.setModel((ListModel<String>) (ListModel) propertyModel);
		propertyList.setCellRenderer(listRederer);
	} // end PropertySetEditor

	/**
	 * Return property model. Create it, if needed.
	 * 
	 */
	public ValueModel getPropertyModel() {
		if (model == null) {
			model = new ValueModel();
		}
		return model;
	} // end getPropertyModel

	/**
	 * This method is called from within the constructor to
	 * initialize the form.
	 */
	private void initComponents() {
		jScrollPane1 = new javax.swing.JScrollPane();
		valueTable = new javax.swing.JTable();
		jScrollPane2 = new javax.swing.JScrollPane();
		propertyList = new javax.swing.JList<String>();
		addButton = new javax.swing.JButton();
		deleteButton = new javax.swing.JButton();
		FormListener formListener = new FormListener();

		// getPropertyModel creates the model, so model is non-null from construction onward. The
		// button handlers and putNewValue rely on this.
		valueTable.setModel(getPropertyModel());
		jScrollPane1.setViewportView(valueTable);

		propertyList.addListSelectionListener(formListener);
		jScrollPane2.setViewportView(propertyList);

		addButton.setText("Add");
		addButton.setEnabled(false);
		addButton.addActionListener(formListener);

		deleteButton.setText("Delete");
		deleteButton.setEnabled(false);
		deleteButton.addActionListener(formListener);

		org.jdesktop.layout.GroupLayout layout =
			new org.jdesktop.layout.GroupLayout(this);
		this.setLayout(layout);
		layout.setHorizontalGroup(
			layout.createParallelGroup(
				org.jdesktop.layout.GroupLayout.LEADING)
				.add(layout
					.createSequentialGroup()
					.addContainerGap()
					.add(
						jScrollPane1,
						org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
						247,
						Short.MAX_VALUE)
					.addPreferredGap(
						org.jdesktop.layout.LayoutStyle.RELATED)
					.add(
						layout
							.createParallelGroup(
								org.jdesktop.layout.GroupLayout.LEADING)
							.add(addButton)
							.add(deleteButton))
					.addPreferredGap(
						org.jdesktop.layout.LayoutStyle.RELATED)
					.add(
						jScrollPane2,
						org.jdesktop.layout.GroupLayout.PREFERRED_SIZE,
						100,
						org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
					.addContainerGap()));
		layout.linkSize(new java.awt.Component[] { addButton, deleteButton },
			org.jdesktop.layout.GroupLayout.HORIZONTAL);

		layout.setVerticalGroup(
			layout.createParallelGroup(
				org.jdesktop.layout.GroupLayout.LEADING)
				.add(layout
					.createSequentialGroup()
					.addContainerGap()
					.add(
						layout
							.createParallelGroup(
								org.jdesktop.layout.GroupLayout.LEADING)
							.add(
								layout
									.createSequentialGroup()
									.add(addButton)
									.addPreferredGap(
										org.jdesktop.layout.LayoutStyle.RELATED)
									.add(deleteButton))
							.add(
								jScrollPane1,
								org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
								255,
								Short.MAX_VALUE)
							.add(
								jScrollPane2,
								org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
								255,
								Short.MAX_VALUE))
					.addContainerGap()));
	} // end initComponents

	// Listener class to control all component events.

	private class FormListener
		implements	ActionListener, ListSelectionListener {
		FormListener() {}
		public void actionPerformed(ActionEvent evt) {
			if (evt.getSource() == addButton) {
				PropertySetEditor.this.addButtonActionPerformed(evt);
			}
			else if (evt.getSource() == deleteButton) {
				PropertySetEditor.this.deleteButtonActionPerformed(evt);
			}
		} // end actionPerformed
		public void valueChanged(ListSelectionEvent evt) {
			if (evt.getSource() == propertyList) {
				PropertySetEditor.this.propertyListValueChanged(evt);
			}
		} // end valueChanged
	} // end class FormListener

	/**
	 * Delete action performed on 'Delete' property button.
	 * @param evt 'Delete' button action
	 */
	private void deleteButtonActionPerformed(ActionEvent evt) {
		// Ids are collected before any removal, because each removal shifts the rows below it and
		// would make the remaining selected indexes point at other properties.
		int[] rows = valueTable.getSelectedRows();
		String[] vals = new String[rows.length];
		for (int ct = 0; ct < rows.length; ct++) {
			vals[ct] = model.getId(rows[ct]);
		}
		for (String val : vals) {
			model.removeProperty(val);
			// The removed id goes back into the extra-property list so it can be added again in
			// this session.
			propertyModel.add(val);
		}
	} // end deleteButtonActionPerformed

	/**
	 * Action performed on 'Add' property button.
	 * @param evt 'Add' button action
	 */
	private void addButtonActionPerformed(ActionEvent evt) {
		// The selection is copied to an array before the loop, so removing items from the list
		// model during the loop cannot change what is added.
		Object[] selected = propertyList.getSelectedValues();
		for (Object item : selected) {
			String val = (String) item;
			model.addProperty(val);
			// Moving the id out of the extra list keeps it from being offered twice while it is
			// shown in the table.
			propertyModel.removeElement(val);
		}
	} // end addButtonActionPerformed

	/**
	 * Property list value changed action.
	 * @param evt property list selection event
	 */
	private void propertyListValueChanged(ListSelectionEvent evt) {
		// Add is enabled only while something in the extra list is selected.
		addButton.setEnabled(propertyList.getSelectedIndex() >= 0);
	} // end propertyListValueChanged

	/**
	 * Used before showing dialog.
	 * @param target initial value to edit
	 */
	public void putNewValue(Object target) {
		value = (FamilyValue) target;
		family = value.getFamily();
		// Order matters: value and family must be set before the reload and the list refresh,
		// since both read these fields.
		model.reload();
		// The extra-property list is only added to here and is never cleared, so ids from an
		// earlier value stay listed if this is called again.
		updateExtraPropertyList();
	} // end putNewValue

	/**
	 * Apply changes from value model to target object.
	 * @param target target object
	 */
	public Object applyToValue(Object target) {
		value = (FamilyValue) target;
		// The target's text map is cleared and rebuilt from the table rows, so properties deleted
		// in the dialog are gone from the target after apply.
		SortedMap<String, String> map = value.getTextValues();
		map.clear();
		for (int ct = 0; ct < model.getRowCount(); ct++) {
			String id = model.getId(ct);
			// The read goes through the row's id, not its index, so sorting rows after an edit
			// does not move values onto the wrong property.
			String val = (String) model.editValues.get(id);
			// A row that was added but never edited has no entry in editValues; it is saved as an
			// empty string, so every row shown in the table ends up in the map.
			if (val == null)
				val = "";
			map.put(id, val);
		}
		return value;
	} // end applyToValue

	/**
	 * Get help ID poiting to help document.
	 */
	public String getDialogHelpID() {
		return null;
	} // end getDialogHelpID

	/**
	 * Return title for dialog box title bar.
	 */
	public String getDialogTitle() {
		return EditUtil.getString("PROPERTYSET_CAP");
	} // end getDialogTitle

} // end class PropertySetEditor
