/*
 * Renders a home-screen row of colored, tappable category tags under an optional header, and
 * reports taps and horizontal swipes. The constructor stores the container, title and event bus.
 * bind sets the header, then rebuilds the tags only when the layout is not already tagged with
 * this same container object. Each tag's click listener posts a CategoryClickEvent and logs an
 * action. The scroll view's touch listener logs a swipe when a drag moves the strip.
 */
package com.linecorp.linecast.ui.common.listing.itemview;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.p7model.CategoryView;
import com.linecorp.linecast.apiclient.p7model.P7MainResponse;
import com.linecorp.linecast.logging.Logger;
import com.linecorp.linecast.ui.common.component.HorizontalTagsLayout;
import com.linecorp.linecast.ui.common.listing.ItemView;
import com.linecorp.linecast.ui.common.listing.RecyclerItemViewMarker;
import com.linecorp.linecast.util.DisplayUtil;
import com.linecorp.linecast.util.ViewLayoutUtils;
import com.linecorp.linecast.widget.TextViewCompat;
import com.linecorp.live.R;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

@RecyclerItemViewMarker(layoutId = R.layout.item_home_categorys,
        holderClass = HomeCategoryItem.LocalViewHolder.class)
public final class HomeCategoryItem implements ItemView {

    /**
     * Tag background colors are indexed by category id modulo the array length, so a given id
     * keeps its color. For example, id 7 gives 7 % 5 = 2, the third color.
     */
    private static int []COLORS = {0xffe63342, 0xff98cbeb, 0xff44b5d1, 0xff3fb963,0xfff9b955};

    /**
     * Payload posted on the event bus when a tag is tapped. It carries the click kind and the
     * tapped category.
     */
    public static final class CategoryClickEvent {

        public enum CategoryClickKind {
            Click,
        }

        public final CategoryClickKind clickKind;
        public final CategoryView item;

        CategoryClickEvent(CategoryClickKind clickKind, CategoryView item) {
            this.clickKind = clickKind;
            this.item = item;
        }

        @Override
        public String toString() {
            // The values are passed as format arguments, so a '%' in the category name is printed
            // as is.
            return String.format("Type:%s, item:%s, %s", clickKind.name(), item.getId(), item.getName());
        }
    }

