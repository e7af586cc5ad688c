/*
 * Decides which queued notice the host activity shows and what each of its buttons does. resume
 * marks the app as foreground and calls showNextNotice. That method takes the first queued notice
 * that NoticeFilter still allows as a popup and shows it either as a full-screen page view or as
 * a dialog built for its type. When nothing is left, it finishes the activity. Closing buttons
 * record the notice, remove it from the shared ServerTime2 list and recurse, so the queue drains
 * one notice per user action. Maintenance and force-update actions instead send the task to the
 * back and report through NoticeSdk.onNoticeFinished.
 */
package jp.quatenex.common.android.notice.notification;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.List;

import jp.quatenex.common.android.notice.NoticeClient;
import jp.quatenex.common.android.notice.NoticeSdk;
import jp.quatenex.common.android.notice.notification.data.ServerTime2;
import jp.quatenex.common.android.notice.notification.filter.NoticeFilter;
import jp.quatenex.common.android.notice.notification.model.Notification2;
import jp.quatenex.common.android.notice.notification.model.NotificationType;
import jp.quatenex.common.android.notice.notification.view.AlertDialogWrapper;
import jp.quatenex.common.android.notice.notification.view.DialogBuilder;
import jp.quatenex.common.android.notice.notification.view.WebPopupView;
import jp.quatenex.common.android.notice.notification.view.PopupView;
import jp.quatenex.common.android.notice.resource.NoticeStringLoader;
import jp.quatenex.common.android.notice.util.NoticeLogger;
import jp.quatenex.common.android.notice.util2.LanLinkUtil;
import jp.quatenex.common.android.notice.util3.StringUtils;

public final class NoticeDialogController {

    static NoticeLogger log = new NoticeLogger("LAN-Activity");

    private Activity activity = null;
    
    /**
     * The notice currently on screen. The page listener and hideNoticeView record and remove this
     * one, so it is set before any page view is built.
     */
    Notification2 currentNotice = null;

    /**
     * The last dialog built for showing. pause dismisses it, and the activity nulls it on destroy.
     */
    Dialog dialog = null;

    /**
     * Set only for page-type notices. hideNoticeView checks it for null to decide whether there is
     * a page to discard.
     */
    PopupView noticeView = null;

    /**
     * True only when resume itself switched the helper from background to foreground. pause clears
     * it, and updateNotifications reads it.
     */
    private boolean isShowingResumed = false;

    public NoticeDialogController(Activity activity) {
        this.activity = activity;
    }

    /**
     * Must run before resume. The orientation from NoticeConfig is applied only when it is
     * something other than UNSPECIFIED.
     */
    public final void initialize() {
        NoticeLogger.info("NoticeNotificationActivity onCreate");
        NotificationHelper.setForeground(true);

        NotificationHelper.setCurrentActivity(activity);

        int orientation = NoticeConfig.getOrientation();
        if (orientation != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
            activity.setRequestedOrientation(orientation);
        }
    }

    public final void resume() {
        NoticeLogger.info("NoticeNotificationActivity onResume");
        // Right after initialize the helper already reports foreground, so the first resume leaves
        // isShowingResumed false. After pause has set foreground to false, the next resume sets it
        // true.
        if (!NotificationHelper.isForeground()) {
            NotificationHelper.setForeground(true);
            isShowingResumed = true;
        }

        List<Notification2> noticeList = ServerTime2.getNotices();
        // A null or empty queue finishes the activity before any notice work starts.
        if (noticeList == null || noticeList.isEmpty()) {
            finishActivity();
            return;
        }

        NoticeLogger.info("onResume noticeList cnt:" + noticeList.size());
        showNextNotice();
    }

