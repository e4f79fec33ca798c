/*
 * Connects native code to a JavaScript ad SDK running in a WebView, in both directions. Outbound
 * methods build a call string, quote each argument through jsString, and inject it through
 * webView. Inbound @JavascriptInterface methods are called by the page: each logs, checks
 * handlerImpl, then either forwards to it or acts directly by dialing, fetching a picture, posting
 * a calendar intent or opening a URL. Two pieces of state are shared across calls. A 30-second
 * show-ad timeout is started by ShowAd and cancelled by StopAd, DeInit, a failed show_ad status or
 * an outcome event. A single BrowserDialog is reused for opened URLs and is dismissed when the ad
 * stops or ends.
 */
package com.calrefen.android.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

public class YuMeJSSDKBridgeHandler {
    /**
     * One logger instance shared by every bridge, used for the debug trace of each inbound call
     * and for its error paths.
     */
    static SdkLogger logger = SdkLogger.getInstance();
    /**
     * Supplies the activity context, the BSP and the SDK version; getActivityContext may return
     * null, and the methods that use it check for that.
     */
    private SdkBridgeHost bridgeHost = null;
    /**
     * Receiver of forwarded page calls; while null, every inbound method except ConsoleLog logs an
     * error and does nothing.
     */
    private YuMeJSSDKHandlerInterfaceImpl handlerImpl = null;
    /**
     * The one internal browser dialog, created lazily by openInternalBrowser and reset to null by
     * cleanUpInternalBrowser.
     */
    private BrowserDialog browserDialog = null;
    /**
     * Resolved once on the first StorePicture call and reused afterwards, so later changes to the
     * WebView's user agent are not picked up.
     */
    private String userAgent = null;
    /**
     * Non-null only while a show-ad timeout is pending; read and written only inside the
     * synchronized start and stop methods.
     */
    private Timer showAdTimer = null;
    public final YuMeWebViewHandler webView;

    /**
     * Only the WebView is checked here; a null handler is allowed and makes the inbound methods
     * inert.
     */
    public YuMeJSSDKBridgeHandler(YuMeWebViewHandler yume_webview, YuMeJSSDKHandlerInterfaceImpl yume_jssdk_handler_impl, SdkBridgeHost yume_sdk_bridge_host) {
        if (yume_webview == null) {
            throw new IllegalArgumentException("webView null");
        }
        this.webView = yume_webview;
        this.handlerImpl = yume_jssdk_handler_impl;
        this.bridgeHost = yume_sdk_bridge_host;
    }

    public void YuMeJSSDK_Init(String params) {
        // Arguments pass through jsString, so input quotes cannot end the literal; for example
        // params a'b produce YuMeJSSDK_Init('a\'b').
        String js_command = "YuMeJSSDK_Init(" + jsString(params) + ")";
        this.webView.injectJavascript(js_command);
    }

    public void YuMeJSSDK_ModifyAdParams(String params) {
        String js_command = "YuMeJSSDK_ModifyAdParams(" + jsString(params) + ")";
        this.webView.injectJavascript(js_command);
    }

    public void YuMeJSSDK_DeInit() {
        // The timer is cancelled first so a pending timeout cannot inject StopAd into the page
        // after it has been deinitialised.
        stopShowAdTimeoutTimer();
        String js_command = "YuMeJSSDK_DeInit()";
        this.webView.injectJavascript(js_command);
    }

    public void YuMeJSSDK_ShowAd(String ad_type, String ad_params) {
        // The timer starts before the call is injected. Because startShowAdTimeoutTimer does
        // nothing while a timer exists, a repeated ShowAd keeps the first 30-second deadline.
        startShowAdTimeoutTimer();
        String js_command = "YuMeJSSDK_ShowAd(" + jsString(ad_type) + ", " + jsString(ad_params) + ")";
        this.webView.injectJavascript(js_command);
    }

