/*
 * Builds and posts a system notification from push data held in a Bundle, but only while the app
 * is not in the foreground. A static flag tracks this: the ZLifecycle callbacks set it on resume
 * and clear it on pause or destroy. sendNotification reads the title, message, custom data, code
 * and channel through helpers that match keys case-insensitively and fall back to defaults instead
 * of throwing. It then copies these values as extras onto the app's launch intent, so tapping the
 * notification opens the app with them. Two native methods pass a registration id and a received
 * flag to native code.
 */
package com.zaldelix.zframework.pushes;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.zaldelix.timetravel.free.google.R;
import com.zaldelix.zframework.ZLifecycle;
import com.zaldelix.zframework.utils.ZLog;

public class ZPushes implements ZLifecycle {
    public static final String CHANNEL_ID_KEY = "channel";
    public static final String CHANNEL_NAME_KEY = "channelName";
    private static final String DEFAULT_CHANNEL_ID = "default";
    private static final String DEFAULT_CHANNEL_NAME = "default";
    public static final String SOUNDS_KEY = "playSounds";
    private static final String TAG = ZPushes.class.getSimpleName();
    /**
     * The p value must be longer than this to be copied; with 5, a six-character value passes and
     * a five-character one is dropped.
     */
    private static final Integer pCodeLength = Integer.valueOf(5);
    /**
     * Static, so every ZPushes instance shares it; it is true only between zOnResume and the next
     * zOnPause or zOnDestroy, and while true sendNotification posts nothing.
     */
    private static boolean appIsRunning = false;
    public static int pushType = PushType.None.ordinal();
    public static int pushId = 0;
    public static String pushTitle = "";
    public static String pushMessage = "";
    /**
     * Overwritten by each posted notification with the customData value, or with an empty string
     * when that key is absent.
     */
    public static String pushCustomData = "";

    public enum PushType {
        None,
        Local,
        Remote
    }

