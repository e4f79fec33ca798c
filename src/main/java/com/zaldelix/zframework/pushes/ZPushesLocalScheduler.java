/*
 * Schedules, cancels and clears local notifications by setting AlarmManager alarms that broadcast
 * to LocalPushBroadcastReceiver. Each alarm's intent carries the extra keys that ZPushes reads,
 * with pushType set to Local. The id doubles as the PendingIntent request code, which is how
 * cancel finds the alarm that schedule set.
 */
package com.zaldelix.zframework.pushes;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

public class ZPushesLocalScheduler {
    private Context context;

    public ZPushesLocalScheduler(Context context) {
        this.context = context;
    }

    /**
     * A null message, channel id or channel name leaves that key out, so ZPushes falls back to its
     * own defaults for it.
     */
    private PendingIntent createSender(int id, String message, boolean playSounds, String channelId, String channelName) {
        Intent intent = new Intent(this.context, LocalPushBroadcastReceiver.class);
        if (message != null) {
            intent.putExtra("message", message);
        }
        intent.putExtra("requestCode", id);
        intent.putExtra("isPush", true);
        intent.putExtra("pushType", ZPushes.PushType.Local.ordinal());
        intent.putExtra(ZPushes.SOUNDS_KEY, playSounds);
        if (channelId != null) {
            intent.putExtra(ZPushes.CHANNEL_ID_KEY, channelId);
        }
        if (channelName != null) {
            intent.putExtra(ZPushes.CHANNEL_NAME_KEY, channelName);
        }
        int m = PendingIntent.FLAG_IMMUTABLE;
        return PendingIntent.getBroadcast(this.context, id, intent, m | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Rebuilds the sender with the same id; PendingIntent matching ignores extras, so the null
     * arguments still match the scheduled alarm.
     */
    public void cancel(int id) {
        ((AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE)).cancel(createSender(id, null, false, null, null));
    }

    /**
     * Clears every notification the app has posted, not only local ones; pending alarms stay
     * scheduled.
     */
    public void removeAllNotifications() {
        ((NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }

    public void schedule(int id, String message, int time, boolean playSounds, String channelId, String channelName) {
        // With time 60 the alarm fires one minute after the current wall-clock time, and
        // RTC_WAKEUP wakes the device if it is asleep.
        Calendar instance = Calendar.getInstance();
        // time is a delay in seconds from now
        instance.add(Calendar.SECOND, time);
        ((AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE)).
                set(AlarmManager.RTC_WAKEUP, instance.getTimeInMillis(),
                        createSender(id, message, playSounds, channelId, channelName));
    }
}
