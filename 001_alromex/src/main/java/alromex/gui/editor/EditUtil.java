package alromex.gui.editor;

import alromex.gui.Utilities;

/**
 * String lookup of the editor panels.
 */
public final class EditUtil {

	/**
	 * Not instantiated; only the static lookup is used.
	 */
	private EditUtil() {
	}

	/**
	 * Returns a string of the editor texts, the same as Utilities.getEditString.
	 */
	public static String getString(String key) {
		return Utilities.getEditString(key);
	}
}
