/*
 * Shows the terms of use and then the privacy policy in a WebView, setting RESULT_OK only after
 * the user agrees to both. page records which document is current. getPageUrl derives the URL from
 * page, and the WebViewClient compares loaded URLs with that value to keep the document in the
 * view, send other links out, and reveal the agree and cancel buttons. A load error shows a toast
 * and closes the screen, as disagreeing does, with no result set.
 */
package com.linecorp.linecast.ui.auth;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.config2.GlobalConfigManager;
import com.linecorp.linecast.ui.common.NoticeUrls;
import com.linecorp.linecast.util.IntentUtils;
import com.linecorp.live.R;

public class EulaActivity extends AppCompatActivity {
    /**
     * The flow always begins on the terms page; onAgreeEula is the only place that advances it.
     */
    private EulaPage page = EulaPage.TERMS;

    @Bind(R.id.webview)
    WebView webView;
    @Bind(R.id.toolbar)
    Toolbar toolbar;
    @Bind(R.id.progress)
    ProgressBar progressBar;
    @Bind(R.id.buttons)
    View     buttonContainer;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.eula_webview_activity);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                // getPageUrl is re-evaluated on each call, so after the switch to PRIVACY only the
                // privacy URL stays in the WebView; every other link opens through
                // IntentUtils.openUrl.
                if (url.equals(getPageUrl())) {
                    return false;
                }
                IntentUtils.openUrl(EulaActivity.this, url);
                return true;
            }

            @Override
            public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
                // Fields are nulled by ButterKnife.unbind in onDestroy, so callbacks that arrive
                // after that must tolerate null views.
                if (progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageFinished(final WebView view, final String url) {
                // Buttons appear only when the current document itself has finished, so a page at
                // any other URL does not expose agree.
                if (url.equals(getPageUrl()) && buttonContainer != null) {
                    buttonContainer.setVisibility(View.VISIBLE);
                }
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
                showError(errorCode);
            }

            @Override
            public void onReceivedError(final WebView view, final WebResourceRequest request, final WebResourceError error) {
                // WebResourceError.getErrorCode needs API 23, so on older devices only the other
                // overload reports errors here.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && request.isForMainFrame()) {
                    showError(error.getErrorCode());
                }
            }

            private void showError(final int errorCode) {
                com.symelor.core.Nelo2Log.warnSimple("Login", "error(eula): " + errorCode);

                int messageId;
                // Connection, host lookup and timeout failures get the network message; every
                // other code gets the generic one.
                switch (errorCode) {
                    case ERROR_CONNECT:
                    case ERROR_HOST_LOOKUP:
                    case ERROR_TIMEOUT:
                        messageId = R.string.common_error_network;
                        break;

                    default:
                        messageId = R.string.common_error_unknown;
                        break;
                }

                LineCastApp.getConfig().showRes(messageId, 0);
                // Any load error closes the screen without setting RESULT_OK, so the caller sees
                // the agreement as not given.
                finish();
            }
        });
        loadPage(getPageUrl());
    }

    @Override
    public void onStart() {
        super.onStart();

        // The screen view is tracked only while the app process is in the foreground.
        if (!LineCastApp.getProcessLifecycle().isInBackground()) {
            LineCastApp.getEventTracker().logPage("ToUPage");
        }
    }

    @Override
    public void onDestroy() {
        ButterKnife.unbind(this);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @OnClick(R.id.agree)
    public void onAgreeEula() {
        // Agreeing on TERMS switches the title and page to the privacy policy and loads it;
        // agreeing on PRIVACY is the only path that returns RESULT_OK.
        switch (page) {
            case TERMS:
                toolbar.setTitle(getString(R.string.settings_about_line_live_policy));
                buttonContainer.setVisibility(View.GONE);
                page = EulaPage.PRIVACY;
                loadPage(getPageUrl());

                if (!LineCastApp.getProcessLifecycle().isInBackground()) {
                    LineCastApp.getEventTracker().logPage("PPPage");
                }
                break;

            case PRIVACY:
                setResult(Activity.RESULT_OK);
                finish();
                break;
        }
    }

    @OnClick(R.id.cancel)
    public void onDisagreeEula() {
        finish();
    }

    private void loadPage(final String url) {
        webView.loadUrl(url);
    }

    /**
     * Both URLs pass through addLangCountryParams with the same country value; any page other than
     * PRIVACY maps to the terms URL.
     */
    final String getPageUrl() {
        switch (page) {
            case PRIVACY:
                return NoticeUrls.addLangCountryParams(GlobalConfigManager.getInstance().getTermsInfo().getPrivacyPolicyUrl(),
                                                       GlobalConfigManager.getInstance().getCountry2());
            default:
                return NoticeUrls.addLangCountryParams(GlobalConfigManager.getInstance().getTermsInfo().getTermsUrl(),
                                                       GlobalConfigManager.getInstance().getCountry2());
        }
    }

    enum EulaPage {
        TERMS,
        PRIVACY;
    }
}
