/*
 * Declares the native operations that a handler for the JavaScript ad SDK must provide. These
 * cover initialisation, ad parameters, showing and stopping ads, cache and download control, asset
 * results and event handling. Most return a boolean, but download progress comes back as a float
 * percentage with a separate status object.
 */
package com.calrefen.android.sdk;

public interface YuMeJSSDKHandlerInterface {
    boolean YuMeJSSDKHandler_AbortDownload();

    boolean YuMeJSSDKHandler_CheckSpaceAvailabilityComplete(String result);

    boolean YuMeJSSDKHandler_ClearCache();

    boolean YuMeJSSDKHandler_DeInitSDK();

    boolean YuMeJSSDKHandler_GetAssetFailed(String assetUrl, String assetType);

    boolean YuMeJSSDKHandler_GetAssetSizeFailed(String assetUrl, String assetType);

    boolean YuMeJSSDKHandler_GetAssetsComplete(String jsonData);

    boolean YuMeJSSDKHandler_GetAssetsSizeComplete(String jsonData);

    float YuMeJSSDKHandler_GetDownloadPercentage();

    YuMeDownloadStatus YuMeJSSDKHandler_GetDownloadStatus();

    /**
     * Fills the passed JSSDKResources object rather than returning one; the boolean is the only
     * outcome.
     */
    boolean YuMeJSSDKHandler_GetJSSDKResources(JSSDKResources resources);

    boolean YuMeJSSDKHandler_HandleEvent(YuMeEventType eventType);

    /**
     * One void method carries both outcomes, with the success flag telling them apart.
     */
    void YuMeJSSDKHandler_HandleJSSdkAssetDownloadResponse(String response, boolean success);

    /**
     * The ad type is a plain String, while the parameters arrive as a typed YuMeAdParams.
     */
    boolean YuMeJSSDKHandler_InitAd(String adType, YuMeAdParams adParams);

    boolean YuMeJSSDKHandler_InitSDK(YuMeAdParams adParams);

    boolean YuMeJSSDKHandler_IsAdAvailable();

    boolean YuMeJSSDKHandler_ModifyAdParams(YuMeAdParams adParams);

    void YuMeJSSDKHandler_NotifyOperationStatus(String operation, String status, String message);

    boolean YuMeJSSDKHandler_PauseDownload();

    boolean YuMeJSSDKHandler_ResumeDownload();

    boolean YuMeJSSDKHandler_SetAutoPrefetchEnabled(boolean enable);

    boolean YuMeJSSDKHandler_SetCacheEnabled(boolean enable);

    boolean YuMeJSSDKHandler_SetControlBarToggle(boolean enable);

    boolean YuMeJSSDKHandler_ShowAd(String adType, YuMeAdParams adParams);

    boolean YuMeJSSDKHandler_StopAd();
}
