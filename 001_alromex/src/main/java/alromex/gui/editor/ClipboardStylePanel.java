package alromex.gui.editor;

import alromex.export.Media;
import alromex.gui.Utilities;
import alromex.gui.util.ButtonEditor;
import alromex.gui.util.ComboBoxCellEditor;
import alromex.gui.util.SettingGroup;
import alromex.gui.view.GraphicStyle;

import java.util.ArrayList;
import java.util.HashSet;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumnModel;

/**
 * This panel controls options used when exporting diagrams to the
 * clipboard.
 *
 */

public class ClipboardStylePanel extends javax.swing.JPanel implements BaseDialogContent {
  
  //-----------------------------------------------------------------------
  // formatSettingModel
  //
  /**
   * export options model used to edit export format settings.
   *
   */
  
  class formatSettingModel extends AbstractTableModel {
    /**
     * The fourth header is empty because that column holds only the per-row edit button.
     */
    private String [] columnNames = {
      Utilities.getString("alromex/text/EditText", "EXPORTOPT_CLIPBOARD_ACTIVE"),
      Utilities.getString("alromex/text/EditText", "EXPORTOPT_CLIPBOARD_FNAME"),
      Utilities.getString("alromex/text/EditText", "EXPORTOPT_CLIPBOARD_FOPT"),
      "",
    };
    
    /**
     * Returns the number of columns supported 
     */
    public int getColumnCount() {
      // Must stay in step with the COLUMN_* indexes and with the length of columnNames.
      return COLUMN_COUNT;
    }
    
    /**
     * Returns the number of rows 
     */
    public int getRowCount() {
      // The table is built before setMediaList is called, so the model reports no rows until a
      // media list is supplied.
      if (media == null) {
        return 0;
      }
      else {
        return media.length;
      }
    }
    
    /**
     * Gets a data value 
     * @param row Zero based row number.
     * @param col Zero based column number.
     * @return A value for the cell in a specific type (depends on column)
     */
    public Object getValueAt(int row, int col) {
      
      if (media == null) {
        return null;
      }
      else if (col == COLUMN_ACTIVE) {
        // A row is active when its media id is in activeFormats; ids, not row indexes, are stored,
        // so reordering the media list keeps the choice.
        return (Boolean)activeFormats.contains(media[row].getId());
      }
      else if (col == COLUMN_FORMAT) {
        Media m = media[row];
        return m.getName();
      }
      else if (col == COLUMN_OPTION) {
        // Shows the id of the format's default setting; FormatOptionEditor turns that id into a
        // display name.
        return media[row].getConfiguration().getDefaultId();
      }
      else if (col == COLUMN_EDIT) {
        // The Media itself is the cell value so the button editor's handler can reach its
        // configuration panel.
        return media[row];
      }
      else {
        return null;
      }
    }
    
    /** adds a format to the active flag */
    void addActive(int lastChangeInx) {
      
      /** if the last updated format has output option 1 set, then clear all actives. */
      
      Media lastMedia = media[lastChangeInx];
      // Bit 1 of the output options marks a format that must be the only active one, so every
      // earlier choice is dropped first. For example, with A and B active, checking exclusive C
      // leaves just C.
      if ((lastMedia.getOutputOptions() & 1) != 0) {
        activeFormats.clear();
      }
      // Added after the clear so the row that was just checked always ends up active.
      activeFormats.add(media[lastChangeInx].getId());
      
      /**
       * If the last changed format does not have output option 1 set, then remove
       * any formats with it from the active list.
       */
      
      if ((lastMedia.getOutputOptions() & 1) != 0) {
        // A format with bit 1 has already cleared the other active formats above.
        return;
      }
      
      // Removes any active format with bit 1, since it must not stay active beside the format
      // without bit 1 that was just checked.
      for (int ct=0; ct<media.length; ct++) {
        Media m = media[ct];
        if (activeFormats.contains(m.getId()) && (m.getOutputOptions() & 1) != 0) {
          activeFormats.remove(m.getId());
        }
      }
      
    }  
    
    /**
     * Changes a data value 
     */
    public void setValueAt(Object obj, int row, int col) {
      
      // The cast assumes JTable passes a Boolean for column 0, which follows from getColumnClass.
      if (col == COLUMN_ACTIVE) {
        Boolean b = (Boolean)obj;
        boolean act = b.booleanValue();
        if (act) {
          // Checking a row can drop other rows, so the whole table is refreshed rather than one
          // cell.
          addActive(row);
          fireTableDataChanged();
        }
        else {
          // Unchecking affects only this row, so a single-cell update is enough.
          activeFormats.remove(media[row].getId());
          fireTableCellUpdated(row, col);
        }
      }
      else if (col == COLUMN_OPTION && obj != null) {
        // A null from the combo box means nothing was picked, so the stored default is kept.
        media[row].getConfiguration().setDefaultId((String)obj);
        fireTableCellUpdated(row, col);
      }
    }
    
