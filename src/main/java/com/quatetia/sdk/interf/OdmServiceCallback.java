/*
 * One-method callback taking an isNeedBind flag; QuatetiaSDK hands it to DataManager.
 */
package com.quatetia.sdk.interf;

public interface OdmServiceCallback {
    void odmHandleBlock(boolean isNeedBind);
}
