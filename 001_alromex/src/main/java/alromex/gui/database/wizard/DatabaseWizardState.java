package alromex.gui.database.wizard;

import alromex.gui.Utilities;
import alromex.gui.database.DatabaseSettings;
import alromex.gui.database.DbManager;
import alromex.gui.database.SearchManager;
import alromex.gui.editor.BaseWizardException;
import alromex.gui.editor.BaseWizardPage;
import alromex.gui.editor.BaseWizardState;

/**
 * Wizard for setting up the game database: the folders whose game records
 * are indexed. Finishing stores the folders and creates the database, or
 * updates an open one to the new folders.
 */
public class DatabaseWizardState extends BaseWizardState
{
    private final SearchDirPage searchDirPage = new SearchDirPage();

    /**
     * Must create all pages for the editor.
     */
    public BaseWizardPage[] createAllPages()
    {
        // The wizard has this single page.
        return new BaseWizardPage[] { searchDirPage };
    }

    /**
     * Loads the folders of the current settings into the page.
     */
    public void start()
    {
        // The page shows the stored folders each time the wizard starts.
        searchDirPage.setSearchPaths(DatabaseSettings.getDatabaseSettings().getSearchPath());
    }

    /**
     * Stores the folders. A database not set up yet goes to the default place
     * and is created; an open one reindexes its folders.
     */
    public void finish()
        throws BaseWizardException
    {
        DatabaseSettings set = DatabaseSettings.getDatabaseSettings();
        DbManager manager = DbManager.getDbManager();
        // A configured database keeps its path; only a new one is placed at the default path.
        if (!manager.isConfigured())
            set.setDatabasePath(set.getDefaultDbPath().getPath());
        set.setSearchPath(searchDirPage.getSearchPaths());
        // Only an open database is reconfigured; every other state, even a configured but closed
        // one, leads to create.
        if (manager.getCurrentState() == SearchManager.STATE_OPEN)
            manager.reconfig();
        else
            manager.create();
    }

    /**
     * Returns the correct help keyword to show for
     * this dialog.
     */
    public String getDialogHelpId()
    {
        return "alromex.dialogs.databasesetup";
    }

    /**
     * Get the title for the wizard dialog
     */
    public String getTitle()
    {
        return Utilities.getString("alromex/text/WizardText", "DBCREATE_WIZARD_TITLE");
    }
}
