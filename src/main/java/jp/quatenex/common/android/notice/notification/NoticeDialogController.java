/*
 * Decides which queued notice the host activity shows and what each of its buttons does. resume
 * marks the app as foreground and calls showNextNotice. That method takes the first queued notice
 * that NoticeHistory still allows as a popup and shows it either as a full-screen page view or as
 * a dialog built for its type. When nothing is left, it finishes the activity. Closing buttons
 * record the notice, remove it from the shared NoticeQueue list and recurse, so the queue drains
 * one notice per user action. Maintenance and force-update actions instead send the task to the
 * back and report through NoticeSettings.onNoticeFinished.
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
import jp.quatenex.common.android.notice.NoticeSettings;
import jp.quatenex.common.android.notice.link.NoticeLinkHandler;
import jp.quatenex.common.android.notice.notification.history.NoticeHistory;
import jp.quatenex.common.android.notice.notification.model.NoticeItem;
import jp.quatenex.common.android.notice.notification.model.NoticeType;
import jp.quatenex.common.android.notice.notification.queue.NoticeQueue;
import jp.quatenex.common.android.notice.notification.view.NoticeAlertDialogBuilder;
import jp.quatenex.common.android.notice.notification.view.NoticeDialogBuilder;
import jp.quatenex.common.android.notice.notification.view.NoticePageView;
import jp.quatenex.common.android.notice.notification.view.NoticeView;
import jp.quatenex.common.android.notice.resources.NoticeStrings;
import jp.quatenex.common.android.notice.util.NoticeLogger;
import jp.quatenex.common.android.notice.util.StringUtils;

public final class NoticeDialogController {

    static NoticeLogger log = new NoticeLogger("LAN-Activity");

    private Activity activity = null;
    
    /**
     * The notice currently on screen. The page listener and hideNoticeView record and remove this
     * one, so it is set before any page view is built.
     */
    NoticeItem currentNotice = null;

    /**
     * The last dialog built for showing. pause dismisses it, and the activity nulls it on destroy.
     */
    Dialog dialog = null;

    /**
     * Set only for page-type notices. hideNoticeView checks it for null to decide whether there is
     * a page to discard.
     */
    NoticeView noticeView = null;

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

        List<NoticeItem> noticeList = NoticeQueue.getNotices();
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
        List<NoticeItem> noticeList = NoticeQueue.getNotices();
        if (noticeList == null || noticeList.isEmpty()) {
            finishActivity();
            return;
        }

        NoticeItem popupNotice = null;
        // Picks the first notice, in queue order, whose start/end window NoticeHistory accepts for
        // POPUP. For example, if the first of three notices is rejected and the second is
        // accepted, the second is shown and the others stay queued.
        for (NoticeItem notice : noticeList) {
            if (NoticeHistory.shouldShow(notice.startTime, notice.endTime, NoticeHistory.NoticeHistoryFlag.POPUP)) {
                popupNotice = notice;
                break;
            }
        }

        // Notices that fail the history check are not removed; the activity simply finishes.
        if (popupNotice == null) {
            finishActivity();
            return;
        }

        NoticeLogger.info("show notice id:" + popupNotice.id + " type:" + NoticeType.of(popupNotice.type) + " title:" + popupNotice.title);
        currentNotice = popupNotice;

        Dialog noticeDialog = null;

        NoticeType type = NoticeType.of(popupNotice.type);
        switch (type) {
        // banner2 notices are never shown here. Each is removed and the method recurses, so three
        // leading banner2 notices cost three recursive calls before a real notice is handled.
        case banner2:
            NoticeQueue.getNotices().remove(popupNotice);
            showNextNotice();
            return;

        // A page notice replaces the activity's content view instead of using a dialog, and
        // returns before the dialog.show step.
        case page:
            if (noticeView != null) {
                noticeView.removeAllViews();
            }
            final String noticeId = String.valueOf(popupNotice.id);
            noticeView = new NoticePageView(activity);
            ((NoticePageView) noticeView).setId(popupNotice.id);
            ((NoticePageView) noticeView).setType(NoticeType.of(popupNotice.type));

            // onHide goes through hideNoticeView, which also advances to the next notice.
            // onDismiss only records and removes. The logged flag keeps the "notice" log to at
            // most once per listener, even if onDismiss fires again.
            NoticeView.NoticeViewListener viewListener = new NoticeView.NoticeViewListener() {
            	boolean logged = false;

                @Override
                public void onHide() {
                    hideNoticeView();
                }

                @Override
                public void onDismiss() {
                    discardCurrentNotice();
                    if (!logged) {
                        logged = true;
                        if (NoticeSettings.isEnabled()) {
                            NoticeClient.sendLog("notice", noticeId);
                        }
                    }
                }
            };
            noticeView.setEventListener(viewListener);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            // The view is attached before setContent receives the notice content.
            activity.setContentView(noticeView, params);
            noticeView.setContent(popupNotice.content);

            // Sent every time the page is built, which includes each resume while the notice is
            // still first in the queue.
            if (NoticeSettings.isEnabled()) {
                NoticeClient.sendLog("showNotice", noticeId);
            }

            if (NoticeSettings.getHandler() != null) {
                NoticeType.of(popupNotice.type);
            }
            return;

        default:
            // Every other type becomes a dialog. forceupdate and maintenance first call
            // updateNotifications.
            NoticeType popupType = NoticeType.of(popupNotice.type);
            switch (popupType) {
            case forceupdate:
                updateNotifications();
                noticeDialog = buildDialog(popupNotice);
                break;
            case system:
                NoticeDialogBuilder builder = createDialogBuilder();

                builder.setTitle(popupNotice.title);
                builder.setMessage(popupNotice.message);
                builder.setCancelable(true);

                // buttonType selects the button set. 2 gives link plus close, 3 gives later plus
                // do-not-show, and 4 gives link, later and do-not-show. Any other value gives a
                // single OK that closes the notice.
                if (popupNotice.buttonType == 2) {
                    builder.setPositiveButton(NoticeStrings.get("go_link"), new NormalLinkClickListener(popupNotice));
                    builder.setNegativeButton(NoticeStrings.get("close"), new NoticeButtonClickListener(popupNotice));
                } else if (popupNotice.buttonType == 3) {
                    builder.setPositiveButton(NoticeStrings.get("later"), new NoticeButtonClickListener(popupNotice));
                    builder.setNegativeButton(NoticeStrings.get("do_not_show"), new DoNotShowClickListener(popupNotice));
                } else if (popupNotice.buttonType == 4) {
                    builder.setPositiveButton(NoticeStrings.get("go_link"), new NormalLinkClickListener(popupNotice));
                    builder.setNeutralButton(NoticeStrings.get("later"), new NoticeButtonClickListener(popupNotice));
                    builder.setNegativeButton(NoticeStrings.get("do_not_show"), new DoNotShowClickListener(popupNotice));
                } else {
                    builder.setPositiveButton(NoticeStrings.get("ok"), new NoticeButtonClickListener(popupNotice));
                }

                // Cancelling by back records and drops the notice just as the closing buttons do.
                builder.setOnCancelListener(new DismissCancelListener(popupNotice));

                noticeDialog = builder.build();
                break;

            case update:
                noticeDialog = buildDialog(popupNotice);
                break;

            // Only the white-list button removes a maintenance notice from the queue. Terminate,
            // show-contents and cancel all background the task, so the notice appears again on the
            // next resume.
            case maintenance:
                updateNotifications();

                NoticeDialogBuilder maintenanceBuilder = createDialogBuilder();

                maintenanceBuilder.setTitle(popupNotice.title);
                maintenanceBuilder.setMessage(popupNotice.message);
                maintenanceBuilder.setCancelable(true);

                if (popupNotice.buttonType == 2) {
                    maintenanceBuilder.setPositiveButton(NoticeStrings.get("show_contents"), new ShowContentsClickListener(popupNotice));
                }
                maintenanceBuilder.setNegativeButton(NoticeStrings.get("terminate"), new TerminateClickListener());

                // The neutral button is added only for users NoticeHistory reports as
                // white-listed; it closes the notice normally.
                if (NoticeHistory.isWhiteListUser(popupNotice)) {
                    maintenanceBuilder.setNeutralButton("WhiteListUser", new NoticeButtonClickListener(popupNotice));
                }

                maintenanceBuilder.setOnCancelListener(new BackOnCancelListener());

                noticeDialog = maintenanceBuilder.build();

                break;

            default:
                NoticeLogger.info("showPopupNotice unknown type " + popupType.name());
                break;
            }

            // Unknown types arrive here with no dialog. They are dropped from the queue so the
            // loop moves on instead of stopping on them.
            if (noticeDialog == null) {
                NoticeQueue.getNotices().remove(popupNotice);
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
                "showPopupNotice e:".concat(String.valueOf(e));
                log.error();
            }
        }
    }

    /**
     * Every path that exhausts the queue reports completion to NoticeSettings before the activity
     * finishes.
     */
    private void finishActivity() {
        NoticeSettings.onNoticeFinished();

        activity.finish();
    }

    /**
     * Records the notice with a false flag, where the other closing listeners pass the notice key.
     * It then removes the notice and advances.
     */
    final class DoNotShowClickListener implements DialogInterface.OnClickListener {

        private NoticeItem notice = null;

        public DoNotShowClickListener(NoticeItem notice) {
            this.notice = notice;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();

            NoticeHistory.record(this.notice.id, false);

            NoticeQueue.getNotices().remove(notice);
            showNextNotice();
        }
    }

    /**
     * Cancel counterpart of NoticeButtonClickListener: the same record, remove and advance, but
     * without a dismiss call.
     */
    final class DismissCancelListener implements DialogInterface.OnCancelListener {

        private NoticeItem notice = null;

        public DismissCancelListener(NoticeItem notice) {
            this.notice = notice;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            NoticeHistory.record(this.notice.id, this.notice.key);
            NoticeQueue.getNotices().remove(notice);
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

            NoticeSettings.onNoticeFinished();
        }
    }

    /**
     * Tries the market URL first. If that fails, it opens linkUrl, falling back to marketUrl when
     * linkUrl is empty. The notice is never removed, so a forced update appears again on every
     * return.
     */
    final class ForceUpdateUpdateLinkClickListener implements DialogInterface.OnClickListener {
        private NoticeItem notice = null;

        public ForceUpdateUpdateLinkClickListener(NoticeItem notice) {
            this.notice = notice;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();

            String linkUrl = notice.linkUrl;
            String marketUrl = notice.marketUrl;

            NoticeLogger.info("ForceUpdateLinkButtonListener linkUrl:" + linkUrl + " market:" + marketUrl);
            boolean result = NoticeLinkHandler.tryOpenMarket(NotificationHelper.getCurrentActivity(), marketUrl);
            if (!result) {
                if (StringUtils.isEmpty(linkUrl)) {
                    linkUrl = marketUrl;
                }

                NoticeLinkHandler.openUrl(NotificationHelper.getCurrentActivity(), linkUrl);
            }

            activity.moveTaskToBack(true);

            NoticeSettings.onNoticeFinished();
        }
    }

    final class TerminateClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            
            activity.moveTaskToBack(true);

            NoticeSettings.onNoticeFinished();
        }
    }

    /**
     * Opens linkUrl, then backgrounds the task and reports finished without removing the notice.
     */
    final class ShowContentsClickListener implements DialogInterface.OnClickListener {
        private NoticeItem notice = null;

        public ShowContentsClickListener(NoticeItem notice) {
            this.notice = notice;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();

            NoticeLinkHandler.openUrl(NotificationHelper.getCurrentActivity(), notice.linkUrl);

            activity.moveTaskToBack(true);
            
            NoticeSettings.onNoticeFinished();
        }
    }

    /**
     * The base call runs first, recording, removing and showing the next notice or finishing,
     * before any link opens. It then tries an app link, then an external handler, then openLink,
     * stopping at the first success. An empty linkUrl opens nothing.
     */
    final class NormalLinkClickListener extends NoticeButtonClickListener {

        public NormalLinkClickListener(NoticeItem notice) {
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

            if (NoticeLinkHandler.tryOpenApp(NotificationHelper.getCurrentActivity(), linkUrl)) {
                return;
            }

            if (NoticeLinkHandler.tryOpenExternal(NotificationHelper.getCurrentActivity(), linkUrl)) {
                return;
            }

            NoticeLinkHandler.openLink(linkUrl);
        }
    }

    /**
     * Runs the same base close first, then opens the market URL. It falls back to linkUrl only
     * when tryOpenMarket returns false.
     */
    final class UpdateLinkClickListener extends NoticeButtonClickListener {

        public UpdateLinkClickListener(NoticeItem notice) {
            super(notice);
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            super.onClick(dialog, which);

            String linkUrl = notice.linkUrl;
            String marketUrl = notice.marketUrl;

            NoticeLogger.info("UpdateLinkButtonClickListener linkUrl:" + linkUrl + " marketUrl:" + marketUrl);
            if (NoticeLinkHandler.tryOpenMarket(NotificationHelper.getCurrentActivity(), marketUrl)) {
                return;
            }

            NoticeLinkHandler.openUrl(NotificationHelper.getCurrentActivity(), linkUrl);
        }
    }

    /**
     * Base for buttons that close a notice for good. It records id and key in NoticeHistory,
     * removes the notice from the shared queue and shows the next one. Subclasses call it before
     * their own work.
     */
    class NoticeButtonClickListener implements DialogInterface.OnClickListener {

        protected NoticeItem notice = null;

        public NoticeButtonClickListener(NoticeItem notice) {
            this.notice = notice;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {

            dialog.dismiss();

            NoticeHistory.record(this.notice.id, this.notice.key);

            NoticeQueue.getNotices().remove(notice);
            showNextNotice();
        }
    }

    /**
     * Records and removes currentNotice without advancing, so a page's onDismiss leaves the screen
     * as it is. currentNotice must be non-null here.
     */
    final synchronized void discardCurrentNotice() {
        NoticeHistory.record(currentNotice.id, currentNotice.key);
        NoticeQueue.getNotices().remove(currentNotice);
    }

    /**
     * With no page view it only advances to the next queued notice. With a page, it records and
     * removes currentNotice and clears the view before advancing.
     */
    final synchronized void hideNoticeView() {
        if (noticeView != null) {
            NoticeHistory.record(currentNotice.id, currentNotice.key);
            NoticeQueue.getNotices().remove(currentNotice);
            noticeView.setVisibility(View.GONE);
            noticeView.removeAllViews();
        }
        showNextNotice();
    }

    private NoticeDialogBuilder createDialogBuilder() {
        return new NoticeAlertDialogBuilder(activity);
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
    private Dialog buildDialog(NoticeItem notice) {
        NoticeDialogBuilder builder = createDialogBuilder();

        builder.setTitle(notice.title);
        builder.setMessage(notice.message);

        NoticeType popupType = NoticeType.of(notice.type);
        if (popupType == NoticeType.forceupdate) {
            builder.setCancelable(false);
            builder.setPositiveButton(NoticeStrings.get("update"), new ForceUpdateUpdateLinkClickListener(notice));

        } else {
            builder.setCancelable(true);
            builder.setPositiveButton(NoticeStrings.get("update"), new UpdateLinkClickListener(notice));
            if (notice.buttonType == 2) {
                builder.setNeutralButton(NoticeStrings.get("later"), new NoticeButtonClickListener(notice));
                builder.setNegativeButton(NoticeStrings.get("do_not_show"), new DoNotShowClickListener(notice));

            } else {
                builder.setNegativeButton(NoticeStrings.get("close"), new NoticeButtonClickListener(notice));
            }

            builder.setOnCancelListener(new DismissCancelListener(notice));
        }
        return builder.build();
    }
}
