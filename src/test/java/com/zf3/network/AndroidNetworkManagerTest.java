package com.zf3.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.zf.ServiceLocator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The engine's network manager: connection type, opening a URL and the web view screen. */
@RunWith(RobolectricTestRunner.class)
public class AndroidNetworkManagerTest
{
    private Activity activity;

    @Before
    public void fillLocator()
    {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Cleared before registering, so only this test's activity is found.
        ServiceLocator.instance().clear();
        ServiceLocator.instance().registerActivity(activity);
    }

    private static WebView webViewOf(Activity screen)
    {
        // Takes the first child of the content frame, where the opened screen's WebView is
        // expected.
        return (WebView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
    }

    private WebView openedWebView(String url, String embedJs)
    {
        // Robolectric records started activities instead of launching them, so the intent is taken
        // and WebViewActivity is built from it. Since nothing really loads, onPageFinished is
        // called by hand to trigger the script.
        assertTrue(new AndroidNetworkManager().openInWebView(url, embedJs));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
        WebView webView = webViewOf(Robolectric.buildActivity(WebViewActivity.class, started).setup().get());
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        return webView;
    }

    @Test
    public void openInWebViewLoadsTheUrlAndRunsTheScriptWhenThePageIsDone()
    {
        WebView webView = openedWebView("https://example.org/news", "document.title='x';");

        assertEquals("https://example.org/news", shadowOf(webView).getLastLoadedUrl());
        assertEquals("document.title='x';", shadowOf(webView).getLastEvaluatedJavascript());
    }

    @Test
    public void noScriptRunsWhenTheCallerGivesAnEmptyOne()
    {
        // An empty script is not evaluated at all, so the last evaluated script stays null.
        assertNull(shadowOf(openedWebView("https://example.org/b", "")).getLastEvaluatedJavascript());
    }

    @Test
    public void webViewFollowsIntentFallbacksAndKeepsFacebookProfilesOut()
    {
        WebView webView = openedWebView("https://example.org/", "");
        android.webkit.WebViewClient client = shadowOf(webView).getWebViewClient();

        assertTrue(client.shouldOverrideUrlLoading(webView, "intent://x#Intent;scheme=app;S.browser_fallback_url=https%3A%2F%2Fexample.org%2Ffb;end"));
        assertEquals("https://example.org/fb", shadowOf(webView).getLastLoadedUrl());
        assertTrue(client.shouldOverrideUrlLoading(webView, "fb://profile/1"));
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://example.org/next"));
    }

    @Test
    public void networkTypeFollowsTheActiveConnection()
    {
        ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE));
        AndroidNetworkManager manager = new AndroidNetworkManager();
        // Pairs of connection type and expected result: wifi 1, ethernet 2, mobile and WiMAX both
        // 3, Bluetooth 4.
        int[][] cases = {
            {ConnectivityManager.TYPE_WIFI, 1}, {ConnectivityManager.TYPE_ETHERNET, 2},
            {ConnectivityManager.TYPE_MOBILE, 3}, {ConnectivityManager.TYPE_WIMAX, 3},
            {ConnectivityManager.TYPE_BLUETOOTH, 4}};
        for (int[] type : cases)
        {
            connectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type[0], 0, true, NetworkInfo.State.CONNECTED));
            assertEquals(type[1], manager.networkType());
        }

        // With no active network, the VPN entry decides: missing or disconnected gives -1, and
        // connected gives 4, the same number as Bluetooth.
        connectivity.setActiveNetworkInfo(null);
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_VPN, null);
        assertEquals(-1, manager.networkType());
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_VPN, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_VPN, 0, true, NetworkInfo.State.DISCONNECTED));
        assertEquals(-1, manager.networkType());
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_VPN, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_VPN, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(4, manager.networkType());
    }

    @Test
    public void openUrlStartsAViewerOnlyWhenOneIsThere()
    {
        AndroidNetworkManager manager = new AndroidNetworkManager();
        // No app resolves a VIEW intent yet, so openUrl returns false and starts nothing.
        assertFalse(manager.openUrl("https://example.org/"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        Intent view = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://example.org/"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "Browser";
        // Registering one resolving activity for this exact intent is enough for openUrl to start
        // it with the URL as data.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(view, browser);

        assertTrue(manager.openUrl("https://example.org/"));
        assertEquals(Uri.parse("https://example.org/"), shadowOf(activity).getNextStartedActivity().getData());
    }
}
