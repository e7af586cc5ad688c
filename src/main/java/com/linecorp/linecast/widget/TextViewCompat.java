package com.linecorp.linecast.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.res.ResourcesCompat;

/**
 * The app's text view: an AppCompatTextView that takes the font family of the style its tag names
 * (or of base_font when the tag names none), the same way ToggleButtonCompat does.
 */
public class TextViewCompat extends AppCompatTextView {

    public TextViewCompat(Context context) {
        this(context, null);
    }

    public TextViewCompat(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public TextViewCompat(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int style = attrs != null ? attrs.getStyleAttribute() : 0;
        TypedArray a = context.obtainStyledAttributes(style != 0 ? style : com.linecorp.live.R.style.base_font,
                new int[]{android.R.attr.fontFamily});
        int textFont = a.getResourceId(0, 0);
        // Resource id 0 means no font resource, so the default typeface stays.
        if (textFont > 0) {
            setTypeface(ResourcesCompat.getFont(context, textFont));
        }
        a.recycle();
    }
}