    public void YuMeJSSDK_StopAd() {
        // Cancelling here also makes the timeout path's own StopAd call harmless, since the stop
        // method does nothing once the field is null.
        stopShowAdTimeoutTimer();
        String js_command = "YuMeJSSDK_StopAd()";
        this.webView.injectJavascript(js_command);
    }

    public void YuMeJSSDK_SetControlBarToggle(String enable) {
        String js_command = "YuMeJSSDK_SetControlBarToggle(" + jsString(enable) + ")";
        this.webView.injectJavascript(js_command);
    }

    public void YuMeJSSDK_HandleEvent(String event_type) {
        String js_command = "YuMeJSSDK_HandleEvent(" + jsString(event_type) + ")";
        this.webView.injectJavascript(js_command);
    }

    public void YuMeJSSDK_NotifyOperationStatus(String operation, String status, String message) {
        String js_command = "YuMeJSSDK_NotifyOperationStatus(" + jsString(operation) + ", " + jsString(status) + ", " + jsString(message) + ")";
        this.webView.injectJavascript(js_command);
    }

    public void YuMeJSSDK_IsAdAvailable() {
        String js_command = "YuMeJSSDK_IsAdAvailable()";
        this.webView.injectJavascript(js_command);
    }

    public void YuMeJSSDK_InitAd(String ad_format, String ad_params, String device_config) {
        String js_command = "YuMeJSSDK_InitAd(" + jsString(ad_format) + ", " + jsString(ad_params) + ", " + jsString(device_config) + ")";
        this.webView.injectJavascript(js_command);
    }

    public void YuMeJSSDK_SetAutoPrefetchEnabled(String enable) {
        // The injected JS name is YuMeJSSDK_SetAutoPrefetch, not the Java method's name; the
        // download commands below likewise use plural JS names.
        String js_command = "YuMeJSSDK_SetAutoPrefetch(" + jsString(enable) + ")";
        this.webView.injectJavascript(js_command);
    }

    public void YuMeJSSDK_SetCacheEnabled(String enable) {
        String js_command = "YuMeJSSDK_SetCacheEnabled(" + jsString(enable) + ")";
        this.webView.injectJavascript(js_command);
    }

    public void YuMeJSSDK_ClearCache() {
        String js_command = "YuMeJSSDK_ClearCache()";
        this.webView.injectJavascript(js_command);
    }

    public void YuMeJSSDK_PauseDownload() {
        String js_command = "YuMeJSSDK_PauseDownloads()";
        this.webView.injectJavascript(js_command);
    }

    public void YuMeJSSDK_ResumeDownload() {
        String js_command = "YuMeJSSDK_ResumeDownloads()";
        this.webView.injectJavascript(js_command);
    }

    public void YuMeJSSDK_AbortDownload() {
        String js_command = "YuMeJSSDK_AbortDownloads()";
        this.webView.injectJavascript(js_command);
    }

    public void YuMeJSSDK_GetAssetsComplete(String jsondata) {
        String js_command = "YuMeJSSDK_GetAssetsComplete(" + jsString(jsondata) + ")";
        this.webView.injectJavascript(js_command);
    }

    public void YuMeJSSDK_GetAssetsSizeComplete(String jsondata) {
        String js_command = "YuMeJSSDK_GetAssetsSizeComplete(" + jsString(jsondata) + ")";
        this.webView.injectJavascript(js_command);
    }

    public void YuMeJSSDK_GetAssetFailed(String asset_url, String asset_type) {
        String js_command = "YuMeJSSDK_GetAssetFailed(" + jsString(asset_url) + ", " + jsString(asset_type) + ")";
        this.webView.injectJavascript(js_command);
    }

    public void YuMeJSSDK_GetAssetSizeFailed(String asset_url, String asset_type) {
        String js_command = "YuMeJSSDK_GetAssetSizeFailed(" + jsString(asset_url) + ", " + jsString(asset_type) + ")";
        this.webView.injectJavascript(js_command);
    }

