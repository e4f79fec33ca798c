/*
 * Tests ZActivities, the service the engine finds under the activities key, through a started
 * game. The tests cover popups and the engine callbacks for each button or cancel, text input
 * popups with their input types, hideAllPopups and the delayed return of full screen, the rules
 * openUrl uses to pick an intent, share, the vibrator, isRunning, exit, POST requests to a local
 * HTTP server, and how asserts are gathered onto ZAssertActivity. The engine(game) helper drains
 * the main looper, runs ZActivityLifecycleTest.gl on the view, returns the ZActivities calls and
 * clears the record, so each call to it returns only the calls made since the previous one.
 */
package com.zaldelix.zframework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.widget.EditText;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.zaldelix.ctrtt.CTRTTActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Dialogs and utilities: what the engine asks of `activities` (ZActivities). */
@RunWith(RobolectricTestRunner.class)
public class ZActivitiesTest
{
    private static final String A = "com.zaldelix.zframework.ZActivities.";

    private static ZActivities activities(CTRTTActivity game) throws Exception
    {
        Field field = ZView.class.getDeclaredField("jniManager");
        field.setAccessible(true);
        // The service stored in ZView's private ZJNIManager under ZView.ActivitiesJNIKey.
        return (ZActivities) ((ZJNIManager) field.get(game.view)).get(ZView.ActivitiesJNIKey);
    }

    private static List<String> engine(CTRTTActivity game) throws InterruptedException
    {
        // Work posted to the main looper runs before the calls are read.
        shadowOf(Looper.getMainLooper()).idle();
        ZActivityLifecycleTest.gl(game.view);
        List<String> calls = EngineCalls.matching(A);
        // Clearing the record here means the next engine(game) returns only newer calls.
        EngineCalls.record();
        return calls;
    }

