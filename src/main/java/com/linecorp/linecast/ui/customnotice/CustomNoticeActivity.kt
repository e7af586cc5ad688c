/*
 * Shows a notice popup built from a CustomNoticeView passed as the "data" extra. The popup has a
 * rounded container coloured from the notice, a pager of its non-video content items with a page
 * indicator, and a button that follows the notice's link. onCreate builds all of this in one pass
 * and then marks the notice as shown. finish drops the exit animation, and tapping outside or the
 * close button closes the popup.
 */
package com.linecorp.linecast.ui.customnotice

import android.content.Intent
import android.graphics.Color
import android.graphics.Outline
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager2.widget.ViewPager2

import com.linecorp.linecast.ViewIds
import com.linecorp.linecast.apiclient.p7model.CustomNoticeView
import com.linecorp.linecast.config2.GlobalConfigManager
import com.linecorp.linecast.ui.PageNavigator
import com.linecorp.linecast.ui.UriRouter
import com.linecorp.linecast.ui.common.listing.ItemView
import com.linecorp.linecast.ui.common.listing.ListingAdapter2
import com.linecorp.linecast.ui.common.listing.itemview.NoticeContentItem
import com.linecorp.linecast.ui.common.pager.Viewpager2CircleIndicator
import com.linecorp.linecast.util.DisplayUtil
import com.linecorp.linecast.util.IntentUtils2
import com.linecorp.live.R

import org.jetbrains.anko.sdk27.coroutines.onClick

class CustomNoticeActivity : AppCompatActivity() {
    private var notice: CustomNoticeView? = null
    private val adapter = ListingAdapter2()

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_custom_notice)
        setFinishOnTouchOutside(true)

        // Without the extra, onCreate returns here, leaving the layout unfilled and the notice not
        // marked as shown.
        notice = intent?.getParcelableExtra<CustomNoticeView>("data") ?: return

        // The corner radius is 15dp converted to pixels. clipToOutline makes the container's
        // children clip to that rounded outline.
        findViewById<RelativeLayout>(ViewIds.noticePopupContainer).outlineProvider = RoundOutlineProvider(DisplayUtil.dpToPx(15f).toFloat())
        findViewById<RelativeLayout>(ViewIds.noticePopupContainer).clipToOutline = true
        findViewById<ImageView>(ViewIds.noticePopupCloseBtn).onClick {
            finish()
        }

        findViewById<TextView>(ViewIds.noticePopupPaperMoreBtn).onClick {
            notice?.targetLinkUrl?.let { url ->
                if(!PageNavigator.handleUri(this@CustomNoticeActivity, Uri.parse(url))) {
                    val routed = UriRouter(Uri.parse(url)).isAppScheme
                    if (!routed && !openUrl(url)) {
                        IntentUtils2.openUrl(this@CustomNoticeActivity, "http://$url")
                    }
                }
            }
            finish()
        }

        findViewById<ViewPager2>(ViewIds.noticePopupPaper).adapter = adapter
        findViewById<Viewpager2CircleIndicator>(ViewIds.noticePopupPaperIndicator).apply {
            viewPager = findViewById(ViewIds.noticePopupPaper)
            needsRefresh = true
            registerPageListener()
        }
        // ViewPager2 keeps up to 7 pages on each side of the current one.
        findViewById<ViewPager2>(ViewIds.noticePopupPaper).offscreenPageLimit = 7

        var noticeBg = Color.WHITE

        // A colour without a leading '#' gets one, so "FF0000" becomes "#FF0000". Color.parseColor
        // throws IllegalArgumentException for text it cannot parse. A null or empty value keeps
        // white.
        if (!TextUtils.isEmpty(notice?.contentBG)) {
            noticeBg = Color.parseColor(
                    if (notice?.contentBG?.startsWith("#") == true) {
                        notice?.contentBG
                    } else {
                        "#${notice?.contentBG}"
                    }
            )
        }

        findViewById<View>(ViewIds.noticePopupContainer).setBackgroundColor(noticeBg)

        // Video contents are skipped
        adapter.setItems(arrayListOf<ItemView<*>>().apply {
            notice?.contentInfos?.filter {
                it.videoUrl.isNullOrEmpty()
            }?.forEach {
                add(NoticeContentItem(it))
            }
        })

        findViewById<TextView>(ViewIds.noticePopupPaperMoreBtn).visibility = if (TextUtils.isEmpty(notice?.targetLinkUrl)) View.GONE else View.VISIBLE
        // The indicator is shown only when at least two items remain after video content is
        // filtered out.
        findViewById<Viewpager2CircleIndicator>(ViewIds.noticePopupPaperIndicator).visibility = if (adapter.itemCount > 1) View.VISIBLE else View.GONE

        GlobalConfigManager.getInstance().revisionUpdator.noticeRevisionUpdator.markShown()
    }

    // Opens the url when some activity can show it; false when none can.
    private fun openUrl(url: String): Boolean {
        // resolveActivity returns null when no installed activity handles ACTION_VIEW for this
        // uri.
        if (Intent(Intent.ACTION_VIEW, Uri.parse(url)).resolveActivity(packageManager) == null) {
            return false
        }
        IntentUtils2.openUrl(this, url)
        return true
    }

    public override fun finish() {
        super.finish()
        // Passing 0, 0 disables the closing transition animation.
        overridePendingTransition(0, 0)
    }

    // Rounds the corners of the view's visible area
    private class RoundOutlineProvider(private val mRadius: Float) : ViewOutlineProvider() {
        /**
         * Both rects are reused on every getOutline call.
         */
        private val mVisibleRect = Rect()
        private val mRect = Rect()

        override fun getOutline(view: View, outline: Outline) {
            view.getGlobalVisibleRect(mVisibleRect)
            // Sets mRect to (0, 0, visible width, visible height). For example, a visible rect
            // spanning 100..400 by 50..250 gives a 300 by 200 rect at the origin.
            mRect[0, 0, mVisibleRect.right - mVisibleRect.left - 0] =
                    mVisibleRect.bottom - mVisibleRect.top - 0
            outline.setRoundRect(mRect, mRadius)
        }
    }

    companion object
}