    public void YuMeJSSDK_CheckSpaceAvailabilityComplete(String result) {
        String js_command = "YuMeJSSDK_CheckSpaceAvailabilityComplete(" + jsString(result) + ")";
        this.webView.injectJavascript(js_command);
    }

    public void YuMeJSSDK_SetUpdatedReqInfoWithCntxtData(String param_name, String param_value, String data) {
        String js_command = "YuMeJSSDK_SetUpdatedReqInfoWithCntxtData(" + jsString(param_name) + ", " + jsString(param_value) + ", " + jsString(data) + ")";
        this.webView.injectJavascript(js_command);
    }

    /**
     * Returns a single-quoted JavaScript string literal. A null value becomes the four characters
     * null inside quotes, not a JS null. The initial capacity covers only the two quotes; the
     * builder grows when escapes are added.
     */
    private static String jsString(String value) {
        String s = String.valueOf(value);
        StringBuilder sb = new StringBuilder(s.length() + 2);
        sb.append('\'');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // Quotes, the backslash and the three common whitespace controls get short escapes;
            // for example the input say "hi" becomes 'say \"hi\"'.
            switch (c) {
                case '\'':
                    sb.append("\\'");
                    break;
                case '"':
                    sb.append("\\\"");
                    break;
                case '\\':
                    sb.append("\\\\");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                case '\t':
                    sb.append("\\t");
                    break;
                default:
                    if (c < 0x20 || c == '<' || c == '>' || c == '\u2028' || c == '\u2029') {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
                    break;
            }
        }
        sb.append('\'');
        return sb.toString();
    }

    /**
     * Inbound methods are called from the WebView's JavaScript bridge thread, not the UI thread.
     */
    @JavascriptInterface
    public void YuMeNL_JSSDKPageLoaded() {
        logger.logDebug("YuMeNL_JSSDKPageLoaded Invoked");
        if (this.handlerImpl == null) {
            logger.logError("YuMe SDK Not Initialized");
        } else {
            this.handlerImpl.YuMeJSToNL_JSSDKPageLoaded();
        }
    }

    @JavascriptInterface
    public void YuMeNL_NotifyOperationStatus(String category, String status, String message) {
        logger.logDebug("YuMeNL_NotifyOperationStatus invoked: " + category + ", " + status + ", " + message);
        if (this.handlerImpl == null) {
            logger.logError("YuMe SDK Not Initialized");
            return;
        }
        // Both status and category must be non-null, because equalsIgnoreCase is called on them;
        // matching ignores case, so SUCCESS also counts.
        boolean success = status.equalsIgnoreCase("success");
        if (success) {
            // A successful stop_ad or deinit closes any internal browser the ad opened.
            if (category.equalsIgnoreCase("stop_ad") || category.equalsIgnoreCase("deinit")) {
                cleanUpInternalBrowser();
            }
        }
        // A failed show_ad means no ad will play, so the pending timeout is dropped rather than
        // later forcing a StopAd.
        if (!success && category.equalsIgnoreCase("show_ad")) {
            stopShowAdTimeoutTimer();
        }
        // The status is forwarded in every case, after the local cleanup above.
        this.handlerImpl.YuMeJSToNL_NotifyOperationStatus(category, status, message);
    }

    @JavascriptInterface
    public void YuMeNL_NotifyEvent(String category, String type, String message) {
        logger.logDebug("YuMeNL_NotifyEvent invoked: " + category + ", " + type + ", " + message);
        if (this.handlerImpl == null) {
            logger.logError("YuMe SDK Not Initialized");
            return;
        }
        // Each of these four types is an outcome of ShowAd, so the timeout is no longer needed.
        // The type must be non-null.
        if (type.equalsIgnoreCase("ad_not_ready") || type.equalsIgnoreCase("ad_playing") || type.equalsIgnoreCase("ad_completed") || type.equalsIgnoreCase("ad_stopped")) {
            stopShowAdTimeoutTimer();
        }
        // Only completed and stopped close the browser; ad_not_ready and ad_playing leave it open.
        if (type.equalsIgnoreCase("ad_completed") || type.equalsIgnoreCase("ad_stopped")) {
            cleanUpInternalBrowser();
        }
        this.handlerImpl.YuMeJSToNL_NotifyEvent(category, type, message);
    }

