package com.linecorp.linecast.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The in-app browser's WebView (P7WebView's webview). Its callers use only WebView's own members,
 * so it adds none.
 */
public class ScrollObservableRoundedCornersWebView extends WebView {

    public ScrollObservableRoundedCornersWebView(Context context) {
        super(context);
    }

    public ScrollObservableRoundedCornersWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollObservableRoundedCornersWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
