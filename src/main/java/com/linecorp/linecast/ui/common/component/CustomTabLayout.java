/*
 * Material tab layout that rewrites every tab view's padding and margins from its own attributes
 * just before each measure pass. The tab views are the children of the layout's first child, and
 * each is set to wrap its content. With even distribution enabled and widths known from an earlier
 * layout, extra start and end margins are derived from the bar width and each tab's width to
 * spread the tabs across the bar. Otherwise only the fixed margins apply.
 */
package com.linecorp.linecast.ui.common.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.material.tabs.TabLayout;
import com.linecorp.linecast.ViewIds;

public class CustomTabLayout extends TabLayout {

    private int tabPaddingStart;
    private int tabPaddingEnd;
    private int tabPaddingTop;
    private int tabPaddingBottom;

    private int tabMarginStart;
    private int tabMarginEnd;
    private int tabMarginTop;
    private int tabMarginBottom;

    /**
     * When true, onMeasure adds computed margins so the tabs spread across the width.
     */
    private boolean distributeEvenly;

    public CustomTabLayout(Context context) {
        this(context, null);
    }

    public CustomTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, ViewIds.StyleableAttrs.CustomTabLayout);

        // Indexes: 3, 5, 7 and 1 are start, end, top and bottom padding; 2, 4, 6 and 0 are the
        // same margins; 8 is even distribution. A failure is swallowed and leaves the remaining
        // fields at zero or false.
        try {
            this.tabPaddingStart = typedArray.getDimensionPixelSize(3, 0);
            this.tabPaddingEnd = typedArray.getDimensionPixelSize(5, 0);
            this.tabPaddingTop = typedArray.getDimensionPixelSize(7, 0);
            this.tabPaddingBottom = typedArray.getDimensionPixelSize(1, 0);

            this.tabMarginStart = typedArray.getDimensionPixelSize(2, 0);
            this.tabMarginEnd = typedArray.getDimensionPixelSize(4, 0);
            this.tabMarginTop = typedArray.getDimensionPixelSize(6, 0);
            this.tabMarginBottom = typedArray.getDimensionPixelSize(0, 0);
            this.distributeEvenly = typedArray.getBoolean(8, false);
        } catch (Exception e) {
        } finally {
            typedArray.recycle();
        }

    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Assumes the first child is a ViewGroup holding one view per tab, in tab order.
        ViewGroup slidingTabStrip = (ViewGroup) this.getChildAt(0);

        final int tabViewCount = this.getTabCount();
        // Width from the last layout. It is 0 before the first layout, which sends every tab down
        // the fixed-margin path.
        final int tabMinWidth = this.getWidth();

        for (int i = 0; i < tabViewCount; ++i) {
            View child = slidingTabStrip.getChildAt(i);
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) child.getLayoutParams();

            marginLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            marginLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

            if (this.distributeEvenly) {
                int extraMargin = 0;
                // Also from the last layout, so the spread applies only once tabs have been laid
                // out.
                int thisTabWidth = child.getWidth();

                if (tabMinWidth > 0 && thisTabWidth > 0) {
                    // Half a slot minus half the tab: a width of 1000, 4 tabs and a tab width of
                    // 100 give 1000/8 - 100/2 = 75. The first tab gets 75 only at its end, the
                    // last only at its start, and middle tabs on both sides. A tab wider than its
                    // slot makes this negative.
                    int overlapWidth = tabMinWidth / (tabViewCount << 1) - (thisTabWidth >> 1);

                    if(i == 0) {
                        extraMargin = overlapWidth;
                        overlapWidth = 0;
                    } else if (i == tabViewCount - 1) {
                        extraMargin = 0;
                    } else {
                        extraMargin = overlapWidth;
                    }

                    marginLayoutParams.setMarginStart(this.tabMarginStart + overlapWidth);
                    marginLayoutParams.setMarginEnd(this.tabMarginEnd + extraMargin);
                    marginLayoutParams.bottomMargin = this.tabMarginBottom;
                    marginLayoutParams.topMargin = this.tabMarginTop;
                } else {
                    marginLayoutParams.setMarginStart(this.tabMarginStart);
                    marginLayoutParams.setMarginEnd(this.tabMarginEnd);
                    marginLayoutParams.bottomMargin = this.tabMarginBottom;
                    marginLayoutParams.topMargin = this.tabMarginTop;
                }
            } else {
                marginLayoutParams.setMargins(
                        this.tabMarginStart,
                        this.tabMarginTop,
                        this.tabMarginEnd,
                        this.tabMarginBottom);
            }

            child.setPadding(this.tabPaddingStart, this.tabPaddingTop, this.tabPaddingEnd, this.tabPaddingBottom);

            // The strip lays out with LinearLayout params, so the margins are copied into a new
            // LinearLayout.LayoutParams before being set.
            final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(marginLayoutParams);
            child.setLayoutParams(lp);
        }

        // Runs after the params are rewritten, so this same pass measures with them.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
