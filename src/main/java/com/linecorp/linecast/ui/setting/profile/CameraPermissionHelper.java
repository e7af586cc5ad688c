/*
 * Runs the camera permission flow for ProfileMultipleImageEditFragment. requestCameraPermission
 * opens the camera at once if the permission is already held; otherwise it asks for it with
 * request code 6. onCameraPermissionResult receives the fragment's permission result and reacts
 * only to that same code. It then opens the camera, shows the never-ask message, or shows the
 * denied message.
 */
package com.linecorp.linecast.ui.setting.profile;

import permissions.dispatcher.PermissionUtils;

final class CameraPermissionHelper {
    private static final String[] CAMERA_PERMISSIONS;

    static {
        CAMERA_PERMISSIONS = new String[]{"android.permission.CAMERA"};
    }

    static void onCameraPermissionResult(ProfileMultipleImageEditFragment fragment, int permissionRequestId, int[] grantResults) {
        if(permissionRequestId != 6) {
            return;
        }

        if(PermissionUtils.verifyPermissions(grantResults)) {
            fragment.pickupImageFromCamera();
        }
        else if(!PermissionUtils.shouldShowRequestPermissionRationale(fragment, CameraPermissionHelper.CAMERA_PERMISSIONS)) {
            // A denial with no rationale to show means the user chose not to be asked again, so
            // the never-ask message is shown instead of the plain denial.
            fragment.showNeverAskForCamera();
        }
        else {
            fragment.showDeniedForCamera();
        }
    }

    static void requestCameraPermission(ProfileMultipleImageEditFragment fragment) {
        if(PermissionUtils.hasSelfPermissions(fragment.getActivity(), CameraPermissionHelper.CAMERA_PERMISSIONS)) {
            fragment.pickupImageFromCamera();
        }
        else {
            fragment.requestPermissions(CameraPermissionHelper.CAMERA_PERMISSIONS, 6);
        }
    }
}