    @Test
    public void thePressedButtonOfAPopupReachesTheEngine() throws Exception
    {
        CTRTTActivity game = GameStart.start();
        ZActivities activities = activities(game);
        activities.showOKCancelPopup("Title", "Text", "Yes", "No");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Title", shadowOf(dialog).getTitle());
        // The negative button reports false.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(Arrays.asList(A + "systemOKCancelPopupFinished(false)"), engine(game));

        activities.showOKCancelPopup("Title", "Text", "Yes", "No");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The calls from these five actions are gathered by a single engine(game) call after the
        // last one.
        activities.showPopup("Note", "Saved");
        assertEquals("Saved", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        activities.showPopup("Note", "Saved");
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        activities.showOKCancelPopup("Title", "Text", "Yes", "No");
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        assertEquals(Arrays.asList(A + "systemOKCancelPopupFinished(true)", A + "systemOKCancelPopupFinished(true)",
                A + "systemPopupCanceled()", A + "systemPopupCanceled()"), engine(game));
    }

    private static EditText textPopup(ZActivities activities, int type, String cancel)
    {
        // The empty argument is the starting text; after the idle the dialog is shown and its view
        // can be fetched.
        activities.showTextInputPopup("Name", "your name", "", type, null, cancel);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's custom view is the EditText.
        return (EditText) shadowOf(dialog).getView();
    }

    @Test
    public void theTextPopupAsksTheEngineForEachEditAndReportsTheEndings() throws Exception
    {
        CTRTTActivity game = GameStart.start();
        ZActivities activities = activities(game);
        EditText input = textPopup(activities, ZActivities.POPUP_NORMAL, "Cancel");
        assertEquals(InputType.TYPE_CLASS_TEXT, input.getInputType() & InputType.TYPE_MASK_CLASS);
        // the engine stand-in answers false: the edit is kept out
        input.getText().insert(0, "Ann");
        // The text is still empty because the edit was refused.
        assertEquals("", input.getText().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The engine is asked once about the insert, and told the popup finished when OK is
        // pressed.
        assertEquals(Arrays.asList(A + "nativeShouldChangeText(, Ann, 0, 0)", A + "systemTextPopupFinished()"), engine(game));

        textPopup(activities, ZActivities.POPUP_NORMAL, "Cancel");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // A null cancel label leaves the negative button GONE.
        textPopup(activities, ZActivities.POPUP_NORMAL, null);
        assertEquals(View.GONE, ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        // Cancelling the dialog gives systemPopupCanceled, while the Cancel button gives
        // systemTextPopupCancelled.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        assertEquals(Arrays.asList(A + "systemTextPopupCancelled()", A + "systemPopupCanceled()"), engine(game));
    }

    @Test
    public void eachInputTypeGetsItsKeyboardAndOnlyTheUncancelableOneIgnoresBack() throws Exception
    {
        CTRTTActivity game = GameStart.start();
        ZActivities activities = activities(game);
        // Masking with TYPE_MASK_CLASS compares only the input class, not the flags.
        assertEquals(InputType.TYPE_CLASS_PHONE, textPopup(activities, ZActivities.POPUP_PHONE_INPUT, null).getInputType() & InputType.TYPE_MASK_CLASS);
        EditText email = textPopup(activities, ZActivities.POPUP_EMAIL_INPUT, null);
        // The email type is the text class plus the email-address variation.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
                email.getInputType() & (InputType.TYPE_MASK_CLASS | InputType.TYPE_MASK_VARIATION));
        // This popup is cancelable even though its cancel label is null; only POPUP_UNCANCELABLE
        // is not.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).isCancelable());
        textPopup(activities, ZActivities.POPUP_UNCANCELABLE, null);
        assertFalse(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).isCancelable());
    }

    @Test
    public void hideAllPopupsClosesTheTextPopupsAndFullScreenComesBackAfterwards() throws Exception
    {
        CTRTTActivity game = GameStart.start();
        ZActivities activities = activities(game);
        textPopup(activities, ZActivities.POPUP_NORMAL, null);
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        textPopup(activities, ZActivities.POPUP_UNCANCELABLE, null);
        AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
        activities.showPopup("Note", "Saved");
        AlertDialog plain = ShadowAlertDialog.getLatestAlertDialog();

        WindowInsetsController bars = game.getWindow().getInsetsController();
        // Showing the system bars sets up the full-screen check below.
        bars.show(WindowInsets.Type.systemBars());
        // Both text popups close, the plain popup stays open, and the engine gets no calls.
        activities.hideAllPopups();
        assertFalse(first.isShowing());
        assertFalse(second.isShowing());
        assertTrue(plain.isShowing());
        assertEquals(Arrays.asList(), engine(game));
        // The bars are still shown right after, and are hidden again only once 500 ms have passed
        // on the main looper.
        assertTrue((bars.getRequestedVisibleTypes() & WindowInsets.Type.systemBars()) != 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(0, bars.getRequestedVisibleTypes() & WindowInsets.Type.systemBars());
    }

    private static void canOpen(Intent intent)
    {
        // Registers a handler for the intent so the package manager resolves it; openUrl does not
        // start intents that nothing resolves.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "viewer";
        info.activityInfo.name = "viewer.Main";
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    @Test
    public void openUrlOpensFacebookPagesInTheAppAndIntentLinksWithTheirExtras() throws Exception
    {
        CTRTTActivity game = GameStart.start();
        ZActivities activities = activities(game);
        canOpen(new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/12345")));
        canOpen(new Intent("com.example.SHOW"));
        canOpen(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/a?b=c")));

        activities.openUrl("https://www.facebook.com/12345");
        assertEquals(Uri.parse("fb://page/12345"), shadowOf(game).getNextStartedActivity().getData());
        activities.openUrl("intent://com.example.SHOW?level=3&pack=egypt&bad&x=1=2");
        Intent shown = shadowOf(game).getNextStartedActivity();
        assertEquals("com.example.SHOW", shown.getAction());
        assertEquals("3", shown.getStringExtra("level"));
        assertEquals("egypt", shown.getStringExtra("pack"));
        assertEquals(2, shown.getExtras().size());
        activities.openUrl("https://example.com/a?b=c");
        assertEquals(Uri.parse("https://example.com/a?b=c"), shadowOf(game).getNextStartedActivity().getData());

        // a page without the app opens on the web; what nothing can open is not started
        canOpen(new Intent(Intent.ACTION_VIEW, Uri.parse("https://facebook.com/777")));
        activities.openUrl("https://facebook.com/777");
        assertEquals(Uri.parse("https://facebook.com/777"), shadowOf(game).getNextStartedActivity().getData());
        // Neither this URL nor the next resolves, so no activity is started.
        activities.openUrl("https://example.com/none");
        activities.openUrl("intent://no.query");
        assertNull(shadowOf(game).getNextStartedActivity());
        assertFalse(activities.isCallable(new Intent("com.example.NONE")));
    }

    @Test
    public void shareVibratorExitAndRunningProcesses() throws Exception
    {
        CTRTTActivity game = GameStart.start();
        ZActivities activities = activities(game);
        // Arguments are the chooser title, the subject and the text.
        activities.share("Share with", "Time", "Play it");
        Intent chooser = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share with", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        assertEquals("Time", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Play it", send.getStringExtra(Intent.EXTRA_TEXT));

        android.os.Vibrator vibrator = (android.os.Vibrator) game.getSystemService(android.content.Context.VIBRATOR_SERVICE);
        activities.enableVibrator();
        assertTrue(shadowOf(vibrator).isVibrating());
        activities.disableVibrator();
        assertFalse(shadowOf(vibrator).isVibrating());

        // isRunning is checked by package name: the game's own is running, another is not.
        assertTrue(activities.isRunning(game.getPackageName()));
        assertFalse(activities.isRunning("com.example.other"));
        // exit() finishes the activity.
        activities.exit();
        assertTrue(game.isFinishing());
    }

    @Test
    public void aPostRequestReachesTheServerWithItsBodyAndType() throws Exception
    {
        CTRTTActivity game = GameStart.start();
        final List<String> got = new ArrayList<String>();
        // Port 0 on loopback lets the system pick a free port, read back from getAddress().
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/stats", new HttpHandler()
        {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException
            {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                InputStream in = exchange.getRequestBody();
                // Reads the body a byte at a time until end of stream.
                for (int b; (b = in.read()) != -1; ) body.write(b);
                got.add(exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Content-Type") + " " + body);
                // 204 with length -1 sends no response body.
                exchange.sendResponseHeaders(204, -1);
                exchange.close();
            }
        });
        server.start();
        try
        {
            activities(game).sendPostRequest("http://127.0.0.1:" + server.getAddress().getPort() + "/stats", "text/plain", "level=3".getBytes("UTF-8"));
            // an address nothing serves is only printed
            activities(game).sendPostRequest("http://127.0.0.1:1/none", "text/plain", new byte[1]);
        }
        finally
        {
            // Stopped in finally so the port is freed even when a request throws.
            server.stop(0);
        }
        // Only the first request arrived, as method, Content-Type and body; the unreachable one
        // threw nothing.
        assertEquals(Arrays.asList("POST text/plain level=3"), got);
    }

    @Test
    public void assertsAreCollectedAndShownOnTheAssertScreen() throws Exception
    {
        CTRTTActivity game = GameStart.start();
        // assertionText is static and gathers every assert, so it is reset before counting this
        // test's two.
        ZAssertActivity.assertionText = "";
        activities(game).showAssert("first failed");
        activities(game).showAssert("second failed");
        // Both asserts led to one ZAssertActivity start.
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(ZAssertActivity.class.getName(), intent.getComponent().getClassName());

        ZAssertActivity screen = Robolectric.buildActivity(ZAssertActivity.class, intent).setup().get();
        android.view.ViewGroup content = screen.findViewById(android.R.id.content);
        String text = ((TextView) ((android.view.ViewGroup) content.getChildAt(0)).getChildAt(0)).getText().toString();
        // (?s) lets ".*" span lines: each message follows a line ending in ". ", and the two are
        // separated by a dashed line.
        assertTrue(text, text.matches("(?s).*\\. \nfirst failed\n --------------- \n.*\\. \nsecond failed"));
    }
}
