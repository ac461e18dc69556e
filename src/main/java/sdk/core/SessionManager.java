/*
 * Singleton that, on each call, starts an event_session_start tracking request carrying the
 * account id DataManager currently holds.
 */
package sdk.core;

import com.quatetia.sdk.network.RequestFactory;

public class SessionManager {
    private static final SessionManager INSTANCE = new SessionManager();

    public static SessionManager getInstance() {
        return INSTANCE;
    }

    public void startSession() {
        RequestFactory.track("event_session_start", EventTracker.buildData(DataManager.getInstance().getAccountId())).start();
    }
}
