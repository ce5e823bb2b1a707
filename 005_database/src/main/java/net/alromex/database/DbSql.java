/*
 * Keeps a relational index of go game collections in three tables, dirs for scanned directories,
 * files for game files and games for packed move sequences, plus a single-row version table that
 * records schema version and update state. An update pass runs as updateStart, then per directory
 * prepareDirUpdate, updateFile for each file seen and dirUpdateDone, and ends with updateComplete.
 * Every file touched in a pass gets a fresh updated stamp, and dirUpdateDone drops the files older
 * than the directory's update_start. The shared Statement stat and the lazily prepared statements
 * all belong to the one connection, and almost every write ends in commit(). GameList streams all
 * games to a search through a background read-ahead thread and a bounded queue.
 */
package net.alromex.database;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.alromex.sgf.SGFFile;
import net.alromex.sgf.SGFUtil;
import net.alromex.sgf.property.GameResult;
import net.alromex.sgf.search.engine.PackedGame;
import net.alromex.sgf.search.engine.PackedGameInfo;
import net.alromex.sgf.search.engine.SearchGameSource;
import net.alromex.sgf.search.engine.SourceProp;
import net.alromex.sgf.util.CancelStatus;
import net.alromex.sgf.util.GameIdentity;

/**
 * Adds the SQL for directories, files, games and update state on top of DbConnection; a subclass
 * must set conn and stat before any method here is used, and most methods log SQL errors and
 * return null, -1 or an empty result instead of throwing.
 */
public abstract class DbSql extends DbConnection {

	/**
	 * Null until a subclass opens the database; isOpen and commit test it, and close sets it back
	 * to null.
	 */
	protected Connection conn=null;
	/**
	 * Shared statement used by many methods; per JDBC, running a new query on it closes the
	 * ResultSet it returned before, so a caller must finish reading a result before calling
	 * anything else that uses stat.
	 */
	protected Statement stat=null;
	/**
	 * Mirrors the database's autocommit setting; commit() sends an explicit COMMIT only when this
	 * is false.
	 */
	protected boolean autoCommit=true;
	/**
	 * Prepared once on first need and reused for every later commit.
	 */
	protected PreparedStatement commit;
	
	protected DbSql(DbInstance d, File db, String name) throws GameDatabaseError {
		super(d, db, name);
	}
	
	/**
	 * Runs commit() first so that work done with autocommit off is kept; stat and conn are cleared
	 * even when closing fails, so isOpen turns false afterwards.
	 */
	public void close() {
		try {
			if(conn!=null) {
				commit();
				conn.close();
			}
		} catch(SQLException e) {
			reportError(e);
		}
		stat=null;
		conn=null;
	}
	public boolean isOpen() {
		return conn!=null;
	}
	
