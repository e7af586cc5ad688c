/*
 * Hosts a preview of images chosen for sending. The path list passed in under
 * ImagePreviewFragment.PATH_LIST is placed in an activity-scoped DmSearchViewModel, where
 * fragments of this activity can read it. Send returns that list as the result with RESULT_OK,
 * while back and cancel finish with RESULT_CANCELED.
 */
package com.linecorp.linecast.ui.dm

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProviders

import com.linecorp.linecast.LineCastApp
import com.linecorp.linecast.databinding.TitleBarBinding
import com.linecorp.linecast.ui.dm.callback.EditorClickListener
import com.linecorp.linecast.ui.dm.chatlist.DmSearchViewModel
import com.linecorp.live.R

class SendImagePreviewActivity : AppCompatActivity(), EditorClickListener {

    private var viewModel: DmSearchViewModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val data: TitleBarBinding =
            DataBindingUtil.setContentView(this, R.layout.dm_send_image_preview_activity)
        data.setItem(this)
        viewModel = ViewModelProviders.of(this).get(DmSearchViewModel::class.java)
        // This must run after the view model is obtained. If the extra is missing, items is set to
        // null.
        viewModel?.items?.value = intent.getStringArrayListExtra(ImagePreviewFragment.PATH_LIST)
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onResume() {
        super.onResume()
        // Re-attaches the app-wide mini player to this screen's content view each time the screen
        // resumes.
        LineCastApp.getInstance().pipPlayer.showMiniPlayer(findViewById<View>(android.R.id.content) as ViewGroup)
    }

    override fun onClickBack(v: View) {
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    override fun onClickSave(v: View) {
    }

    override fun onClickSend(v: View) {
        val data = Intent().apply {
            // Returns the view model's current list, so the result reflects any change made to
            // items during the preview.
            putStringArrayListExtra(
                ImagePreviewFragment.PATH_LIST,
                this@SendImagePreviewActivity.viewModel?.items?.value as ArrayList<String>
            )
        }
        setResult(Activity.RESULT_OK, data)
        finish()
    }

    fun onClickCancel(v: View?) {
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    companion object Companion

}
