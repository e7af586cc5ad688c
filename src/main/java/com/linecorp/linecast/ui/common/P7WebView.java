/*
 * Wraps a configured WebView in a frame layout with a progress indicator, an error view and a
 * debug button row that a feature flag shows or hides. init inflates the layout, binds the views,
 * and installs a WebViewClient and a WebChromeClient. These clients share the pageError, errorCode
 * and urlTracked fields: a load start clears the error flag, a main-page error sets it, and page
 * finish shows or hides the error view from it. File and image picking go through the host
 * activity given by setActivity, which must pass picked URIs back through
 * deliverFileChooserResult.
 */
package com.linecorp.linecast.ui.common;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.config.FeatureFlags;
import com.linecorp.linecast.logging.Logger;
import com.linecorp.linecast.network.UserAgentProvider;
import com.linecorp.linecast.network.error.ErrorMapper;
import com.linecorp.linecast.ui.PageNavigator;
import com.linecorp.linecast.ui.setting.P7WebViewActivity;
import com.linecorp.linecast.widget.ErrorView;
import com.linecorp.live.R;
import com.linecorp.webview.util.WebViewUrlHelper;

public class P7WebView extends FrameLayout implements ErrorView.ReloadListener {
    /**
     * Filled by ButterKnife.bind in init.
     */
    @Bind(R.id.webview) ScrollObservableRoundedCornersWebView webView;
    @Bind(R.id.progress) View progress;
    @Bind(R.id.error_view) ErrorView errorView;

    /**
     * Callback of the one open file chooser request, kept until it is answered.
     */
    @Nullable
    private ValueCallback<Uri[]> fileChooserCallback;

    /**
     * Host used to start pickers and handle app links. It stays null until setActivity is called;
     * then image picker URLs are not intercepted and onShowFileChooser declines.
     */
    private P7WebViewActivity activity;

    /**
     * Set by onReceivedError for the shown page and cleared at each page start; onPageFinished
     * reads it to decide whether the error view shows.
     */
    private boolean pageError = false;
    /**
     * Last error code of the shown page; it is not reset on page start, so it picks the error
     * image and message of the latest failure.
     */
    private int errorCode = 0;
    /**
     * Makes each load that reaches 100 percent get logged once; any progress below 100 rearms it.
     */
    private boolean urlTracked = false;

    public ScrollObservableRoundedCornersWebView getWebView() {
        return this.webView;
    }

    public void setActivity(P7WebViewActivity activity) {
        this.activity = activity;
    }

    public P7WebView(Context context) {
        super(context);
        init(context);
    }

