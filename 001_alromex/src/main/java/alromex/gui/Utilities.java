package alromex.gui;

import java.awt.Color;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import net.alromex.sgf.SGFUtil;

/**
 * Localized resource strings and a few small GUI helpers.
 * <p>
 * Strings are kept in property bundles below alromex/text, one bundle per storage name (for
 * example "alromex/text/GuiText"). A missing key gives null. SgfText follows the SGF language,
 * the other bundles the default locale.
 * <p>
 * Translation support: strings edited by a translator are kept per storage in
 * &lt;storage name&gt;_&lt;locale&gt;.properties of the configuration folder, and they replace the
 * bundle text while translation or translation use is enabled. With translation enabled, every
 * string also ends with a private-use character that getMarkedString maps back to its storage and
 * key, so the developer tools can find the source of any text shown.
 */
public final class Utilities
{
	private static final String GUI_TEXT = "alromex/text/GuiText";
	private static final String EDIT_TEXT = "alromex/text/EditText";
	private static final String FORMAT_TEXT = "alromex/text/FormatText";
	private static final String WIZARD_TEXT = "alromex/text/WizardText";
	private static final String SGF_TEXT = "alromex/text/SgfText";
	/**
	 * Accelerators, not translated and not distributed with the translations.
	 */
	private static final String KEY_TEXT = "alromex/text/KeyText";

	/**
	 * The storages a translation consists of.
	 */
	private static final String[] distributed = {
		GUI_TEXT, EDIT_TEXT, FORMAT_TEXT, WIZARD_TEXT, SGF_TEXT };

	/**
	 * The locale of the bundle files without a locale suffix.
	 */
	private static final Locale referenceLocale = Locale.ENGLISH;

	/**
	 * Marks use the private-use area of the BMP first, then plane 15.
	 */
	private static final int markBmpStart = 0xE000;
	/**
	 * 0xF900 - 0xE000 = 6400 marks fit in the BMP before plane 15 is used.
	 */
	private static final int markBmpCount = 0xF900 - 0xE000;
	private static final int markPlaneStart = 0xF0000;

	/**
	 * Created once when the class loads and shared by all drops.
	 */
	private static final DataFlavor uriListFlavor = createUriListFlavor();

	/**
	 * Null means SgfText follows the default locale.
	 */
	private static Locale sgfLocale = null;

	private static Locale translationLocale = Locale.getDefault();
	private static boolean translationEnabled = false;
	private static boolean translationUseEnabled = false;

	/**
	 * Translated strings of translationLocale, loaded on first use per storage.
	 */
	private static final HashMap<String, Properties> translations = new HashMap<String, Properties>();

	/**
	 * Mark index of each storage and key, and the storage and key of each index.
	 */
	private static final HashMap<String, Integer> markIndex = new HashMap<String, Integer>();
	private static final ArrayList<String[]> markTargets = new ArrayList<String[]>();

	private Utilities() {
	}

	// ------------------------------------------------------------------
	// String lookup

	/**
	 * Returns the string of key from the storage, or null if it is missing. With translation
	 * enabled the string carries the mark of storage and key at its end.
	 */
	public static String getString(String storage, String key) {
		String s = getStringUnmark(storage, key);
		if (s == null || !translationEnabled)
			return s;
		// Character.toChars is needed because plane-15 marks are a surrogate pair, so a mark adds
		// one or two chars.
		return s + new String(Character.toChars(getMark(storage, key)));
	}

	/**
	 * Returns the strings of the keys from the storage, in the order of the keys.
	 */
	public static String[] getString(String storage, String[] keys) {
		String[] res = new String[keys.length];
		for (int ct = 0; ct < keys.length; ct++)
			res[ct] = getString(storage, keys[ct]);
		return res;
	}

	/**
	 * Returns a string of the general GUI texts.
	 */
	public static String getString(String key) {
		return getString(GUI_TEXT, key);
	}

	/**
	 * Returns a string of the editor texts.
	 */
	public static String getEditString(String key) {
		return getString(EDIT_TEXT, key);
	}

	/**
	 * Returns a string of the texts that go into game records and exports, in the SGF language.
	 */
	public static String getSgfString(String key) {
		return getString(SGF_TEXT, key);
	}

