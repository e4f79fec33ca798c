/*
 * Central ad-service context, registered in the service locator by initialize. The constructor
 * builds a private ad event bus, a two-thread scheduled executor and the AdvertisingId tracker,
 * then queues deletion of the ads cache directory. Other methods answer device and policy queries:
 * app version, location, orientation, screen size, tablet detection, connectivity and target
 * parameters. COPPA and location consent go through the AndroidAdSettings in the locator; when it
 * is absent the defaults are an empty map, COPPA restricted and location disallowed.
 */
package com.ixvotix.core;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.util.DisplayMetrics;

import androidx.core.content.ContextCompat;

import com.zf3.core.ZLog;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import com.zf.ServiceLocator;
import com.zf.services.IThreadManager;

public class ZAdContext {

    /**
     * Coarse result of mapping the manifest screenOrientation in getPreferredDeviceOrientation.
     */
    public enum Orientation {
        Portrait,
        Landscape,
        Both
    };

    /**
     * Bus and scheduler must exist before AdvertisingId is built, because its constructor
     * schedules tasks that later post on that bus.
     */
    private ZAdContext() {
        // No log or NoSubscriberEvent when an event has no subscriber, such as an Updated event
        // posted before AndroidAdSettings registers.
        m_eventBus = EventBus.builder().logNoSubscriberMessages(false).sendNoSubscriberEvent(false).build();
        m_adThreadScheduler = Executors.newScheduledThreadPool(2);
        m_advertisingId = new AdvertisingId(this);
        // getCacheFileDir creates the directory if missing, and deleteRecursive then removes it
        // with its contents, so each start begins without cached files.
        runOnAdThread(() -> deleteRecursive(getCacheFileDir()));
    }

