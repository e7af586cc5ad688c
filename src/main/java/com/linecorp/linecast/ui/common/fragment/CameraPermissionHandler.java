/*
 * Handles the camera permission result for BaseProfileImageEditFragment. When
 * d.a.a_2.a(grantResults) returns true, it starts CropImagePickupActivity with a temp image URI
 * from the fragment. Otherwise, the d.a.a_2.a(fragment, CAMERA_PERMISSIONS) check chooses between
 * the fragment's never-ask and denied hooks. Each branch returns after acting, so only one outcome
 * runs.
 */
package com.linecorp.linecast.ui.common.fragment;

import android.Manifest;
import android.content.Intent;

import com.linecorp.linecast.ui.setting.profile.CropImagePickupActivity;

final class CameraPermissionHandler {
    private static final String[] CAMERA_PERMISSIONS = {
            Manifest.permission.CAMERA,
    };

    static void handleRequestPermissionsResult(final BaseProfileImageEditFragment fragment, final int requestCode, final int[] grantResults) {
        switch (requestCode) {
            // camera permission request; the crop result comes back with the same code
            case 1:
                if (d.a.a_2.a(grantResults)) {
                    final Intent captureIntent = CropImagePickupActivity.createIntent(fragment.getActivity(), fragment.createTempImageUri());
                    fragment.startActivityForResult(captureIntent, 1);
                    return;
                }
                if (!d.a.a_2.a(fragment, CAMERA_PERMISSIONS)) {
                    fragment.onCameraPermissionNeverAsk();
                    return;
                }
                fragment.onCameraPermissionDenied();
        }
    }

}
