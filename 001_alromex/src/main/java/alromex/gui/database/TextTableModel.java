/*
 * Table model listing white and black player names and ranks for games read from a database.
 * setIndexer opens its own connection on a new thread, reads all packed game infos and appends
 * them in batches. Each batch is announced with fireTableRowsInserted, so the table can show rows
 * while loading continues. The connection is closed when loading ends, whether it succeeded or
 * failed.
 */
package alromex.gui.database;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

import net.alromex.database.DbConnection;
import net.alromex.database.DbInstance;
import net.alromex.database.GameDatabaseError;
import net.alromex.database.Indexer;
import net.alromex.sgf.search.engine.PackedGameInfo;

public class TextTableModel extends AbstractTableModel {
	ArrayList<PackedGameInfo> data = new ArrayList<PackedGameInfo>();
	protected DbInstance db;


	static final int COL_WNAME = 0;
	static final int COL_BNAME = 1;
	static final int COL_WRANK = 2;
	static final int COL_BRANK = 3;
	static final int COL_COUNT = 4;


	public void setIndexer(Indexer inx) {
		// Loading runs on a separate thread; rows are appended to data on the event thread
		// together with their announcement, so the table only sees announced rows.
		this.db = inx.getDbInstance();
		// load game infos in the background and notify the table in batches
		Thread t = new Thread(new Runnable() { 
			public void run() { 
				DbConnection conn = null;
				try {
					conn = db.createDbConnection();
					final ArrayList<PackedGameInfo> gi = conn.readPackedGameInfo();
					int lastSize = 0;
					int from = 0;
					for (int ct=0;ct < gi.size(); ct++) {
						// Batches end at index 0, at every multiple of 100 and at the last row.
						// For 250 games the ranges are [0,1), [1,101), [101,201) and [201,250). No
						// games means no batch and no event. invokeAndWait holds this loop until
						// each batch has been added.
						if (ct % 100 == 0 || ct==gi.size()-1) {
							final int last = lastSize;
							final int batchFrom = from;
							final int batchTo = ct + 1;
							SwingUtilities.invokeAndWait(new Runnable() {
								public void run() {
									data.addAll(gi.subList(batchFrom, batchTo));
									// last is the size recorded after the previous batch, so the
									// event covers exactly the rows just added.
									fireTableRowsInserted(last, data.size() - 1);
								}
							});
							lastSize =  data.size();
							from = batchTo;
						}
					}
				} catch (GameDatabaseError ex) {
				} catch (InterruptedException ex) {					
				} catch (InvocationTargetException ex) {											
				} finally {
					if (conn!=null)
						conn.close();
				}
			} 
		});
		t.start();
	}
	
	/**
	 * Columns past the four named ones are labelled "c" followed by their index; getValueAt uses
	 * the same fallback.
	 */
	@Override
	public String getColumnName(int column) {
		switch(column) {
		case 0: return "White";
		case 1: return "Black";
		case 2: return "W Rank";
		case 3: return "B Rank";
		default:
			return "c"+column;
		}
	}
	
	@Override
	public Class<?> getColumnClass(int columnIndex) {
		return String.class;
	}

	public int getRowCount() {
		return data.size();
	}

	public int getColumnCount() {
		return COL_COUNT;
	}

	public Object getValueAt(int rowIndex, int column) {
		PackedGameInfo info = data.get(rowIndex);
		switch(column) {
		case 0: return info.getWhite();
		case 1: return info.getBlack();
		case 2: return info.getWhiteRank();
		case 3: return info.getBlackRank();
		default:
			return "c"+column;
		}		
	}

}