	/**
	 * Does nothing when the connection is closed or autocommit is on, so callers may call it after
	 * every write without checking the mode.
	 */
	public void commit() {
		if(conn==null) return;
		try {
			if(!autoCommit) {
				if(commit==null) commit=conn.prepareStatement("COMMIT");
				commit.execute();
			}
		} catch (SQLException e) {
			reportError(e); 
		}
	}
	/**
	 * No-op before stat exists; autoCommit only changes after the SET statement succeeds, so
	 * commit() keeps matching the real mode when the statement fails.
	 */
	protected void autoCommit(boolean on) {
		if(stat==null) return;
		try {
			if(on) stat.execute("SET AUTOCOMMIT ON");
			else stat.execute("SET AUTOCOMMIT OFF");
			autoCommit=on;
		} catch(SQLException e) {
			reportError(e);
		}
	}
	/**
	 * Logs the exception and then each cause in its chain under "Caused by", so a wrapped driver
	 * error is not lost.
	 */
	protected static void reportError(SQLException e) {
		reportError("Database error", e);
		Throwable t=e;
		while((t=t.getCause())!=null) reportError("Caused by",t);
	}
	protected static void reportError(String msg,Throwable e) {
		GameDatabaseError.storeToLog(msg,e);
	}
	
	
	/**
	 * Marks a full update as started and returns its start time, or null when the version row is
	 * missing or an error occurs.
	 */
	public Date updateStart() {
		try {
			// COALESCE keeps an existing update_start, so an interrupted update that is started
			// again reports its first start time; update_needed is cleared at the same time.
			stat.executeUpdate("UPDATE version SET update_start=COALESCE(update_start,CURRENT_TIMESTAMP()), update_needed=FALSE");

			ResultSet res=stat.executeQuery("select update_start from version");
			if(!res.next()) return null;
			return res.getTimestamp(1);
		} catch (SQLException e) { reportError(e); return null;}
		finally { commit(); }
	}
	/**
	 * Ends a full update: orphan directories are removed, statistics refreshed with ANALYZE,
	 * update_start cleared and updated set to now.
	 */
	public void updateComplete(CancelStatus cancel) {
		try { 
			deleteLeftover(cancel);
			stat.execute("ANALYZE");
			stat.executeUpdate("UPDATE version SET update_start=NULL, updated=CURRENT_TIMESTAMP()"); 
		} catch(SQLException e) { reportError(e); }
		finally { commit(); }
	}
	/**
	 * Returns Long.MIN_VALUE when the version row is missing or on error, and Long.MAX_VALUE when
	 * an update is requested, running or has never finished; otherwise the milliseconds since the
	 * last update, e.g. updated 10:00:00 and now 10:05:00 gives 300000.
	 */
	public long lastUpdateAge() {
		try {
			long age=0;
			ResultSet res=stat.executeQuery("SELECT update_needed OR update_start IS NOT NULL, updated, CURRENT_TIMESTAMP() FROM version");
			if(!res.next()) return Long.MIN_VALUE;
			if(res.getBoolean(1) || res.getTimestamp(2)==null) age=Long.MAX_VALUE;
			else age=res.getTimestamp(3).getTime()-res.getTimestamp(2).getTime();
			res.close();
			return age;
		} catch(SQLException e) {
			reportError(e);
			return Long.MIN_VALUE;
		} finally { commit(); }
	}
	/**
	 * Flags that a new update pass is required; lastUpdateAge reports Long.MAX_VALUE until
	 * updateStart clears the flag.
	 */
	public void setUpdateNeeded() {
		try { stat.execute("UPDATE version SET update_needed=TRUE"); }
		catch(SQLException e) { reportError(e); }
		finally { commit(); }
	}
	/**
	 * Deletes the files of one directory ten rows per statement with a commit after each batch,
	 * checking for cancellation before every batch, then deletes the directory row itself; a
	 * cancel leaves the deleted batches committed.
	 */
	private void deleteDir(CancelStatus cancel,int id) throws SQLException {
		try {
			while(true) {
				if(cancel!=null) cancel.checkCancel();
				int remove=stat.executeUpdate("DELETE FROM files WHERE id IN (SELECT id FROM files WHERE dir="+id+" LIMIT 10)");
				if(remove==0) break;
				commit();
			}
			stat.executeUpdate("DELETE FROM dirs WHERE id= "+id);
		} finally { commit(); }
	}
	/**
	 * Copies all ids into a list before deleting anything, because the ResultSet may come from
	 * stat, which deleteDir(cancel,id) reuses and which would close that open result. Returns how
	 * many ids were read.
	 */
	private int deleteDir(CancelStatus cancel,ResultSet ids) throws SQLException {
		ArrayList<Integer> idArray=new ArrayList<>();
		while(ids.next()) {
			int id=ids.getInt(1);
			idArray.add(id);
		}
		for(int id:idArray) {
			deleteDir(cancel,id);
			if(cancel!=null) cancel.checkCancel();
		}
		return idArray.size();
	}
	/**
	 * Removes every non-root directory without a parent, repeating the query until a pass returns
	 * no rows.
	 */
	private void deleteLeftover(CancelStatus cancel) throws SQLException {
		ResultSet toRemove;
		do {
			toRemove=stat.executeQuery("SELECT id FROM dirs WHERE root=FALSE AND parent IS NULL");
		} while(deleteDir(cancel,toRemove)!=0);
	}
	/**
	 * Deletes the listed directories, then runs the general orphan sweep; the count returned
	 * covers only the listed ids.
	 */
	private int deleteLeftover(CancelStatus cancel,ResultSet ids) throws SQLException {
		int count= deleteDir(cancel,ids);
		deleteLeftover(cancel);
		return count;
	}
	/**
	 * Makes the given list the set of search roots, reattaches or removes the directories that are
	 * no longer roots, recomputes depth and indexzip for the whole tree, drops rows whose depth
	 * does not fit their parent, and finally requests a new update pass.
	 */
	public void configureRoots(CancelStatus cancel,List<SearchRoot> roots) {
		try {
			// Every directory first loses its root flag and depth; the roots below get them back,
			// and the depth pass later refills the rest.
			stat.executeUpdate("UPDATE dirs SET root=FALSE, depth=NULL");

			PreparedStatement updateDirRoot=conn.prepareStatement("UPDATE dirs SET canonicalname=?, root=true, priority=?, parent=NULL, depth=0, indexzip=? WHERE name=?");
			PreparedStatement addDirRoot=conn.prepareStatement("INSERT INTO dirs (name,canonicalname,root,priority,depth,indexzip) VALUES(?,?,true,?,0,?)");
			for(int ct=0;ct<roots.size();ct++) {
				SearchRoot root=roots.get(ct);
				String name=root.getPath();
				try {
					String canonical=new File(name).getCanonicalPath();
					updateDirRoot.setString(1, canonical);
					// The position in the list becomes the priority, so the first root gets 0, the
					// second 1, and so on.
					updateDirRoot.setInt(2, ct);
					updateDirRoot.setBoolean(3,root.isIndexZip());
					updateDirRoot.setString(4, name);
					int rows=updateDirRoot.executeUpdate();
					// No row with this exact name yet, so the root is inserted with the same
					// values.
					if(rows==0) {
						addDirRoot.setString(1,name);
						addDirRoot.setString(2,canonical);
						addDirRoot.setInt(3, ct);
						addDirRoot.setBoolean(4,root.isIndexZip());
						addDirRoot.executeUpdate();
					}
				} catch(IOException e) { reportError("Root update error", e); }
			}
			addDirRoot.close();
			// Former roots are now non-root rows with no parent; each one whose parent path is
			// itself a known canonical name is hung below that directory instead of being deleted.
			PreparedStatement oldRoots=conn.prepareStatement("SELECT canonicalname FROM dirs WHERE root=FALSE AND parent IS NULL");
			PreparedStatement getParent=conn.prepareStatement("SELECT id FROM dirs WHERE canonicalname=?");
			PreparedStatement updateParent=conn.prepareStatement("UPDATE dirs SET parent=? WHERE canonicalname=?");
			ResultSet oldRootSet=oldRoots.executeQuery();
			while(oldRootSet.next()) {
				String name=oldRootSet.getString(1);
				String p=new File(name).getParent();
				getParent.setString(1, p);
				ResultSet parents=getParent.executeQuery();
				if(parents.next()) {
					updateParent.setInt(1, parents.getInt(1));
					updateParent.setString(2, name);
					updateParent.executeUpdate();
				}
			}
			commit();
			oldRoots.close();
			getParent.close();
			updateParent.close();
			
			// Former roots that found no parent are removed here together with their files.
			deleteLeftover(cancel);
			
			// Walks the tree level by level: the rows at depth ct give depth ct+1 and their
			// indexzip to their children that have no depth yet, so a root at 0 gives its children
			// 1 and their children 2; at most 100 levels are filled.
			PreparedStatement findDepth=conn.prepareStatement("SELECT id, indexzip FROM dirs WHERE depth=?");
			PreparedStatement updateDepth=conn.prepareStatement("UPDATE dirs SET depth=?, indexzip=? WHERE parent=? and depth IS NULL");
			for(int ct=0;ct<100;ct++) {
				findDepth.setInt(1,ct);
				ResultSet parents=findDepth.executeQuery();
				// No rows at this depth means the tree has been fully numbered.
				if(parents.next()==false) break;
				do {
					updateDepth.setInt(1,ct+1);
					updateDepth.setBoolean(2, parents.getBoolean(2));
					updateDepth.setInt(3,parents.getInt(1));
					updateDepth.executeUpdate();
				} while(parents.next());
			}
			commit();
			findDepth.close();

			// Selects rows whose depth is not their parent's depth plus one and removes them with
			// their files, then sweeps orphans again; the number removed is logged when above
			// zero.
			ResultSet loops=stat.executeQuery("SELECT dirs.id FROM dirs, dirs as pdir WHERE pdir.id=dirs.parent AND dirs.depth<>pdir.depth+1");
			int loopCount=deleteLeftover(cancel,loops);
			if(loopCount>0) GameDatabaseError.storeToLog("Removed loop from database ("+loopCount+").");
			stat.execute("UPDATE version SET update_needed=TRUE");
		} catch(SQLException e) { reportError(e); } finally { commit(); }
	}
	/**
	 * Stores the parent id, or SQL NULL for a directory without a parent.
	 */
	private void setParent(PreparedStatement stat,int pos,DbDirectory parent) throws SQLException {
		if(parent!=null) stat.setInt(pos, parent.id);
		else stat.setNull(pos,Types.INTEGER);
	}
	/**
	 * Expects the columns id, name, root, priority, depth, update_done, indexzip, type in that
	 * order, as the dirs queries in this class select them; a NULL update_done becomes 0.
	 */
	protected DbDirectory getDirData(ResultSet result) throws SQLException {
		DbDirectory data=new DbDirectory(result.getString(2),result.getInt(8),result.getBoolean(7));
		data.id=result.getInt(1);
		data.root=result.getBoolean(3);
		data.priority=result.getInt(4);
		data.depth=result.getInt(5);
		Timestamp stamp=result.getTimestamp(6);
		if(stamp==null) data.updateDone=0;
		else data.updateDone=stamp.getTime();
		return data;
	}
	/**
	 * Picks the next directory to scan: first any directory whose scan was started and not
	 * finished, earliest start first, otherwise the directory ordered first by update_done and
	 * then depth.
	 */
	public DbDirectory getNextUpdateDir() {
		try {
			DbDirectory dir=null;
			// Limits the shared statement to one row; the finally block resets it to 0, so other
			// users of stat are not limited as well.
			stat.setMaxRows(1);
			stat.execute("SELECT id, name, root, priority, depth, update_done, indexzip, type FROM dirs WHERE update_start IS NOT NULL ORDER BY update_start");
			ResultSet result=stat.getResultSet();
			if(result.next()) dir=getDirData(result);
			result.close();
			if(dir!=null) return dir;
			
			stat.execute("SELECT id, name, root, priority, depth, update_done, indexzip, type FROM dirs ORDER BY update_done,depth");
			result=stat.getResultSet();
			if(result.next()) dir=getDirData(result);
			result.close();
			stat.setMaxRows(0);

			return dir;
		} catch(SQLException e) { reportError(e); return null; }
		finally { try { stat.setMaxRows(0); } catch(SQLException e) { reportError(e); } }
	}

