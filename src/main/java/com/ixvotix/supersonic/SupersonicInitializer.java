/*
 * Starts the ad SDK once its prerequisites are in place and keeps its privacy flags and activity
 * lifecycle in step. initialize checks the ad context, ad settings and activity, then builds the
 * single instance. The constructor sets up debug logging, pushes the COPPA and consent flags,
 * registers for events and tries to start at once if an advertising id exists. tryToInitSuperSonic
 * is the one start path; setUserId, advertising id updates and retry events re-enter it until
 * every condition holds, and it then runs SDK setup on the ad thread. Consent and COPPA changes
 * are sent again whenever their events arrive.
 */
package com.ixvotix.supersonic;

import com.zf.ServiceLocator;

import android.app.Activity;
import android.util.JsonReader;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceSegment;
import com.ironsource.mediationsdk.integration.IntegrationHelper;
import com.ironsource.mediationsdk.logger.IronSourceLogger;
import com.ironsource.mediationsdk.logger.LogListener;
import com.ironsource.mediationsdk.sdk.SegmentListener;
import com.ixvotix.core.AdCoppaRestrictionChanged;
import com.ixvotix.core.AdvertisingId;
import com.ixvotix.core.AndroidAdSettings;
import com.ixvotix.core.GdprConsentStatusChanged;
import com.ixvotix.core.ZAdContext;
import com.zf3.core.ZLog;
import com.zf3.core.events.GameActivityOnDestroyCalled;
import com.zf3.core.events.GameActivityOnPauseCalled;
import com.zf3.core.events.GameActivityOnResumeCalled;
import com.zf3.preferences.AndroidPreferences;

import java.io.IOException;
import java.io.StringReader;

import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

public class SupersonicInitializer
{
    private static SupersonicInitializer s_instance = null;
    private static final String TAG = "SupersonicInitializer";
    /**
     * Preferences key holding a JSON object that describes the user segment; it is read on each
     * SDK start and on each setSegment call.
     */
    private static final String SegmentDefinitionKey = "ironsource::segment_definition";

    /**
     * Builds a segment from the stored JSON, or returns null when the key is absent or the JSON
     * can't be read. Example: {"name":"vip","gender":1,"custom":{"tier":"gold"}} yields name vip,
     * gender female and one custom pair tier=gold.
     */
    static protected IronSourceSegment getSegmentDefinition() {
        AndroidPreferences preferences = new AndroidPreferences();
        if (!preferences.hasKey(SegmentDefinitionKey)) return null;

        String definitions = preferences.getString(SegmentDefinitionKey, "");
        JsonReader reader = new JsonReader(new StringReader(definitions));
        IronSourceSegment segment = new IronSourceSegment();

        try {
            // The top level must be a JSON object; anything else throws, and the catch below
            // handles it.
            reader.beginObject();

            while (reader.hasNext()) {

                String key = reader.nextName();
                if (key.equals("name")) {
                    String value = reader.nextString();
                    ZLog.debug(TAG, String.format("Segment definition setup: [name:%s]", value));
                    segment.setSegmentName(value);
                } else if (key.equals("age")) {
                    int value = reader.nextInt();
                    ZLog.debug(TAG, String.format("Segment definition setup: [age:%d]", value));
                    segment.setAge(value);
                } else if (key.equals("gender")) {
                    int value = reader.nextInt();
                    ZLog.debug(TAG, String.format("Segment definition setup: [gender:%d]", value));
                    // Any positive number maps to female, and zero or a negative number to male,
                    // so 2 also yields female.
                    segment.setGender(value > 0 ? "female" : "male");
                } else if (key.equals("paying")) {
                    boolean value = reader.nextBoolean();
                    ZLog.debug(TAG, String.format("Segment definition setup: [paying:%b]", value));
                    segment.setIsPaying(value);
                } else if (key.equals("iaps")) {
                    int value = reader.nextInt();
                    ZLog.debug(TAG, String.format("Segment definition setup: [iaps:%d]", value));
                    segment.setIAPTotal(value);
                } else if (key.equals("creation_date")) {
                    long value = reader.nextLong();
                    ZLog.debug(TAG, String.format("Segment definition setup: [creation_date:%d]", value));
                    // The stored number is scaled by 1000 before it is passed on, so 5 becomes
                    // 5000.
                    segment.setUserCreationDate(value * 1000);
                } else if (key.equals("custom")) {
                    // Custom entries form a nested object whose values are read as strings; each
                    // name and value pair goes to setCustom in order.
                    reader.beginObject();
                    while (reader.hasNext()) {
                        String customKey = reader.nextName();
                        String customValue = reader.nextString();
                        ZLog.debug(TAG, String.format("Segment definition setup: [%s:%s]", customKey, customValue));
                        segment.setCustom(customKey, customValue);
                    }
                    reader.endObject();
                } else {
                    // Unknown keys are skipped along with their whole value, so extra fields in
                    // the stored JSON don't stop parsing.
                    reader.skipValue();
                }
            }
            reader.endObject();
            return segment;
        } catch (IOException | IllegalStateException | NumberFormatException ex) {
            ZLog.error(TAG, String.format("Segment definition setup: JSON error(s) encountered: %s", ex.getMessage()));
            return null;
        }
    }

