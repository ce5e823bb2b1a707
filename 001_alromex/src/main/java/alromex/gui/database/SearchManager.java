/*
 * Runs database lifecycle work (create, open, reconfigure, update control, close and delete) as
 * messages handed to processMessage, which completes each caller's Future with null or with the
 * exception thrown. The private cstate field only ever takes STATE_UNKNOWN, STATE_OPEN or
 * STATE_NONE_OR_FAIL; the other STATE_ constants serve as message codes. While the database is
 * open, a single BackroundUpdate thread refreshes the index on a timer and drains updateQueue.
 * disableUpdateDb cancels that thread and joins it. searchStarted counts UI searches so that
 * background updating stays paused while any search is open. Searches are built over whatever
 * Indexer is current.
 */
package alromex.gui.database;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Future;

import net.alromex.database.DatabaseFactory;
import net.alromex.database.DbInstance;
import net.alromex.database.GameDatabaseError;
import net.alromex.database.Indexer;
import net.alromex.database.SearchAll;
import net.alromex.database.SearchRoot;
import net.alromex.database.SubSearch;
import net.alromex.sgf.search.Search;
import net.alromex.sgf.search.SearchPatternBoard;
import net.alromex.sgf.util.CancelStatus;

public abstract  class SearchManager extends MessageQueue {


	/** searcher state unknown */
	public static final int STATE_UNKNOWN = 0;
	/** searcher loaded and running, database update enabled */
	public static final int STATE_OPEN = 1;
	/** database does not exist or permanently failed to load 
	 * (need to be reconfigure to load) */
	public static final int STATE_NONE_OR_FAIL = 2;
	/** searcher create. update will continue */
	public static final int STATE_CREATING = 3;
	/** searcher open, update will be enabled */
	public static final int STATE_OPENING = 4;
	/** searcher reconfigures */
	public static final int STATE_RECONFIG = 5;
	
	/** update parameters changed */
	public static final int STATE_UPDATE = 6;
	
	/** searcher closes */
	public static final int STATE_CLOSING = 7;
	
	/** deleting */
	public static final int STATE_DELETING = 8;


	/**
	 * Values carried in arg1 of a STATE_UPDATE message: run a manual update, resume the background
	 * thread, or stop it.
	 */
	static final int UPDATE_MANUAL_START=0;
	static final int UPDATE_ENABLE = 1;
	static final int UPDATE_DISABLE = 2;
	
	/**
	 * Written only in processMessage; create and open are honoured only from STATE_UNKNOWN or
	 * STATE_NONE_OR_FAIL, and reconfigure and close only from STATE_OPEN.
	 */
	private int cstate = STATE_UNKNOWN;
	
	
	/** this counter counts every new request for suspending background
	 * operation and every removal of such request. suspending
	 * is assumed if count is more then 0*/
	private int searchCount=0;
	protected boolean targetExecute; // asked to pause/background

	protected DatabaseSettings settings = DatabaseSettings.getDatabaseSettings();
	
	/** queue of changed files to update database when files are changed 
	 * in the background*/
	protected List<File> updateQueue = Collections.synchronizedList(new LinkedList<File>());
	
	protected SearchManager() {
		enableMessageLoop();
	}
	
	public int getCurrentState() {
		return cstate;
	}

	public DbInstance getCurrentDb() {
		return currentDb;
	}

	/**
	 * Both factories bind the search to the Indexer current at call time. A full search starts
	 * from SearchAll, while a sub search walks the iterator of an earlier Search so only its games
	 * are searched again.
	 */
	public BackgroundSearch createFullSearch(SearchPatternBoard pat) {		
		BackgroundSearch s = new BackgroundSearch(this.index, new SearchAll(null));
		s.setSearchPattern(pat);
		return s;
	}

	public BackgroundSearch createSubSearch(Search res, SearchPatternBoard pat) {		
		BackgroundSearch s = new BackgroundSearch(this.index, new SubSearch(res.getIterator()));
		s.setSearchPattern(pat);
		return s;
	}

