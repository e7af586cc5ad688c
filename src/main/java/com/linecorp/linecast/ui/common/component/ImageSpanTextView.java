/*
 * A text view that can append a short string whose last character is drawn as a centred image, and
 * later strip that string off again. Styled attributes turn the feature on and choose its string
 * and drawable; when it is off or incomplete, appendDefaultSpan does nothing and
 * getTextWithoutSpan returns the text unchanged.
 */
package com.linecorp.linecast.ui.common.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.annotation.DrawableRes;
import androidx.appcompat.widget.AppCompatTextView;

import com.linecorp.linecast.ViewIds.StyleableAttrs;
import com.linecorp.linecast.widget.CenteredImageSpan;

public class ImageSpanTextView extends AppCompatTextView {
    private boolean imageSpanEnabled;
    @DrawableRes
    private int imageResId;
    /**
     * The constructor replaces this with the styled attribute, which gives null when that
     * attribute is absent; shouldSkipSpan treats null like empty.
     */
    private String spanText = " ";

    public ImageSpanTextView(Context context) {
        this(context, null);
    }

    public ImageSpanTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public ImageSpanTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        final TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrs.ImageSpanTextView);

        try {
            imageSpanEnabled = a.getBoolean(0, false);
            spanText = a.getString(1);
            // -1 marks no drawable, which shouldSkipSpan rejects.
            imageResId = a.getResourceId(2, -1);
        } catch (Exception e) {

        } finally {
            a.recycle();
        }
    }

    private boolean shouldSkipSpan() {

        if (!imageSpanEnabled ||
                TextUtils.isEmpty(spanText) ||
                imageResId < 0) {
            return true;
        } else {
            return false;
        }
    }

    public final void appendDefaultSpan() {

        if (shouldSkipSpan()) {
            return;
        }

        appendImageSpan(imageResId);
    }

    public CharSequence getTextWithoutSpan() {

        if (shouldSkipSpan() || TextUtils.isEmpty(getText())) {
            return getText();
        }

        final SpannableStringBuilder ssb = new SpannableStringBuilder(getText());

        boolean hasSpan = false;

        if (!TextUtils.isEmpty(ssb)) {
            final CenteredImageSpan[] spans = ssb.getSpans(0, ssb.length(), CenteredImageSpan.class);

            if (spans != null && spans.length > 0) {
                hasSpan = true;
            }
        }

        if (hasSpan) {
            final int length = ssb.length();
            // Assumes the span text sits at the very end and removes its length from the tail,
            // e.g. "Hi " (length 3) with span text " " loses index 2 and becomes "Hi".
            ssb.delete(length - spanText.length(), length);

            return ssb;
        } else {
            return getText();
        }
    }

    public final void appendImageSpan(@DrawableRes int imageResource) {
        final SpannableStringBuilder builder = new SpannableStringBuilder(getText());
        final SpannableString imageSpanStr = new SpannableString(spanText);

        final CenteredImageSpan imageSpan = new CenteredImageSpan(getContext(),
                imageResource);
        // Only the final character carries the image, so spanText must be non-empty;
        // appendDefaultSpan checks that through shouldSkipSpan, but direct calls here do not.
        imageSpanStr.setSpan(imageSpan, spanText.length() - 1, spanText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(imageSpanStr);

        setText(builder);
    }
}