    /**
     * Only the first successful call creates the instance. If the ad context, ad settings or
     * activity are missing, nothing is stored and a later call can try again.
     */
    public static synchronized void initialize()
    {
        if (s_instance != null)
        {
            ZLog.warning(TAG, "Supersonic SDK is already initialized.");
            return;
        }

        ZAdContext adContext = ServiceLocator.getInstance().getService(ZAdContext.class);
        if (adContext == null)
        {
            ZLog.error(TAG, "Supersonic SDK can't be initialized because there is no ad context.");
            return;
        }

        AndroidAdSettings androidAdSettings = ServiceLocator.getInstance().getService(AndroidAdSettings.class);
        if (androidAdSettings == null)
        {
            ZLog.error(TAG, "Supersonic SDK can't be initialized because native part is not ready.");
            return;
        }

        if (ServiceLocator.getInstance().getActivity() == null)
        {
            ZLog.error(TAG, "Supersonic SDK can't be initialized because activity is not set.");
            return;
        }

        s_instance = new SupersonicInitializer(adContext);
    }

    /**
     * True once tryToInitSuperSonic has passed all its checks and handed off to the ad thread,
     * which happens before the SDK's own completion callback fires.
     */
    public static synchronized boolean isInitialized()
    {
        return s_instance != null && s_instance.m_initializationStarted;
    }

    /**
     * Requires initialize to have created the instance. The id takes precedence over the
     * advertising id and triggers a new start attempt; once a start has begun, the id is stored
     * but no longer sent to the SDK.
     */
    public static synchronized void setUserId(String userId)
    {
        s_instance.m_userId = userId;
        s_instance.tryToInitSuperSonic();
    }

    /**
     * ASYNC mode runs this on a background thread separate from the poster, so the native consent
     * query doesn't block the sender.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onGdprConsentStatusChanged(GdprConsentStatusChanged event)
    {
        AndroidAdSettings androidAdSettings = ServiceLocator.getInstance().getService(AndroidAdSettings.class);
        if (androidAdSettings == null)
        {
            ZLog.error(TAG, "Couldn't set GDPR consent status: missing AndroidAdSettings.");
            return;
        }

        // supersonic logic for consent is switched
        IronSource.setMetaData("do_not_sell", !androidAdSettings.nativeIsConsentGiven() ? "true" : "false");
        // Consent is sent in two opposite forms: do_not_sell is "true" exactly when consent is not
        // given, while setConsent receives the consent value as is.
        IronSource.setConsent(androidAdSettings.nativeIsConsentGiven());
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onAdCoppaRestrictionChanged(AdCoppaRestrictionChanged event)
    {
        AndroidAdSettings androidAdSettings = ServiceLocator.getInstance().getService(AndroidAdSettings.class);
        if (androidAdSettings == null)
        {
            ZLog.error(TAG, "Couldn't set COPPA restriction status: missing AndroidAdSettings.");
            return;
        }
        // Like the consent handler, this reads the current flag from the ad settings and uses
        // nothing carried by the event.
        IronSource.setMetaData("is_child_directed", androidAdSettings.nativeIsCoppaRestricted() ? "true" : "false");
    }

    /**
     * A new advertising id may supply the last missing start condition, so another start attempt
     * is made.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAdvertisingIdUpdated(AdvertisingId.Updated event)
    {
        // called on main thread
        tryToInitSuperSonic();
    }

    /**
     * The resume and pause handlers forward to the SDK with the current activity and skip quietly
     * when no activity is set.
     */
    @Subscribe
    public void onMainActivityResumed(GameActivityOnResumeCalled event)
    {
        Activity activity = ServiceLocator.getInstance().getActivity();
        if (activity != null)
        {
            IronSource.onResume(activity);
        }
    }