	/**
	 * Drains pending file changes with a null cancel tester.
	 */
	protected void processIdle() {
		this.updateChangeQueue(null);
	}

	protected void shutdown() {
	}
	
	/**
	 * Each request method only queues a message and returns at once; the Future completes after
	 * processMessage has handled it, so callers must wait on it to see the new state.
	 */
	public Future<Object> create() {
		Message<Object> msg = new Message<Object>(STATE_CREATING);
		return this.sendMsg(msg);
	}
	


	public Future<Object> open() {
		Message<Object> msg = new Message<Object>(STATE_OPENING);
		return this.sendMsg(msg);
	}
	public Future<Object> reconfig() {
		Message<Object> msg = new Message<Object>(STATE_RECONFIG);
		return this.sendMsg(msg);
	}
	public Future<Object> startManualUpdate() {
		Message<Object> msg = new Message<Object>(STATE_UPDATE, UPDATE_MANUAL_START);
		return this.sendMsg(msg);
	}
	/** this method disables background update */
	public Future<Object> disableUpdate() {
		Message<Object> msg = new Message<Object>(STATE_UPDATE, UPDATE_DISABLE);
		return this.sendMsg(msg);
	}

	public Future<Object> enableUpdate() {
		Message<Object> msg = new Message<Object>(STATE_UPDATE, UPDATE_ENABLE);
		return this.sendMsg(msg);
	}

	public Future<Object> close() {
		Message<Object> msg = new Message<Object>(STATE_CLOSING);
		return this.sendMsg(msg);
	}
	public Future<Object> delete() {
		Message<Object> msg = new Message<Object>(STATE_DELETING);
		return this.sendMsg(msg);
	}
	
	/** invoke this method every time when UI initiates search and when
	 * the search is terminated 
	 * @param pause true if search started*/
	public synchronized void searchStarted(boolean pause) {
		// Nested searches are counted. Two starts give a count of 2 and send two disable messages.
		// The first stop drops the count to 1 with updating still off; the second reaches 0 and
		// queues enableUpdate. A stop at count 0 is ignored, so the count never goes negative.
		if (pause) {
			searchCount++;
			disableUpdate();
		} else if (searchCount>0) {
			searchCount--;
			if (searchCount == 0)
				enableUpdate();
		}
	}
	
	
/**
 * An exception from any handler, including the GameDatabaseError rethrown by openDb, skips the
 * state change and goes to onErrorResponse. Otherwise the Future gets null, even when the request
 * was ignored because of the current state.
 */
protected void processMessage(Message<?> m) {
		try {
			
			switch (m.what) {
			case STATE_CREATING:
				if (cstate == STATE_UNKNOWN 
						|| cstate == STATE_NONE_OR_FAIL) {
					// Create runs a full manual update right after loading the roots, whereas open
					// only resumes background updating on the existing index.
					if (createDb()) {
						cstate = STATE_OPEN;
						startUpdateDb();
						enableUpdateDb();
					} else {
						cstate = STATE_NONE_OR_FAIL;
					}
				}
				break;
			case STATE_OPENING:
				if (cstate == STATE_UNKNOWN 
						|| cstate == STATE_NONE_OR_FAIL) {
					// If openDb throws, cstate keeps its old value. Only a false return (index
					// already loaded, or no database at the path) moves it to STATE_NONE_OR_FAIL.
					if (openDb()) {
						cstate = STATE_OPEN;
						enableUpdateDb();
					} else {
						cstate = STATE_NONE_OR_FAIL;
					}
				}
				break;
			case STATE_RECONFIG:
				if (cstate == STATE_OPEN) {	
					// The background thread is stopped and joined first, so it is not running
					// while updateRoots replaces the root list.
					disableUpdateDb();
					reloadRoots();
					enableUpdateDb();
				}
				break;
			case STATE_UPDATE:
				if (m.arg1 == UPDATE_MANUAL_START) {
					if (cstate == STATE_OPEN)
						startUpdateDb();
				} else if (m.arg1 == UPDATE_ENABLE) {
					if (cstate == STATE_OPEN)
						enableUpdateDb();
				} else if (m.arg1 == UPDATE_DISABLE) {
					// Disabling is honoured in every state, so a pause from searchStarted always
					// cancels a running thread.
					disableUpdateDb();
				}
				break;
			case STATE_CLOSING:
				if (cstate == STATE_OPEN) {	
					// Stopping the thread before closeDb keeps it from using the Indexer after
					// dispose.
					disableUpdateDb();
					closeDb();
					cstate = STATE_UNKNOWN;
				}
				break;
			case STATE_DELETING:
				// An open database is first closed as in STATE_CLOSING, which sets STATE_UNKNOWN
				// so the next check deletes it within the same message. A failed delete is only
				// logged, and the state still ends as STATE_UNKNOWN.
				if (cstate == STATE_OPEN) {	
					disableUpdateDb();
					closeDb();
					cstate = STATE_UNKNOWN;
				}
				if (cstate == STATE_UNKNOWN
						|| cstate == STATE_NONE_OR_FAIL) {	
					deleteDb();
					cstate = STATE_UNKNOWN;
				}
				break;
				
			}
			m.getFuture().onResponse(null);
			
		} catch (Exception e) {
			m.getFuture().onErrorResponse(e);
		}		
	}

