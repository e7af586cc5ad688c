/*
 * Makes joining a guest slot depend on the same two permissions. When they are missing, the slot
 * and stream are kept in a single file-level pending callback until the fragment passes on the
 * permission result. Calling requestJoin again before that result replaces the earlier pending
 * callback.
 */
@file:JvmName("MultiGuestJoinPermissions")

package com.linecorp.linecast.ui.p7player.multiguest

import android.Manifest
import permissions.dispatcher.GrantableRequest
import permissions.dispatcher.PermissionUtils

private val PERMISSIONS = arrayOf(
        Manifest.permission.RECORD_AUDIO,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
)

private const val REQUEST_CODE_JOIN = 4

private var pendingCallback: GrantableRequest? = null

fun requestJoin(fragment: MultiGuestFragment, slotId: Int, streamId: String) {
    val activity = fragment.activity
    if (PermissionUtils.hasSelfPermissions(activity, *PERMISSIONS)) {
        fragment.join(slotId, streamId)
    } else {
        pendingCallback = JoinCallback(fragment, slotId, streamId)
        fragment.requestPermissions(PERMISSIONS, REQUEST_CODE_JOIN)
    }
}

fun onRequestPermissionsResult(fragment: MultiGuestFragment, requestCode: Int, grantResults: IntArray) {
    if (requestCode == REQUEST_CODE_JOIN) {
        if (PermissionUtils.verifyPermissions(*grantResults)) {
            pendingCallback?.grant()
        } else {
            fragment.onPermissionDenied()
        }
        // The callback is cleared after either outcome, so a stale join cannot run on a later
        // result.
        pendingCallback = null
    }
}
