/*
 * Lets the user build an ordered list of search roots, each a path plus a zip-indexing flag, and
 * shows them in a two-column table backed by SearchDirModel. The add, delete, up and down handlers
 * edit the model, and so does ticking a zip cell. Each of these calls searchPathChanged, which
 * sets rootChanged and fires a PROPERTY_SEARCHPATH property change. A caller loads the list with
 * setSearchPaths, which also resizes the columns through init, and reads it back with
 * getSearchPaths. Selection changes reach updateButtons through valueChanged, so delete, up and
 * down are enabled only when they can act.
 */
package alromex.gui.database.wizard;

import alromex.gui.Utilities;
import alromex.gui.database.DbManager;
import alromex.gui.editor.BaseWizardPage;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import net.alromex.database.DatabaseStatistics;
import net.alromex.database.SearchRoot;

/**
 * Wizard page for setting up the search paths.
 *
 */
public class SearchDirPage extends BaseWizardPage implements ListSelectionListener
{
    /** The change of path property name. */
    public static final String PROPERTY_SEARCHPATH = "searchPath"; 
    
    /** Internal TableModel.*/
    protected SearchDirModel searchDirModel;
    
    /** True if root path changed. */
    protected boolean rootChanged;
    

    /**
     * Holds data for the list of files.
     */
    protected class SearchDirModel extends AbstractTableModel
    {
        /**
         * The list order is the display order and the order getSearchPaths hands back.
         */
        ArrayList<SearchRoot> rows;
        
        /**
         * Column indices shared by getValueAt, setValueAt, getColumnClass and getColumnName; init
         * assumes the same 0 and 1 positions.
         */
        static final int COLUMN_PATH = 0;
        static final int COLUMN_ZIP = 1;
        
        SearchDirModel()
        {
            rows = new ArrayList<SearchRoot>();
        }
        
        /** @return the number of rows */
        public int getRowCount()
        {
            return rows.size();
        }
        
        /** @return the number of columns. */
        public int getColumnCount()
        {
            return 2;
        }
        
        /**
         * Gets an element of the table.
         *
         * @param row the row index.
         * @param col the column index.
         * @return the related information of the row, column element.
         */
        public Object getValueAt(int row, int col)
        {
            // Any column other than path or zip yields null.
            if (col == COLUMN_PATH)
                return getRoot(row).getPath();
            if (col == COLUMN_ZIP)
                return getRoot(row).isIndexZip();
            return null;
        }
        
        /** Only the zip column is editable. */
        public boolean isCellEditable(int row, int col)
        {
            // Path cells cannot be edited in place; a path is changed only by deleting its row and
            // adding a new one.
            return col == COLUMN_ZIP;
        }
        
        /**
         * Implementing the table model function.
         *
         * Sets the zip column
         * 
         * @param object the new value.
         * @param row the row index.
         * @param col the column index.
         */
        public void setValueAt(Object object, int row, int col)
        {
            if (col == COLUMN_ZIP)
            {
                // The change event fires before the row is replaced, so a listener that calls
                // getSearchPaths during the event still sees the old flag.
                searchPathChanged();
                // The cast relies on getColumnClass reporting Boolean for this column, so the
                // table's check-box editor supplies a Boolean.
                Boolean val = (Boolean)object;
                SearchRoot root = getRoot(row);
                // The root is replaced by a new SearchRoot with the same path and the new flag;
                // the old instance is not modified.
                rows.set(row, new SearchRoot(root.getPath(), val));
                fireTableRowsUpdated(row, row);
            }
        }
        
        /** Provides the column type for display purpose. */
        public Class getColumnClass(int col)
        {
            // Reporting Boolean.class makes JTable render and edit this column with its default
            // check box.
            if (col == COLUMN_ZIP)
                return Boolean.class;
            return String.class;
        }
        
        /** Column labels. */
        public String getColumnName(int col)
        {
            if (col == COLUMN_PATH)
                return Utilities.getString("alromex/text/WizardText", "DBCREATE_SEARCH_COL_PATH");
            if (col == COLUMN_ZIP)
                return Utilities.getString("alromex/text/WizardText", "DBCREATE_SEARCH_COL_ZIP");
            return null;
        }
        
        /** Delete method. */
        void delete(int row)
        {
            rows.remove(row);
            fireTableRowsDeleted(row, row);
        }
        
