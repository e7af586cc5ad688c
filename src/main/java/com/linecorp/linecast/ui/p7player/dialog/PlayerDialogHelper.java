/*
 * Static helpers that show and dismiss the player's dialogs inside a fragment's child fragment
 * manager, and find them again by string tags such as "dialog_ranking" and "dialog_pk_result". The
 * ranking show methods first check whether a dialog is already present, then fetch data through a
 * service with a subscriber. The dialog is only added in onResult, after a second check, because
 * the response arrives later. The report dialog lists ReportTask runnables; picking one maps its
 * label to a ReportReason and sends either a stream report or a comment report. Showing a PK
 * result first dismisses the ranking, item box, purchase-result and any earlier result dialogs.
 */
package com.linecorp.linecast.ui.p7player.dialog;

import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.api.P7AbuseAPI;
import com.linecorp.linecast.apiclient.callback.BaseApiSubscriber;
import com.linecorp.linecast.apiclient.callback.LifecycleObservedApiSubscriber;
import com.linecorp.linecast.apiclient.p7model.BlockRequest;
import com.linecorp.linecast.apiclient.p7model.ContributorRankingView;
import com.linecorp.linecast.apiclient.p7model.FanRankingView;
import com.linecorp.linecast.apiclient.p7model.PKGameResultView;
import com.linecorp.linecast.apiclient.p7model.PKRankingView;
import com.linecorp.linecast.apiclient.p7model.ReportCommentContent;
import com.linecorp.linecast.apiclient.p7model.ReportCommentRequest;
import com.linecorp.linecast.apiclient.p7model.ReportStreamRequest;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiclient.p7model.UserView;
import com.linecorp.linecast.apiclient.p7model.enums.PKRewardType;
import com.linecorp.linecast.apiclient.p7model.enums.ReportReason;
import com.linecorp.linecast.apiservice.AuthRequestManager;
import com.linecorp.linecast.apiservice.MultiAudioRequests;
import com.linecorp.linecast.apiservice.PkService;
import com.linecorp.linecast.apiservice.StreamService;
import com.linecorp.linecast.logging.Logger;
import com.linecorp.linecast.network.error.ErrorMapper;
import com.linecorp.linecast.ui.common.LabeledRunnable;
import com.linecorp.linecast.ui.common.UiUtil;
import com.linecorp.live.R;

import java.util.List;

@SuppressWarnings("WeakerAccess")
public final class PlayerDialogHelper {

    /**
     * Looks only in the given fragment's child fragment manager, so a dialog added to the
     * activity's manager under the same tag is not found.
     */
    public static boolean isDialogShown(Fragment fragment, String dialogTag) {
        return fragment.getChildFragmentManager().findFragmentByTag(dialogTag) != null;
    }

    /**
     * Offers eight report reasons plus cancel, each labeled by its own string resource and sharing
     * the same target, comment and block request. Choosing cancel reaches the switch default in
     * run() and sends nothing.
     */
    public static void showReportDialog(Fragment fragment, String targetUserId, @Nullable String comment, BlockRequest request) {
        ReportTask[] tasks = {
            new ReportTask(targetUserId, comment, R.string.common_report_reason_rr01, request),
            new ReportTask(targetUserId, comment, R.string.common_report_reason_rr02, request),
            new ReportTask(targetUserId, comment, R.string.common_report_reason_rr03, request),
            new ReportTask(targetUserId, comment, R.string.common_report_reason_rr04, request),
            new ReportTask(targetUserId, comment, R.string.common_report_reason_rr05, request),
            new ReportTask(targetUserId, comment, R.string.common_report_reason_rr06, request),
            new ReportTask(targetUserId, comment, R.string.common_report_reason_rr07, request),
            new ReportTask(targetUserId, comment, R.string.common_report_reason_rr99, request),
            new ReportTask(targetUserId, comment, R.string.common_cancel, request),
        };

        UiUtil.showOptionDialog(fragment.getContext(), tasks);
    }

    /**
     * One report option whose label resource also serves as the key that run() turns into a
     * ReportReason.
     */
    static final class ReportTask extends LabeledRunnable {

