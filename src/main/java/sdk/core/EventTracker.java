/*
 * Static tracker that stores the type and app id given to trackInstall. Each recorded event and
 * purchase is written to the SDK log, tagged with that type; before trackInstall the type prints
 * as null.
 */
package sdk.core;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/** Records events for install attribution; it writes them to the SDK log. */
public class EventTracker {
    private static String trackerType;
    private static String trackerAppId;

    public static Map<String, String> buildData(Object... values) {
        Map<String, String> data = new HashMap<>();
        // Keys are the positions as text; for example, buildData("lvl", 5) gives {"0"="lvl",
        // "1"="5"}, and null values become "null".
        for (int i = 0; i < values.length; i++) {
            data.put(String.valueOf(i), String.valueOf(values[i]));
        }
        return data;
    }

    public static void recordEvent(String eventName, Map<String, String> data) {
        SdkLogger.log("tracker " + trackerType + " event " + eventName + " " + data);
    }

    public static void recordPurchase(double value, String currency) {
        SdkLogger.log("tracker " + trackerType + " purchase " + value + " " + currency);
    }

    public static void trackInstall(Context context, String type, String appId) {
        trackerType = type;
        trackerAppId = appId;
        SdkLogger.log("tracker " + type + " started for " + appId + " in " + context.getPackageName());
    }
}
