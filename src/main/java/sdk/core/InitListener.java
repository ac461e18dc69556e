/*
 * Notified when initialization completes or the service proves unavailable.
 */
package sdk.core;

public interface InitListener {
    void onInitialized();

    void onUnavailable();
}