    @JavascriptInterface
    public void YuMeNL_NotifyAdParams(String ad_params) {
        logger.logDebug("YuMeNL_NotifyAdParams Invoked: " + ad_params);
        if (this.handlerImpl == null) {
            logger.logError("YuMe SDK Not Initialized");
        } else {
            this.handlerImpl.YuMeJSToNL_NotifyAdParams(ad_params);
        }
    }

    @JavascriptInterface
    public void YuMeNL_MakeCall(String url) {
        boolean success = true;
        logger.logDebug("YuMeNL_MakeCall Invoked: " + url);
        if (this.handlerImpl == null) {
            logger.logError("YuMe SDK Not Initialized");
            return;
        }
        try {
            // The support check comes first. If it throws, the page gets a failed status and the
            // method returns before dialing.
            success = this.bridgeHost.getBSP().YuMeBSP_IsCallOperationSupported();
        } catch (YuMeBSPException e) {
            e.printStackTrace();
            YuMeJSSDK_NotifyOperationStatus("make_call", "failed", "");
            success = false;
            return;
        }
        if (!success) {
            logger.logDebug("Call Action Not Supported by Native SDK");
            // An unsupported operation is reported to the page as failed with an empty message.
            YuMeJSSDK_NotifyOperationStatus("make_call", "failed", "");
        } else if (url == null || this.bridgeHost == null) {
        } else {
            try {
                // The number is prefixed with the tel scheme, so a url of 12345 is dialed as
                // tel:12345. A null url sends no status at all.
                this.bridgeHost.getBSP().YuMeBSP_MakeCall("tel:" + url);
                YuMeJSSDK_NotifyOperationStatus("make_call", "success", "");
            } catch (YuMeBSPException e) {
                logger.logDebug("Dial Call Failed");
                e.printStackTrace();
                YuMeJSSDK_NotifyOperationStatus("make_call", "failed", "");
            }
        }
    }

    @JavascriptInterface
    public void YuMeNL_AddCalendarEvent(String url) {
        logger.logDebug("YuMeNL_AddCalendarEvent Invoked: " + url);
        if (this.handlerImpl == null) {
            logger.logError("YuMe SDK Not Initialized");
        } else {
            // Always reports failure with a fixed message; the url is only logged. Calendar
            // support goes through YuMeNL_AddMRAIDCalendarEvent instead.
            YuMeJSSDK_NotifyOperationStatus("add_calendar_event", "failed", "Calendar Not Supported");
        }
    }

    @JavascriptInterface
    public void YuMeNL_StorePicture(String url) {
        logger.logDebug("YuMeNL_StorePicture Invoked: " + url);
        if (this.handlerImpl == null) {
            logger.logError("YuMe SDK Not Initialized");
            return;
        }
        Context context = this.bridgeHost.getActivityContext();
        if (context == null) {
            logger.logError("YuMeNL_StorePicture(): Invalid Activity Context.");
            return;
        }
        if (TextUtils.isEmpty(this.userAgent)) {
            // The user agent comes from the handler's own webView settings. If that is empty, a
            // string is built from the SDK version, such as YuMeAdWidget/<version> (Android).
            this.userAgent = this.handlerImpl.webView.getSettings().getUserAgentString();
            if (TextUtils.isEmpty(this.userAgent)) {
                this.userAgent = "YuMeAdWidget/" + this.bridgeHost.YuMeSDKBSP_GetVersion() + " (Android)";
            }
        }
        // The fetch result is handled by StorePictureCallback, which receives this bridge, the url
        // and the activity context.
        ImageRequest.fetch(url, this.userAgent, new StorePictureCallback(this, url, context));
    }

