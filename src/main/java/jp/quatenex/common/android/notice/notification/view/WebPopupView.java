/*
 * Shows a web page as a popup over a semi-transparent black backdrop. Three layers are stacked: a
 * nine-patch shadow, the content container, and a white rounded ring drawn over the container's
 * edges. The container holds a WebView, a centred spinner and an ErrorView2. A close button sits
 * at the top right. The view starts hidden, and loadUrl makes it visible before loading. The
 * WebViewClient shows and hides the spinner, shows the error view when a load fails, and sends
 * link taps made after a page has finished loading to PopupView.handleUrl. Close-button clicks and
 * touch releases are passed to eventListener when one is set.
 */
package jp.quatenex.common.android.notice.notification.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import jp.quatenex.common.android.notice.NoticeSdk;
import jp.quatenex.common.android.notice.util3.Logger;
import jp.quatenex.common.android.notice.notification.model.NotificationType;
import jp.quatenex.common.android.notice.resource.PopupImageLoader;
import jp.quatenex.common.android.notice.util2.DimenUtil;

/**
 * 팝업형 이벤트를 표시하기 위한 웹뷰.
 */
public final class WebPopupView extends PopupView {
	/**
	 * Static, so all popups share one logger under the same tag.
	 */
	private static Logger logger = new Logger("LAN-EventPage");
	
	private RelativeLayout container;
	private ProgressBar progressBar;
	private WebView webView;
	private ErrorView2 errorView;

	/**
	 * Set through setId and setType; in the code shown, only shouldOverrideUrlLoading reads them,
	 * copying them into locals. type starts as NotificationType.undefined.
	 */
	private long eventId;
	private NotificationType type = NotificationType.undefined;
	
    private Button closeButton;
    /**
     * 팝업용 웹뷰를 생성함.
     */
    public WebPopupView(Context context) {
        super(context);
        // ARGB colour with alpha 0x88, roughly half-opaque black, so the screen behind stays dimly
        // visible around the popup.
        setBackgroundColor(Color.parseColor("#88000000"));

        container = new RelativeLayout (context);

        LayoutParams containerParamas = 
            new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

        float r = 11;
        // Eight values give an x and y radius for each of the four corners. With the 3-pixel inset
        // and the inner radius of 8, RoundRectShape draws only a 3-pixel white ring. These figures
        // are raw pixels, not dp.
        float[] outerR = new float[] { r, r, r, r, r, r, r, r };
        RectF inset = new RectF(3, 3, 3, 3);
        float[] innerR = new float[] { 8, 8, 8, 8, 8, 8, 8, 8 };

        RoundRectShape rr = 
            new RoundRectShape(outerR, inset, innerR);
        ShapeDrawable border = new ShapeDrawable(rr);
        Paint paint = border.getPaint();
        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(0xFFFFFFFF);

        int paddingTopDp = 20;
        int paddingLeftDp = 15;
        int paddingRightDp = 15;
        int paddingBottomDp = 20;

        // ShadowR = RelativeLayout with the round rect border as background
        RelativeLayout shadowR = new RelativeLayout(context);
        LayoutParams shadowParams =
            new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        shadowParams.leftMargin = DimenUtil.dpToPx(context, paddingLeftDp);
        shadowParams.rightMargin = DimenUtil.dpToPx(context, paddingRightDp);
        shadowParams.bottomMargin = DimenUtil.dpToPx(context, paddingBottomDp);
        shadowParams.topMargin = DimenUtil.dpToPx(context, paddingTopDp);
        shadowR.setBackgroundDrawable(border);

        // container
        containerParamas.leftMargin = DimenUtil.dpToPx(context, paddingLeftDp) + 3;
        containerParamas.rightMargin = DimenUtil.dpToPx(context, paddingRightDp) + 3;
        containerParamas.bottomMargin = DimenUtil.dpToPx(context, paddingBottomDp) + 3;
        containerParamas.topMargin = DimenUtil.dpToPx(context, paddingTopDp) + 3;

        // ShadowView
        int paddingTopShadow = 11;
        int paddingBottomShadow = 11;

        RelativeLayout shadow = new RelativeLayout(context);
        LayoutParams shadowLP = 
            new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        // The shadow layer's margins are smaller than the frame's margins, so the nine-patch
        // shadow extends past the ring on every side.
        shadowLP.topMargin = DimenUtil.dpToPx(context, paddingTopShadow);
        shadowLP.bottomMargin = DimenUtil.dpToPx(context, paddingBottomShadow);
        shadowLP.leftMargin = DimenUtil.dpToPx(context, 6);
        shadowLP.rightMargin = DimenUtil.dpToPx(context, 6);
        shadow.setBackgroundDrawable(
            PopupImageLoader.loadDrawable(context, "images/popup_shadow.9.png"));

        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);

