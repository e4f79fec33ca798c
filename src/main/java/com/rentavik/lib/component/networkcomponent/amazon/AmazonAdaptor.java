/*
 * Serves Amazon banner ads through the rentavik adaptor framework. The constructor registers the
 * app with the Amazon SDK, and checkParameters hands the server map to an AmazonConfigurator. The
 * configurator must be filled before doGetNewAd runs, because that method reads the app id, size
 * and targeting from it. doGetNewAd builds an AmazonAdView, attaches an AmazonListener, starts the
 * load and returns the view wrapped in a ClickAwareWrapper. The listener forwards SDK callbacks to
 * the adaptor's listener and then drops mAdView. AmazonAdView logs and swallows exceptions thrown
 * by the SDK's touch and key handlers.
 */
package com.rentavik.lib.component.networkcomponent.amazon;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdListener;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdSize;
import com.amazon.device.ads.AdTargetingOptions;
import com.rentavik.lib.component.AbstractAdaptor;
import com.rentavik.lib.component.IRentavikAdaptor;
import com.rentavik.lib.component.networkcomponent.ClickAwareWrapper;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * Adaptor for Amazon Mobile Ads Network.
 */
final class AmazonAdaptor extends AbstractAdaptor {

    static final String NETWORK_NAME = "amazon";

    private AmazonAdView mAdView;
    private final AmazonConfigurator mConfigurator;

    /**
     * Creating new adaptor that is used for working with Amazon network.
     *
     * @param context - Android activity context
     * @param viewId  - unique view id which is related to this adaptor.
     */
    AmazonAdaptor(Context context, String viewId) {
        super(context, viewId);
        // The view id prefix lets log lines from several adaptor instances be told apart, e.g.
        // "top AmazonAdaptor".
        mTag = viewId + " " + AmazonAdaptor.class.getSimpleName();
        mConfigurator = new AmazonConfigurator();
        // The cast means the context given to the constructor must be an Activity; any other
        // Context throws ClassCastException here, before the configurator is used.
        AdRegistration.registerApp((Activity)getContext());
    }

    @Override
    protected View doGetNewAd() {

        // The app key is set again on every request, so a new appId from the server takes effect
        // on the next ad.
        AdRegistration.setAppKey(mConfigurator.getAppId());
        LOG.logInfo(mTag, "appId for amazon: {0}", mConfigurator.getAppId());

        // Each call replaces mAdView with a fresh view; the previous one is not destroyed here.
        mAdView = createImpl();

        // The listener is attached before loadAd so the outcome of this load reaches the adaptor.
        mAdView.setListener(new AmazonListener(this));

        AdTargetingOptions adOptions = new AdTargetingOptions();
        // configure also switches SDK logging and testing on or off according to the test mode
        // read from the server.
        mConfigurator.configure(adOptions);
        mAdView.loadAd(adOptions);

        // Loading is asynchronous: the caller gets the wrapper at once, and the result arrives
        // later through AmazonListener.
        return wrapView(mAdView);

    }

    @Override
    public View precacheAd() {
        return getNewAd();
    }