    /**
     * Deletes children depth-first, then the entry itself. Returns false for null or missing
     * input, or when any deletion fails.
     */
    private static boolean deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory != null && fileOrDirectory.exists()) {
            boolean deleted = true;
            if (fileOrDirectory.isDirectory()) {
                for (File child : fileOrDirectory.listFiles()) {
                    // Short-circuits: after the first failed child, the remaining children are not
                    // tried and the directory is kept.
                    deleted = (deleted && deleteRecursive(child));
                }
            }
            if (deleted) {
                return fileOrDirectory.delete();
            }
        }
        return false;
    }

    public static void initialize() {
        ServiceLocator.instance().register(new ZAdContext());
    }

    /**
     * Runtime check against the application context; true only for PERMISSION_GRANTED.
     */
    private boolean permissionGranted(String permission) {
        Context context = ServiceLocator.instance().context();
        return (android.content.pm.PackageManager.PERMISSION_GRANTED ==
            ContextCompat.checkSelfPermission(context, permission));
    }

    public final EventBus getAdEventBus() {
        return m_eventBus;
    }

    public ScheduledExecutorService getAdThreadScheduler() {
        return m_adThreadScheduler;
    }

    public String getAdvertisingId() {
        return m_advertisingId.get();
    }

    public String getAppVersion() {
        Context context = ServiceLocator.instance().context();
        PackageManager packageManager = context.getPackageManager();
        String packageName = context.getPackageName();
        try {
            // Manifest versionName; an empty string is returned only when the package lookup
            // fails.
            return packageManager.getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Creates the directory as a side effect and returns null if mkdir fails. mkdir creates only
     * the last path segment.
     */
    public final File getCacheFileDir() {
        Context context = ServiceLocator.instance().context();
        File directory = new File(context.getFilesDir() + "/ads_cache");
        if (!directory.exists()) {
            if (!directory.mkdir()) {
                ZLog.info("Ads", "Can't create directory.");
                return null;
            }
        }
        return directory;
    }

    /**
     * Uses only the network provider's last known fix, without requesting a new one. Returns null
     * when location is disallowed, no manager exists, no fix is known, or the call throws.
     */
    public Location getCurrentGeoLocation() {
        if (!isLocationAllowed()) {
            return null;
        }

        Context context = ServiceLocator.instance().context();
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null) {
            try {
                return locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            } catch (Exception exception) {
                ZLog.warning("Ads", "Geolocation permission is not granted.");
                return null;
            }
        }
        return null;
    }

    @SuppressLint("SwitchIntDef")
    public Orientation getPreferredDeviceOrientation() {
        final Activity activity = ServiceLocator.instance().activity();
        PackageManager packageManager = activity.getPackageManager();
        try {
            ActivityInfo activityInfo = packageManager.getActivityInfo(
                activity.getComponentName(),
                0);
            // The four landscape constants give Landscape and the four portrait ones give
            // Portrait; anything else, such as unspecified or full sensor, gives Both.
            switch (activityInfo.screenOrientation) {
                case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
                case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
                case ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE:
                case ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE:
                    return Orientation.Landscape;
                case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
                case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
                case ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT:
                case ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT:
                    return Orientation.Portrait;
                default:
                    return Orientation.Both;
            }
        } catch (PackageManager.NameNotFoundException ex) {
            ex.printStackTrace();
        }
        return Orientation.Both;
    }

    public int getScreenWidthInDip() {
        Context context = ServiceLocator.instance().activity();
        if (context != null) {
            final DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            // Float division, then truncation. For example, 1080 px at density 2.625 is 411.4,
            // returned as 411; 0 without an activity.
            return (int) (displayMetrics.widthPixels / displayMetrics.density);
        }
        return 0;
    }

    public Map<String, String> getTargetParameters() {
        final AndroidAdSettings androidAdSettings =
            ServiceLocator.instance().get(AndroidAdSettings.class);
        // Without the native settings object, target parameters are empty rather than null.
        if (androidAdSettings == null) {
            ZLog.error("Ads", "`getTargetParameters` was called before C++ plugin initialization.");
            return new HashMap<String, String>();
        }
        return androidAdSettings.nativeGetTargetParameters();
    }

    /**
     * Runs getTargetParameters on the GL thread and waits up to three seconds. Timeout,
     * interruption or failure gives an empty map. With no thread manager the task never runs, so
     * the call waits the full timeout.
     */
    public Map<String, String> getTargetParametersOnGlThread() {
        final FutureTask<Map<String, String>> targetParametersFutureTask =
            new FutureTask<>(new Callable<Map<String, String>>() {
                @Override
                public Map<String, String> call() {
                    return getTargetParameters();
                }
            });

        final IThreadManager gameThreadRunner =
            ServiceLocator.instance().get(IThreadManager.class);
        if (gameThreadRunner != null) {
            gameThreadRunner.runOnGLThread(targetParametersFutureTask);
        }

        try {
            return targetParametersFutureTask.get(
                s_maxTargetParametersTimeout, TimeUnit.SECONDS);
        } catch (Exception exception) {
            exception.printStackTrace();
            return new HashMap<String, String>();
        }
    }

    public boolean hasInternetConnection() {
        ConnectivityManager connectivityManager =
            (ConnectivityManager) ServiceLocator.instance().activity().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Any default network counts, whether or not it is connected.
        return connectivityManager.getActiveNetworkInfo() != null;
    }

    /**
     * Defaults to restricted while the native settings are not registered.
     */
    public boolean isCoppaRestricted() {
        final AndroidAdSettings androidAdSettings = ServiceLocator.instance().get(AndroidAdSettings.class);
        if (androidAdSettings == null) {
            ZLog.error("Ads", "`isCoppaRestricted` was called before C++ plugin initialization.");
            return true;
        }
        return androidAdSettings.nativeIsCoppaRestricted();
    }

    public boolean isDebug() {
        return false;
    }

    /**
     * Either coarse or fine permission is enough; the native side then makes the final decision.
     */
    public boolean isLocationAllowed() {
        if (!permissionGranted(Manifest.permission.ACCESS_COARSE_LOCATION)
            && !permissionGranted(Manifest.permission.ACCESS_FINE_LOCATION)
        ) {
            return false;
        }
        final AndroidAdSettings androidAdSettings =
            ServiceLocator.instance().get(AndroidAdSettings.class);
        if (androidAdSettings == null) {
            ZLog.error("Ads", "`isLocationAllowed` was called before C++ plugin initialization.");
            return false;
        }
        return androidAdSettings.nativeIsLocationAllowed();
    }

    /**
     * Tablet when width is at least 600 px and the physical diagonal exceeds 6.5 in. For example,
     * 1200×1920 at 213 dpi gives sqrt(5.63²+9.01²) ≈ 10.6, so true. 1080×2400 at 420 dpi gives
     * about 6.27, so false.
     */
    public boolean isTablet() {
        Context context = ServiceLocator.instance().activity();
        if (context != null) {
            final DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();

            // widthPixels follows the current orientation, so the same device can pass this check
            // in landscape and fail it in portrait.
            if (displayMetrics.widthPixels < s_tabletMinWidthInPixels) {
                return false; // Never a tablet => don't even waste time executing the heavier logic below.
            }

            double x = Math.pow(
                displayMetrics.widthPixels / displayMetrics.xdpi,
                2);
            double y = Math.pow(
                displayMetrics.heightPixels / displayMetrics.ydpi,
                2);

            // Calculate screen diagonal in inches and see if it exceeds the threshold.
            double screenInches = Math.sqrt(x + y);
            if (screenInches > s_tabletMinDiagonalInInches) {
                return true;
            }
        }

        return false;
    }

    /**
     * Zero-delay schedule on a two-thread pool, so two queued tasks may run at the same time.
     */
    public void runOnAdThread(Runnable runnable) {
        m_adThreadScheduler.schedule(runnable, 0, TimeUnit.SECONDS);
    }

    /**
     * Seconds that getTargetParametersOnGlThread waits for the GL thread.
     */
    private static final int s_maxTargetParametersTimeout = 3;
    private static final double s_tabletMinDiagonalInInches = 6.5;
    /**
     * Compared with widthPixels, so this is in pixels, not dip.
     */
    private static final double s_tabletMinWidthInPixels = 600;

    private final EventBus m_eventBus;
    private final ScheduledExecutorService m_adThreadScheduler;
    private final AdvertisingId m_advertisingId;
}