        /** Insert method. */
        void add(int row, SearchRoot root)
        {
            // A negative row means append; for example add(-1, r) with three rows stores r at
            // index 3.
            if (row < 0)
                row = rows.size();
            // A row equal to the size also takes the append branch.
            if (row < rows.size())
                rows.add(row, root);
            else
                rows.add(root);
            fireTableRowsInserted(row, row);
        }

        /** Get item method. */
        SearchRoot getRoot(int row)
        {
            return rows.get(row);
        }
        
        /** Delete all items. */
        void clear()
        {
            rows.clear();
            // A structure change makes JTable rebuild its columns from the model, dropping any
            // widths set earlier; setSearchPaths therefore calls init after loading.
            fireTableStructureChanged();
        }
    }

    /**
     * Creates a new instance of SearchDirPage.
     */
    public SearchDirPage()
    {
        rootChanged = false;
        // initComponents must run first because it creates searchDirTable, which the next lines
        // configure.
        initComponents();
        searchDirModel = new SearchDirModel();
        searchDirTable.setModel(searchDirModel);
        searchDirTable.getSelectionModel().addListSelectionListener(this);
        // The statistics button is built and laid out but hidden, so its handler cannot be reached
        // from the page as constructed.
        statisticButton.setVisible(false);
    }
    
    /** Setup the column attributes. */
    private void init()
    {
        // Requires the table to already have both model columns. The path column takes spare
        // width, and the zip column is held between 50 and 100 pixels.
        TableColumnModel colModel = searchDirTable.getColumnModel();
        TableColumn colPath = colModel.getColumn(0);
        colPath.setPreferredWidth(300);
        TableColumn colZip = colModel.getColumn(1);
        colZip.setMinWidth(50);
        colZip.setMaxWidth(100);
        colZip.setPreferredWidth(100);
    }
    
    /** Disable buttons as appropriate by the page state. */
    private void updateButtons()
    {
        ListSelectionModel selection = searchDirTable.getSelectionModel();
        // Up needs the topmost selected row below row 0. Down needs the lowest selected row above
        // the last; with three rows, selecting row 2 disables down.
        deleteDirButton.setEnabled( ! selection.isSelectionEmpty());
        upButton.setEnabled( ! selection.isSelectionEmpty() 
                        && selection.getMinSelectionIndex() > 0);
        downButton.setEnabled( ! selection.isSelectionEmpty()
                        && selection.getMaxSelectionIndex() < searchDirModel.getRowCount() - 1);
        
    }
    
    /** Update buttons. */
    public void valueChanged(ListSelectionEvent listSelectionEvent)
    {
        updateButtons();
    }
    

    /** Fires the appropriate message when the search paths have changed. */
    protected void searchPathChanged()
    {
        rootChanged = true;
        // Both values are null, and Component only suppresses the event when both values are
        // non-null and equal, so every call reaches the listeners.
        firePropertyChange(PROPERTY_SEARCHPATH, null, null);
    }

