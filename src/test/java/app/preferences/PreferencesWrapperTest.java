/*
 * Robolectric tests that start the game with GameStart and check preferences from both sides: the
 * engine's PreferencesWrapper from PreferencesLifecycle, and the ZPreferences in the
 * ServiceLocator. What reached storage is read back through a fresh ZPreferences on "TIMETRAVEL".
 * EngineCalls filtered by NOTIFY shows which change notices the engine got. Each test starts its
 * own game, and the last one ends it by posting GameActivityOnDestroyCalled.
 */
package app.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.zaldelix.zframework.EngineCalls;
import com.zaldelix.zframework.GameStart;
import com.zf.ServiceLocator;
import com.zf.ZPreferences;
import com.zf3.core.events.GameActivityOnDestroyCalled;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

/** Preferences: the engine's PreferencesWrapper over com.zf.ZPreferences on the file "TIMETRAVEL". */
@RunWith(RobolectricTestRunner.class)
public class PreferencesWrapperTest
{
    /**
     * Prefix shared by all notice calls; matching by it leaves out every other recorded engine
     * call.
     */
    private static final String NOTIFY = "app.preferences.PreferencesWrapper.notify";

    @Test
    public void theEngineSetsAndGetsEveryTypeAndTheValuesStayInTheFile()
    {
        Activity game = GameStart.start();
        PreferencesWrapper prefs = (PreferencesWrapper) PreferencesLifecycle.getWrapper();
        EngineCalls.record();

        prefs.setInt("level", 12, true);
        // 1L << 40 is 1099511627776, which needs more than 32 bits, so the check shows the 64-bit
        // path keeps the whole value.
        prefs.setInt64("coins", 1L << 40, true);
        prefs.setFloat("volume", 0.5f, true);
        prefs.setBoolean("music", true, true);
        prefs.setString("name", "ann", true);
        // Set and then deleted with autosave on, so both hasKey and the fresh read must miss it.
        prefs.setString("gone", "x", true);
        prefs.deleteKey("gone", true);

        assertEquals(12, prefs.getInt("level"));
        assertEquals(12, prefs.getInt("level", 3));
        assertEquals(1L << 40, prefs.getInt64("coins", 0));
        assertEquals(0.5f, prefs.getFloat("volume", 1f), 0);
        assertTrue(prefs.getBoolean("music", false));
        assertEquals("ann", prefs.getString("name"));
        assertEquals("ann", prefs.getString("name", "bob"));
        assertTrue(prefs.hasKey("name"));
        assertFalse(prefs.hasKey("gone"));
        // For keys never set, each getter returns the given default; the one-argument getInt gives
        // 0 and getString gives null.
        assertEquals(3, prefs.getInt("none", 3));
        assertEquals(0, prefs.getInt("none"));
        assertEquals(7, prefs.getInt64("none", 7));
        assertEquals(2f, prefs.getFloat("none", 2f), 0);
        assertTrue(prefs.getBoolean("none", true));
        assertEquals("bob", prefs.getString("none", "bob"));
        assertNull(prefs.getString("none"));
        // the engine made these changes itself: it is not told of them
        assertEquals(Collections.emptyList(), EngineCalls.matching(NOTIFY));

        // Flushed before every check through a fresh ZPreferences, so earlier autosaved changes
        // are in storage by then.
        prefs.flush();
        ZPreferences again = new ZPreferences(game, "TIMETRAVEL");
        assertEquals(12, again.getIntForKey("level"));
        assertEquals(1L << 40, again.getInt64ForKey("coins"));
        assertEquals(0.5f, again.getFloatForKey("volume"), 0);
        assertTrue(again.getBooleanForKey("music"));
        assertEquals("ann", again.getStringForKey("name"));
        assertFalse(again.hasKey("gone"));
    }