    @JavascriptInterface
    public void YuMeNL_AddMRAIDCalendarEvent(String data) throws ParseException {
        logger.logDebug("YuMeNL_AddMRAIDCalendarEvent Invoked: " + data);
        if (this.handlerImpl == null) {
            logger.logError("YuMe SDK Not Initialized");
            return;
        }
        Context context = this.bridgeHost.getActivityContext();
        if (context == null) {
            logger.logError("YuMeNL_AddMRAIDCalendarEvent(): Invalid Activity Context.");
            return;
        }
        try {
            // The JSON keys map to calendar extras as follows: start and end become millisecond
            // begin and end times, description becomes the title, summary becomes the description,
            // and location becomes eventLocation. Absent keys are left out of the intent.
            JSONObject jsonObj = new JSONObject(data);
            // Times must match the minute-precision pattern with a numeric zone offset such as
            // +0000; any other form throws ParseException, which is reported to the page as
            // failed.
            DateFormat sdFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mmZ");
            Intent intent = new Intent("android.intent.action.EDIT");
            intent.setType("vnd.android.cursor.item/event");
            if (jsonObj.has("start")) {
                intent.putExtra("beginTime", sdFormat.parse(jsonObj.getString("start")).getTime());
            }
            if (jsonObj.has("end")) {
                intent.putExtra("endTime", sdFormat.parse(jsonObj.getString("end")).getTime());
            }
            if (jsonObj.has("description")) {
                intent.putExtra("title", jsonObj.getString("description"));
            }
            if (jsonObj.has("summary")) {
                intent.putExtra("description", jsonObj.getString("summary"));
            }
            if (jsonObj.has("location")) {
                intent.putExtra("eventLocation", jsonObj.getString("location"));
            }
            ((Activity) context).runOnUiThread(new CalendarIntentTask(this, intent, context));
            YuMeJSSDK_NotifyOperationStatus("add_mraid_calendar_event", "success", "");
        } catch (JSONException | ParseException e) {
            logger.logError("Parsing Calendar JSON failed with error: " + e.getMessage());
            YuMeJSSDK_NotifyOperationStatus("add_mraid_calendar_event", "failed", "");
        }
    }

    /**
     * Returns true only when at least one activity matches the intent under MATCH_DEFAULT_ONLY; a
     * missing context or package manager also gives false.
     */
    final boolean canHandleIntent(Intent intent) {
        Context context = this.bridgeHost.getActivityContext();
        if (context == null) {
            return false;
        }
        PackageManager packageManager = context.getPackageManager();
        if (packageManager == null) {
            return false;
        }
        List<ResolveInfo> lActivities = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (lActivities == null || lActivities.isEmpty()) {
            return false;
        }
        return true;
    }

    @JavascriptInterface
    public void YuMeNL_OpenUrl(String url) {
        logger.logDebug("YuMeNL_OpenUrl Invoked: " + url);
        if (this.handlerImpl == null) {
            logger.logError("YuMe SDK Not Initialized");
            return;
        }
        Context context = this.bridgeHost.getActivityContext();
        if (context == null) {
            logger.logError("YuMeNL_OpenUrl(): Invalid Activity Context.");
        } else {
            ((Activity) context).runOnUiThread(new OpenUrlTask(this, url));
        }
    }

    @JavascriptInterface
    public void YuMeNL_InitiatePrefetch() {
        logger.logDebug("YuMeNL_InitiatePrefetch Invoked");
        if (this.handlerImpl == null) {
            logger.logError("YuMe SDK Not Initialized");
        } else {
            this.handlerImpl.YuMeJSToNL_InitiatePrefetch();
        }
    }

    /**
     * The methods from here down to SetAdAvailabilityStatus are plain pass-throughs: they log,
     * check handlerImpl, then forward the raw string unchanged.
     */
    @JavascriptInterface
    public void YuMeNL_GetAssets(String jsonarray) {
        logger.logDebug("YuMeNL_GetAssets Invoked: " + jsonarray);
        if (this.handlerImpl == null) {
            logger.logError("YuMe SDK Not Initialized");
        } else {
            this.handlerImpl.YuMeJSToNL_GetAssets(jsonarray);
        }
    }

