/*
 * Destination for analytics: named events with a Bundle of parameters, and purchases as a value
 * plus a currency.
 */
package sdk.core;

import android.os.Bundle;

public interface AnalyticsSink {
    void logEvent(String eventName, Bundle params);

    void logPurchase(double value, String currency);
}
