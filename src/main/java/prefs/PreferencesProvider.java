package prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Gives the game's preferences: the same store com.zf.ZPreferences keeps (file "TIMETRAVEL").
 */
public class PreferencesProvider {
    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("TIMETRAVEL", Context.MODE_PRIVATE);
    }
}