	/**
	 * Returns the name of an SGF property, or with the suffix "_TT" its explanation.
	 */
	public static String getPropertyString(String id) {
		return getString(SGF_TEXT, "P_" + id);
	}

	/**
	 * Returns an action text, ACTION_&lt;name&gt;_NAME, _TT, _MN or _ICON. An icon is a file name,
	 * so it is never marked.
	 */
	public static String getActionString(String key) {
		if (key.endsWith("_ICON"))
			return getStringUnmark(GUI_TEXT, key);
		return getString(GUI_TEXT, key);
	}

	/**
	 * Returns the accelerator of an action or menu key in the form "standard|window" that
	 * ActionBase splits, or null if the key has none. "shortcut" stands for the menu shortcut
	 * modifier of the platform.
	 */
	public static String getAccelerator(String key) {
		// Accelerators always use the default locale and never consult translations or marks.
		String val = getBundleString(KEY_TEXT, key, Locale.getDefault());
		if (val == null)
			return null;
		// For example "shortcut O" becomes "meta O" on Mac and "ctrl O" elsewhere.
		return val.replace("shortcut", isMac() ? "meta" : "ctrl");
	}

	/**
	 * Returns an error message. A missing message gives the key itself.
	 */
	public static String getErrorMsg(String key) {
		String msg = getString(GUI_TEXT, key);
		return msg != null ? msg : key;
	}

	/**
	 * Returns an error message with its {n} fields filled from args. Null args leave the message
	 * as it is.
	 */
	public static String getErrorMsg(String key, Object[] args) {
		String msg = getErrorMsg(key);
		if (args == null)
			return msg;
		// MessageFormat treats single quotes as quoting, so a literal apostrophe needs '' in
		// messages used with args. Without args the text is returned unformatted.
		return MessageFormat.format(msg, args);
	}

	/**
	 * Sets the language of the texts that go into game records; null follows the default locale.
	 */
	public static void setSgfLocale(Locale loc) {
		sgfLocale = loc;
	}

	/**
	 * Returns the current string without a mark: the translated string if translation or its use
	 * is enabled and the string has been translated, otherwise the bundle string. Null if missing.
	 */
	public static String getStringUnmark(String storage, String key) {
		if (translationEnabled || translationUseEnabled) {
			// A translated key wins. A key without a translation falls back to the bundle.
			String s = getTranslations(storage).getProperty(key);
			if (s != null)
				return s;
		}
		// Only SgfText follows sgfLocale. The other storages and a null sgfLocale use the default
		// locale.
		return getBundleString(storage, key,
			storage.equals(SGF_TEXT) && sgfLocale != null ? sgfLocale : Locale.getDefault());
	}

	/**
	 * Returns the string of the reference (English) bundle, or null if missing.
	 */
	public static String getDefaultString(String storage, String key) {
		try {
			// Locale.ROOT reads only the file without a locale suffix.
			return ResourceBundle.getBundle(bundleName(storage), Locale.ROOT,
				ResourceBundle.Control.getNoFallbackControl(
					ResourceBundle.Control.FORMAT_PROPERTIES)).getString(key);
		} catch (MissingResourceException e) {
			return null;
		}
	}

	private static String getBundleString(String storage, String key, Locale loc) {
		try {
			// With no fallback to the default locale, a key missing in loc's file still comes from
			// the base (English) file through the parent chain.
			return ResourceBundle.getBundle(bundleName(storage), loc,
				ResourceBundle.Control.getNoFallbackControl(
					ResourceBundle.Control.FORMAT_PROPERTIES)).getString(key);
		} catch (MissingResourceException e) {
			return null;
		}
	}

	private static String bundleName(String storage) {
		return storage.replace('/', '.');
	}

	// ------------------------------------------------------------------
	// Translation

	/**
	 * Enables or disables translation: marked strings and the translated strings of loc.
	 */
	public static void setTranslationEnabled(Locale loc, boolean enabled) {
		synchronized (translations) {
			// Cached translations belong to the old locale's files, so they are dropped on a
			// locale change. The same locale keeps the cache.
			if (!loc.equals(translationLocale))
				translations.clear();
			translationLocale = loc;
		}
		translationEnabled = enabled;
	}