    @JavascriptInterface
    public void YuMeNL_GetAssetsSize(String jsonarray) {
        logger.logDebug("YuMeNL_GetAssetsSize Invoked: " + jsonarray);
        if (this.handlerImpl == null) {
            logger.logError("YuMe SDK Not Initialized");
        } else {
            this.handlerImpl.YuMeJSToNL_GetAssetsSize(jsonarray);
        }
    }

    @JavascriptInterface
    public void YuMeNL_ClearCache() {
        logger.logDebug("YuMeNL_ClearCache Invoked");
        if (this.handlerImpl == null) {
            logger.logError("YuMe SDK Not Initialized");
        } else {
            this.handlerImpl.YuMeJSToNL_ClearCache();
        }
    }

    @JavascriptInterface
    public void YuMeNL_AbortDownloads() {
        logger.logDebug("YuMeNL_AbortDownload Invoked");
        if (this.handlerImpl == null) {
            logger.logError("YuMe SDK Not Initialized");
        } else {
            // The page's plural AbortDownloads maps to the handler's singular AbortDownload; pause
            // and resume below follow the same pattern.
            this.handlerImpl.YuMeJSToNL_AbortDownload();
        }
    }

    @JavascriptInterface
    public void YuMeNL_PauseDownloads() {
        logger.logDebug("YuMeNL_PauseDownload Invoked");
        if (this.handlerImpl == null) {
            logger.logError("YuMe SDK Not Initialized");
        } else {
            this.handlerImpl.YuMeJSToNL_PauseDownload();
        }
    }

    @JavascriptInterface
    public void YuMeNL_ResumeDownloads() {
        logger.logDebug("YuMeNL_ResumeDownload Invoked");
        if (this.handlerImpl == null) {
            logger.logError("YuMe SDK Not Initialized");
        } else {
            this.handlerImpl.YuMeJSToNL_ResumeDownload();
        }
    }

    @JavascriptInterface
    public void YuMeNL_CheckSpaceAvailability(String space) {
        logger.logDebug("YuMeNL_CheckSpaceAvailability Invoked: " + space);
        if (this.handlerImpl == null) {
            logger.logError("YuMe SDK Not Initialized");
        } else {
            // The space value is forwarded as the raw string, without parsing; the result returns
            // to the page through YuMeJSSDK_CheckSpaceAvailabilityComplete.
            this.handlerImpl.YuMeJSToNL_CheckSpaceAvailability(space);
        }
    }

    @JavascriptInterface
    public void YuMeNL_SetDownloadStatus(String status) {
        logger.logDebug("YuMeNL_SetDownloadStatus Invoked: " + status);
        if (this.handlerImpl == null) {
            logger.logError("YuMe SDK Not Initialized");
        } else {
            this.handlerImpl.YuMeJSToNL_SetDownloadStatus(status);
        }
    }

    @JavascriptInterface
    public void YuMeNL_SetAdOrientation(String orientation) {
        logger.logDebug("YuMeNL_SetAdOrientation Invoked: " + orientation);
        if (this.handlerImpl == null) {
            logger.logError("YuMe SDK Not Initialized");
        } else {
            this.handlerImpl.YuMeJSToNL_SetAdOrientation(orientation);
        }
    }

    @JavascriptInterface
    public void YuMeNL_SetAllDownloadsCompleted(String status) {
        logger.logDebug("YuMeNL_SetAllDownloadsCompleted Invoked: " + status);
        if (this.handlerImpl == null) {
            logger.logError("YuMe SDK Not Initialized");
        } else {
            this.handlerImpl.YuMeJSToNL_SetAllDownloadsCompleted(status);
        }
    }

    @JavascriptInterface
    public void YuMeNL_SetAdAvailabilityStatus(String status) {
        logger.logDebug("YuMeNL_SetAdAvailabilityStatus Invoked: " + status);
        if (this.handlerImpl == null) {
            logger.logError("YuMe SDK Not Initialized");
        } else {
            this.handlerImpl.YuMeJSToNL_SetAdAvailabilityStatus(status);
        }
    }

