/*
 * Makes accepting a multi-guest invitation depend on audio recording and external storage
 * permissions. checkAndAccept accepts at once when both are held and otherwise asks the fragment
 * to request them. The fragment must pass its permission result to onRequestPermissionsResult,
 * which then accepts or reports denial.
 */
@file:JvmName("MultiGuestAcceptPermissions")

package com.linecorp.linecast.ui.p7player.multiguest

import android.Manifest
import permissions.dispatcher.PermissionUtils

private val PERMISSIONS = arrayOf(
        Manifest.permission.RECORD_AUDIO,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
)

private const val REQUEST_CODE_ACCEPT = 3

fun checkAndAccept(fragment: MultiGuestAcceptFragment) {
    val activity = fragment.activity
    if (PermissionUtils.hasSelfPermissions(activity, *PERMISSIONS)) {
        fragment.accept()
    } else {
        fragment.requestPermissions(PERMISSIONS, REQUEST_CODE_ACCEPT)
    }
}

fun onRequestPermissionsResult(fragment: MultiGuestAcceptFragment, requestCode: Int, grantResults: IntArray) {
    // Results with any other request code are ignored, so this code must differ from the other
    // requests the fragment makes.
    if (requestCode == REQUEST_CODE_ACCEPT) {
        if (PermissionUtils.verifyPermissions(*grantResults)) {
            fragment.accept()
        } else {
            fragment.onPermissionDenied()
        }
    }
}
