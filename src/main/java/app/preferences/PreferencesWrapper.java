/*
 * Exposes a ZPreferences store through a thin facade in which every method forwards straight to
 * the matching store call, with no checks or caching. Setters and deletes pass their autoSave flag
 * through unchanged, while save, savePreferencesSync and flush let callers persist explicitly. Two
 * static native hooks report changes, one for a single key and one for all keys.
 */
package app.preferences;

import com.zf.ZPreferences;

public class PreferencesWrapper
{
    /**
     * Set once by the constructor. If it is null, every instance method throws
     * NullPointerException.
     */
    public final ZPreferences preferences;

    public PreferencesWrapper(ZPreferences preferences)
    {
        this.preferences = preferences;
    }

    public void deleteKey(String key, boolean autoSave)
    {
        preferences.deleteKeyInternal(key, autoSave);
    }

    public void deleteKeysStartingWith(String prefix, boolean autoSave) 
    {
        preferences.deleteKeysStartingWithInternal(prefix, autoSave);
    }

    public float getFloat(String key, float defaultValue)
    {
        return preferences.getFloatForKey(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue)
    {
        return preferences.getBooleanForKey(key, defaultValue);
    }

    public String getString(String key, String defaultValue)
    {
        return preferences.getStringForKey(key, defaultValue);
    }

    public boolean hasKey(String key)
    {
        return preferences.hasKey(key);
    }

    public void deleteAllKeys(boolean autoSave)
    {
        preferences.deleteAllKeysInternal(autoSave);
    }

    public void savePreferencesSync()
    {
        preferences.savePreferencesSync();
    }

    public void flush()
    {
        preferences.flush();
    }

    /**
     * Unlike the two-argument overload, no default is passed, so the result for a missing key
     * depends on getStringForKey.
     */
    public String getString(String key)
    {
        return preferences.getStringForKey(key);
    }

    public void setInt(String key, int value, boolean autoSave)
    {
        preferences.setIntForKeyInternal(key, value, autoSave);
    }

    public long getInt64(String key, long defaultValue)
    {
        return preferences.getInt64ForKey(key, defaultValue);
    }

    public void setInt64(String key, long value, boolean autoSave)
    {
        preferences.setInt64ForKeyInternal(key, value, autoSave);
    }

    public void setFloat(String key, float value, boolean autoSave)
    {
        preferences.setFloatForKeyInternal(key, value, autoSave);
    }

    public void setBoolean(String key, boolean value, boolean autoSave)
    {
        preferences.setBooleanForKeyInternal(key, value, autoSave);
    }

    public void setString(String key, String value, boolean autoSave)
    {
        preferences.setStringForKeyInternal(key, value, autoSave);
    }

    public void save()
    {
        preferences.savePreferences();
    }

    public int getInt(String key, int defaultValue)
    {
        return preferences.getIntForKey(key, defaultValue);
    }

    /**
     * This single-argument form likewise leaves the handling of an absent key to the store's
     * getIntForKey.
     */
    public int getInt(String key)
    {
        return preferences.getIntForKey(key);
    }

    /**
     * These are native, so their bodies come from a loaded native library. Both are static and
     * need no wrapper instance.
     */
    public static native void notifyAllKeysChanged();
    public static native void notifyKeyChanged(String line);
};
