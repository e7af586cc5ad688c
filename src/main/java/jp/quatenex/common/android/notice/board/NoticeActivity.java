/*
 * Default activity that hosts a board page and hands its work to a BoardHelper. onCreate loads the
 * BoardInfo, sets the WebView client, builds the top bar and content, and loads the page, in that
 * order because each step reads the result of an earlier one. The lifecycle callbacks start and
 * stop cookie sync, prune expired cookies, and destroy the WebView. Back presses go through
 * WebView history, and file-chooser results go to the helper's callbacks.
 */
package jp.quatenex.common.android.notice.board;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import jp.quatenex.common.android.notice.NoticeSdk;
import jp.quatenex.common.android.notice.board.model.BoardInfo;
import jp.quatenex.common.android.notice.util3.Logger;
import jp.quatenex.common.android.notice.model.AccountInfo;
import jp.quatenex.common.android.notice.util2.WebCookieUtil;
import jp.quatenex.common.android.notice.util2.WebInquiryHelper;

public class NoticeActivity extends Activity {
	
	protected BoardInfo board;
	
	protected BoardHelper helper;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		helper = new BoardHelper(this);
		
		// The board is loaded first so that addTopBar can read its title and header image.
		board = helper.loadBoard();
        
        if (helper != null) {
        	// This must come before attachContent, because the WebView takes the client only when
        	// it is created.
        	helper.setWebViewClient(createWebViewClient());
        }
		 
		// Goes through the overridable addTopBar, so a subclass can change or drop the bar.
		addTopBar(helper.createRootLayout());
        
        if (helper != null) {
        	helper.attachContent();
        }
        
		if (helper != null) {
			helper.loadPage();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		if (helper != null) {
			helper.resumeWebView();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		if (helper != null) {
			CookieSyncManager cookieSyncManager = WebCookieUtil.getCookieSyncManager();
			if (cookieSyncManager != null) {
				cookieSyncManager.stopSync();
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		if (helper != null) {
			// Removes expired cookies, then clears the shared cookie manager reference.
			if (WebCookieUtil.cookieManager != null) {
				WebCookieUtil.cookieManager.removeExpiredCookie();
			}
			WebCookieUtil.cookieManager = null;
		}
	}

	@Override
	public void onBackPressed() {
		// sub 페이지 등, 앞 페이지로 돌아갈 수 있을 경우 처리한다.
		// 돌아갈 수 없다면 Activity 종료
		if(helper.goBackIfPossible()) {
			return;
		}
		
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (helper != null) {
			helper.destroy();
		}
	}
	
	/**
	 * The default bar comes from the helper; subclasses may override this method to change it.
	 */
	public void addTopBar(LinearLayout parent) {
		if (helper != null) {
			helper.addTopBar(parent);
		}
	}

	/**
	 * Subclasses may override this to supply a different client; it is set before the WebView is
	 * created.
	 */
	public NoticeWebViewClient createWebViewClient() {
		return new NoticeWebViewClient();
	}
	
	/**
	 * 웹뷰 기본 콜백 클라이언트 
	 */
	public class NoticeWebViewClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			if (helper != null) {
				Logger.debug("onPageStarted : " + url);
			}
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			if (helper != null) {
				Logger.debug("onPageFinished : " + url);

				Logger.debug("try to applyCS20Form " + url);

				// On a contact page with the CS form enabled, fills the inquiry form from the
				// account info; with no account info, empty strings are passed.
				if (NoticeSdk.isCsFormEnabled() && WebInquiryHelper.isContactUrl(url)) {
					AccountInfo csFormData = NoticeSdk.getAccountInfo();
					if (csFormData == null) {
						csFormData = new AccountInfo("", "", "", "", "");
					}

					Logger.debug("applyCS20Form csFormData " + csFormData);

					WebInquiryHelper.fillInquiryForm(view,
							csFormData.mid,
							csFormData.phoneNumber,
							csFormData.email,
							csFormData.userHash,
							csFormData.udid);
				}

			}
			super.onPageFinished(view, url);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// handleUrl makes the decision, and true keeps the WebView from loading the URL
			// itself.
			super.shouldOverrideUrlLoading(view, url);
			
			return helper.handleUrl(view, url);
		}

		@Override
		public void onReceivedError(WebView view,
				int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			if (helper != null) {
				helper.onPageError(errorCode, description, failingUrl);
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (helper != null) {
			// Request code 1 delivers a single Uri, which is null when the pick is cancelled or
			// returns no data, and then clears the callback so it is answered once. Request code
			// 100 matches onShowFileChooser, and parseResult turns the result into a Uri array.
			if (requestCode == 1) {
				if (helper.fileCallback == null) {
					return;
				}

				Uri result = null;

				if (data != null && resultCode == Activity.RESULT_OK) {
					result = data.getData();
				}

				helper.fileCallback.onReceiveValue(result);
				helper.fileCallback = null;
				return;
			}
			if (requestCode == 100 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
					&& helper.filesCallback != null) {
				Uri[] results = WebChromeClient.FileChooserParams.parseResult(resultCode, data);
				helper.filesCallback.onReceiveValue(results);
			}
		}
	}
}
