/*
 * Builds and drives the WebView screen for a board. Static start methods pack the category and an
 * openType (0 for the list, 1 for a single document) into an Intent. An Activity then uses an
 * instance to load the BoardInfo, build a top bar and a FrameLayout holding the WebView under an
 * error view, and load a URL assembled from SDK, device and intent values. Link clicks go through
 * handleUrl, load failures reveal the error view, and a nested chrome client shows JS alerts and
 * file choosers. setWebViewClient must run before the content is built, because configureWebView
 * reads the field only when the WebView is created.
 */
package jp.quatenex.common.android.notice.board;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Map;

import jp.quatenex.common.android.notice.NoticeSdk;
import jp.quatenex.common.android.notice.board.model.BoardInfo;
import jp.quatenex.common.android.notice.util3.Logger;
import jp.quatenex.common.android.notice.model.LanSchemePair;
import jp.quatenex.common.android.notice.model.ResultFlag;
import jp.quatenex.common.android.notice.model.ServerType;
import jp.quatenex.common.android.notice.notification.view.ErrorView2;
import jp.quatenex.common.android.notice.request.NoticeUrls;
import jp.quatenex.common.android.notice.resource.PopupImageLoader;
import jp.quatenex.common.android.notice.util2.DeviceInfo2;
import jp.quatenex.common.android.notice.util2.DimenUtil;
import jp.quatenex.common.android.notice.util2.LanLinkUtil;
import jp.quatenex.common.android.notice.util2.StringUtil;
import jp.quatenex.common.android.notice.util2.WebCookieUtil;

public final class BoardHelper {
	
	protected Activity activity;
	
	protected BoardInfo board;
	
	protected LinearLayout rootLayout;
	protected WebView webView;
	
	/**
	 * This client is handed to each new WebView by configureWebView; it stays null until
	 * setWebViewClient is called.
	 */
	protected WebViewClient webViewClient;
	protected ErrorView2 errorView;
	
	/**
	 * These are pending file-chooser callbacks; NoticeActivity.onActivityResult passes the picked
	 * single Uri (request code 1) or Uri array (request code 100) to them.
	 */
	ValueCallback<Uri> fileCallback;
	ValueCallback<Uri[]> filesCallback;
	
	Logger log = new Logger("LAN-Board");

	public BoardHelper(Activity activity) {
		this.activity = activity;
	}

	/**
	 * openType 0 makes loadPage build the list view, and a non-zero timestamp becomes a timestamp
	 * query parameter. FLAG_ACTIVITY_NEW_TASK lets the start work from a non-Activity context such
	 * as the SDK context.
	 */
	public static void startWithTimestamp(Context context, String category, long timestamp) {
		Intent intent = new Intent(NoticeSdk.getContext(), NoticeConfig.getActivityClass());
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("openType", 0);
		intent.putExtra("category", category);
		intent.putExtra("timestamp", timestamp);
		context.startActivity(intent);
	}
	
	/**
	 * openType 1 makes loadPage add a document or content id instead of the list parameters.
	 */
	public static void startWithDocument(Context context, String category, String documentId) {
		Intent intent = new Intent(NoticeSdk.getContext(), NoticeConfig.getActivityClass());
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("openType", 1);
		intent.putExtra("category", category);
		intent.putExtra("documentId", documentId);
		context.startActivity(intent);
	}
	
	/**
	 * Needs an extras Bundle with a category; when the Intent has no extras, getExtras returns
	 * null and this throws.
	 */
	public final BoardInfo loadBoard() {
		Intent intent = activity.getIntent();
		Bundle bundle = intent.getExtras();
		String category=  bundle.getString("category");
		
		board = BoardCache.getBoard(category);
		
		return board;
	}
	
	public final void setWebViewClient(WebViewClient webViewClient) {
		this.webViewClient = webViewClient;
	}
	
	/**
	 * Reads openType, category, documentId, timestamp and contentId from the launching Intent,
	 * makes sure a BoardInfo and a layout exist, and loads the base URL plus a query string. The
	 * base URL is the help board's PC view, a terms page on a domain picked by server type, result
	 * flag and China mode, or the category's document URL.
	 */
	public final void loadPage() {
		// 페이지 방향 고정
		int orientation = NoticeConfig.getOrientation(); 
        // Only the fixed portrait and landscape values are applied; the default -1 and any other
        // value leave the orientation as declared.
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        		|| orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
        	activity.setRequestedOrientation(orientation);
        }
		
		Intent intent = activity.getIntent();
		Bundle bundle = intent.getExtras();
		int openType = bundle.getInt("openType", 0);
		String category=  bundle.getString("category");
		String documentId = bundle.getString("documentId");
		final long timestamp = bundle.getLong("timestamp", 0);
		String contentId = bundle.getString("contentId");
		
