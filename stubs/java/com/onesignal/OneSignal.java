package com.onesignal;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Stand-in for the OneSignal push SDK (not served by any reachable registry), under the obfuscated
 * names the code calls for b(flag) on the set-up and d(flag), which are kept as given. No network:
 * opened(...) hands an opened notification to the handler on the calling thread.
 */
public class OneSignal
{
    public interface NotificationOpenedHandler
    {
        void notificationOpened(String message, JSONObject additionalData, boolean isActive);
    }

    public static class Builder
    {
        private NotificationOpenedHandler handler;

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler)
        {
            this.handler = handler;
            return this;
        }

        public Builder b(boolean flag)
        {
            return this;
        }

        public void init()
        {
            openedHandler = handler;
        }
    }

    public static final Map<String, String> tags = new HashMap<String, String>();
    public static volatile boolean notificationsEnabled = true;
    public static volatile boolean dFlag = true;
    private static volatile NotificationOpenedHandler openedHandler;

    public static Builder startInit(Context context)
    {
        return new Builder();
    }

    public static synchronized void sendTag(String key, String value)
    {
        tags.put(key, value);
    }

    public static synchronized void sendTags(String tagsJson)
    {
        try
        {
            JSONObject json = new JSONObject(tagsJson);
            for (Iterator<String> keys = json.keys(); keys.hasNext(); )
            {
                String key = keys.next();
                tags.put(key, json.getString(key));
            }
        }
        catch (JSONException e)
        {
        }
    }

    public static void d(boolean flag)
    {
        dFlag = flag;
    }

    public static void setSubscription(boolean enabled)
    {
        notificationsEnabled = enabled;
    }

    /** An opened notification, as the service would deliver it. */
    public static void opened(String message, JSONObject additionalData, boolean isActive)
    {
        if (openedHandler != null)
        {
            openedHandler.notificationOpened(message, additionalData, isActive);
        }
    }
}
