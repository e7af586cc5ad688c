/*
 * Compresses a request's bitmap to JPEG and uploads it through ObsClient, then hands the request's
 * data back to its success or failed lambda. The service code and sid are read from string
 * resources once for each uploader instance. The object id is built for each upload from the
 * session user, the request's userId, the current time and a hashed device id. Upload errors and
 * IOExceptions raised while preparing the upload both end in the failed lambda.
 */
package com.linecorp.linecast.ui.dm.obsupload

import android.graphics.Bitmap
import com.linecorp.linecast.LineCastApp
import com.linecorp.linecast.apiclient.p7model.ObsInfo
import com.linecorp.linecast.network.obs.ObsClient
import com.linecorp.linecast.util.DeviceUtils
import com.linecorp.linecast.util.IoUtils
import com.linecorp.live.R
import okhttp3.MediaType
import okhttp3.RequestBody
import java.io.ByteArrayOutputStream
import java.io.IOException

class DmImageUploader<T> {

    private val serviceCode = LineCastApp.getInstance().getString(R.string.obs_service_code)

    private val sid = LineCastApp.getInstance().getString(R.string.obs_dm_sid)

    fun uploadImage(request: UploadRequest<T>) {
        // Object id; the last part is the seconds since 2014-01-01 UTC in hex
        val oid = LineCastApp.getInstance().getString(R.string.obs_dm_oid,
                LineCastApp.getSession().userId, request.userId, System.currentTimeMillis().toString(),
                DeviceUtils.getHashedAndroidId(LineCastApp.getInstance()) ?: "",
                String.format("t%08x", System.currentTimeMillis() / 1000 - 1388534400))
        val callback = object : ObsClient.UploadCallback {
            override fun onSuccess(url: String, md5Hash: String) {
                request.success(request.data, ObsInfo(
                        serviceCode, sid, url, md5Hash, "")
                )
            }

            override fun onError(e: Throwable) {
                request.failed(request.data)
            }
        }

        // An IOException thrown here is passed to the same callback, so the caller gets failed
        // rather than an exception.
        try {
            val client = ObsClient(serviceCode, sid, oid)
            val bitmap = request.bitmap
            var bodyByteArray = ByteArrayOutputStream()
            val bodyBytes = try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 75, bodyByteArray)
                bodyByteArray.toByteArray()
            } finally {
                // Closed in finally so the stream is released even if compress throws.
                IoUtils.closeQuietly(bodyByteArray)
            }
            client.uploadBody(RequestBody.create(MediaType.parse("image/jpeg"), bodyBytes), callback)
        } catch (exception: IOException) {
            callback.onError(exception)
        }

    }

    companion object
}
