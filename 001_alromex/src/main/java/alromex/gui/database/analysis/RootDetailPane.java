/*
 * Shows an analysis view of the current database as two halves: on the left, a table of
 * directories above a table of directories that duplicate the selected one; on the right, the
 * selected directory's files above a table of files that duplicate the selected file. Selection
 * listeners drive the flow. Picking a directory calls setDir, which clears the dependent tables,
 * gives the file model the directory and reads duplicate directories on a worker thread, then
 * fills the duplicate table on the event dispatch thread and selects the first file row, which
 * fires setFile. setFile looks up one file's duplicates the same way. Each load bumps a counter,
 * and results from an older load are dropped.
 */
package alromex.gui.database.analysis;

import alromex.gui.database.DbManager;
import alromex.gui.editor.BaseDialogContent;

import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.GroupLayout;
import javax.swing.JTable;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumnModel;

import net.alromex.database.DbConnection;
import net.alromex.database.DbDirectory;
import net.alromex.database.DbFile;
import net.alromex.database.DbInstance;
import net.alromex.database.GameDatabaseError;

public class RootDetailPane extends javax.swing.JPanel implements BaseDialogContent {

    /**
     * Read once from DbManager at construction, so later changes to the current database do not
     * reach this pane; every worker opens its connections from it.
     */
    DbInstance dbInst;

    /**
     * Filled by the background thread started in the constructor; its rows map to directories
     * through getDirectory.
     */
    DbDirTableModel dirModel = new DbDirTableModel();
    /**
     * Given the whole database at construction and the chosen directory in setDir's worker; its
     * row count decides whether setDir selects a first file.
     */
    DbFileTableModel fileModel = new DbFileTableModel();

    /**
     * Rows are cleared by setDir and rebuilt only on the event dispatch thread.
     */
    DirDuplicateTabeModel dupDirModel = new DirDuplicateTabeModel();
    /**
     * Rows are cleared by setFile and rebuilt only on the event dispatch thread.
     */
    FileDuplicateTabeModel dupFileModel = new FileDuplicateTabeModel();

    // Count of directory and file loads started, read on the event dispatch thread so that only
    // the latest load adds its rows.
    private int dirLoadId;
    private int fileLoadId;

