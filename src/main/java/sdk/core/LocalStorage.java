/*
 * Static string and boolean reads and writes over one private SharedPreferences file, which every
 * call looks up again through the application context.
 */
package sdk.core;

import android.content.Context;
import android.content.SharedPreferences;

/** The SDK's key-value store, kept in the application's SharedPreferences. */
public class LocalStorage {
    /**
     * AppContextProvider must already hold a context before any call; renaming the file would make
     * every earlier stored value unreadable.
     */
    private static SharedPreferences prefs() {
        return AppContextProvider.getAppContext().getSharedPreferences("quatetia_sdk", Context.MODE_PRIVATE);
    }

    /**
     * A missing key reads as the empty string, not null.
     */
    public static String getValue(String key) {
        return getValue(key, "");
    }

    public static String getValue(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public static boolean getValue(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    /**
     * The getString overloads are plain aliases of getValue with the same defaults.
     */
    public static String getString(String key) {
        return getValue(key, "");
    }

    public static String getString(String key, String defValue) {
        return getValue(key, defValue);
    }

    /**
     * apply() writes to disk in the background, but the next read in this process already sees the
     * new value.
     */
    public static void putValue(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static void putValue(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }
}