    public final void pause() {
        NoticeLogger.info("NoticeNotificationActivity onPause");
        NotificationHelper.setForeground(false);
        isShowingResumed = false;

        // Dismiss does not fire the cancel or button listeners, so the notice stays queued and the
        // next resume rebuilds and shows it again.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private synchronized void showNextNotice() {
        List<Notification2> noticeList = ServerTime2.getNotices();
        if (noticeList == null || noticeList.isEmpty()) {
            finishActivity();
            return;
        }

        Notification2 popupNotice = null;
        // Picks the first notice, in queue order, whose start/end window NoticeFilter accepts for
        // POPUP. For example, if the first of three notices is rejected and the second is
        // accepted, the second is shown and the others stay queued.
        for (Notification2 notice : noticeList) {
            if (NoticeFilter.isWithinPeriod(notice.open, notice.close, NoticeFilter.TimeCheckMode.OPEN_AND_CLOSE)) {
                popupNotice = notice;
                break;
            }
        }

        // Notices that fail the history check are not removed; the activity simply finishes.
        if (popupNotice == null) {
            finishActivity();
            return;
        }

        NoticeLogger.info("show notice id:" + popupNotice.id + " type:" + NotificationType.parse(popupNotice.type) + " title:" + popupNotice.title);
        currentNotice = popupNotice;

        Dialog noticeDialog = null;

        NotificationType type = NotificationType.parse(popupNotice.type);
        switch (type) {
        // banner2 notices are never shown here. Each is removed and the method recurses, so three
        // leading banner2 notices cost three recursive calls before a real notice is handled.
        case banner2:
            ServerTime2.getNotices().remove(popupNotice);
            showNextNotice();
            return;

        // A page notice replaces the activity's content view instead of using a dialog, and
        // returns before the dialog.show step.
        case page:
            if (noticeView != null) {
                noticeView.removeAllViews();
            }
            final String noticeId = String.valueOf(popupNotice.id);
            noticeView = new WebPopupView(activity);
            ((WebPopupView) noticeView).setId(popupNotice.id);
            ((WebPopupView) noticeView).setType(NotificationType.parse(popupNotice.type));

            // onHide goes through hideNoticeView, which also advances to the next notice.
            // onDismiss only records and removes. The logged flag keeps the "notice" log to at
            // most once per listener, even if onDismiss fires again.
            PopupView.Listener viewListener = new PopupView.Listener() {
            	boolean logged = false;

                @Override
                public void onClose() {
                    hideNoticeView();
                }

                @Override
                public void onTouch() {
                    discardCurrentNotice();
                    if (!logged) {
                        logged = true;
                        if (NoticeConfig.isEnabled()) {
                            NoticeClient.sendLog("notice", noticeId);
                        }
                    }
                }
            };
            noticeView.setEventListener(viewListener);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            // The view is attached before setContent receives the notice content.
            activity.setContentView(noticeView, params);
            noticeView.loadUrl(popupNotice.contentUrl);

            // Sent every time the page is built, which includes each resume while the notice is
            // still first in the queue.
            if (NoticeConfig.isEnabled()) {
                NoticeClient.sendLog("showNotice", noticeId);
            }

            if (NoticeSdk.getHandler() != null) {
                NotificationType.parse(popupNotice.type);
            }
            return;

        default:
            // Every other type becomes a dialog. forceupdate and maintenance first call
            // updateNotifications.
            NotificationType popupType = NotificationType.parse(popupNotice.type);
            switch (popupType) {
            case forceupdate:
                updateNotifications();
                noticeDialog = buildDialog(popupNotice);
                break;
            case system:
                DialogBuilder builder = createDialogBuilder();

                builder.setTitle(popupNotice.title);
                builder.setMessage(popupNotice.body);
                builder.setCancelable(true);

                // buttonType selects the button set. 2 gives link plus close, 3 gives later plus
                // do-not-show, and 4 gives link, later and do-not-show. Any other value gives a
                // single OK that closes the notice.
                if (popupNotice.btnType == 2) {
                    builder.setPositiveButton(NoticeStringLoader.getString("go_link"), new NormalLinkClickListener(popupNotice));
                    builder.setNegativeButton(NoticeStringLoader.getString("close"), new NoticeButtonClickListener(popupNotice));
                } else if (popupNotice.btnType == 3) {
                    builder.setPositiveButton(NoticeStringLoader.getString("later"), new NoticeButtonClickListener(popupNotice));
                    builder.setNegativeButton(NoticeStringLoader.getString("do_not_show"), new DoNotShowClickListener(popupNotice));
                } else if (popupNotice.btnType == 4) {
                    builder.setPositiveButton(NoticeStringLoader.getString("go_link"), new NormalLinkClickListener(popupNotice));
                    builder.setNeutralButton(NoticeStringLoader.getString("later"), new NoticeButtonClickListener(popupNotice));
                    builder.setNegativeButton(NoticeStringLoader.getString("do_not_show"), new DoNotShowClickListener(popupNotice));
                } else {
                    builder.setPositiveButton(NoticeStringLoader.getString("ok"), new NoticeButtonClickListener(popupNotice));
                }

                // Cancelling by back records and drops the notice just as the closing buttons do.
                builder.setOnCancelListener(new DismissCancelListener(popupNotice));

                noticeDialog = builder.create();
                break;

            case update:
                noticeDialog = buildDialog(popupNotice);
                break;

            // Only the white-list button removes a maintenance notice from the queue. Terminate,
            // show-contents and cancel all background the task, so the notice appears again on the
            // next resume.
            case maintenance:
                updateNotifications();

                DialogBuilder maintenanceBuilder = createDialogBuilder();

                maintenanceBuilder.setTitle(popupNotice.title);
                maintenanceBuilder.setMessage(popupNotice.body);
                maintenanceBuilder.setCancelable(true);

                if (popupNotice.btnType == 2) {
                    maintenanceBuilder.setPositiveButton(NoticeStringLoader.getString("show_contents"), new ShowContentsClickListener(popupNotice));
                }
                maintenanceBuilder.setNegativeButton(NoticeStringLoader.getString("terminate"), new TerminateClickListener());

                // The neutral button is added only for users NoticeFilter reports as
                // white-listed; it closes the notice normally.
                if (NoticeFilter.isMaintenanceWhitelisted(popupNotice)) {
                    maintenanceBuilder.setNeutralButton("WhiteListUser", new NoticeButtonClickListener(popupNotice));
                }

                maintenanceBuilder.setOnCancelListener(new BackOnCancelListener());

                noticeDialog = maintenanceBuilder.create();

                break;

            default:
                NoticeLogger.info("showPopupNotice unknown type " + popupType.name());
                break;
            }

            // Unknown types arrive here with no dialog. They are dropped from the queue so the
            // loop moves on instead of stopping on them.
            if (noticeDialog == null) {
                ServerTime2.getNotices().remove(popupNotice);
                showNextNotice();
                return;
            }

            // Touching outside the dialog never cancels it, so only the buttons or back can close
            // it.
            noticeDialog.setCanceledOnTouchOutside(false);
            dialog = noticeDialog;
        }

        // Only the dialog branch reaches this point. If show throws, the error is logged and the
        // notice stays queued.
        if (dialog != null) {
            try {
                dialog.show();
            } catch (Exception e) {
                NoticeLogger.info("showPopupNotice e:".concat(String.valueOf(e)));
                log.error();
            }
        }
    }