    /** Creates new form RootDetailPane */
    public RootDetailPane() {
        initComponents();
        // Any Throwable from enabling sorting is swallowed, so the pane still opens with tables
        // that cannot be sorted.
        try {
            dirTable.setAutoCreateRowSorter(true);
            fileTable.setAutoCreateRowSorter(true);
        } catch (Throwable t) {
            // sorting unavailable, tables stay unsorted
        }
        // Widths are set by column index, so each model must expose at least the indexed columns:
        // three for directories, two for duplicate directories, four for files and two for
        // duplicate files, or getColumn throws and the constructor fails.
        TableColumnModel columnModel = dirTable.getColumnModel();
        columnModel.getColumn(0).setPreferredWidth(260);
        columnModel.getColumn(1).setPreferredWidth(80);
        columnModel.getColumn(2).setPreferredWidth(80);
        columnModel = dupDirTable.getColumnModel();
        columnModel.getColumn(0).setPreferredWidth(260);
        columnModel.getColumn(1).setPreferredWidth(80);

        columnModel = fileTable.getColumnModel();
        columnModel.getColumn(0).setPreferredWidth(260);
        columnModel.getColumn(1).setPreferredWidth(80);
        columnModel.getColumn(2).setPreferredWidth(80);
        columnModel.getColumn(3).setPreferredWidth(80);
        columnModel = dupFileTable.getColumnModel();
        columnModel.getColumn(0).setPreferredWidth(260);
        columnModel.getColumn(1).setPreferredWidth(120);

        dbInst = DbManager.getDbManager().getCurrentDb();
        // Loading off the event dispatch thread lets the constructor return before the database is
        // read. A GameDatabaseError is swallowed, so the tables just stay as they were with no
        // message shown.
        Runnable r = new Runnable() {
            @Override
            public void run() {
                try {
                    dirModel.setDbInstance(dbInst);
                    fileModel.setDb(dbInst);
                } catch (GameDatabaseError ex) {
                }
            }
        };
        Thread load = new Thread(r);
        load.start();
        
        // This listener also reacts to adjusting events; setDir's path comparison keeps repeated
        // events for the same directory from starting new loads.
        dirTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

            @Override
            public void valueChanged(ListSelectionEvent e) {
                int selected = dirTable.getSelectedRow();
                if (selected >= 0) {
                    // The view row is mapped to a model row because the table may be sorted: after
                    // sorting, view row 0 may be model row 7, and using 0 directly would load the
                    // wrong directory.
                    DbDirectory dir = dirModel.getDirectory(tableConvertRowIndexToModel(dirTable, dirTable.getSelectedRow()));
                    setDir(dir);
                }
            }
        });
        fileTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

            @Override
            public void valueChanged(ListSelectionEvent e) {
                // Skips the intermediate events fired while a selection is dragged, so only the
                // final row starts a duplicate lookup.
                if (e.getValueIsAdjusting())
                    return;
                int selected = fileTable.getSelectedRow();
                if (selected >= 0) {
                    DbFileTableModel.DbFileData file = fileModel.getFile(tableConvertRowIndexToModel(
                            fileTable, fileTable.getSelectedRow()));
                    setFile(file);
                } else {
                    // With no file selected, setFile clears the duplicate table and advances
                    // fileLoadId, so any lookup still running is discarded.
                    setFile(null);
                }
            }
        });
    }

    /**
     * Converts a view row index to the model index, falling back to the given
     * row when the conversion is not possible.
     */
    public static int tableConvertRowIndexToModel(JTable table, int row) {
        int r = row;
        // Any Throwable, such as IndexOutOfBoundsException for a row outside the view, makes the
        // method return the view index unchanged.
        try {
            r = table.convertRowIndexToModel(row);
        } catch (Throwable t) {
        }
        return r;
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        mainSplitPane = new javax.swing.JSplitPane();
        dirPanel = new javax.swing.JPanel();
        dirSplitPanel = new javax.swing.JSplitPane();
        dirScrollPane = new javax.swing.JScrollPane();
        dirTable = new javax.swing.JTable();
        jPanel3 = new javax.swing.JPanel();
        jScrollPane1 = new javax.swing.JScrollPane();
        dupDirTable = new javax.swing.JTable();
        jLabel3 = new javax.swing.JLabel();
        filePanel = new javax.swing.JPanel();
        jPanel1 = new javax.swing.JPanel();
        jLabel2 = new javax.swing.JLabel();
        fileSplitPane = new javax.swing.JSplitPane();
        jScrollPane2 = new javax.swing.JScrollPane();
        fileTable = new javax.swing.JTable();
        jPanel2 = new javax.swing.JPanel();
        jScrollPane3 = new javax.swing.JScrollPane();
        dupFileTable = new javax.swing.JTable();
        jLabel1 = new javax.swing.JLabel();
        dirTextField = new javax.swing.JTextField();

        // A weight of 0.5 shares extra width evenly between the directory side and the file side.
        // The inner splits use 0.8, so 80% of extra height goes to the main table and 20% to its
        // duplicate table.
        mainSplitPane.setResizeWeight(0.5);
        mainSplitPane.setPreferredSize(new java.awt.Dimension(400, 400));

        dirSplitPanel.setOrientation(javax.swing.JSplitPane.VERTICAL_SPLIT);
        dirSplitPanel.setResizeWeight(0.8);

        dirScrollPane.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        dirScrollPane.setPreferredSize(new java.awt.Dimension(200, 200));

        // Each table is drawn one point smaller than its default font.
        dirTable.setFont(dirTable.getFont().deriveFont(dirTable.getFont().getSize()-1f));
        // The models are bound here, before the constructor reads the column models, so the
        // columns already exist when their widths are set.
        dirTable.setModel(dirModel);
        dirScrollPane.setViewportView(dirTable);

        dirSplitPanel.setTopComponent(dirScrollPane);

        jScrollPane1.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);

        dupDirTable.setFont(dupDirTable.getFont().deriveFont(dupDirTable.getFont().getSize()-1f));
        dupDirTable.setModel(dupDirModel);
        jScrollPane1.setViewportView(dupDirTable);

        jLabel3.setText("Duplicates in Directories");

        GroupLayout jPanel3Layout = new GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        jPanel3Layout.setHorizontalGroup(
            jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel3Layout.createSequentialGroup()
            .addContainerGap()
            .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, jPanel3Layout.createSequentialGroup()
            .addGap(12, 12, 12)
            .addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE))
            .addComponent(jLabel3))
            .addContainerGap())
        );
        jPanel3Layout.setVerticalGroup(
            jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel3Layout.createSequentialGroup()
            .addContainerGap()
            .addComponent(jLabel3)
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 72, Short.MAX_VALUE)
            .addContainerGap())
        );

        dirSplitPanel.setBottomComponent(jPanel3);

        GroupLayout dirPanelLayout = new GroupLayout(dirPanel);
        dirPanel.setLayout(dirPanelLayout);
        dirPanelLayout.setHorizontalGroup(
            dirPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(dirSplitPanel, GroupLayout.DEFAULT_SIZE, 200, Short.MAX_VALUE)
        );
        dirPanelLayout.setVerticalGroup(
            dirPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(dirSplitPanel)
        );

        mainSplitPane.setLeftComponent(dirPanel);

        filePanel.setLayout(new java.awt.BorderLayout());

        jLabel2.setText("Dir:");

        fileSplitPane.setOrientation(javax.swing.JSplitPane.VERTICAL_SPLIT);
        fileSplitPane.setResizeWeight(0.8);

        jScrollPane2.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        jScrollPane2.setPreferredSize(new java.awt.Dimension(200, 200));

        fileTable.setFont(fileTable.getFont().deriveFont(fileTable.getFont().getSize()-1f));
        fileTable.setModel(fileModel);
        jScrollPane2.setViewportView(fileTable);

        fileSplitPane.setTopComponent(jScrollPane2);

        jScrollPane3.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);

        dupFileTable.setFont(dupFileTable.getFont().deriveFont(dupFileTable.getFont().getSize()-1f));
        dupFileTable.setModel(dupFileModel);
        jScrollPane3.setViewportView(dupFileTable);

        jLabel1.setText("Duplicate games in files");

        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
            .addContainerGap()
            .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
            .addGap(12, 12, 12)
            .addComponent(jScrollPane3, GroupLayout.DEFAULT_SIZE, 304, Short.MAX_VALUE))
            .addComponent(jLabel1))
            .addContainerGap())
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
            .addContainerGap()
            .addComponent(jLabel1)
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addComponent(jScrollPane3, GroupLayout.DEFAULT_SIZE, 63, Short.MAX_VALUE)
            .addContainerGap())
        );

        fileSplitPane.setBottomComponent(jPanel2);

        dirTextField.setEditable(false);

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
            .addContainerGap()
            .addComponent(jLabel2)
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addComponent(dirTextField)
            .addContainerGap())
            .addComponent(fileSplitPane)
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
            .addContainerGap()
            .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
            .addComponent(jLabel2)
            .addComponent(dirTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addComponent(fileSplitPane, GroupLayout.DEFAULT_SIZE, 293, Short.MAX_VALUE))
        );

        filePanel.add(jPanel1, java.awt.BorderLayout.CENTER);

        mainSplitPane.setRightComponent(filePanel);

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(mainSplitPane, GroupLayout.DEFAULT_SIZE, 554, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(mainSplitPane, GroupLayout.DEFAULT_SIZE, 331, Short.MAX_VALUE)
        );
    }

    /**
     * The pane edits no value: putNewValue and resetValue do nothing, and applyToValue returns its
     * argument unchanged.
     */
    @Override
    public void putNewValue(Object val) {
    }

    @Override
    public Object applyToValue(Object val) {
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
        // Fixed dialog title; getDialogHelpID returns null, so no help topic is named.
        return "Root";
    }

    public void doClose(int retStatus) {
    }
    
    void setDir(final DbDirectory dir) {
        // Runs on the event dispatch thread from the directory listener. Selecting a directory
        // whose path is already shown returns here, so no reload starts and the tables keep their
        // rows.
        if (dirTextField.getText().equals(dir.getPath()))
            return;
        dirTextField.setText(dir.getPath());
        
        // All three dependent tables are emptied first, so the previous directory's files and
        // duplicates do not show while the new load runs.
        dupDirModel.clear();
        fileModel. clear();
        dupFileModel.clear();
        // Selecting directory A and then B gives A id 1 and B id 2. When A's late results arrive,
        // dirLoadId is 2, so they are dropped instead of mixing with B's.
        final int loadId = ++dirLoadId;
        Thread worker = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    final DbConnection conn = dbInst.createDbConnection();
                    // Runs before the duplicate read, so the file model already holds the new
                    // directory when the event dispatch step checks its row count.
                    fileModel.setDbDirectory(dir);
                    final HashMap<DbDirectory, Integer> dups = conn.readDuplicateDirs(dir);
                    Runnable r2 = new Runnable() {
                        @Override
                        public void run() {
                            if (loadId != dirLoadId) {
                                // A stale load still closes its connection, because this step is
                                // the last user of it.
                                conn.close();
                                return;
                            }
                            dupDirModel.clear();
                            // HashMap iteration order is not fixed, so duplicate directories are
                            // listed in no set order until the table is sorted.
                            for(DbDirectory dd : dups.keySet()) {
                                int dupCnt = dups.get(dd);
                                dupDirModel.add(new DirDuplicateTabeModel.DupDir(dd, dupCnt));
                            }
                            if (fileModel.getRowCount() > 0) {
                                // Selecting row 0 fires the file listener, which calls setFile for
                                // the first file. With no rows nothing is selected, and the
                                // duplicate file table stays empty.
                                fileTable.setRowSelectionInterval(0, 0);
                            }
                            // The connection is closed only here, on the event dispatch thread,
                            // after both the file model and the duplicate read are done with it.
                            conn.close();
                        }
                    };
                    SwingUtilities.invokeLater(r2);
                } catch (GameDatabaseError e) {
                    
                }
            }
        });
        worker.start();
    }
    
    void setFile(final DbFileTableModel.DbFileData file) {
        // The table is cleared and the id bumped before the null check, so a cleared selection
        // also cancels pending lookups and leaves the table empty.
        dupFileModel.clear();
        final int loadId = ++fileLoadId;
        if (file == null)
            return;
        Thread worker = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    DbConnection conn = dbInst.createDbConnection();
                    // The whole list is read before the connection closes; the event dispatch step
                    // only uses this list in memory.
                    final ArrayList<DbFile> dup = conn.readDuplicates(file.getDbFile());
                    Runnable r2 = new Runnable() {
                        @Override
                        public void run() {
                            // A stale lookup returns without touching the table; its connection
                            // was already closed by the worker.
                            if (loadId != fileLoadId)
                                return;
                            dupFileModel.clear();
                            for(DbFile f : dup) {
                                dupFileModel.add(new FileDuplicateTabeModel.DupFile(f));
                            }
                        }
                    };
                    SwingUtilities.invokeLater(r2);
                    // Closed on the worker right after posting, since the results are already in
                    // memory. A GameDatabaseError from opening or reading is swallowed, leaving
                    // the duplicate table empty after the earlier clear.
                    conn.close();
                } catch (GameDatabaseError e) {
                    
                }
            }
        });
        worker.start();
    }

    // Variables declaration
    private javax.swing.JScrollPane dirScrollPane;
    private javax.swing.JSplitPane dirSplitPanel;
    /**
     * dirTable and fileTable selections drive setDir and setFile; dirTextField shows the loaded
     * path and is also the key setDir compares against.
     */
    private javax.swing.JTable dirTable;
    private javax.swing.JTextField dirTextField;
    private javax.swing.JTable dupDirTable;
    private javax.swing.JTable dupFileTable;
    private javax.swing.JPanel filePanel;
    private javax.swing.JSplitPane fileSplitPane;
    private javax.swing.JTable fileTable;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JScrollPane jScrollPane2;
    private javax.swing.JScrollPane jScrollPane3;
    private javax.swing.JSplitPane mainSplitPane;
    private javax.swing.JPanel dirPanel;
    // End of variables declaration

}
