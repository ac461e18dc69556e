/*
 * Receives the payment page URL that QuatetiaSDK.getTppUrl reads from the backend answer.
 */
package com.quatetia.sdk.mod.interf;

public interface ModTppCallback {
    void urlCallBack(String url);
}
