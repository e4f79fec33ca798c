package com.zaldelix.zframework.pushes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the alarms ZPushesLocalScheduler sets and posts their notification.
 */
public class LocalPushBroadcastReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        ZPushes.sendNotification(context, intent.getExtras());
    }
}
