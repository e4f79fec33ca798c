/*
 * Sets up crash reporting for an activity and hooks into its lifecycle. The constructor registers
 * with the crash library when the ID is non-empty, passes a library-provided directory to the
 * native setUpBreakpad, then handles native dump files. zOnResume registers again on each resume.
 * Listener asks for automatic crash upload.
 */
package com.zaldelix.zframework.crashes.hockeyapp;

import android.app.Activity;
import android.content.Context;

import com.zaldelix.zframework.ZLifecycle;

import net.hockeyapp.android.a_2;
import net.hockeyapp.android.b_2;
import net.hockeyapp.android.c_2;

public class HockeyApp implements ZLifecycle {
    private static final String ID;

    static {
        if ("release".equals("release")) {}
        ID = "YOUR_HOCKEYAPP_APP_ID";
    }

    /**
     * Kept from the constructor so zOnResume can register again with the same activity.
     */
    private final Context context;

    public HockeyApp(Activity context) {
        this.context = context;
        if (!ID.isEmpty()) {
            b_2.a(context, ID, new Listener());
            a_2.a(context);
            setUpBreakpad(a_2.a);

            NativeCrashManager.handleDumpFiles(context, ID);
        }
    }

    @Override
    public void zOnDestroy() {

    }

    @Override
    public void zOnResume() {
        if (!ID.isEmpty()) {
            b_2.a(context, ID);
        }
    }

    @Override
    public void zOnPause() {

    }

    private native void setUpBreakpad(final String outDir);

    public class Listener extends c_2 {
        @Override
        public boolean shouldAutoUploadCrashes() {
            return true;
        }
    }
}
