/*
 * Keeps the chosen language tag in the default shared preferences and applies it as a locale.
 * getCurrentLanguageCode reads the stored tag, accepts only the four supported tags, and otherwise
 * falls back to Russian and persists that choice. setLocale wraps a context with the resolved
 * locale, and setNewLocale stores a new tag and then applies it.
 */
package wash.rocket.xor.rocketwash.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.Arrays;
import java.util.Locale;

public class LocaleUtil {

    private static final String LANGUAGE_KEY = "language_key";
    private static final String TAG = LocaleUtil.class.getSimpleName();

    public static String getCurrentLanguageCode(Context context) {
        String selectedLanguage = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(LANGUAGE_KEY, null);
        if (checkLanguage(selectedLanguage)) {
            if (selectedLanguage == null) {
                selectedLanguage = RU;
            }
        }
        else {
            // A tag outside the supported list is replaced by RU and written back, so the next
            // read finds a valid value; for example, a stored "de-DE" fails the check, and "ru-RU"
            // is saved and returned.
            persistLanguage(context, selectedLanguage = RU);
        }
        return selectedLanguage;
    }

    private static void persistLanguage(Context context, String languageCode) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(LANGUAGE_KEY, languageCode).apply();
    }

    private static Context changeLocale(Context context, String languageCode) {
        Locale locale = Locale.forLanguageTag(languageCode);
        // Changes the JVM-wide default locale, which affects Locale-dependent formatting across
        // the whole process, not only the returned context.
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration config = new Configuration(resources.getConfiguration());
        config.setLocale(locale);
        // createConfigurationContext returns a new Context and leaves the passed one unchanged, so
        // callers must use the returned value to see the new locale.
        context = context.createConfigurationContext(config);
        return context;
    }

    public static Context setLocale(Context context) {
        return changeLocale(context, getCurrentLanguageCode(context));
    }

    public static void setNewLocale(Context context, String languageCode) {
        Log.d(TAG, "Change language to: " + languageCode);
        persistLanguage(context, languageCode);
        // The returned context is dropped here, so this call only persists the tag and changes the
        // process default locale; setLocale must run again to obtain a context with the new
        // configuration.
        changeLocale(context, languageCode);
    }

    private static boolean checkLanguage(String selectedLanguage) {
        // Membership uses exact string equality, so "ru" or "RU-ru" fails and leads to the RU
        // fallback.
        return Arrays.asList(RU, EN, UZ_CYR, UZ_LAT).contains(selectedLanguage);
    }

    /**
     * These BCP 47 tags are passed to Locale.forLanguageTag and stored verbatim under
     * LANGUAGE_KEY.
     */
    public static String RU = "ru-RU";
    public static String EN = "en-US";
    public static String UZ_CYR = "uz-UZ";
    public static String UZ_LAT = "uz-US";
}