    /**
     * Returns true if column is editable 
     */
    public boolean isCellEditable(int row, int col) {
      // The format-name column stays read-only; the edit column must be editable for its button to
      // receive clicks.
      return col == COLUMN_ACTIVE || col == COLUMN_OPTION || col == COLUMN_EDIT;
    }
    
    /**
     * Returns the class of a specified cell 
     */
    public Class getColumnClass(int col) {
      // The Boolean class gives a check box, and the Media class selects the ButtonEditor
      // registered in setUpFormatEdit.
      if (col == COLUMN_ACTIVE) {
        return Boolean.class;
      }
      else if (col == COLUMN_EDIT) {
        return Media.class;
      }
      else {
        return super.getColumnClass(col);
      }
    }
    
    /**
     * Returns the name of a column 
     */
    public String getColumnName(int column) {
      return columnNames[column];
    }
    
  }
  
  /**
   * This editor handles choosing options for formats
   *
   */
  
  class FormatOptionEditor extends ComboBoxCellEditor<String> {
    
    /**
     * Cell editor and renderer for the option column, listing the settings of the row's own
     * SettingGroup, so each row can offer different choices.
     */
    public FormatOptionEditor(JComboBox b) {
      super(b);
    }

    protected String getValue(int row, int col, int inx) {
      SettingGroup settings= media[row].getConfiguration();

      return settings.getSetting(inx).getId();
    }

    protected int getValueCount(int row, int col) {
      SettingGroup settings = media[row].getConfiguration();
      return settings.getSettingCount();
    }
    
    protected String getValueString(int row, int col, String val) {
      SettingGroup settings = media[row].getConfiguration();

      // Maps a stored setting id to its display name.
      return settings.getSettingById(val).getName();
    }
    
    protected ArrayList<String> getValueString(int row, int col) {
      ArrayList <String>lst = new ArrayList<String>();
      
      SettingGroup settings = media[row].getConfiguration();

      for (int ct=0; ct<settings.getSettingCount(); ct++) {
        lst.add(settings.getSetting(ct).getName());
      }

      return lst;
    }
    
    protected int getIndex(int row, int col, String val) {
      SettingGroup settings = media[row].getConfiguration();

      // Index of the setting with this id, used to preselect the matching combo entry.
      return settings.getById(val);
    }
  }
  
  
  
  /**
   * Formats shown as table rows, one row per element; null means an empty table.
   */
  Media media[];
  /**
   * Ids of the active formats. The set comes from the style in putNewValue and is changed in place
   * by the table model.
   */
  HashSet <String>activeFormats;
  
  //-----------------------------------------------------------------------
  // Constants
  
  static final int COLUMN_COUNT = 4;
  static final int COLUMN_ACTIVE = 0;
  static final int COLUMN_FORMAT = 1;
  static final int COLUMN_OPTION = 2;
  static final int COLUMN_EDIT = 3;
  
  //-----------------------------------------------------------------------
  // setUpFormatEdit
  //
  /**
   * Sets up the button used to edit formatting options for a format.
   * This method also configures the table to use a Media object for data.
   */
  
