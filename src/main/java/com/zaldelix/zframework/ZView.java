/*
 * GL surface view that builds the app's Java services, puts them into a ZJNIManager by string key,
 * and forwards lifecycle, focus, touch, back and menu events to the renderer's native methods. The
 * constructor registers the activity, context, view and layout with ServiceLocator, then creates
 * each service in turn; some also join the lifecycle list or the activity-result listener list.
 * Sound and rendering are actually paused or resumed only while the view is both active (between
 * onResume and onPause) and focused. Renderer calls go through queueEvent so they run on the GL
 * thread.
 */
package com.zaldelix.zframework;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.zaldelix.zframework.billing.ZBillingManager;
import com.zaldelix.zframework.cloudstorage.ZCloudStorage;
import com.zaldelix.zframework.cloudstorage.ZFileStorage;
import com.zaldelix.zframework.font.ZFontGeneratorFactory;
import com.zaldelix.zframework.pushes.ZPushes;
import com.zaldelix.zframework.pushes.ZPushesLocalScheduler;
import com.zaldelix.zframework.socialgamingnetwork.ZGooglePlayServices;
import com.zaldelix.zframework.socialgamingnetwork.ZSocialGamingNetwork;
import com.zf.ZPreferences;
import com.zf.modules.device.ZSystemInfo;
import com.zf.youtube.ZYoutube;
import com.zf.yt_player.ZWebPlayer;
import com.zf.zbuild.ZFInit;

import com.zf.ServiceLocator;

import java.util.ArrayList;

public abstract class ZView extends GLSurfaceView
{ 
    /**
     * Keys for jniManager entries; lookups such as onActualPause and finishJobs use the same
     * constants to read services back.
     */
    public final static String
        LoaderJNIKey                    = "loader",
        SoundPlayerJNIKey               = "soundPlayer",
        VideoPlayerJNIKey               = "videoPlayer",
        ActivitiesJNIKey                = "activities",
        GameNetworkJNIKey               = "gameNetwork",
        SaveManagerJNIKey               = "saveManager",
        AnalyticsJNIKey                 = "analytics",
        FontGeneratorFactoryJNIKey      = "fontGeneratorFactory",
        BillingManagerJNIKey            = "billing",
        CloudplayerJNIKey               = "cloudVideoPlayer",
        YoutubeServiceJNIKey            = "youtubeService",
        WebPlayerJNIKey                 = "webPlayer",
        SystemInfoJNIKey                = "systemInfo",
        PushLocalScheduler              = "pushLocalScheduler";

    static
    {
        // Runs once when the class is loaded, before any constructor, so native methods such as
        // nativeInitLog can be bound when first called.
        System.loadLibrary("ctr-tt");
    }

    protected ZRenderer renderer;
    protected ZJNIManager jniManager;
    protected ArrayList<ZLifecycle> lifecycle = new ArrayList<ZLifecycle>();
    protected ArrayList<ZOnActivityResultListener> onActivityResultListeners = new ArrayList<ZOnActivityResultListener>();

    protected FragmentActivity activity;
    protected RelativeLayout mainLayout;

    /**
     * m_isActive is true between onResume and onPause, and m_isFocused mirrors window focus; sound
     * and rendering run only when both are true.
     */
    private boolean m_isActive = false;
    private boolean m_isFocused = false;

    /**
     * Not set in this class; when true, the next actual resume clears it and queues a request for
     * the renderer to open the shop.
     */
    public static boolean openShop = false;

    private native void nativeInitLog();

    private final ZGooglePlayServices playServices;

    protected ZSocialGamingNetwork gameNetwork;

    protected ZBillingManager billingManager;

    protected ZAnalytics analytics;

    protected ZFontGeneratorFactory fontGeneratorFactory;