    /**
     * Every path that exhausts the queue reports completion to NoticeSdk before the activity
     * finishes.
     */
    private void finishActivity() {
        NoticeSdk.onNoticeFinished();

        activity.finish();
    }

    /**
     * Records the notice with a false flag, where the other closing listeners pass the notice key.
     * It then removes the notice and advances.
     */
    final class DoNotShowClickListener implements DialogInterface.OnClickListener {

        private Notification2 notice = null;

        public DoNotShowClickListener(Notification2 notice) {
            this.notice = notice;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();

            NoticeFilter.updateDbRecord(this.notice.id, false);

            ServerTime2.getNotices().remove(notice);
            showNextNotice();
        }
    }

    /**
     * Cancel counterpart of NoticeButtonClickListener: the same record, remove and advance, but
     * without a dismiss call.
     */
    final class DismissCancelListener implements DialogInterface.OnCancelListener {

        private Notification2 notice = null;

        public DismissCancelListener(Notification2 notice) {
            this.notice = notice;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            NoticeFilter.updateDbRecord(this.notice.id, true);
            ServerTime2.getNotices().remove(notice);
            showNextNotice();
        }
    }

    /**
     * Used for maintenance dialogs. Cancelling hides the whole task and reports finished, but
     * leaves the notice queued and the activity alive.
     */
    final class BackOnCancelListener implements DialogInterface.OnCancelListener {
        public BackOnCancelListener() {
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            activity.moveTaskToBack(true);

            NoticeSdk.onNoticeFinished();
        }
    }