    @Test
    public void withoutAutoSaveChangesReachTheFileOnSave()
    {
        Activity game = GameStart.start();
        PreferencesWrapper prefs = (PreferencesWrapper) PreferencesLifecycle.getWrapper();

        // Without autosave, the wrapper shows the value at once, but a flush alone does not store
        // it; only save followed by flush does.
        prefs.setInt("a", 1, false);
        prefs.flush();
        assertEquals(1, prefs.getInt("a"));
        assertFalse(new ZPreferences(game, "TIMETRAVEL").hasKey("a"));
        prefs.save();
        prefs.flush();
        assertTrue(new ZPreferences(game, "TIMETRAVEL").hasKey("a"));

        prefs.setInt("b.1", 1, true);
        prefs.setInt("b.2", 2, true);
        // The prefix delete hides b.1 and b.2 from the wrapper, but storage keeps them until
        // savePreferencesSync, which needs no separate flush.
        prefs.deleteKeysStartingWith("b.", false);
        prefs.flush();
        assertFalse(prefs.hasKey("b.2"));
        assertTrue(new ZPreferences(game, "TIMETRAVEL").hasKey("b.2"));
        prefs.savePreferencesSync();
        assertFalse(new ZPreferences(game, "TIMETRAVEL").hasKey("b.2"));

        // a set still waiting for a save is deleted too
        prefs.setInt("c", 3, false);
        // Deleting with autosave also drops the unsaved "c", leaving storage with no entries at
        // all.
        prefs.deleteAllKeys(true);
        prefs.flush();
        assertFalse(prefs.hasKey("a"));
        assertTrue(new ZPreferences(game, "TIMETRAVEL").getAllPreferences().isEmpty());
    }

    @Test
    public void changesMadeOutsideTheEngineAreNotified()
    {
        GameStart.start();
        ZPreferences prefs = ServiceLocator.instance().get(ZPreferences.class);
        EngineCalls.record();

        prefs.setIntForKey("i", 1, false);
        prefs.setInt64ForKey("l", 1, false);
        prefs.setFloatForKey("f", 1, false);
        prefs.setBooleanForKey("b", true, false);
        prefs.setStringForKey("s", "x", false);
        prefs.deleteKey("s", false);
        prefs.deleteKeysStartingWith("i", false);
        prefs.deleteAllKeys(false);
        // The Internal setter is the only change here that sends no notice.
        prefs.setIntForKeyInternal("quiet", 1, false);

        // Six KeyChanged calls, one for each set and one for deleting "s", then AllKeysChanged for
        // the prefix delete and again for deleting all.
        assertEquals(Arrays.asList(NOTIFY + "KeyChanged(i)", NOTIFY + "KeyChanged(l)", NOTIFY + "KeyChanged(f)", NOTIFY + "KeyChanged(b)",
                NOTIFY + "KeyChanged(s)", NOTIFY + "KeyChanged(s)", NOTIFY + "AllKeysChanged()", NOTIFY + "AllKeysChanged()"),
                EngineCalls.matching(NOTIFY));
    }

    @Test
    public void theGameEndingFlushesAndANewStartMakesNewPreferences()
    {
        Activity game = GameStart.start();
        ZPreferences first = ServiceLocator.instance().get(ZPreferences.class);
        PreferencesWrapper prefs = (PreferencesWrapper) PreferencesLifecycle.getWrapper();
        prefs.setString("name", "ann", true);

        // The destroy event must store the pending "ann" at once and clear both the locator's
        // ZPreferences and the wrapper.
        ServiceLocator.instance().getEventBus().post(new GameActivityOnDestroyCalled());
        // flushed: the commit is done
        assertEquals("ann", new ZPreferences(game, "TIMETRAVEL").getStringForKey("name"));
        assertNull(ServiceLocator.instance().get(ZPreferences.class));
        assertNull(PreferencesLifecycle.getWrapper());

        // A new init builds a different ZPreferences, which reads "ann" back from storage.
        PreferencesLifecycle.init();
        assertNotNull(PreferencesLifecycle.getWrapper());
        assertNotSame(first, ServiceLocator.instance().get(ZPreferences.class));
        assertEquals("ann", ((PreferencesWrapper) PreferencesLifecycle.getWrapper()).getString("name"));
    }
}