    /**
     * ServiceLocator registrations come before nativeInitLog and ZFInit.initActivity, and
     * ZSystemInfo and ZPreferences are read from ServiceLocator only after those calls; the system
     * info is both put into jniManager and passed to ZAnalytics.
     */
    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    public ZView(FragmentActivity activity, RelativeLayout mainLayout)
    {
        super(activity);

        this.activity = activity;
        this.mainLayout = mainLayout;

        // translucent surface format
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        
        // preserve GL context - otherwise it is killed on pause
         try
         {
             setPreserveEGLContextOnPause(true);
         }
         catch (Exception e)
         {
             e.printStackTrace();
         }
        
        // set OpenGL ES 2.0
        setEGLContextClientVersion(2);

        // RGBA8888 color, 16-bit depth, 8-bit stencil
         setEGLConfigChooser(8, 8, 8, 8, 16, 8);

        // default exception handler
        Thread.setDefaultUncaughtExceptionHandler(new ZDeadThreadController());

         // register activity
         ServiceLocator.getInstance().registerActivity(activity);

         // register application context
         ServiceLocator.getInstance().registerContext(activity.getApplicationContext());

         // GLSurfaceView system
         ServiceLocator.getInstance().register(GLSurfaceView.class, this);

         // Main layout system
         ServiceLocator.getInstance().register(RelativeLayout.class, mainLayout);

        // startup logger
        nativeInitLog();

        ZFInit.initActivity();

        // JNI manager
        jniManager = new ZJNIManager ();

        // resource loader
        ZResourceLoader loader = new ZResourceLoader (activity, this);
        jniManager.put(LoaderJNIKey, loader);
        
        // create sound player
        ZSoundPlayer soundPlayer = new ZSoundPlayer(activity.getAssets());
        jniManager.put(SoundPlayerJNIKey, soundPlayer);

        ZVideoPlayer videoPlayer = new ZVideoPlayer(activity);
        jniManager.put(VideoPlayerJNIKey, videoPlayer);

        ZActivities activities = new ZActivities(activity);
        jniManager.put(ActivitiesJNIKey, activities);

         ZSystemInfo systemInfo = ServiceLocator.getInstance().get(ZSystemInfo.class);
         jniManager.put(SystemInfoJNIKey, systemInfo);

         ZPreferences preferences = ServiceLocator.getInstance().get(ZPreferences.class);

        // One ZGooglePlayServices object acts as gameNetwork, a lifecycle member and the first
        // activity-result listener, so it sees results before ZYoutube.
        playServices =  new ZGooglePlayServices(activity, 1, this);
        gameNetwork = playServices;
        lifecycle.add(playServices);
        onActivityResultListeners.add(playServices);

        ZFileStorage saveManager = new ZFileStorage();
        // finishJobs reads this storage back under the same key to flush it.
        jniManager.put(SaveManagerJNIKey, saveManager);
        
        analytics = new ZAnalytics(activity, systemInfo, preferences);
        jniManager.put(AnalyticsJNIKey, analytics);
        lifecycle.add(analytics);

         // font generator factory
        fontGeneratorFactory = new ZFontGeneratorFactory();
        jniManager.put(FontGeneratorFactoryJNIKey, fontGeneratorFactory);

         // add game network
         if (gameNetwork != null)
             jniManager.put(ZView.GameNetworkJNIKey, gameNetwork);

         // add billing
         if (billingManager != null)
             jniManager.put(ZView.BillingManagerJNIKey, billingManager);

        ZYoutube youtubeService =  new ZYoutube(activity, this);
        jniManager.put(ZView.YoutubeServiceJNIKey, youtubeService);
        onActivityResultListeners.add(youtubeService);

        ZPushesLocalScheduler pushLocalScheduler =  new ZPushesLocalScheduler(activity);
        jniManager.put(ZView.PushLocalScheduler, pushLocalScheduler);
        // ZPushes only joins the lifecycle list; it gets no jniManager key.
        lifecycle.add(new ZPushes());

        ZWebPlayer webPlayer = new ZWebPlayer(activity, this);
        jniManager.put(WebPlayerJNIKey, webPlayer);

        // The call listener is registered only when READ_PHONE_STATE is granted; otherwise phone
        // calls do not pause the game.
        if (ContextCompat.checkSelfPermission(activity, "android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED)
        {
            TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            telephonyManager.listen(new GamePlayPhoneStateListener(this), PhoneStateListener.LISTEN_CALL_STATE);
        }
    }
    
    /**
     * Maps call state to the view's own pause and resume: ringing or off-hook pauses, idle
     * resumes. Those methods also run the lifecycle members, not just the GL view.
     */
    class GamePlayPhoneStateListener extends PhoneStateListener {
        
        private final ZView m_view;
        
        public GamePlayPhoneStateListener(ZView parentView) {
            m_view = parentView;
        }
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
            case TelephonyManager.CALL_STATE_IDLE:
                m_view.onResume();
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                m_view.onPause();
                break;
            case TelephonyManager.CALL_STATE_RINGING:
                m_view.onPause();
                break;
            default:
                break;
            }
        }
    }