    /**
     * Tries the market URL first. If that fails, it opens linkUrl, falling back to marketUrl when
     * linkUrl is empty. The notice is never removed, so a forced update appears again on every
     * return.
     */
    final class ForceUpdateUpdateLinkClickListener implements DialogInterface.OnClickListener {
        private Notification2 notice = null;

        public ForceUpdateUpdateLinkClickListener(Notification2 notice) {
            this.notice = notice;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();

            String linkUrl = notice.linkUrl;
            String marketUrl = notice.marketAppLink;

            NoticeLogger.info("ForceUpdateLinkButtonListener linkUrl:" + linkUrl + " market:" + marketUrl);
            boolean result = LanLinkUtil.openGooglePlayUrl(NotificationHelper.getCurrentActivity(), marketUrl);
            if (!result) {
                if (StringUtils.isEmpty(linkUrl)) {
                    linkUrl = marketUrl;
                }

                LanLinkUtil.sendToBrowserInCurrentTask(NotificationHelper.getCurrentActivity(), linkUrl);
            }

            activity.moveTaskToBack(true);

            NoticeSdk.onNoticeFinished();
        }
    }

    final class TerminateClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            
            activity.moveTaskToBack(true);

            NoticeSdk.onNoticeFinished();
        }
    }

    /**
     * Opens linkUrl, then backgrounds the task and reports finished without removing the notice.
     */
    final class ShowContentsClickListener implements DialogInterface.OnClickListener {
        private Notification2 notice = null;

        public ShowContentsClickListener(Notification2 notice) {
            this.notice = notice;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();

            LanLinkUtil.sendToBrowserInCurrentTask(NotificationHelper.getCurrentActivity(), notice.linkUrl);

            activity.moveTaskToBack(true);
            
            NoticeSdk.onNoticeFinished();
        }
    }

    /**
     * The base call runs first, recording, removing and showing the next notice or finishing,
     * before any link opens. It then tries an app link, then an external handler, then openLink,
     * stopping at the first success. An empty linkUrl opens nothing.
     */
    final class NormalLinkClickListener extends NoticeButtonClickListener {

        public NormalLinkClickListener(Notification2 notice) {
            super(notice);
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            super.onClick(dialog, which);

            String linkUrl = notice.linkUrl;

            NoticeLogger.info("NormalLinkButton url -> " + linkUrl);
            if (StringUtils.isEmpty(linkUrl)) {
                return;
            }

            if (LanLinkUtil.handleLanScheme(NotificationHelper.getCurrentActivity(), linkUrl)) {
                return;
            }

            if (LanLinkUtil.openLanUrl(NotificationHelper.getCurrentActivity(), linkUrl)) {
                return;
            }

            LanLinkUtil.notifyListener(linkUrl);
        }
    }

    /**
     * Runs the same base close first, then opens the market URL. It falls back to linkUrl only
     * when tryOpenMarket returns false.
     */
    final class UpdateLinkClickListener extends NoticeButtonClickListener {

        public UpdateLinkClickListener(Notification2 notice) {
            super(notice);
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            super.onClick(dialog, which);

            String linkUrl = notice.linkUrl;
            String marketUrl = notice.marketAppLink;

            NoticeLogger.info("UpdateLinkButtonClickListener linkUrl:" + linkUrl + " marketUrl:" + marketUrl);
            if (LanLinkUtil.openGooglePlayUrl(NotificationHelper.getCurrentActivity(), marketUrl)) {
                return;
            }

            LanLinkUtil.sendToBrowserInCurrentTask(NotificationHelper.getCurrentActivity(), linkUrl);
        }
    }

    /**
     * Base for buttons that close a notice for good. It records id and key in NoticeFilter,
     * removes the notice from the shared queue and shows the next one. Subclasses call it before
     * their own work.
     */
    class NoticeButtonClickListener implements DialogInterface.OnClickListener {

        protected Notification2 notice = null;

        public NoticeButtonClickListener(Notification2 notice) {
            this.notice = notice;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {

            dialog.dismiss();

            NoticeFilter.updateDbRecord(this.notice.id, true);

            ServerTime2.getNotices().remove(notice);
            showNextNotice();
        }
    }

    /**
     * Records and removes currentNotice without advancing, so a page's onDismiss leaves the screen
     * as it is. currentNotice must be non-null here.
     */
    final synchronized void discardCurrentNotice() {
        NoticeFilter.updateDbRecord(currentNotice.id, true);
        ServerTime2.getNotices().remove(currentNotice);
    }

    /**
     * With no page view it only advances to the next queued notice. With a page, it records and
     * removes currentNotice and clears the view before advancing.
     */
    final synchronized void hideNoticeView() {
        if (noticeView != null) {
            NoticeFilter.updateDbRecord(currentNotice.id, true);
            ServerTime2.getNotices().remove(currentNotice);
            noticeView.setVisibility(View.GONE);
            noticeView.removeAllViews();
        }
        showNextNotice();
    }

    private DialogBuilder createDialogBuilder() {
        return new AlertDialogWrapper(activity);
    }

    /**
     * Polling restarts only when resume brought the app back from background. On the first resume
     * after initialize it is skipped.
     */
    private void updateNotifications() {
        NoticeLogger.info("updateNotifications mIsShowingResumed " + this.isShowingResumed);
        if (this.isShowingResumed) {
            NotificationHelper.startPolling();
        }
    }

    /**
     * Shared by update and forceupdate. Forceupdate is non-cancelable with a single update button,
     * so back cannot close it. Update is cancelable and gets close, or later plus do-not-show when
     * buttonType is 2; cancelling it drops the notice.
     */
    private Dialog buildDialog(Notification2 notice) {
        DialogBuilder builder = createDialogBuilder();

        builder.setTitle(notice.title);
        builder.setMessage(notice.body);

        NotificationType popupType = NotificationType.parse(notice.type);
        if (popupType == NotificationType.forceupdate) {
            builder.setCancelable(false);
            builder.setPositiveButton(NoticeStringLoader.getString("update"), new ForceUpdateUpdateLinkClickListener(notice));

        } else {
            builder.setCancelable(true);
            builder.setPositiveButton(NoticeStringLoader.getString("update"), new UpdateLinkClickListener(notice));
            if (notice.btnType == 2) {
                builder.setNeutralButton(NoticeStringLoader.getString("later"), new NoticeButtonClickListener(notice));
                builder.setNegativeButton(NoticeStringLoader.getString("do_not_show"), new DoNotShowClickListener(notice));

            } else {
                builder.setNegativeButton(NoticeStringLoader.getString("close"), new NoticeButtonClickListener(notice));
            }

            builder.setOnCancelListener(new DismissCancelListener(notice));
        }
        return builder.create();
    }
}
