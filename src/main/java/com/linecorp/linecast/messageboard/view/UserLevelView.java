/*
 * The background color is set in code through setLevelBgColor; the three constructors only pass
 * through to the text view.
 */
package com.linecorp.linecast.messageboard.view;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The level number of a message's author, on an oval in the level's color.
 */
public class UserLevelView extends AppCompatTextView {

    public UserLevelView(Context context) {
        super(context);
    }

    public UserLevelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UserLevelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setLevelBgColor(int color) {
        // Each call builds a new oval drawable and replaces the background; the oval fills the
        // view bounds, so it is a circle only when the view is square.
        ShapeDrawable drawable = new ShapeDrawable(new OvalShape());
        drawable.getPaint().setColor(color);
        setBackground(drawable);
    }
}
