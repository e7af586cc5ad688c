/*
 * Shows a BookmarkBar inside a horizontal scroll view and maps the scroll offset linearly onto
 * playback time. Touch-down and scroll-stop are posted to EventBus as ScrollEvent with the time
 * under the offset, while each scroll step updates the time text; setPosition runs the mapping the
 * other way. The scrollable distance is the scroll view's scroll width less the two empty areas,
 * each half the screen wide, and the timeline is sized from the duration.
 */
package com.linecorp.linecast.ui.p7player.bookmark;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.linecorp.linecast.ViewIds;
import com.linecorp.linecast.apiclient.p7model.BookmarkView;
import com.linecorp.linecast.util.DisplayUtil;
import com.linecorp.linecast.util.TimeFormatUtils;
import com.linecorp.linecast.widget.HorizontalScrollViewEx;
import com.linecorp.live.R;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class PlayerExtendSeekBar extends FrameLayout {

    private final HorizontalScrollViewEx.ScrollListener scrollListener = new HorizontalScrollViewEx.ScrollListener() {
        @Override
        public final void onTouchDown() {
            scrolling = true;
            final int scroll = PlayerExtendSeekBar.this.scroll.getScrollX();
            // Offset is scaled by duration over the scrollable distance, with the divisor held at
            // 1 or more; e.g. 450px of 900px over 60000 gives 30000.
            final long start = scroll * bookmarkBar.getDuration() / Math.max(getTotalScroll(), 1);
            EventBus.getDefault().post(new ScrollEvent(ScrollEvent.ScrollType.START, start));
        }

        @Override
        public final void onScrollStopped() {
            scrolling = false;
            final int scroll = PlayerExtendSeekBar.this.scroll.getScrollX();
            final long end = scroll * bookmarkBar.getDuration() / Math.max(getTotalScroll(), 1);
            EventBus.getDefault().post(new ScrollEvent(ScrollEvent.ScrollType.END, end));
        }

        @Override
        public final void onScrolled(int scrollX) {
            long start = scrollX * bookmarkBar.getDuration() / Math.max(getTotalScroll(), 1);
            timeText.setText(TimeFormatUtils.formatDuration(start));
        }
    };

    @Bind(R.id.scroll)
    HorizontalScrollViewEx scroll;

    @Bind(R.id.time_text)
    TextView timeText;

    @Bind(R.id.bookmark)
    public BookmarkBar bookmarkBar;

    @Bind(R.id.start_empty_area)
    View startEmptyArea;

    @Bind(R.id.end_empty_area)
    View endEmptyArea;

    @Bind(R.id.view_start_bookmark)
    View startBookmarkView;

    @Bind(R.id.view_end_bookmark)
    View endBookmarkView;

    @Bind(R.id.time_area)
    View timeArea;

    /**
     * True from touch-down until scrolling stops.
     */
    public boolean scrolling;

    private long position;

    public BookmarkBar getBookmarkBar() {
        return bookmarkBar;
    }

    public PlayerExtendSeekBar(@NonNull Context context) {
        super(context);
        initView(context, null, 0, 0);
    }

    public PlayerExtendSeekBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs, 0, 0);
    }

    public PlayerExtendSeekBar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs, defStyleAttr, 0);
    }

    @TargetApi(21)
    public PlayerExtendSeekBar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context, attrs, defStyleAttr, defStyleRes);
    }

    private void initView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        // Index 0 of the styleable is read as a pixel size, default 0, and halved into the width
        // of each bookmark edge view.
        final TypedArray a = context.obtainStyledAttributes(attrs, ViewIds.StyleableAttrs.PlayerExtendSeekBar, defStyle, defStyleRes);

        int size = 0;
        if (a != null) {
            size = a.getDimensionPixelSize(0, 0);
            a.recycle();
        }
        final View root = inflate(context, R.layout.view_player_extend_seekbar, this);
        // Fields are bound here, so the lines below that use them must run after this call.
        ButterKnife.bind(this, root);

        // Each empty area is half the screen wide, one screen width together, which getTotalScroll
        // subtracts.
        int emptyWidth = getEmptyAreaWidth() / 2;
        startEmptyArea.getLayoutParams().width = emptyWidth;
        endEmptyArea.getLayoutParams().width = emptyWidth;

        startBookmarkView.getLayoutParams().width = size / 2;
        endBookmarkView.getLayoutParams().width = size / 2;

        scroll.setScrollListener(scrollListener);
    }

    public final void setDurationAndBookmarks(long duration, ArrayList<BookmarkView> bookmarkViews) {
        // Layouts are switched before updateBookmarks so any markers it inflates use them; when
        // the duration is unchanged updateBookmarks does nothing and existing markers keep their
        // layouts.
        bookmarkBar.setStartViewResId(R.layout.view_bookmark_start_item_ext);
        bookmarkBar.setConfirmedViewResId(R.layout.view_bookmark_end_item_ext);
        bookmarkBar.setRangeViewResId(R.layout.view_bookmark_range_item_ext);
        bookmarkBar.updateBookmarks(duration, bookmarkViews);

        // 30s == 45dp fixed size
        int timeAreaWidth = (int) (duration * DisplayUtil.dpToPx(45.0F) / (30 * 1000d));

        timeArea.getLayoutParams().width = timeAreaWidth;
        // Needed because the width was changed on the existing layout params.
        timeArea.requestLayout();
    }

    public void setBookmarks(ArrayList<BookmarkView> bookmarkViews) {
        bookmarkBar.setBookmarks(bookmarkViews);
    }

    public void setPosition(long position) {
        this.position = position;
        // Inverse of the listener's mapping: position 30000 of 60000 with 900px scrollable gives x
        // 450; a zero duration pins the scroll to 0.
        final int x = (bookmarkBar.getDuration() == 0) ? 0
                : (int) (this.position * getTotalScroll() / Math.max(bookmarkBar.getDuration(), 1));
        scroll.scrollTo(x, 0);
    }

    private int getScrollFromPosition() {
        return (bookmarkBar.getDuration() == 0) ? 0
                : (int) (this.position * getTotalScroll() / Math.max(bookmarkBar.getDuration(), 1));
    }

    private int getEmptyAreaWidth() {
        return DisplayUtil.getScreenWidth();
    }

    private int getTotalScroll() {
        return scroll.getScrollWidth() - getEmptyAreaWidth();
    }

    /**
     * Posted on touch-down (START) and when scrolling stops (END), carrying the playback time
     * under the scroll offset; the private constructor limits creation to this file's classes.
     */
    public static final class ScrollEvent {
        public final int type;
        public final long position;

        private ScrollEvent(int type, long position) {
            this.type = type;
            this.position = position;
        }

        public static final class ScrollType {
            public static final int START = 1;
            public static final int END = 2;
            private static final int[] VALUES = {START, END};

            protected ScrollType() {
            }
        }
    }
}
