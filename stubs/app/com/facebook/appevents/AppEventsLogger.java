// Stand-in for the Facebook SDK's app-events logger (com.facebook.android:facebook-core), not
// served here: an analytics event is written to android.util.Log instead of being sent. Only the
// members the app calls exist.
package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

public class AppEventsLogger {
    private static final String TAG = "AppEventsLogger";

    private final String packageName;

    private AppEventsLogger(Context context) {
        this.packageName = context.getPackageName();
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger(context);
    }

    public void logEvent(String eventName) {
        Log.i(TAG, packageName + ": " + eventName);
    }
}
