/*
 * Tests the ad context from the service locator in two states. Without AndroidAdSettings, the
 * context's own defaults hold: COPPA is restricted, the target parameters are empty, location is
 * not allowed, and no settings native is called. Once AndroidAdSettings exists, the context asks
 * the engine, and EngineCalls records each native call in order. Further tests call a private
 * method through ReflectionHelper and check tablet detection against Robolectric screen
 * qualifiers. Each test runs between AdStart.start and AdStart.end.
 */
package com.ixvotix.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.zaldelix.zframework.EngineCalls;
import com.zf.ServiceLocator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashMap;

/** The ad context's rules: defaults without the engine's settings, the settings when there. */
@RunWith(RobolectricTestRunner.class)
public class ZAdContextTest
{
    /**
     * Prefix of the recorded native call names of AndroidAdSettings; EngineCalls.matching keeps
     * only the calls that start with it.
     */
    private static final String SETTINGS = "com.ixvotix.core.AndroidAdSettings.";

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

    @Test
    public void withoutSettingsTheCodesDefaultsHold()
    {
        ZAdContext adContext = ServiceLocator.instance().get(ZAdContext.class);
        assertTrue(adContext.isCoppaRestricted());
        assertEquals(new HashMap<String, String>(), adContext.getTargetParameters());
        // Even with fine location granted, location stays off when there are no engine settings.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertFalse(adContext.isLocationAllowed());
        // The defaults above come from the context alone: not one settings native was called.
        assertTrue(EngineCalls.matching(SETTINGS).isEmpty());
    }

    @Test
    public void settingsFromTheEngineAreAskedAndTargetParametersComeFromTheGameThread()
    {
        ZAdContext adContext = ServiceLocator.instance().get(ZAdContext.class);
        // Creating the settings object is enough for the context to consult the engine from here
        // on.
        new AndroidAdSettings();
        assertFalse(adContext.isCoppaRestricted());
        // no location permission: the engine is not asked
        assertNull(adContext.getCurrentGeoLocation());
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // With coarse permission the engine is asked whether location is allowed, and the list
        // below shows no further native call, so the geolocation stays null.
        assertNull(adContext.getCurrentGeoLocation());
        assertEquals(Arrays.asList(SETTINGS + "nativeIsCoppaRestricted()", SETTINGS + "nativeIsLocationAllowed()"),
                EngineCalls.matching(SETTINGS));

        // The target parameters are fetched through a third native call, after the COPPA and
        // location calls.
        assertEquals(new HashMap<String, String>(), adContext.getTargetParametersOnGlThread());
        assertEquals(SETTINGS + "nativeGetTargetParameters()", EngineCalls.matching(SETTINGS).get(2));
        assertTrue(adContext.hasInternetConnection());
    }

    @Test
    public void reflectionHelperCallsAPrivateMethod() throws Exception
    {
        ZAdContext adContext = ServiceLocator.instance().get(ZAdContext.class);
        // The private permission check is reached by name and argument type; fine location was not
        // granted in this test, so it answers false.
        assertEquals(false, new ReflectionHelper.MethodBuilder(adContext, "permissionGranted")
                .addParameter(String.class, Manifest.permission.ACCESS_FINE_LOCATION).execute());
    }

    @Test
    public void tabletsAreWideScreensOfMoreThanSixAndAHalfInches()
    {
        assertFalse(ServiceLocator.instance().get(ZAdContext.class).isTablet());
        // Qualifiers only take effect on a game started after they are set, so the running game is
        // ended first.
        AdStart.end();
        // 600 by 960 dp at 160 dp per inch is 3.75 by 6 inches, a diagonal of about 7.08 inches:
        // wide enough and more than six and a half inches.
        RuntimeEnvironment.setQualifiers("w600dp-h960dp-xhdpi");
        ZAdContext tablet = AdStart.start();
        assertTrue(tablet.isTablet());
        assertEquals(600, tablet.getScreenWidthInDip());
    }
}
