/*
 * Gates the image save behind the write-external-storage permission. If the permission is already
 * granted, the image is saved at once; otherwise it is requested, and the save completes in the
 * result callback, which the activity must forward here.
 */
package com.linecorp.linecast.ui.dm

import android.Manifest
import android.content.Context

import androidx.core.app.ActivityCompat

import permissions.dispatcher.PermissionUtils

object StoragePermissionHelper {
    /**
     * Ties the request to its result; onStoragePermissionResult ignores any other code.
     */
    private const val STORAGE_REQUEST_CODE = 2
    private val PERMISSIONS = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)

    fun requestStoragePermission(activity: ImagePreviewActivity) {
        // typed as Context to select the Context overload rather than the Activity one
        val context: Context = activity
        if (PermissionUtils.hasSelfPermissions(context, *PERMISSIONS)) {
            activity.saveImage()
            return
        }
        ActivityCompat.requestPermissions(activity, PERMISSIONS, STORAGE_REQUEST_CODE)
    }

    fun onStoragePermissionResult(
        activity: ImagePreviewActivity,
        requestCode: Int,
        grantResults: IntArray
    ) {
        if (requestCode == STORAGE_REQUEST_CODE) {
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                activity.saveImage()
            } else {
                // The error is shown only when no rationale should be shown, such as after the
                // user chose not to be asked again. Any other denial does nothing.
                if (!PermissionUtils.shouldShowRequestPermissionRationale(activity, *PERMISSIONS)) {
                    ImagePreviewActivity.showPhotoOffError()
                }
            }
        }
    }
}
