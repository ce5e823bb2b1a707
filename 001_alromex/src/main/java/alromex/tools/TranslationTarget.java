package alromex.tools;

import alromex.gui.Utilities;

import java.awt.Component;

/**
 * One translatable string, named by its storage and key, together with the component that shows
 * it (null for strings that belong to no standalone component, such as table cells).
 */
public class TranslationTarget {

    private final String storage;
    private final String key;
    /**
     * Not final: it is set after construction and may stay null.
     */
    private Component source;

    public TranslationTarget(String storage, String key) {
        this.storage = storage;
        this.key = key;
    }

    public String getStorage() {
        return storage;
    }

    public String getKey() {
        return key;
    }

    public Component getSource() {
        return source;
    }

    public void setSource(Component source) {
        this.source = source;
    }

    /**
     * Shown in the string list of TranslateText and written to the log: the short storage name,
     * the key and the current text without its mark.
     */
    public String toString() {
        // With no '/' the whole storage name is kept. For example, storage
        // "alromex/text/FormatText" and key "X" give "FormatText.X = <text>".
        String name = storage.substring(storage.lastIndexOf('/') + 1);
        return name + "." + key + " = " + Utilities.getStringUnmark(storage, key);
    }
}
