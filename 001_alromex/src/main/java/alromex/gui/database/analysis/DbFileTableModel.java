/*
 * Lists the files of one selected directory in a Swing table and reads their game counts lazily.
 * setIndexer must come before setDbDirectory, because it sets both the database and the dataConn
 * used for counts. setDbDirectory rebuilds the rows from a short-lived connection and swaps in a
 * fresh worker. Painting a count cell queues one read per row on that worker, and the result is
 * applied on the event thread. clear drops the worker and the rows, after which no reads are
 * queued.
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
import net.alromex.database.DbFile;
import net.alromex.database.DbInstance;
import net.alromex.database.GameDatabaseError;
import net.alromex.database.Indexer;

public class DbFileTableModel extends AbstractTableModel {

    static final int COL_NAME = 0;
    static final int COL_GAMES = 1;
    static final int COL_UNIQUE = 2;
    static final int COL_DUPS = 3;
    static final int COL_COUNT = 4; // < must be last
    
    protected ArrayList<DbFileData> data = new ArrayList<>();
    /**
     * The directory whose files are shown; null before the first selection and after clear.
     */
    DbDirectory dir;
    protected DbInstance db;
    /**
     * Replaced for each directory and null after clear. checkData copies it to a local because the
     * field can change between the null check and the call.
     */
    protected ExecutorService exe;
    DbConnection dataConn;

    public class DbFileData {
        private int pos;
        private DbFile fData;
        
        private int games = 0;
        private int dups = 0;
        private int unique = 0;
        private boolean loaded = false;
        private boolean loading = false;

        DbFileData(int pos, DbFile ds) {
            this.pos = pos;
            fData = ds;
        }
        
        /**
         * Returns the model's current directory, not one captured when the row was built.
         */
        DbDirectory getDbDirectory() { return dir; }
        DbFile getDbFile() { return fData; }

        boolean isLoaded() {
            checkData();
            return loaded;
        }

        boolean isLoading() {
            return loading;
        }
        
        void checkData() {
            if (loaded || loading) return;
            loading = true;
            // With no executor (after clear), the row is marked as loading but nothing is queued,
            // so its counts stay empty.
            ExecutorService e = exe;
            if (e != null)
                e.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (dataConn != null)  loadDirData();
                    }
                });
        }

        void loadDirData() {
            HashMap<String,Object> val;
            // shutdownNow does not stop a read that is already running. A task from the previous
            // executor may still be inside readFile when the new executor starts, and locking the
            // model keeps the two from using dataConn at once.
            synchronized (DbFileTableModel.this) {
                val = dataConn.readFile(fData);
            }
            // An empty or null result marks the row loaded with zero counts and fires no update.
            if (val==null || val.isEmpty())
                loaded = true;
            else
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        games = (int)val.get("GAMES");
                        unique = (int)val.get("UNIQUE");
                        dups = (int)val.get("DUPS");
                        loaded = true;
                        fireTableRowsUpdated(pos, pos);
                    }
                });
        }

        String getName() {
            return fData.name;
        }
        
        int getGameCount() {
            checkData();
            return games;
        }
        
        int getUniqueCount() {
            checkData();
            return unique;
        }

        int getDuplicateCount() {
            checkData();
            return dups;
        }
    }

    public void setDb(DbInstance inst) throws GameDatabaseError {
        setIndexer(inst.getIndexer());
    }

    public void setIndexer(Indexer inx) throws GameDatabaseError {
        db = inx.getDbInstance();
        dataConn = db.createDbConnection();
    }
    
    public void setDbDirectory(DbDirectory d) {
        // Selecting the same directory again keeps the rows and any counts already read.
        if (dir == d) return;
        dir = d;
        // Each directory gets a fresh executor; the previous one is shut down here, dropping its
        // queued reads.
        ExecutorService old = exe;
        if (old != null) old.shutdownNow();
        exe = Executors.newSingleThreadExecutor();
        data.clear();
        DbConnection conn = null;
        try {
            conn = db.createDbConnection();
            ArrayList<DbFile> all = conn.readDirFiles(dir);
            for (int ct=0;ct < all.size();++ct) {
                DbFile file = all.get(ct);
                data.add(new DbFileData(ct, file));
            }
        } catch (GameDatabaseError ex) {
            
        }
        if (conn != null) conn.close();
        fireTableDataChanged();
    }
    
    @Override
    public int getColumnCount() {
        return COL_COUNT;
    }

    @Override
    public String getColumnName(int column) {
        switch (column) {
        case COL_NAME: return "Name";
        case COL_GAMES: return "Games";
        case COL_UNIQUE: return "Unique";
        case COL_DUPS: return "Duplicates";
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
        case COL_NAME:
            return String.class;

        case COL_GAMES:
        case COL_UNIQUE:
        case COL_DUPS:
            return Integer.class;
        }

        return super.getColumnClass(columnIndex);
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        DbFileData d = data.get(rowIndex);
        
        // Any count column starts the read; the name column is always available.
        if (columnIndex > 0 && ! d.isLoaded()) return null;
        
        switch (columnIndex) {
        case COL_NAME: return d.getName();
        case COL_GAMES: return d.getGameCount();
        case COL_UNIQUE: return d.getUniqueCount();
        case COL_DUPS: return d.getDuplicateCount();
        }
        return "c " + rowIndex + " " + columnIndex;
    }

    public DbFileData getFile(int row) {
        return data.get(row);
    }

    public void clear() {
        ExecutorService e = exe;
        // The field is cleared before shutdown, so any later checkData finds no executor.
        exe = null;
        if (e != null) e.shutdownNow();
        dir = null;
        data.clear();
        fireTableDataChanged();
    }
}
