/*
 * Shows a preview of the image paths passed in the intent, starting at a given position, and saves
 * the selected image to shared storage. onCreate loads the list and start position into a
 * DmSearchViewModel, mirroring both for right-to-left layouts. Saving starts with a storage
 * permission request, and the permission result is handed back to StoragePermissionHelper.
 * saveImage loads the selected image through Glide as a bitmap, writes it as a JPEG and has the
 * media scanner index it. It then sets a status on the view model that a posted runnable resets
 * after three seconds.
 */
package com.linecorp.linecast.ui.dm

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProviders
import com.bumptech.glide.Glide
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget
import com.linecorp.linecast.LineCastApp
import com.linecorp.linecast.databinding.DmStateBaseBinding
import com.linecorp.linecast.ui.dm.callback.EditorClickListener
import com.linecorp.linecast.ui.dm.chatlist.DmSearchViewModel
import com.linecorp.linecast.ui.dm.support.ImageRequestHeaders
import com.linecorp.linecast.util.ExportFileUtils
import com.linecorp.linecast.util.ViewLayoutUtils
import com.linecorp.live.R
import java.io.FileOutputStream

class ImagePreviewActivity : AppCompatActivity(), EditorClickListener {

    private var viewModel: DmSearchViewModel? = null
    /**
     * Only checked for null: non-null marks a save in progress, set before the Glide load and
     * cleared in both Glide callbacks.
     */
    private var saveThread: Thread? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val binding = DataBindingUtil.setContentView<DmStateBaseBinding>(this, R.layout.dm_image_preview_activity)
        binding.setContentModel(this)
        viewModel = ViewModelProviders.of(this).get(DmSearchViewModel::class.java).apply {
            if (ViewLayoutUtils.isResourcesRtl(resources)) {
                // RTL layouts show the images in reverse order, so the position is mirrored
                intent.getStringArrayListExtra("path_list").also {
                    // Example: with 5 paths and seek_position 1, the reversed list puts that image
                    // at index 5 - 1 - 1 = 3.
                    val seekPosition = intent.getIntExtra("seek_position", 0)
                    val i = it.size - 1 - seekPosition

                    this@apply.items?.value = it.reversed()
                    this@apply.resultCount?.value = i
                }
            } else {
                // Left-to-right layouts use the list and position unchanged; a missing position
                // defaults to 0.
                this@apply.items?.value = intent.getStringArrayListExtra("path_list")
                this@apply.resultCount?.value = intent.getIntExtra("seek_position", 0)
            }
        }

        binding.setContentStateModel(viewModel)
    }

    override fun onClickBack(view: View) {
        finish()
    }

    fun onClickCancel(view: View?) {
    }

    override fun onClickSend(view: View) {
    }

    override fun onClickSave(view: View) {
        // The permission result comes back through onRequestPermissionsResult.
        StoragePermissionHelper.requestStoragePermission(this)
    }

    fun saveImage() {
        // Returns without doing anything when there is no view model, when selectedIndex is
        // missing or outside the list (for example index 3 with 3 items) or while another save is
        // still running.
        if (viewModel == null) {
            return
        }

        val items = viewModel?.items?.value
        val seek = viewModel?.selectedIndex?.value
        if (seek == null || items == null || seek < 0 || seek >= items.size) {
            return
        }

        if (saveThread != null) {
            return
        }

        saveThread = Thread.currentThread()
        viewModel?.loading?.set(true)

        // Items are strings; http URLs are wrapped by ImageRequestHeaders.createGlideUrl before
        // loading, and other paths are loaded as given.
        var image: Any = items[seek]
        val glideRequest = Glide.with(asActivity())
        if (ImageRequestHeaders.isHttpUrl(image as String)) {
            image = ImageRequestHeaders.createGlideUrl(image)
        }
        // Both callbacks reset saveThread and loading, so the next save can start whether this one
        // succeeds or fails.
        glideRequest.load(image).asBitmap().into(object : SimpleTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap?, glideAnimation: GlideAnimation<in Bitmap>?) {
                if (resource != null) {
                    val saveFile = ExportFileUtils.createPublicExportImageFile(this@ImagePreviewActivity.asActivity(), "jpg")
                    val fos = FileOutputStream(saveFile)
                    // use closes the stream even if compressing or scanning throws; the JPEG
                    // quality is 75 of 100.
                    fos.use {
                        resource.compress(Bitmap.CompressFormat.JPEG, 75, it)
                        ExportFileUtils.scanMediaFile(this@ImagePreviewActivity.asActivity(), saveFile.path, "image/jpeg")
                    }
                    // Status 0 marks success; 1 marks a null bitmap or a failed load.
                    this@ImagePreviewActivity.setSaveStatus(0)
                } else {
                    this@ImagePreviewActivity.setSaveStatus(1)
                }

                saveThread = null
                viewModel?.loading?.set(false)
            }

            override fun onLoadFailed(e: Exception?, errorDrawable: Drawable?) {
                this@ImagePreviewActivity.setSaveStatus(1)
                saveThread = null
                viewModel?.loading?.set(false)
            }
        })
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onResume() {
        super.onResume()

        val myMiniPlayer = LineCastApp.getInstance().pipPlayer
        // The mini player is attached to the content view again on every resume.
        myMiniPlayer.showMiniPlayer(findViewById<View>(android.R.id.content) as ViewGroup)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        StoragePermissionHelper.onStoragePermissionResult(this, requestCode, grantResults)
    }

    private fun asActivity(): Activity = this

    // Shows the save result and clears it again after three seconds
    private fun setSaveStatus(status: Int) {
        viewModel?.selectedPosition?.set(status)
        // Each call posts its own runnable, so two saves within three seconds schedule two resets.
        Handler(Looper.getMainLooper()).postDelayed(ClearSeekRunnable(this), 3000)
    }

    companion object {
        @JvmStatic
        fun showPhotoOffError() {
            LineCastApp.getConfig().showResShort(R.string.info_error_photo_off_android)
        }
    }

    class ClearSeekRunnable(private val activity: ImagePreviewActivity) : Runnable {

        override fun run() {
            // Resets the save status set by setSaveStatus to -1.
            activity.viewModel?.selectedPosition?.set(-1)
        }
    }
}