	private PreparedStatement getDir, getDirCanon;
	/**
	 * Looks a directory up by its stored name; returns null when absent or on error.
	 */
	public DbDirectory getDir(String name) {
		try {
			if(getDir==null) getDir=conn.prepareStatement("SELECT id, name, root, priority, depth, update_done, indexzip, type FROM dirs WHERE name=?");
			getDir.setMaxRows(1);
			getDir.setString(1,name);
			ResultSet result=getDir.executeQuery();
			DbDirectory dir=null;
			if(result.next()) dir=getDirData(result);
			result.close();
			return dir;
		} catch(SQLException e) { reportError(e); return null; }
	}
	/**
	 * Same lookup by canonical path, as used for directories reached through different names.
	 */
	public DbDirectory getDirCanonical(String name) {
		try {
			if(getDirCanon==null) getDirCanon=conn.prepareStatement("SELECT id, name, root, priority, depth, update_done, indexzip, type FROM dirs WHERE canonicalname=?");
			getDirCanon.setMaxRows(1);
			getDirCanon.setString(1,name);
			ResultSet result=getDirCanon.executeQuery();
			if(result.next()) return getDirData(result);
			result.close();
		}
		catch(SQLException e) { reportError(e); }
		return null;
	}
	
	/**
	 * Starts the scan of one directory; COALESCE keeps an earlier start, so after an interruption
	 * files marked during the first attempt still count as current.
	 */
	public void prepareDirUpdate(DbDirectory dir) {
		try {
			stat.execute("UPDATE dirs SET update_start=COALESCE(update_start,CURRENT_TIMESTAMP()) WHERE id="+dir.id);
		} catch (SQLException e) { reportError(e);}
		finally { commit(); }
	}
	/**
	 * Finishes the scan of a directory: its files whose updated stamp is older than the
	 * directory's update_start were not seen in this scan and are deleted in batches of ten, with
	 * a commit and a cancel check per batch.
	 */
	public void dirUpdateDone(CancelStatus cancel,DbDirectory dir) {
		try {
			while(true) {
				if(cancel!=null) cancel.checkCancel();
				int removed=stat.executeUpdate("DELETE FROM files WHERE id IN (SELECT id FROM files WHERE dir="+dir.id+" AND updated<(SELECT update_start FROM dirs WHERE dirs.id="+dir.id+")"+" LIMIT 10 )");
				if(removed==0) break;
				commit();
			}
			// Clears update_start and stores the finish time, which is then read back into
			// dir.updateDone so the caller's object matches the row.
			stat.execute("UPDATE dirs SET update_start=NULL, update_done=CURRENT_TIMESTAMP() WHERE id="+dir.id);
			ResultSet set=stat.executeQuery("SELECT update_done FROM dirs WHERE id="+dir.id);
			if(set.next()) dir.updateDone=set.getTimestamp(1).getTime();
		} catch (SQLException e) { reportError(e); }
		finally { commit(); }
	}
	private PreparedStatement deleteDir;
	/**
	 * Deletes the directory stored under this name with all its files and then removes any
	 * orphans; an unknown name only runs the orphan sweep.
	 */
	public void deleteDir(CancelStatus cancel,String path) {
		try {
			if(deleteDir==null) deleteDir=conn.prepareStatement("SELECT id FROM dirs WHERE name=?");
			deleteDir.setString(1,path);
			ResultSet toRemove=deleteDir.executeQuery();
			deleteLeftover(cancel,toRemove);
		} catch(SQLException e) { reportError(e); } finally { commit(); }
	}
	/**
	 * Fills six parameters from pos in the order canonical name, type, parent, depth, priority,
	 * indexzip and returns the next free position; updateDir and addDir place their placeholders
	 * in that order.
	 */
	protected int setDirData(PreparedStatement stat,int pos,DbDirectory dir,DbDirectory parent,SearchRoot root) throws SQLException {
		stat.setString(pos++, dir.getCanonicalPath());
		stat.setInt(pos++, dir.dirType);
		if(parent!=null) stat.setInt(pos++, parent.id);
		else stat.setNull(pos++,Types.INTEGER);
		stat.setInt(pos++, dir.depth);
		stat.setInt(pos++, dir.priority);
		stat.setBoolean(pos++, dir.isIndexZip());
		return pos;
	}
	private PreparedStatement addDir,checkDir,updateDir;
	
