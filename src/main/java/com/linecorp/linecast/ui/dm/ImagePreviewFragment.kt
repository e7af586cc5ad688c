/*
 * Shows a swipeable, zoomable full-screen preview of the image paths held in an activity-scoped
 * DmSearchViewModel. Each change to the view model's items is copied into a MessagePagerAdapter,
 * and each resultCount value moves the pager to that page. The adapter builds TouchImageView pages
 * through a page host that reuses destroyed views and loads each path with Glide. Page changes are
 * written back to selectedIndex.
 */
package com.linecorp.linecast.ui.dm

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.bumptech.glide.Glide
import com.linecorp.linecast.databinding.PagerBinding
import com.linecorp.linecast.ui.dm.chatlist.DmSearchViewModel
import com.linecorp.linecast.ui.dm.pager.MessagePagerAdapter
import com.linecorp.linecast.ui.dm.support.ImageRequestHeaders
import com.linecorp.linecast.ui.userpage.TouchImageView
import com.linecorp.live.R

import java.util.ArrayList
import java.util.LinkedList

class ImagePreviewFragment : Fragment() {
    private var dataBinding: PagerBinding? = null

    private var viewModel: DmSearchViewModel? = null
    private var paperAdapter: MessagePagerAdapter<String>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view model is scoped to the hosting activity, so this fragment shares one instance,
        // and its items, with that activity. The call throws if the fragment is not yet attached.
        viewModel = ViewModelProviders.of(activity ?: throw NullPointerException())
            .get(DmSearchViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val v = inflater.inflate(R.layout.dm_image_preview_fragment, container, false)
        dataBinding = DataBindingUtil.bind(v)
        initAdapter()
        // The adapter's list is cleared and refilled in place rather than replaced, and then the
        // whole pager is refreshed.
        viewModel?.items?.observe(viewLifecycleOwner, Observer { list ->
            paperAdapter?.items?.apply {
                clear()
                addAll(list)
            }
            paperAdapter?.notifyDataSetChanged()
        })
        // For example, a resultCount of 2 makes the third image current.
        viewModel?.resultCount?.observe(viewLifecycleOwner, Observer { integer ->
            dataBinding?.pager?.setCurrentItem(integer)
        })
        return v
    }

    private fun initAdapter() {
        // The adapter outlives the view, so when the view is recreated, only the new pager is
        // bound to the existing adapter and its recycled views.
        if (paperAdapter != null) {
            dataBinding?.pager?.adapter = paperAdapter
            return
        }
        paperAdapter = MessagePagerAdapter(
            object : MessagePagerAdapter.PageHost<String> {
                private val recycledViews = LinkedList<View>()
                override fun createView(position: Int, items: ArrayList<String>): View {
                    // push and pollFirst both work at the head of the list, so the most recently
                    // destroyed page is reused first. A newly built view starts black with a
                    // default image.
                    val recycled = recycledViews.pollFirst()
                    val view = recycled ?: TouchImageView(context).apply {
                        setBackgroundColor(Color.BLACK)
                        setImageResource(R.drawable.img_live_profile_default_03)
                    }
                    // Glide needs an attached activity. Without one, no load starts and the page
                    // keeps whatever it already shows.
                    if (items?.get(position) != null && view is ImageView && activity != null) {
                        val path = items[position]
                        var model: Any = path
                        val requestManager = Glide.with(activity)
                        // remote images are loaded through a URL model instead of the raw path
                        if (ImageRequestHeaders.isHttpUrl(path)) {
                            model = ImageRequestHeaders.createGlideUrl(path)
                        }
                        // Int.MIN_VALUE is Glide's original-size marker, so the image is not
                        // downscaled to the view. The same placeholder is shown while loading and
                        // on failure.
                        requestManager.load(model)
                            .override(Int.MIN_VALUE, Int.MIN_VALUE)
                            .dontAnimate()
                            .placeholder(R.drawable.img_live_item_default_02)
                            .error(R.drawable.img_live_item_default_02)
                            .into(view)
                    }
                    return view
                }

                override fun destroyView(view: View) {
                    recycledViews.push(view)
                }
            },
            object :
                MessagePagerAdapter.PrimaryItemListener<String> {
                // Publishes the new page index to the shared view model, then resets zoom on both
                // the page being left and the page being entered, so each one starts unzoomed.
                override fun onPrimaryItemChanged(position: Int, prev: Any?, current: Any?) {
                    viewModel?.selectedIndex?.value = position
                    if (prev is TouchImageView) {
                        prev.resetZoom()
                    }
                    if (current != null && current is TouchImageView) {
                        current.resetZoom()
                    }
                }
            })
        dataBinding?.pager?.adapter = paperAdapter
    }

    companion object {
        const val TAG: String = "ImagePreviewFragment"
        /**
         * Intent extra key for the list of image paths, also used by SendImagePreviewActivity.
         */
        const val PATH_LIST: String = "path_list"
        const val SEEK_POSITION: String = "seek_position"
    }
}
