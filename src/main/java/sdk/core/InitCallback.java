/*
 * Reports whether initialization succeeded or, with a message, why it failed.
 */
package sdk.core;

public interface InitCallback {
    void onInitializeSuccess();

    void onInitializeFailure(String message);
}
