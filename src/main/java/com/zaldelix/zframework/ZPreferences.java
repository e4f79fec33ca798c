package com.zaldelix.zframework;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import com.zaldelix.zframework.utils.ZUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Class for storing app preferences on android
 *  Works async, so its possible, that various instances of this class may break your config.
 *  Best way to use it would be to create it in Activity onCreate method, and never create it again.
 */
public class ZPreferences {
    private SharedPreferences pref;
    private SharedPreferences.Editor ed;
    private Map<String, Object> allProps;
    /**
     * Editor writes run as tasks on this executor, while reads are answered from allProps, which
     * each setter updates at once on the calling thread.
     */
    private ThreadPoolExecutor exe = ZUtils.executor(1, 59);

    /**
     * Copies every stored entry into allProps up front, so later getters never touch
     * SharedPreferences.
     */
    public ZPreferences(Context act, String name) {
        pref = act.getSharedPreferences(name, Context.MODE_PRIVATE);

        allProps = new HashMap<String, Object>();
        Map<String, ?> all = pref.getAll();

        if (all != null) {
            for (Map.Entry<String, ?> e : all.entrySet()) {
                allProps.put(e.getKey(), e.getValue());
            }
        }

        // One editor is shared by all queued tasks; a change made with commit false stays pending
        // until a later task or savePreferencesSync commits it.
        ed = pref.edit();
    }

    public void deleteKey(final String key, final boolean commit) {
        allProps.remove(key);
        exe.execute(new Runnable() {
            @Override
            public void run() {
                ed.remove(key);
                if (commit) ed.commit();
            }
        });
    }

    public void deleteKeysStartingWith(final String prefix, final boolean commit) {
        // Matching keys are collected first, because removing them from allProps while iterating
        // its entry set would throw ConcurrentModificationException.
        final ArrayList<String> keys = new ArrayList<String>();

        for (Map.Entry<String, Object> e : allProps.entrySet()) {
            String key = e.getKey();
            if (key.startsWith(prefix)) {
                keys.add(key);
            }
        }

        for (String k : keys) {
            allProps.remove(k);
        }

        // The task gets the same key list, so the stored file loses exactly the keys removed from
        // the in-memory copy.
        exe.execute(new Runnable() {
            @Override
            public void run() {
                for (String k : keys) {
                    ed.remove(k);
                }
                if (commit) ed.commit();
            }
        });

    }

    public void setIntForKey(final String key, final int val, final boolean commit) {
        allProps.put(key, val);

        exe.execute(new Runnable() {
            @Override
            public void run() {
                ed.putInt(key, val);
                if (commit) ed.commit();
            }
        });
    }

    public void setInt64ForKey(final String key, final long val, final boolean commit) {
        allProps.put(key, val);

        exe.execute(new Runnable() {
            @Override
            public void run() {
                ed.putLong(key, val);
                if (commit) ed.commit();
            }
        });
    }

    public void setFloatForKey(final String key, final float val, final boolean commit) {
        allProps.put(key, val);

        exe.execute(new Runnable() {
            @Override
            public void run() {
                ed.putFloat(key, val);
                if (commit) ed.commit();
            }
        });
    }

    public void setBooleanForKey(final String key, final boolean val, final boolean commit) {
        allProps.put(key, val);

        exe.execute(new Runnable() {
            @Override
            public void run() {
                ed.putBoolean(key, val);
                if (commit) ed.commit();
            }
        });
    }

    public void setStringForKey(final String key, final String val, final boolean commit) {
        allProps.put(key, val);
        exe.execute(new Runnable() {
            @Override
            public void run() {
                ed.putString(key, val);
                if (commit) ed.commit();
            }
        });
    }

    public void savePreferences() {
        exe.execute(new Runnable() {
            @Override
            public void run() {
                savePreferencesSync();
            }
        });
    }

    /**
     * Commits on the calling thread, even if earlier queued edits have not yet been applied to the
     * editor.
     */
    public void savePreferencesSync() {
        ed.commit();
    }

    /**
     * Get integer value from user preferences
     *
     * @param key          String - key to query
     * @param defaultValue int - value, which will be returned if key does not exist
     * @return int
     */
    public int getIntForKey(String key, int defaultValue) {
        Object val = allProps.get(key);
        // Any stored Number is accepted, so a long or float is narrowed; for example 3.9f gives 3.
        if (val != null && val instanceof Number) {
            return ((Number) val).intValue();
        }
        return defaultValue;
    }

    /**
     * Get integer value from user preferences. Defaults to 0
     *
     * @param key String - key to query
     * @return int
     */
    public int getIntForKey(String key) {
        return getIntForKey(key, 0);
    }


    /**
     * Get long value from user preferences
     *
     * @param key String - key to query
     * @return long
     */
    public long getInt64ForKey(String key) {
        Object val = allProps.get(key);
        // Only a Long matches; a key written with setIntForKey returns 0 here.
        if (val != null && val instanceof Long) {
            return ((Long) val).longValue();
        }
        return 0;
    }

    /**
     * Get float value from user preferences
     *
     * @param key String - key to query
     * @return float
     */
    public float getFloatForKey(String key) {
        Object val = allProps.get(key);
        if (val != null && val instanceof Number) {
            return ((Number) val).floatValue();
        }
        return 0f;
    }

    /**
     * Get boolean value from user preferences
     *
     * @param key String - key to query
     * @return boolean, defaults to false if not found.
     */
    public boolean getBooleanForKey(String key) {
        Object val = allProps.get(key);
        if (val != null && val instanceof Boolean) {
            return ((Boolean) val).booleanValue();
        }
        return false;
    }

    /**
     * Get string value from user preferences
     *
     * @param key String - key to query
     * @return String, defaults to null if not found.
     */
    public String getStringForKey(String key) {
        Object val = allProps.get(key);
        // Non-string values come back in their text form, for example an int 5 as "5".
        if (val != null) {
            return val.toString();
        }
        return null;
    }

    /**
     * Returns "" when there is no telephony service, the phone type is neither GSM nor SIP, or the
     * operator name or country is empty; otherwise name and country joined by a dot, such as
     * "Op.us".
     */
    public String getCarrier(Context context) {
        String carrier = "";
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        if (manager != null) {
            switch (manager.getPhoneType()) {
                case TelephonyManager.PHONE_TYPE_GSM:
                case TelephonyManager.PHONE_TYPE_SIP:
                    final String carrierName = manager.getNetworkOperatorName();
                    final String countryCode = manager.getNetworkCountryIso();
                    if (!carrierName.isEmpty() && !countryCode.isEmpty()) {
                        carrier = carrierName + "." + countryCode;
                    }
                    break;
                default:
                    break;
            }
        }

        return carrier;
    }

    public void flush() {
        try {
            // Polls every 500 ms until every task submitted to the executor has completed; it
            // blocks the caller and has no timeout.
            while (exe.getTaskCount() != exe.getCompletedTaskCount()) {
                Thread.sleep(500);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
