/*
 * Shows the details of one level privilege passed in as a serializable argument. The privilege is
 * read in onCreate and the layout is inflated in onCreateView. The views are filled in
 * onActivityCreated, once requireView can succeed. The back icon finishes the whole host activity.
 * The description image loads asynchronously, and its pixel size sets the aspect ratio of its view
 * before it is shown.
 */
package com.linecorp.linecast.ui.userpage.userlevel

import android.graphics.Bitmap
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget
import com.linecorp.linecast.R.ViewIds
import com.linecorp.linecast.apiclient.p7model.LevelPrivilegeView
import com.linecorp.linecast.util.image.ImageLoader
import com.linecorp.live.R

class LevelDetailFragment : Fragment() {

    var levelPrivilegeView : LevelPrivilegeView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The safe cast gives null when the argument is missing or has another type; then initView
        // wires only the back icon.
        levelPrivilegeView = arguments?.getSerializable("levelPrivilegeView") as? LevelPrivilegeView?
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.level_detail_fragment, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
    }

    private fun initView() {
        requireView().findViewById<ImageView>(ViewIds.backIcon)
            .setOnClickListener {
                closeSelf()
            }

        levelPrivilegeView?.let {
            // The inner it is the URL and hides the outer privilege; the image is loaded only when
            // that URL is not null.
            it.detailPageTopIconUrl?.let {
                ImageLoader.load(it,
                    R.drawable.dm_chat_image_default,
                    R.drawable.dm_chat_image_default,
                    requireView().findViewById(ViewIds.detailImageView))
            }

            requireView().findViewById<TextView>(ViewIds.detailDes1View).text = getString(
                R.string.liveglobal_benefitdetails_desc_unlockatlevel,it.unlockLevel?.toString() ?: 1)
            requireView().findViewById<TextView>(ViewIds.detailDes2View).text = it.description
            requireView().findViewById<TextView>(ViewIds.detailTitleView).text = it.title

            // isEmpty is true for both null and an empty string, and in either case the image view
            // is removed from the layout.
            if (TextUtils.isEmpty(it.descriptionImageUrl)) {
                requireView().findViewById<ImageView>(ViewIds.detailDesImageView).visibility = View.GONE
            } else {
                ImageLoader.loadWithTransformation(
                    context, it.descriptionImageUrl,
                    object : SimpleTarget<Bitmap>() {
                        override fun onResourceReady(resource: Bitmap?, glideAnimation: GlideAnimation<in Bitmap>?) {
                            // The load can finish after the fragment's view is gone, and
                            // requireView would throw then, so the result is dropped.
                            if (view == null) return
                            var params = requireView().findViewById<ImageView>(ViewIds.detailDesImageView).layoutParams
                            if (params != null && params is ConstraintLayout.LayoutParams && resource != null && resource.width > 0 && resource.height > 0) {
                                // A 600 by 300 bitmap gives "600:300", so the view's height
                                // follows its width at 2:1. When the params are not
                                // ConstraintLayout params or a side is zero, the bitmap is not
                                // shown at all.
                                params.dimensionRatio = resource.width.toString() + ":" + resource.height
                                requireView().findViewById<ImageView>(ViewIds.detailDesImageView).layoutParams = params
                                requireView().findViewById<ImageView>(ViewIds.detailDesImageView).setImageBitmap(resource)
                            }

                        }
                    })
            }
        }
    }

    private fun closeSelf() {
        // Finishes the host activity rather than popping only this fragment.
        activity?.finish()
    }

    companion object {

    }
}
