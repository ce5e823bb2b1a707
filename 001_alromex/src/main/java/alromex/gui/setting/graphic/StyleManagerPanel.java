/*
 * Shows the shared default typography collection as a two-column table of style name and default
 * flag, and lets the user add, clone, import, export and delete entries. A listener on the
 * collection reloads the table after every change and reselects the previously selected entry by
 * identity. Table selection drives which buttons are enabled. Cell edits write straight back:
 * column 0 renames the entry and column 1 makes it the collection default. All button clicks pass
 * through one dispatcher that picks the handler by event source.
 */
package alromex.gui.setting.graphic;

import alromex.gui.FileOperations;
import alromex.gui.editor.BaseDialogContent;
import alromex.gui.setting.Typography;
import alromex.gui.setting.TypographyCollection;
import alromex.gui.util.BooleanRenderer;
import alromex.gui.util.SettingChangeEvent;
import alromex.gui.util.SettingChangeListener;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.util.Collection;

import javax.swing.GroupLayout;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Dialog panel for managing typography objects
 */
public class StyleManagerPanel extends JPanel implements BaseDialogContent {

    /**
     * Shared collection that every handler and the table model read and modify; tlist is the
     * collection object fetched once here, and the add handler uses its size to number new styles.
     */
    protected TypographyCollection tc = TypographyCollection.getDefaultCollection();
    protected Collection<Typography> tlist = tc.getTypographyCollection();

    /**
     * Field initializers run in textual order, so tc is already set when StyleModel's own field
     * calls tc.getTypographyCollection(); moving this above tc would break that.
     */
    private StyleModel model = new StyleModel();

    public static final String EXPORT_EXTENSION = ".gex";

    /**
     * Any change to the collection, including the add, delete, import and clone handlers here,
     * redraws the table through loadTypography.
     */
    private SettingChangeListener settingListener = new SettingChangeListener()
    {
        public void settingChanged(SettingChangeEvent e)
        {
            loadTypography();
        }

    };

    /**
     * Creates new form StyleManagerPanel
     */
    public StyleManagerPanel() {
        // Must run first, because styleTable and the buttons used below are created there.
        initComponents();
        // add listener
        tc.addSettingChangeListener(settingListener);
        // load everything
        loadTypography();
        // Commits an in-progress name edit when focus leaves the table, for example on a button
        // click, so setValueAt stores it instead of it being dropped.
        styleTable.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
        styleTable.setModel(model);
        // Each selection change recomputes which buttons are enabled.
        styleTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
        {

            public void valueChanged(ListSelectionEvent e)
            {
                updateSelected();
            }
        });
        // set cell renderers
        BooleanRenderer brender = new BooleanRenderer();
        // set up table
        TableColumnModel cm = styleTable.getColumnModel();
        // cell renderers
        TableColumn defZip = cm.getColumn(1);
        // Column 1 holds the Default flag; its width is held between 80 and 120 pixels so the name
        // column gets the rest of the space.
        defZip.setCellRenderer(brender);
        defZip.setPreferredWidth(100);
        defZip.setMinWidth(80);
        defZip.setMaxWidth(120);
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jLabel1 = new javax.swing.JLabel();
        addButton = new javax.swing.JButton();
        importButton = new javax.swing.JButton();
        exportButton = new javax.swing.JButton();
        deleteButton = new javax.swing.JButton();
        jScrollPane1 = new javax.swing.JScrollPane();
        styleTable = new javax.swing.JTable();
        cloneButton = new javax.swing.JButton();

        // A single listener instance serves all five buttons; it tells them apart by event source.
        FormListener formListener = new FormListener();

        jLabel1.setText("Graphics and Layout Settings Packages");

        addButton.setText("Add");
        addButton.addActionListener(formListener);

        importButton.setText("Import");
        importButton.addActionListener(formListener);

        exportButton.setText("Export");
        // Export, Delete and Clone start disabled because no row is selected yet; updateSelected
        // enables them once a row is chosen.
        exportButton.setEnabled(false);
        exportButton.addActionListener(formListener);

        deleteButton.setText("Delete");
        deleteButton.setEnabled(false);
        deleteButton.addActionListener(formListener);

        jScrollPane1.setViewportView(styleTable);