	/**
	 * Creates or updates the row for a directory and returns it with its id, or null on error.
	 */
	public DbDirectory addDir(SearchRoot root,DbDirectory parent,String path,String canonical,int dirType) {
		DbDirectory dir;
		// A subdirectory takes depth+1, priority and indexzip from its parent; a top-level one
		// takes priority and indexzip from its root and depth 0.
		if(parent!=null) {
			dir=new DbDirectory(path,dirType,parent.isIndexZip());
			dir.depth=parent.depth+1;
			dir.priority=parent.priority;
		} else {
			dir=new DbDirectory(path,dirType, root.isIndexZip());
			dir.depth=0;
			dir.priority=root.getPriority();
		}
		dir.setCanonicalPath(canonical);
		boolean exists=false;
		try {
			if(addDir==null) {
				checkDir=conn.prepareStatement("SELECT id, root FROM dirs WHERE name=?");
				updateDir=conn.prepareStatement("UPDATE dirs SET canonicalname=?,type=?,parent=?,depth=?,priority=?,indexzip=? WHERE id=?");
				addDir=conn.prepareStatement("INSERT INTO dirs(root,name,canonicalname,type,parent,depth,priority,indexzip) VALUES(?,?,?,?,?,?,?,?)", Statement.RETURN_GENERATED_KEYS);
			}
			checkDir.setString(1, path);
			ResultSet result=checkDir.executeQuery();
			exists=result.next();
			int pos=1;
			if(exists) {
				int id=result.getInt(1);
				boolean isRoot=result.getBoolean(2);
				// An existing root row is never turned into someone's subdirectory; the call
				// returns null and the row stays unchanged.
				if(isRoot && parent!=null) return null;
				dir.id=id;
				pos=setDirData(updateDir,pos,dir,parent,root);
				updateDir.setInt(pos++,id);
				updateDir.executeUpdate();
			} else {
				// A new row is a root exactly when it has no parent; the six shared values then
				// follow from position 3.
				addDir.setBoolean(pos++, parent==null);
				addDir.setString(pos++, path);
				setDirData(addDir,pos,dir,parent,root);
				addDir.executeUpdate();
				// The generated key becomes the new id; if the driver returns none, dir.id keeps
				// its initial value.
				ResultSet keys=addDir.getGeneratedKeys();
				if(keys.next()) dir.id=keys.getInt(1);
			}
			result.close();
			return dir;
		} catch(SQLException e) {
			reportError("Error "+(exists ? "updating" : "creating")+" directory "+path+" ("+canonical+")");
			return null;
		} finally { commit(); }
	}
	private PreparedStatement deleteFile;
	/**
	 * Removes one file row by name inside the parent directory; games of that file are not touched
	 * here.
	 */
	public void deleteFile(DbDirectory parent,String name) {
		try {
			if(deleteFile==null) deleteFile=conn.prepareStatement("DELETE FROM files WHERE name=? AND dir=?");
			deleteFile.setString(1, name);
			deleteFile.setInt(2, parent.id);
			deleteFile.executeUpdate();
		} catch (SQLException e) { reportError(e); }
		finally { commit(); }
	}
	private PreparedStatement addFile,checkFile,checkFileNoparent,updateFile,readFile,getFile;
	
	/**
	 * Returns the id of the file row, inserting it when absent or updating its modified time when
	 * present, and -1 on error or when no generated key comes back.
	 */
	protected int addFile(DbDirectory parent,String name,long lastModified) {
		try {
			if(addFile==null) {
				checkFile=conn.prepareStatement("SELECT id FROM files WHERE name=? AND dir=?");
				checkFileNoparent=conn.prepareStatement("SELECT id FROM files WHERE name=? AND dir IS NULL");
				updateFile=conn.prepareStatement("UPDATE files SET modified=? WHERE id=?");
				addFile=conn.prepareStatement("INSERT INTO files(name,dir,modified) VALUES (?,?,?)", Statement.RETURN_GENERATED_KEYS);
			}
			ResultSet idResult;
			// A file without a directory needs its own query with dir IS NULL, because dir=? never
			// matches a NULL column.
			if(parent!=null) {
				checkFile.setString(1, name);
				checkFile.setInt(2, parent.id);
				idResult=checkFile.executeQuery();
			} else {
				checkFileNoparent.setString(1, name);
				idResult=checkFileNoparent.executeQuery();
			}
			if(idResult.next()) {
				int id=idResult.getInt(1);
				updateFile.setLong(1, lastModified);
				updateFile.setInt(2, id);
				updateFile.executeUpdate();
				return id;
			}
			
			addFile.setString(1, name);
			setParent(addFile,2,parent);
			addFile.setLong(3, lastModified);
			addFile.execute();
			ResultSet keys=addFile.getGeneratedKeys();
			if(keys.next()) return keys.getInt(1);
			idResult.close();
		} catch(SQLException e) {
			reportError(e);
			return -1;
		} finally { commit(); }
		return -1;
	}
	private PreparedStatement markUpdateFile;
	/**
	 * Stamps the file as seen now; dirUpdateDone keeps only files whose stamp is not older than
	 * the directory's update_start.
	 */
	public void markFileUpdate(int fileId) {
		try {
			if(markUpdateFile==null) markUpdateFile=conn.prepareStatement("UPDATE files SET updated=CURRENT_TIMESTAMP() WHERE id=?");
			markUpdateFile.setInt(1, fileId);
			markUpdateFile.executeUpdate();
		} catch (SQLException e) { reportError(e);}
		finally { commit(); }
	}
	/**
	 * Reads files.id, dirs.name, dirs.type, files.name and files.modified in that column order,
	 * filling data or a new DbFile when data is null.
	 */
	protected DbFile getFileData(ResultSet rs,DbFile data) throws SQLException {
		if(data==null) data=new DbFile();
		data.fileId=rs.getInt(1);
		data.dirName=rs.getString(2);
		data.dirType=rs.getInt(3);
		data.name=rs.getString(4);
		data.lastModified=rs.getLong(5);
		return data;
	}

	/**
	 * Fills data with the file of the given id and its directory; returns false when no such file
	 * exists or on error.
	 */
	@Override
	public boolean getFile(int inx,DbFile data) {
		try {
			if(readFile==null) readFile=conn.prepareStatement("SELECT files.id, dirs.name, dirs.type, files.name, files.modified FROM files, dirs WHERE files.dir=dirs.id and files.id=?");
			readFile.setInt(1,inx);
			readFile.execute();
			ResultSet rs=readFile.getResultSet();
			if(rs.next()==false) return false;
			getFileData(rs,data);
			return true;
		} catch(SQLException e) {
			reportError(e);
			return false;
		}
	}
	/**
	 * Finds a file by directory name and file name; null when absent or on error.
	 */
	public DbFile getFile(String dir,String name) {
		try {
			if(getFile==null) getFile=conn.prepareStatement("SELECT files.id, dirs.name, dirs.type, files.name, files.modified FROM files, dirs WHERE files.dir=dirs.id and dirs.name=? and files.name=?");
			getFile.setString(1, dir);
			getFile.setString(2,name);
			ResultSet rs=getFile.executeQuery();
			if(rs.next()==false) return null;
			return getFileData(rs,null);
		} catch(SQLException e) { reportError(e); return null; }
	}

