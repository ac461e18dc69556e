/*
 * Receives the outcome of one permission request: granted or denied.
 */
package com.quatetia.sdk.util.permission;

public interface PermissionCallback {
    void onPermissionGranted();

    void onPermissionDenied();
}
