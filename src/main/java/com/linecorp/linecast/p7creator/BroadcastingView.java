/*
 * Declares what the broadcasting screen exposes to its callers and inherits the block-list and
 * live-core event callbacks. Two nested helpers sit beside it. BlockedDialogHelper keeps at most
 * one admin-block dialog open in the process through a static field that is cleared when the
 * dialog is dismissed. ShareUrlLoader fetches a stream's share URL once, caches it on the instance
 * and opens the share sheet from it, using a loading flag to ignore calls while a request is
 * running.
 */
package com.linecorp.linecast.p7creator;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.linecorp.linecast.apiclient.callback.LifecycleObservedApiSubscriber;
import com.linecorp.linecast.apiclient.p7model.ObsInfo;
import com.linecorp.linecast.apiclient.p7model.PlayInfoView;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiclient.p7model.ShareUrl;
import com.linecorp.linecast.apiclient.p7model.StreamingUrlInfo;
import com.linecorp.linecast.apiclient.p7model.TestStreamSettingView;
import com.linecorp.linecast.apiclient.p7model.UserView;
import com.linecorp.linecast.apiclient.p7model.enums.AccessPolicy;
import com.linecorp.linecast.apiclient.p7model.enums.LiveMode;
import com.linecorp.linecast.apiservice.StreamService;
import com.linecorp.linecast.p7chat.BlockListManager;
import com.linecorp.linecast.ui.common.LabeledRunnable;
import com.linecorp.linecast.ui.common.UiUtil;
import com.linecorp.linecast.ui.setting.NoticeLauncher;
import com.linecorp.linecast.util.DelayedValue;
import com.linecorp.linecast.util.ShareUtils;
import com.linecorp.linecast.util.date.DateFormats;
import com.linecorp.live.R;
import com.linecorp.yuki.camera.effect.android.CommonCameraEffectService;
import com.linecorp.yuki.live.android.YukiLiveCore;
import com.linecorp.yuki.live.android.YukiLiveService;

import java.util.Date;

public interface BroadcastingView extends BlockListManager.BlockListener, YukiLiveCore.YukiLiveEventListener {

    AccessPolicy getAccessPolicy();

    LiveMode getLiveMode();

    String getLiveTitle();

    boolean attachPreview(FrameLayout frame);

    void reset();

    Boolean isAllowed();

    TestStreamSettingView getTestStreamSetting();

    ObsInfo getObsInfo();

    PlayInfoView getPlayInfo();

    CommonCameraEffectService getCameraEffectService();

    YukiLiveService getLiveService();

    UserView getUser();

    StreamingUrlInfo getUrlInfo();

    void setAccessPolicy(AccessPolicy accessPolicy);

    void setOnAirDuration(Long onAirDuration);

    void setTitle(String title);

    void setLiveMode(LiveMode liveMode);

    void setMuted(Boolean isMuted);

    void release();



    final class BlockedDialogHelper {
        /**
         * Non-null exactly while a block dialog is up. It is static, so a second showBlockedDialog
         * call from any activity is ignored until the dismiss listener clears it.
         */
        private static Dialog dialog;

