/*
 * Base analytics handler whose event, property and increment calls only write a log line under the
 * Analytics tag, while trackPayment and the pause, resume and destroy hooks do nothing. The
 * constructor fills a shared JSON object of base properties from the system info, and getOption
 * reads string settings from the preferences store. Subclasses reach the context, preferences,
 * tag, properties and two int codes through protected fields.
 */
package com.zaldelix.zframework;

import android.content.Context;

import com.zaldelix.zframework.utils.ZLog;
import com.zaldelix.zframework.utils.ZUtils;
import com.zf.ZPreferences;
import com.zf.modules.device.ZSystemInfo;

import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONException;
import org.json.JSONObject;

public class ZAnalytics implements ZLifecycle {
    protected int FLURRY;
    protected int MIXPANEL;

    protected Context context;
    protected ZPreferences prefs;
    protected String TAG = "Analytics";

    protected JSONObject superprops = new JSONObject();

    private ThreadPoolExecutor longFunctionsExecutor = ZUtils.executor(1, 1);

    public ZAnalytics(Context cx, ZSystemInfo sysinfo, ZPreferences prefs){
        this.context = cx;
        this.prefs = prefs;
        // A JSONException from any put is printed and swallowed, so keys put before the failure
        // stay set and construction still completes.
        try {
        superprops.put("package", sysinfo.getPackageName());
        superprops.put("market", "google");
        superprops.put("mp_country_code", sysinfo.getCountryISOCode());
        superprops.put("mp_device_model", sysinfo.getModel());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    String getOption(String optionName){
        return this.prefs.getStringForKey(optionName);
    }

    public void incrementProperty(final String prop, final int val){
        ZLog.i(TAG, "Property incremented: " + prop + " += " + val);
    }
    /**
     * Stores two int codes in protected fields; nothing in this class reads them afterwards.
     */
    public void initEnum(int flurry, int mixpanel){
        this.FLURRY = flurry;
        this.MIXPANEL = mixpanel;
    }
    public void logEvent(final String GAc, final int type){
        ZLog.i(TAG, "Event faired: " + GAc);
    };
    public void logEvent(final String GAc, final Map<String, String> values, final int type){
        ZLog.i(TAG, "Event logged (with params): " + GAc);
    };
    public void setProperty(String prop, String val){
        ZLog.i(TAG, "Property set: " + prop + " = " + val);
    }
    
    public void trackPayment(Map<String, String> details, Map<String, String> data){
    }

    @Override
    public void zOnPause() {
    }
    @Override
    public void zOnResume() {
    }
    @Override
    public void zOnDestroy() {
    }


}