	/**
	 * Feeds the int to the digest as four bytes, lowest byte first.
	 */
	private void mdInt(MessageDigest md, int val) { md.update(new byte[] { (byte)val, (byte)(val>>8),(byte)(val>>16),(byte)(val>>24) }); }
	/**
	 * Hashes board width, height and packed move sequence with MD5 and keeps the first eight
	 * digest bytes as a long, first byte highest; digest bytes 01 02 03 04 05 06 07 08 give
	 * 0x0102030405060708. Games with equal hash are treated as duplicates by the read queries
	 * below. Without MD5 the result is 0.
	 */
	private long gameHash(PackedGame<? extends GameIdentity> g) {
		long dd=0;
		try {
			MessageDigest md=MessageDigest.getInstance("MD5");
			mdInt(md,g.getXSize());
			mdInt(md,g.getYSize());
			byte d[]=md.digest(g.getPackedSequence());
			for(int ct=0;ct<8;ct++) dd=(dd<<8)+(0xff&d[ct]);
		} catch(NoSuchAlgorithmException e) {
			reportError("Hash MD5 not available."); // should not happen
		}
		return dd;
	}
	private PreparedStatement addGame,updateGame,gameCount;
	private PreparedStatement deleteGames,deleteGame;
	/**
	 * Sets the 21 game columns from pos, from sizeX through source, and returns the position after
	 * them; addGame starts at 3 after file and game_index, updateGame starts at 1 and then appends
	 * file and game_index at 22 and 23.
	 */
	private int setGameData(PreparedStatement ps,int pos,PackedGame<? extends GameIdentity> g,long hh) throws SQLException {
		ps.setInt(pos++, g.getXSize());
		ps.setInt(pos++, g.getYSize());
		ps.setBytes(pos++,g.getPackedSequence());
		ps.setLong(pos++,hh);
		ps.setBoolean(pos++,g.isSGFComments());
		SourceProp prop=g.getSgfType();
		ps.setString(pos++,prop!=null ? prop.getType() : null);
		ps.setInt(pos++,prop!=null ? prop.getPriority() : 0);
		PackedGameInfo info=g.getInfo();
		ps.setString(pos++,info!=null ? info.getStartDate() : null);
		ps.setString(pos++,info!=null ? info.getBlack() : null);
		ps.setString(pos++,info!=null ? info.getWhite() : null);
		ps.setString(pos++,info!=null ? info.getBlackRank() : null);
		ps.setString(pos++,info!=null ? info.getWhiteRank() : null);
		ps.setObject(pos++,info!=null ? info.getBlackRankInt() : null,Types.TINYINT);
		ps.setObject(pos++,info!=null ? info.getWhiteRankInt() : null,Types.TINYINT);
		ps.setObject(pos++,info!=null ? info.getKomi() : null,Types.FLOAT);
		ps.setObject(pos++,info!=null ? info.getHandicap() : null,Types.TINYINT);
		ps.setObject(pos++,info!=null ? info.getTime() : null,Types.FLOAT);
		// Result and points are first set to NULL so both placeholders are always bound, then
		// overwritten when a result is known.
		ps.setNull(pos, Types.CHAR);
		ps.setNull(pos+1, Types.FLOAT);
		if(info!=null && info.getResult()!=null) {
			GameResult res=info.getResult();
			ps.setString(pos,res.getSgfString());
			// Points are filled only for result type 4: winPoints as is when the winner is 1,
			// negated otherwise.
			if(res.getType()==4) ps.setFloat(pos+1,res.getWinner()==1 ? res.getWinPoints() : -res.getWinPoints());
		}
		pos+=2;
		ps.setString(pos++,info!=null ? info.getEvent() : null);
		ps.setString(pos++,info!=null ? info.getSource() : null);
		return pos;
	}
	/**
	 * Brings the stored games of a file in line with the list, where the list index is game_index
	 * and a null entry means no game at that index; it does not commit itself, updateFile does.
	 */
	protected void setGames(List<PackedGame<? extends GameIdentity>> game,int file) {
		try {
			if(deleteGames==null) {
				gameCount=conn.prepareStatement("SELECT id, game_index FROM games WHERE file=?");
				addGame=conn.prepareStatement("INSERT INTO games (file,game_index,sizeX,sizeY,packedseq,hash,comments,sgftype,sgfpriority,startdate,black,white,blackrank,whiterank,blackrankint,whiterankint,komi,handicap,time,result,points,event,source)"+
						"VALUES (?,?,?,?,   ?,?,?,?,?,   ?,?,?,?,?,?,?,?,?,?,   ?,?,?,?)");
				updateGame=conn.prepareStatement("UPDATE games SET sizeX=?, sizeY=?,packedseq=?,hash=?,comments=?,sgftype=?,sgfpriority=?,startdate=?,black=?,white=?,blackrank=?,whiterank=?,blackrankint=?,whiterankint=?,komi=?,handicap=?,time=?,result=?,points=?,event=?,source=? "+
						"WHERE file=? AND game_index=?");
				deleteGame=conn.prepareStatement("DELETE FROM games WHERE file=? AND game_index=?");
				deleteGames=conn.prepareStatement("DELETE FROM games WHERE file=? AND game_index>=?");
			}
			int maxIndex=0;
			gameCount.setInt(1, file);
			ResultSet result=gameCount.executeQuery();
			// Collects the stored indexes and the highest one, so each list entry can choose
			// between update, insert and delete.
			HashSet<Integer> presentIndex=new HashSet<>();
			while(result.next()) {
				result.getInt(1);
				int inx=result.getInt(2);
				if(inx>maxIndex) maxIndex=inx;
				presentIndex.add(inx);
			}
			for(int ct=0;ct<game.size();ct++) {
				PackedGame<? extends GameIdentity> g=game.get(ct);
				// Stored index with a null entry is deleted, stored index with a game is
				// overwritten, and a new index with a game is inserted; a new index with null
				// needs nothing.
				if(presentIndex.contains(ct)) {
					if(g==null) {
						deleteGame.setInt(1, file);
						deleteGame.setInt(2, ct);
						deleteGame.execute();
					} else {
						long hh=gameHash(g);
						int pos=setGameData(updateGame,1,g,hh);

						updateGame.setInt(pos++, file);  
						updateGame.setInt(pos++, ct);  
						updateGame.execute();
					}
				} else {
					if(g!=null) {
						long hh=gameHash(g);
						addGame.setInt(1, file);
						addGame.setInt(2, ct);
						setGameData(addGame,3,g,hh);
						addGame.executeUpdate();
					}
				}
			}
			// Example: stored indexes 0 to 4 and a list of 3 give updates for 0 to 2 and a delete
			// of 3 and 4; an empty list deletes all stored games of the file.
			if(maxIndex>=game.size()) { // remove games with index at or beyond the number of games in the file
				deleteGames.setInt(1, file);
				deleteGames.setInt(2, game.size());
				deleteGames.execute();
			}
		} catch(SQLException e) { reportError(e); }
	}
	/**
	 * Builds a game from columns id, file, game_index, sizeX, sizeY, packedseq; file and
	 * game_index form the reference.
	 */
	private PackedGame<DbGameRef> getPackedGameData(ResultSet rs) throws SQLException {
		PackedGame<DbGameRef> game=new PackedGame<>(new DbGameRef(this.dbInst, rs.getInt(2), rs.getInt(3)));
		game.setSize(rs.getInt(4), rs.getInt(5));
		game.setPackedSequence(rs.getBytes(6));
		return game;
	}
	