		String url;
        
		if (board == null) {
			board = BoardCache.getBoard(category);
		}
		
        WebCookieUtil.createCookieSyncInstance(activity);
        
        // 컨텐츠 생성
        if (rootLayout == null) {
            // This runs only when the caller has not built the layout; NoticeActivity builds it in
            // onCreate before calling loadPage, so there setContentView reuses that layout.
            createRootLayout();
    		addTopBar(rootLayout);
        	buildContent(rootLayout);  
        }
     	
		activity.setContentView(rootLayout);
		
		// 게시판형식에 따라 path 지정.
		if (category.equals("help")) {
			// 도움말 페이지의 경우 PC view 용 주소를 로딩한다.
			url = NoticeUrls.platformUrl(board.pcView);
		} else if (category.equals("terms")) {
			StringBuilder sb = new StringBuilder();
			String domain = "";
			ServerType server = NoticeSdk.getServerType();
			switch (server) {
				case ALPHA:
					domain =  NoticeSdk.getResultFlag() == ResultFlag.SECONDARY ?
							"terms.alpha.service.example" : "terms2.alpha.service.example";
					break;
				case SANDBOX:
					domain = "terms3rd.sandbox.service.example";
					break;
				case BETA:
					domain = NoticeSdk.getResultFlag() == ResultFlag.SECONDARY ?
							"terms.beta.service.example" : "terms2.beta.service.example";
					break;
				default:
					domain = NoticeSdk.getResultFlag() == ResultFlag.SECONDARY ?
							"terms.service.example" : "terms2.service.example";
			}
			// China mode replaces the domain chosen above: REAL gets one host, and every other
			// server type gets the other.
			if (NoticeSdk.isChinaMode()) {
				switch (server) {
					case REAL:
						domain = "terms2-cn.partner.example";
						break;
					case ALPHA:
					case SANDBOX:
					case BETA:
					default:
						domain = "terms2-cn-beta.partner.example";
						break;
				}
			}
			sb.append("https://" + domain);
			sb.append(String.format("/%s/android/%s/sp", NoticeSdk.getAppId(), documentId));
			url = sb.toString();
		} else {
			url = NoticeUrls.documentUrl(category);	
		} 
		
		// Every URL gets the same leading parameters: the first is prefixed with "?" and the rest
		// with "&". For example, language "ja" and country "JP" start the query as
		// ?lang=ja&country=JP.
		StringBuilder sb = new StringBuilder();
		sb.append("?");
		sb.append(formatParam("lang", NoticeSdk.getLanguage()));
		sb.append("&");
		sb.append(formatParam("country", NoticeSdk.getCountry()));
		sb.append("&");
		sb.append(formatParam("platformVer", StringUtil.truncateVersion(DeviceInfo2
				.getPlatformVersion())));
		sb.append("&");
		sb.append(formatParam("appVer", StringUtil.truncateVersion(DeviceInfo2
				.getAppVersion())));
		sb.append("&");
		sb.append(formatParam("device", DeviceInfo2.getDevice()));
		sb.append("&");
		sb.append(formatParam("userHash", NoticeUrls.userHash()));
		if (NoticeSdk.isNewUser()) {
			sb.append("&");
			sb.append(formatParam("isNewly", "true"));
		}
		
		// In the list view, a timestamp of 0 (never opened before) leaves out the timestamp
		// parameter.
		if (openType == 0) {
			// 목록
			sb.append("&");
			sb.append(formatParam("size", board.listSize + ""));
			// 게시판형식에 따라 new 표시 기간 추가 
			sb.append("&");
			sb.append(formatParam("newTerm", board.newMarkTerm + ""));
			if (timestamp != 0) {
				sb.append("&");
				sb.append(formatParam("timestamp", String.valueOf(timestamp)));
			}
		} else {
			
			// Help pages pass documentId under the contentId key. For other boards, a non-empty
			// contentId extra, which neither start method here sets, takes the place of
			// documentId.
			if (category.equals("help")) {
				// 개별문서
				sb.append("&");
				sb.append(formatParam("contentId", String.valueOf(documentId)));
			} else if (contentId != null && contentId.length() > 0) {
				sb.append("&");
				sb.append(formatParam("contentId", contentId));
				if (timestamp != 0) {
					sb.append("&");
					sb.append(formatParam("timestamp", String.valueOf(timestamp)));
				}
			} else {
				// 개별문서
				sb.append("&");
				sb.append(formatParam("documentId", String.valueOf(documentId)));	
			}
		}
		
		// Extra SDK parameters are appended last, after all built-in keys.
		appendExtraParams(sb);
		
