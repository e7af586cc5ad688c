/*
 * Draws the entries of mContentList as equal rows in the padded height and maps each touch's y to
 * one of those rows. Both onDraw and onTouchEvent compute the row height the same way, so a finger
 * always falls on the letter drawn under it. touchedIndex holds the row last reported, so the
 * listener hears only changes and gets onReset when the gesture ends.
 */
package com.linecorp.linecast.ui.countrypicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The country picker's index bar: its entries (section letters) stacked top to bottom in equal rows.
 * Touching or dragging over it tells the listener the letter under the finger, once per change.
 */
public class CountryPickerSlideBar extends View {

    public interface OnLetterChangeListener {
        void onLetterChange(String letter);

        /** The finger left the bar; the letter overlay can go. */
        void onReset();
    }

    /** The entries drawn, top to bottom; callers fill it and then invalidate the view. */
    public final List<String> mContentList = new ArrayList<>();

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnLetterChangeListener onLetterChangeListener;
    /**
     * -1 means no finger is on the bar. Any real row 0..count-1 differs from it, so the first
     * touch of a gesture is always reported.
     */
    private int touchedIndex = -1;

    public CountryPickerSlideBar(Context context) {
        this(context, null);
    }

    public CountryPickerSlideBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CountryPickerSlideBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setColor(Color.GRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        // 11sp is converted to pixels with the display metrics, so the letters follow the user's
        // font scale.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11,
                getResources().getDisplayMetrics()));
    }

    public void setOnLetterChangeListener(OnLetterChangeListener listener) {
        onLetterChangeListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = mContentList.size();
        if (count == 0) {
            return;
        }
        // For example, a height of 520 with 10 px padding top and bottom and 26 entries gives 500
        // / 26 ≈ 19.23 px per row.
        float rowHeight = (float) (getHeight() - getPaddingTop() - getPaddingBottom()) / count;
        float x = getWidth() / 2f;
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // Ascent is negative, so this centres the glyph box in its row. With row 20, ascent -10
        // and descent 3, the offset is (20 + 10 - 3) / 2 = 13.5, and the text spans 3.5 to 16.5.
        float baselineOffset = (rowHeight - metrics.ascent - metrics.descent) / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawText(mContentList.get(i), x, getPaddingTop() + rowHeight * i + baselineOffset, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int count = mContentList.size();
        if (count == 0) {
            // With no entries, touches are not consumed and the listener is never called.
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                float rowHeight = (float) (getHeight() - getPaddingTop() - getPaddingBottom()) / count;
                int index = (int) ((event.getY() - getPaddingTop()) / rowHeight);
                // A y above the top padding or below the last row is clamped to the first or last
                // row, so dragging past either end keeps reporting that edge letter.
                index = Math.max(0, Math.min(count - 1, index));
                if (index != touchedIndex) {
                    touchedIndex = index;
                    if (onLetterChangeListener != null) {
                        onLetterChangeListener.onLetterChange(mContentList.get(index));
                    }
                }
                // Consuming DOWN is what makes the view receive the following MOVE and UP events.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Cleared so that the next touch reports its letter even if it is the same as the
                // last one.
                touchedIndex = -1;
                if (onLetterChangeListener != null) {
                    onLetterChangeListener.onReset();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
