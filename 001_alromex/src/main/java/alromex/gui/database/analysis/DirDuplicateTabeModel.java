/*
 * Keeps directories and their duplicate counts in a table that stays sorted as rows are added:
 * highest count first, with ties ordered by path in descending order. Rows are never changed in
 * place; clear empties the table and refreshes it.
 */
package alromex.gui.database.analysis;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.swing.table.AbstractTableModel;

import net.alromex.database.DbDirectory;

public class DirDuplicateTabeModel extends AbstractTableModel {

    static final int COL_NAME = 0;
    static final int COL_DUPCOUNT = 1;
    static final int COL_COUNT = 2; // < must be last
    
    protected ArrayList<DupDir> data = new ArrayList<>();
    
    public static class DupDir {
        DbDirectory dir;
        int dupCount;
        
        DupDir(DbDirectory d, int cnt) {
            dir = d;
            dupCount = cnt;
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
        case COL_NAME: return "Path";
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
        DupDir d = data.get(rowIndex);
        
        switch (columnIndex) {
        case COL_NAME: return d.dir.getPath();
        case COL_DUPCOUNT: return d.dupCount;
        }
        return null;
    }

    public void add(DupDir d) {
        // The comparator ranks larger counts first and breaks ties by reversed path order.
        // binarySearch uses it to find where the new row belongs.
        int pos = Collections.binarySearch(data, d, new Comparator<DupDir>() {
            @Override
            public int compare(DupDir o1, DupDir o2) {
                if (o1.dupCount < o2.dupCount) return 1;
                if (o1.dupCount > o2.dupCount) return -1;
                return o2.dir.getPath().compareTo(o1.dir.getPath());
            }
        });
        // A miss returns -(insertion point) - 1. For counts 9, 5, 2 and a new 4, the search
        // returns -3, giving pos 2, between 5 and 2. On a hit, the new row goes just before the
        // matching one.
        if (pos < 0) pos = -pos - 1;
        data.add(pos, d);
        fireTableRowsInserted(pos, pos);
    }

    public void clear() {
        data.clear();
        fireTableDataChanged();
    }
}
