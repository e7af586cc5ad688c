/*
 * Hosts the notice screen by handing each lifecycle callback to a NoticeDialogController, which is
 * created in onCreate. Resume and pause therefore rely on onCreate having run first. On destroy it
 * clears the helper's current-activity reference and drops the controller's view, dialog and
 * notice.
 */
package jp.quatenex.common.android.notice.notification;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import jp.quatenex.common.android.notice.util.NoticeLogger;

public class NoticeNotificationActivity extends Activity {

    private NoticeDialogController controller = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        controller = new NoticeDialogController(this);
        controller.initialize();
    }

    @Override
    protected void onResume() {
        super.onResume();
        controller.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        controller.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NoticeLogger.info("NoticeNotificationActivity onDestroy");
        NotificationHelper.setCurrentActivity(null);
        // The page view is emptied before its reference is dropped. Nulling dialog does not
        // dismiss it; pause, which always runs before destroy, has already done that.
        if (controller.noticeView != null) {
            controller.noticeView.removeAllViews();
        }
        controller.noticeView = null;
        controller.dialog = null;
        controller.currentNotice = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean pressed = false;
        switch (keyCode) {
        // Back is consumed and never closes the activity here. hideNoticeView discards the current
        // page, if one exists, and then shows the next notice or finishes.
        case KeyEvent.KEYCODE_BACK:
            controller.hideNoticeView();
            pressed = true;
            break;

        default:
            break;
        }

        if (pressed) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
