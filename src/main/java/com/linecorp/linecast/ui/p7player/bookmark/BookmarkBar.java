/*
 * Draws a timeline's bookmarks as child views placed by horizontal bias, where time t maps to bias
 * t / duration across the bar's width. Each saved bookmark is three views, two markers and a range
 * view stretched between them, tracked together so they can be removed as a group. A single
 * in-progress start marker is driven by beginEditing, cancelEditing and confirmBookmark, with
 * editingStart saying whether an edit is open. The duration must be set through updateBookmarks
 * before anything is placed, since every position is derived from it.
 */
package com.linecorp.linecast.ui.p7player.bookmark;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.linecorp.linecast.apiclient.p7model.BookmarkView;
import com.linecorp.linecast.logging.Logger;
import com.linecorp.linecast.util.ViewLayoutUtils;
import com.linecorp.live.R;

import java.util.ArrayList;
import java.util.List;

public class BookmarkBar extends ConstraintLayout {

    /**
     * Marker for the bookmark being edited; cancelEditing only hides it, so it stays attached and
     * beginEditing can move and show it again instead of inflating a new one.
     */
    private View editingView = null;

    /**
     * Start time of the open edit, or null when none is open; confirmBookmark throws if it is
     * null.
     */
    private Long editingStart = null;

    private List<BookmarkViews> bookmarks = new ArrayList<>();

    /**
     * Time span the bar represents; every bias is computed as time divided by this value and read
     * back as bias times it.
     */
    public long duration = 0;

    /**
     * Layout ids used when inflating; the setters below only affect views inflated after they are
     * called.
     */
    private int startViewResId = R.layout.view_bookmark_start_item;

    private int confirmedViewResId = R.layout.view_bookmark_end_item;

    private int rangeViewResId = R.layout.view_bookmark_range_item;

    public BookmarkBar(Context context) {
        super(context);
    }

    public BookmarkBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BookmarkBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public Long getCurrentEditingBookMarkStart() {
        return editingStart;
    }

    public long getDuration() {
        return duration;
    }

    // CUSTOM VIEW SETTING

    public void setStartViewResId(int resId) {
        startViewResId = resId;
    }

    public void setConfirmedViewResId(int resId) {
        confirmedViewResId = resId;
    }


    public void setRangeViewResId(int resId) {
        rangeViewResId = resId;
    }

    // PUBLIC API

    public final void updateBookmarks(long duration, ArrayList<BookmarkView> bookmarks) {
        Logger.debug("BookMarkBar", "initBookmarks duration:" + duration + " old:" + this.duration);
        // Bookmarks are rebuilt only when the duration changes, so a second call with the same
        // duration ignores the new list.
        if (this.duration != duration) {
            this.duration = duration;
            setBookmarks(bookmarks);
        }
    }

    public void setBookmarks(ArrayList<BookmarkView> bookmarks) {
        // Removing every child also drops the editing marker, so the editing state is reset with
        // it; bookmarks past the duration are skipped by addBookmark.
        removeAllViews();
        this.bookmarks.clear();
        editingView = null;
        editingStart = null;
        if (bookmarks != null) {
            for (BookmarkView bookmark : bookmarks) {
                addBookmark(bookmark.getStartPosition(), bookmark.getEndPosition());
            }
        }
    }

    public final void beginEditing(long time) {
        // A marker that was detached by setBookmarks, or never added because its time exceeded the
        // duration, is inflated anew; otherwise the existing one is moved, e.g. time 15000 of
        // 60000 gives bias 0.25.
        if (editingView == null || editingView.getParent() == null) {
            final LayoutInflater inflater = LayoutInflater.from(getContext());
            editingView = inflater.inflate(startViewResId, this, false);
            placeView(editingView, time);
        } else {
            float bias = time * 1f / duration;
            ConstraintLayout.LayoutParams lp = (LayoutParams) editingView.getLayoutParams();
            lp.horizontalBias = bias;
            editingView.setLayoutParams(lp);

            editingView.setVisibility(View.VISIBLE);
        }

        // Recorded even when placeView rejected the time, so confirmBookmark can still use it.
        editingStart = time;
    }

    public final void cancelEditing() {
        if (editingView != null) {
            editingView.setVisibility(View.GONE);
        }
        editingStart = null;
    }

    public final void confirmBookmark(long stop) {
        final Long start = editingStart;
        if (start != null) {
            // Ends are ordered so a backwards selection works, e.g. start 40000 and stop 10000
            // give a bookmark from 10000 to 40000.
            addBookmark(Math.min(start, stop), Math.max(start, stop));
            cancelEditing();
        } else {
            throw new RuntimeException("currentEditingBookMarkStart is null");
        }
    }

