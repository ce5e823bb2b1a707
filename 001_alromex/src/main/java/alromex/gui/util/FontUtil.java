package alromex.gui.util;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;

/**
 * Font families, their faces and fallback fonts for characters a font cannot display. The
 * installed fonts are read once.
 */
public final class FontUtil {
    private static ArrayList<String> families;
    private static HashMap<String, ArrayList<Font>> faces;
    private static Font[] allFonts;
    private static final Font DIALOG = new Font(Font.DIALOG, Font.PLAIN, 1);
    /** Fallback font found for each character asked so far */
    private static final HashMap<Character, Font> fallback = new HashMap<Character, Font>();

    private FontUtil() {
    }

    private static synchronized void load() {
        // allFonts marks loading as done; load is synchronized, so the fonts are read only once.
        if (allFonts != null) {
            return;
        }
        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        // English names match the keys of faces, which also use getFamily(Locale.ENGLISH).
        families = new ArrayList<String>(Arrays.asList(ge.getAvailableFontFamilyNames(Locale.ENGLISH)));
        allFonts = ge.getAllFonts();
        faces = new HashMap<String, ArrayList<Font>>();
        for (Font f : allFonts) {
            String fam = f.getFamily(Locale.ENGLISH);
            ArrayList<Font> l = faces.get(fam);
            if (l == null) {
                l = new ArrayList<Font>();
                faces.put(fam, l);
            }
            l.add(f);
        }
    }

    /**
     * Gets the names of all font families, in the form used to create fonts.
     */
    public static ArrayList<String> getFontFamilies() {
        load();
        // A copy, so callers cannot change the cached list.
        return new ArrayList<String>(families);
    }

    /**
     * Gets the faces (Font objects of size 1) of a family, null if the family is unknown.
     */
    public static synchronized ArrayList getFamilyFaces(String family) {
        load();
        ArrayList<Font> l = faces.get(family);
        return l == null ? null : new ArrayList<Font>(l);
    }

    /**
     * Gets a font (size 1) that can display the character: the logical Dialog font if it can,
     * otherwise the first installed font that can, otherwise Dialog.
     */
    public static synchronized Font getFont(char c) {
        // The result, Dialog included, is cached, so each character is searched once; the cache
        // grows with every distinct character asked.
        Font f = fallback.get(c);
        if (f == null) {
            load();
            f = DIALOG;
            if (!DIALOG.canDisplay(c)) {
                // The first font in the order given by getAllFonts wins.
                for (Font af : allFonts) {
                    if (af.canDisplay(c)) {
                        f = af;
                        break;
                    }
                }
            }
            fallback.put(c, f);
        }
        return f;
    }
}