    public P7WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public P7WebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Shared by every constructor; the layout must be inflated before ButterKnife.bind so the
     * bound ids exist.
     */
    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.p7webview, this);
        ButterKnife.bind(this);

        this.errorView.setListener(this);

        boolean iabDebugMenuEnabled = FeatureFlags.enableInAppBrowserDebugMenu.isEnabled();
        UiUtil.setViewsVisibility(iabDebugMenuEnabled ? VISIBLE : GONE, findViewById(R.id.layout_iab_debug));

        // Turns on cookies for all web views and, on API 21 and later, third-party cookies for
        // this one view.
        android.webkit.CookieManager.getInstance().setAcceptCookie(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(this.webView, true);
        }

        this.webView.setWebViewClient(new WebViewClient() {

            public final boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.debug("WebView.shouldOverrideUrlLoading() " + url + ", activity=" + P7WebView.this.activity);
                // Image picker URLs open the system content picker instead of loading; the picked
                // image returns to the activity under request code 10.
                if (WebViewUrlHelper.isImagePickerUrl(url) && activity != null) {
                    // Let the user pick an image for the page
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.setType("image/*");
                    activity.startActivityForResult(intent, 10);
                    return true;
                }
                // Next, URIs that PageNavigator handles are consumed; anything else loads in this
                // view as usual.
                if (PageNavigator.handleUri(activity, Uri.parse(url))) {
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            public final void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Logger.debug("WebView.onPageStarted() " + url);
                // Starts each load clean; the page stays invisible under the spinner until
                // onPageFinished.
                pageError = false;

                if (progress != null) {
                    progress.setVisibility(VISIBLE);
                }

                if (view != null) {
                    view.setVisibility(INVISIBLE);
                }
            }

            public final void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Logger.debug("WebView.onPageFinished() " + url);

                if (progress != null) {
                    progress.setVisibility(GONE);
                }

                if (view != null) {
                    view.setVisibility(VISIBLE);
                }

                WebViewUrlHelper.onPageFinished(view, url);

                // Persists cookies the page set: flush on API 21 and later, CookieSyncManager
                // before that.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    CookieManager.getInstance().flush();
                } else {
                    CookieSyncManager.getInstance().sync();
                }

                // The error content is refreshed on every finish but shown only when this load hit
                // an error. Host lookup, I/O and connection errors get the network image; other
                // codes keep the notice image. E.g. ERROR_CONNECT shows img_live_zero_network with
                // the message mapped for that code.
                if (errorView != null) {
                    int errorCodeResponseRes = R.drawable.img_live_zero_notice;
                    switch (errorCode) {
                        case WebViewClient.ERROR_HOST_LOOKUP:
                        case WebViewClient.ERROR_IO:
                        case WebViewClient.ERROR_CONNECT:
                            errorCodeResponseRes = R.drawable.img_live_zero_network;
                            break;
                    }
                    errorView.showError(errorCodeResponseRes, ErrorMapper.messageForResultCode(errorCode),
                                        R.string.common_reload);
                    errorView.setVisibility(pageError ? VISIBLE : GONE);
                }
            }

            public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Only failures for the URL currently shown count; errors reported for other URLs
                // leave the page state as it was.
                if (TextUtils.equals(view.getUrl(), failingUrl)) {
                    pageError = true;
                    P7WebView.this.errorCode = errorCode;
                }
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });

        this.webView.setWebChromeClient(new WebChromeClient() {
            public final boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                if (FeatureFlags.iabConsoleLog.isEnabled()) {
                    Logger.log("IAB", consoleMessage.message());
                }
                return super.onConsoleMessage(consoleMessage);
            }

            public final void onProgressChanged(WebView view, int newProgress) {
                // At 100 percent the current URL is compared with prefixes built from the in-app
                // browser host, a level path and the at parameter. The first match logs a page
                // view. The help page prefix comes from NoticeUrls.platformUrl(false).
                if (newProgress != 100) {
                    urlTracked = false;
                } else if (!urlTracked) {
                    // Track known in-app pages once per completed load
                    String url = view.getUrl();
                    if (url != null) {
                        Context context = getContext();

                        StringBuilder streamerLevel = new StringBuilder();
                        streamerLevel.append(context.getString(R.string.url_iab_host));
                        streamerLevel.append(context.getString(R.string.uri_streamer_level));
                        UrlParamAppender.appendAtParam(streamerLevel);

                        if (url.startsWith(streamerLevel.toString())) {
                            LineCastApp.getEventTracker().logPage("MyPage - StreamerLevel");
                        } else {
                            StringBuilder userLevel = new StringBuilder();
                            userLevel.append(context.getString(R.string.url_iab_host));
                            userLevel.append(context.getString(R.string.uri_user_level));
                            UrlParamAppender.appendAtParam(userLevel);

                            if (url.startsWith(userLevel.toString())) {
                                LineCastApp.getEventTracker().logPage("MyPage - UserLevel");
                            } else if (url.startsWith(jp.quatenex.common.android.notice.request.NoticeUrls.platformUrl(false))) {
                                LineCastApp.getEventTracker().logPage("Settings - Help");
                            }
                        }
                    }
                    urlTracked = true;
                }
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public boolean onCreateWindow(final WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                // Pages that open a new window get a child WebView added inside this one, handed
                // back through the transport message; this needs setSupportMultipleWindows(true)
                // from init.
                WebView newWeb = new WebView(getContext());
                view.addView(newWeb);
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(newWeb);
                resultMsg.sendToTarget();
                return true;
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {
                Logger.debug("onShowFileChooser() ");
                // Completes any earlier chooser request with null before the new callback replaces
                // it.
                deliverFileChooserResult(null);
                // Returning false reports that no chooser was shown.
                if (activity == null) {
                    Logger.debug("Need to set up 'Activity' in P7WebView");
                    fileChooserCallback = null;
                    return false;
                }

                fileChooserCallback = filePathCallback;

                try {
                    // Request code 11; the host must pass the result to deliverFileChooserResult.
                    activity.startActivityForResult(fileChooserParams.createIntent(), 11);
                } catch (ActivityNotFoundException e) {
                    Logger.error(e);
                    fileChooserCallback = null;
                    return false;
                }
                return true;
            }
        });

        this.webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        WebSettings webSetting = this.webView.getSettings();
        webSetting.setJavaScriptEnabled(true);
        webSetting.setBuiltInZoomControls(true);
        webSetting.setSavePassword(false);
        webSetting.setDomStorageEnabled(true);
        // Appends the app's agent string to the system user agent rather than replacing it.
        webSetting.setUserAgentString(webSetting.getUserAgentString() + " " + UserAgentProvider.getUserAgent());
        webSetting.setSupportMultipleWindows(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
    }

    /**
     * Answers the pending chooser with the given URIs, or null for a cancel, then drops the
     * callback so it is answered only once. With nothing pending it does nothing.
     */
    public final void deliverFileChooserResult(@Nullable Uri[] results) {
        if (this.fileChooserCallback != null) {
            this.fileChooserCallback.onReceiveValue(results);
            this.fileChooserCallback = null;
        }
    }

    /**
     * Debug row: btn_get toasts the cookie domain and its current cookies, btn_set writes the
     * token cookie, and btn_remove clears all cookies.
     */
    @OnClick({R.id.btn_refresh, R.id.btn_set, R.id.btn_remove, R.id.btn_get})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_get:
                String get = CookieUtil.getCookieDomain() + " " + CookieManager.getInstance().getCookie(CookieUtil.getCookieDomain());
                UiUtil.showToast("" + get);
                break;
            case R.id.btn_set:
                CookieUtil.syncAuthCookie();
                break;
            case R.id.btn_refresh:
                this.webView.reload();
                break;
            case R.id.btn_remove:
                CookieManager.getInstance().removeAllCookie();
                break;
        }
    }

    /**
     * Hides the error view and keeps the page invisible until the reload's onPageFinished shows it
     * again.
     */
    @Override
    public void onClickReloadButton() {
        errorView.setVisibility(GONE);
        webView.setVisibility(INVISIBLE);
        webView.reload();
    }
}
