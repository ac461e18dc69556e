// Stand-in for AdWords conversion reporting (not served): it logs the conversion.
package com.google.ads.conversiontracking;

import android.content.Context;
import android.util.Log;

public class AdWordsConversionReporter {
    public static void reportWithConversionId(Context context, String conversionId, String label, String value, boolean repeatable) {
        Log.d("AdWords", "conversion " + conversionId + " " + label + " value " + value + " repeatable " + repeatable);
    }
}