	/*
	 * =============================================================================
	 * database functions
	 * =============================================================================
	 */
	 private DbInstance currentDb;
	 /**
	  * Set by openDb and createDb and cleared by closeDb; openDb returns false while it is set.
	  */
	 protected Indexer index;
	 
	 /** thread updating database in the background. 
	  * IMPORTANT! PLEASE DO NOT ADD OTHER THREADS MANIPULATING
	  * DATABASE HERE!*/
	 private BackroundUpdate background;
	 private final PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

	 
	 
	 /**
	  * Returns false without changing any field when an index is already loaded or the path holds
	  * no existing database. A missing path or an open failure is logged and rethrown.
	  */
	 private boolean openDb() throws GameDatabaseError {
		 try {
			 if (this.index != null)
				 return false;
			 
			 checkDbInfo();
			 String path = settings.getDatabasePath();
			 DbInstance inst = DbInstance.openDatabase(new File(path));
			 if (inst == null || !inst.exists()) {
					return false;
				}
			 currentDb = inst;
			 index = currentDb.getIndexer();
			 return true;
		 } catch (GameDatabaseError ex) {
			 GameDatabaseError.storeToLog("Cannot open database", ex);
			 throw ex;
		 }
	 }
	 
	 /**
	  * Unlike openDb, this turns every GameDatabaseError into false after logging it, including an
	  * empty path reported by checkDbInfo. The roots are read once for createDatabase and again by
	  * reloadRoots, which loads them into the new index.
	  */
	 private boolean createDb() {
		 try {
			 checkDbInfo();
			 String path = settings.getDatabasePath();
			 List<SearchRoot> roots = settings.getSearchPath();
			 this.currentDb = DbInstance.createDatabase(path, roots);
			 index = currentDb.getIndexer();
			 reloadRoots();
			 return true;
		 } catch (GameDatabaseError ex) {
			 GameDatabaseError.storeToLog("Cannot create database", ex);
			 return false;
		 }
	 }
	 
	 /**
	  * A failed manualUpdate is only logged; the background thread is started anyway.
	  */
	 private void startUpdateDb() {
		 try {
			index.manualUpdate();
		} catch (GameDatabaseError e) {
			GameDatabaseError.storeToLog("cannot start update", e);
		}
		 this.setBackgroundActive(true);
	 }
	 
	 private void enableUpdateDb() {
		 setBackgroundActive(true);
	 }
		
