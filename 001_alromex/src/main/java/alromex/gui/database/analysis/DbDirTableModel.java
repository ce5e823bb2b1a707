/*
 * Shows one row per directory of a game database in a Swing table and fills in each directory's
 * counts lazily. setIndexer must run first: it loads the directory list over a short-lived
 * connection and keeps a second connection, dataConn, for the counts. When the table asks for a
 * count cell, that row queues one read on a single-thread executor. The worker reads from
 * dataConn, and the numbers are stored on the Swing event thread. Until then, every column except
 * the path returns null.
 */
package alromex.gui.database.analysis;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

import net.alromex.database.DbConnection;
import net.alromex.database.DbDirectory;
import net.alromex.database.DbInstance;
import net.alromex.database.GameDatabaseError;
import net.alromex.database.Indexer;

public class DbDirTableModel extends AbstractTableModel {

    static final int COL_PATH = 0;
    static final int COL_FILES = 1;
    static final int COL_GAMES = 2;
    static final int COL_UNIQUE = 3;
    static final int COL_FRACT = 4;
    static final int COL_COUNT = 5; // < must be last
    
    protected ArrayList<DbDir> data = new ArrayList<>();
    protected DbInstance db;
    
    /**
     * A single worker thread means count reads run one at a time, in the order rows first asked
     * for them, so dataConn is never used by two reads at once.
     */
    protected ExecutorService exe = Executors.newSingleThreadExecutor();
    DbConnection dataConn;
    
    /**
     * pos is the row index sent in update events. It equals the row's list index because rows are
     * only ever appended.
     */
    public class DbDir {
        private final int pos;
        private final DbDirectory dir;

        private int files = 0;
        private int games = 0;
        private int dups = 0;
        private boolean loaded = false;
        private boolean loading = false;

        DbDir(int pos, DbDirectory dir) {
            this.pos = pos;
            this.dir = dir;
        }
        
        DbDirectory getDbDirectory() { return dir; }

        boolean isLoaded() {
            checkData();
            return loaded;
        }

        boolean isLoading() {
            return loading;
        }

        /**
         * loading is never cleared, so each row queues at most one read, however often it is
         * painted.
         */
        void checkData() {
            if (loaded || loading) return;
            loading = true;
            exe.execute(new Runnable() {
                @Override
                public void run() {
                    if (dataConn != null)  loadDirData();
                }
            });
        }

        /**
         * Runs on the worker thread. An empty or null result marks the row loaded with zero counts
         * and fires no event. A real result is applied on the event thread, so the counts, the
         * loaded flag and the repaint event change together there.
         */
        void loadDirData() {
            if (loaded) return;
            final HashMap<String,Object> val = 
                dataConn.readDirData(dir);
            if (val==null || val.isEmpty())
                loaded = true;
            else
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        files = (int)val.get("FILES");
                        games = (int)val.get("GAMES");
                        // dups takes the UNIQUE entry, so getDuplicateCount supplies the Unique
                        // column.
                        dups = (int)val.get("UNIQUE");
                        loaded = true;
                        fireTableRowsUpdated(pos, pos);
                    }
                });
        }

        int getFileCount() {
            checkData();
            return files;
        }

        int getGameCount() {
            checkData();
            return games;
        }

        int getDuplicateCount() {
            checkData();
            return dups;
        }
    }

    public void setDbInstance(DbInstance inst) throws GameDatabaseError {
        setIndexer(inst.getIndexer());
    }

    public void setIndexer(Indexer inx) throws GameDatabaseError {
        db = inx.getDbInstance();
        DbConnection conn = db.createDbConnection();
        dataConn = db.createDbConnection();
        try {
            ArrayList<DbDirectory> dd = conn.readDirs();
            // Insert events go out in batches. With 250 directories, rows 0, 1-100, 101-200 and
            // 201-249 are announced at ct 0, 100, 200 and 249.
            int lastSize = 0;
            for (int ct = 0; ct < dd.size(); ++ct) {
                DbDirectory d = dd.get(ct);
                data.add(new DbDir(data.size(), d));
                if (ct % 100 == 0 || ct == dd.size() - 1) {
                    fireTableRowsInserted(lastSize, data.size()-1);
                    lastSize = data.size(); 
                }
            }
        } finally {
            // Only the listing connection is closed; dataConn stays open for the lazy reads.
            conn.close();
        }
    }
    
    @Override
    public int getColumnCount() {
        return COL_COUNT;
    }

    @Override
    public String getColumnName(int column) {
        switch (column) {
        case COL_PATH: return "Path";
        case COL_FILES: return "Files";
        case COL_GAMES: return "Games";
        case COL_UNIQUE: return "Unique";
        case COL_FRACT: return "Unique-%";
        }
        return "c" + column;
    }

    @Override
    public int getRowCount() {
        return data.size();
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        switch (columnIndex) {
        case COL_PATH:
            return String.class;

        case COL_FILES:
        case COL_GAMES:
        case COL_UNIQUE:
            return Integer.class;

        case COL_FRACT:
            return Double.class;
        }

        return super.getColumnClass(columnIndex);
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        DbDir d = data.get(rowIndex);
        
        // isLoaded also queues the read, so just painting a count cell starts loading. The path
        // column needs no read.
        if (columnIndex > 0 && ! d.isLoaded()) return null;
        
        switch (columnIndex) {
        case COL_PATH: return d.getDbDirectory().getPath();
        case COL_FILES: return d.getFileCount();
        case COL_GAMES: return d.getGameCount();
        case COL_UNIQUE: return d.getDuplicateCount();
        
        case COL_FRACT:
            // No games gives 100 percent. Otherwise the ratio is truncated to one decimal: 37
            // unique of 120 games gives (int)308.33 = 308, shown as 30.8.
            if (d.getGameCount() == 0) return 100.0;
            return (int)(1000.0 * d.getDuplicateCount() / d.getGameCount()) / 10.0;
        }
        return "c " + rowIndex + " " + columnIndex;
    }

    /**
     * Reads the row's directory directly and starts no count read.
     */
    DbDirectory getDirectory(int inx) {
        return data.get(inx).dir;
    }
}
