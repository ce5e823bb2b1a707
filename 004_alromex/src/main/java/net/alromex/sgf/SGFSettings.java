/*
 * Process-wide settings for reading and printing game records: character-set choices, a variation
 * style number, a CGoban circle mode, an avoid-text flag, sets of property names to ignore and not
 * to print, and a default diagram figure. getSGFSettings creates one shared instance lazily.
 * saveOptions and loadOptions move the values to and from a SettingStorage under fixed keys, with
 * the figure in a "diagram" sub-storage. When a key is missing, loading keeps the current value,
 * except for the two name sets, which fall back to their built-in defaults.
 */
package net.alromex.sgf;

import java.util.HashSet;
import java.util.Set;

import net.alromex.sgf.property.ValueFigure;
import net.alromex.sgf.view.DiagramElements;

/**
 * Application settings for SGF
 *
 */
public class SGFSettings {
    /**
     * The three allowed values of ignoreCGobanCircle, stored under the key "ignoreCgobanCircle".
     */
    public static final int CGOBAN2_CIRCLE_NONE = 0;
    public static final int CGOBAN2_CIRCLE_WHEN_CGOBAN = 1;
    public static final int CGOBAN2_CIRCLE_ALWAYS = 2;
    
    /**
     * Stored under the key "property.st".
     */
    private int variationStyle = 2;
    
    private int ignoreCGobanCircle = CGOBAN2_CIRCLE_ALWAYS;
    
    private String fieldCharacterSet = "UTF-8";
    private boolean autoCharacterSet = true;
    private boolean forceCharset = true;

    private boolean avoidText = false;

    private Set<String> ignoreProperty = getIgnorePropertySetDefault();
    /**
     * A separate instance from ignoreProperty, so clearing the live set in loadOptions does not
     * also empty the fallback passed to getWordList; the same holds for noPrintDefault.
     */
    private Set<String> ignoreDefault = getIgnorePropertySetDefault();

    private Set<String> noPrintProperty = getNoPrintPropertySetDefault();
    private Set<String> noPrintDefault = getNoPrintPropertySetDefault();

    private ValueFigure defaultFigure;

    private SGFSettings() {
    }

    private static SGFSettings sgfSet;

    /**
     * Created on the first call and returned on every later call.
     */
    public static SGFSettings getSGFSettings() {
        if (sgfSet == null)
            sgfSet = new SGFSettings();
        return sgfSet;
    }

    /**
     * Returns a fresh instance with built-in values, unrelated to the shared one.
     */
    public SGFSettings getDefaultSettings() {
        return new SGFSettings();
    }

    public void saveOptions(SettingStorage prop) {
        prop.setString("charsetNew", fieldCharacterSet);
        prop.setBoolean("charsetForce", forceCharset);
        prop.setBoolean("autocharset", autoCharacterSet);

        prop.setBoolean("avoidText", avoidText);

        prop.setInteger("property.st", Integer.valueOf(variationStyle));
        prop.setInteger("ignoreCgobanCircle", Integer.valueOf(ignoreCGobanCircle));
        prop.setWordList("property.ignore", ignoreProperty);
        prop.setWordList("property.noprint", noPrintProperty);
        getDefaultFigure().saveOptions(prop.getSubStorage("diagram"));
    }

    /**
     * The two name sets are cleared and refilled in place, so references obtained earlier from
     * getIgnorePropertySet or getNoPrintPropertySet see the loaded names.
     */
    public void loadOptions(SettingStorage prop) {
        fieldCharacterSet = prop.getString("charsetNew", fieldCharacterSet);
        forceCharset = prop.isBoolean("charsetForce", forceCharset);
        autoCharacterSet = prop.isBoolean("autocharset", autoCharacterSet);

        avoidText = prop.isBoolean("avoidText", avoidText);

        variationStyle = prop.getInteger("property.st", variationStyle);

        ignoreCGobanCircle = prop.getInteger("ignoreCgobanCircle", ignoreCGobanCircle);

        ignoreProperty.clear();
        ignoreProperty.addAll(prop.getWordList("property.ignore", ignoreDefault));

        noPrintProperty.clear();
        noPrintProperty.addAll(prop.getWordList("property.noprint", noPrintDefault));

        getDefaultFigure().loadOptions(prop.getSubStorage("diagram"));
    }

    public void setCharacterSet(String characterSet) {
        fieldCharacterSet = characterSet;
    }

    public String getCharacterSet() {
        return fieldCharacterSet;
    }

    public int getIgnoreCGobanCircle() {
        return ignoreCGobanCircle;
    }

    public void setIgnoreCGobanCircle(int ignoreCGobanCircle) {
        this.ignoreCGobanCircle = ignoreCGobanCircle;
    }

    public Set<String> getIgnorePropertySet() {
        return ignoreProperty;
    }

    private Set<String> getIgnorePropertySetDefault() {
        HashSet<String> def = new HashSet<String>();
        return def;
    }

    public Set<String> getNoPrintPropertySet() {
        return noPrintProperty;
    }

    /**
     * Built-in names that are not printed; loadOptions falls back to this set when no
     * "property.noprint" list is stored.
     */
    private Set<String> getNoPrintPropertySetDefault() {
        HashSet<String> def = new HashSet<String>();
        def.add("GWRIEL");
        def.add("GWRIEC");
        def.add("GWRIGI");
        def.add("GWRICI");
        def.add("GWRIPC");
        def.add("GWRILID");
        def.add("GWRIMEX");
        def.add("GWRIREF");
        return def;
    }
    
    public int getVariationStyle() {
        return variationStyle;
    }
    
    public void setVariationStyle(int style) {
        variationStyle = style;
    }
    
    /**
     * Created on first use and shared, so loadOptions changes the instance that callers of this
     * method hold; the two copy methods return clones instead.
     */
    public ValueFigure getDefaultFigure() {
        if (defaultFigure == null)
            defaultFigure = new ValueFigure(true);
        return defaultFigure;
    }

    public ValueFigure getDefaultFigureCopy() {
        return (ValueFigure)getDefaultFigure().clone();
    }

    public DiagramElements getDefaultFigureElementsCopy() {
        return (DiagramElements)getDefaultFigure().getElements().clone();
    }

    public boolean isAutoCharacterSet() {
        return autoCharacterSet;
    }

    public void setAutoCharacterSet(boolean autoCharacterSet) {
        this.autoCharacterSet = autoCharacterSet;
    }

    public boolean isForceCharacterSet() {
        return forceCharset;
    }

    public void setForceCharacterSet(boolean force) {
        forceCharset = force;
    }

    public boolean isAvoidText() {
        return avoidText;
    }

    public void setAvoidText(boolean avoidText) {
        this.avoidText = avoidText;
    }
}
