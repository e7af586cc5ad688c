/*
 * Multi-line edit text that draws a horizontal rule under every visible text line, with offset,
 * insets, dash pattern, stroke width and color taken from layout attributes. When the boolean
 * attribute at index 0 is set, a watcher appends a zero-width space after text that ends in a
 * typed newline and strips that character wherever it is not at the end. getNoZeroWidthSpaceText
 * returns the text without those characters.
 */
package com.linecorp.linecast.ui.common.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import com.linecorp.linecast.ViewIds;

import java.lang.ref.WeakReference;

public class CustomLetterFormEditText extends CustomMultiLineEditText {

    public static String zeroWidthSpace = "\u200B";
    /**
     * Regex form of the same character, used with replaceAll to remove every occurrence.
     */
    public static String zeroWidthSpaceEscaped = "\\u200b";

    /**
     * Holds the edit text weakly so the watcher does not keep the view alive; afterTextChanged
     * does nothing once the view is gone.
     */
    public static class LetterFormTextWatcher implements TextWatcher {

        protected WeakReference<CustomLetterFormEditText> editTextRef;

        private boolean deletingZeroWidthSpace;
        private boolean deletingNewline;

        public LetterFormTextWatcher(CustomLetterFormEditText editText) {
            this.editTextRef = new WeakReference<>(editText);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // True only when exactly one character is removed from the very end and the text ends
            // with the zero-width space, i.e. a backspace over the appended marker.
            this.deletingZeroWidthSpace = s.toString().endsWith(zeroWidthSpace) && s.length() == start + count && count == 1;
            // True for any change that inserts nothing, so every pure deletion counts, not only
            // the removal of a newline.
            this.deletingNewline = after == 0;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            CustomLetterFormEditText editText = this.editTextRef.get();
            if (editText == null) {
                return;
            }

            StringBuilder builder = new StringBuilder(s.toString());
            boolean dirty = false;

            // Also removes the character that preceded the marker, which is the newline when the
            // marker was appended after one, so a single backspace removes the line break too.
            if (this.deletingZeroWidthSpace) {
                builder.deleteCharAt(builder.length() - 1);
                dirty = true;
            }

            String newText = builder.toString();
            // A trailing newline that was not left by a deletion gets exactly one marker: existing
            // markers are stripped first, then one is appended at the very end.
            if (newText.endsWith("\n") && !this.deletingNewline) {
                newText = newText.replaceAll(zeroWidthSpaceEscaped, "");
                builder = new StringBuilder(newText).append(zeroWidthSpace);
                dirty = true;
            } else if (!newText.endsWith(zeroWidthSpace) && newText.contains(zeroWidthSpace)) {
                newText = newText.replaceAll(zeroWidthSpaceEscaped, "");
                builder = new StringBuilder(newText);
                dirty = true;
            }

            // setText runs this watcher again with the rewritten text; the cursor is then put back
            // at the end.
            if (dirty) {
                editText.setText(builder.toString());
                editText.setSelection(builder.length());
            }

        }
    }

    private Paint linePaint;
    private int lineOffsetTop;
    private int lineStartX;
    private int lineEndPadding;

    public CustomLetterFormEditText(Context context) {
        super(context);
        this.readAttributes(context, null);
    }

    public CustomLetterFormEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.readAttributes(context, attrs);
    }

    public CustomLetterFormEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.readAttributes(context, attrs);
    }

    /**
     * Attributes are read only when inflated from XML, so code-created instances keep a default
     * paint with zero offsets and zero stroke width. Indexes: 7 is the offset below the baseline,
     * 5 the start x, 6 the end padding, 1 and 2 the dash gap and length, 4 the stroke width and 3
     * the color.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        this.linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        if (attrs != null) {

            TypedArray typedArray = context.obtainStyledAttributes(attrs, ViewIds.StyleableAttrs.CustomLetterFormEditText);

            try {
                this.lineOffsetTop = typedArray.getDimensionPixelSize(7, 0);

                this.lineStartX = typedArray.getDimensionPixelSize(5, 0);
                this.lineEndPadding = typedArray.getDimensionPixelSize(6, 0);

                int lineDashSpacing = typedArray.getDimensionPixelSize(1, 0);
                int lineDashSize = typedArray.getDimensionPixelSize(2, 0);
                int lineStrokeWidth = typedArray.getDimensionPixelSize(4, 0);
                int lineColor = typedArray.getColor(3, Color.BLACK);

                boolean autoZeroWidthSpaceEnabled = typedArray.getBoolean(0, false);

                // Dashing needs a positive gap and a positive stroke width; otherwise the line is
                // solid. The pattern is dash length, then gap, so 4 and 2 draw 4 px on and 2 px
                // off.
                if (lineDashSpacing > 0 && lineStrokeWidth > 0) {
                    DashPathEffect dashEffect = new DashPathEffect(new float[]{lineDashSize, lineDashSpacing}, 0);
                    this.linePaint.setPathEffect(dashEffect);
                }
                this.linePaint.setStrokeWidth(lineStrokeWidth);
                this.linePaint.setColor(lineColor);

                if (autoZeroWidthSpaceEnabled) {
                    this.addTextChangedListener(new LetterFormTextWatcher(this));
                }
            } catch (Exception ex) {
                // do not handle exception
            } finally {
                typedArray.recycle();
            }
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // height of all descent values of the text paint.
        Paint.FontMetrics metrics = this.getPaint().getFontMetrics();
        // The first rule sits below the first line's baseline by the font's bottom extent plus the
        // configured offset.
        int baseline = (int) metrics.bottom + this.getBaseline() + this.lineOffsetTop;

        // draw within given height, starts from the baseline to the bottom of the EditText view
        int remainingHeight = baseline + getHeight() + this.getScrollY();
        int baseLineSpacing = this.getLineHeight();

        // Integer division snaps the scroll to whole lines. With a line height of 40 and scrollY
        // 95, 95/40*40 = 80, so drawing starts at baseline+80 and repeats every 40 px until
        // baseline+height+scrollY, filling the view even below the last text line.
        for (int lineY = (baseline + (this.getScrollY() / baseLineSpacing * baseLineSpacing));
             // start from the top line which the EditText is currently displaying
             lineY < remainingHeight;
             // continue to draw line untill reaches the bottom line
             lineY += baseLineSpacing) {
            // draw 'horizontal bar'
            canvas.drawLine(this.lineStartX, lineY, this.getWidth() - this.lineEndPadding, lineY, this.linePaint);
        }
    }

    /**
     * Use this for the user's real text, since getText still contains the marker characters.
     */
    public String getNoZeroWidthSpaceText() {
        return this.getText().toString().replaceAll(zeroWidthSpaceEscaped, "");
    }

}
