package com.zf3.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.zf.ServiceLocator;

/**
 * Reads the game's own preferences (file "TIMETRAVEL", written through com.zf.ZPreferences) as
 * they were last saved.
 */
public class AndroidPreferences {
    private final SharedPreferences m_preferences =
        ServiceLocator.instance().getContext().getSharedPreferences("TIMETRAVEL", Context.MODE_PRIVATE);

    public boolean hasKey(String key) {
        return m_preferences.contains(key);
    }

    public String getString(String key, String defaultValue) {
        return m_preferences.getString(key, defaultValue);
    }
}