    @Subscribe
    public void onMainActivityPaused(GameActivityOnPauseCalled event)
    {
        Activity activity = ServiceLocator.getInstance().getActivity();
        if (activity != null)
        {
            IronSource.onPause(activity);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTryInitSupersonicSdk(TryInitSupersonicSdk event)
    {
        tryToInitSuperSonic();
    }

    /**
     * Only the shared event bus registration is dropped here; the ad event bus registration made
     * in the constructor remains.
     */
    @Subscribe
    public void onMainActivityDestroyed(GameActivityOnDestroyCalled event)
    {
        ServiceLocator.getInstance().getEventBus().unregister(this);
    }

    /**
     * Called only from initialize, which has already checked the ad context, ad settings and
     * activity before construction.
     */
    private SupersonicInitializer(ZAdContext adContext)
    {
        ZLog.info(TAG, "Initializing Supersonic module...");

        Activity activity = ServiceLocator.getInstance().getActivity();
        if (activity == null)
        {
            ZLog.error(TAG, "SupersonicInitializer: activity is not set.");
            return;
        }

        // A debug context routes SDK logs and segment callbacks to ZLog, turns on adapter
        // debugging and runs the SDK's integration check against the activity.
        if (adContext.isDebug())
        {
            IronSource.setLogListener(new LogListener()
            {
                @Override
                public void onLog(IronSourceLogger.IronSourceTag ironSourceTag, String message, int logLevel)
                {
                    ZLog.debug("Supersonic_" + ironSourceTag.toString(), message);
                }
            });

            IronSource.setSegmentListener(new SegmentListener() {
                @Override
                public void onSegmentReceived(final String segmentName) {
                    ZLog.debug("Supersonic", "onSegmentReceived: " + segmentName);
                }
            });

            IronSource.setAdaptersDebug(true);

            IntegrationHelper.validateIntegration(activity);
        }

        // The privacy flags are pushed before any start attempt, so they are in place before init;
        // later changes arrive through the two handlers above.
        AndroidAdSettings androidAdSettings = ServiceLocator.getInstance().getService(AndroidAdSettings.class);
        IronSource.setMetaData("is_child_directed", androidAdSettings.nativeIsCoppaRestricted() ? "true" : "false");
        IronSource.setMetaData("do_not_sell", !androidAdSettings.nativeIsConsentGiven() ? "true" : "false");
        IronSource.setConsent(androidAdSettings.nativeIsConsentGiven());

        // Subscribes this object's handlers on the ad event bus; the shared bus registration
        // follows at the end of the constructor, so the handlers receive events posted on either
        // bus.
        adContext.getAdEventBus().register(this);

        //check availability
        if (adContext.getAdvertisingId() != null)
        {
            // Without an advertising id the attempt would only log and return, so it waits for
            // onAdvertisingIdUpdated or setUserId instead.
            tryToInitSuperSonic();
        }

        ServiceLocator.getInstance().getEventBus().register(this);
    }

    /**
     * The single start path. Whenever a condition fails it returns with the flag still unset, so
     * any later trigger can retry. Example: with no user id set and an advertising id present,
     * that id becomes the SDK user id; after setUserId("u1"), "u1" is used instead.
     */
    private synchronized void tryToInitSuperSonic()
    {
        ZLog.debug(TAG, "Trying to initialize Supersonic SDK.");

        // The flag is set before the hand-off below, so triggers that arrive while the ad thread
        // is still working don't start the SDK a second time.
        if (m_initializationStarted)
        {
            ZLog.debug(TAG, "Already initializing.");
            return;
        }

        ZAdContext adContext = ServiceLocator.getInstance().getService(ZAdContext.class);
        if (adContext == null)
        {
            ZLog.warning(TAG, "Supersonic SDK can't be initialized because there is no ad context.");
            return;
        }

        Activity activity = ServiceLocator.getInstance().getActivity();
        if (activity == null)
        {
            ZLog.error(TAG, "Supersonic SDK can't be initialized because activity is not set.");
            return;
        }

        String userId = null;
        if (m_userId == null)
        {
            userId = adContext.getAdvertisingId();
        }
        else
        {
            userId = m_userId;
        }

        if (userId == null)
        {
            ZLog.warning(TAG, "Can't initialize Supersonic - aAdvertising id is empty!");
            return;
        }

        // When the delayed-init service is registered, native code decides. A false answer returns
        // without setting the flag, and AndroidDelayedInit.notifyTryInit later posts the event
        // that leads back here.
        AndroidDelayedInit delayedInit = ServiceLocator.getInstance().getService(AndroidDelayedInit.class);
        if (delayedInit != null)
        {
            ZLog.debug(TAG, "Delayed initialisation enabled.");

            if (!delayedInit.nativeCanInit())
            {
                return;
            }
        }
        else
        {
            ZLog.debug(TAG, "Delayed initialisation disabled.");
        }

        m_initializationStarted = true;

        final String finalUserId = userId;
        // Runs later on the ad thread in a fixed order: user id, then stored segment, then init,
        // so the id and segment are in place before the SDK starts.
        adContext.runOnAdThread(() ->
        {
            IronSource.setUserId(finalUserId);

            setupSegmentDefinition();

            // The completion callback posts OnSupersonicInitialised, which the test suite and
            // Supersonic wait for; interstitial and rewarded video are the ad units started.
            IronSource.init(ServiceLocator.getInstance().getActivity(), "60c7f7bd", () -> {
                ServiceLocator.getInstance().getEventBus().post(new OnSupersonicInitialised());
            }, new IronSource.AD_UNIT[]{IronSource.AD_UNIT.INTERSTITIAL, IronSource.AD_UNIT.REWARDED_VIDEO});

            // Logged right after init is called, not when its completion callback fires.
            ZLog.debug(TAG, "Supersonic SDK initialized.");
        });
    }

    /**
     * Applies the stored segment when it parses; otherwise no segment is set here.
     */
    private static void setupSegmentDefinition() {
        final IronSourceSegment segmentDefinition = getSegmentDefinition();
        if (segmentDefinition != null) {
            IronSource.setSegment(segmentDefinition);
        } else {
            ZLog.debug(TAG, "No segment definition found");
        }
    }

    /**
     * Guards against a second start and is read by isInitialized; it is only ever set to true.
     */
    private boolean m_initializationStarted = false;
    /**
     * Null until setUserId is called; once set it overrides the advertising id.
     */
    private String m_userId;
}
