// Stand-in for Fabric Crashlytics (com.crashlytics.sdk.android:crashlytics), which is not served
// here. It writes what the app reports to android.util.Log and keeps nothing else; only the
// members the app calls exist.
package com.crashlytics.android;

import android.util.Log;

import com.crashlytics.android.core.CrashlyticsCore;

public class Crashlytics {
    private static final String TAG = "Crashlytics";

    // The kit started by Fabric.with; null before that.
    private static Crashlytics started;

    private final CrashlyticsCore core;

    private Crashlytics(CrashlyticsCore core) {
        this.core = core;
    }

    /** Called by Fabric.with. */
    public static void start(Crashlytics kit) {
        started = kit;
    }

    private static boolean isDisabled() {
        return started != null && started.core.isDisabled();
    }

    /** Records a caught (non-fatal) exception. */
    public static void logException(Throwable throwable) {
        if (isDisabled()) return;
        Log.e(TAG, "Non-fatal exception", throwable);
    }

    /** Records a message, also written to logcat with the priority and tag given. */
    public static void log(int priority, String tag, String message) {
        if (isDisabled()) return;
        Log.println(priority, tag, message);
    }

    public static class Builder {
        private CrashlyticsCore core = new CrashlyticsCore.Builder().build();

        public Builder core(CrashlyticsCore core) {
            this.core = core;
            return this;
        }

        public Crashlytics build() {
            return new Crashlytics(core);
        }
    }
}
