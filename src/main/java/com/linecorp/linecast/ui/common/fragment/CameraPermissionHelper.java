/*
 * Runs the camera permission flow for a profile image edit fragment. startCameraCapture opens the
 * camera at once when CAMERA is already granted and otherwise requests it with request code 1. The
 * fragment must pass its permission result to handleCameraPermissionResult, which opens the camera
 * if permission was granted or shows either the never-ask or the plain-denied message.
 */
package com.linecorp.linecast.ui.common.fragment;

import android.Manifest;

import permissions.dispatcher.PermissionUtils;

final class CameraPermissionHelper {
    private static final String[] cameraPermissions = { Manifest.permission.CAMERA };

    static void startCameraCapture(BaseProfileImageEditFragment fragment) {
        if (PermissionUtils.hasSelfPermissions(fragment.getActivity(), cameraPermissions)) {
            fragment.pickupImageFromCamera();
        } else {
            fragment.requestPermissions(cameraPermissions, 1);
        }
    }

    static void handleCameraPermissionResult(BaseProfileImageEditFragment fragment, int requestCode, int[] grantResults) {
        // Results for other request codes are ignored; 1 must match the code used in
        // startCameraCapture.
        if (requestCode != 1) {
            return;
        }

        if (PermissionUtils.verifyPermissions(grantResults)) {
            fragment.pickupImageFromCamera();
        } else {
            // Denied while shouldShowRequestPermissionRationale gives false takes the "never ask" path; otherwise it is shown as
            // a plain denial.
            if (!PermissionUtils.shouldShowRequestPermissionRationale(fragment, cameraPermissions)) {
                fragment.showNeverAskForCamera();
            } else {
                fragment.showDeniedForCamera();
            }
        }
    }
}