	public static boolean isTranslationEnabled() {
		return translationEnabled;
	}

	/**
	 * Enables or disables the use of the translated strings without marks.
	 */
	public static void setTranslationUseEnabled(boolean enabled) {
		translationUseEnabled = enabled;
	}

	public static boolean isTranslationUseEnabled() {
		return translationUseEnabled;
	}

	/**
	 * Returns {storage, key} of a mark character, or null if the code point is no mark.
	 */
	public static String[] getMarkedString(int codePoint) {
		int inx;
		// Reverses getMark. Any code point from 0xF0000 upwards is read as a mark, and an index
		// not yet handed out gives null.
		if (codePoint >= markBmpStart && codePoint < markBmpStart + markBmpCount)
			inx = codePoint - markBmpStart;
		else if (codePoint >= markPlaneStart)
			inx = markBmpCount + codePoint - markPlaneStart;
		else
			return null;
		synchronized (markTargets) {
			if (inx >= markTargets.size())
				return null;
			// The stored pair is cloned, so a caller cannot change what a mark points to.
			return markTargets.get(inx).clone();
		}
	}

	private static int getMark(String storage, String key) {
		// A newline separates storage and key in the lookup id.
		String id = storage + '\n' + key;
		int inx;
		synchronized (markTargets) {
			Integer i = markIndex.get(id);
			if (i == null) {
				// Indexes are handed out in order of first request and never removed, so a mark
				// stays valid for the rest of the process.
				i = markTargets.size();
				markIndex.put(id, i);
				markTargets.add(new String[] { storage, key });
			}
			inx = i;
		}
		// Index to code point, for example index 5 gives 0xE005 and index 6400 (markBmpCount)
		// gives 0xF0000, the first mark in plane 15.
		return inx < markBmpCount ? markBmpStart + inx : markPlaneStart + inx - markBmpCount;
	}

	/**
	 * Sets the translation of a string, or removes it with a null value, and saves the
	 * translations of the storage.
	 */
	public static void setTranslatedString(String storage, String key, String value) {
		synchronized (translations) {
			Properties p = getTranslations(storage);
			if (value == null)
				p.remove(key);
			else
				p.setProperty(key, value);
			// Saving inside the translations lock keeps concurrent edits from writing the same
			// file at once.
			Writer w = null;
			try {
				w = new OutputStreamWriter(new FileOutputStream(getTranslationFile(storage)),
					StandardCharsets.UTF_8);
				// The whole storage is rewritten on every change. The header comment holds storage
				// and locale.
				p.store(w, storage + " " + translationLocale);
			} catch (IOException e) {
				SGFUtil.logWarning("Cannot save translation " + storage, e);
			} finally {
				if (w != null) {
					try {
						w.close();
					} catch (IOException e) {
						SGFUtil.logWarning("Cannot save translation " + storage, e);
					}
				}
			}
		}
	}

	private static Properties getTranslations(String storage) {
		synchronized (translations) {
			Properties p = translations.get(storage);
			if (p == null) {
				p = new Properties();
				File f = getTranslationFile(storage);
				if (f.exists()) {
					try (Reader r = new InputStreamReader(new FileInputStream(f),
						StandardCharsets.UTF_8)) {
						p.load(r);
					} catch (IOException e) {
						SGFUtil.logWarning("Cannot read translation " + f, e);
					}
				}
				// The Properties are cached even when the file is missing or reading failed, so
				// the file is read at most once per storage and locale.
				translations.put(storage, p);
			}
			return p;
		}
	}

	private static File getTranslationFile(String storage) {
		// For example "alromex/text/GuiText" with locale de gives GuiText_de.properties in the
		// configuration folder.
		String name = storage.substring(storage.lastIndexOf('/') + 1);
		return new File(GuiUtil.getConfDir(), name + "_" + translationLocale + ".properties");
	}