        /**
         * Shows the block message with a help button and a close button. dismissCallback runs
         * after the dialog is gone and may be null.
         */
        public static void showBlockedDialog(Activity activity,
                               String reason,
                               Long endTime,
                               Runnable dismissCallback) {

            if (dialog != null) {
                return;
            }

            if ("pr01".equalsIgnoreCase(reason)) {
                activity.getString(R.string.common_penalty_reason_pr01);
            } else if ("pr02".equalsIgnoreCase(reason)) {
                activity.getString(R.string.common_penalty_reason_pr02);
            } else if ("pr03".equalsIgnoreCase(reason)) {
                activity.getString(R.string.common_penalty_reason_pr03);
            } else if ("pr04".equalsIgnoreCase(reason)) {
                activity.getString(R.string.common_penalty_reason_pr04);
            } else if ("pr05".equalsIgnoreCase(reason)) {
                activity.getString(R.string.common_penalty_reason_pr05);
            } else if ("pr06".equalsIgnoreCase(reason)) {
                activity.getString(R.string.common_penalty_reason_pr06);
            } else if ("pr07".equalsIgnoreCase(reason)) {
                activity.getString(R.string.common_penalty_reason_pr07);
            } else if ("pr99".equalsIgnoreCase(reason)) {
                activity.getString(R.string.common_penalty_reason_pr99);
            }

            // Used when endTime is null. Otherwise the message embeds endTime, read as epoch
            // milliseconds and formatted as year, month and day.
            String indefiniteMessage = activity.getString(R.string.recording_error_blocked_byadmin_indefinite_android);

            dialog = UiUtil.showButtonDialog(activity, (endTime == null ?
                            indefiniteMessage :
                            activity.getString( R.string.live_error_blocked_byadmin_msg_android, DateFormats.yearMonthDayFormat().format(new Date(endTime)))),
                    new LabeledRunnable(R.string.player_chat_violated_help) {
                        @Override
                        public void run() {
                            NoticeLauncher.showHelp("help");
                            // Dismissing fires the listener set below, which clears the static
                            // field and runs the callback, so both buttons end the same way.
                            BlockedDialogHelper.dialog.dismiss();
                        }
                    },
                    new LabeledRunnable(R.string.common_close) {
                        @Override
                        public void run() {
                            BlockedDialogHelper.dialog.dismiss();
                        }
                    });

            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // The listener and field are cleared before the callback runs, so a callback
                    // that shows another block dialog is not blocked by the guard above.
                    BlockedDialogHelper.dialog.setOnDismissListener(null);
                    BlockedDialogHelper.dialog = null;

                    if (dismissCallback != null) {
                        dismissCallback.run();
                    }
                }
            });
        }
    }




    /**
     * One loader per play info. url starts null and is filled by the first successful reply, and
     * later calls reuse it.
     */
    final class ShareUrlLoader {
        private final PlayInfoView playInfo;
        String url;
        DelayedValue<Boolean> loading = new DelayedValue<>();

        public ShareUrlLoader(PlayInfoView playInfo) {
            this.playInfo = playInfo;
        }

        public void loadShareUrl(final FragmentActivity activity) {
            // While the flag reads TRUE, a fetch or the post-share window is in progress, so
            // repeated taps do nothing.
            if (Boolean.TRUE.equals(loading.value)) {
                return;
            }

            // No cached URL yet, so sharing waits for the server reply. On failure nothing is
            // shared.
            if (TextUtils.isEmpty(url)) {
                loading.setValue(Boolean.TRUE);
                StreamService.getShareUrl2(playInfo.getStream().getStreamId(),
                        new LifecycleObservedApiSubscriber(activity) {
                            @Override
                            public void onResult(Object o) {
                                ResultContainer<ShareUrl> rb = (ResultContainer<ShareUrl>) o;
                                // Caching here means every later call takes the else branch and
                                // shares without waiting for the network.
                                url = rb.getResult().getUrl();

                                share(activity);

                                loading.setValue(Boolean.FALSE);
                            }

                            @Override
                            public void handleUnhandledError(Throwable e) {
                                // The URL stays empty after a failure, so the next call fetches
                                // again.
                                loading.setValue(Boolean.FALSE);
                            }
                        });
            } else {
                // Passes TRUE, FALSE and 1400 ms to the loading flag. While its value reads TRUE,
                // the guard at the top ignores further calls.
                loading.setValueDelayed(Boolean.TRUE, Boolean.FALSE, 1400L);

                share(activity);

                // Requested again with no subscriber, so nothing here reads the reply, and the
                // share above already used the cached URL.
                StreamService.getShareUrl2(playInfo.getStream().getStreamId(), null);
            }
        }

        /**
         * Passes the streamer name, stream title and current url to ShareUtils. Callers set url
         * first.
         */
        void share(Context context) {
            ShareUtils.shareVideo(context, playInfo.getStream().getStreamer().getName(), playInfo.getStream().getTitle(), url);
        }
    }

}