    @JavascriptInterface
    public void YuMeNL_GetUpdatedReqInfoWithCntxtData(String request_info) {
        logger.logDebug("YuMeNL_GetUpdatedReqInfoWithCntxtData Invoked: " + request_info);
        if (this.handlerImpl == null) {
            logger.logError("YuMe SDK Not Initialized");
        } else {
            this.handlerImpl.YuMeJSToNL_GetUpdatedReqInfoWithCntxtData(request_info);
        }
    }

    @JavascriptInterface
    public void YuMeNL_ConsoleLog(String logs) {
        logger.logDebug("YuMeNL_ConsoleLog Invoked: " + logs);
    }

    @JavascriptInterface
    public void YuMeNL_PlayVideo() {
        logger.logDebug("YuMeNL_PlayVideo Invoked: ");
        if (this.handlerImpl == null) {
            logger.logError("YuMe SDK Not Initialized");
            return;
        }
        // The request returns straight to the page as a JS call, so the page asks native code and
        // native code calls back into it.
        String js_command = "YuMeJSSDK_PlayVideo()";
        this.webView.injectJavascript(js_command);
    }

    /**
     * Dismisses the dialog only when it is showing. The reference is then cleared, so the next
     * openInternalBrowser call builds a new dialog.
     */
    public void cleanUpInternalBrowser() {
        if (this.browserDialog != null) {
            if (this.browserDialog != null && this.browserDialog.isShowing()) {
                this.browserDialog.dismiss();
            }
            this.browserDialog = null;
        }
    }

    /**
     * Reuses an existing dialog by loading the new URL into it. If there is no activity context,
     * it returns silently without notifying the page.
     */
    final void openInternalBrowser(String url) {
        if (this.browserDialog == null) {
            Context context = this.bridgeHost.getActivityContext();
            if (context == null) {
                return;
            }
            this.browserDialog = new BrowserDialog(context, url, new BrowserDismissListener(this));
        } else {
            this.browserDialog.loadUrl(url);
        }
        // The open_url success status is sent only when the dialog was not already visible;
        // loading a new URL into a visible dialog sends nothing.
        if (!this.browserDialog.isShowing()) {
            try {
                YuMeJSSDK_NotifyOperationStatus("open_url", "success", "");
            } catch (YuMeJSSDKBridgeHandlerException e) {
                e.printStackTrace();
            }
            this.browserDialog.show();
        }
    }

    /**
     * This method is synchronized with the stop method because it is reached from caller threads,
     * the bridge thread and the timer thread. The delay is 30000 ms, which is 30 seconds.
     */
    public synchronized void startShowAdTimeoutTimer() {
        if (this.showAdTimer == null) {
            logger.logDebug("YuMeJSSDK_ShowAd(): StartShowAdTimeoutTimer Invoked");
            this.showAdTimer = new Timer();
            this.showAdTimer.schedule(new ShowAdTimeoutTask(this), 30000L);
        }
    }

    private synchronized void stopShowAdTimeoutTimer() {
        if (this.showAdTimer != null) {
            logger.logDebug("YuMeJSSDK_ShowAd(): StopShowAdTimeoutTimer Invoked");
            // A cancelled Timer cannot schedule again, so the field is cleared and the next start
            // creates a fresh Timer.
            this.showAdTimer.cancel();
            this.showAdTimer = null;
        }
    }

    /**
     * Clears the timer first, then injects StopAd, so the page stops an ad whose show request has
     * had no outcome within 30 seconds.
     */
    final void onShowAdTimeout() {
        stopShowAdTimeoutTimer();
        logger.logError("YuMeJSSDK_ShowAd(): Failed with Timeout");
        try {
            YuMeJSSDK_StopAd();
        } catch (YuMeJSSDKBridgeHandlerException e) {
            e.printStackTrace();
        }
    }
}