	/**
	 * Returns the locales that have distributed translations, the reference locale first.
	 */
	public static ArrayList<Locale> shownLocales() {
		ArrayList<Locale> res = new ArrayList<Locale>();
		res.add(referenceLocale);
		Locale[] all = Locale.getAvailableLocales();
		// Sorting by toString keeps the list order stable between runs.
		Arrays.sort(all, Comparator.comparing(Locale::toString));
		for (Locale loc : all) {
			// Locale.ROOT has an empty name and is skipped. A locale counts only if a GuiText file
			// exists for it.
			if (loc.toString().length() > 0 && !loc.equals(referenceLocale)
				&& Utilities.class.getResource(resourceName(GUI_TEXT, loc)) != null)
				res.add(loc);
		}
		return res;
	}

	/**
	 * Returns the strings distributed for a locale: storage -> (key -> text). Only the file of
	 * that locale is read, so a storage not translated gives an empty map.
	 */
	public static HashMap<String, HashMap<String, String>> getDistributedStrings(Locale loc) {
		HashMap<String, HashMap<String, String>> res = new HashMap<String, HashMap<String, String>>();
		for (String storage : distributed) {
			HashMap<String, String> strings = new HashMap<String, String>();
			InputStream in = Utilities.class.getResourceAsStream(resourceName(storage, loc));
			if (in != null) {
				Properties p = new Properties();
				try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
					p.load(r);
				} catch (IOException e) {
					SGFUtil.logWarning("Cannot read " + storage + " " + loc, e);
				}
				// Keys and texts are copied into a plain map. A read error leaves whatever was
				// loaded so far.
				for (String k : p.stringPropertyNames())
					strings.put(k, p.getProperty(k));
			}
			res.put(storage, strings);
		}
		return res;
	}

	private static String resourceName(String storage, Locale loc) {
		// The reference locale and ROOT map to the unsuffixed file, for example
		// "/alromex/text/GuiText.properties". Other locales get "_de" style suffixes.
		if (loc.equals(referenceLocale) || loc.equals(Locale.ROOT))
			return "/" + storage + ".properties";
		return "/" + storage + "_" + loc + ".properties";
	}

	// ------------------------------------------------------------------
	// GUI helpers

	/**
	 * Background of the editing areas: board surroundings, game tree, status and previews.
	 */
	public static Color getEditBackgroundColor() {
		// Copying the RGB value gives a plain Color rather than the class the look and feel
		// supplies.
		return new Color(UIManager.getColor("Panel.background").getRGB());
	}

	/**
	 * The neutral board colour.
	 */
	public static Color getDefaultColor() {
		return new Color(225, 210, 180);
	}

	/**
	 * Returns value as at least len digits, padded with leading zeros.
	 */
	public static String getFixedLengthValue(int value, int len) {
		// For example 7 with len 3 gives "007". Longer values are not shortened.
		StringBuilder sb = new StringBuilder(Integer.toString(value));
		while (sb.length() < len)
			sb.insert(0, '0');
		return sb.toString();
	}

	/**
	 * True for the main mouse button when it does not open a popup menu.
	 */
	public static boolean isFirstMouse(MouseEvent evt) {
		return SwingUtilities.isLeftMouseButton(evt) && !evt.isPopupTrigger();
	}

	/**
	 * Returns the text of the system clipboard as a reader, or null if it holds no text.
	 */
	public static Reader getClipboardReader() {
		Transferable t = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);
		// The clipboard content may be null or non-text. Both give null.
		if (t == null || !t.isDataFlavorSupported(DataFlavor.stringFlavor))
			return null;
		try {
			return new StringReader((String) t.getTransferData(DataFlavor.stringFlavor));
		} catch (UnsupportedFlavorException e) {
			SGFUtil.logWarning("Clipboard text not available", e);
		} catch (IOException e) {
			SGFUtil.logWarning("Clipboard text not available", e);
		}
		return null;
	}

	/**
	 * The text/uri-list flavour of dropped links, read as a Reader.
	 */
	public static DataFlavor mimeUriList() {
		return uriListFlavor;
	}

	private static DataFlavor createUriListFlavor() {
		try {
			// java.io.Reader is always present, so the exception is wrapped rather than declared.
			return new DataFlavor("text/uri-list;class=java.io.Reader");
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private static boolean isMac() {
		return System.getProperty("os.name").startsWith("Mac");
	}
}