        private String targetId;
        @Nullable private String reportMessage;
        /**
         * Kept apart from the label passed to super so that run() can switch on it.
         */
        private int reasonResId;
        @Nullable
        private BlockRequest blockRequest;

        /**
         * Passes reasonResId to super, so the option's visible text is the reason string itself.
         */
        public ReportTask(String targetId, @Nullable String reportMessage, @StringRes int reasonResId, @Nullable BlockRequest blockRequest) {
            super(reasonResId);
            this.targetId = targetId;
            this.reportMessage = reportMessage;
            this.reasonResId = reasonResId;
            this.blockRequest = blockRequest;
        }

        @Override
        public final void run() {
            ReportReason reportReason;
            // Maps the label resource to a reason. Any other resource, such as common_cancel,
            // returns before any request is built.
            switch (reasonResId) {
                case R.string.common_report_reason_rr01:
                    reportReason = ReportReason.PORNOGRAPHY;
                    break;
                case R.string.common_report_reason_rr02:
                    reportReason = ReportReason.HARASSMENT;
                    break;
                case R.string.common_report_reason_rr03:
                    reportReason = ReportReason.SUICIDE;
                    break;
                case R.string.common_report_reason_rr04:
                    reportReason = ReportReason.VIOLENCE;
                    break;
                case R.string.common_report_reason_rr05:
                    reportReason = ReportReason.ADVERTISEMENT;
                    break;
                case R.string.common_report_reason_rr06:
                    reportReason = ReportReason.SCAM;
                    break;
                case R.string.common_report_reason_rr07:
                    reportReason = ReportReason.PRIVACY;
                    break;
                case R.string.common_report_reason_rr99:
                    reportReason = ReportReason.OTHERS;
                    break;
                default:
                    return;
            }

            // With no block request the report is about the stream and carries only the reason,
            // targetId and reportMessage.
            if (blockRequest == null) {
                ReportStreamRequest request = new ReportStreamRequest(reportReason, targetId, reportMessage);
                BaseApiSubscriber subscribe = new BaseApiSubscriber() {
                    @Override
                    public final void handleUnhandledError(Throwable error) {
                        Logger.error(error);
                    }

                    @Override
                    public final void onSuccess(Object result) {
                        UiUtil.showToastResource(R.string.player_settings_report_done);
                    }
                };

                // Sends through the auth request manager. On success the report-done toast is
                // shown; on failure the error is only logged, so the user sees no message.
                AuthRequestManager.getInstance().requestWithRefresh(
                    LineCastApp.getService(P7AbuseAPI.class).reportStream(request), subscribe, false);
                return;
            }

            // When the block request has no comment content, one is built from reportMessage with
            // its other four arguments null, so the comment request still gets built.
            ReportCommentContent bc = blockRequest.getReportCommentContent();
            if (bc == null) {
                bc = new ReportCommentContent(null, null, null, reportMessage, null);
            }
            // Copies the stream, program, room and message ids and the message text from the
            // content into the comment report.
            ReportCommentRequest request = new ReportCommentRequest(reportReason, targetId,
                bc.getStreamId(),
                bc.getProgramId(),
                bc.getRoomId(),
                bc.getMessageId(),
                bc.getMessage());
            BaseApiSubscriber subscribe = new BaseApiSubscriber() {
                @Override
                public final void handleUnhandledError(Throwable error) {
                    Logger.error(error);
                }

                @Override
                public final void onSuccess(Object result) {
                    UiUtil.showToastResource(R.string.player_settings_report_done);
                }
            };

            AuthRequestManager.getInstance().requestWithRefresh(
                LineCastApp.getService(P7AbuseAPI.class).reportComment(request), subscribe, false);
        }
    }

