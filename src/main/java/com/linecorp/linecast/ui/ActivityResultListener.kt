/*
 * Declares a callback for passing on activity results, which returns a Boolean.
 */
package com.linecorp.linecast.ui

import android.content.Intent

interface ActivityResultListener {
    fun deliverOnActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean
}
