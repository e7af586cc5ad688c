/*
 * Binds one guide card in a RecyclerView list, where the annotation pairs its layout with
 * PkGuideViewHolder. The bind method casts the holder and sets the title's top margin from a style
 * flag. It then shows or hides the description, sets the image, and uses the background drawable
 * or falls back to a white color.
 */
package com.linecorp.linecast.ui.common.listing.itemview

import android.text.TextUtils
import android.view.View
import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.linecorp.linecast.ui.common.UiUtil
import com.linecorp.linecast.ui.common.listing.ItemView
import com.linecorp.linecast.ui.common.listing.RecyclerItemViewMarker
import com.linecorp.live.R
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_pk_guide.*

@RecyclerItemViewMarker(
    layoutId = R.layout.item_pk_guide,
    holderClass = PkGuideItem.PkGuideViewHolder::class
)
class PkGuideItem(
    private val title: String?,
    private val description: String?,
    @DrawableRes private val imageRes: Int,
    @DrawableRes private val backgroundRes: Int,
    private val topMarginStyle: Int
) : ItemView<RecyclerView.ViewHolder> {
    private val backgroundColor = R.color.white

    override fun bind(holder: RecyclerView.ViewHolder) {
        // The cast is nullable, so a null holder skips binding, but a holder of another type
        // throws ClassCastException.
        val viewHolder = holder as PkGuideViewHolder?
        if (viewHolder != null) {
            val param = viewHolder.title_view.layoutParams as ConstraintLayout.LayoutParams
            // Style 1 gives a 59.5dp top margin; any other value gives 40.5dp.
            if (topMarginStyle == 1) {
                param.topMargin = UiUtil.dipToPixels(59.5f)
            } else {
                param.topMargin = UiUtil.dipToPixels(40.5f)
            }
            // Assigning layoutParams back makes the view apply the changed margin.
            viewHolder.title_view.layoutParams = param

            viewHolder.title_view.text = title
            // A null or empty description is set to GONE, so it takes no space.
            if (TextUtils.isEmpty(description)) {
                viewHolder.description_view.visibility = View.GONE
            } else {
                viewHolder.description_view.visibility = View.VISIBLE
                viewHolder.description_view.text = description
            }
            viewHolder.image_view.setImageResource(imageRes)
            // An id of 0 means no drawable was given, so the white color is used instead.
            if (backgroundRes != 0) {
                viewHolder.pk_guide_container.setBackgroundResource(backgroundRes)
            } else {
                viewHolder.pk_guide_container.setBackgroundColor(
                    viewHolder.pk_guide_container.resources.getColor(backgroundColor)
                )
            }
        }
    }

    // containerView returns itemView, so synthetic lookups such as title_view search within this
    // row.
    class PkGuideViewHolder(view: View) : RecyclerView.ViewHolder(view), LayoutContainer {
        override val containerView: View?
            get() = itemView
    }
}
