/*
 * Bridges native game code to Android UI services for one activity: popups, text input, sharing,
 * URL opening, vibration, immersive mode, HTTP posts and launching other activities. Popups are
 * built on the UI thread through runOnUiThread, and every button or cancel result is sent back to
 * native code by queueing a runnable with the activity view's queueEvent. Text input popups
 * install a filter that asks native code about each edit; the UI thread blocks on a
 * ConditionVariable until the queued native call answers through the shared textAccepted field.
 * Only text input dialogs are tracked in the dialogs set, so hideAllPopups dismisses just those.
 */
package com.zaldelix.zframework;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.ConditionVariable;
import android.os.Vibrator;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.zaldelix.zframework.utils.ZLog;

import java.util.concurrent.ConcurrentHashMap;

import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ZActivities {

    // Types for text input popup
    public static final int POPUP_NORMAL = 0;
    /**
     * Values for the type argument of showTextInputPopup; UNCANCELABLE only turns off cancelling
     * and falls to the plain text input branch, while PHONE and EMAIL change the keyboard input
     * type.
     */
    public static final int POPUP_UNCANCELABLE = 1;
    public static final int POPUP_PHONE_INPUT = 2;
    public static final int POPUP_EMAIL_INPUT = 3;


    public static final Class<?> VIDEO_ACTIVITY = ZVideoActivity.class;

    /**
     * Both fields are shared between the UI thread running shouldChangeText and the queued
     * runnable that writes the native answer; mCondition stays null until the first text input
     * popup is shown.
     */
    private boolean textAccepted = false;
    private ConditionVariable mCondition = null;

    final String OPENURL_TAG = "OPENURL";
    final Pattern facebookPattern = Pattern.compile("(https?)://(www\\.)?facebook.com/([\\d]*)($|/)");
    final String intentPrefix = "intent://";

    protected ZActivity activity;
    /**
     * Holds the text input dialogs currently on screen; showListener adds each one when shown and
     * dismissListener removes it.
     */
    private Set<AlertDialog> dialogs = Collections.newSetFromMap(new ConcurrentHashMap<AlertDialog, Boolean>());

    /**
     * Besides untracking the dialog, each dismissal is reported to the activity, including
     * dismissals started by hideAllPopups.
     */
    DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            dialogs.remove(dialog);
            activity.onDialogDismiss();
        }
    };

    DialogInterface.OnShowListener showListener = new DialogInterface.OnShowListener() {
        @Override
        public void onShow(DialogInterface dialog) {
            dialogs.add((AlertDialog) dialog);
        }
    };
    /**
     * The argument must be a ZActivity, otherwise the cast throws ClassCastException.
     */
    public ZActivities(Activity activity) {
        this.activity = (ZActivity) activity;
    }

    static AlertDialog.Builder createAlertDialogBuilder(ZActivity activity) {
        return newAlertDialogBuilder(activity);
    }
    /**
     * Uses the dark device-default theme; only the text input popup gets this builder, the other
     * popups use the default-themed one.
     */
    @SuppressLint("NewApi")
    private static AlertDialog.Builder newAlertDialogBuilder(ZActivity activity) {
        return new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
    }

    @SuppressLint({ "InlinedApi", "NewApi" })
    public static Runnable makeFullScreen(final Activity activity){
        // Keeps the flags already set on the decor view and adds the immersive and layout-stable
        // ones on top.
        final int uiFlags = activity.getWindow().getDecorView().getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

        Runnable immersiveRunnable = new Runnable() {
            @SuppressLint("InlinedApi")
            @Override
            public void run() {
                activity.getWindow().getDecorView().setSystemUiVisibility(uiFlags);
            }
        };
        final Runnable finalImmersiveRunnable = immersiveRunnable;
        // Flags are applied at once, and the same runnable is returned so the caller can apply
        // them again later.
        immersiveRunnable.run();
        // re-apply the flags whenever the system bars become visible again
        activity.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
                new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int i) {
                        // A visibility value of 0 means the bars came back, so the immersive flags
                        // are set again.
                        if (i == 0 && finalImmersiveRunnable != null) {
                            finalImmersiveRunnable.run();
                        }
                    }
                });
        return finalImmersiveRunnable;
    }

    public void disableVibrator () {
        final Vibrator v = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        v.cancel();
    }

    public void enableVibrator () {
        final Vibrator v = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrates for 0x7fffffff milliseconds, the largest int value, so it runs until
        // disableVibrator cancels it.
        v.vibrate(0x7fffffff);
    }

    public void exit () {
        activity.finish();
    }

    public void hideAllPopups () {
        // copy and clear the set, then dismiss each copied dialog
        final Set<AlertDialog> ds = new HashSet<AlertDialog>();
        // The set is copied and cleared before dismissing, so dismissListener, which removes from
        // the same set, never changes it during the loop; onDialogDismiss is still called once for
        // each dialog.
        ds.addAll(dialogs);
        dialogs.clear();
        for (AlertDialog d : ds) {
            d.dismiss();
        }
    }

    /**
     * True when at least one activity resolves the intent with MATCH_DEFAULT_ONLY; openUrl checks
     * this before startActivity, which throws ActivityNotFoundException when nothing can handle
     * the intent.
     */
    public boolean isCallable(Intent intent) {
        List<ResolveInfo> list = activity.getPackageManager().queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    public boolean isRunning(String process_name){ //check if a process with the given name is running
        try {
            ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> l = manager.getRunningAppProcesses();
            for (int i=0; i < l.size(); i++){
                // Process names must match exactly, and any exception while querying gives false.
                if ( l.get(i).processName.equals(process_name) ) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    public void openUrl (String url){
        try {
            Intent intent = null;
            Matcher match = facebookPattern.matcher(url);
            if (match.find()) {
                String page_id = match.group(3);
                String newUrl = "fb://page/" + page_id;
                Intent newIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(newUrl));
                if (isCallable(newIntent)) {
                    intent = newIntent;
                }
            } else if(url.startsWith(intentPrefix)){
                intent = new Intent();
                int actionEnd = url.indexOf('?');
                String action = url.substring(intentPrefix.length(), actionEnd);
                intent.setAction(action);
                String params = url.substring(actionEnd + 1);
                String[] glued_pairs = params.split("&");
                for (String p: glued_pairs) {
                    String[] pair = p.split("=");
                    // Pairs without exactly one '=', such as "c" or "d=1=2", are skipped.
                    if(pair.length == 2){
                        intent.putExtra(pair[0], pair[1]);
                    }
                }
            }
            if (intent == null) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            }
            // A URL that no app can handle is only logged, never started.
            if (isCallable(intent)) {
                activity.startActivity(intent);
            }
            else {
                ZLog.i(OPENURL_TAG, "Url " + url + " is not callable");
            }
        } catch (Exception e){
            e.printStackTrace();
            ZLog.i(OPENURL_TAG, "Exception: " + url);
        }
    }

    /**
     * The body is written and the stream closed; opening the response sends the request, whose
     * content is never read, and all errors are only printed.
     */
    public void sendPostRequest(String aUrl, String contentType, byte[] aData) {
        try {
            URL url = new URL(aUrl);
            URLConnection conn = url.openConnection();
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", contentType);
            OutputStream wr = null;
            try {
                wr = conn.getOutputStream();
                wr.write(aData);

            } catch (Exception e){
                e.printStackTrace();
            } finally {
                try {
                    if(wr != null){
                        wr.close();
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
            conn.getInputStream().close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void share (String dialog_string, String subject, String shareString) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        // Subject and text extras are added only when non-null, and the chooser uses dialog_string
        // as its title.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

        if (subject != null) {
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        if (shareString != null) {
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareString);
        }

        shareIntent.setType("text/plain");

        activity.startActivity(Intent.createChooser(shareIntent, dialog_string));
    }

    /**
     * Callbacks implemented in native code; every call site here runs them through view.queueEvent
     * rather than on the UI thread.
     */
    native void systemOKCancelPopupFinished (boolean ok);
    native void systemTextPopupFinished (String text);
    native void systemTextPopupCancelled ();
    native void systemPopupCanceled ();
    native boolean nativeShouldChangeText(String old, String added, int from, int count);

    /**
     * Called from the input filter on the UI thread, it blocks until the queued native call stores
     * its answer, so mCondition must already exist, which showTextInputPopup ensures before
     * installing the filter.
     */
    public boolean shouldChangeText(final String text, final String replacement, final int start, final int count){
        textAccepted = false;
        // Closing before queueing makes block wait for this request's open, not one left over from
        // an earlier edit.
        mCondition.close();
        // ask the native side on the GL thread and wait for its answer
        activity.view.queueEvent(new Runnable() {
            @Override
            public void run() {
                textAccepted = nativeShouldChangeText(text, replacement, start, count);
                mCondition.open();
            }
        });
        mCondition.block();
        return textAccepted;
    }

    public void showAssert(String assertionText) {
        // A separator goes in only when earlier assertion text exists; the first call gives "date.
        // \nmessage", and later calls add "\n --------------- \n" before the next dated entry.
        if (ZAssertActivity.assertionText.length() > 0) {
            ZAssertActivity.assertionText += "\n --------------- \n";
        }
        final Date currentTime = new Date();
        ZAssertActivity.assertionText += currentTime.toString() + ". \n";
        ZAssertActivity.assertionText += assertionText;

        // The static text is read by ZAssertActivity, so all assertions collected so far are shown
        // together.
        Intent intent = new Intent( activity.getApplicationContext(), ZAssertActivity.class );
        activity.startActivity(intent);
    }

    /**
     * This dialog is not added to the dialogs set, so hideAllPopups leaves it alone.
     */
    public void showOKCancelPopup (final String title, final String description, final String ok, final String cancel) {
        Runnable showPopup = new Runnable() {
            @Override
            public void run() {
                final AlertDialog.Builder adb = new AlertDialog.Builder(activity);
                adb.setTitle(title);
                adb.setMessage(description);
                // OK reports true and Cancel reports false through the same native callback.
                adb.setPositiveButton(ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        activity.view.queueEvent(new Runnable() {
                            @Override
                            public void run() {
                                systemOKCancelPopupFinished(true);
                            }
                        });
                    }
                });
                adb.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        activity.view.queueEvent(new Runnable() {
                            @Override
                            public void run() {
                                systemOKCancelPopupFinished(false);
                            }
                        });
                    }
                });
                // Back or an outside tap reports like the other popups' cancel.
                adb.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        activity.view.queueEvent(new Runnable() {
                            @Override
                            public void run() {
                                systemPopupCanceled();
                            }
                        });
                    }
                });
                adb.show();
            }
        };
        activity.runOnUiThread(showPopup);
    }

    public void showPopup (final String title, final String description) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // The single OK button reports true through the same callback as the OK/Cancel
                // popup's OK button; this dialog is not tracked either.
                new AlertDialog.Builder(activity).
                        setTitle(title)
                        .setMessage(description)
                        .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                activity.view.queueEvent(new Runnable() {
                                    public void run() {
                                        systemOKCancelPopupFinished(true);
                                    }
                                });
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                activity.view.queueEvent(new Runnable() {
                                    @Override
                                    public void run() {
                                        systemPopupCanceled();
                                    }
                                });
                            }
                        })
                        .show();
            }
        });
    }

    public void showTextInputPopup(final String title, final String hint, final String description, final int type, final String okButtonStr, final String cancelButtonStr){
        Runnable showPopup = new Runnable() {
            @Override
            public void run() {

                final AlertDialog.Builder alert = createAlertDialogBuilder(activity);
                alert.setTitle(title);
                if (description != null && !description.isEmpty()) {
                    alert.setMessage(description);
                }

                // Set an EditText view to get user input
                final EditText input = new EditText(activity);
                if (hint != null) {
                    input.setHint(hint);
                }
                // Phone and email types change the keyboard; POPUP_NORMAL, POPUP_UNCANCELABLE and
                // any other value get plain text without suggestions.
                switch (type) {
                    case POPUP_PHONE_INPUT:
                        input.setInputType(InputType.TYPE_CLASS_PHONE | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                        break;
                    case POPUP_EMAIL_INPUT:
                        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                        break;
                    default:
                        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                        break;
                }
                input.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
                input.setMaxLines(1);
                alert.setView(input);

                if (type == POPUP_UNCANCELABLE) {
                    alert.setCancelable(false);
                }

                if (mCondition == null) {
                    mCondition = new ConditionVariable();
                }
                // Every edit is checked by native code; when refused, the filter returns the
                // replaced text so the field stays unchanged, and null accepts the edit. Typing
                // "c" after "ab" asks shouldChangeText("ab", "c", 2, 0), and a refusal returns the
                // empty span, inserting nothing.
                input.setFilters(new InputFilter[]{new InputFilter() {

                    @Override
                    public CharSequence filter(CharSequence source, int start, int end,
                                               Spanned dest, int dstart, int dend) {
                        final String added = source.subSequence(start, end).toString();
                        if (!shouldChangeText(dest.toString(), added, dstart, dend - dstart)) {
                            return dest.subSequence(dstart, dend);
                        }
                        return null;
                    }
                }});
                // A null label falls back to "Ok"; the entered text is read on the UI thread and
                // sent to native code through the queue.
                alert.setPositiveButton(okButtonStr != null ? okButtonStr : "Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        final String text = input.getText().toString();
                        ZLog.i("ZActivities", text);
                        activity.view.queueEvent(new Runnable() {
                            @Override
                            public void run() {
                                systemTextPopupFinished(text);
                            }
                        });
                    }
                });
                // Without a cancel label no negative button exists, and cancelling is only
                // possible through back or an outside tap.
                if (cancelButtonStr != null) {
                    alert.setNegativeButton(cancelButtonStr, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            activity.view.queueEvent(new Runnable() {
                                @Override
                                public void run() {
                                    systemTextPopupCancelled();
                                }
                            });
                        }
                    });
                }
                // Back or an outside tap sends systemPopupCanceled, a different callback from the
                // cancel button's systemTextPopupCancelled; uncancelable popups never reach it.
                alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        ZLog.i("ZActivities", "OnCancel");
                        activity.view.queueEvent(new Runnable() {
                            @Override
                            public void run() {
                                systemPopupCanceled();
                            }
                        });
                    }
                });
                final AlertDialog textDialog = alert.create();
                // The show and dismiss listeners are set on the created dialog so hideAllPopups
                // can find and close it.
                textDialog.setOnShowListener(showListener);
                textDialog.setOnDismissListener(dismissListener);
                textDialog.show();
            }
        };
        activity.runOnUiThread(showPopup);
    }
    /**
     * Starts the given activity class from the UI thread; a failure to start is only printed.
     */
    public void start(final Class<?> startme) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    activity.startActivity(new Intent(activity, startme));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