  private void setUpFormatEdit() {
    // One button serves as both renderer and editor for every row of the edit column, so its
    // handler must look up the row being edited.
    JButton button = new JButton(Utilities.getString("alromex/text/GuiText", "DIALOG_EDIT"));
    ButtonEditor <Media>mediaEditor = new ButtonEditor<Media>(button);
    formatOptionTable.setDefaultEditor(Media.class, mediaEditor);
    formatOptionTable.setDefaultRenderer(Media.class, mediaEditor.getRenderer());
      
    button.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent e) {
        // getEditingRow is valid only while the button cell is being edited, which is the case
        // during its click.
        Media m = media[formatOptionTable.getEditingRow()];
        BaseDialogContent bdc = m.getConfigurationPanel();
        FormatOptions fo = new FormatOptions((JPanel)bdc);
        // The options dialog is parented to the frame that contains this panel, so it stays on top
        // of it.
        BaseDialog bd = new BaseDialog(JOptionPane.getFrameForComponent(ClipboardStylePanel.this), fo, 22);
        // The current configuration is loaded into the dialog before it is shown.
        fo.putNewValue(m.getConfiguration());
        bd.show();
        
        // Changes are copied back only when the dialog closes with status 1; any other close
        // leaves the configuration unchanged.
        if (bd.getReturnStatus() == 1) {
          fo.applyToValue(m.getConfiguration());
        }
      }
    });

    TableColumnModel cm = formatOptionTable.getColumnModel();
    FormatOptionEditor optionEditor = new FormatOptionEditor(new JComboBox<String>());
    
    cm.getColumn(COLUMN_OPTION).setCellEditor(optionEditor);
    cm.getColumn(COLUMN_OPTION).setCellRenderer(optionEditor);
    cm.getColumn(COLUMN_ACTIVE).setPreferredWidth(80);
    cm.getColumn(COLUMN_FORMAT).setPreferredWidth(200);
    cm.getColumn(COLUMN_OPTION).setPreferredWidth(200);
    cm.getColumn(COLUMN_EDIT).setPreferredWidth(80);
    // Rows are made as tall as the button so it is not clipped.
    formatOptionTable.setRowHeight(Math.max(button.getPreferredSize().height, 0));
  }
  
  
  
  /** Creates new form */
  public ClipboardStylePanel() {
    initComponents();
    // Must run after initComponents, because it configures the table that initComponents creates.
    setUpFormatEdit();
  }
  
  private void initComponents() {//GEN-BEGIN:initComponents
    java.awt.GridBagConstraints gridBagConstraints;

    stylePanel = new alromex.gui.editor.GraphicStylePanel();
    jScrollPane1 = new javax.swing.JScrollPane();
    formatOptionTable = new javax.swing.JTable();

    setLayout(new java.awt.GridBagLayout());

    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 3;
    gridBagConstraints.gridwidth = 2;
    gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.weighty = 1.0;
    add(stylePanel, gridBagConstraints);

    jScrollPane1.setPreferredSize(new java.awt.Dimension(500, 150));
    formatOptionTable.setModel(new formatSettingModel());
    jScrollPane1.setViewportView(formatOptionTable);

    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridwidth = 2;
    gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
    gridBagConstraints.ipadx = 1;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.weighty = 1.0;
    gridBagConstraints.insets = new java.awt.Insets(10, 10, 10, 10);
    add(jScrollPane1, gridBagConstraints);

  }//GEN-END:initComponents
  

  //-----------------------------------------------------------------------
  // applyToValue
  //
  /**
   * Applies the edits in the panel to a temporary value.
   * @param val Value to apply changes to.
   * @return The temporary value with changed applied.
   */
  
  public Object applyToValue(Object val) {
    GraphicStyle style = (GraphicStyle) val;
    // Passes the same set the table edits, so unchecked rows are not written to the style.
    style.setActiveFormats(activeFormats);
    
    stylePanel.applyToValue(style);
    return style;
  }

  //-----------------------------------------------------------------------
  // getDialogHelpID
  //
  /**
   * Returns the id of the help entry associated with this dialog.
   * @return Help ID.
   */
  
  public String getDialogHelpID() {
    return "alromex.dialogs.clipboardformat";
  }

  //-----------------------------------------------------------------------
  // getDialogTitle
  //
  /**
   * Gets the dialog title
   * @return Dialog title
   */
  
  public String getDialogTitle() {
    return Utilities.getString("alromex/text/EditText", "EXPORTOPT_CLIPBOARD_CAP");
  }

  //-----------------------------------------------------------------------
  // putNewValue
  //
  /**
   * Retrieves values from a graphic style and sets them in the current
   * panel.
   * @param val Value to get changes from.
   */
  
  public void putNewValue(Object val) {
    GraphicStyle style = (GraphicStyle) val;
    // Keeps a reference to the style's set, not a copy, so table edits change it directly until
    // applyToValue.
    activeFormats = style.getActiveFormats();
    stylePanel.putNewValue(style);
  }

  //-----------------------------------------------------------------------
  // resetValue
  //
  /**
   * Resets values in the panel after a dialog is displayed.
   */
  
  public void resetValue() {
  }

  /**
   * Gets the media object used to build the format list.
   * @return Media list.
   */

  public Media[] getMediaList() {
    return media;
  }

  /**
   * Sets the media object used to build the format list.
   * @param mediaList Media list.
   */

  public void setMediaList(Media[] mediaList) {
    // Sets the rows shown in the table. No table event is fired here.
    media = mediaList;
  }

  private javax.swing.JTable formatOptionTable;
  private javax.swing.JScrollPane jScrollPane1;
  private alromex.gui.editor.GraphicStylePanel stylePanel;

}
