/*
 * Writes debug messages to logcat under the SdkLog tag.
 */
package sdk.core;

import android.util.Log;

public class SdkLogger {
    public static void log(String message) {
        Log.d("SdkLog", message);
    }
}
