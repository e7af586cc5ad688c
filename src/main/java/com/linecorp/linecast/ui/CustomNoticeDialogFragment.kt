/*
 * Shows a full-screen dialog that pages through the notice returned by the global config's notice
 * revision updater, read once when the fragment is constructed. updateNoticeData turns each
 * content info into a pager item, and a page-change callback copies the selected entry's title and
 * subtitle into the header. The close button dismisses. The more button first routes the notice's
 * target link in-app or to an external opener, then dismisses. The notice is marked shown as soon
 * as the views are wired.
 */
package com.linecorp.linecast.ui

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import androidx.viewpager2.widget.ViewPager2
import butterknife.ButterKnife
import com.linecorp.linecast.apiclient.p7model.CustomNoticeView
import com.linecorp.linecast.config2.GlobalConfigManager
import com.linecorp.linecast.ui.common.listing.ItemView
import com.linecorp.linecast.ui.common.listing.ListingAdapter2
import com.linecorp.linecast.ui.common.listing.itemview.NoticeContentItem
import com.linecorp.linecast.util.IntentUtils2
import com.linecorp.live.R
import kotlinx.android.synthetic.main.review_notice_dialog_fragment.view.*

class CustomNoticeDialogFragment : DialogFragment() {
    companion object {
        val TAG = "CustomNoticeDialogFragment.class"
        val DIALOG_TAG_PREVIEW_NOTICE = "dialog_preview_notice"
    }
    val pagerAdapter: ListingAdapter2 = ListingAdapter2()
    // Null when there is no notice to show; the pager then gets no adapter and the more button
    // only dismisses.
    var customNoticeView: CustomNoticeView? = null

    init {
        val model = GlobalConfigManager.getInstance().revisionUpdator.noticeRevisionUpdator
        customNoticeView = model.getNoticeToShow()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        updateNoticeData()
        requireView().pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Positions come from an adapter built from this same contentInfos list, so the
                // index matches an entry.
                requireView().notice_title.text = customNoticeView?.contentInfos?.get(position)?.title
                requireView().sub_title.text = customNoticeView?.contentInfos?.get(position)?.subTitle
            }
        })
        // Runs after updateNoticeData, so the pager already has its adapter when the indicator is
        // linked.
        requireView().pager_indicator.setViewPager(requireView().pager)
        requireView().close_btn.setOnClickListener {
            dismissAllowingStateLoss()
        }
        requireView().more_btn.setOnClickListener{
            customNoticeView?.let { model ->
                model.targetLinkUrl?.let {
                    // Open the link externally only when no in-app handler takes it
                    if (PageNavigator.handleUri(activity, Uri.parse(it)) ||
                            UriRouter(Uri.parse(it)).isAppScheme())
                        // When either in-app check takes the link there is nothing more to do, so
                        // the branch yields Unit; isAppScheme runs only when handleUri returns
                        // false.
                        Unit
                    else
                        IntentUtils2.openUrl(activity, it)
                }
            }
            // Dismisses whether or not a link was present or handled.
            dismissAllowingStateLoss()
        }
        GlobalConfigManager.getInstance().revisionUpdator.noticeRevisionUpdator.markShown()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.review_notice_dialog_fragment, container, false)
        ButterKnife.bind(this, view)
        return view
    }

    override fun onDestroyView() {
        ButterKnife.unbind(this)
        super.onDestroyView()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window?.attributes?.windowAnimations = R.style.DialogAnimation
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        dialog.setCanceledOnTouchOutside(true)
        // Requested before DialogFragment attaches the content view, since window features must be
        // set before content is added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }


    fun updateNoticeData() {
        customNoticeView?.let { model ->
            val items = ArrayList<ItemView<*>>()
            model.contentInfos?.forEach {
                items.add(NoticeContentItem.create(it))
            }
            pagerAdapter.setItems(items)
            requireView().pager.adapter = pagerAdapter
        }
    }
}
