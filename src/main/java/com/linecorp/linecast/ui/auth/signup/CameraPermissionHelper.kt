/*
 * Wraps camera capture on SignUpInfoFragment behind the CAMERA runtime permission.
 * requestCameraPickup opens the camera at once if the permission is held, otherwise it asks. The
 * fragment must forward its permission result to onCameraPermissionResult, which then opens the
 * camera, reports a permanent denial or reports a plain denial.
 */
package com.linecorp.linecast.ui.auth.signup

import permissions.dispatcher.PermissionUtils

/**
 * Ties the request to its result; results carrying any other code are ignored.
 */
private const val CAMERA_REQUEST_CODE = 9
private val CAMERA_PERMISSIONS = arrayOf(android.Manifest.permission.CAMERA)

fun SignUpInfoFragment.requestCameraPickup() {
    if (PermissionUtils.hasSelfPermissions(activity, *CAMERA_PERMISSIONS)) {
        pickupImageFromCamera()
    } else {
        requestPermissions(CAMERA_PERMISSIONS, CAMERA_REQUEST_CODE)
    }
}

fun SignUpInfoFragment.onCameraPermissionResult(requestCode: Int, grantResults: IntArray) {
    if (requestCode == CAMERA_REQUEST_CODE) {
        if (PermissionUtils.verifyPermissions(*grantResults)) {
            pickupImageFromCamera()
        } else if (!PermissionUtils.shouldShowRequestPermissionRationale(this, *CAMERA_PERMISSIONS)) {
            // Denied with "never ask again"
            showNeverAskForCamera()
        } else {
            showDeniedForCamera()
        }
    }
}
