/*
 * Stand-in for ExtentionRtlViewPager (an extension of RtlViewPager in com.booking.rtlviewpager, served
 * by no registry): an RtlViewPager that also tells which adapter position a child page view shows.
 */
package com.booking.rtlviewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class ExtentionRtlViewPager extends RtlViewPager {
    public ExtentionRtlViewPager(Context context) {
        super(context);
    }

    public ExtentionRtlViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The adapter position of the page that child shows, or -1 when it shows none. */
    public int getPagePosition(View child) {
        return positionOfChild(child);
    }
}
