/*
 * Tests fetch the services that the game view registers in its JNI manager by key, namely save
 * storage, system info, analytics and the font generator factory, and check each one as the engine
 * would use it. Saves stay in memory until the view's shutdown sequence runs, and only then do the
 * files exist in the app's files folder. Analytics is checked through its super properties and
 * through its log lines under the "Analytics" tag while ZLog is switched on. Locale naming and the
 * font configs are checked through static state.
 */
package com.zaldelix.zframework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.os.Build;
import android.util.Log;

import com.zaldelix.ctrtt.CTRTTActivity;
import com.zaldelix.zframework.cloudstorage.ZFileStorage;
import com.zaldelix.zframework.font.ZFontConfigs;
import com.zaldelix.zframework.utils.ZLog;
import com.zf.modules.device.ZSystemInfo;
import com.zf3.core.events.GameActivityOnDestroyCalled;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** The small services ZView hands to the engine: saves, system info, analytics and fonts. */
@RunWith(RobolectricTestRunner.class)
public class ZViewServicesTest
{
    /**
     * Reads ZView's jniManager field by reflection; callers then look services up by ZView's key
     * constants.
     */
    private static ZJNIManager services(CTRTTActivity game) throws ReflectiveOperationException
    {
        Field field = ZView.class.getDeclaredField("jniManager");
        field.setAccessible(true);
        return (ZJNIManager) field.get(game.view);
    }

    @Test
    public void savesAreKeptAndWrittenAtTheGamesEnd() throws Exception
    {
        CTRTTActivity game = GameStart.start();
        ZFileStorage saves = (ZFileStorage) services(game).get(ZView.SaveManagerJNIKey);

        saves.save("profile", new byte[] { 1, 2 });
        saves.save("progress", new byte[] { 3 });
        assertArrayEquals(new byte[] { 1, 2 }, saves.load("profile"));
        // Saving alone writes no file yet, although the data can already be loaded.
        assertFalse(new File(game.getFilesDir(), "profile").exists());

        // ZActivity.onDestroy's order, short of ending the process
        game.view.onDestroy();
        // The steps run in ZActivity.onDestroy's order: view.onDestroy, then
        // GameActivityOnDestroyCalled on the shared root event bus, then finishJobs. Only after
        // all three are both files expected on disk.
        ZRootEvents.GetInternal().Shared().post(new GameActivityOnDestroyCalled());
        game.view.finishJobs();
        assertTrue(new File(game.getFilesDir(), "profile").exists());
        assertTrue(new File(game.getFilesDir(), "progress").exists());
        // Loads still work after the write, and an unknown key gives null.
        assertArrayEquals(new byte[] { 3 }, saves.load("progress"));
        assertNull(saves.load("none"));
    }

    @Test
    public void systemInfoAndAnalyticsTellTheGameAndDevice() throws Exception
    {
        CTRTTActivity game = GameStart.start();
        ZSystemInfo info = (ZSystemInfo) services(game).get(ZView.SystemInfoJNIKey);
        assertEquals("com.zaldelix.timetravel.free.google", info.getPackageName());
        assertEquals(Build.MODEL, info.getModel());
        // The country code follows the default Locale's country.
        assertEquals(Locale.getDefault().getCountry(), info.getCountryISOCode());

        ZAnalytics analytics = (ZAnalytics) services(game).get(ZView.AnalyticsJNIKey);
        // The super properties carry the app's package, the market "google" and the device model.
        assertEquals("com.zaldelix.timetravel.free.google", analytics.superprops.getString("package"));
        assertEquals("google", analytics.superprops.getString("market"));
        assertEquals(Build.MODEL, analytics.superprops.getString("mp_device_model"));
        // Logging is switched on only around the calls, and the finally block turns it off again
        // even if a call throws, so other tests keep the default.
        ZLog.setEnabled(true);
        try
        {
            analytics.logEvent("level_won", 1);
            analytics.logEvent("shop", Collections.singletonMap("item", "hat"), 2);
            analytics.setProperty("zone", "egypt");
            analytics.incrementProperty("stars", 3);
        }
        finally
        {
            ZLog.setEnabled(false);
        }
        // Collects the messages logged under the "Analytics" tag, in the order they were logged.
        List<String> logged = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics"))
        {
            logged.add(item.msg);
        }
        // Each call gives exactly one line. Only incrementProperty's amount (3) shows up in its
        // message; the numbers passed to logEvent do not.
        assertEquals(java.util.Arrays.asList("Event faired: level_won", "Event logged (with params): shop", "Property set: zone = egypt",
                "Property incremented: stars += 3"), logged);
        // The lines are logged at INFO level.
        assertEquals(Log.INFO, ShadowLog.getLogsForTag("Analytics").get(0).type);
    }

    @Test
    public void theGameNamesPortugueseAndHebrewItsOwnWay()
    {
        // The default Locale is process-wide, so it is saved here and restored in finally to keep
        // it from leaking into later tests.
        Locale before = Locale.getDefault();
        try
        {
            Locale.setDefault(new Locale("pt", "BR"));
            // Brazilian Portuguese is named "br" rather than "pt", and Hebrew is expected as "he".
            assertEquals("br", ZSystemInfo.getLocaleStatic());
            Locale.setDefault(new Locale("he"));
            assertEquals("he", ZSystemInfo.getLocaleStatic());
            Locale.setDefault(Locale.GERMANY);
            // Any other locale gives just its language, "de" for Germany.
            assertEquals("de", ZSystemInfo.getLocaleStatic());
        }
        finally
        {
            Locale.setDefault(before);
        }
    }

    @Test
    public void theGameViewRedefinesBothFontsWithThreeConfigsEach() throws Exception
    {
        CTRTTActivity game = GameStart.start();
        assertTrue(services(game).get(ZView.FontGeneratorFactoryJNIKey) != null);

        // These configs are static and are expected to be set by the time the game has started.
        ZFontConfigs.ZFontConfig[] big = ZFontConfigs.configs.get(ZFontConfigs.FONT.BIG).configs;
        ZFontConfigs.ZFontConfig[] small = ZFontConfigs.configs.get(ZFontConfigs.FONT.SMALL).configs;
        // Rows 0 to 2 are BIG's three configs and rows 3 to 5 are SMALL's, each as size, o_top,
        // o_bottom. For example, row 4 means small[1] has size 30, o_top 35 and o_bottom 4.
        int[][] expected = { { 37, 25, 10 }, { 37, 25, 12 }, { 40, 24, 15 }, { 30, 35, 14 }, { 30, 35, 4 }, { 30, 35, 14 } };
        for (int i = 0; i < 6; ++i)
        {
            // For i = 4 this picks small[4 - 3] = small[1].
            ZFontConfigs.ZFontConfig config = i < 3 ? big[i] : small[i - 3];
            assertArrayEquals(expected[i], new int[] { config.size, config.o_top, config.o_bottom });
            assertEquals(Color.TRANSPARENT, config.backgroundPaint.getColor());
            assertEquals(Color.WHITE, config.letterPaint.getColor());
            // Each letter paint's text size equals its config's size.
            assertEquals(config.size, config.letterPaint.getTextSize(), 0);
            if (i < 3)
            {
                // Only the BIG configs have a stroke, gray and 6 wide; the SMALL configs have a
                // null strokePaint.
                assertEquals(ZFontConfigs.gray, config.strokePaint.getColor());
                assertEquals(6, config.strokePaint.getStrokeWidth(), 0);
            }
            else
            {
                assertNull(config.strokePaint);
            }
        }
    }
}
