// Stand-in for the app store (set-up, product prices, purchases). Every purchase answers unpaid;
// only a test's own call to answerPaidForTest makes it answer paid.
package store;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

public class AppStore {
    private static boolean ready;
    private static boolean paid;

    public static void answerPaidForTest(boolean answerPaid) {
        paid = answerPaid;
    }

    /** Connects to the store; answers null when ready, else the reason. */
    public static String setup(Context context) {
        if (context == null) {
            return "store unavailable: no context";
        }
        ready = true;
        return null;
    }

    /** Product id to its details (price, currency, title); null before set-up. */
    public static Map<String, Map<String, String>> productDetails() {
        if (!ready) {
            return null;
        }
        Map<String, Map<String, String>> products = new LinkedHashMap<>();
        products.put("gem_60", product("0.99", "USD", "60 gems"));
        products.put("gem_300", product("4.99", "USD", "300 gems"));
        products.put("month_card", product("9.99", "USD", "Monthly card"));
        return products;
    }

    private static Map<String, String> product(String price, String currency, String title) {
        Map<String, String> details = new LinkedHashMap<>();
        details.put("price", price);
        details.put("currency", currency);
        details.put("title", title);
        return details;
    }

    /** Buys productId; answers null when paid, else why not. */
    public static String purchase(String productId) {
        Map<String, Map<String, String>> products = productDetails();
        if (products == null || !products.containsKey(productId)) {
            return "unknown product " + productId;
        }
        return paid ? null : "unpaid";
    }
}
