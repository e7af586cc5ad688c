/*
 * Static entry points for the player's ranking and report dialogs. showRankingDialog fetches the
 * fan ranking and adds a PlayerRankingDialogFragment under the tag "dialog_ranking" in the host's
 * child fragment manager, and dismissRankingDialog removes it by the same tag. showReportDialog
 * offers one ReportTask per reason. The chosen task maps its label to a ReportReason and sends a
 * stream report or a comment report, depending on whether a BlockRequest was given.
 */
package com.linecorp.linecast.ui.p7player.dialog;

import com.linecorp.linecast.ui.AppNavigator;
import com.linecorp.linecast.ui.common.ImageUrls;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.api.P7AbuseAPI;
import com.linecorp.linecast.apiclient.callback.ApiCallback;
import com.linecorp.linecast.apiclient.callback.ApiCallback3;
import com.linecorp.linecast.apiclient.p7model.BlockRequest;
import com.linecorp.linecast.apiclient.p7model.FanRankingView;
import com.linecorp.linecast.apiclient.p7model.ReportCommentContent;
import com.linecorp.linecast.apiclient.p7model.ReportCommentRequest;
import com.linecorp.linecast.apiclient.p7model.ReportStreamRequest;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiclient.p7model.enums.ReportReason;
import com.linecorp.linecast.apiservice.StreamService;
import com.linecorp.linecast.apiservice.TokenRefresher;
import com.linecorp.linecast.log.AppLogger;
import com.linecorp.linecast.network.error.ErrorMessages;
import com.linecorp.linecast.ui.common.DialogAction;
import com.linecorp.linecast.ui.common.DialogHelper;
import com.linecorp.live.R;

public final class RankingDialogs {

    /**
     * Looks the tag up in the given fragment's child fragment manager, so only dialogs added there
     * are found.
     */
    public static boolean isDialogShown(Fragment manager, String tag) {
        return manager.getChildFragmentManager().findFragmentByTag(tag) != null;
    }

    public static void showReportDialog(Fragment fragment, String targetId, @Nullable String streamId, BlockRequest request) {
        // Every entry shares the same target, stream and request and differs only in its label.
        // The last entry uses the cancel label, which maps to no reason in ReportTask.run, so
        // picking it sends nothing.
        DialogHelper.showActions(fragment.getContext(),
                            new ReportTask(targetId, streamId, R.string.common_report_reason_rr01, request),
                            new ReportTask(targetId, streamId, R.string.common_report_reason_rr02, request),
                            new ReportTask(targetId, streamId, R.string.common_report_reason_rr03, request),
                            new ReportTask(targetId, streamId, R.string.common_report_reason_rr04, request),
                            new ReportTask(targetId, streamId, R.string.common_report_reason_rr05, request),
                            new ReportTask(targetId, streamId, R.string.common_report_reason_rr06, request),
                            new ReportTask(targetId, streamId, R.string.common_report_reason_rr07, request),
                            new ReportTask(targetId, streamId, R.string.common_report_reason_rr99, request),
                            new ReportTask(targetId, streamId, R.string.common_cancel, request));
    }

    public static void showRankingDialog(Fragment fragment, String targetId, boolean recording) {
        // The tag is checked before fetching to skip a request while the dialog is up. It is
        // checked again in onResult because another fetch may have added the dialog while this one
        // was in flight; without that second check two ranking dialogs could stack.
        if(!isDialogShown(fragment, "dialog_ranking")) {
            StreamService.getFanList2(targetId, new ApiCallback3(fragment.getActivity()) {
                @Override
                public final void onResult(Object result) {
                    ResultContainer response = (ResultContainer) result;
                    if(!RankingDialogs.isDialogShown(fragment, "dialog_ranking")) {
                        // The result is cast to FanRankingView and passed on unchecked; a null
                        // result reaches the fragment, which then asks to dismiss itself.
                        PlayerRankingDialogFragment newFragment = PlayerRankingDialogFragment.newInstance((FanRankingView) response.getResult(), recording, "");
                        // State loss is allowed because the network callback can arrive after the
                        // host has saved its state, when a normal commit would throw.
                        fragment.getChildFragmentManager().beginTransaction()
                                .add(newFragment, "dialog_ranking")
                                .commitAllowingStateLoss();
                    }
                }

                @Override
                public final void onError(Throwable error) {
                    // Fetch errors only show a message mapped from the error, and no dialog is
                    // added.
                    LineCastApp.getConfig().showRes(ErrorMessages.stringResForError(error), 0);
                }
            });
        }
    }

