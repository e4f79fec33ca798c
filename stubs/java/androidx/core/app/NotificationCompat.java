/*
 * Passes each Builder call to the platform Notification.Builder. Unlike androidx, which drops the
 * channel below Android 8.0, this stub's constructor needs API 26.
 */
package androidx.core.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;

/**
 * Stand-in for androidx's NotificationCompat (Google's Maven repository is not reachable from this
 * build): its Builder hands each call on to the platform Notification.Builder.
 */
public class NotificationCompat
{
    public static class Builder
    {
        private final Notification.Builder builder;

        public Builder(Context context, String channelId)
        {
            builder = new Notification.Builder(context, channelId);
        }

        public Builder setSmallIcon(int icon) { builder.setSmallIcon(icon); return this; }

        public Builder setLargeIcon(Bitmap icon) { builder.setLargeIcon(icon); return this; }

        public Builder setContentIntent(PendingIntent intent) { builder.setContentIntent(intent); return this; }

        public Builder setTicker(CharSequence text) { builder.setTicker(text); return this; }

        public Builder setContentText(CharSequence text) { builder.setContentText(text); return this; }

        public Builder setContentTitle(CharSequence title) { builder.setContentTitle(title); return this; }

        public Builder setWhen(long when) { builder.setWhen(when); return this; }

        public Builder setAutoCancel(boolean autoCancel) { builder.setAutoCancel(autoCancel); return this; }

        public Builder setDefaults(int defaults) { builder.setDefaults(defaults); return this; }

        public Notification build() { return builder.build(); }
    }
}