        RelativeLayout.LayoutParams lp =
            new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);

        progressBar.setIndeterminate(true);

        webView = new WebView(context);

        RelativeLayout.LayoutParams wlp =
            new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);

        // webView
        container.addView(webView, wlp);
        // progress
        container.addView(progressBar, lp);

        // errorview
        errorView = new ErrorView2(context);
        // Added after the WebView and spinner, so when visible it covers both; it stays hidden
        // until onReceivedError shows it.
        container.addView(errorView, new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));

        errorView.setReloadOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloads the same page and hides the error view; onReceivedError shows it again
                // if the retry also fails.
                webView.reload();
                errorView.setVisibility(View.GONE);
            }
        });
        errorView.setVisibility(View.GONE);
        
        // main
        addView(shadow, shadowLP);
        addView(container, containerParamas);
        addView(shadowR, shadowParams);

        closeButton = new Button(context);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (eventListener != null) {
                    eventListener.onClose();
                }
            }
        });

        Drawable background = new ButtonStateDrawable(context, "images/btn_close_normal.png", "images/btn_close_pressed.png");
        closeButton.setBackgroundDrawable(background);

        // Add close button
        int topMargin = DimenUtil.dpToPx(context, 5);
        int rightMargin = DimenUtil.dpToPx(context, 0);
        RelativeLayout.LayoutParams closeLa = new RelativeLayout.LayoutParams(
            DimenUtil.dpToPx(context, 52), DimenUtil.dpToPx(context, 52));
        closeLa.rightMargin = rightMargin;
        closeLa.topMargin = topMargin;
        // A 52 dp square aligned to the popup's right edge and 5 dp from its top, so it overlaps
        // the frame's top-right corner.
        closeLa.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        addView(closeButton, closeLa);

        WebSettings ws = webView.getSettings();
        ws.setJavaScriptEnabled(true);

        webView.setWebChromeClient(new WebChromeClient());

        webView.setWebViewClient(new WebViewClient() {
            // Starts true and is false only between onPageStarted and onPageFinished. That lets
            // loads and redirects while a page is loading go ahead in the WebView, and intercepts
            // only navigation that starts after the page has finished.
            private boolean pageFinished = true;
            
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                logger.log("onPageStarted " + url);
                super.onPageStarted(view, url, favicon);
                pageFinished = false;
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                logger.log("onPageFinished " + url);
                super.onPageFinished(view, url);
                pageFinished = true;
                progressBar.setVisibility(View.GONE);

            }
            
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                logger.log("shouldOverrideUrlLoading " + url);
                super.shouldOverrideUrlLoading(view, url);
                if (!pageFinished) {
                    // Returning false lets the WebView load this URL itself, so redirects keep
                    // working.
                    return false;
                }
                
                // 리스너 유무만 확인하며, 여기서 콜백은 호출하지 않음
                if (NoticeSdk.getListener() != null) {
                    long id = eventId;
                    NotificationType popupType = type;
                }
                
                // Returning true afterwards stops the WebView from navigating, so the popup keeps
                // showing its page while handleUrl deals with the link.
                handleUrl(view, url);
                
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                    String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                
                // Only the error view is shown here; the spinner is hidden only by onPageFinished.
                errorView.setVisibility(View.VISIBLE);
            }
        });
        
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // Taking focus lets the page receive keyboard input, such as typing into form fields.
        webView.requestFocus();
        webView.setFocusable(true);
        webView.setFocusableInTouchMode(true);

        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                // Acts only when the finger is lifted: it takes focus back if another view has it,
                // then reports the touch.
                if (action == MotionEvent.ACTION_UP) {
                    if(!v.hasFocus()) {
                        v.requestFocus();
                    }
                    if (eventListener != null) {
                        eventListener.onTouch();
                    }
                }
                // Returning false lets the WebView still handle the touch itself, for scrolling
                // and link clicks.
                return false;
            }
        });
        
        // Hidden until loadUrl is called, so a popup built but never loaded never shows.
        setVisibility(View.GONE);
    }
    
    /**
     * 팝업에서 지원하는 이벤트 아이디를 설정한다.
     */
    public void setId(long eventId) {
        // Takes a long, so this is an overload of View.setId(int) and does not change the view's
        // own id.
        this.eventId = eventId;
    }
   
    /**
     * 팝업에서 지원하는 이벤트 타입을 설정한다.
     */
    public void setType(NotificationType type) {
        this.type = type;
    }

	@Override
	public void loadUrl(String url) {
		// Made visible before loading starts so the spinner, which onPageStarted shows, can be
		// seen while the page loads.
		setVisibility(View.VISIBLE);
        webView.loadUrl(url);
	}
}