    /**
     * Returns before fetching when a "dialog_ranking" is already attached, which avoids a second
     * request and a second dialog.
     */
    public static void showFanRankingDialog(Fragment fragment, String streamId, boolean isRecording) {
        if (isDialogShown(fragment, "dialog_ranking")) {
            return;
        }

        // The subscriber is tied to the activity's lifecycle, not the fragment's, so the callback
        // can run while the fragment is detached; the isAdded check below covers that case.
        StreamService.getFanList2(streamId, new LifecycleObservedApiSubscriber(fragment.getActivity()) {
            @Override
            public final void onResult(Object o) {
                ResultContainer result = (ResultContainer) o;
                // Checks again after the response, because the fragment may have been detached, or
                // another ranking dialog added, while the request was in flight.
                // commitAllowingStateLoss lets the add happen even after state was saved.
                if (fragment.isAdded() && !isDialogShown(fragment, "dialog_ranking")) {
                    // Passes an empty title, which leaves the layout's own title in place because
                    // the fragment only sets non-empty titles.
                    PlayerRankingDialogFragment dialog = PlayerRankingDialogFragment.newInstance((FanRankingView) result.getResult(), isRecording, "");
                    fragment.getChildFragmentManager().beginTransaction().add(dialog, "dialog_ranking")
                        .commitAllowingStateLoss();
                }
            }

            @Override
            public final void handleUnhandledError(Throwable t) {
                // Maps the error to a message resource and shows it as a short toast; no dialog is
                // shown.
                LineCastApp.getConfig().showRes(ErrorMapper.messageForError(t), Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * A null fragment is accepted and ignored, so callers may pass a fragment that is already
     * gone.
     */
    public static void dismissRankingDialog(@Nullable Fragment fragment) {
        if (fragment == null) {
            return;
        }

        DialogFragment dialog = (DialogFragment) fragment.getChildFragmentManager().findFragmentByTag("dialog_ranking");
        if (dialog != null) {
            dialog.dismissAllowingStateLoss();
        }
    }

    public static void showMultiGuestContributorRanking(Fragment fragment, final String streamId) {
        // Uses the contributor dialog's own current() lookup instead of a tag to avoid duplicates.
        if (MultiGuestContributorDialogFragment.current(fragment.getChildFragmentManager()) != null) {
            return;
        }
        // The subscriber follows the fragment's lifecycle here. Null results are skipped, and
        // unlike the fan ranking path there is no isAdded check.
        MultiAudioRequests.INSTANCE.getContributorList2(streamId, new LifecycleObservedApiSubscriber(fragment) {
            @Override
            public final void onResult(Object o) {
                ResultContainer result = (ResultContainer) o;
                if (result.getResult() != null) {
                    MultiGuestContributorDialogFragment.show(fragment.getChildFragmentManager(), (ContributorRankingView) result.getResult());
                }
            }

            @Override
            public final void handleUnhandledError(Throwable t) {
                LineCastApp.getConfig().showRes(ErrorMapper.messageForError(t), Toast.LENGTH_SHORT);
            }
        });
    }

    public static void showUserFanRankingDialog(Fragment fragment, String streamId, UserView user) {
        if (isDialogShown(fragment, "dialog_ranking")) {
            return;
        }

        final String userId = user.getId();
        // Builds the title from the user's name before the request is sent, while the fragment is
        // known to be attached.
        final String title = fragment.getString(R.string.liveglobal_audiopanelpopup_title_usersfanranking, user.getName());
        // Compares the ranked user with the session user. The result goes into newInstance's
        // recording slot, so on one's own stream the dialog hides the sent-gift score section.
        final boolean isMyStream = userId.equals(LineCastApp.getSession().getUserId());

        MultiAudioRequests.INSTANCE.getFanList3(streamId, userId, new LifecycleObservedApiSubscriber(fragment.getActivity()) {
            @Override
            public final void onResult(Object o) {
                ResultContainer result = (ResultContainer) o;
                if (fragment.isAdded() && !isDialogShown(fragment, "dialog_ranking")) {
                    PlayerRankingDialogFragment dialog = PlayerRankingDialogFragment.newInstance((FanRankingView) result.getResult(), isMyStream, title);
                    fragment.getChildFragmentManager().beginTransaction().add(dialog, "dialog_ranking")
                        .commitAllowingStateLoss();
                }
            }

            @Override
            public final void handleUnhandledError(Throwable t) {
                LineCastApp.getConfig().showRes(ErrorMapper.messageForError(t), Toast.LENGTH_SHORT);
            }
        });
    }

    public static void showPkRankingDialog(Fragment fragment, String streamId, String pkId, final String streamerName) {
        // Also skips while a PK result dialog is showing, so a ranking never opens on top of the
        // result.
        if (isDialogShown(fragment, "dialog_ranking") || isDialogShown(fragment, "dialog_pk_result")) {
            return;
        }
        PkService.loadRanking(streamId, pkId, new LifecycleObservedApiSubscriber(fragment) {
            @Override
            public final void onResult(Object o) {
                ResultContainer result = (ResultContainer) o;
                // After the response only the ranking tag is checked again; a null result shows
                // nothing.
                if (isDialogShown(fragment, "dialog_ranking") || result.getResult() == null) {
                    return;
                }
                PlayerPKRankingDialogFragment.show(fragment.getChildFragmentManager(), (PKRankingView) result.getResult(), streamerName, "dialog_ranking");
            }

            @Override
            public final void handleUnhandledError(Throwable t) {
                LineCastApp.getConfig().showRes(ErrorMapper.messageForError(t), Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * Dismisses the dialog tagged "dialog_pk_item_box" if present; a null fragment is ignored.
     */
    public static void dismissPkItemBoxDialog(@Nullable Fragment fragment) {
        if (fragment == null) {
            return;
        }
        DialogFragment dialog = (DialogFragment) fragment.getChildFragmentManager().findFragmentByTag("dialog_pk_item_box");
        if (dialog != null) {
            dialog.dismissAllowingStateLoss();
        }
    }

    public static void dismissPkPurchaseResultDialog(@Nullable Fragment fragment) {
        if (fragment == null) {
            return;
        }
        // Among the dismiss helpers, only this one catches IllegalStateException, and it prints
        // the trace instead of passing it on.
        try {
            DialogFragment dialog = (DialogFragment) fragment.getChildFragmentManager().findFragmentByTag("dialog_pk_purchase_result");
            if (dialog != null) {
                dialog.dismissAllowingStateLoss();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public static void showPkResultDialog(Fragment fragment, String streamId, PKGameResultView pkGameResultView, PKRewardType pkRewardType, boolean enableGameAgain, String streamerName, String imgUrl, String coverImgUrl) {
        // Clears every other PK-related dialog and the ranking, plus any earlier result, so only
        // the new result remains.
        dismissRankingDialog(fragment);
        dismissPkItemBoxDialog(fragment);
        dismissPkPurchaseResultDialog(fragment);
        dismissPkResultDialog(fragment);

        Logger.log("PlayerDialogHelper", "show PK Result Dialog - RewardType: " + pkRewardType + ", Streamer: " + streamerName);

        // Shown under "dialog_pk_result", the tag that showPkRankingDialog checks before opening a
        // ranking.
        PkResultDialogFragment
            .show(fragment.getChildFragmentManager(), streamId, pkGameResultView, pkRewardType, enableGameAgain, streamerName, imgUrl, coverImgUrl, "dialog_pk_result");
    }

    /**
     * Dismisses the "dialog_pk_result" dialog if present; a null fragment is ignored.
     */
    public static void dismissPkResultDialog(@Nullable Fragment fragment) {
        if (fragment == null) {
            return;
        }
        DialogFragment dialog = (DialogFragment) fragment.getChildFragmentManager().findFragmentByTag("dialog_pk_result");
        if (dialog != null) {
            dialog.dismissAllowingStateLoss();
        }
    }

    /**
     * A null tag means no dialog is kept.
     */
    public static void dismissAllDialogs(FragmentManager fragmentManager) {
        dismissDialogsExcept(fragmentManager, null);
    }

    /**
     * Works on whatever manager is passed, child or activity. A null manager or a null fragment
     * list returns at once.
     */
    public static void dismissDialogsExcept(FragmentManager fragmentManager, @Nullable String dialogTag) {
        if (fragmentManager == null) {
            return;
        }

        List<Fragment> fragments = fragmentManager.getFragments();
        if (fragments == null) {
            return;
        }

        for (Fragment fragment : fragments) {
            // Only DialogFragments are dismissed; other fragments stay. A dialog is kept only when
            // its tag equals dialogTag, so untagged dialogs are always dismissed.
            if (fragment instanceof DialogFragment) {
                if (dialogTag == null || !dialogTag.equals(fragment.getTag())) {
                    ((DialogFragment) fragment).dismissAllowingStateLoss();
                }
            }
        }
    }
}
