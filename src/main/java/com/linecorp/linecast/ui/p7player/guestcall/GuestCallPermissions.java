/*
 * Checks the camera, microphone and storage permissions for AcceptGuestCallFragment. If all are
 * already granted it calls notifyAccepted at once; otherwise it asks the system with request code
 * 0. The fragment must pass its permission result to handlePermissionResult, which accepts when
 * everything is granted. On denial it shows a message, sets actionHandled and rejects.
 */
package com.linecorp.linecast.ui.p7player.guestcall;

import android.Manifest;

import com.linecorp.linecast.ui.common.DialogHelper;
import com.linecorp.live.R;

import permissions.dispatcher.PermissionUtils;

final class GuestCallPermissions {
    private static final String[] PERMISSIONS = new String[] {
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };
    static void requestPermissions(AcceptGuestCallFragment fragment) {
        if (PermissionUtils.hasSelfPermissions(fragment.getActivity(), PERMISSIONS)) {
            fragment.notifyAccepted();
            return;
        }

        fragment.requestPermissions(PERMISSIONS, 0);
    }

    static void handlePermissionResult(AcceptGuestCallFragment fragment, int requestCode, int[] grantResults) {
        // Results with any other request code are ignored, so other permission requests of the
        // fragment pass through untouched.
        if (requestCode == 0) {
            if (PermissionUtils.verifyPermissions(grantResults)) {
                fragment.notifyAccepted();
                return;
            }

            DialogHelper.showMessage(R.string.info_error_camera_off_android);
            // actionHandled is set before onReject.
            fragment.actionHandled = true;
            fragment.onReject();
        }
    }
}