    public final void removeOverlappingBookmark(BookmarkView bookmarkView) {
        BookmarkViews deleting = null;
        for (BookmarkViews bm : bookmarks) {
            // Times come back from the markers' bias and are shrunk by one at each end, so a
            // bookmark that only shares an endpoint with the given one is not caught by the third
            // test; only the first match is removed.
            long start = getTimeOf(bm.startView) + 1;
            long end = getTimeOf(bm.endView) - 1;
            if (bookmarkView.contains(start) || bookmarkView.contains(end)
                    || (start <= bookmarkView.getStartPosition() && bookmarkView.getStartPosition() <= end)) {
                deleting = bm;
                break;
            }
        }

        if (deleting != null) {
            removeView(deleting.startView);
            removeView(deleting.endView);
            removeView(deleting.rangeView);
            bookmarks.remove(deleting);
        }
    }

    // HELPERS

    private void addBookmark(long start, long end) {
        // Both ends are checked before anything is inflated, so a bookmark is never half added.
        if (start > duration || end > duration) {
            Logger.warn("BookMarkBar", "addBookmark (time > duration) start:" + start + " end:" + end + " duration:" + duration);
            return;
        }
        final LayoutInflater inflater = LayoutInflater.from(getContext());

        final View startView = inflater.inflate(confirmedViewResId, this, false);
        // Ids are needed because layoutRangeView constrains the range view to these two markers by
        // id.
        startView.setId(ViewLayoutUtils.generateViewId());

        final View endView = inflater.inflate(confirmedViewResId, this, false);
        endView.setId(ViewLayoutUtils.generateViewId());

        final View rangeView = inflater.inflate(rangeViewResId, this, false);

        placeView(startView, start);
        placeView(endView, end);
        layoutRangeView(startView, endView, rangeView);

        bookmarks.add(new BookmarkViews(startView, endView, rangeView));
    }

    private long getTimeOf(View view) {
        // The float product is truncated, e.g. bias 0.25 with duration 60000 gives 15000; float
        // precision limits how exactly large times come back.
        return (long) (((LayoutParams) view.getLayoutParams()).horizontalBias * duration);
    }

    private void placeView(View view, long time) {
        if (time > duration) {
            Logger.warn("BookMarkBar", "addBookmarkView (time > duration) time:" + time + " duration:" + duration);
            return;
        }

        // Height 0 means match constraints, so the marker fills the bar's height between its top
        // and bottom parent constraints.
        final ConstraintLayout.LayoutParams lp =
                new ConstraintLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, 0
                );
        lp.leftToLeft = ConstraintSet.PARENT_ID;
        lp.startToStart = ConstraintSet.PARENT_ID;
        lp.rightToRight = ConstraintSet.PARENT_ID;
        lp.endToEnd = ConstraintSet.PARENT_ID;
        lp.topToTop = ConstraintSet.PARENT_ID;
        lp.bottomToBottom = ConstraintSet.PARENT_ID;
        // With both horizontal sides pinned to the parent, bias 0 puts the marker at the left edge
        // and 1 at the right, e.g. 45000 of 60000 gives 0.75.
        lp.horizontalBias = time * 1f / duration;

        addView(view, -1, lp);
    }

    private void layoutRangeView(View startView, View endView, View rangeView) {
        // Width 0 stretches the range from the start marker's left edge to the end marker's right
        // edge.
        final ConstraintLayout.LayoutParams lp =
                new ConstraintLayout.LayoutParams(
                        0, 0
                );

        // set constraints
        lp.leftToLeft = startView.getId();
        lp.startToStart = startView.getId();

        lp.rightToRight = endView.getId();
        lp.endToEnd = endView.getId();

        lp.topToTop = ConstraintSet.PARENT_ID;
        lp.bottomToBottom = ConstraintSet.PARENT_ID;

        // lets fix some margins
        startView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        endView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        lp.setMargins(
                startView.getMeasuredWidth() / 2,
                0,
                endView.getMeasuredWidth() / 2,
                0
        );

        addView(rangeView, -1, lp);
    }

    // MODELS

    static final class BookmarkViews {
        /**
         * The two markers and the range view of one bookmark, kept together so
         * removeOverlappingBookmark can detach all three.
         */
        public final View startView;
        public final View endView;
        public final View rangeView;

        public BookmarkViews(View startView, View endView, View rangeView) {
            this.startView = startView;
            this.endView = endView;
            this.rangeView = rangeView;
        }
    }

    /**
     * The playback position, in milliseconds, the bar was last shown for; a restored player
     * starts it again from 0.
     */
    public long lastPosition = 0L;
}
