/*
 * Headless fragment that requests a single runtime permission as soon as it is created and reports
 * the result to a PermissionCallback. ask has to be called before the fragment is added, because
 * onCreate uses the stored permission. After answering, the fragment removes itself from the
 * fragment manager.
 */
package com.quatetia.sdk.util.permission;

import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Bundle;

import sdk.core.SdkLogger;

/** A headless fragment that asks the system for one permission and hands the answer to its callback. */
public class PermissionFragment extends Fragment {
    private String permission;
    private PermissionCallback callback;

    public void ask(String permission, PermissionCallback callback) {
        this.permission = permission;
        this.callback = callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SdkLogger.log("asking for permission " + permission);
        // The request code 1 is fixed, and the result handler does not check it, since this
        // fragment makes only this one request.
        requestPermissions(new String[]{permission}, 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result array counts as denied.
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        SdkLogger.log("permission " + permission + (granted ? " granted" : " denied"));
        if (granted) {
            callback.onPermissionGranted();
        } else {
            callback.onPermissionDenied();
        }
        getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }
}
