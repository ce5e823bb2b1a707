/*
 * Callback interface that UserSelection calls through fireUserSelectionModified.
 */
package net.alromex.sgf.selection;

import java.util.EventListener;

public interface UserSelectionListener extends EventListener {

	public void selectionModified(UserSelectionEvent event);
}
