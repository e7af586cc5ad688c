/*
 * Gates accepting a guest call on camera, microphone and storage permissions.
 * requestAcceptPermission accepts at once if all are held, otherwise asks with request code 0. The
 * fragment must pass its result to handlePermissionResult, which accepts only on a full grant.
 */
package com.linecorp.linecast.ui.p7player.guestcall;

import permissions.dispatcher.PermissionUtils;

final class AcceptGuestCallPermissions {
    private static final String[] CAMERA_PERMISSIONS = new String[]{"android.permission.CAMERA", "android.permission.RECORD_AUDIO", "android.permission.WRITE_EXTERNAL_STORAGE"};

    final static void requestAcceptPermission(AcceptGuestCallFragment fragment) {
        if (PermissionUtils.hasSelfPermissions(fragment.getActivity(), CAMERA_PERMISSIONS)) {
            fragment.accept();
        } else {
            fragment.requestPermissions(CAMERA_PERMISSIONS, 0);
        }
    }

    final static void handlePermissionResult(AcceptGuestCallFragment fragment, int requestCode, int[] grantResults) {
        if (requestCode == 0) {
            if (PermissionUtils.verifyPermissions(grantResults)) {
                fragment.accept();
            } else {
                fragment.onPermissionDeniedCamera();
            }
        }
    }
}
