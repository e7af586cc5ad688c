/*
 * Holds one notification's text, target, image string and send time. imageResourceUri parses the
 * image string into a Uri on each read, or yields null when the string is absent.
 */
package com.linecorp.linecast.apiclient.p7model

import android.net.Uri

data class NotificationItem(
        val message: String?,
        val destination: String?,
        val imageResource: String?,
        val sentTime: Long,
        val notificationType: String?
) {

    val imageResourceUri: Uri?
        get() {
            if (imageResource != null) {
                return Uri.parse(imageResource)
            }
            return null
        }
}