	 private void disableUpdateDb() {
		 this.waitBackgroundUpdateStop();
	 }
		 
	 
	 
	 
	 /**
	  * Failures are logged and swallowed, so a reconfigure still re-enables updating afterwards.
	  */
	 private void reloadRoots() {
		 try {
			 List<SearchRoot> roots = settings.getSearchPath();
			 this.index.updateRoots(roots, null);
		 } catch (GameDatabaseError ex) {
			 GameDatabaseError.storeToLog("Root update failed", ex);
		 }
	 }
	 
	 /**
	  * The indexer is disposed before the database is closed, and both references are cleared so
	  * that openDb can run again.
	  */
	 private void closeDb() {
		 if (this.index != null) {
			 this.index.dispose();
			 this.index = null;
		 }
		 if (this.currentDb != null) {
			 currentDb.close(false);
			 this.currentDb = null;
		 }
	 }
	 
	 private void deleteDb() {
		 try {
			String path = settings.getDatabasePath();
			DatabaseFactory factory = DbInstance.getFactory();
			factory.delete(new File(path));
		} catch (GameDatabaseError ex) {
			GameDatabaseError.storeToLog("Deleting database", ex);
		} 
	 }

	 protected void checkDbInfo() throws GameDatabaseError { 
		if (!this.isDatabasePathAvailable()) {
			throw new GameDatabaseError("Database path missing");
		}
	}
	protected boolean isDatabasePathAvailable() {
		String path = settings.getDatabasePath();
		return path != null && path.length() > 0;
	}
	


	/**
	 * update files that have been changed
	 * @param cancel cancel tester
	 */
	protected void updateChangeQueue(CancelStatus cancel) {
		// Runs only when files are queued and an index is open, and passes the whole queue to
		// updateDirCanonical. After an interrupt the flag is set again, so on the background
		// thread the next sleep throws and ends its loop.
		if(  this.updateQueue.size() > 0) {
			if(this.index != null) {
				try {
					this.index.updateDirCanonical(cancel, updateQueue);
				} catch (InterruptedException ex) {
					GameDatabaseError.storeToLog("Error in change update", ex);
					Thread.currentThread().interrupt();
				}
				
			}
		}
	}

	/**
	 * Cancels the thread, then joins it. An interrupt during the join is logged and the join is
	 * retried after 100 ms, so this returns only after the thread has exited and its finally has
	 * called backgroundDone.
	 */
	protected void waitBackgroundUpdateStop() {
		setBackgroundActive(false);
		if (!isBackgroundActive())
			return;
		
		while(true) {
			try {
				Thread bg = background;
				if (bg != null)
					bg.join();
				break;
			} catch (InterruptedException ex) {
				GameDatabaseError.storeToLog("Background stop interrupted.");
				try {
					Thread.sleep(100);
				} catch (InterruptedException ex1) {
					//ignore interruption
				}
			}
		}
	}
	
	/**
	 * Clears the reference under the same lock as setBackgroundActive, so the next start creates a
	 * fresh thread.
	 */
	synchronized void backgroundDone() {
		background = null;
	}
	

	
	/**
	 * Start creates a thread only when none is referenced, so repeated enables keep a single
	 * thread. Stop cancels through the flag and an interrupt but does not wait;
	 * waitBackgroundUpdateStop adds the wait.
	 */
	private  synchronized void setBackgroundActive(boolean target) {
		targetExecute = target; // this to cancel while not running
		if (targetExecute)
			GameDatabaseError.storeToLog("Starting background update.");
		else
			GameDatabaseError.storeToLog("Stopping background update.");

		if (targetExecute) { 	// start
			if (isBackgroundActive() == false) {			
				background = new BackroundUpdate();
				background.start();
			} 
		} else { 	// stop
			if (isBackgroundActive() && background !=null) {
				background.cancel();
			}
		}
	}
	
		
	
	private synchronized boolean isBackgroundActive() {
		return background != null;
	}
	
