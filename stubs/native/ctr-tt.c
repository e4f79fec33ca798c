/*
 * Stand-in for the native engine library `ctr-tt` (the C++ game engine is not part of this
 * repository). Every `native` method that the Java side declares is here; each one only prints its
 * name and arguments through System.out and returns what lets the caller go on (false, 0, an empty
 * string or map; nativeCanInit answers true). Built by the pom with gcc for the JVM test runs.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <string.h>

static void say(JNIEnv *env, const char *fmt, ...)
{
    char line[2048];
    va_list args;
    va_start(args, fmt);
    vsnprintf(line, sizeof line, fmt, args);
    va_end(args);
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jfieldID outField = (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;");
    jobject out = (*env)->GetStaticObjectField(env, system, outField);
    jclass printStream = (*env)->GetObjectClass(env, out);
    jmethodID println = (*env)->GetMethodID(env, printStream, "println", "(Ljava/lang/String;)V");
    jstring text = (*env)->NewStringUTF(env, "[ctr-tt] ");
    jclass stringClass = (*env)->FindClass(env, "java/lang/String");
    jmethodID concat = (*env)->GetMethodID(env, stringClass, "concat", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring full = (*env)->CallObjectMethod(env, text, concat, (*env)->NewStringUTF(env, line));
    (*env)->CallVoidMethod(env, out, println, full);
}

/* Writes String.valueOf(value) into buffer, cut to its size. */
static void zs_text(JNIEnv *env, jobject value, char *buffer, size_t size)
{
    jclass stringClass = (*env)->FindClass(env, "java/lang/String");
    jmethodID valueOf = (*env)->GetStaticMethodID(env, stringClass, "valueOf", "(Ljava/lang/Object;)Ljava/lang/String;");
    jstring text = (*env)->CallStaticObjectMethod(env, stringClass, valueOf, value);
    const char *chars = (*env)->GetStringUTFChars(env, text, NULL);
    snprintf(buffer, size, "%s", chars);
    (*env)->ReleaseStringUTFChars(env, text, chars);
}

static jobject empty_map(JNIEnv *env)
{
    jclass mapClass = (*env)->FindClass(env, "java/util/HashMap");
    return (*env)->NewObject(env, mapClass, (*env)->GetMethodID(env, mapClass, "<init>", "()V"));
}

JNIEXPORT void JNICALL Java_app_preferences_PreferencesWrapper_notifyAllKeysChanged(JNIEnv *env, jclass cls)
{
    say(env, "app.preferences.PreferencesWrapper.notifyAllKeysChanged()");
}

JNIEXPORT void JNICALL Java_app_preferences_PreferencesWrapper_notifyKeyChanged(JNIEnv *env, jclass cls, jstring line)
{
    char s_line[512]; zs_text(env, line, s_line, sizeof s_line);
    say(env, "app.preferences.PreferencesWrapper.notifyKeyChanged(%s)", s_line);
}

JNIEXPORT void JNICALL Java_com_zaldelix_ctrtt_pushes_ZPushManagerOneSignal_onNotificationReceived(JNIEnv *env, jobject self, jstring message, jboolean isActive)
{
    char s_message[512]; zs_text(env, message, s_message, sizeof s_message);
    say(env, "com.zaldelix.ctrtt.pushes.ZPushManagerOneSignal.onNotificationReceived(%s, %s)", s_message, isActive ? "true" : "false");
}

JNIEXPORT void JNICALL Java_com_zaldelix_zframework_ZActivities_systemOKCancelPopupFinished(JNIEnv *env, jobject self, jboolean ok)
{
    say(env, "com.zaldelix.zframework.ZActivities.systemOKCancelPopupFinished(%s)", ok ? "true" : "false");
}

JNIEXPORT void JNICALL Java_com_zaldelix_zframework_ZActivities_systemTextPopupFinished(JNIEnv *env, jobject self, jstring text)
{
    char s_text[512]; zs_text(env, text, s_text, sizeof s_text);
    say(env, "com.zaldelix.zframework.ZActivities.systemTextPopupFinished(%s)", s_text);
}

JNIEXPORT void JNICALL Java_com_zaldelix_zframework_ZActivities_systemTextPopupCancelled(JNIEnv *env, jobject self)
{
    say(env, "com.zaldelix.zframework.ZActivities.systemTextPopupCancelled()");
}

JNIEXPORT void JNICALL Java_com_zaldelix_zframework_ZActivities_systemPopupCanceled(JNIEnv *env, jobject self)
{
    say(env, "com.zaldelix.zframework.ZActivities.systemPopupCanceled()");
}