    /**
     * Creates Amazon view that represents banner which will be shown in application.
     *
     * @return Amazon banner instance.
     */
    private AmazonAdView createImpl() {
        AmazonAdView adView = new AmazonAdView((Activity)getContext(), mConfigurator.getAdSize());
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT, Gravity.CENTER);
        adView.setLayoutParams(lp);
        return adView;
    }

    /**
     * Wraps Amazon ad view into Frame Layout to receive additional touch event.
     *
     * @param view - AdView instance
     * @return FrameLayout that wraps ad view
     */
    private FrameLayout wrapView(AmazonAdView view) {
        // The wrapper receives the adaptor's listener, view id and network name, so touches on the
        // banner can be reported for this view.
        FrameLayout fl = new ClickAwareWrapper(getContext(),
                                                    getAdaptorListener(),
                                                    getViewId(), NETWORK_NAME);
        // The resolver's layout parameters decide how the banner sits inside the wrapper.
        fl.addView(view, getLayoutParamsResolver().resolveParameters());
        return fl;
    }

    @Override
    public String getNetworkName() {
        return NETWORK_NAME;
    }

    @Override
    protected void checkParameters(Map<String, ?> paramsFromServer)
            throws IllegalArgumentException {
        // An IllegalArgumentException from the configurator propagates to the caller, so a bad
        // server map stops the adaptor before any ad is requested.
        mConfigurator.initConfigurator(paramsFromServer);
    }

    @Override
    public boolean supports(String operationType) {
        // Every operation type is reported as unsupported.
        return false;
    }

    @Override
    public IRentavikAdaptor.RentavikAdType getAdType() {
        return IRentavikAdaptor.RentavikAdType.BANNER_AD_TYPE;
    }

    @Override
    public void destroy() {
        super.destroy();
        // The null check covers a destroy before the first request and the cases where a callback
        // has already cleared mAdView.
        if (mAdView != null) {
            mAdView.destroy();
            mAdView = null;
        }
    }

    /**
     * Amazon listener. Redirects Amazon listener events to rentavik listeners.
     */
    static class AmazonListener implements AdListener {

        /**
         * Weak reference to AmazonAdaptor.
         */
        private final Reference<AmazonAdaptor> mAdaptor;

        /**
         * Creates new Amazon listener
         *
         * @param adaptor - Amazon adaptor that will be referenced by the listener
         */
        AmazonListener(AmazonAdaptor adaptor) {
            // A weak reference keeps pending SDK callbacks from holding the adaptor in memory;
            // once it is collected, each callback returns without doing anything.
            mAdaptor = new WeakReference<AmazonAdaptor>(adaptor);
        }

        @Override
        public void onAdCollapsed(AdLayout adLayout) {
            AmazonAdaptor adaptor = mAdaptor.get();
            // Events arriving after the adaptor is collected or stopped are dropped, so a stopped
            // adaptor never reports to its listener.
            if (null == adaptor || adaptor.isStopped()) {
                return;
            }
            adaptor.getAdaptorListener().onCollapse(NETWORK_NAME);
        }

        @Override
        public void onAdExpanded(AdLayout adLayout) {
            AmazonAdaptor adaptor = mAdaptor.get();
            if (null == adaptor || adaptor.isStopped()) {
                return;
            }
            adaptor.getAdaptorListener().onExpand(NETWORK_NAME, false);
        }

        @Override
        public void onAdFailedToLoad(AdLayout adLayout, AdError adError) {
            AmazonAdaptor adaptor = mAdaptor.get();
            if (null == adaptor || adaptor.isStopped()) {
                return;
            }
            String details;
            // Either branch builds the detail text: a known error gives " <code>: <message>" with
            // a leading space, and a null error gives "Unknown fail case.".
            if (null != adError) {
                details = " " + adError.getCode() + ": " + adError.getMessage();
            } else {
                details = "Unknown fail case.";
            }
            LOG.logInfo(adaptor.mTag, "Failed to recieve Amazon. Details: " + details);
            // The same details text goes both to the log and to the listener.
            adaptor.getAdaptorListener().failedToLoad(NETWORK_NAME, false, details);
            // Dropping the reference to the ad view once it failed to load
            adaptor.mAdView = null;
        }

        @Override
        public void onAdLoaded(AdLayout adLayout, AdProperties adProperties) {
            AmazonAdaptor adaptor = mAdaptor.get();
            if (null == adaptor || adaptor.isStopped()) {
                return;
            }
            // After logging the ad type, the adaptor's listener is told that the load succeeded.
            LOG.logInfo(adaptor.mTag, "Amazon ad recieved. Type: " + adProperties.getAdType());
            adaptor.getAdaptorListener().didLoad(NETWORK_NAME, false);
            // Dropping the reference to the ad view once it loaded
            adaptor.mAdView = null;
        }
    }

    /**
     * Amazon class extension that catches exceptions thrown by its event handlers.
     */
    private static class AmazonAdView extends AdLayout {
        private static final String TAG = AmazonAdView.class.getSimpleName();

        public AmazonAdView(Activity context, AdSize adSize) {
            super(context, adSize);
            // The SDK load timeout is 30 × 1000 = 30,000 ms.
            final int timeOutMs = 30 * 1000; // 30 seconds
            setTimeout(timeOutMs);
        }

        @Override
        public boolean onTrackballEvent(MotionEvent event) {
            // The result starts as true, so if the SDK handler throws, the event counts as
            // consumed and is not passed on.
            boolean ret = true;
            try {
                ret = super.onTrackballEvent(event);
            } catch (Exception e) {
                LOG.logWarning(TAG, Log.getStackTraceString(e));
            }
            return ret;
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent event) {
            boolean ret = true;
            try {
                ret = super.onInterceptTouchEvent(event);
            } catch (Exception e) {
                LOG.logWarning(TAG, Log.getStackTraceString(e));
            }
            return ret;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            boolean ret = true;
            try {
                ret = super.onTouchEvent(event);
            } catch (Exception e) {
                LOG.logWarning(TAG, Log.getStackTraceString(e));
            }
            return ret;
        }


        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            boolean ret = true;
            try {
                ret = super.onKeyDown(keyCode, event);
            } catch (Exception e) {
                LOG.logWarning(TAG, Log.getStackTraceString(e));
            }
            return ret;
        }

        @Override
        public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
            boolean ret = true;
            try {
                ret = super.onKeyMultiple(keyCode, repeatCount, event);
            } catch (Exception e) {
                LOG.logWarning(TAG, Log.getStackTraceString(e));
            }
            return ret;
        }

        @Override
        public boolean onKeyPreIme(int keyCode, KeyEvent event) {
            boolean ret = true;
            try {
                ret = super.onKeyPreIme(keyCode, event);
            } catch (Exception e) {
                LOG.logWarning(TAG, Log.getStackTraceString(e));
            }
            return ret;
        }

        @Override
        public boolean onKeyUp(int keyCode, KeyEvent event) {
            boolean ret = true;
            try {
                ret = super.onKeyUp(keyCode, event);
            } catch (Exception e) {
                LOG.logWarning(TAG, Log.getStackTraceString(e));
            }
            return ret;
        }

        @Override
        public boolean onKeyShortcut(int keyCode, KeyEvent event) {
            boolean ret = true;
            try {
                ret = super.onKeyShortcut(keyCode, event);
            } catch (Exception e) {
                LOG.logWarning(TAG, Log.getStackTraceString(e));
            }
            return ret;
        }
    }

}
