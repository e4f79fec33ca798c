/*
 * Tests the consent manager's flow, checking each engine callback it produces. The debug settings
 * are applied before onDidFinishLaunching, then consent is requested, its form shown and modified,
 * and the purpose-one consent read from the default shared preferences. engine() runs the main
 * looper and returns all recorded manager calls since the test began, so later checks index past
 * the earlier calls. The second test shows that debug settings given after launch do not count,
 * and that a manager outside the EEA needs no consent.
 */
package com.ixvotix.plugins.googleconsent;

import static com.ixvotix.core.AdStart.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.android.ump.ConsentInformation;
import com.ixvotix.core.AdStart;
import com.zaldelix.zframework.EngineCalls;
import com.zf.ServiceLocator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Consent is requested, its form shown and answered, and the engine told each step. */
@RunWith(RobolectricTestRunner.class)
public class AndroidGoogleConsentManagerTest
{
    private static final String MANAGER = "com.ixvotix.plugins.googleconsent.AndroidGoogleConsentManager.";

    @Before
    public void start()
    {
        AdStart.start();
    }

    @After
    public void stop()
    {
        AdStart.end();
    }

    /**
     * The list builds up over the whole test, so indexes and sublists pick out the newest calls.
     */
    private static List<String> engine()
    {
        shadowOf(Looper.getMainLooper()).idle();
        return EngineCalls.matching(MANAGER);
    }

    private static void purposeConsents(String value)
    {
        // where a consent platform writes its strings: the app's default preferences
        PreferenceManager.getDefaultSharedPreferences(ServiceLocator.instance().context()).edit()
                .putString("IABTCF_PurposeConsents", value).commit();
    }

    @Test
    public void consentInTheEeaIsRequestedShownAndAnswered()
    {
        AndroidGoogleConsentManager manager = new AndroidGoogleConsentManager();
        // The debug settings are all given before onDidFinishLaunching, so they apply to the
        // request.
        manager.debugResetConsent();
        manager.debugSetGeography(true);
        manager.debugSetTestDeviceIds(new String[] {"device-1"});
        manager.onDidFinishLaunching();
        manager.requestConsent();
        // Loaded with false here, while the failed update in the next test reports true.
        assertEquals(List.of(MANAGER + "onGoogleConsentLoaded(false)"), engine());
        // A geography of true is logged as geography=1, together with the test device list.
        assertTrue(logged("UMP").contains("requestConsentInfoUpdate underAge=false geography=1 testDevices=[device-1]"));
        assertEquals(ConsentInformation.ConsentStatus.REQUIRED, manager.getConsentStatus());
        assertFalse(manager.canRequestAds());
        assertTrue(manager.shouldShowModifyConsentButton());

        manager.tryShowConsentPopup();
        assertEquals(List.of(MANAGER + "onGoogleConsentShown(false)", MANAGER + "onGoogleConsentCanRequestAds()"),
                engine().subList(1, 3));
        assertTrue(manager.canRequestAds());
        // Only the first character, purpose one, decides: "0" forbids it and "1" allows it.
        purposeConsents("0111");
        assertTrue(manager.isPurposeOneForbidden());
        purposeConsents("1011");
        assertFalse(manager.isPurposeOneForbidden());
        // The debug reader returns the raw preference string.
        assertEquals("1011", manager.debugGetPreferencesString("IABTCF_PurposeConsents"));

        manager.showModifyConsentPopup();
        assertEquals(MANAGER + "onGoogleConsentShown(false)", engine().get(3));
    }

    @Test
    public void debugSettingsCountOnlyBeforeLaunchIsFinished()
    {
        AndroidGoogleConsentManager manager = new AndroidGoogleConsentManager();
        manager.debugResetConsent();
        manager.onDidFinishLaunching();
        // The geography comes after onDidFinishLaunching, so it does not count and the request has
        // none.
        manager.debugSetGeography(false);
        manager.requestConsent();
        // without a geography the stand-in cannot tell where the user is: the update fails
        assertEquals(List.of(MANAGER + "onGoogleConsentLoaded(true)"), engine());
        purposeConsents("0");
        // After the failed update, even "0" is not reported as forbidden.
        assertFalse(manager.isPurposeOneForbidden());
        manager.showModifyConsentPopup();
        assertEquals(MANAGER + "onGoogleConsentShown(true)", engine().get(1));
        // the form failed, yet the engine is told to ask canRequestAds itself
        manager.tryShowConsentPopup();
        assertEquals(List.of(MANAGER + "onGoogleConsentShown(true)", MANAGER + "onGoogleConsentCanRequestAds()"),
                engine().subList(2, 4));
        assertFalse(manager.canRequestAds());

        AndroidGoogleConsentManager outside = new AndroidGoogleConsentManager();
        // This geography comes before launch, so it counts and consent is not required.
        outside.debugSetGeography(false);
        outside.requestConsent();
        engine();
        assertEquals(ConsentInformation.ConsentStatus.NOT_REQUIRED, outside.getConsentStatus());
        assertFalse(outside.shouldShowModifyConsentButton());
        outside.onDidFinishLaunching();
        // Entries 4 and 5 come from the second manager, its load and then the can-request-ads call
        // made at launch.
        assertEquals(MANAGER + "onGoogleConsentCanRequestAds()", engine().get(5));
    }
}
