/*
 * Runs an index search as a background task with a progress bar, and reports whether a search is
 * running through a bound property. start creates a SearchExecution, sets a non-null status, then
 * hands the task to GuiUtil.executeBlocking. run notifies DbManager and calls the inherited
 * doSearch. runAfter sets the status to null, which also drops the task so cancelSearch then does
 * nothing.
 */
package alromex.gui.database;

import alromex.gui.GuiUtil;
import alromex.gui.util.MonitoredExecution;
import alromex.gui.util.PostExecution;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.JProgressBar;

import net.alromex.database.DbSearch;
import net.alromex.database.Indexer;
import net.alromex.database.SearchGameFilter;

public class BackgroundSearch extends DbSearch
{
	private SearchExecution currentSearch;
	private String resultStatus;

	public BackgroundSearch(Indexer inx, SearchGameFilter f)
	{
		super(inx, f);
	}

	public void start(JProgressBar bar)
	{
		currentSearch = new SearchExecution(bar);
		// Setting a non-null status before execution makes isSearchOngoing true and fires the
		// ongoing event with old null, new "Init".
		setSearchStatus("Init", 0);
		GuiUtil.executeBlocking(null, currentSearch);
	}

	public boolean isSearchOngoing()
	{
		return resultStatus != null;
	}

	public void cancelSearch()
	{
		// Read once into a local because setSearchStatus(null) can clear the field between the
		// null check and the cancel call.
		SearchExecution task = currentSearch;
		if(task != null)
		{
			task.cancel();
		}
	}

	protected void setSearchStatus(String stat, float completed)
	{
		if(stat == null)
		{
			currentSearch = null;
		}
		if(stat != resultStatus)
		{
			String oldStat = resultStatus;
			resultStatus = stat;
			// Fires only when the ongoing state flips: going from "Init" to another text sends
			// nothing, while any text to null sends one event.
			if((oldStat != null) != (resultStatus != null))
			{
				propertyChangeSupport
						.firePropertyChange(PROPERTY_SEARCH_ONGOING, oldStat, resultStatus);
			}
		}
	}

	public String getResultStatus()
	{
		return resultStatus;
	}

	class SearchExecution extends MonitoredExecution implements PostExecution
	{
		SearchExecution(JProgressBar bar)
		{
			super(bar);
		}

		@Override
		public void run()
		{
			DbManager.getDbManager().searchStarted(true);
			try
			{
				setProgress(0);
				doSearch(this);
			}
			finally
			{
				// Reset in finally so the bar returns to zero even when doSearch throws.
				setProgress(0);
			}
		}

		public void runAfter()
		{
			DbManager.getDbManager().searchStarted(false);
			setSearchStatus(null, 1);
		}

	}

	public static final String PROPERTY_SEARCH_ONGOING = "searchOngoing";

	private final PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

	public void addPropertyChangeListener(PropertyChangeListener l)
	{
		propertyChangeSupport.addPropertyChangeListener(l);
	}

	public void removePropertyChangeListener(PropertyChangeListener l)
	{
		propertyChangeSupport.removePropertyChangeListener(l);
	}

}