JNIEXPORT jboolean JNICALL Java_com_zaldelix_zframework_ZActivities_nativeShouldChangeText(JNIEnv *env, jobject self, jstring old, jstring added, jint from, jint count)
{
    char s_old[512]; zs_text(env, old, s_old, sizeof s_old);
    char s_added[512]; zs_text(env, added, s_added, sizeof s_added);
    say(env, "com.zaldelix.zframework.ZActivities.nativeShouldChangeText(%s, %s, %d, %d)", s_old, s_added, (int) from, (int) count);
    return JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_zaldelix_zframework_ZRenderer_nativeViewCreated(JNIEnv *env, jobject self, jobject jniManager)
{
    char s_jniManager[512]; zs_text(env, jniManager, s_jniManager, sizeof s_jniManager);
    say(env, "com.zaldelix.zframework.ZRenderer.nativeViewCreated(%s)", s_jniManager);
}

JNIEXPORT void JNICALL Java_com_zaldelix_zframework_ZRenderer_nativeSurfaceCreated(JNIEnv *env, jobject self)
{
    say(env, "com.zaldelix.zframework.ZRenderer.nativeSurfaceCreated()");
}

JNIEXPORT void JNICALL Java_com_zaldelix_zframework_ZRenderer_nativeSurfaceChanged(JNIEnv *env, jobject self, jlong width, jlong height)
{
    say(env, "com.zaldelix.zframework.ZRenderer.nativeSurfaceChanged(%lld, %lld)", (long long) width, (long long) height);
}

JNIEXPORT void JNICALL Java_com_zaldelix_zframework_ZRenderer_nativeDrawFrame(JNIEnv *env, jobject self, jlong ms)
{
    say(env, "com.zaldelix.zframework.ZRenderer.nativeDrawFrame(%lld)", (long long) ms);
}

JNIEXPORT void JNICALL Java_com_zaldelix_zframework_ZRenderer_nativePassTouch(JNIEnv *env, jobject self, jfloat x, jfloat y, jint touchID, jint type)
{
    say(env, "com.zaldelix.zframework.ZRenderer.nativePassTouch(%g, %g, %d, %d)", (double) x, (double) y, (int) touchID, (int) type);
}

JNIEXPORT void JNICALL Java_com_zaldelix_zframework_ZRenderer_nativeSaveState(JNIEnv *env, jobject self, jobject savedInstanceState)
{
    char s_savedInstanceState[512]; zs_text(env, savedInstanceState, s_savedInstanceState, sizeof s_savedInstanceState);
    say(env, "com.zaldelix.zframework.ZRenderer.nativeSaveState(%s)", s_savedInstanceState);
}

JNIEXPORT void JNICALL Java_com_zaldelix_zframework_ZRenderer_nativeRestoreState(JNIEnv *env, jobject self, jobject savedInstanceState)
{
    char s_savedInstanceState[512]; zs_text(env, savedInstanceState, s_savedInstanceState, sizeof s_savedInstanceState);
    say(env, "com.zaldelix.zframework.ZRenderer.nativeRestoreState(%s)", s_savedInstanceState);
}

JNIEXPORT void JNICALL Java_com_zaldelix_zframework_ZRenderer_nativeOnPause(JNIEnv *env, jobject self)
{
    say(env, "com.zaldelix.zframework.ZRenderer.nativeOnPause()");
}

JNIEXPORT void JNICALL Java_com_zaldelix_zframework_ZRenderer_nativeOnResume(JNIEnv *env, jobject self)
{
    say(env, "com.zaldelix.zframework.ZRenderer.nativeOnResume()");
}

JNIEXPORT void JNICALL Java_com_zaldelix_zframework_ZRenderer_nativeOnDestroy(JNIEnv *env, jobject self)
{
    say(env, "com.zaldelix.zframework.ZRenderer.nativeOnDestroy()");
}

JNIEXPORT jboolean JNICALL Java_com_zaldelix_zframework_ZRenderer_nativeBackPressed(JNIEnv *env, jobject self)
{
    say(env, "com.zaldelix.zframework.ZRenderer.nativeBackPressed()");
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_zaldelix_zframework_ZRenderer_nativeMenuPressed(JNIEnv *env, jobject self)
{
    say(env, "com.zaldelix.zframework.ZRenderer.nativeMenuPressed()");
    return JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_zaldelix_zframework_ZRenderer_nativeEmulateResolution(JNIEnv *env, jobject self, jint w, jint h)
{
    say(env, "com.zaldelix.zframework.ZRenderer.nativeEmulateResolution(%d, %d)", (int) w, (int) h);
}

JNIEXPORT void JNICALL Java_com_zaldelix_zframework_ZRenderer_nativeResetEmulatedResolution(JNIEnv *env, jobject self)
{
    say(env, "com.zaldelix.zframework.ZRenderer.nativeResetEmulatedResolution()");
}

JNIEXPORT void JNICALL Java_com_zaldelix_zframework_ZRenderer_nativeProfile(JNIEnv *env, jobject self, jboolean restart)
{
    say(env, "com.zaldelix.zframework.ZRenderer.nativeProfile(%s)", restart ? "true" : "false");
}

JNIEXPORT void JNICALL Java_com_zaldelix_zframework_ZRenderer_nativeOpenShop(JNIEnv *env, jobject self, jboolean is_error)
{
    say(env, "com.zaldelix.zframework.ZRenderer.nativeOpenShop(%s)", is_error ? "true" : "false");
}

JNIEXPORT void JNICALL Java_com_zaldelix_zframework_ZResourceLoader_nativeAsyncLoadFinished(JNIEnv *env, jobject self, jarray data, jint asyncrequest)
{
    say(env, "com.zaldelix.zframework.ZResourceLoader.nativeAsyncLoadFinished(%s[%d], %d)", "byte", data ? (int) (*env)->GetArrayLength(env, data) : -1, (int) asyncrequest);
}

JNIEXPORT void JNICALL Java_com_zaldelix_zframework_ZVideoActivity_nativePlaybackFinished(JNIEnv *env, jclass cls)
{
    say(env, "com.zaldelix.zframework.ZVideoActivity.nativePlaybackFinished()");
}

JNIEXPORT void JNICALL Java_com_zaldelix_zframework_ZView_nativeInitLog(JNIEnv *env, jobject self)
{
    say(env, "com.zaldelix.zframework.ZView.nativeInitLog()");
}

JNIEXPORT void JNICALL Java_com_zaldelix_zframework_pushes_ZPushes_pushRegIdReceived(JNIEnv *env, jclass cls, jstring regId)
{
    char s_regId[512]; zs_text(env, regId, s_regId, sizeof s_regId);
    say(env, "com.zaldelix.zframework.pushes.ZPushes.pushRegIdReceived(%s)", s_regId);
}

JNIEXPORT void JNICALL Java_com_zaldelix_zframework_pushes_ZPushes_remoteNotificationReceived(JNIEnv *env, jclass cls, jboolean value)
{
    say(env, "com.zaldelix.zframework.pushes.ZPushes.remoteNotificationReceived(%s)", value ? "true" : "false");
}

JNIEXPORT void JNICALL Java_com_zaldelix_zframework_socialgamingnetwork_ZGooglePlayServices_nativeScorerSignedIn(JNIEnv *env, jobject self)
{
    say(env, "com.zaldelix.zframework.socialgamingnetwork.ZGooglePlayServices.nativeScorerSignedIn()");
}

JNIEXPORT void JNICALL Java_com_zaldelix_zframework_socialgamingnetwork_ZGooglePlayServices_nativeScorerSignedOut(JNIEnv *env, jobject self)
{
    say(env, "com.zaldelix.zframework.socialgamingnetwork.ZGooglePlayServices.nativeScorerSignedOut()");
}

JNIEXPORT jboolean JNICALL Java_com_ixvotix_supersonic_AndroidDelayedInit_nativeCanInit(JNIEnv *env, jobject self)
{
    say(env, "com.ixvotix.supersonic.AndroidDelayedInit.nativeCanInit()");
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_ixvotix_supersonic_Supersonic_onSupersonicInitialised(JNIEnv *env, jobject self)
{
    say(env, "com.ixvotix.supersonic.Supersonic.onSupersonicInitialised()");
}

JNIEXPORT void JNICALL Java_com_ixvotix_supersonic_SupersonicImpressionDataListener_onImpressionData(JNIEnv *env, jobject self, jobject impressionData)
{
    char s_impressionData[512]; zs_text(env, impressionData, s_impressionData, sizeof s_impressionData);
    say(env, "com.ixvotix.supersonic.SupersonicImpressionDataListener.onImpressionData(%s)", s_impressionData);
}

JNIEXPORT void JNICALL Java_com_ixvotix_supersonic_interstitial_SupersonicInterstitial_notifyInterstitialError(JNIEnv *env, jobject self)
{
    say(env, "com.ixvotix.supersonic.interstitial.SupersonicInterstitial.notifyInterstitialError()");
}

JNIEXPORT void JNICALL Java_com_ixvotix_supersonic_interstitial_SupersonicInterstitial_notifyInterstitialWillBeShown(JNIEnv *env, jobject self)
{
    say(env, "com.ixvotix.supersonic.interstitial.SupersonicInterstitial.notifyInterstitialWillBeShown()");
}

JNIEXPORT void JNICALL Java_com_ixvotix_supersonic_interstitial_SupersonicInterstitial_notifyInterstitialWasClosed(JNIEnv *env, jobject self, jboolean shouldAward)
{
    say(env, "com.ixvotix.supersonic.interstitial.SupersonicInterstitial.notifyInterstitialWasClosed(%s)", shouldAward ? "true" : "false");
}

JNIEXPORT void JNICALL Java_com_ixvotix_supersonic_interstitial_SupersonicInterstitial_notifyInterstitialWasPressed(JNIEnv *env, jobject self)
{
    say(env, "com.ixvotix.supersonic.interstitial.SupersonicInterstitial.notifyInterstitialWasPressed()");
}

JNIEXPORT void JNICALL Java_com_ixvotix_supersonic_interstitial_SupersonicInterstitialProvider_notifyInterstitialRequestFailed(JNIEnv *env, jobject self)
{
    say(env, "com.ixvotix.supersonic.interstitial.SupersonicInterstitialProvider.notifyInterstitialRequestFailed()");
}

JNIEXPORT void JNICALL Java_com_ixvotix_supersonic_interstitial_SupersonicInterstitialProvider_notifyInterstitialRequestSucceeded(JNIEnv *env, jobject self, jobject interstitial)
{
    char s_interstitial[512]; zs_text(env, interstitial, s_interstitial, sizeof s_interstitial);
    say(env, "com.ixvotix.supersonic.interstitial.SupersonicInterstitialProvider.notifyInterstitialRequestSucceeded(%s)", s_interstitial);
}

JNIEXPORT void JNICALL Java_com_ixvotix_supersonic_interstitial_SupersonicVideo_notifyInterstitialError(JNIEnv *env, jobject self)
{
    say(env, "com.ixvotix.supersonic.interstitial.SupersonicVideo.notifyInterstitialError()");
}

JNIEXPORT void JNICALL Java_com_ixvotix_supersonic_interstitial_SupersonicVideo_notifyInterstitialWillBeShown(JNIEnv *env, jobject self)
{
    say(env, "com.ixvotix.supersonic.interstitial.SupersonicVideo.notifyInterstitialWillBeShown()");
}

JNIEXPORT void JNICALL Java_com_ixvotix_supersonic_interstitial_SupersonicVideo_notifyInterstitialWasClosed(JNIEnv *env, jobject self, jboolean awardGranted)
{
    say(env, "com.ixvotix.supersonic.interstitial.SupersonicVideo.notifyInterstitialWasClosed(%s)", awardGranted ? "true" : "false");
}

JNIEXPORT void JNICALL Java_com_ixvotix_supersonic_interstitial_SupersonicVideo_notifyInterstitialWasPressed(JNIEnv *env, jobject self)
{
    say(env, "com.ixvotix.supersonic.interstitial.SupersonicVideo.notifyInterstitialWasPressed()");
}

JNIEXPORT void JNICALL Java_com_ixvotix_supersonic_interstitial_SupersonicVideoProvider_notifyInterstitialRequestFailed(JNIEnv *env, jobject self)
{
    say(env, "com.ixvotix.supersonic.interstitial.SupersonicVideoProvider.notifyInterstitialRequestFailed()");
}

JNIEXPORT void JNICALL Java_com_ixvotix_supersonic_interstitial_SupersonicVideoProvider_notifyInterstitialRequestSucceeded(JNIEnv *env, jobject self, jobject video)
{
    char s_video[512]; zs_text(env, video, s_video, sizeof s_video);
    say(env, "com.ixvotix.supersonic.interstitial.SupersonicVideoProvider.notifyInterstitialRequestSucceeded(%s)", s_video);
}

JNIEXPORT void JNICALL Java_com_ixvotix_ima_interstitial_GoogleImaVideo_notifyInterstitialError(JNIEnv *env, jobject self)
{
    say(env, "com.ixvotix.ima.interstitial.GoogleImaVideo.notifyInterstitialError()");
}

JNIEXPORT void JNICALL Java_com_ixvotix_ima_interstitial_GoogleImaVideo_notifyInterstitialWillBeShown(JNIEnv *env, jobject self)
{
    say(env, "com.ixvotix.ima.interstitial.GoogleImaVideo.notifyInterstitialWillBeShown()");
}

JNIEXPORT void JNICALL Java_com_ixvotix_ima_interstitial_GoogleImaVideo_notifyInterstitialWasClosed(JNIEnv *env, jobject self, jboolean completed)
{
    say(env, "com.ixvotix.ima.interstitial.GoogleImaVideo.notifyInterstitialWasClosed(%s)", completed ? "true" : "false");
}

JNIEXPORT void JNICALL Java_com_ixvotix_ima_interstitial_GoogleImaVideo_notifyInterstitialWasPressed(JNIEnv *env, jobject self)
{
    say(env, "com.ixvotix.ima.interstitial.GoogleImaVideo.notifyInterstitialWasPressed()");
}

JNIEXPORT void JNICALL Java_com_ixvotix_ima_interstitial_GoogleImaVideoProvider_notifyInterstitialRequestFailed(JNIEnv *env, jobject self)
{
    say(env, "com.ixvotix.ima.interstitial.GoogleImaVideoProvider.notifyInterstitialRequestFailed()");
}

JNIEXPORT void JNICALL Java_com_ixvotix_ima_interstitial_GoogleImaVideoProvider_notifyInterstitialRequestSucceeded(JNIEnv *env, jobject self, jobject newVideo)
{
    char s_newVideo[512]; zs_text(env, newVideo, s_newVideo, sizeof s_newVideo);
    say(env, "com.ixvotix.ima.interstitial.GoogleImaVideoProvider.notifyInterstitialRequestSucceeded(%s)", s_newVideo);
}

JNIEXPORT void JNICALL Java_com_ixvotix_dfp_interstitial_DfpInterstitial_notifyInterstitialError(JNIEnv *env, jobject self)
{
    say(env, "com.ixvotix.dfp.interstitial.DfpInterstitial.notifyInterstitialError()");
}

JNIEXPORT void JNICALL Java_com_ixvotix_dfp_interstitial_DfpInterstitial_notifyInterstitialWasClosed(JNIEnv *env, jobject self, jboolean shouldShowInAppPurchase)
{
    say(env, "com.ixvotix.dfp.interstitial.DfpInterstitial.notifyInterstitialWasClosed(%s)", shouldShowInAppPurchase ? "true" : "false");
}

JNIEXPORT void JNICALL Java_com_ixvotix_dfp_interstitial_DfpInterstitial_notifyInterstitialWasPressed(JNIEnv *env, jobject self)
{
    say(env, "com.ixvotix.dfp.interstitial.DfpInterstitial.notifyInterstitialWasPressed()");
}

JNIEXPORT void JNICALL Java_com_ixvotix_dfp_interstitial_DfpInterstitial_notifyInterstitialWillBeShown(JNIEnv *env, jobject self)
{
    say(env, "com.ixvotix.dfp.interstitial.DfpInterstitial.notifyInterstitialWillBeShown()");
}

JNIEXPORT void JNICALL Java_com_ixvotix_dfp_interstitial_DfpInterstitialProvider_notifyInterstitialRequestSucceeded(JNIEnv *env, jobject self, jobject nativeObj)
{
    char s_nativeObj[512]; zs_text(env, nativeObj, s_nativeObj, sizeof s_nativeObj);
    say(env, "com.ixvotix.dfp.interstitial.DfpInterstitialProvider.notifyInterstitialRequestSucceeded(%s)", s_nativeObj);
}

JNIEXPORT void JNICALL Java_com_ixvotix_dfp_interstitial_DfpInterstitialProvider_notifyInterstitialRequestFailed(JNIEnv *env, jobject self)
{
    say(env, "com.ixvotix.dfp.interstitial.DfpInterstitialProvider.notifyInterstitialRequestFailed()");
}

JNIEXPORT void JNICALL Java_com_ixvotix_dfp_regularbanner_DfpRegularBanner_nativeOnClick(JNIEnv *env, jobject self)
{
    say(env, "com.ixvotix.dfp.regularbanner.DfpRegularBanner.nativeOnClick()");
}

JNIEXPORT void JNICALL Java_com_ixvotix_dfp_regularbanner_DfpRegularBannerProvider_nativeOnSuccess(JNIEnv *env, jobject self, jobject banner)
{
    char s_banner[512]; zs_text(env, banner, s_banner, sizeof s_banner);
    say(env, "com.ixvotix.dfp.regularbanner.DfpRegularBannerProvider.nativeOnSuccess(%s)", s_banner);
}

JNIEXPORT void JNICALL Java_com_ixvotix_dfp_regularbanner_DfpRegularBannerProvider_nativeOnFailed(JNIEnv *env, jobject self, jint errorCode, jstring errorReason)
{
    char s_errorReason[512]; zs_text(env, errorReason, s_errorReason, sizeof s_errorReason);
    say(env, "com.ixvotix.dfp.regularbanner.DfpRegularBannerProvider.nativeOnFailed(%d, %s)", (int) errorCode, s_errorReason);
}

JNIEXPORT jboolean JNICALL Java_com_ixvotix_core_AndroidAdSettings_nativeIsConsentGiven(JNIEnv *env, jobject self)
{
    say(env, "com.ixvotix.core.AndroidAdSettings.nativeIsConsentGiven()");
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_ixvotix_core_AndroidAdSettings_nativeIsCoppaRestricted(JNIEnv *env, jobject self)
{
    say(env, "com.ixvotix.core.AndroidAdSettings.nativeIsCoppaRestricted()");
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_ixvotix_core_AndroidAdSettings_nativeIsLocationAllowed(JNIEnv *env, jobject self)
{
    say(env, "com.ixvotix.core.AndroidAdSettings.nativeIsLocationAllowed()");
    return JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_ixvotix_core_AndroidAdSettings_nativeAdvertisingIdUpdated(JNIEnv *env, jobject self, jstring newValue, jboolean isLimitedTracking)
{
    char s_newValue[512]; zs_text(env, newValue, s_newValue, sizeof s_newValue);
    say(env, "com.ixvotix.core.AndroidAdSettings.nativeAdvertisingIdUpdated(%s, %s)", s_newValue, isLimitedTracking ? "true" : "false");
}

JNIEXPORT jobject JNICALL Java_com_ixvotix_core_AndroidAdSettings_nativeGetTargetParameters(JNIEnv *env, jobject self)
{
    say(env, "com.ixvotix.core.AndroidAdSettings.nativeGetTargetParameters()");
    return empty_map(env);
}

JNIEXPORT void JNICALL Java_com_ixvotix_core_adsource_AndroidAbstractInterstitialAdSource_onErrorNative(JNIEnv *env, jobject self, jstring message, jint adType, jobject info)
{
    char s_message[512]; zs_text(env, message, s_message, sizeof s_message);
    char s_info[512]; zs_text(env, info, s_info, sizeof s_info);
    say(env, "com.ixvotix.core.adsource.AndroidAbstractInterstitialAdSource.onErrorNative(%s, %d, %s)", s_message, (int) adType, s_info);
}

JNIEXPORT void JNICALL Java_com_ixvotix_core_adsource_AndroidAbstractInterstitialAdSource_onLoadFailedNative(JNIEnv *env, jobject self, jstring message, jint adType)
{
    char s_message[512]; zs_text(env, message, s_message, sizeof s_message);
    say(env, "com.ixvotix.core.adsource.AndroidAbstractInterstitialAdSource.onLoadFailedNative(%s, %d)", s_message, (int) adType);
}

JNIEXPORT void JNICALL Java_com_ixvotix_core_adsource_AndroidAbstractInterstitialAdSource_onLoadedNative(JNIEnv *env, jobject self, jobject info)
{
    char s_info[512]; zs_text(env, info, s_info, sizeof s_info);
    say(env, "com.ixvotix.core.adsource.AndroidAbstractInterstitialAdSource.onLoadedNative(%s)", s_info);
}

JNIEXPORT void JNICALL Java_com_ixvotix_core_adsource_AndroidAbstractInterstitialAdSource_onRevenueReceivedNative(JNIEnv *env, jobject self, jobject info)
{
    char s_info[512]; zs_text(env, info, s_info, sizeof s_info);
    say(env, "com.ixvotix.core.adsource.AndroidAbstractInterstitialAdSource.onRevenueReceivedNative(%s)", s_info);
}

JNIEXPORT void JNICALL Java_com_ixvotix_core_adsource_AndroidAbstractInterstitialAdSource_onRewardedNative(JNIEnv *env, jobject self, jobject reward, jobject info)
{
    char s_reward[512]; zs_text(env, reward, s_reward, sizeof s_reward);
    char s_info[512]; zs_text(env, info, s_info, sizeof s_info);
    say(env, "com.ixvotix.core.adsource.AndroidAbstractInterstitialAdSource.onRewardedNative(%s, %s)", s_reward, s_info);
}

JNIEXPORT void JNICALL Java_com_ixvotix_core_adsource_AndroidAbstractInterstitialAdSource_onWasClosedNative(JNIEnv *env, jobject self, jboolean withExtReward, jobject info)
{
    char s_info[512]; zs_text(env, info, s_info, sizeof s_info);
    say(env, "com.ixvotix.core.adsource.AndroidAbstractInterstitialAdSource.onWasClosedNative(%s, %s)", withExtReward ? "true" : "false", s_info);
}

JNIEXPORT void JNICALL Java_com_ixvotix_core_adsource_AndroidAbstractInterstitialAdSource_onWasPressedNative(JNIEnv *env, jobject self, jobject info)
{
    char s_info[512]; zs_text(env, info, s_info, sizeof s_info);
    say(env, "com.ixvotix.core.adsource.AndroidAbstractInterstitialAdSource.onWasPressedNative(%s)", s_info);
}

JNIEXPORT void JNICALL Java_com_ixvotix_core_adsource_AndroidAbstractInterstitialAdSource_onWillBeShownNative(JNIEnv *env, jobject self, jobject info)
{
    char s_info[512]; zs_text(env, info, s_info, sizeof s_info);
    say(env, "com.ixvotix.core.adsource.AndroidAbstractInterstitialAdSource.onWillBeShownNative(%s)", s_info);
}

JNIEXPORT void JNICALL Java_com_ixvotix_plugins_googleconsent_AndroidGoogleConsentManager_onGoogleConsentCanRequestAds(JNIEnv *env, jobject self)
{
    say(env, "com.ixvotix.plugins.googleconsent.AndroidGoogleConsentManager.onGoogleConsentCanRequestAds()");
}

JNIEXPORT void JNICALL Java_com_ixvotix_plugins_googleconsent_AndroidGoogleConsentManager_onGoogleConsentLoaded(JNIEnv *env, jobject self, jboolean hasError)
{
    say(env, "com.ixvotix.plugins.googleconsent.AndroidGoogleConsentManager.onGoogleConsentLoaded(%s)", hasError ? "true" : "false");
}

JNIEXPORT void JNICALL Java_com_ixvotix_plugins_googleconsent_AndroidGoogleConsentManager_onGoogleConsentShown(JNIEnv *env, jobject self, jboolean hasError)
{
    say(env, "com.ixvotix.plugins.googleconsent.AndroidGoogleConsentManager.onGoogleConsentShown(%s)", hasError ? "true" : "false");
}

JNIEXPORT void JNICALL Java_com_zf_ZURLLoader_nativeAsyncLoadFinished(JNIEnv *env, jobject self, jarray data, jint asyncrequest, jint statusCode)
{
    say(env, "com.zf.ZURLLoader.nativeAsyncLoadFinished(%s[%d], %d, %d)", "byte", data ? (int) (*env)->GetArrayLength(env, data) : -1, (int) asyncrequest, (int) statusCode);
}

JNIEXPORT void JNICALL Java_com_zf3_network_HttpWorker_onChunk(JNIEnv *env, jclass cls, jlong userData, jarray chunk, jint numBytes)
{
    say(env, "com.zf3.network.HttpWorker.onChunk(%lld, %s[%d], %d)", (long long) userData, "byte", chunk ? (int) (*env)->GetArrayLength(env, chunk) : -1, (int) numBytes);
}

JNIEXPORT void JNICALL Java_com_zf3_crashes_appcenter_AppCenterProxy_saveLogs(JNIEnv *env, jobject self)
{
    say(env, "com.zf3.crashes.appcenter.AppCenterProxy.saveLogs()");
}

JNIEXPORT void JNICALL Java_com_zf3_crashes_appcenter_AppCenterProxy_cleanupLogs(JNIEnv *env, jobject self)
{
    say(env, "com.zf3.crashes.appcenter.AppCenterProxy.cleanupLogs()");
}

JNIEXPORT jstring JNICALL Java_com_zf3_crashes_appcenter_AppCenterProxy_getLogMessages(JNIEnv *env, jobject self)
{
    say(env, "com.zf3.crashes.appcenter.AppCenterProxy.getLogMessages()");
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT void JNICALL Java_com_zf3_crashes_appcenter_AppCenterProxy_setupCrashHandler(JNIEnv *env, jobject self, jstring minidumpDirectoryPath)
{
    char s_minidumpDirectoryPath[512]; zs_text(env, minidumpDirectoryPath, s_minidumpDirectoryPath, sizeof s_minidumpDirectoryPath);
    say(env, "com.zf3.crashes.appcenter.AppCenterProxy.setupCrashHandler(%s)", s_minidumpDirectoryPath);
}

JNIEXPORT void JNICALL Java_com_zf3_billing_google_GoogleIapManager_onConsumeFailed(JNIEnv *env, jobject self, jstring productId, jstring error)
{
    char s_productId[512]; zs_text(env, productId, s_productId, sizeof s_productId);
    char s_error[512]; zs_text(env, error, s_error, sizeof s_error);
    say(env, "com.zf3.billing.google.GoogleIapManager.onConsumeFailed(%s, %s)", s_productId, s_error);
}

JNIEXPORT void JNICALL Java_com_zf3_billing_google_GoogleIapManager_onConsumeSucceeded(JNIEnv *env, jobject self, jstring productId)
{
    char s_productId[512]; zs_text(env, productId, s_productId, sizeof s_productId);
    say(env, "com.zf3.billing.google.GoogleIapManager.onConsumeSucceeded(%s)", s_productId);
}

JNIEXPORT void JNICALL Java_com_zf3_billing_google_GoogleIapManager_onPurchaseRestored(JNIEnv *env, jobject self, jstring productId, jstring purchaseToken, jstring purchaseData)
{
    char s_productId[512]; zs_text(env, productId, s_productId, sizeof s_productId);
    char s_purchaseToken[512]; zs_text(env, purchaseToken, s_purchaseToken, sizeof s_purchaseToken);
    char s_purchaseData[512]; zs_text(env, purchaseData, s_purchaseData, sizeof s_purchaseData);
    say(env, "com.zf3.billing.google.GoogleIapManager.onPurchaseRestored(%s, %s, %s)", s_productId, s_purchaseToken, s_purchaseData);
}

JNIEXPORT void JNICALL Java_com_zf3_billing_google_GoogleIapManager_onRequestProductsSucceeded(JNIEnv *env, jobject self)
{
    say(env, "com.zf3.billing.google.GoogleIapManager.onRequestProductsSucceeded()");
}

JNIEXPORT void JNICALL Java_com_zf3_billing_google_GoogleIapManager_onRequestProductsFailed(JNIEnv *env, jobject self, jstring error)
{
    char s_error[512]; zs_text(env, error, s_error, sizeof s_error);
    say(env, "com.zf3.billing.google.GoogleIapManager.onRequestProductsFailed(%s)", s_error);
}

JNIEXPORT void JNICALL Java_com_zf3_billing_google_GoogleIapManager_onRestorePurchasesSucceeded(JNIEnv *env, jobject self)
{
    say(env, "com.zf3.billing.google.GoogleIapManager.onRestorePurchasesSucceeded()");
}

JNIEXPORT void JNICALL Java_com_zf3_billing_google_GoogleIapManager_onRestorePurchasesFailed(JNIEnv *env, jobject self, jstring error)
{
    char s_error[512]; zs_text(env, error, s_error, sizeof s_error);
    say(env, "com.zf3.billing.google.GoogleIapManager.onRestorePurchasesFailed(%s)", s_error);
}

JNIEXPORT void JNICALL Java_com_zf3_billing_google_GoogleIapManager_onPurchaseCanceled(JNIEnv *env, jobject self, jstring productId)
{
    char s_productId[512]; zs_text(env, productId, s_productId, sizeof s_productId);
    say(env, "com.zf3.billing.google.GoogleIapManager.onPurchaseCanceled(%s)", s_productId);
}

JNIEXPORT void JNICALL Java_com_zf3_billing_google_GoogleIapManager_onPurchaseSucceeded(JNIEnv *env, jobject self, jstring productId, jstring purchaseToken, jstring purchaseData)
{
    char s_productId[512]; zs_text(env, productId, s_productId, sizeof s_productId);
    char s_purchaseToken[512]; zs_text(env, purchaseToken, s_purchaseToken, sizeof s_purchaseToken);
    char s_purchaseData[512]; zs_text(env, purchaseData, s_purchaseData, sizeof s_purchaseData);
    say(env, "com.zf3.billing.google.GoogleIapManager.onPurchaseSucceeded(%s, %s, %s)", s_productId, s_purchaseToken, s_purchaseData);
}

JNIEXPORT void JNICALL Java_com_zf3_billing_google_GoogleIapManager_onPurchaseFailed(JNIEnv *env, jobject self, jstring productId, jstring error)
{
    char s_productId[512]; zs_text(env, productId, s_productId, sizeof s_productId);
    char s_error[512]; zs_text(env, error, s_error, sizeof s_error);
    say(env, "com.zf3.billing.google.GoogleIapManager.onPurchaseFailed(%s, %s)", s_productId, s_error);
}

JNIEXPORT void JNICALL Java_com_zf3_billing_google_GoogleIapManager_onAcknowledgeSucceeded(JNIEnv *env, jobject self, jstring productId)
{
    char s_productId[512]; zs_text(env, productId, s_productId, sizeof s_productId);
    say(env, "com.zf3.billing.google.GoogleIapManager.onAcknowledgeSucceeded(%s)", s_productId);
}

JNIEXPORT void JNICALL Java_com_zf3_billing_google_GoogleIapManager_onSetupFinished(JNIEnv *env, jobject self, jboolean success)
{
    say(env, "com.zf3.billing.google.GoogleIapManager.onSetupFinished(%s)", success ? "true" : "false");
}

JNIEXPORT void JNICALL Java_com_zf3_billing_google_GoogleIapManager_onAcknowledgeFailed(JNIEnv *env, jobject self, jstring productId, jstring error)
{
    char s_productId[512]; zs_text(env, productId, s_productId, sizeof s_productId);
    char s_error[512]; zs_text(env, error, s_error, sizeof s_error);
    say(env, "com.zf3.billing.google.GoogleIapManager.onAcknowledgeFailed(%s, %s)", s_productId, s_error);
}

JNIEXPORT void JNICALL Java_com_zf3_billing_google_GoogleIapManager_onProductDetailsReceived(JNIEnv *env, jobject self, jobject product)
{
    char s_product[512]; zs_text(env, product, s_product, sizeof s_product);
    say(env, "com.zf3.billing.google.GoogleIapManager.onProductDetailsReceived(%s)", s_product);
}

JNIEXPORT void JNICALL Java_com_zf3_billing_google_GoogleIapManager_onStoreLocaleDetected(JNIEnv *env, jobject self, jstring countryCode)
{
    char s_countryCode[512]; zs_text(env, countryCode, s_countryCode, sizeof s_countryCode);
    say(env, "com.zf3.billing.google.GoogleIapManager.onStoreLocaleDetected(%s)", s_countryCode);
}

JNIEXPORT void JNICALL Java_com_zf3_core_ZLog_logDebug(JNIEnv *env, jclass cls, jstring tag, jstring msg)
{
    char s_tag[512]; zs_text(env, tag, s_tag, sizeof s_tag);
    char s_msg[512]; zs_text(env, msg, s_msg, sizeof s_msg);
    say(env, "com.zf3.core.ZLog.logDebug(%s, %s)", s_tag, s_msg);
}

JNIEXPORT void JNICALL Java_com_zf3_core_ZLog_logInfo(JNIEnv *env, jclass cls, jstring tag, jstring msg)
{
    char s_tag[512]; zs_text(env, tag, s_tag, sizeof s_tag);
    char s_msg[512]; zs_text(env, msg, s_msg, sizeof s_msg);
    say(env, "com.zf3.core.ZLog.logInfo(%s, %s)", s_tag, s_msg);
}

JNIEXPORT void JNICALL Java_com_zf3_core_ZLog_logVerbose(JNIEnv *env, jclass cls, jstring tag, jstring msg)
{
    char s_tag[512]; zs_text(env, tag, s_tag, sizeof s_tag);
    char s_msg[512]; zs_text(env, msg, s_msg, sizeof s_msg);
    say(env, "com.zf3.core.ZLog.logVerbose(%s, %s)", s_tag, s_msg);
}

JNIEXPORT void JNICALL Java_com_zf3_core_ZLog_logError(JNIEnv *env, jclass cls, jstring tag, jstring msg)
{
    char s_tag[512]; zs_text(env, tag, s_tag, sizeof s_tag);
    char s_msg[512]; zs_text(env, msg, s_msg, sizeof s_msg);
    say(env, "com.zf3.core.ZLog.logError(%s, %s)", s_tag, s_msg);
}

JNIEXPORT void JNICALL Java_com_zf3_core_ZLog_logWarning(JNIEnv *env, jclass cls, jstring tag, jstring msg)
{
    char s_tag[512]; zs_text(env, tag, s_tag, sizeof s_tag);
    char s_msg[512]; zs_text(env, msg, s_msg, sizeof s_msg);
    say(env, "com.zf3.core.ZLog.logWarning(%s, %s)", s_tag, s_msg);
}