	private PreparedStatement readPacked;
	/**
	 * Loads only size and moves of one game; returns null when no row matches or on error.
	 */
	@Override
	public PackedGame<DbGameRef> getPackedGame(DbGameRef data) {
		try {
			if(readPacked==null) {
				readPacked=conn.prepareStatement("SELECT id, file,game_index,sizeX,sizeY,packedseq FROM games WHERE file=? AND game_index=?");
			}
			readPacked.setInt(1,data.getFileId());
			readPacked.setInt(2,data.getGameNro());
			readPacked.execute();
			ResultSet rs=readPacked.getResultSet();
			if(rs.next()==false) return null;
			return getPackedGameData(rs);
		} catch(SQLException e) { reportError(e); return null; }		
	}
	protected void updateGames(List<PackedGame<? extends GameIdentity>> packed,int id) {
		setGames(packed,id);
	}
	
	/**
	 * Records one scanned file: its row is created or refreshed, its games replaced when a packed
	 * list is given, and it is stamped as seen; a null list leaves stored games as they are.
	 */
	@Override
	public void updateFile(DbDirectory parent,String name,SGFFile gamefile,List<PackedGame<? extends GameIdentity>> packed,long lastMod) {
		try {
			int id=addFile(parent, name,lastMod);
			if(id>=0) {
				if(packed!=null) updateGames(packed,id);
				// The stamp must be set in this pass, or dirUpdateDone deletes the file as not
				// seen.
				markFileUpdate(id);
			}
		} finally {
			commit();
		}
	}
	/**
	 * Returns counts in sizes as games, files, dirs, update_needed in bstat[0], and created,
	 * update_start, updated in dates[0..2]; null on error.
	 */
	public DbStatus dbStat() {
		try {
			DbStatus s=new DbStatus();
			ResultSet result;
			result=stat.executeQuery("SELECT count(*) FROM games");
			if(result.next()) s.sizes[0]=result.getInt(1);
			result.close();
			result=stat.executeQuery("SELECT count(*) FROM files");
			if(result.next()) s.sizes[1]=result.getInt(1);
			result.close();
			result=stat.executeQuery("SELECT count(*) FROM dirs");
			if(result.next()) s.sizes[2]=result.getInt(1);
			result.close();
			result=stat.executeQuery("SELECT update_needed, created, update_start, updated FROM version");
			if(result.next()) {
				s.bstat[0]=result.getBoolean(1);
				for(int ct=0;ct<3;ct++) s.dates[ct]=result.getTimestamp(ct+2);
			}
			result.close();
			return s;
		} catch(SQLException e) { reportError(e); return null; }
	}
	
	
	/**
	 * Writes the directory list with file counts and/or one entry per game to the report; SQL
	 * errors are logged here, while an IOException passes to the caller.
	 */
	public void dbReport(DbReport rep,boolean incDir,boolean incGames) throws IOException {
		ResultSet result;
		try {
			if(incDir) {
				result=stat.executeQuery("SELECT name,        (SELECT COUNT(*) from files WHERE files.dir=dirs.id) FROM dirs");
				while(result.next()) {
					String name=result.getString(1);
					int size=result.getInt(2);
					DbReport.DbAttributes attr=new DbReport.DbAttributes();
					attr.put("NAME",name);
					attr.put("SIZE",size);
					rep.addDirectory(attr);
				}
			}
			if(incGames) {
				// Columns 13 and 14 repeat the ranks, and event and source at 21 and 22 are not
				// read below.
				result=stat.executeQuery("SELECT dirs.name, files.name, games.id, game_index, sizeX,sizeY, hash, sgftype, white,black,whiterank,blackrank,whiterank,blackrank,startdate,result,points,komi,handicap,time,event,source FROM dirs LEFT JOIN files, games WHERE dirs.id=files.dir AND files.id=games.file ORDER BY dirs.name, files.name, game_index ");
				while(result.next()) {
					DbReport.DbAttributes attr=new DbReport.DbAttributes();
					ArrayList<DbReport.DbAttributes> infos=new ArrayList<>();
					String dname=result.getString(1);
					attr.put("DIR",dname);
					String fname=result.getString(2);
					// wasNull tests decide how much is reported: DIR always, NAME only with a
					// file, game fields only when a game row joined.
					if(!result.wasNull()) {
						attr.put("NAME",fname);
						result.getInt(3);
						if(!result.wasNull()) {
							int gnro=result.getInt(4);
							attr.put("GAMENRO",gnro);
							int sx=result.getInt(5),sy=result.getInt(6);
							long hash=result.getLong(7);
							// A square board shows one number, e.g. 19; otherwise width x height,
							// e.g. 13x9.
							if(sx==sy) attr.put("SIZE",sx); else attr.put("SIZE",sx+"x"+sy);
							attr.put("HASH",Long.toHexString(hash));
							attr.put("SGFTYPE",result.getString(8));
							int pos=9;
							DbReport.DbAttributes infoAttr=new DbReport.DbAttributes();
							infoAttr.put("WNAME",result.getString(pos++));
							infoAttr.put("BNAME",result.getString(pos++));
							// The query selects the rank texts twice, the second pair is skipped.
							infoAttr.put("WRANK",result.getString(pos++));
							infoAttr.put("BRANK",result.getString(pos++)); pos+=2;
							java.sql.Date d=result.getDate(pos++); if(!result.wasNull()) infoAttr.put("STARTDATE",d);
							// After the result text at 16, the extra pos++ skips the points column
							// 17, so komi is read from 18.
							String gresult=result.getString(pos++); if(!result.wasNull()) {
								infoAttr.put("RESULT", gresult);
							} pos++;
							double komi=result.getFloat(pos++); if(!result.wasNull()) infoAttr.put("KOMI",komi);
							int handicap=result.getInt(pos++); if(!result.wasNull()) infoAttr.put("HC",handicap);
							int time=result.getInt(pos++); if(!result.wasNull()) infoAttr.put("TIME",time);
							infos.add(infoAttr);
						}
					}
					// infos holds at most one entry, so each row yields one addGameinfo call, with
					// null info when no game joined.
					if(infos.isEmpty()) rep.addGameinfo(attr,null);
					else for(DbReport.DbAttributes infoAttr:infos) rep.addGameinfo(attr,infoAttr);
				}
				result.close();
			}
		} catch(SQLException e) {
			SGFUtil.printLog("Report Error",e);
		}
	}
	/**
	 * Game information of all games, in game id order; columns as read by GameList.
	 */
	public ArrayList<PackedGameInfo> readPackedGameInfo() {
		ArrayList<PackedGameInfo> res=new ArrayList<>();
		try {
			// Rows come in id order, the same order GameList streams them in.
			ResultSet result=stat.executeQuery("SELECT white,black,whiterank,blackrank,startdate,handicap,event FROM games ORDER BY id");
			while(result.next()) {
				PackedGameInfo info=new PackedGameInfo();
				info.setWhite(result.getString(1));
				info.setBlack(result.getString(2));
				info.setWhiteRank(result.getString(3));
				info.setBlackRank(result.getString(4));
				info.setStartDate(result.getString(5));
				info.setHandicap(result.getInt(6));
				info.setEvent(result.getString(7));
				res.add(info);
			}
			result.close();
		} catch (SQLException e) { reportError(e); }
		return res;
	}
	/**
	 * Returns all directories sorted by name, or what was read before an error.
	 */
	public ArrayList<DbDirectory> readDirs() {
		ArrayList<DbDirectory> res=new ArrayList<>();
		try {
			stat.execute("SELECT id, name, root, priority, depth, update_done, indexzip, type FROM dirs ORDER BY name");
			ResultSet result=stat.getResultSet();
			while(result.next()) {
				DbDirectory d=getDirData(result);
				res.add(d);
			}
			result.close();
		} catch (SQLException e) { reportError(e); }
			
		return res;
	}
	/**
	 * Returns FILES and GAMES for the directory, and UNIQUE, the number of its games whose hash
	 * occurs in no other file.
	 */
	public HashMap<String,Object> readDirData(DbDirectory dir) {
		HashMap<String,Object> res=new HashMap<>();
		try {
			// The left join keeps files without games, so they count in FILES but add 0 to GAMES.
			stat.execute("SELECT count(DISTINCT f.id), count(g.id) "+
					" FROM files f LEFT JOIN games g ON g.file=f.id "+
					" WHERE f.dir="+dir.id);
			ResultSet result=stat.getResultSet();
			if(result.next()) {
				res.put("FILES", result.getInt(1));
				res.put("GAMES", result.getInt(2));
			}
			// A hash shared with another file of the same directory also makes the game
			// non-unique, since only the file ids are compared.
			stat.execute("SELECT count(g.id) "+
			" FROM files f, games g "+
			" WHERE g.file=f.id AND NOT EXISTS (SELECT id FROM games gg WHERE gg.hash=g.hash AND gg.file<>g.file) AND f.dir="+dir.id);
			result=stat.getResultSet();
			if(result.next()) {
				res.put("UNIQUE", result.getInt(1));
			}
			result.close();
		} catch (SQLException e) { reportError(e); }
		return res;
	}