    public static void dismissRankingDialog(Fragment fragment) {
        // Dismisses by the shared tag and does nothing when no such dialog exists; the cast
        // assumes whatever holds the tag is a DialogFragment.
        Fragment f = fragment.getChildFragmentManager().findFragmentByTag("dialog_ranking");
        if(f != null) {
            ((DialogFragment)f).dismissAllowingStateLoss();
        }
    }

    /**
     * One report option, where reasonResId is both the entry's label and the key run uses to
     * choose the ReportReason.
     */
    static final class ReportTask extends DialogAction {
        private String targetId;
        @Nullable
        private String streamId;
        private int reasonResId;
        private BlockRequest request;

        public ReportTask(String targetId,  @Nullable String streamId, int reasonResId, BlockRequest request) {
            super(reasonResId);
            this.targetId = targetId;
            this.streamId = streamId;
            this.reasonResId = reasonResId;
            this.request = request;
        }

        @Override
        public final void run() {
            ReportReason reason;
            // Maps each label id to its reason; any other id, such as the cancel label, leaves
            // reason null so nothing is sent.
            switch (this.reasonResId) {
                case R.string.common_report_reason_rr01:
                    reason = ReportReason.PORNOGRAPHY;
                    break;
                case R.string.common_report_reason_rr02:
                    reason = ReportReason.HARASSMENT;
                    break;
                case R.string.common_report_reason_rr03:
                    reason = ReportReason.SUICIDE;
                    break;
                case R.string.common_report_reason_rr04:
                    reason = ReportReason.VIOLENCE;
                    break;
                case R.string.common_report_reason_rr05:
                    reason = ReportReason.ADVERTISEMENT;
                    break;
                case R.string.common_report_reason_rr06:
                    reason = ReportReason.SCAM;
                    break;
                case R.string.common_report_reason_rr07:
                    reason = ReportReason.PRIVACY;
                    break;
                case R.string.common_report_reason_rr99:
                    reason = ReportReason.OTHERS;
                    break;
                default:
                    reason = null;
            }
            if(reason != null) {
                // Without a BlockRequest the target is reported as a stream with targetId and
                // streamId. Failures are only logged, and success shows the report-done message.
                if(request == null) {
                    ReportStreamRequest reportStreamRequest = new ReportStreamRequest(reason, targetId, streamId);
                    TokenRefresher.getInstance()
                            .execute(LineCastApp.getService(P7AbuseAPI.class).reportStream(reportStreamRequest), new ApiCallback() {
                                @Override
                                public final void onError(Throwable error) {
                                    AppLogger.log(error);
                                }

                                @Override
                                public final void onSuccess(Object response) {
                                    DialogHelper.showMessage(R.string.player_settings_report_done);
                                }
                            }, false);
                } else {
                    ReportCommentContent reportCommentContent = this.request.getReportCommentContent();
                    // If the request carries no comment content, one holding only streamId is
                    // built. The comment report still names the stream, while program, room,
                    // message id and text stay null.
                    if(reportCommentContent == null) {
                        reportCommentContent = new ReportCommentContent(null, null, null, streamId, null);
                    }

                    // The comment report takes targetId from this task but its stream, program,
                    // room and message fields from the content, so a content streamId overrides
                    // the one passed to the task.
                    ReportCommentRequest reportCommentRequest = new ReportCommentRequest(reason, targetId, reportCommentContent.getStreamId(), reportCommentContent.getProgramId(), reportCommentContent.getRoomId(), reportCommentContent.getMessageId(), reportCommentContent.getMessage());
                    TokenRefresher.getInstance()
                            .execute(LineCastApp.getService(P7AbuseAPI.class).reportComment(reportCommentRequest), new ApiCallback() {
                                @Override
                                public final void onError(Throwable error) {
                                    AppLogger.log(error);
                                }

                                @Override
                                public final void onSuccess(Object response) {
                                    DialogHelper.showMessage(R.string.player_settings_report_done);
                                }
                            }, false);
                }
            }
        }
    }

    /**
     * Dialog action whose run opens the restriction help page, building the URL from the
     * url_help_restriction string through ImageUrls.build with null as the second argument.
     */
    public static final class ViolationHelpAction extends DialogAction {
        final Fragment fragment;

        public ViolationHelpAction(String title, Fragment fragment) {
            super(title);
            this.fragment = fragment;
        }

        @Override
        public final void run() {
            AppNavigator.openUrl(this.fragment.getContext(), ImageUrls.build(this.fragment.getString(R.string.url_help_restriction), null));
        }
    }
}
