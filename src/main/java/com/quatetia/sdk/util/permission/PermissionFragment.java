package com.quatetia.sdk.util.permission;

import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Bundle;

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
        requestPermissions(new String[]{permission}, 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            callback.onPermissionGranted();
        } else {
            callback.onPermissionDenied();
        }
        getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }
}
