/*
 * Key-value store for long-lived settings, with typed getters and setters for boolean, integer,
 * long, float, string and word-list values. Every getter takes a default value, and SGFSettings
 * relies on it to keep current values when a key is absent. getSubStorage yields a nested storage,
 * which SGFSettings uses for its "diagram" entries.
 */
package net.alromex.sgf;

import java.util.Collection;
import java.util.List;

/**
 * A generic method of storing properties in long term storage 
 * - preferences or user system.
 * 
 */
public interface SettingStorage {
    boolean isBoolean(String key, boolean defaultValue);

    Integer getInteger(String key, Integer defaultValue);
    
    public long getLong(String key, long defaultValue);

    float getFloat(String key, float defaultValue);

    String getString(String key, String defaultValue);

    void setBoolean(String key, boolean b);

    void setInteger(String key, Integer b);
    
    public void setLong(String key, long b);

    void setFloat(String key, float b);

    void setString(String key, String b);

    void setBoolean(String key, boolean b, boolean defValue);

    void setInteger(String key, Integer b, Integer defValue);
    
    public void setLong(String key, long b, long defValue);

    void setFloat(String key, float b, float defValue);

    void setString(String key, String b, String defValue);

    void removeAll(String key);

    List<String> getWordList(String key, Collection<String> defaultWords);

    void setWordList(String key, Collection<String> words);

    SettingStorage getSubStorage(String name);
}
