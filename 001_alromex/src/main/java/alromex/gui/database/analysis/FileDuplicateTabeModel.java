package alromex.gui.database.analysis;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.swing.table.AbstractTableModel;

import net.alromex.database.DbFile;

/**
 * Files holding games that are duplicates of games in the selected file, with the number of
 * duplicated games in each.
 */
public class FileDuplicateTabeModel extends AbstractTableModel {

    static final int COL_NAME = 0;
    static final int COL_DUPCOUNT = 1;
    static final int COL_COUNT = 2; // < must be last
    
    protected ArrayList<DupFile> data = new ArrayList<>();
    
    public static class DupFile {
        DbFile file;
        int dupCount;
        
        DupFile(DbFile f) {
            file = f;
            // Each DupFile stands for one duplicated game; add sums the counts of entries for the
            // same file.
            dupCount = 1;
        }

        String getPath() {
            return file.dirName != null ? new File(file.dirName, file.name).getPath() : file.name;
        }
    }
    
    @Override
    public int getRowCount() {
        return data.size();
    }

    @Override
    public int getColumnCount() {
        return COL_COUNT;
    }

    @Override
    public String getColumnName(int column) {
        switch (column) {
        case COL_NAME: return "File";
        case COL_DUPCOUNT: return "Duplicates";
        }
        return "c" + column;
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        switch (columnIndex) {
        case COL_NAME:
            return String.class;

        case COL_DUPCOUNT:
            return Integer.class;
        }

        return super.getColumnClass(columnIndex);
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        DupFile d = data.get(rowIndex);
        
        switch (columnIndex) {
        case COL_NAME: return d.getPath();
        case COL_DUPCOUNT: return d.dupCount;
        }
        return null;
    }

    /**
     * The database lists a file once for each duplicated game, so a file already shown gets its
     * count added and moves to its new sorted place.
     */
    public void add(DupFile d) {
        for (int ct = 0; ct < data.size(); ct++) {
            // At most one entry per file exists, since each match is removed, so the loop stops at
            // the first.
            if (data.get(ct).file.equals(d.file)) {
                // E.g. shown with 3, added with 1: the new entry carries 4.
                d.dupCount += data.get(ct).dupCount;
                data.remove(ct);
                // Deleted and announced before the insert, so listeners always see indexes of the
                // current list.
                fireTableRowsDeleted(ct, ct);
                break;
            }
        }
        // Sorted by duplicate count from high to low, and for equal counts by path in reverse
        // order, as in DirDuplicateTabeModel.
        int pos = Collections.binarySearch(data, d, new Comparator<DupFile>() {
            @Override
            public int compare(DupFile o1, DupFile o2) {
                if (o1.dupCount < o2.dupCount) return 1;
                if (o1.dupCount > o2.dupCount) return -1;
                return o2.getPath().compareTo(o1.getPath());
            }
        });
        // binarySearch needs the list sorted by this comparator, which holds as add is the only
        // insert. A miss gives -(insertion point) - 1, e.g. -3 means index 2.
        if (pos < 0) pos = -pos - 1;
        data.add(pos, d);
        fireTableRowsInserted(pos, pos);
    }

    public void clear() {
        data.clear();
        fireTableDataChanged();
    }
}
