/*
 * Gates starting the fragment's camera on the camera, audio-recording and external-storage
 * permissions. requestPermissions starts the camera at once when all three are already held, and
 * otherwise asks for them. handlePermissionResult then starts the camera when every permission was
 * granted, or shows the fragment's camera-off error.
 */
package com.linecorp.linecast.ui.p7player.guestcall;

import android.Manifest;

import permissions.dispatcher.PermissionUtils;

final class GuestCallPermissions2 {

    private static final String[] requiredPermissions = {
            Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE };

    static void requestPermissions(NewRequestGuestCallSnapShotFragment fragment) {
        if (PermissionUtils.hasSelfPermissions(fragment.getActivity(), requiredPermissions)) {
            fragment.cameraEffectService.startCamera();
        } else {
            // Request code 2 must match the check in handlePermissionResult, which ignores results
            // carrying any other code.
            fragment.requestPermissions(requiredPermissions, 2);
        }
    }

    static void handlePermissionResult(NewRequestGuestCallSnapShotFragment fragment, int requestCode, int[] grantResults) {
        if (requestCode == 2) {
            if (PermissionUtils.verifyPermissions(grantResults)) {
                fragment.cameraEffectService.startCamera();
            } else {
                fragment.showCameraOffError();
            }
        }
    }
}