    private static String getApplicationName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        // Falls back to the literal (unknown) when the package lookup fails.
        return (String) (applicationInfo != null ? packageManager.getApplicationLabel(applicationInfo) : "(unknown)");
    }

    private static String getChannelId(Bundle bundle) {
        try {
            // The two-argument getString returns the default both when the key is missing and when
            // it maps to null; the catch covers a null bundle.
            String string = bundle.getString(CHANNEL_ID_KEY, DEFAULT_CHANNEL_ID);
            return string != null ? string : DEFAULT_CHANNEL_ID;
        } catch (Exception e) {
            return DEFAULT_CHANNEL_ID;
        }
    }

    private static String getChannelName(Bundle extras, Context context, String defaultName) {
        try {
            String string = extras.getString(CHANNEL_NAME_KEY);
            if (string == null) {
                // Looks the channel id up as a string resource name. A result of 0 means no such
                // resource, and the id itself is then used as the name.
                int channelNameResId = context.getResources().getIdentifier(defaultName,
                        "string", context.getPackageName());
                if (channelNameResId != 0) {
                    string = context.getResources().getString(channelNameResId);
                }
            }
            return string != null ? string : defaultName;
        } catch (Exception e) {
            return defaultName;
        }
    }

    private static CharSequence getCode(Bundle bundle) {
        String stringExtra = "";
        try {
            for (String key : bundle.keySet()) {
                // Keys match case-insensitively, so P and p both count, and if several match the
                // last one iterated wins; a null value throws inside length() and the whole result
                // becomes empty.
                if (key.compareToIgnoreCase("p") == 0 && bundle.getString(key).length() > pCodeLength.intValue()) {
                    stringExtra = bundle.getString(key);
                }
            }
            return stringExtra;
        } catch (NullPointerException e) {
            return "";
        }
    }

    private static Intent getLaunchIntent(Context context) {
        return context.getPackageManager().getLaunchIntentForPackage(
                context.getPackageName());
    }

    /**
     * Each key is tested against payload, message and content, and the first hit returns, so when
     * several are present the winner depends on keySet iteration order, not on this list; payload
     * must be non-empty, while message and content only need to be non-null.
     */
    private static CharSequence getMessageText(Bundle bundle) {
        try {
            for (String key : bundle.keySet()) {
                if (key.compareToIgnoreCase("payload") == 0) {
                    String string = bundle.getString(key);
                    if (string != null && string.length() > 0) {
                        ZLog.d(TAG, String.format("onMessage: %s = %s", new Object[]{key, string}));
                        return string;
                    }
                }
                if (key.compareToIgnoreCase("message") == 0) {
                    String message = bundle.getString(key);
                    if (message != null) {
                        return message;
                    }
                }
                if (key.compareToIgnoreCase("content") == 0) {
                    String content = bundle.getString(key);
                    if (content != null) {
                        return content;
                    }
                }
            }
        } catch (NullPointerException e) {
        }
        return "";
    }

    public static String getPushCustomData() {
        return pushCustomData;
    }

    public static int getPushId() {
        return pushId;
    }

    public static int getPushType() {
        return pushType;
    }

    /**
     * Defaults to 1, and the result is both the PendingIntent request code and the notification
     * id, so two pushes without uniqueID share id 1: the second replaces the first on screen and,
     * through FLAG_UPDATE_CURRENT, replaces its intent extras.
     */
    private static int getUniqueId(Bundle bundle) {
        int uniqueId = 1;
        if (bundle.containsKey("uniqueID")) {
            uniqueId = bundle.getInt("uniqueID");
        }
        return uniqueId;
    }

    /**
     * Returns the value of the first case-insensitively matching key that is non-empty, otherwise
     * an empty string, never null.
     */
    private static CharSequence lookForKey(Bundle bundle, String key) {
        try {
            for (String name : bundle.keySet()) {
                if (name.compareToIgnoreCase(key) == 0) {
                    String string = bundle.getString(name);
                    if (string != null && string.length() > 0) {
                        return string;
                    }
                }
            }
        } catch (NullPointerException e) {
        }
        return "";
    }

    public static void sendNotification(Context context, Bundle bundle) {
        // Nothing is built or shown while the app is in the foreground.
        if (!appIsRunning) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            long currentTimeMillis = System.currentTimeMillis();
            CharSequence lookForKey = lookForKey(bundle, "title");
            pushCustomData = lookForKey(bundle, "customData").toString();
            // An empty or absent title falls back to the app label.
            if (lookForKey == null || lookForKey.length() == 0) {
                lookForKey = getApplicationName(context);
            }
            CharSequence messageText = getMessageText(bundle);
            Intent launchIntent = getLaunchIntent(context);
            // These extras are what the opened activity receives; requestCode defaults to -1,
            // pushType to Remote and isPush to true when the bundle lacks them, while local alarms
            // supply Local explicitly.
            launchIntent.putExtra("p", getCode(bundle));
            launchIntent.putExtra("requestCode", bundle.getInt("requestCode", -1));
            launchIntent.putExtra("pushType", bundle.getInt("pushType", PushType.Remote.ordinal()));
            launchIntent.putExtra("isPush", bundle.getBoolean("isPush", true));
            launchIntent.putExtra("title", lookForKey);
            launchIntent.putExtra("message", messageText);
            int uniqueId = getUniqueId(bundle);

            // Android 12 and later require every PendingIntent to declare its mutability;
            // immutable means the receiver cannot alter the extras set above.
            int m = PendingIntent.FLAG_IMMUTABLE;

            PendingIntent activity = PendingIntent.getActivity(context, uniqueId, launchIntent, m | PendingIntent.FLAG_UPDATE_CURRENT);
            String channelId = getChannelId(bundle);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context.getApplicationContext(), channelId);

            builder.setSmallIcon(R.drawable.icon_notif);
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon));
            builder.setContentIntent(activity);
            builder.setTicker(messageText);
            builder.setContentText(messageText);
            builder.setContentTitle(lookForKey);
            builder.setWhen(currentTimeMillis);
            builder.setAutoCancel(true);
            // Sound is added unless the bundle sets playSounds to false; lights are requested in
            // both cases.
            builder.setDefaults(shouldPlaySounds(bundle) ? Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS : Notification.DEFAULT_LIGHTS);
            // Channels exist only from Android O on; recreating a channel whose id already exists
            // does not change its importance, so IMPORTANCE_DEFAULT takes effect only the first
            // time.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(
                        channelId, getChannelName(bundle, context, channelId),
                        NotificationManager.IMPORTANCE_DEFAULT);
                notificationManager.createNotificationChannel(channel);
            }
            notificationManager.notify(uniqueId, builder.build());
        }
    }

    /**
     * Defaults to true when the key is missing or the bundle is null.
     */
    private static boolean shouldPlaySounds(Bundle bundle) {
        try {
            if (bundle.keySet().contains(SOUNDS_KEY)) {
                return bundle.getBoolean(SOUNDS_KEY);
            }
            return true;
        } catch (Exception ex) {
            return true;
        }
    }

    @Override
    public void zOnDestroy() {
        appIsRunning = false;
    }

    @Override
    public void zOnPause() {
        appIsRunning = false;
    }

    @Override
    public void zOnResume() {
        // Marks the app as foreground, which suppresses notifications until the next pause or
        // destroy.
        appIsRunning = true;
    }

    /**
     * The body lives in a native library, so calling either method before that library is loaded
     * throws UnsatisfiedLinkError.
     */
    public static native void pushRegIdReceived(String regId);

    public static native void remoteNotificationReceived(boolean value);
}
