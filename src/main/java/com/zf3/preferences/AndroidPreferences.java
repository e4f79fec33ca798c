package com.zf3.preferences;

import android.content.SharedPreferences;

import com.zf.ServiceLocator;

import prefs.PreferencesProvider;

/**
 * Reads the game's preferences (the store PreferencesProvider gives) as they were last saved.
 */
public class AndroidPreferences {
    private final SharedPreferences m_preferences =
        PreferencesProvider.getPreferences(ServiceLocator.instance().getContext());

    public boolean hasKey(String key) {
        return m_preferences.contains(key);
    }

    public String getString(String key, String defaultValue) {
        return m_preferences.getString(key, defaultValue);
    }
}
