package alromex.gui.database;

import alromex.gui.FrameManager;
import alromex.gui.GameView;
import alromex.gui.GuiUtil;
import alromex.gui.Utilities;
import alromex.gui.database.wizard.DatabaseWizardState;
import alromex.gui.editor.BaseFrame;
import alromex.gui.editor.BaseWizardDialog;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.swing.JOptionPane;

import net.alromex.database.DbConnection;
import net.alromex.database.DbInstance;
import net.alromex.database.DbStatus;
import net.alromex.database.GameDatabaseError;
import net.alromex.database.Indexer;
import net.alromex.database.h2.H2Factory;
import net.alromex.sgf.BoardArea;
import net.alromex.sgf.Game;
import net.alromex.sgf.Node;
import net.alromex.sgf.search.Search;
import net.alromex.sgf.search.SearchException;
import net.alromex.sgf.search.SearchPatternBoard;
import net.alromex.sgf.view.AbstractBoard;

/**
 * Game database functionality, ie search for common patterns in
 * game database.
 *
 */
public class DbManager extends SearchManager {
    
    /** the default ignore limit for fuzzy pattern searches */
    static final int DEFAULT_IGNORE_LIMIT = 350;
    
    /** the window containing the database status */
    private BaseFrame statusFrame;
    
    /** the component viewing the status */
    private DatabaseSetupPanel setupPanel;
    
    /** the search result panel which displays the results */
    private BaseFrame searchResultFrame;
    
    /** the component viewing the search results */
    private SearchResultPanel resultPanel;
    
    /** the singleton database manager instance */
    private static DbManager manager;
    
    /**
     * Get the singleton search manager instance.
     * @return manager
     */
    public static synchronized DbManager getDbManager() {
        if (manager == null) {
            manager = new DbManager();
        }
        return manager;
    }
    
    /**
     * Manager constructor.
     */
    protected DbManager() {
        DbInstance.setFactory(new H2Factory());
    }
    
    /**
     * Open the database.
     */
    public void startSearchManager() {
        open();
    }

