/*
 * Gates opening the camera for a guest-call request snapshot on camera, microphone and storage
 * permissions. If all are held the camera opens directly; otherwise they are requested with code
 * 5. handlePermissionResult ignores any other code, and any denied entry leads to
 * onPermissionDeniedCamera.
 */
package com.linecorp.linecast.ui.p7player.guestcall;

import permissions.dispatcher.PermissionUtils;

final class NewRequestGuestCallPermissions {
    private static final String[] CAMERA_PERMISSIONS = new String[]{"android.permission.CAMERA", "android.permission.RECORD_AUDIO", "android.permission.WRITE_EXTERNAL_STORAGE"};

    final static void requestOpenCameraPermission(NewRequestGuestCallSnapShotFragment fragment) {
        if (PermissionUtils.hasSelfPermissions(fragment.getActivity(), CAMERA_PERMISSIONS)) {
            fragment.openCamera();
        } else {
            fragment.requestPermissions(CAMERA_PERMISSIONS, 5);
        }
    }

    final static void handlePermissionResult(NewRequestGuestCallSnapShotFragment fragment, int requestCode, int[] grantResults) {
        if (requestCode == 5) {
            if (PermissionUtils.verifyPermissions(grantResults)) {
                fragment.openCamera();
            } else {
                fragment.onPermissionDeniedCamera();
            }
        }
    }
}
