package alromex.gui.view;

import alromex.gui.GuiUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import net.alromex.sgf.property.ValueInfo;
import net.alromex.sgf.text.SgfTextUtil;

/**
 * Format the game information properties.
 */
public class FormattedProperty extends ArrayList<String[]> {
    /**
     * Large list of game info.
     */
    public final static HashSet<String> listLongInfo= new HashSet<String>();
    /**
     * Medium list of game info.
     */
    public final static HashSet<String> listMediumInfo= new HashSet<String>();
    /**
     * Long list of game information items.
     */
    public final static String[] LIST_LONG_ID=
                        { "PB", "BT", "PW", "WT", "GN", "DT", "EV", "RO", "TM", "HA", "RE" };
    /**
     * Medium list of game information items.
     */
    public final static String[] LIST_MEDIUM_ID=
                        { "PB", "PW", "GN", "DT", "EV", "RO", "TM", "HA", "RE" };
    /**
     * Number of mandatory items in the medium list.
    */
    public final static int LIST_MEDIUM_FIXED= 2;
    /**
     * Status identifiers.
    */
    public final static String[] STATUS_ID=
                        { "DT", "EV", "RO", "TM", "HA", "RE" };
    static {
        // The sets repeat the arrays for membership tests, e.g. as the exclude set for
        // addExcluding.
        listLongInfo.addAll(Arrays.asList(LIST_LONG_ID));
        listMediumInfo.addAll(Arrays.asList(LIST_MEDIUM_ID));
    }

    /**
     * Create empty formatter.
     */
    public FormattedProperty() {
    }

    /**
     * Construct formatted list with mandatory and optional items.
     * @param id Property ids to include.
     * @param always Number of mandatory items at the beginning of id.
     * @param val SGF property list for a node, for example.
     */
    public FormattedProperty(String[] id, int always, Map<String, String> val) {
        addProperty(id, always, val);
    }

    /**
     * Construct formatted list with optional items only.
     * @param id Property ids to include.
     * @param val SGF property list for a node, for example.
     */
    public FormattedProperty(String[] id, Map<String, String> val) {
        addProperty(id, val);
    }

    /**
     * Construct property list from game information.
     * @param info
     * @param full
     */
    public FormattedProperty(ValueInfo info, boolean full) {
        // A null info gives an empty list.
        if (info != null) {
            addGameInfo(info, full);
        }
    }

    /**
     * Write as '\n' separated string.
     * @return  String of information elements.
     */
    public String formattedString() {
            StringBuilder res= new StringBuilder();
            for (int ct= 0; ct < size(); ct++) {
                    String[] val= get(ct);
                    // An entry with a null label is printed as its value alone.
                    if (val[0] != null) {
                            res.append(val[0]);
                            res.append(": ");
                    }
                    res.append(val[1]);
                    res.append("\n");
            }
            // The trailing newline is dropped; an empty list gives an empty string.
            if (res.length() > 0) res.deleteCharAt(res.length()-1);
            return res.toString();
    }

    /**
     * Get HTML formatted string.
     * @return
     */
    public String htmlString() {
        return GuiUtil.encodeHTMLString(formattedString(), true, true);
    }

    /**
     * Add one property to the list given its standard SGF property type and SGF value.
     * @param id
     * @param val
     */
    public void addProperty(String id, Map<String, String> val) {
        String s= SgfTextUtil.getPropertyValue(id, val);
        // Null or empty values are skipped, but whitespace-only values are kept here, unlike the
        // array form, which trims.
        if (s == null || s.length() == 0) {
            return;
        }
        add(new String[] { SgfTextUtil.getPropertyLabel(id), s});
    }

    /**
     * Add properties to the list in their standard listing.
     * @param id Property ids to include.
     * @param always Number of mandatory items at the beginning of id.
     * @param val
     */
    public void addProperty(String[] id, int always, Map<String, String> val) {
        for (int ct= 0; ct < id.length; ct++) {
            String s= SgfTextUtil.getPropertyValue(id[ct], val);
            // The first always ids are added even when missing, with an empty value; the rest only
            // when non-blank after trimming.
            if (ct < always ||
                (s != null && s.trim().length() > 0)) {
                add(new String[] { SgfTextUtil.getPropertyLabel(id[ct]), s != null? s: ""});
            }
        }
    }

    /**
     * Add properties to the list in their standard listing.
     * @param id
     * @param val
     */
    public void addProperty(String[] id, Map<String, String> val) {
        addProperty(id, 0, val);
    }

    /**
     * Add all properties except those specified to the list.
     * @param exclude
     * @param val
     */
    public void addExcluding(Set<String> exclude, Map<String, String> val) {
        for (Iterator<String> i = val.keySet().iterator(); i.hasNext();) {
            String id= i.next();
            if (!exclude.contains(id)) {
                String s= SgfTextUtil.getPropertyValue(id, val);
                // Only null values are skipped; order follows the key order of the map.
                if (s != null) {
                    add(new String[] { SgfTextUtil.getPropertyLabel(id), s});
                }
            }
        }
    }

    /**
     * Create long list and add to current list.
     * @param val SGF game property set.
     * @param full If <code>true</code> full list.  If <code>false</code> medium list.
     */
    public void addLongList(Map<String, String> val, boolean full) {
        if (full) {
            addProperty(LIST_LONG_ID, val);
        }
        else {
            // With LIST_MEDIUM_FIXED at 2, PB and PW always appear in the medium list, even when
            // empty.
            addProperty(LIST_MEDIUM_ID, LIST_MEDIUM_FIXED, val);
        }
    }

    /**
     * Add game information to list.
     * @param info
     * @param full If <code>true</code> full list else medium list.
     */
    public void addGameInfo(ValueInfo info, boolean full) {
        addLongList(info.getTextValues(), full);
    }
}
