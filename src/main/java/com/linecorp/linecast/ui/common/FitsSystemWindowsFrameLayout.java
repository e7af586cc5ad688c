/*
 * Remembers the last system window insets it received and applies a copy of them again each time a
 * child is added, so views added after insets were dispatched still get fitted.
 */
package com.linecorp.linecast.ui.common;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Child 가 추가될 때마다 마지막으로 받은 insets 로 fitSystemWindows 를 다시 적용해 주는 FrameLayout 구현.
 */
public class FitsSystemWindowsFrameLayout extends FrameLayout {

    private Rect lastInsets = new Rect();
    private Rect childInsets = new Rect();

    public FitsSystemWindowsFrameLayout(Context context) {
        super(context);
    }

    public FitsSystemWindowsFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FitsSystemWindowsFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected boolean fitSystemWindows(Rect insets) {
        lastInsets.set(insets);
        // Returning false reports the insets as not consumed.
        super.fitSystemWindows(insets);
        return false;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        // A copy goes to super so that lastInsets itself is never passed on; before any insets
        // arrive, the copy is an empty rect.
        childInsets.set(lastInsets);
        super.fitSystemWindows(childInsets);
    }
}
