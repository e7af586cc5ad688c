/*
 * Customizes the notice board screen of the NoticeActivity base class: it inflates a title bar
 * showing the board's header title with back navigation, and supplies its own web view client.
 * That client sends URLs that UriRouter recognizes to a fresh task and closes the board, shows an
 * update toast for app-scheme links it cannot route, and injects the in-app browser script after
 * each page finishes loading.
 */
package com.linecorp.linecast.ui.setting;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import com.linecorp.inappbrowser.util.IabUrlHelper;
import com.linecorp.linecast.logging.Logger;
import com.linecorp.linecast.ui.UriRouter;
import com.linecorp.linecast.ui.common.UiUtil;
import com.linecorp.live.R;

import jp.quatenex.common.android.notice.board.NoticeActivity;

public class CustomBoardActivity extends NoticeActivity {

    @Override
    public final NoticeWebViewClient createWebViewClient() {
        return new BoardWebViewClient();
    }

    @Override
    public final void addTopBar(LinearLayout topBarlayout) {
        View.inflate(this, R.layout.lan_title_bar, topBarlayout);

        Toolbar toolbar = topBarlayout.findViewById(R.id.toolbar);
        // board comes from the base class and supplies the title text.
        toolbar.setTitle(board.headerTitle);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View v) {
                CustomBoardActivity.this.onBackPressed();
            }

        });
    }

    final class BoardWebViewClient extends NoticeWebViewClient {

        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.logDebug("shouldOverrideUrlLoading.. url=" + url);

            if (!TextUtils.isEmpty(url)) {
                UriRouter route = new UriRouter(Uri.parse(url));
                if (route.isKnown()) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    // NEW_TASK together with CLEAR_TASK starts the routed screen in a new task and
                    // clears the existing one, and finish then closes the board itself.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                } else {
                    if (route.isAppScheme()) {
                        UiUtil.showToast(getString(R.string.linelivede_generic_toast_pleaseupdate));
                    }
                }
            }

            // Whether the WebView still loads the URL is left to the base class, including for
            // URLs that were routed above.
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public final void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);

            Logger.logDebug("url=" + url);
            // Runs after the base handling on every finished page, so each newly loaded page gets
            // the script.
            IabUrlHelper.injectJavaScript(webView, url);
        }

    }
}