        cloneButton.setText("Clone");
        cloneButton.setEnabled(false);
        cloneButton.addActionListener(formListener);

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 387, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(deleteButton, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(exportButton, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(importButton, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(cloneButton, GroupLayout.DEFAULT_SIZE, 81, Short.MAX_VALUE)
                            .addComponent(addButton, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                    .addComponent(jLabel1))
                .addContainerGap())
        );
        // Gives all five buttons one shared width.
        layout.linkSize(SwingConstants.HORIZONTAL, new Component[] {addButton, cloneButton, deleteButton, exportButton, importButton});

        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel1)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(addButton)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(cloneButton)
                        .addGap(18, 18, 18)
                        .addComponent(importButton)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(exportButton)
                        .addGap(18, 18, 18)
                        .addComponent(deleteButton))
                    .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 255, Short.MAX_VALUE))
                .addContainerGap())
        );
    }

    /**
     * Compares event sources by reference against the button fields, so it depends on
     * initComponents having assigned them.
     */
    private class FormListener implements java.awt.event.ActionListener {
        FormListener() {}
        public void actionPerformed(java.awt.event.ActionEvent evt) {
            if (evt.getSource() == addButton) {
                StyleManagerPanel.this.addButtonActionPerformed(evt);
            }
            else if (evt.getSource() == importButton) {
                StyleManagerPanel.this.importButtonActionPerformed(evt);
            }
            else if (evt.getSource() == exportButton) {
                StyleManagerPanel.this.exportButtonActionPerformed(evt);
            }
            else if (evt.getSource() == deleteButton) {
                StyleManagerPanel.this.deleteButtonActionPerformed(evt);
            }
            else if (evt.getSource() == cloneButton) {
                StyleManagerPanel.this.cloneButtonActionPerformed(evt);
            }
        }
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Numbers the new style by the current count, e.g. three entries give "Style 3"; after a
     * deletion the same number can be produced again, since no check is made against existing
     * names.
     */
    private void addButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_addButtonActionPerformed
        Typography t = new Typography();
        t.setName("Style " + tlist.size());
        // Adding through the collection fires the change listener, which refreshes the table.
        tc.addTypography(t);
    }//GEN-LAST:event_addButtonActionPerformed

    private void deleteButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_deleteButtonActionPerformed
        Typography t = getSelected();
        // With no row selected the click does nothing.
        if (t != null)
            {
            tc.deleteTypography(t);
        }
    }//GEN-LAST:event_deleteButtonActionPerformed

    /**
     * Reads the chosen file into a fresh Typography and adds it only if the read succeeds, so a
     * failed import leaves the collection untouched and shows the error.
     */
    private void importButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_importButtonActionPerformed
        JFileChooser fc = new JFileChooser();
        fc.setFileFilter(new ExportFilter());
        int res = fc.showOpenDialog(this);
        // Cancel or close of the dialog ends the import with no change.
        if (res != JFileChooser.APPROVE_OPTION)
            return;
        File f = fc.getSelectedFile();
        try {
            Typography t = new Typography();
            t.read(f);
            tc.addTypography(t);
        } catch (IOException e) {
            JOptionPane.showMessageDialog(this, "Error importing: " + e, "Error", JOptionPane.ERROR_MESSAGE);
        }
    }//GEN-LAST:event_importButtonActionPerformed

    /**
     * Repeats the save dialog until the user picks a file that does not exist or agrees to
     * overwrite it, then writes the selected style there.
     */
    private void exportButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_exportButtonActionPerformed
        JFileChooser fc = new JFileChooser();
        fc.setFileFilter(new ExportFilter());
        File f;
        do {
            int res = fc.showSaveDialog(this);
            if (res != JFileChooser.APPROVE_OPTION)
                return;
            f = fc.getSelectedFile();
            // The check ignores case, so "a.GEX" is kept while "styles" becomes "styles.gex".
            if (!f.getName().toLowerCase().endsWith(EXPORT_EXTENSION)) {
                f = new File(f.getPath() + EXPORT_EXTENSION);
            }
        } while (f.exists() && !FileOperations.askOverwrite(this, f));
        // Export is only enabled while a row is selected, so a selection is expected here.
        Typography t = getSelected();
        try {
            t.save(f);
        } catch (IOException e) {
            JOptionPane.showMessageDialog(this, "Error exporting: " + e, "Error", JOptionPane.ERROR_MESSAGE);
        }
    }//GEN-LAST:event_exportButtonActionPerformed

    /**
     * Adds a copy of the selected entry to the collection, which then refreshes the table; the
     * button is enabled only with a selection.
     */
    private void cloneButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cloneButtonActionPerformed
        Typography t = getSelected();
        tc.addTypography((Typography) t.clone());
    }//GEN-LAST:event_cloneButtonActionPerformed

    /**
     * Maps the selected table row to an entry by position in the collection's iteration order;
     * returns null when nothing is selected or the row index is past the current row count.
     */
    private Typography getSelected()
    {
        int inx = styleTable.getSelectedRow();
        if (inx < 0 || inx >= model.getRowCount())
            return null;
        return model.getTypo(inx);
    }

    /**
     * Finds the row by identity; if the entry is no longer in the collection, for example just
     * deleted, the selection is left as it is.
     */
    private void setSelected(Typography t)
    {
        int inx = model.getTypoRow(t);
        if (inx < 0)
            return;
        styleTable.getSelectionModel().setSelectionInterval(inx, inx);
    }

    void updateSelected()
    {
        Typography t = getSelected();
        // Delete also stays disabled for row 0, so the first entry in collection order cannot be
        // removed from this panel.
        deleteButton.setEnabled(t != null && styleTable.getSelectedRow() > 0);
        exportButton.setEnabled(t != null);
        cloneButton.setEnabled(t != null);
    }

    /**
     * Captures the selection before fireTableDataChanged clears it, then restores it by identity;
     * doing this in the other order would always lose the selection.
     */
    private void loadTypography()
    {
        Typography t = getSelected();
        // let the table model know
        model.reload();
        // reselect item again
        setSelected(t);
    }

    /**
     * Shows only .gex files in the chooser, matched without regard to case.
     */
    class ExportFilter extends FileFilter {

        public boolean accept(File f) {
            // Directories are accepted so the user can browse into folders.
            return f.getName().toLowerCase().endsWith(EXPORT_EXTENSION) || f.isDirectory();
        }

        public String getDescription() {
            return "Exported style (" + EXPORT_EXTENSION + ")";
        }
    }

    /**
     * Presents the collection fetched once at construction; rows follow its iteration order and
     * every lookup goes back to it, so nothing is cached between calls.
     */
    class StyleModel extends AbstractTableModel {

        private Collection<Typography> all = tc.getTypographyCollection();

        public void reload()
        {
            // Tells the table that all rows may have changed, which also clears the current
            // selection.
            fireTableDataChanged();
        }

        public int getRowCount() {
            return all.size();
        }

        public int getColumnCount() {
            return 2;
        }

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            // Both columns accept edits; an edit in the Boolean column is handled by setValueAt as
            // a request to make that row the default.
            return true;
        }

        public Object getValueAt(int rowIndex, int columnIndex) {
            Typography t = getTypo(rowIndex);
            if (columnIndex == 0)
            {
                return t.getName();
            }
            else { // >0
                // True only for the entry that is the same object as the collection's default, so
                // at most one row shows as ticked.
                return (t == tc.getDefaultTypography());
            }
        }

        /**
         * aValue is ignored for column 1: any edit there, including unticking the current default,
         * calls setDefaultTypography for that row's entry.
         */
        @Override
        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
            Typography t = getTypo(rowIndex);
            switch (columnIndex) {
                case 0:
                    t.setName(aValue.toString());
                    break;
                case 1:
                    tc.setDefaultTypography(t);
                    break;
            }
        }

        @Override
        public Class<?> getColumnClass(int columnIndex) {
            // Column 1 reports Boolean so the table offers a checkbox editor; every index other
            // than 0 falls through to Boolean.
            switch (columnIndex) {
                case 0:
                    return String.class;
                case 1:
                default:
                    return Boolean.class;
            }
        }

        /**
         * Copies the whole collection into a new array on each call, so every cell read costs time
         * proportional to the number of entries; inx must be within 0 and getRowCount() minus one.
         */
        public Typography getTypo(int inx) {
            return all.toArray(new Typography[getRowCount()])[inx];
        }

        /**
         * Walks the collection in the same order as getTypo and compares by reference; returns -1
         * when t is not present.
         */
        public int getTypoRow(Typography t) {
            int inx = 0;
            for (Typography tt : all) {
                if (tt == t) {
                    return inx;
                }
                inx++;
            }
            return -1;
        }

        @Override
        public String getColumnName(int column) {
            switch (column) {
                case 0:
                    return "Style Name";
                case 1:
                    return "Default";
                default:
                    return "";
            }
        }
    }

    // Variables declaration//GEN-BEGIN:variables
    private javax.swing.JButton addButton;
    private javax.swing.JButton cloneButton;
    private javax.swing.JButton deleteButton;
    private javax.swing.JButton exportButton;
    private javax.swing.JButton importButton;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JTable styleTable;
    // End of variables declaration//GEN-END:variables

    public void putNewValue(Object val) {
    }

    /**
     * Returns null and uses no table state; together with the empty putNewValue and resetValue,
     * this panel carries no value through the dialog interface.
     */
    public Object applyToValue(Object val) {
        return null;
    }

    public void resetValue() 
        {
            // does nothing
        }

    /**
     * Only the help ID and the title give the dialog anything.
     */
    public String getDialogHelpID() {
        return "alromex.dialogs.GraphicsLayoutManager";
    }

    public String getDialogTitle() {
        return "Style Manager";
    }
}
