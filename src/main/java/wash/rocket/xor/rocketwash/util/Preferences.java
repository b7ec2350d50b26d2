/*
 * Wraps one private SharedPreferences file and exposes typed getters and setters for session id,
 * user, phone numbers, API token, display texts and a telegram timestamp. The user is stored as
 * Gson JSON under the key "user". Information, recommendation and token fall back to a string
 * resource or a library token when the stored value is missing or empty. Setters use apply, which
 * updates memory at once and writes to disk in the background. clear uses commit, which writes
 * immediately and reports success.
 */
package wash.rocket.xor.rocketwash.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;

import me.rocketsoft.draveren.individual.base.R;
import me.draveren.client.data.api.support.ApiSupportImpl;
import me.draveren.client.data.dto.Profile;

import wash.rocket.xor.rocketwash.model.User;

public class Preferences {

    private static final String TAG = Preferences.class.getSimpleName();
    private static final String SESSION_ID = "sessionid";
    private static final String LAST_USED_PHONE = "LastUsedPhone";
    /**
     * This is the default value returned when nothing is stored, not a key; the key is the literal
     * "TELEGRAM_RESPONSE_TIME" used in the getter and setter.
     */
    private static final Long TELEGRAM_RESPONSE_TIME = 0L;

    /**
     * No method here writes this key; only the deprecated getLastUsedPhoneCode reads it.
     */
    private static final String LAST_PHONE_CODE = "phone.code";

    private Context context;

    public Preferences(Context context) {
        this.context = context;
        // For package "a.b" the file name becomes "a.b-xor.preferences", so every instance in the
        // same app opens the same file.
        String prefName = String.format("%s-%s", context.getPackageName(), "xor.preferences");
        Log.d(TAG, "Preferences: init: " + prefName);
        sharedPreferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }

    /**
     * Assigned in the constructor; the single Gson instance handles serialization of the user.
     */
    private final SharedPreferences sharedPreferences;
    private Gson gson = new Gson();

    public boolean clear() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        // Removes every key at once, including session, user and token, and returns false if the
        // synchronous write fails.
        return editor.commit();
    }

    public void saveLastUsedPhone(String phone) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(LAST_USED_PHONE, phone);
        editor.apply();
    }

    public String getLastUsedPhone() {
        // Returns "" rather than null when no phone has been saved.
        return sharedPreferences.getString(LAST_USED_PHONE, "");
    }

    @Deprecated
    public String getLastUsedPhoneCode() {
        return sharedPreferences.getString(LAST_PHONE_CODE, "");
    }

    public String getSessionID() {
        // Returns null when no session is stored; isSessionExists checks the same key.
        return sharedPreferences.getString(SESSION_ID, null);
    }

    public void setSessionID(String sessionID) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(SESSION_ID, sessionID);
        editor.apply();
    }

    public User getUser() {
        final String user_json = sharedPreferences.getString("user", null);
        if (user_json == null) {
            // A missing user is reported to Crashlytics as a non-fatal exception that records
            // whether a session key exists, and the method then returns null, so callers must
            // handle null.
            Crashlytics.logException(new NullPointerException("Profile is null - " + (user_json == null) + ". Session is null - " + !sharedPreferences.contains(SESSION_ID)));
            return null;
        } else {
            // Gson throws JsonSyntaxException if the stored text is malformed JSON.
            return gson.fromJson(user_json, User.class);
        }
    }

    public void setUser(User user) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Gson writes a null user as the text "null", so hasUser then reports true while getUser
        // returns null without logging.
        editor.putString("user", gson.toJson(user));
        editor.apply();
    }

    public String getInformation() {
        String information = sharedPreferences.getString("information", null);
        if (information == null) {
            information = "";
        }
        // Both null and "" fall back to the resource text, so saving an empty string restores the
        // default.
        if (information.isEmpty()) {
            information = context.getString(R.string.information_empty_html);
        }
        return information;
    }

    public void setInformation(String information) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("information", information);
        editor.apply();
    }

    public String getRecommendation() {
        String recommendation = sharedPreferences.getString("recommendation", null);
        if (recommendation == null) {
            recommendation = "";
        }
        // Same fallback as getInformation: a missing or empty value yields the share_data
        // resource.
        if (recommendation.isEmpty()) {
            recommendation = context.getString(R.string.share_data);
        }
        return recommendation;
    }

    public void setRecommendation(String recommendation) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("recommendation", recommendation);
        editor.apply();
    }

    @Deprecated
    public void setProfile(Profile profile) {
        // Maps the Profile to a User and stores it, replacing any previous user.
        setUser(MappersExtensionsKt.mapToUser(profile));
    }

    public boolean hasUser() {
        // Only checks that the key is present, not that its JSON parses.
        return sharedPreferences.contains("user");
    }

    public boolean isSessionExists() {
        return sharedPreferences.contains(SESSION_ID);
    }

    public void setApiToken(String apiToken) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("API_TOKEN", apiToken);
        editor.apply();
    }

    public String getApiToken() {
        String token = sharedPreferences.getString("API_TOKEN", null);
        if (token == null) {
            token = "";
        }
        // After clear(), or when the saved token is "", this returns the library's default token
        // instead of an empty string.
        if (token.isEmpty()) {
            token = ApiSupportImpl.Companion.getTOKEN();
        }
        return token;
    }

    public void setMobilePhone(String mobilePhone) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("MOBILE_PHONE", mobilePhone);
        editor.apply();
    }

    public String getMobilePhone() {
        String phone = sharedPreferences.getString("MOBILE_PHONE", null);
        // Never returns null; a missing phone yields "".
        if (phone == null) {
            phone = "";
        }
        return phone;
    }

    public void setTelegramResponseTime(Long time) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Unboxes the Long, so a null time throws NullPointerException.
        editor.putLong("TELEGRAM_RESPONSE_TIME", time);
        editor.apply();
    }

    public long getTelegramResponseTime() {
        // Returns 0 when no time has been stored.
        return sharedPreferences.getLong("TELEGRAM_RESPONSE_TIME", TELEGRAM_RESPONSE_TIME);
    }

    public SharedPreferences getSharedPreferences() {
        // Exposes the underlying instance so callers can use keys and listeners that this class
        // does not wrap.
        return sharedPreferences;
    }

}
