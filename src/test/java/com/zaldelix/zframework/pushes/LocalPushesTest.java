/*
 * Tests get the local push scheduler from the game view's JNI manager under "pushLocalScheduler"
 * and follow a push from scheduling, through the alarm, to the posted notification, and back into
 * the game. Alarms are fired through Robolectric's alarm shadow, and the main looper is idled so
 * that the resulting broadcast is handled. A notification appears only while the game is paused.
 * The tapped notification's intent is then given to the running activity, after which ZPushes'
 * static state describes the push. Each test calls start first, which fills the three fields.
 */
package com.zaldelix.zframework.pushes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.zaldelix.ctrtt.CTRTTActivity;
import com.zaldelix.timetravel.free.google.R;
import com.zaldelix.zframework.GameStart;
import com.zaldelix.zframework.ZJNIManager;
import com.zaldelix.zframework.ZView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.lang.reflect.Field;

/** Local notifications: the engine's scheduler sets an alarm, the alarm posts, the tap reaches the game. */
@RunWith(RobolectricTestRunner.class)
public class LocalPushesTest
{
    /**
     * The controller is kept so tests can pause and resume the game and deliver new intents to it.
     */
    private ActivityController<CTRTTActivity> game;
    private ShadowAlarmManager alarms;
    private ShadowNotificationManager notifications;

    /**
     * Sets up the game, keeps shadows of its alarm and notification managers, and reads the
     * scheduler out of ZView's jniManager field by reflection.
     */
    private ZPushesLocalScheduler start() throws Exception
    {
        game = GameStart.controller(null).setup();
        alarms = shadowOf(game.get().getSystemService(AlarmManager.class));
        notifications = shadowOf(game.get().getSystemService(NotificationManager.class));
        Field field = ZView.class.getDeclaredField("jniManager");
        field.setAccessible(true);
        return (ZPushesLocalScheduler) ((ZJNIManager) field.get(game.get().view)).get("pushLocalScheduler");
    }

    private void fire(ShadowAlarmManager.ScheduledAlarm alarm)
    {
        // Firing only sends the alarm's intent; idling the main looper runs the code that handles
        // it.
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void anAlarmFiredWhileAwayPostsOnItsChannelAndTheTapHandsThePushToTheGame() throws Exception
    {
        ZPushesLocalScheduler scheduler = start();
        // The call passes id 7, the message, a delay of 60, false, the channel id "events" and the
        // channel name "Events". The tests pair false with lights-only defaults and true with
        // lights and sound.
        scheduler.schedule(7, "Come back", 60, false, "events", "Events");

        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // The delay is in seconds: 60 gives a wake-up alarm about 60000 ms from now, with 5 s
        // allowed for drift.
        assertEquals(System.currentTimeMillis() + 60000, alarm.getTriggerAtMs(), 5000);

        // The game is paused first, because an alarm fired while it is in the foreground posts
        // nothing.
        game.pause();
        fire(alarm);

        // local pushes carry no "uniqueID": they share slot 1
        Notification notification = notifications.getNotification(1);
        // The channel is created with the id and the name given at scheduling.
        assertEquals("events", notification.getChannelId());
        assertEquals("Events", game.get().getSystemService(NotificationManager.class).getNotificationChannel("events").getName());
        assertEquals(R.drawable.icon_notif, notification.getSmallIcon().getResId());
        // The title is the app's name, "Time Travel", and the text is the scheduled message.
        assertEquals("Time Travel", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Come back", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(Notification.DEFAULT_LIGHTS, notification.defaults);

        // the tap brings the running game back with the push
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        game.newIntent(tap).resume();
        // The push type is exposed as an enum ordinal, beside the push id and message from
        // scheduling.
        assertEquals(ZPushes.PushType.Local.ordinal(), ZPushes.getPushType());
        assertEquals(7, ZPushes.getPushId());
        assertEquals("Come back", ZPushes.pushMessage);

        // a launch that is no push clears them
        game.newIntent(new Intent(Intent.ACTION_MAIN));
        // After a plain launch the type is None and the id is -1.
        assertEquals(ZPushes.PushType.None.ordinal(), ZPushes.getPushType());
        assertEquals(-1, ZPushes.getPushId());
    }

    @Test
    public void nothingIsPostedInTheForegroundAndCancelledOrRemovedPushesAreGone() throws Exception
    {
        ZPushesLocalScheduler scheduler = start();
        // A null channel id posts on the "default" channel.
        scheduler.schedule(1, "one", 10, true, null, null);
        scheduler.schedule(2, "two", 20, true, null, null);
        scheduler.schedule(3, "three", 30, true, null, null);
        scheduler.cancel(2);
        // Cancelling id 2 removes its alarm, which leaves those for ids 1 and 3.
        assertEquals(2, alarms.getScheduledAlarms().size());

        // The earliest alarm, id 1, fires while the game is resumed and posts nothing.
        fire(alarms.peekNextScheduledAlarm());
        assertEquals(0, notifications.size());

        game.pause();
        fire(alarms.peekNextScheduledAlarm());
        assertEquals(1, notifications.size());
        Notification notification = notifications.getAllNotifications().get(0);
        assertEquals("default", notification.getChannelId());
        assertEquals(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND, notification.defaults);
        // Once both remaining alarms have fired, none are left scheduled.
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        scheduler.removeAllNotifications();
        assertEquals(0, notifications.size());
    }
}
