// Stand-in for Fabric (io.fabric.sdk.android:fabric), not served here: starts the Crashlytics
// stand-in, which logs to android.util.Log. Only the member the app calls exists.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

public class Fabric {
    private static final String TAG = "Fabric";

    private Fabric() {
    }

    public static Fabric with(Context context, Crashlytics... kits) {
        for (Crashlytics kit : kits) {
            Crashlytics.start(kit);
        }
        Log.i(TAG, "Initialized for " + context.getPackageName());
        return new Fabric();
    }
}
