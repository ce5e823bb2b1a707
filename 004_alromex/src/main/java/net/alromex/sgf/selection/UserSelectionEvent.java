/*
 * Event passed to selection listeners; its source is the UserSelection that changed.
 */
package net.alromex.sgf.selection;

import java.util.EventObject;

public class UserSelectionEvent extends EventObject {
	public UserSelectionEvent(UserSelection view) {
		super(view);
	}
}