		url += sb.toString();
		webView.loadUrl(url);
	}
	
	/**
	 * Restarts cookie sync when a sync manager exists and resumes WebView timers; it needs
	 * webView, so it must run after the content is built.
	 */
	public final void resumeWebView() {
		CookieSyncManager cookieSyncManager = WebCookieUtil.getCookieSyncManager();
		if (cookieSyncManager != null) {
			cookieSyncManager.startSync();
		}
		webView.resumeTimers();
	}

	/**
	 * Destroys the WebView and drops the layout, so a later loadPage builds a fresh layout and
	 * WebView.
	 */
	public final void destroy() {
		if (webView != null) {
			webView.destroy();
		}
		webView = null;

		rootLayout = null;
		
		Logger.debug("onDestroy");
	}

	/**
	 * Hides the error view before going back, so an earlier error overlay does not cover the
	 * previous page. A false result tells the caller to handle Back itself.
	 */
	public final boolean goBackIfPossible() {
		if (webView.canGoBack()) {
			errorView.setVisibility(View.GONE);
			webView.goBack();
			return true;
		}
		return false;
	}
	
	/**
	 * 루트 레이아웃 생성 
	 */
	public final LinearLayout createRootLayout() {
		rootLayout = new LinearLayout(activity);
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		return rootLayout;
	}

	/**
	 * Adds the WebView and error view under the current root layout, so createRootLayout must have
	 * run first.
	 */
	public final void attachContent() {
		buildContent(rootLayout);
	}

	/**
	 * 컨텐츠 생성
	 */
	private void buildContent(LinearLayout rootLayout) {
        // 웹뷰 추가
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
		FrameLayout frameLayout = new FrameLayout(activity);
		addWebView(frameLayout);
		// The error view is added after the WebView, so in the FrameLayout it draws on top and
		// covers the page when visible.
		addErrorView(frameLayout);
		rootLayout.addView(frameLayout, layoutParams);
	}
	
    /**
     * 탑 레이아웃 생성
     */
    public final void addTopBar(LinearLayout rootLayout) {
		// Title and background come from board, so loadBoard or loadPage must have set it first.
		BoardInfo boardInfo = board;
		String title = boardInfo.headerTitle;

		// Read ResourceId 
		// falls back to the default image if the resource does not exist.
		Drawable background = null;
		int resId = board.headerResId;
		// A zero resource id or a missing resource falls back to the bundled top bar image.
		if (resId != 0) {
			try {
				background = activity.getResources().getDrawable(resId);
			} catch (Resources.NotFoundException e) {
				// take default.
			}
		}
		if (background == null) {
			background = PopupImageLoader.loadDrawable(activity, "images/img_topbar_bg.9.png");
		}
		
        // The bar height is 42.67 dp converted to pixels for this device, and the title is
        // centered in the bar.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, DimenUtil.dpToPx(activity, 42.67));
        RelativeLayout topLayout = new RelativeLayout(activity);
        topLayout.setBackgroundDrawable(background);
		
        RelativeLayout.LayoutParams labelParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		labelParams.addRule(RelativeLayout.CENTER_IN_PARENT);
				
        TextView textView = new TextView(activity);
        textView.setText(title);
        textView.setTextSize(18.67f);
        textView.setTextColor(Color.parseColor("#ffffff"));
        textView.setTypeface(null, Typeface.BOLD);
        textView.setShadowLayer(1, 0, 1, Color.parseColor("#181E2A"));
        topLayout.addView(textView, labelParams);
        
        rootLayout.addView(topLayout, layoutParams);
    }
    
    /**
     * Example: formatParam("device", "Pixel 7") gives device=Pixel%207, because Uri.encode
     * percent-escapes the space.
     */
    private static String formatParam(String key, String value) {
    	return key + "=" + Uri.encode(value);
    }

	/**
	 * The return value follows shouldOverrideUrlLoading: true means the WebView does not load the
	 * URL itself. Only https links that are not PDFs return false and load in place. PDFs and http
	 * links open in a browser, market links open in the current task, and any unmatched URL goes
	 * to the listener.
	 */
	public final boolean handleUrl(WebView view, String url) {
		Logger.debug("shouldOverrideUrlLoading : " + url);

		if (LanLinkUtil.isHttpsUri(Uri.parse(url))) {
			if (LanLinkUtil.isPdfUri(Uri.parse(url))) {
				Context context = view.getContext();
				LanLinkUtil.sendToBrowser(context, url);
				return true;
			}

			return false;
		}

		if (LanLinkUtil.isHttpUri(Uri.parse(url))) {
			Context context = view.getContext();
			LanLinkUtil.sendToBrowser(context, url);
			return true;
		}

		if (LanLinkUtil.isMarketUri(Uri.parse(url))) {
			Context context = view.getContext();

			LanLinkUtil.sendToBrowserInCurrentTask(context, url);
			return true;
		}

		// LAN-scheme links choose an action from the parsed host: open the query in a browser, set
		// cookies and load it in this WebView, finish the activity, or pass the rebuilt URL to the
		// listener. A link that cannot be parsed is consumed with no action.
		if (LanLinkUtil.isLanUri(Uri.parse(url))) {
			LanSchemePair lanSchemePair = LanLinkUtil.parseLanScheme(url);

			if (lanSchemePair == null) {
				Logger.debug("LanSchmePair null url:" + url);
				return true;
			}

			if (LanLinkUtil.isBrowserType(lanSchemePair.host)) {
				Context context = view.getContext();
				LanLinkUtil.sendToBrowser(context, lanSchemePair.query);
			} else if (LanLinkUtil.isUserInfoType(lanSchemePair.host)) {
				LanLinkUtil.setCookieAndLoad(view, lanSchemePair.query);
			} else if (LanLinkUtil.isCloseType(lanSchemePair.host)) {
				activity.finish();
			} else {
				String notifyUrl = lanSchemePair.buildUrl();
				LanLinkUtil.notifyListener(notifyUrl);
			}

			return true;
		}

		LanLinkUtil.notifyListener(url);
		return true;
	}

	/**
	 * The error view stays over the WebView until its reload button or goBackIfPossible hides it.
	 */
	public final void onPageError(int errorCode, String description, String failingUrl) {
		Logger.debug("onReceivedError : " + errorCode + " " + description + " url:" + failingUrl);
		errorView.setVisibility(View.VISIBLE);
	}
    
	/**
	 * 웹뷰 생성
	 * @param rootLayout
	 */
	private void addWebView(FrameLayout rootLayout) {
		webView = new WebView(activity);
		configureWebView();

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		rootLayout.addView(webView, layoutParams);
	}
	
	private void addErrorView(FrameLayout parent) {
		errorView = new ErrorView2(activity);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
		parent.addView(errorView, layoutParams);
		// A reload click reloads the current WebView page and hides the overlay.
		errorView.setReloadOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				webView.reload();
				errorView.setVisibility(View.GONE);
			}
		});
		// The error view starts hidden, so it shows only after onPageError.
		errorView.setVisibility(View.GONE);
	}

	private void configureWebView() {
	    // JavaScript is enabled for the board pages; the chrome client set next handles alerts and
	    // file choosers.
	    webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebChromeClient(new BoardChromeClient());
		webView.setWebViewClient(webViewClient);
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
	}

	/**
	 * Entries are appended in the map's iteration order, and a null map adds nothing.
	 */
	private static void appendExtraParams(StringBuilder sb) {
		Map<String, String> map = NoticeSdk.getExtraParams();

		if (map != null) {
			for (String key : map.keySet()) {
				sb.append("&");
				sb.append(formatParam(key, map.get(key)));
			}
		}
    }

	/**
	 * Shows page alerts as native dialogs and starts the system file picker for file inputs, using
	 * the enclosing helper's activity and callback fields.
	 */
	public final class BoardChromeClient extends WebChromeClient {
		
		@Override
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
			
			// Dialogs are built on the parent Activity. When there is none, or it is finishing or
			// restricted, returning false leaves the alert to the WebView's default handling.
			Activity top = activity.getParent();
			if(top == null || top.isFinishing() || top.isRestricted()){
				return false;
	        }
			
	        /*
	         * add a dialog to be shown.
	         */
	        try {
		        // The OK button confirms the JsResult so the page's script can continue.
		        new AlertDialog.Builder(top)
		        .setMessage(message)
		        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
		            @Override
		            public void onClick(DialogInterface dlg, int sumthin) {
		                // process confirm
		                result.confirm();
		            }
		        }).setCancelable(true).create().show();
	        } catch (Exception e){}
	        
	        /*
	         * return true, the dialog is handled here.
	         */
	        return true;
		}
		
		/**
		 * Stores the callback for NoticeActivity.onActivityResult, which matches request code 100;
		 * on versions below Lollipop it returns false without starting a picker.
		 */
		@TargetApi(Build.VERSION_CODES.LOLLIPOP)
		@Override
		public boolean onShowFileChooser(WebView webView,
				ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
			Logger.debug("onShowFileChooser ");

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				filesCallback = filePathCallback;
				if (activity != null) {
					activity.startActivityForResult(fileChooserParams.createIntent(), 100);
				}
				return true;
			} else {
				return false;
			}
		}
	}
}