    /**
     * Close the database, waiting at most two seconds.
     */
    public void stopDbManager() {
        try {
            // Failures, interrupts and a close taking over two seconds are all ignored so that
            // shutdown goes on.
            close().get(2000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException ex) {
        } catch (ExecutionException ex) {
        } catch (TimeoutException ex) {
        }
    }

    /**
     * Create a new report task.
     * @param f file to report results to
     * @return report task
     */
    public DbReportTask createReportTask(File f) {
        return new DbReportTask(f, index);
    }
    
    /** 
     * Get the indexer. For internal use by indexer thread,
     * call from other threads is not safe!
     * @return indexer instance
     */
    public Indexer getIndexer() {
        return index;
    }
    
    /**
     * Predicate to check if database is configured.
     * @return true if configured, false otherwise
     */
    public boolean isConfigured() {
        return isDatabasePathAvailable();
    }
    
    /**
     * Get database status information.
     * @param dbPath database location
     * @return status object or <code>null</code> if no connection could be created
     */
    public DbStatus getDbStat(File dbPath) {
        DbConnection conn = null;
        try {
            DbInstance inst = DbInstance.openDatabase(dbPath);
            if (inst == null || !inst.exists()) {
                return new DbStatus(Utilities.getString("alromex/text/EditText",
                        "DBSETUP_DB_NOT_PRESENT"));
            }
            conn = inst.createDbConnection();
            if (conn == null) {
                return null;
            }
            DbStatus ok = conn.dbStat();
            return ok;
        } catch (GameDatabaseError e) {
            // A database error becomes a status message, so callers get null only when no
            // connection could be created.
            return new DbStatus("Database not usable:" + e.getMessage());
        } finally {
            // The connection is closed on every path, including the early null return and the
            // error.
            if (conn != null) {
                conn.close();
            }
        }
    }

    /** 
     * Get status text for database.
     * @param path database location
     * @return any status message as a string
     */
    public String databaseStatus(String path) {
        StringBuilder msg = new StringBuilder();
        DbStatus stat = getDbStat(new File(path));
        if (stat == null) {
            msg.append(Utilities.getString("alromex/text/EditText",
                    "DBSETUP_NO_DB")).append("\n");
        } else if (stat.msg != null) {
            msg.append(stat.msg);
        } else {
            msg.append(MessageFormat.format(Utilities.getString("alromex/text/EditText",
                    "DBSETUP_CREATED"), stat.dates[0])).append("\n");
            // dates[2] is shown as update completion and dates[1] as update start; when no start
            // date is present, bstat[0] chooses between the update needed and not going messages.
            if (stat.dates[2] != null) {
                msg.append(MessageFormat.format(Utilities.getString("alromex/text/EditText",
                        "DBSETUP_UPDATE_COMPLETE"), stat.dates[2])).append("\n");
            } else {
                msg.append(Utilities.getString("alromex/text/EditText",
                "DBSETUP_UPDATE_NOT_COMPLETE")).append("\n");
            }
            if (stat.dates[1] != null) {
                msg.append(MessageFormat.format(Utilities.getString("alromex/text/EditText",
                        "DBSETUP_UPDATE_STARTED"), stat.dates[1])).append("\n");
            } else if (stat.bstat[0]) {
                msg.append(Utilities.getString("alromex/text/EditText",
                "DBSETUP_UPDATE_NEEDED")).append("\n");
            } else {
                msg.append(Utilities.getString("alromex/text/EditText",
                "DBSETUP_UPDATE_NOT_GOING")).append("\n");                
            }
            msg.append(MessageFormat.format(Utilities.getString("alromex/text/EditText",
                    "DBSETUP_CONTENT"), stat.sizes[0], stat.sizes[1],
                    stat.sizes[2])).append("\n");
        }
        return msg.toString();
    }
    
    /**
     * Show the status dialog (called from Swing thread)
     */
    public void showStatusDialog() {
        
        // Built once on first use and reused afterwards; called on the Swing thread, so there is
        // no locking.
        if (statusFrame == null) {
            setupPanel = new DatabaseSetupPanel();
            statusFrame = new BaseFrame(setupPanel);
            GuiUtil.setSearchIcon(statusFrame);
            FrameManager.getFrameManager().addTopLevelFrame(statusFrame);
        }
        setupPanel.putNewValue("");
        GuiUtil.restoreFrame(statusFrame);
    }

    /**
     * Show the dialog for changing database location and other configuration values.
     * @param parent the parent component of the new dialog
     */
    public void showConfigurationDialog(Component parent) {
        BaseWizardDialog modalWizarddDialog = BaseWizardDialog.createDialog(parent, true);
        modalWizarddDialog.setWizard(new DatabaseWizardState());
        modalWizarddDialog.show();
        
    }
    
    /**
     * Search the database for games matching the position in the given area.
     * @param view the game view
     * @param node the node
     * @param area the area
     */
    public void searchPosition(GameView view, Node node, BoardArea area) {
        boolean dbLoadOk = false;
        boolean dbTryCreate = true;
        if (isDatabasePathAvailable()) {
            try {
                Future<?> f = open();
                // Blocks the calling thread until open finishes; an ExecutionException carries the
                // cause of a failed open.
                f.get(); // ignore task object, but wait for the indexer to start up
                // Only STATE_OPEN counts as a usable database; any other state falls through to the
                // dialogs below.
                if (getCurrentState() == STATE_OPEN) {
                    dbLoadOk = true;
                }
            } catch (ExecutionException ee) {
                Throwable t = ee.getCause();
                // Only a locked database suppresses the offer to configure a new one; any other
                // failure leads to that offer.
                if ((Object)t instanceof SearchException) {
                    SearchException e = (SearchException)(Object)t;
                    if (e.isDbLockedError()) {
                        dbTryCreate = false;
                    }
                }
            } catch (InterruptedException ex) {
                // On interrupt the search is abandoned silently, with no dialog.
                return;
            }
        }
        if (!dbLoadOk) {
            String title = Utilities.getString("alromex/text/EditText",
                    "DBSEARCH_PATTERN_SEARCH_CAP");
            if (!dbTryCreate) {
                JOptionPane.showMessageDialog(view.getParent(), "<html>" +
                        Utilities.getString("alromex/text/EditText",
                        "DBSEARCH_DB_LOCKED"), title, JOptionPane.ERROR_MESSAGE);
            } else {
                int res = JOptionPane.showOptionDialog(view.getParent(), "<html>" +
                        Utilities.getString("alromex/text/EditText",
                        "DBSEARCH_DB_NOTCREATED"), title, JOptionPane.YES_NO_OPTION, 
                        JOptionPane.WARNING_MESSAGE, null, null, null);
                // The configuration dialog opens only when the user answers yes; the search itself
                // is not retried afterwards.
                if (res != JOptionPane.YES_OPTION) {
                    return;
                }
                showConfigurationDialog(view.getParent());
            }
            return;
        }

        BackgroundSearch s = searchFuzzyPosition(view.getGame(), node, area);
        // The result frame and panel are built once and reused, so later searches replace the
        // panel content.
        if (searchResultFrame == null) {
            resultPanel = new SearchResultPanel();
            searchResultFrame = new BaseFrame(resultPanel, 1.25);
            GuiUtil.setSearchIcon(searchResultFrame);
            FrameManager.getFrameManager().addTopLevelFrame(searchResultFrame);
        }
        resultPanel.putNewValue(s);
        GuiUtil.restoreFrame(searchResultFrame);
    }

    /**
     * Fuzzy search operation.
     * @param game the game
     * @param node the node
     * @param area the area
     * @return search object
     */
    protected BackgroundSearch searchFuzzyPosition(Game game, Node node, BoardArea area) {
        // Fuzzy search over the whole database, using the ignore limit of 350.
        SearchPatternBoard pat = new SearchPatternBoard(game, node, area, true,
                DEFAULT_IGNORE_LIMIT, 1, 0);
        BackgroundSearch s = createFullSearch(pat);
        return s;
    }
    
    /**
     * Exact search operation.
     * @param res the original search
     * @param area the pattern board
     * @return search object
     */
    protected BackgroundSearch searchExcatPosition(Search res, AbstractBoard area) {
        // Exact search limited to the results of an earlier search.
        SearchPatternBoard pat = new SearchPatternBoard(area, true, 1, 1, 0);
        BackgroundSearch s = createSubSearch(res, pat);
        return s;
    }
    
    /**
     * Add a file or file directory to the update queue. Will be processed in background thread
     * @param f file to scan
     */
    public void queueFileUpdate(File f) {
        // A changed file queues its whole directory, and the canonical path is used so the same
        // directory reached by different paths gives the same entry.
        if (f.isFile()) {
            f = f.getParentFile();
        }
        try {
            File c = f.getCanonicalFile();
            GameDatabaseError.storeToLog("Modified directory: "  + c);
            updateQueue.add(c);
        } catch (IOException e) {
            /* swallow, probably not a good file anyway */
        }
    }
}
