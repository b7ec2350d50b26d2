// Stand-in for the OneSignal push SDK 4.x (com.onesignal:OneSignal), not served here. Like the
// service, initWithContext gives the device a new random player id: the device state has no id
// at first; then, in a post to the main looper, the subscription observers are told from (no id)
// -> to (the new id) and the device state has the id. Tags are kept in a map. Only the members
// the app calls exist.
package com.onesignal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class OneSignal {
    private static final String TAG = "OneSignal";

    public enum LOG_LEVEL { NONE, FATAL, ERROR, WARN, INFO, DEBUG, VERBOSE }

    public interface OSSubscriptionObserver {
        void onOSSubscriptionChanged(OSSubscriptionStateChanges stateChanges);
    }

    public static class OSSubscriptionState {
        private final String userId;

        OSSubscriptionState(String userId) {
            this.userId = userId;
        }

        /** The player id, null while the device has none. */
        public String getUserId() {
            return userId;
        }
    }

    public static class OSSubscriptionStateChanges {
        private final OSSubscriptionState from;
        private final OSSubscriptionState to;

        OSSubscriptionStateChanges(OSSubscriptionState from, OSSubscriptionState to) {
            this.from = from;
            this.to = to;
        }

        public OSSubscriptionState getFrom() {
            return from;
        }

        public OSSubscriptionState getTo() {
            return to;
        }
    }

    public static class OSDeviceState {
        private final String userId;

        OSDeviceState(String userId) {
            this.userId = userId;
        }

        public String getUserId() {
            return userId;
        }
    }

    private static LOG_LEVEL logLevel = LOG_LEVEL.WARN;
    private static String appId;
    private static Context appContext;
    private static boolean initialized;
    private static String userId;
    private static final List<OSSubscriptionObserver> observers = new CopyOnWriteArrayList<>();
    private static final Map<String, String> tags = new HashMap<>();

    private OneSignal() {
    }

    private static void log(LOG_LEVEL level, String message) {
        if (level != LOG_LEVEL.NONE && logLevel.ordinal() >= level.ordinal()) {
            Log.println(level.ordinal() <= LOG_LEVEL.ERROR.ordinal() ? Log.ERROR
                    : level == LOG_LEVEL.WARN ? Log.WARN : Log.INFO, TAG, message);
        }
    }

    public static void setLogLevel(LOG_LEVEL logCatLevel, LOG_LEVEL visualLevel) {
        logLevel = logCatLevel;
    }

    public static void setAppId(String newAppId) {
        appId = newAppId;
    }

    public static void initWithContext(Context context) {
        if (appId == null) {
            log(LOG_LEVEL.ERROR, "initWithContext called before setAppId: not subscribed");
            return;
        }
        Context application = context.getApplicationContext();
        // A new application (process) starts with no observers and no tags.
        if (application != appContext) {
            appContext = application;
            observers.clear();
            synchronized (tags) {
                tags.clear();
            }
        }
        initialized = true;
        userId = null;
        final String newUserId = UUID.randomUUID().toString();
        new Handler(Looper.getMainLooper()).post(() -> {
            userId = newUserId;
            log(LOG_LEVEL.INFO, "Subscribed, player id " + newUserId);
            OSSubscriptionStateChanges changes = new OSSubscriptionStateChanges(
                    new OSSubscriptionState(null), new OSSubscriptionState(newUserId));
            for (OSSubscriptionObserver observer : observers) {
                observer.onOSSubscriptionChanged(changes);
            }
        });
    }

    public static void setLocationShared(boolean shared) {
        log(LOG_LEVEL.INFO, "Location shared: " + shared);
    }

    /** Null before initWithContext. */
    public static OSDeviceState getDeviceState() {
        return initialized ? new OSDeviceState(userId) : null;
    }

    public static void addSubscriptionObserver(OSSubscriptionObserver observer) {
        observers.add(observer);
    }

    public static void sendTag(String key, String value) {
        synchronized (tags) {
            tags.put(key, value);
        }
        log(LOG_LEVEL.DEBUG, "Tag " + key + " = " + value);
    }
}