    /**
     * Holds the header, the tag container and the scroll view that wraps it. ButterKnife fills
     * these fields in the constructor through the binder above.
     */
    public static class LocalViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.tagsLayout)
        public HorizontalTagsLayout tagsLayout;

        @Bind(R.id.header_text_view)
        public TextView titleView;

        @Bind(R.id.tagsScrollLayout)
        public HorizontalScrollView horizontalScrollView;

        public LocalViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * May be null; taps then neither post an event nor log anything.
     */
    EventBus eventBus;

    private P7MainResponse.CategoryContainer categoryContainer;
    private String title;

    /** A strip of the container's categories under the given header (none when null); taps post on the bus. */
    public HomeCategoryItem(P7MainResponse.CategoryContainer categoryContainer, String title, EventBus eventBus) {
        this.categoryContainer = categoryContainer;
        this.title = title;
        this.eventBus = eventBus;
    }

    /**
     * The header is handled before the data checks, so a recycled holder gets the right title or
     * hides it even when the container is missing.
     */
    @Override
    public final void bind(final RecyclerView.ViewHolder viewHolder) {
        final LocalViewHolder holder = (LocalViewHolder) viewHolder;
        P7MainResponse.CategoryContainer em = categoryContainer;
        if (title != null) {
            holder.titleView.setText(title);
            holder.titleView.setVisibility(View.VISIBLE);
        } else {
            holder.titleView.setVisibility(View.GONE);
        }

        // With no container, the layout keeps whatever tags an earlier binding of this recycled
        // holder left behind.
        if (em == null) {
            Logger.warn("HomeCategoryItem", "updateTagsLayout em == null");
            return;
        }

        // The check is by reference. A different container object with equal content still
        // triggers a full rebuild.
        Object tag  = holder.tagsLayout.getTag();
        // If there is no any data changed, just return
        if (tag != null && tag == em) {
            Logger.debug("HomeCategoryItem", "updateTagsLayout There is no any data changed");
            return;
        }

        // On a null list the recycled tags are cleared and the layout is marked as not up to date.
        List<CategoryView> categoryViews = em.getData();
        if (categoryViews == null) {
            Logger.warn("HomeCategoryItem", "updateTagsLayout categoryViews == null");
            holder.tagsLayout.removeAllViews();
            holder.tagsLayout.setTag(null);
            return;
        }

        // Clears the tags from a previous binding before this container's tags are added.
        holder.tagsLayout.removeAllViews();

        // Margins are converted from dp to pixels once per bind and shared by all tags: 2.5dp on
        // each side and 4dp above and below.
        int marginH = DisplayUtil.dpToPx(2.5f);
        int marginV = DisplayUtil.dpToPx(4f);
        for (final CategoryView view : categoryViews) {
            // Null entries in the list are skipped and get no tag.
            if (view == null) {
                continue;
            }

            HorizontalTagsLayout.TagLayoutParams ll = new HorizontalTagsLayout.TagLayoutParams();
            ll.setMargins(marginH, marginV, marginH, marginV);
            HorizontalTagsLayout tagsLayout = holder.tagsLayout;
            Context context = holder.tagsLayout.getContext();
            // mutate() gives each tag its own state, so setColor affects only this tag; the cast
            // fails if the resource is not a shape drawable.
            GradientDrawable drawable = (GradientDrawable) ContextCompat.getDrawable(context, R.drawable.home_category_background).mutate();
            drawable.setColor(COLORS[view.getId() % COLORS.length]);

            // Padding is 21dp horizontally and 8.5dp vertically, converted to pixels.
            int paddingX = DisplayUtil.dpToPx(21f);
            int paddingY = DisplayUtil.dpToPx(8.5f);

            TextView tv = new TextViewCompat(context);
            tv.setText(view.getName());
            tv.setBackground(drawable);
            tv.setPadding(paddingX, paddingY, paddingX, paddingY);
            tv.setTextColor(0xffffffff);
            // Unit 2 is TypedValue.COMPLEX_UNIT_SP, so the text is 13sp.
            tv.setTextSize(2, 13);
            // Keeps the current typeface family and only makes it bold.
            tv.setTypeface(tv.getTypeface(), Typeface.BOLD);
            // The listener captures this loop's category, so each tag reports its own item.
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (eventBus != null) {
                        eventBus.post(new CategoryClickEvent(CategoryClickEvent.CategoryClickKind.Click, view));
                        LineCastApp.getEventTracker().logActionWithTarget("Home", "Category_Click", view.getName());
                    }
                }
            });
            tagsLayout.addView(tv, ll);
        }

        // Tagging the layout after the rebuild lets the next bind with the same container object
        // return early.
        holder.tagsLayout.setTag(em);

        // In right-to-left layouts the strip is reset to scroll position 0. This happens only on
        // API 17 and above, where setScrollX is called.
        if (ViewLayoutUtils.isViewRtl(holder.tagsLayout)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                holder.horizontalScrollView.setScrollX(0);
            }
        }

        final HorizontalScrollView horizontalScrollView = holder.horizontalScrollView;
        // Reports a swipe when a drag gesture ends at a different scroll position
        holder.horizontalScrollView.setOnTouchListener(new View.OnTouchListener() {

            // A value of -1 means no gesture start is recorded yet. The first event of a gesture
            // captures the starting scroll position.
            int startScrollX = -1;
            int startScrollY = -1;
            boolean scrolled = false;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                if (startScrollX == -1) {
                    startScrollX = horizontalScrollView.getScrollX();
                }
                if (startScrollY == -1) {
                    startScrollY = horizontalScrollView.getScrollY();
                }

                // Any MOVE marks the gesture as a drag. On UP or CANCEL a swipe is logged only if
                // the position changed, and then the state resets. For example, a drag from
                // scrollX 0 to 120 logs once, while a jitter that ends back at 0 does not.
                if (action == MotionEvent.ACTION_MOVE) {
                    scrolled = true;
                } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    if (scrolled) {
                        int currentX = horizontalScrollView.getScrollX();
                        int currentY = horizontalScrollView.getScrollY();
                        if (currentX != startScrollX || currentY != startScrollY) {
                            LineCastApp.getEventTracker().logAction("Home", "Category_Swipe");
                        }
                    }
                    startScrollX = -1;
                    startScrollY = -1;
                    scrolled = false;
                }

                // Returning false leaves the event to the scroll view, so scrolling still works.
                return false;
            }
        });
    }
}
