package jp.quatenex.common.android.notice.notification.view;

import android.content.Context;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import jp.quatenex.common.android.notice.util2.LanLinkUtil;

/**
 * 각종 PopupView의 부모 클래스로 이벤트 리스너 함수를 정의함.
 */
public abstract class PopupView extends RelativeLayout {
    public PopupView(Context context) {
    	super(context, null);
	}

	public interface Listener {
        /**
         * 팝업 닫기.
         */
        public void onClose();
        
        /**
         * 팝업이 터치 되었을때.
         */
        public void onTouch();
    }

    public Listener eventListener = null;

    /**
     * URL 로드.
     * 
     * @param url 팝업으로 출력할 URL
     */
    public abstract void loadUrl(String url);
    
    /**
     * 팝업 이벤트를 수신할 리스너를 설정한다.
     * 
     * @param listener 리스너
     */
    public void setEventListener(Listener listener) {
        this.eventListener = listener;
    }
    
    /**
     * Order matters: a LAN URL is opened first, then a LAN scheme is handled, and only if neither
     * consumes the URL are listeners notified.
     */
    public static void handleUrl(WebView view, String url) {
        if (LanLinkUtil.openLanUrl(view.getContext(), url)) {
            return;
        }
        
        if (LanLinkUtil.handleLanScheme(view.getContext(), url)) {
            return;
        }

    	LanLinkUtil.notifyListener(url);
    }
}
