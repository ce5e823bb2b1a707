package alromex.gui.browse;

import java.util.EventListener;

/**
 * Listener for selection changes in a BrowsePanel.
 */
public interface BrowseSelectionListener extends EventListener
{
	/**
	 * @param e the selection change
	 */
	void browseSelectionChange(BrowseSelectionEvent e);
}
