/*
 * Hosts a web page inside a P7WebView under a titled toolbar. Callers start it with the Intent
 * from createIntent, and onCreate reads back its "title" and "url" extras. onCreate binds the
 * views through ButterKnife first, then syncs the auth cookie, and only then loads the URL. Back
 * presses walk the page's history before leaving the activity, and activity results are routed
 * back into the page or its file chooser.
 */
package com.linecorp.linecast.ui.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.linecorp.inappbrowser.util.IabUrlHelper;
import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.ui.common.CookieUtil;
import com.linecorp.linecast.ui.common.P7WebView;
import com.linecorp.live.R;

public class P7WebViewActivity extends AppCompatActivity {

    @Bind(R.id.p7webview) P7WebView p7WebView;
    @Bind(R.id.toolbar) Toolbar toolbar;

    /**
     * The extra keys here must match the ones onCreate reads. A missing extra arrives there as
     * null.
     */
    public static Intent createIntent(Context context, String title, String url) {
        Intent intent = new Intent(context, P7WebViewActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        return intent;
    }

    @Override public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_p7webview);

        // Must run after setContentView so that the p7WebView and toolbar fields are filled before
        // the lines below use them.
        ButterKnife.bind(this);

        String title = getIntent().getStringExtra("title");
        String url = getIntent().getStringExtra("url");

        toolbar.setTitle(title);
        toolbar.setNavigationIcon(R.drawable.live_actionbar_back);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        // The cookie sync is done before loadUrl, so it precedes the first page request.
        CookieUtil.syncAuthCookie();
        p7WebView.getWebView().loadUrl(url);
        p7WebView.setActivity(this);
    }

    @Override public void onStart() {
        super.onStart();
    }

    @Override public void onResume() {
        super.onResume();

        // Runs on every resume, so the shared player from LineCastApp is attached to this
        // activity's content root whenever the activity returns to the front.
        LineCastApp.getInstance().getPipPlayer().showMiniPlayer((ViewGroup) findViewById(android.R.id.content));
    }

    @Override public void onBackPressed() {
        if (p7WebView.getWebView().canGoBack()) {
            p7WebView.getWebView().goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For request 10, the returned data is turned into a script by IabUrlHelper and run in the
        // page: evaluateJavascript from KitKat on, loadUrl below it. A non-OK result, missing data
        // or an empty script is ignored.
        if (requestCode == 10) {
            if (resultCode != Activity.RESULT_OK) {
                return;
            }

            if (data == null || data.getData() == null) {
                return;
            }
            String script = IabUrlHelper.resolveScript(this, data.getData());
            if (TextUtils.isEmpty(script)) {
                return;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                p7WebView.getWebView().evaluateJavascript(script, null);
            } else {
                p7WebView.getWebView().loadUrl(script);
            }

        } else if (requestCode == 11) {
            // FileChooserParams.parseResult exists only from Lollipop, so older devices drop the
            // result for request 11.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                return;
            }

            Uri[] results = WebChromeClient.FileChooserParams.parseResult(resultCode, data);
            p7WebView.deliverFileChooserResult(results);
        }
    }
}
