/*
 * Binds a notice card from the NoticeContentInfoView it is given, either directly or through
 * create. The card has an optional title and subtitle, an image whose aspect ratio depends on
 * whether any text is shown, and an animated image loaded from the notice URL. Both text views get
 * their visibility set on every bind, so a recycled holder does not keep the previous card's shown
 * or hidden state.
 */
package com.linecorp.linecast.ui.common.listing.itemview

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.linecorp.linecast.ViewIds
import com.linecorp.linecast.apiclient.p7model.NoticeContentInfoView
import com.linecorp.linecast.ui.common.listing.ItemView
import com.linecorp.linecast.ui.common.listing.RecyclerItemViewMarker
import com.linecorp.linecast.util.image.ImageLoader
import com.linecorp.live.R
import kotlinx.android.extensions.LayoutContainer

@RecyclerItemViewMarker(
    layoutId = R.layout.item_custom_notice_pager,
    holderClass = NoticeContentItem.NoticeContentHolder::class
)
class NoticeContentItem constructor(private val data: NoticeContentInfoView) :
    ItemView<RecyclerView.ViewHolder> {

    override fun bind(holder: RecyclerView.ViewHolder?) {
        // The cast is nullable, so a null holder skips binding entirely; a holder of another class
        // still throws.
        val viewHolder = holder as NoticeContentHolder?

        if (viewHolder != null) {
            // A null or empty title hides the view with GONE, so it takes no space instead of
            // leaving a blank line.
            if (TextUtils.isEmpty(data.title)) {
                viewHolder.itemView.findViewById<TextView>(ViewIds.noticeItemTitle).visibility = View.GONE
            } else {
                viewHolder.itemView.findViewById<TextView>(ViewIds.noticeItemTitle).visibility =
                    View.VISIBLE
                viewHolder.itemView.findViewById<TextView>(ViewIds.noticeItemTitle).text = data.title
            }

            if (TextUtils.isEmpty(data.subTitle)) {
                viewHolder.itemView.findViewById<TextView>(ViewIds.noticeItemSubTitle).visibility = View.GONE
            } else {
                viewHolder.itemView.findViewById<TextView>(ViewIds.noticeItemSubTitle).visibility =
                    View.VISIBLE
                viewHolder.itemView.findViewById<TextView>(ViewIds.noticeItemSubTitle).text =
                    data.subTitle
            }

            // taller image when there is no text below it
            val dimensonRatio = if (TextUtils.isEmpty(data.title) && TextUtils.isEmpty(data.subTitle)) {
                "320:372"
            } else {
                "320:217"
            }

            // Ratios are width:height, so at a width of 320 the image is 372 tall with no text and
            // 217 tall when there is text.
            var params = viewHolder.itemView.findViewById<ImageView>(ViewIds.noticeItemImage).layoutParams

            // Only ConstraintLayout params carry dimensionRatio. Under any other parent the ratio
            // step is skipped and the image keeps its layout size.
            params = if (params is ConstraintLayout.LayoutParams) params else null

            if (null != params) {
                (params as ConstraintLayout.LayoutParams).dimensionRatio = dimensonRatio
                // Assigning layoutParams again requests a new layout, which is what applies the
                // changed ratio.
                viewHolder.itemView.findViewById<ImageView>(ViewIds.noticeItemImage).layoutParams = params
            }

            // The image loads after the ratio is set, into a Glide drawable target that wraps the
            // notice ImageView.
            ImageLoader.loadAnimated(
                viewHolder.itemView.context,
                data.imageUrl,
                0,
                com.bumptech.glide.request.target.GlideDrawableImageViewTarget(viewHolder.itemView.findViewById<ImageView>(ViewIds.noticeItemImage)),
                false
            )
        }
    }

    class NoticeContentHolder(itemView: View) : RecyclerView.ViewHolder(itemView), LayoutContainer {

        override val containerView: View
            get() = itemView
    }

    companion object {

        /**
         * Does the same as calling the constructor directly.
         */
        fun create(view: NoticeContentInfoView): NoticeContentItem {
            return NoticeContentItem(view)
        }
    }
}
