/*
 * Singleton that serves as the SDK's init callback. On success it calls onInitialized on each
 * registered InitListener; on failure it logs the message and calls onUnavailable. It also owns an
 * analytics sink that only writes events and purchases to the SDK log, and it forwards user-status
 * and login-complete requests to DataManager.
 */
package sdk.core;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/** Fans the SDK's init outcome out to its listeners and holds the analytics sink. */
public class AppController implements InitCallback {
    private static final AppController INSTANCE = new AppController();
    private final List<InitListener> initListeners = new ArrayList<>();
    private final List<ChatWordsListener> chatWordsListeners = new ArrayList<>();
    /**
     * The sink sends nothing anywhere; each call becomes one SdkLogger line, e.g.
     * logPurchase(4.99, "USD") logs "analytics purchase 4.99 USD".
     */
    private final AnalyticsSink analytics = new AnalyticsSink() {
        @Override
        public void logEvent(String eventName, Bundle params) {
            SdkLogger.log("analytics event " + eventName + " " + params);
        }

        @Override
        public void logPurchase(double value, String currency) {
            SdkLogger.log("analytics purchase " + value + " " + currency);
        }
    };

    public static AppController getInstance() {
        return INSTANCE;
    }

    public void addInitListener(InitListener listener) {
        initListeners.add(listener);
    }

    public void addChatWordsListener(ChatWordsListener listener) {
        chatWordsListeners.add(listener);
    }

    public AnalyticsSink getAnalytics() {
        return analytics;
    }

    public void requestUserStatus() {
        DataManager.getInstance().requestUserStatus();
    }

    public void onLoginComplete() {
        DataManager.getInstance().trackLogin(DataManager.getInstance().getUser());
    }

    @Override
    public void onInitializeSuccess() {
        // Iterates over a copy, so a listener that registers another listener during the callback
        // causes no ConcurrentModificationException; a listener added that way is not called this
        // round.
        for (InitListener listener : new ArrayList<>(initListeners)) {
            listener.onInitialized();
        }
    }

    @Override
    public void onInitializeFailure(String message) {
        SdkLogger.log("init failed: " + message);
        for (InitListener listener : new ArrayList<>(initListeners)) {
            listener.onUnavailable();
        }
    }
}
