/*
 * Keeps ProfileMultipleImageEditFragment.openCropPicker behind the CAMERA runtime permission. The
 * picker opens at once when the permission is already held. Otherwise a request is made, and the
 * picker opens only after its result is passed to handleCameraPermissionResult.
 */
package com.linecorp.linecast.ui.setting.profile;

import permissions.dispatcher.PermissionUtils;

final class CameraPermissionKt {
    private static final String[] cameraPermissions = new String[]{"android.permission.CAMERA"};

    static void requestCameraPermission(ProfileMultipleImageEditFragment fragment) {
        if (PermissionUtils.hasSelfPermissions(fragment.getActivity(), cameraPermissions)) {
            fragment.openCropPicker();
        } else {
            // 3 is the request code for the camera permission
            fragment.requestPermissions(cameraPermissions, 3);
        }
    }

    /**
     * Other request codes are ignored. After a denial, a false rationale flag means the user chose
     * not to be asked again, so the never toast is shown; a true flag gives the plain denied
     * toast.
     */
    static void handleCameraPermissionResult(ProfileMultipleImageEditFragment fragment, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 3:
                if (!PermissionUtils.verifyPermissions(grantResults)) {
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(fragment, cameraPermissions)) {
                        ProfileMultipleImageEditFragment.showCameraNeverToast();
                        break;
                    } else {
                        ProfileMultipleImageEditFragment.showCameraDeniedToast();
                        break;
                    }
                }
                fragment.openCropPicker();
                break;
        }
    }
}