    /** Sets up the GUI. */
    private void initComponents()//GEN-BEGIN:initComponents
    {
        jLabel2 = new JLabel();
        ExplanationTextPane = new JTextPane();
        statisticButton = new JButton();
        downButton = new JButton();
        upButton = new JButton();
        deleteDirButton = new JButton();
        addDirButton = new JButton();
        jScrollPane1 = new JScrollPane();
        searchDirTable = new JTable();

        // One listener serves all five buttons and dispatches on the event source.
        FormListener formListener = new FormListener();

        setHeader(new JLabel(Utilities.getString("alromex/text/WizardText",
                                                 "DBCREATE_SEARCH_SCANDIR")));
        jLabel2.setText(Utilities.getString("alromex/text/WizardText", "DBCREATE_SEARCH_DIR_"));

        // Read-only and given the panel background, so the explanation reads as plain text rather
        // than an input field.
        ExplanationTextPane.setBackground(UIManager.getDefaults().getColor("Panel.background"));
        ExplanationTextPane.setEditable(false);
        ExplanationTextPane.setText(Utilities.getString("alromex/text/WizardText",
                                                        "DBCREATE_SEARCH_SCAN_INFO"));

        statisticButton.setText("Statistics");
        statisticButton.addActionListener(formListener);

        downButton.setText(Utilities.getString("alromex/text/WizardText", "DBCREATE_SEARCH_DOWN"));
        downButton.addActionListener(formListener);

        upButton.setText(Utilities.getString("alromex/text/WizardText", "DBCREATE_SEARCH_UP"));
        upButton.addActionListener(formListener);

        deleteDirButton.setText(Utilities.getString("alromex/text/GuiText", "DIALOG_DELETE"));
        deleteDirButton.addActionListener(formListener);

        addDirButton.setText(Utilities.getString("alromex/text/GuiText", "DIALOG_ADD"));
        addDirButton.addActionListener(formListener);

        jScrollPane1.setViewportView(searchDirTable);

        // Horizontal layout: the explanation pane and the table's scroll pane stretch up to
        // Short.MAX_VALUE, while every button stays fixed at 120 pixels in a column to the right
        // of the table.
        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(jLabel2)
                    .add(layout.createSequentialGroup()
                        .add(12, 12, 12)
                        .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                            .add(ExplanationTextPane, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 484, Short.MAX_VALUE)
                            .add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup()
                                .add(jScrollPane1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 358, Short.MAX_VALUE)
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                                    .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                                        .add(deleteDirButton, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 120, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                                        .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                                            .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                                                .add(downButton, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 120, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                                                .add(upButton, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 120, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                                            .add(addDirButton, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 120, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)))
                                    .add(statisticButton, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 120, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))))))
                .addContainerGap())
        );
        // Vertical layout: the button column stacks up and down, an 18-pixel gap, add and delete,
        // another gap, then statistics; the table grows to fill the remaining height.
        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(jLabel2)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(ExplanationTextPane, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(layout.createSequentialGroup()
                        .add(upButton)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(downButton)
                        .add(18, 18, 18)
                        .add(addDirButton)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(deleteDirButton)
                        .add(18, 18, 18)
                        .add(statisticButton))
                    .add(jScrollPane1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 232, Short.MAX_VALUE))
                .addContainerGap())
        );
    }//GEN-END:initComponents

    /** FormListener - GUI activity listener. */
    private class FormListener implements ActionListener
    {
        FormListener() {}
        /** Delegation Calls. */
        public void actionPerformed(ActionEvent evt)
        {
            // Matches buttons by identity with the page's own fields; an event from any other
            // source is ignored.
            if (evt.getSource() == statisticButton)
                statisticButtonActionPerformed(evt);
            else if (evt.getSource() == downButton)
                downButtonActionPerformed(evt);
            else if (evt.getSource() == upButton)
                upButtonActionPerformed(evt);
            else if (evt.getSource() == deleteDirButton)
                deleteDirButtonActionPerformed(evt);
            else if (evt.getSource() == addDirButton)
                addDirButtonActionPerformed(evt);
        }
    }

    /**
     * Adds the chosen directories at the selected row or at the end.
     *
     * @param evt ActionEvent
     */
    private void addDirButtonActionPerformed(ActionEvent evt)//GEN-FIRST:event_addDirButtonActionPerformed
    {
        JFileChooser  chooser = new JFileChooser();
        
        // Only directories can be picked, and several at once.
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        chooser.setMultiSelectionEnabled(true);
        // With a row selected, the chooser opens in that path's parent with the path preselected.
        // A root path has no parent, so setCurrentDirectory gets null and the chooser falls back
        // to its default directory.
        int row = searchDirTable.getSelectedRow();
        if (row >= 0)
        {
            String curr = searchDirModel.getValueAt(row, 0).toString();
            File f = new File(curr);
            chooser.setCurrentDirectory(f.getParentFile());
            chooser.setSelectedFile(f);
        }
        int res = chooser.showDialog(this,
                Utilities.getString("alromex/text/GuiText", "DIALOG_ADD"));
        // Cancel or a dialog error leaves the table and the changed flag untouched.
        if (JFileChooser.APPROVE_OPTION != res)
            return;
        
        File[] sel = chooser.getSelectedFiles();
        if (sel != null)
        {
            for (File sel1 : sel)
            {
                String p = sel1.toString();
                SearchRoot root = new SearchRoot(p, false);
                // New roots start with zip indexing off. If a row is selected they are inserted
                // there in the chooser's order; with row 2 selected and A, B chosen, A lands at 2,
                // B at 3 and the old row 2 moves to 4. Otherwise each one is appended.
                if (row < 0)
                    searchDirModel.add(-1, root);
                else
                    searchDirModel.add(row++, root);
            }
            // Fired once for the whole batch, not once per directory.
            searchPathChanged();
        }
    }//GEN-LAST:event_addDirButtonActionPerformed

    /**
     * Deletes the selected row.
     *
     * @param evt ActionEvent
     */
    private void deleteDirButtonActionPerformed(ActionEvent evt)//GEN-FIRST:event_deleteDirButtonActionPerformed
    {
        // getSelectedRow gives only the first selected row, so with several rows selected only
        // that one is deleted.
        int row = searchDirTable.getSelectedRow();
        if (row >= 0)
        {
            searchDirModel.delete(row);
            searchPathChanged();
        }
    }//GEN-LAST:event_deleteDirButtonActionPerformed

    /**
     * Moves the selected row up.
     *
     * @param evt ActionEvent
     */
    private void upButtonActionPerformed(ActionEvent evt)//GEN-FIRST:event_upButtonActionPerformed
    {
        int row = searchDirTable.getSelectedRow();
        // Covers both no selection (-1) and the top row, which cannot move up.
        if (row < 1)
            return;
        SearchRoot val = searchDirModel.getRoot(row);
        // A move is a delete followed by an insert: moving row 3 removes it, and inserting at 2
        // pushes the old row 2 to 3.
        searchDirModel.delete(row);
        searchDirModel.add(row - 1, val);
        // Reselecting the moved row keeps it selected for repeated clicks, and the selection event
        // refreshes the button states.
        searchDirTable.clearSelection();
        searchDirTable.getSelectionModel().setSelectionInterval(row - 1, row - 1);
        searchPathChanged();
    }//GEN-LAST:event_upButtonActionPerformed

    /**
     * Moves the selected row down.
     *
     * @param evt ActionEvent
     */
    private void downButtonActionPerformed(ActionEvent evt)//GEN-FIRST:event_downButtonActionPerformed
    {
        int row = searchDirTable.getSelectedRow();
        // Excludes no selection and the last row; with four rows, row 3 returns here.
        if (row < 0 || row >= searchDirModel.getRowCount() - 1)
            return;
        SearchRoot val = searchDirModel.getRoot(row);
        searchDirModel.delete(row);
        // After the delete the list is one shorter, so row + 1 may equal the new size. For
        // example, with three rows and row 1 selected, the size drops to 2 and add(2) takes the
        // append branch.
        searchDirModel.add(row + 1, val);
        searchDirTable.clearSelection();
        searchDirTable.getSelectionModel().setSelectionInterval(row + 1, row + 1);
        searchPathChanged();
    }//GEN-LAST:event_downButtonActionPerformed

    /**
     * Calculates the database statistics.
     *
     * @param evt ActionEvent
     */
    private void statisticButtonActionPerformed(ActionEvent evt)//GEN-FIRST:event_statisticButtonActionPerformed
    {
        DatabaseStatistics stat = new DatabaseStatistics();
        // Computes statistics over the indexer held by the shared DbManager.
        stat.calcStat(DbManager.getDbManager().getIndexer());
    }//GEN-LAST:event_statisticButtonActionPerformed

    // Variables declaration - do not modify GEN-BEGIN:variables
    private JTextPane ExplanationTextPane;
    private JButton addDirButton;
    private JButton deleteDirButton;
    private JButton downButton;
    private JLabel jLabel2;
    private JScrollPane jScrollPane1;
    /**
     * The table whose model is searchDirModel and whose selection drives updateButtons.
     */
    private JTable searchDirTable;
    private JButton statisticButton;
    private JButton upButton;
    // End of variables declaration//GEN-END:variables

    /**
     * Sets the internal state.
     *
     * @param sPath the paths to use.
     */
    public void setSearchPaths(List<SearchRoot> sPath)
    {
        // Replaces the contents rather than merging, and keeps the order of sPath; sPath must not
        // be null.
        searchDirModel.clear();
        for (int ct = 0; ct < sPath.size(); ct++)
            searchDirModel.add(-1, sPath.get(ct));
        // Loading counts as a change, so isSearchPathChanged returns true after any call here.
        searchPathChanged();
        updateButtons();
        // Column widths must be set again because clear fired a structure change that rebuilt the
        // columns.
        init();
    }

    /**
     * Gets the current state.
     *
     * @return the changed version of the saved state.
     */
    public List<SearchRoot> getSearchPaths()
    {
        // Returns a new list, so adding to or removing from it does not touch the table; the
        // SearchRoot elements are the ones the model holds.
        ArrayList<SearchRoot> sPath = new ArrayList<SearchRoot>();
        for (int ct = 0; ct < searchDirModel.getRowCount(); ct++)
        {
            sPath.add(searchDirModel.getRoot(ct));
        }
        return sPath;
    }

    /**
     * @return the rootChanged
     */
    public boolean isSearchPathChanged()
    {
        // Once set, only the constructor clears it, so it stays true for the life of the page.
        return rootChanged;
    }
}