    /**
     * Offers the result to each listener in registration order and stops at the first one that
     * returns true.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        for (Object listener : onActivityResultListeners)
        {
            if (((ZOnActivityResultListener)listener).onActivityResult(requestCode, resultCode, data))
            {
                break;
            }
        }
    }

    @Override
    public boolean onTouchEvent(final MotionEvent ev)
    {
        // Touch handling is delegated entirely; the renderer's return value decides whether the
        // event is consumed.
        return renderer.onTouchEvent(ev);
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) 
    {
        // Focus changes act only while active. For example, a dialog over the active view pauses
        // sound and rendering, and closing it resumes them. If focus returns while the view is
        // paused, only the flag changes, and onResume later performs the actual resume.
        m_isFocused = hasWindowFocus;
        if (m_isActive)
        {
            if (hasWindowFocus)
            {
                onActualResume();
            }
            else
            {
                onActualPause();
            }
        }
    }
    
    @Override
    public void onPause()
    {
        super.onPause();
        m_isActive = false;
        // Pausing again is skipped when the view was not focused, because the earlier focus loss
        // already ran onActualPause. Lifecycle members are paused every time.
        if (m_isFocused)
        {
            onActualPause();
        }
        for (Object cycle : lifecycle)
        {
            ((ZLifecycle)cycle).zOnPause();
        }
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        m_isActive = true;
        // Lifecycle members resume before the actual resume, the reverse of onPause, where the
        // actual pause comes first.
        for (Object cycle : lifecycle)
        {
            ((ZLifecycle)cycle).zOnResume();
        }
        if (m_isFocused)
        {
            onActualResume();
        }
    }

    /**
     * Suspends sound on the calling thread right away, then queues nativeOnPause for the GL
     * thread.
     */
    private void onActualPause()
    {
        // pause sound engine
        ZSoundPlayer soundPlayer = (ZSoundPlayer)jniManager.get(SoundPlayerJNIKey);
        // could be null if no sound player was registered
        if (soundPlayer != null)
        {
            soundPlayer.suspend();
        }
        
            // pause rendering
        queueEvent(new Runnable(){
            @Override
            public void run() {
                renderer.nativeOnPause();
            }});
    }
    
    private void onActualResume()
    {
        // A pending shop request is queued before nativeOnResume, and queued events run in order,
        // so the shop opens first.
        if (openShop)
        {
            openShop = false;
            queueEvent(new Runnable()
            {
                @Override
                public void run()
                {
                    renderer.nativeOpenShop(true);
                }
            });
        }

        // resume rendering
        queueEvent(new Runnable()
        {
            @Override
            public void run()
            {
                renderer.nativeOnResume();
            }
        });
    }

    public void onMenuPressed()
    {
        queueEvent(new Runnable(){
            @Override
            public void run() {
                renderer.nativeMenuPressed();
            }});
    }

    public void finishJobs()
    {
        // Flushes pending saves if a storage object is registered under SaveManagerJNIKey.
        ZCloudStorage cloudStorage = (ZCloudStorage) jniManager.get(SaveManagerJNIKey);
        if (cloudStorage != null)
            cloudStorage.flush();
    }

    // defined in engine
    public void saveState(final Bundle savedInstanceState) 
    {
        renderer.nativeSaveState(savedInstanceState);
    }

    // defined in the engine
    public void restoreState(final Bundle savedInstanceState)
    {
        renderer.nativeRestoreState (savedInstanceState);
    }
    
    public void onDestroy()
    {
        // The one-element array serves as both a mutable flag the runnable can set and the monitor
        // for wait and notify.
        final boolean[] finished = new boolean[1];
        queueEvent(new Runnable(){
        	@Override
        	public void run() {
        		synchronized(finished)
        		{
        			renderer.nativeOnDestroy();
        			finished[0] = true;
        			finished.notify();
        		}
        	}
        });
        // Lifecycle teardown and ServiceLocator.clear run on this thread while nativeOnDestroy
        // runs on the GL thread.
        for (Object cycle : lifecycle)
        {
            ((ZLifecycle)cycle).zOnDestroy();
        }

         ServiceLocator.getInstance().clear();

        synchronized(finished)
        {
            // The loop re-checks the flag after each wake, so spurious wakeups and swallowed
            // interrupts do not end the wait before nativeOnDestroy has finished.
            while (finished[0] == false)
            {
                try
                {
                    finished.wait();
                }
                catch(InterruptedException e) { }
            }
        }
    }

    public void onBackPressed()
    {
        // The renderer decides on the GL thread; if nativeBackPressed returns false, the activity
        // finishes.
        queueEvent(new Runnable(){
            @Override
            public void run() {
                if (!renderer.nativeBackPressed())
                {
                	activity.finish();
                }
            }
        });
    }
}
