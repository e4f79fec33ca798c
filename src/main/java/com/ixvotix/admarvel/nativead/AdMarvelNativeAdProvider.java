/*
 * Requests one native ad at a time from the AdMarvel SDK and reports the result to native code on
 * the GL thread. request() moves to the ad thread, then the UI thread builds and sends the SDK
 * request and starts a 10-second watchdog timer. The SDK listener callbacks check the ad, and two
 * AsyncTasks save its icon and first campaign image as PNG files in the cache directory. A poller
 * running once a second waits for both tasks, then calls nativeOnSuccess with a wrapper or calls
 * nativeOnFailed. The volatile active flag controls internalRequest, the timer and the SDK result
 * callbacks, and cleanUp resets the loading flag, timer, ad reference and image work.
 */
package com.ixvotix.admarvel.nativead;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;

import com.admarvel.android.ads.AdMarvelUtils;
import com.admarvel.android.ads.nativeads.AdMarvelNativeAd;
import com.admarvel.android.ads.nativeads.AdMarvelNativeImage;
import com.ixvotix.admarvel.AdMarvelHelper;
import com.ixvotix.admarvel.debug.AdMarvelDebugSettings;
import com.ixvotix.core.ZAdContext;
import com.ixvotix.core.debug.AdNetworkDebugSettings;
import com.zaldelix.zframework.utils.ZLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AdMarvelNativeAdProvider implements AdMarvelNativeAd.AdMarvelNativeAdListener {

    private final AdMarvelDebugSettings m_debugSettings = AdMarvelDebugSettings.instance();
    private static final String TAG = "AdMarvelNativeAdProvider";
    /**
     * Milliseconds (10 seconds) the watchdog waits before it fails a request that is still active.
     */
    private static final long REQUEST_TIMER_TIMEOUT = 10000;
    /**
     * Code passed to nativeOnFailed for failures raised here rather than by the SDK: timeout,
     * cancel, broken ad, image errors and request exceptions.
     */
    private static final int CUSTOM_ERROR_CODE = -1;

    /**
     * Single-thread poller created by scheduleOnAllImageLoaded. It is null when no poll is
     * running, and cancelPrepareImageTask shuts it down and sets it back to null.
     */
    private ScheduledThreadPoolExecutor m_scheduledThreadPoolExecutor;
    /**
     * Copy-on-write, so the poller, timer and UI threads can iterate it while another thread
     * clears it.
     */
    private List<PrepareImageTask> m_prepareImageTasks;
    private AdMarvelNativeAd m_nativeAd;
    /**
     * Set by the task callbacks on the UI thread. cleanUp leaves both names as they are, and only
     * a later task callback overwrites them.
     */
    private String m_iconFileName = null;
    private String m_imageFileName = null;
    private final ZAdContext m_context;

    protected final String m_siteId;
    protected final String m_partnerId;
    /**
     * True from internalRequest until cleanUp. It is volatile because several threads read and
     * write it.
     */
    protected volatile boolean m_requestIsActive = false;
    protected Timer m_requestTimer = null;

    private AdMarvelNativeAdProvider(
            final ZAdContext c_context,
            final String c_partnerId,
            final String c_siteId) {
        m_context = c_context;
        m_siteId = c_siteId;
        m_partnerId = c_partnerId;
        m_prepareImageTasks = new CopyOnWriteArrayList<>();
    }

    /**
     * Returns null when the shared context is missing or not initialized. Otherwise it picks the
     * tablet or phone site id once, from the context's device type.
     */
    public static AdMarvelNativeAdProvider create(final String c_partnerId,
                                                  final String c_phoneSiteId,
                                                  final String c_tabletSiteId) {
        final ZAdContext c_context = ZAdContext.instance();
        return c_context != null && ZAdContext.isInitialized() ?
                new AdMarvelNativeAdProvider(c_context, c_partnerId,
                        c_context.isTablet() ? c_tabletSiteId : c_phoneSiteId)
                : null;
    }

    private void abortRequestTimer() {
        if (m_requestTimer != null) {
            m_requestTimer.cancel();
        }
    }

    /**
     * Cancels any earlier timer so only one watchdog is pending. Each call starts a new Timer
     * thread. When it fires, it fails a request that is still active and otherwise only cleans up.
     */
    private void rescheduleRequestTimer() {
        abortRequestTimer();
        m_requestTimer = new Timer();
        m_requestTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (m_requestIsActive) {
                    cancelPrepareImageTask();
                    onRequestFailed(CUSTOM_ERROR_CODE, "Request takes too long, abort it.");
                } else {
                    cleanUp();
                }
            }
        }, REQUEST_TIMER_TIMEOUT);
    }

    /**
     * Cleans up at once on the calling thread, so later SDK callbacks and the timer see the
     * request as inactive. The failure itself is then delivered on the GL thread.
     */
    private void onRequestFailed(final int c_errorCode, final String c_reason) {
        cleanUp();
        m_context.getGlView().queueEvent(new Runnable() {
            @Override
            public void run() {
                nativeOnFailed(c_errorCode, c_reason);
            }
        });
    }

    /**
     * Unlike failure, cleanup runs on the GL thread just before nativeOnSuccess, so the request
     * stays active until that queued event runs.
     */
    private void onRequestSucceeded(final AdMarvelNativeAdWrapper ad) {
        m_context.getGlView().queueEvent(new Runnable() {
            @Override
            public void run() {
                cleanUp();
                nativeOnSuccess(ad);
            }
        });
    }

    /**
     * Can run more than once in a row, since each step only clears state or cancels what exists.
     */
    private void cleanUp() {
        m_debugSettings.setFormatLoading(AdNetworkDebugSettings.AdFormat.NativeBanner, false);
        m_requestIsActive = false;
        abortRequestTimer();
        m_nativeAd = null;
        cancelPrepareImageTask();
    }

    /**
     * Runs on the UI thread after the SDK request is sent. It starts the watchdog and drops any
     * image tasks or poller left from an earlier request.
     */
    private void onRequestStarted() {
        m_debugSettings.setFormatLoading(AdNetworkDebugSettings.AdFormat.NativeBanner, true);
        rescheduleRequestTimer();
        cancelPrepareImageTask();
    }

    /**
     * A task cancelled while running skips its file-name callback, because AsyncTask calls
     * onCancelled instead of onPostExecute.
     */
    private void cancelPrepareImageTask() {
        ZLog.w(TAG, "cancelPrepareImageTask");
        for (PrepareImageTask prepareImageTask : m_prepareImageTasks) {
            prepareImageTask.cancel(true);
        }
        m_prepareImageTasks.clear();
        if (m_scheduledThreadPoolExecutor != null) {
            m_scheduledThreadPoolExecutor.shutdownNow();
            m_scheduledThreadPoolExecutor = null;
        }
    }

    /**
     * The work moves to the ad thread, where a call made while a request is active is ignored.
     */
    public void request() {
        m_context.runOnAdThread(new Runnable() {
            @Override
            public void run() {
                internalRequest();
            }
        });
    }

    private void internalRequest() {
        // Drops duplicate requests instead of queuing them.
        if (m_requestIsActive) return;
        if (m_debugSettings.isFormatEnabled(AdNetworkDebugSettings.AdFormat.NativeBanner)) {
            m_requestIsActive = true;
            // Targeting data, including location, is gathered on the ad thread before the switch
            // to the UI thread where the SDK is called.
            final Map<String, Object> adMarvelTargetParams = AdMarvelHelper.getTargetParameters(m_context);
            m_context.getMainActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        final AdMarvelNativeAd.RequestParameters parameters = new AdMarvelNativeAd.RequestParameters.Builder()
                                .partnerId(m_partnerId)
                                .siteId(m_siteId)
                                .targetParams(adMarvelTargetParams)
                                .context(m_context.getMainActivity())
                                .build();

                        // A new SDK object for each request; onReceiveNativeAd compares the
                        // callback's ad against it.
                        m_nativeAd = new AdMarvelNativeAd();
                        m_nativeAd.setListener(AdMarvelNativeAdProvider.this);
                        m_nativeAd.requestNativeAd(parameters);

                        // Runs only after requestNativeAd returns. If building or sending throws
                        // IllegalStateException, no timer starts and the request fails at once.
                        onRequestStarted();

                    } catch (IllegalStateException e) {
                        onRequestFailed(CUSTOM_ERROR_CODE, "Cannot load ad: " + e.getLocalizedMessage());
                    }
                }
            });

        } else {
            ZLog.w(TAG, "AdMarvel is disabled by debug option.");
        }
    }

    /**
     * An active request is reported to native code as failed. Otherwise only local state is reset
     * and no native callback is made.
     */
    public void cancel() {
        if (m_requestIsActive) {
            onRequestFailed(CUSTOM_ERROR_CODE, "Request cancelled by user");
        } else {
            cleanUp();
        }
    }

    @Override
    public void onRequestNativeAd(final AdMarvelNativeAd ad) {
        ZLog.w(TAG, "Native ad requested");
    }

    @Override
    public void onReceiveNativeAd(final AdMarvelNativeAd ad) {
        // A callback that arrives after cleanup, for example after a timeout, only cleans up again
        // and is never forwarded.
        if (m_requestIsActive) {
            // Rejects callbacks for an ad other than the current one and ads without a title, an
            // icon or a campaign image.
            if (m_nativeAd == null || !ad.equals(m_nativeAd) || m_nativeAd.getDisplayName() == null || m_nativeAd.getIcon() == null
                    || m_nativeAd.getCampaignImage() == null || m_nativeAd.getCampaignImage().length == 0) {
                onRequestFailed(CUSTOM_ERROR_CODE, "NativeAd is broken");
            } else {
                ZLog.d(TAG, "Received :\nSDKAdNetwork: " + ad.getSdkAdNetwork() + "\ntitle: " + ad.getDisplayName());
                // Success is reported later by the poller, once both images are saved.
                prepareImages();
            }
        } else {
            cleanUp();
        }
    }

    @Override
    public void onFailedToReceiveNativeAd(int errorCode, AdMarvelUtils.AdMArvelErrorReason errorReason, AdMarvelNativeAd ad) {
        if (m_requestIsActive) {
            // The SDK's own error code and reason are forwarded unchanged.
            onRequestFailed(errorCode, errorReason.toString());
        } else {
            cleanUp();
        }
    }

    @Override
    public void onClickNativeAd(AdMarvelNativeAd ad, String clickUrl) {
    }

    /**
     * Queues two tasks, icon first and then campaign image; onReceiveNativeAd has checked that the
     * campaign image array has an index 0.
     */
    private void prepareImages() {
        m_prepareImageTasks.add(new PrepareImageTask(m_nativeAd.getIcon(), new OnTaskFinished() {
            @Override
            public void run(final String imageFileName) {
                ZLog.d(TAG, "Icon was loaded.");
                m_iconFileName = imageFileName;
            }
        }));

        m_prepareImageTasks.add(new PrepareImageTask(m_nativeAd.getCampaignImage()[0], new OnTaskFinished() {
            @Override
            public void run(final String imageFileName) {
                ZLog.d(TAG, "Image was loaded.");
                m_imageFileName = imageFileName;
            }
        }));

        // AsyncTask.execute must be called on the UI thread, so the tasks start there while the
        // poller is scheduled from the current thread.
        m_context.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ZLog.d(TAG, "Start image loading");
                for (PrepareImageTask task : m_prepareImageTasks) {
                    task.execute();
                }
            }
        });
        // Runs right after the start is posted, so the tasks are normally still PENDING and the
        // poller is scheduled rather than run inline.
        scheduleOnAllImageLoaded();
    }

    private void scheduleOnAllImageLoaded() {
        Runnable checker = new Runnable() {
            @Override
            public void run() {
                // Runs on the poller thread, first after 1 s and then every second. For example,
                // tasks that finish at 2.3 s are noticed at 3 s.
                if (allTasksFinished()) {
                    // Stops the periodic check, so the result is reported only once.
                    cancelPrepareImageTask();
                    if (allFilesLoaded()) {
                        ZLog.d(TAG, "All images loaded, request completed.");
                        onRequestSucceeded(new AdMarvelNativeAdWrapper(m_context, m_nativeAd, m_iconFileName, m_imageFileName));
                    } else {
                        onRequestFailed(CUSTOM_ERROR_CODE, "Can't load images.");
                    }
                }
            }
        };
        // The inline path is taken only when every listed task is already FINISHED or the list is
        // empty.
        if (!allTasksFinished()) {
            m_scheduledThreadPoolExecutor = new ScheduledThreadPoolExecutor(1);
            m_scheduledThreadPoolExecutor.scheduleAtFixedRate(checker, 1, 1, TimeUnit.SECONDS);
        } else {
            checker.run();
        }
    }

    /**
     * True for an empty list. Otherwise each task must be in AsyncTask's FINISHED state, not
     * PENDING or RUNNING.
     */
    private boolean allTasksFinished() {
        for (PrepareImageTask task : m_prepareImageTasks) {
            if (task.getStatus() != AsyncTask.Status.FINISHED) {
                return false;
            }
        }
        return true;
    }

    /**
     * A null name (save failure or empty hash) and an empty name (no image or no bitmap) both
     * count as not loaded.
     */
    private boolean allFilesLoaded() {
        boolean iconFileReady = m_iconFileName != null && !m_iconFileName.isEmpty();
        boolean imageFileReady = m_imageFileName != null && !m_imageFileName.isEmpty();
        return iconFileReady && imageFileReady;
    }

    /**
     * Implemented in native code. The shown code calls both native methods only through GL-thread
     * queueEvent.
     */
    native void nativeOnFailed(int errorCode, String reason);

    native void nativeOnSuccess(AdMarvelNativeAdWrapper ad);

    /**
     * Saves one image in the background and passes the saved file name to its callback on the UI
     * thread. The image is held only weakly, so an image that has been collected yields an empty
     * name.
     */
    private class PrepareImageTask extends AsyncTask<Void, Void, String> {
        final OnTaskFinished m_callback;
        final WeakReference<AdMarvelNativeImage> m_image;

        PrepareImageTask(AdMarvelNativeImage image, OnTaskFinished callback) {
            m_image = new WeakReference<>(image);
            m_callback = callback;
        }

        @Override
        protected String doInBackground(Void... params) {
            return prepareImage();
        }

        @Override
        protected void onPostExecute(String result) {
            if (m_callback != null) {
                m_callback.run(result);
            }
        }

        //Returns the saved file name, or empty if there is no image
        private String prepareImage() {
            if (m_image.get() == null) {
                return "";
            }
            Bitmap bitmap = getBitmap(m_image.get());
            return bitmap != null ? saveBitmap(bitmap) : "";
        }

        /**
         * Tries the drawable first, then an in-memory bitmap, then the URL. The drawable is cast
         * to BitmapDrawable. A failed download is logged and yields null.
         */
        private Bitmap getBitmap(AdMarvelNativeImage image) {
            Bitmap loadedBitmap = null;
            if (isCancelled()) {
                return loadedBitmap;
            }
            if (image.getDrawableResource() != null) {
                loadedBitmap = ((BitmapDrawable) image.getDrawableResource()).getBitmap();
            } else if (image.getBitmap() != null) {
                loadedBitmap = image.getBitmap();
            } else if (image.getImageUrl() != null) {
                final String url = image.getImageUrl();
                try (InputStream is = new URL(url).openStream()) {
                    loadedBitmap = BitmapFactory.decodeStream(is);
                } catch (Exception e) {
                    ZLog.d(TAG, "Error downloading image: " + url + " " + e);
                }
            }
            return loadedBitmap;
        }

        //Returns file name
        private String saveBitmap(Bitmap bitmap) {
            if (isCancelled()) {
                return null;
            }
            String file_name = null;
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            String imageId = getBitmapHash(stream.toByteArray());
            if (!imageId.isEmpty()) {
                File path = m_context.getCacheFileDir();
                if (path == null) {
                    ZLog.d(TAG, "Can't get directory to save file.");
                    return null;
                }
                File file = new File(path, imageId + ".png");
                try {
                    ZLog.d(TAG, "Save file to '" + file.getPath() + "'");
                    try (FileOutputStream fileStream = new FileOutputStream(file)) {
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileStream);
                        fileStream.flush();
                    }
                } catch (Exception e) {
                    ZLog.d(TAG, "Can't save file.");
                    e.printStackTrace();
                    return null;
                }
                file_name = path.getName() + "/" + file.getName();
            }
            return file_name;
        }

        /**
         * Each digest byte is written in hex without zero padding, so 0x05 becomes "5" and names
         * can be shorter than 32 characters. Returns "" if cancelled or if MD5 is unavailable.
         */
        private String getBitmapHash(byte[] buffer) {
            if (isCancelled()) {
                return "";
            }
            String filename = "";
            try {
                MessageDigest messageDigest = MessageDigest.getInstance("MD5");
                messageDigest.update(buffer);
                byte[] digest = messageDigest.digest();
                StringBuilder sb = new StringBuilder();
                for (byte b : digest) {
                    sb.append(Integer.toHexString(0xFF & b));
                }
                filename = sb.toString();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            return filename;
        }
    }

    /**
     * Run from onPostExecute on the UI thread with the task result, which may be null or empty.
     */
    public interface OnTaskFinished {
        void run(final String filePath);
    }
}
