/*
 * Gates recorder setup on camera, microphone and storage permissions. requestPermissions either
 * starts the environment at once, when all three are already held, or asks the system for them.
 * onPermissionsResult handles the answer for the matching request code: if everything was granted,
 * initEnv2 runs on the activity. Otherwise an error is shown for each permission that is still
 * missing.
 */
package com.linecorp.linecast.p7creator2

import android.Manifest

import androidx.core.app.ActivityCompat

import com.linecorp.live.R
import permissions.dispatcher.PermissionUtils

object RecorderPermissions {

    /**
     * Request code 7 ties the system callback back to this request, and onPermissionsResult
     * ignores any other code.
     */
    private const val REQUEST_CODE = 7

    private val PERMISSIONS = arrayOf(
        Manifest.permission.CAMERA,
        Manifest.permission.RECORD_AUDIO,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )

    fun requestPermissions(activity: RecorderNavigationActivity) {
        if (PermissionUtils.hasSelfPermissions(activity, *PERMISSIONS)) {
            activity.initEnv2()
            return
        }

        ActivityCompat.requestPermissions(activity, PERMISSIONS, REQUEST_CODE)
    }

    fun onPermissionsResult(activity: RecorderNavigationActivity, requestCode: Int, permissions: IntArray) {
        if (requestCode != REQUEST_CODE) {
            return
        }

        if (PermissionUtils.verifyPermissions(*permissions)) {
            activity.initEnv2()
            return
        }

        if (!PermissionUtils.hasSelfPermissions(activity, Manifest.permission.CAMERA)) {
            activity.showErrorAndFinish(R.string.info_error_camera_off_android)
        }

        if (!PermissionUtils.hasSelfPermissions(activity, Manifest.permission.RECORD_AUDIO)) {
            activity.showErrorAndFinish(R.string.info_error_microphone_off_android)
        }

        if (!PermissionUtils.hasSelfPermissions(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            activity.showErrorAndFinish(R.string.info_error_microphone_off_android)
        }
    }
}
