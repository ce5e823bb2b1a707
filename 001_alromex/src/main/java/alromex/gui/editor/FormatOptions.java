/*
 * A panel that lists the settings of a SettingGroup beside one shared edit panel. Picking a list
 * entry writes the editor's state into the previously shown setting and then loads the new one.
 * All edits go to a clone made in putNewValue, and reach the caller's group only when applyToValue
 * copies the clone back.
 */
package alromex.gui.editor;

import alromex.gui.Utilities;
import alromex.gui.util.SettingGroup;

import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class FormatOptions extends JPanel implements BaseDialogContent,ListSelectionListener {
	/**
	 * The panel given to the constructor must also be BaseDialogContent, or the cast in the
	 * constructor fails.
	 */
	BaseDialogContent optionEditPanel;
	SettingGroup value;
	/**
	 * Index of the setting now loaded in the editor, or -1 when none is loaded; it tells
	 * valueChanged where to write back before switching.
	 */
	int lastSelection=-1;

	/** Creates new form FormatOptions */
	public FormatOptions(JPanel editPanel) {
		initComponents();
		optionEditPanel=(BaseDialogContent)editPanel;
		valueEditPanel.add(editPanel);
		optionList.addListSelectionListener(this);
	}

	public void valueChanged(ListSelectionEvent e) {
		// Repeated events for the same index do nothing, so a setting is neither written nor
		// reloaded twice.
		if (optionList.getSelectedIndex()!=lastSelection) {
			if (lastSelection>=0) {
				// The editor is written into the old setting before the new one is loaded; without
				// this, edits would be lost on switching.
				optionEditPanel.applyToValue(value.getSetting(lastSelection));
			}
			lastSelection=optionList.getSelectedIndex();
			if (lastSelection>=0) {
				optionEditPanel.putNewValue(value.getSetting(lastSelection));
			}
		}
	}

	// <editor-fold defaultstate="collapsed" desc=" Generated Code ">
		private void initComponents() {
			valueEditPanel=new JPanel();
			jPanel1=new JPanel();
			jLabel1=new JLabel();
			jScrollPane1=new JScrollPane();
			optionList=new JList();

			setLayout(new java.awt.BorderLayout());

			valueEditPanel.setBorder(BorderFactory.createTitledBorder(Utilities.getString("alromex/text/EditText","OPTIONS_HEADER")));
			valueEditPanel.setLayout(new java.awt.BorderLayout());
			this.add(valueEditPanel,"Center");

			jPanel1.setLayout(new java.awt.BorderLayout());

			jLabel1.setLabelFor(optionList);
			jLabel1.setText(Utilities.getString("alromex/text/EditText","OPTIONS_LIST"));
			jPanel1.add(jLabel1,"North");

			jScrollPane1.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
			jScrollPane1.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
			jScrollPane1.setPreferredSize(new Dimension(200, 200));
			optionList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			optionList.setFixedCellWidth(150);
			jScrollPane1.setViewportView(optionList);

			jPanel1.add(jScrollPane1,"Center");

			this.add(jPanel1,"West");
		}// </editor-fold>
			
	public Object applyToValue(Object val) {
		assert val!=null;
		// Writes the shown setting into the clone before the clone is copied out.
		if (lastSelection>=0) {
			optionEditPanel.applyToValue(value.getSetting(lastSelection));
		}
		SettingGroup sg=(SettingGroup)val;
		// Copies the clone into the caller's group; the same object is returned.
		sg.copyFrom(value);
		return val;
	}

	/**
	* Implementation of BaseDialogContent
	*/
	public String getDialogHelpID() {
		return "alromex.dialogs.formatoptions";
	}

	/**
	* Implementation of BaseDialogContent
	*/
	public String getDialogTitle() {
		return Utilities.getString("alromex/text/EditText","OPTIONS_CAP");
	}

	public void putNewValue(Object val) {
		assert val!=null;
		// Runs before value is replaced, so the resulting selection event writes the editor into
		// the old clone and sets lastSelection to -1. On the first call lastSelection is already
		// -1, so the still-null value is never read.
		optionList.clearSelection();
		value=(SettingGroup)((SettingGroup)val).clone();
		DefaultListModel lm=new DefaultListModel();
		for (int ct=0;ct<value.getSettingCount();ct++) {
			lm.addElement(value.getSetting(ct).getName());
		}
		optionList.setModel(lm);
		// Selecting the first entry loads setting 0 into the editor through valueChanged.
		optionList.setSelectedIndex(0);
	}
	
	public void resetValue() {
		// Only the selected setting in the clone is reset, and the editor is reloaded only if it
		// shows that setting.
		int inx=optionList.getSelectedIndex();
		if (inx>=0) {
			value.getSetting(inx).reset();
			if (lastSelection==inx) {
				optionEditPanel.putNewValue(value.getSetting(lastSelection));
			}
		}
	}


	// <editor-fold defaultstate="collapsed" desc=" Generated Fields ">
		private JLabel jLabel1;
		private JPanel jPanel1;
		private JScrollPane jScrollPane1;
		private JList optionList;
		private JPanel valueEditPanel;
	// </editor-fold>
}
