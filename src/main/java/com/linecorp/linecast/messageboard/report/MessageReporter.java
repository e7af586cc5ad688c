/*
 * Receives the reason chosen through a ReportTask and sends a report request for the message item
 * given at construction. onReported drops a null reason, and report then picks the reply or the
 * comment endpoint of P7MessageApi by item.isReply(). It builds the arguments from the item's
 * source and the current user id, then runs the call through TokenRefresher with a callback tied
 * to the board and its fragment.
 */
package com.linecorp.linecast.messageboard.report;

import android.app.Dialog;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.api.P7MessageApi;
import com.linecorp.linecast.apiservice.TokenRefresher;
import com.linecorp.linecast.messageboard.MessageBoardPresenter;
import com.linecorp.linecast.messageboard.MessageItem;
import com.linecorp.linecast.messageboard.ReportMessageCallback;
import com.linecorp.linecast.messageboard.ReportMessageFallbackCallback;
import com.linecorp.linecast.messageboard.model.CommentViewContainer;
import com.linecorp.linecast.messageboard.model.ReplyViewContainer;

public final class MessageReporter implements ReportTask.ReportCallback {
    private MessageBoardPresenter board;
    private MessageItem.MessageSource item;

    public Dialog progressDialog;

    public MessageReporter(final MessageBoardPresenter board, MessageItem.MessageSource item) {
        this.board = board;
        this.item = item;
    }

    @Override
    public final void onReported(String reason) {
        // A null reason sends no request at all.
        if (reason == null) {
            return;
        }

        report(board, item, reason);
    }

    private void report(final MessageBoardPresenter board, MessageItem.MessageSource item, final String reason) {
        if (item.isReply()) {
            // isReply decides the cast: a reply source must be a ReplyViewContainer and a comment
            // source a CommentViewContainer, or the cast throws ClassCastException.
            ReplyViewContainer reply = (ReplyViewContainer) item.getSource();
            String room = reply.getReply().getRoomId();
            String user = LineCastApp.getSession().getUserId();
            String reply1 = reply.getReply().getReplyId();
            String comment = reply.getReply().getCommentId();

            final P7MessageApi API = LineCastApp.getService(P7MessageApi.class);
            // Reply reports pass room, user, reply id, comment id and reason, in that order, and
            // use ReportMessageFallbackCallback as the result handler.
            TokenRefresher.getInstance().execute(API.reportReply(room, user, reply1, comment, reason),
                                                 new ReportMessageFallbackCallback(board, board.fragment),
                                                 false);
        } else {
            CommentViewContainer comment = (CommentViewContainer) item.getSource();
            String room = comment.getComment().getRoomId();
            String commentId = comment.getComment().getCommentId();
            String user = LineCastApp.getSession().getUserId();

            final P7MessageApi API = LineCastApp.getService(P7MessageApi.class);
            // reportComment takes the comment id before the user id, the reverse of reportReply's
            // order, and its result goes to ReportMessageCallback.
            TokenRefresher.getInstance().execute(API.reportComment(room, commentId, user, reason),
                                                 new ReportMessageCallback(board, board.fragment),
                                                 false);
        }
    }
}