	/**
	 * Maps each other directory to the number of its games whose hash also occurs in the given
	 * directory.
	 */
	public HashMap<DbDirectory,Integer> readDuplicateDirs(DbDirectory dir) {
		HashMap<DbDirectory,Integer> res=new HashMap<>();
		try {
			stat.execute("SELECT d.id, d.name, d.root, d.priority, d.depth, d.update_done, d.indexzip, d.type, COUNT(g.id) "+
					" FROM dirs d, files f, games g "+
					" WHERE g.file=f.id AND d.id=f.dir "+
					" AND  g.hash IN (SELECT hash FROM games gg, files ff WHERE gg.file=ff.id AND ff.dir="+dir.id+")"+
					" AND d.id<>"+dir.id+
					" GROUP BY d.id");
			ResultSet result=stat.getResultSet();
			while(result.next()) {
				DbDirectory d=getDirData(result);
				res.put(d,result.getInt(9));
			}
			result.close();
		} catch (SQLException e) { reportError(e); }
		return res;
	}
	/**
	 * Returns all files stored in the directory with its name and type.
	 */
	public ArrayList<DbFile> readDirFiles(DbDirectory dir) {
		ArrayList<DbFile> res=new ArrayList<>();
		try {
			stat.execute("SELECT files.id, dirs.name, dirs.type, files.name, files.modified "+
					" FROM files, dirs "+
					" WHERE files.dir=dirs.id AND dirs.id="+dir.id);
			ResultSet result=stat.getResultSet();
			while(result.next()) {
				DbFile f=getFileData(result,null);
				res.add(f);
			}
			result.close();
		} catch (SQLException e) { reportError(e); }
		return res;
	}
	/**
	 * Returns GAMES in the file, UNIQUE for those whose hash no other file has, and DUPS counted
	 * from games of other files that share a hash.
	 */
	public HashMap<String,Object> readFile(DbFile f) {
		HashMap<String,Object> res=new HashMap<>();
		try {
			stat.execute("SELECT count(*), "+
					" (SELECT count(g.id) "+
					"  FROM games g"+
					"  WHERE NOT EXISTS (SELECT id FROM games gg WHERE gg.hash=g.hash AND gg.file<>g.file) AND "+
					"                 g.file="+f.fileId+"), "+
					" (SELECT COUNT(gg.id) FROM games gg WHERE gg.hash IN (SELECT hash from games where file="+f.fileId+") AND gg.file<>g.file) "+
					" FROM games g"+
					" WHERE file="+f.fileId);
			ResultSet result=stat.getResultSet();
			while(result.next()) {
				res.put("GAMES",result.getInt(1));
				res.put("UNIQUE",result.getInt(2));
				res.put("DUPS",result.getInt(3));
			}
			result.close();
		} catch (SQLException e) { reportError(e); }
		return res;
	}
	/**
	 * Returns the other files having a game with a hash found in this file; a file appears once
	 * per matching game, so it can be listed more than once.
	 */
	public ArrayList<DbFile> readDuplicates(DbFile f) {
		ArrayList<DbFile> res=new ArrayList<>();
		try {
			stat.execute("SELECT f.id, dirs.name, dirs.type, f.name, f.modified "+
					" FROM files f, games g, dirs "+
					"WHERE g.file=f.id AND dirs.id=f.dir AND "+
					" g.hash IN (SELECT gg.hash FROM games gg WHERE gg.file="+f.fileId+") AND "+
					"f.id<>"+f.fileId);
			ResultSet result=stat.getResultSet();
			while(result.next()) {
				DbFile fdata=getFileData(result,null);
				res.add(fdata);
			}
			result.close();
		} catch (SQLException e) { reportError(e); }
		return res;
	}

	/**
	 * Usable only when the stored major version equals the class's major; a minor difference still
	 * allows use.
	 */
	public boolean canUse() {
		int v[]=dbVersion();
		return v!=null && v[0]==major;
	}
	/**
	 * Stored version 3.1 with code 3.2 needs a rebuild but is still usable; a missing version row
	 * or an older major also needs one.
	 */
	@Override
	public boolean rebuildNeeded() {
		int[] v=dbVersion();
		return v==null || v[0]<major || (v[0]==major && v[1]<minor);
	}

