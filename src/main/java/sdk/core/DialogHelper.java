/*
 * Opens a full-screen dialog holding a JavaScript-enabled WebView. The page's success and failure
 * calls, plus a cancel of the dialog, are routed to a listener. show(Listener) keeps that listener
 * statically, and the next show(Activity, url) picks it up, so the two must be called in that
 * order.
 */
package sdk.core;

import android.app.Activity;
import android.app.Dialog;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** A dialog with a WebView; the page reports to the kept Listener through window.QuatetiaSDK. */
public class DialogHelper {
    public interface Listener {
        void onSuccess();

        void onFailure(int code);

        void onCancel();
    }

    private static Listener listener;

    public static void show(Listener l) {
        listener = l;
    }

    public static void show(Activity activity, String url) {
        SdkLogger.log("web dialog " + url);
        // The listener is captured when the dialog opens, so replacing it later does not redirect
        // reports from a dialog already showing.
        final Listener l = listener;
        Dialog dialog = new Dialog(activity, android.R.style.Theme_DeviceDefault_Light_NoActionBar);
        WebView webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void onSuccess() {
                // JavaScript interface methods run on a WebView background thread, so each report
                // is posted through MainThreadPoster before it reaches the listener.
                MainThreadPoster.post(() -> {
                    if (l != null) l.onSuccess();
                });
            }

            @JavascriptInterface
            public void onFailure(int code) {
                MainThreadPoster.post(() -> {
                    if (l != null) l.onFailure(code);
                });
            }
        }, "QuatetiaSDK");
        webView.loadUrl(url);
        dialog.setContentView(webView);
        // Cancel covers a back press or a touch outside the dialog; a dismissal by other means
        // does not call onCancel.
        dialog.setOnCancelListener(d -> {
            if (l != null) l.onCancel();
        });
        dialog.show();
    }
}
