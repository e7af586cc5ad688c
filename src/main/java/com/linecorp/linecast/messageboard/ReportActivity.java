/*
 * onCreate reads the three ids from the intent and, with no layout of its own, shows a list dialog
 * of localized reason labels. Choosing one calls report, which sends reportReply when a reply-of
 * id is present and reportComment otherwise. Both callbacks finish the activity, so it closes
 * whether the report succeeds or fails, with a toast only on success.
 */
package com.linecorp.linecast.messageboard;

import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.api.P7MessageApi;
import com.linecorp.linecast.apiclient.callback.ApiCallback3;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiservice.TokenRefresher;
import com.linecorp.linecast.ui.common.DialogHelper;
import com.linecorp.live.R;

/**
 * Reports one board message: shows the report reasons and sends the chosen one for the message
 * (PARAM_COMMENT_ID) of the board (PARAM_BOARD_ID), then closes. Cancelling closes it unsent. A
 * reply is given with the id of the comment it answers (PARAM_REPLY_OF) and is reported as a reply.
 */
public class ReportActivity extends AppCompatActivity {
    public static final String PARAM_BOARD_ID = "param_board_id";
    public static final String PARAM_COMMENT_ID = "param_comment_id";
    public static final String PARAM_REPLY_OF = "param_reply_of";

    /**
     * REASON_LABELS and REASONS are parallel: the dialog item at index i shows REASON_LABELS[i]
     * and sends REASONS[i], so both arrays must keep the same order and length. For example,
     * tapping the third item (which = 2) sends VIOLENCE.
     */
    private static final int[] REASON_LABELS = {
            R.string.liveglobal_reportmessage_button_harassment,
            R.string.liveglobal_reportmessage_button_pornography,
            R.string.liveglobal_reportmessage_button_violence,
            R.string.liveglobal_reportmessage_button_selfharm,
            R.string.liveglobal_reportmessage_button_scam,
            R.string.liveglobal_reportmessage_button_rightsinfringement,
            R.string.liveglobal_reportmessage_button_other,
    };
    private static final String[] REASONS = {
            "HARASSMENT", "PORNOGRAPHY", "VIOLENCE", "SELF_HARM", "SCAM", "RIGHTS_INFRINGEMENT", "OTHER",
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final String boardId = getIntent().getStringExtra(PARAM_BOARD_ID);
        final String commentId = getIntent().getStringExtra(PARAM_COMMENT_ID);
        final String replyOf = getIntent().getStringExtra(PARAM_REPLY_OF);

        // setItems is given the label texts, so each id is resolved with getString, keeping
        // REASON_LABELS order.
        String[] labels = new String[REASON_LABELS.length];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = getString(REASON_LABELS[i]);
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.messageboard_report_title)
                .setItems(labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Choosing an item dismisses the dialog without calling the cancel
                        // listener, so from here only the report callbacks finish the activity.
                        report(boardId, commentId, replyOf, REASONS[which]);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Back or an outside tap cancels the dialog; without this finish the
                        // activity would stay open with nothing shown.
                        finish();
                    }
                })
                .show();
    }

    private void report(String boardId, String commentId, String replyOf, String reason) {
        ApiCallback3<ResultContainer> callback = new ApiCallback3<ResultContainer>(this) {
            @Override
            public void onSuccessWithValidLifecycle(ResultContainer result) {
                DialogHelper.showToast(R.string.liveglobal_chat_toast_messagereported);
                finish();
            }

            @Override
            public void onFailure(Throwable error) {
                super.onFailure(error);
                finish();
            }
        };
        P7MessageApi api = LineCastApp.getService(P7MessageApi.class);
        String userId = LineCastApp.getSession().getUserId();
        // A non-null replyOf picks reportReply. The two calls take userId and commentId in
        // different positions, so keep each call's own argument order when editing.
        TokenRefresher.getInstance().execute(replyOf != null
                        ? api.reportReply(boardId, userId, commentId, replyOf, reason)
                        : api.reportComment(boardId, commentId, userId, reason),
                callback, false);
    }
}