	/**
	 * Returns {major, minor} from the version row, or null when it is missing or on error.
	 */
	public int[] dbVersion() {
		try {
			int version[]=null;
			ResultSet result=stat.executeQuery("SELECT major, minor FROM version");
			if(result.next()) {
				version=new int[2];
				version[0]=result.getInt(1);
				version[1]=result.getInt(2);
			}
			result.close();
			return version;
		} catch(SQLException e) { reportError(e); return null; }
	}

	/**
	 * Streams games to a search: run, in the read-ahead thread, pages through games in id order
	 * into a bounded queue, and getNextGame takes them out until endMark arrives.
	 */
	protected static class GameList implements SearchGameSource<DbGameRef>,Runnable {
		
		private final DbInstance dbInst;
		private final int totalSize;
		private final boolean readInfo;
		/**
		 * Query taking the last id read as its only parameter; it is closed by stop.
		 */
		private final PreparedStatement getGames;		
		private ResultSet result;
		/**
		 * Last id read; each page asks for ids greater than it, so paging never repeats or skips a
		 * row.
		 */
		private int lastId=0;
		private boolean moreData=true;
		private int readCount=0;
		private Thread readAhead;
		
		/**
		 * Sentinel that marks the end of the stream; it is compared by identity, never read as a
		 * game.
		 */
		private final PackedGame<DbGameRef> endMark=new PackedGame<>();
		/**
		 * Holds at most 200 games, so the reader blocks in put when the consumer falls behind.
		 */
		private final ArrayBlockingQueue<PackedGame<DbGameRef>> queue;
		private final Set<DbGameRef> excludedGames;
		
		/**
		 * Builds the reader without starting it; start must be called exactly once afterwards.
		 */
		GameList(DbInstance d,PreparedStatement stat,int size,Set<DbGameRef> exc,boolean info) {
			dbInst=d;
			getGames=stat;
			totalSize=size;
			readInfo=info;
			excludedGames=exc;
			queue=new ArrayBlockingQueue<>(200);
			readAhead=new Thread(null,this,"Read-ahead");
			readAhead.setDaemon(true);
			readAhead.setPriority(7);
		}
		/**
		 * The thread reference is dropped after starting, so a second call fails with a
		 * NullPointerException.
		 */
		void start() {
			readAhead.start();
			readAhead=null;
		}
		public int size() {	return totalSize;	}
		
		/**
		 * Reads the current row, with columns in the order built by getAllGames; returns null for
		 * an excluded game, after lastId has already moved past it.
		 */
		private PackedGame<DbGameRef> nextGame() throws SQLException {
			lastId= result.getInt(1);
			DbGameRef ref=new DbGameRef(dbInst, result.getInt(2), result.getInt(3));
			if(excludedGames!=null && excludedGames.contains(ref)) return null;
			
			PackedGame<DbGameRef> game=new PackedGame<>(ref);
			game.setSize(result.getInt(4), result.getInt(5));
			game.setPackedSequence(result.getBytes(6));
			String type=result.getString(7);
			// sgftype and sgfpriority are set only when the type is not NULL.
			if(type!=null && !result.wasNull()) game.setSgfType(new SourceProp(type,result.getInt(8)));
			if(readInfo) {
				PackedGameInfo info=new PackedGameInfo();
				info.setWhite(result.getString(9));
				info.setBlack(result.getString(10));
				info.setWhiteRank(result.getString(11));
				info.setBlackRank(result.getString(12));
				info.setStartDate(result.getString(13));
				info.setHandicap(result.getInt(14));
				info.setEvent(result.getString(15));
				game.setInfo(info);
			}
			return game;
		}
		/**
		 * Producer loop: when the current page is used up, the next 50 rows after lastId are
		 * fetched; an empty page queues endMark and ends the thread.
		 */
		public void run() {
			
			try {
				while(moreData) {
					if(result==null || !result.next()) {
						getGames.setInt(1, lastId);
						getGames.setMaxRows(50);
						result=getGames.executeQuery();
						if(!result.next()) {
							queue.put(endMark);
							return;
						}
					}
					PackedGame<DbGameRef> game=nextGame();
					if(game!=null) queue.put(game);
				}
			} catch(SQLException e) {
				reportError("SQLException in read-ahead");
				DbSql.reportError(e);
			} catch (InterruptedException e) {
				reportError("InterruptedException in read-ahead");
			}
			// After an error or interrupt the queue is emptied and endMark put, so a waiting
			// consumer ends instead of waiting for games that will not come.
			moreData=false;
			queue.clear();
			try {
				queue.put(endMark);
			} catch(InterruptedException e) {
				reportError("InterruptedException in error endmark");
			}
		}

		/**
		 * Returns the next game, or null once the end mark was seen; after that the end mark is
		 * put back, so the queue is left holding it for later calls.
		 */
		public PackedGame<DbGameRef> getNextGame() {
			if(moreData) {
				try {
					// Waits at most 20 seconds; a timeout gives null, which is returned to the
					// caller.
					PackedGame<DbGameRef> g=queue.poll(20000,TimeUnit.MILLISECONDS);
					if(g!=endMark) { readCount++; return g; }
				} catch (InterruptedException e) {
					reportError("InterruptedException in read poll"); 
				}
				moreData=false;
			}
			queue.clear();
			try {
				queue.put(endMark);
			} catch (InterruptedException e) {
				reportError("InterruptedException in endmark poll");
			}
			return null;
		}
		public int getReadGameCount() { return readCount; }
		/**
		 * Clearing the queue frees a reader blocked in put; that reader then sees moreData false
		 * and stops, and endMark tells any consumer the stream is over.
		 */
		public void stop() {
			moreData=false;
			queue.clear();
			try {
				queue.put(endMark);
				getGames.close();
			} catch(InterruptedException e) { /*Ignore*/ }
			catch(SQLException ex) { DbSql.reportError("Closing read-ahead statement",ex); }
		}
	}
	/**
	 * Starts streaming every game in id order, with player and event data when readInfo is set;
	 * excluded references are skipped by the reader. Returns null on error.
	 */
	public GameList getAllGames(Set<DbGameRef> excludeGames,boolean readInfo) {
		try {
			String cols="id,file,game_index,sizeX,sizeY,packedseq,sgftype,sgfpriority";
			if(readInfo) {
				cols+=",white,black,whiterank,blackrank,startdate,handicap,event";
			}
			PreparedStatement readAllGames=conn.prepareStatement("SELECT "+cols+" "+
					"FROM games WHERE id>? "+
					"ORDER BY id");

			// size() reports this count of all games, including any that the exclude set later
			// skips.
			ResultSet result=stat.executeQuery("SELECT count(*) FROM games");
			if(!result.next()) return null;
			int count=result.getInt(1);
			GameList list=new GameList(dbInst, readAllGames,count, excludeGames, readInfo);
			list.start();
			return list;
		} catch(SQLException e) { reportError(e); return null; }
	}
}