	/**
	 * The background indexing thread, which is also the CancelStatus passed into the indexer, so
	 * cancellation checks see cancelBackground and the interrupt flag.
	 */
	class BackroundUpdate extends Thread implements CancelStatus {
		long lastSleep = -1;
		private  boolean cancelBackground;
		public void run() {
			this.setPriority(MIN_PRIORITY);
			try {
				 
			while (true) {
				try {
					long age = index.updateAge();
					int period = settings.getBackgroundUpdate();
					// The period is in hours. With a setting of 24, a cycle needs an age above
					// 24*60*60*1000 = 86,400,000 ms. A period of 0 or less disables timed cycles,
					// leaving only an age of Long.MAX_VALUE to trigger one.
					if ((period > 0 
							&& age > period * 60* 60*1000L)
							|| age == Long.MAX_VALUE) {
						index.updateBackground(this, updateQueue);
						GameDatabaseError.storeToLog("Background update cycle completed.");
					}
					// Five 3 s sleeps, each followed by a queue drain, so file changes are picked
					// up about every 3 s and the age is checked again about every 15 s.
					for (int ct=0;ct<5;ct++) {
						sleep(3000);
						updateChangeQueue(this);
					}
	 			} catch (InterruptedException e) {
					GameDatabaseError.storeToLog("Update interrupted");
					break;
				}catch (GameDatabaseError e) {
					GameDatabaseError.storeToLog("Background update failed", e);
					try {
						sleep(3000);
					} catch (InterruptedException ex) {
						GameDatabaseError.storeToLog("Update interrupted");
						break;
					}
				} 
			}
			} catch (Error e) {
				// ThreadDeath is the cancel path used by checkCancel and updateSleep, so only
				// other Errors are logged. All are rethrown, and finally still clears the
				// reference.
				if (!(e instanceof ThreadDeath)) {
					GameDatabaseError.storeToLog("Update Error", e);
				}
				throw e;
			} finally {
				backgroundDone();
			}
		}
		
		/**
		 * Thread.interrupted() also clears the current thread's interrupt flag, so an interrupt is
		 * reported by one call only; cancelBackground keeps a cancel visible afterwards.
		 */
		public boolean isCancelled() {
			return cancelBackground || interrupted();
		}

		/**
		 * Progress is not tracked for background cycles: the setters ignore their input and the
		 * getters report 0.
		 */
		public void setPhase(String phase) {
			
		}

		public void setProgress(int progress) {
			
		}

		public int getProgressMax() {
			return 0;
		}

		public int getProgress() {
			return 0;
		}

		public void setProgressMax(int max) {
			
		}

		public void clear() {
			cancelBackground = false;
		}

		/* 
		 * ===================================================================
		 * internal methods
		 * ===================================================================
		 */

		
		private void updateSleep(CancelStatus cancel) {
			// Throttles the low-priority thread. A call sleeps 25 ms only when more than 50 ms
			// have passed since the last sleep began, so calls 30 ms apart sleep on every second
			// call. An interrupt during the sleep becomes ThreadDeath.
			try {
				long ctime = System.currentTimeMillis();
				if (ctime - lastSleep > 50) {
					Thread.sleep(25);
					lastSleep = ctime;
				}
			}catch (InterruptedException ex) {
				throw new ThreadDeath();
			}
		}
		/**
		 * Throttles first, then aborts the current work by throwing ThreadDeath when cancelled.
		 */
		public void checkCancel() {
			updateSleep(this);
			if (isCancelled())
				throw new ThreadDeath();
		}
		
		/**
		 * Sets the flag and interrupts, so a thread blocked in sleep also wakes and exits.
		 */
		public void cancel() {
			cancelBackground = true;
			this.interrupt();
		}
	}

	/**
	 * Listeners are held by the shared PropertyChangeSupport, with this manager as the event
	 * source.
	 */
	public void addPropertyChangeListener(PropertyChangeListener l) {
		propertyChangeSupport.addPropertyChangeListener(l);
	}

	public void removePropertyChangeListener(PropertyChangeListener l) {
		propertyChangeSupport.removePropertyChangeListener(l);
	}

}
