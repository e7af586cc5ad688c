/*
 * Carries a bitmap and caller data of type T into DmImageUploader, along with the lambdas that
 * receive that data back.
 */
package com.linecorp.linecast.ui.dm.obsupload

import android.graphics.Bitmap
import com.linecorp.linecast.apiclient.p7model.ObsInfo

class UploadRequest<T>(
        val bitmap: Bitmap,
        val data: T,
        val userId: String,
        val success: (T, ObsInfo) -> Unit,
        val failed: (T) -> Unit
)
