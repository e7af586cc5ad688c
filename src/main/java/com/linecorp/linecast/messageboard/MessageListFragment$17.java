/*
 * Handles the response to posting a reply under a comment. On success, the server's reply list is
 * filtered against replies already shown and turned into list items. Those items are inserted
 * after the parent comment's existing block, and the counters are updated. On failure, three API
 * error codes go to fragment helpers. Other errors add a local unsent reply under the comment that
 * carries the captured user. interceptError calls access$5200 and answers true.
 */
package com.linecorp.linecast.messageboard;

import androidx.fragment.app.Fragment;

import com.linecorp.linecast.apiclient.callback.ApiCallback3;
import com.linecorp.linecast.apiclient.caller.BaseResponse;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.messageboard.model.ReplyListContainer;
import com.linecorp.linecast.messageboard.model.ReplyViewContainer;
import com.linecorp.linecast.messageboard.model.UserView;
import com.linecorp.linecast.ui.common.listing.ListItem;

import java.util.ArrayList;
import java.util.List;

final class MessageListFragment$17 extends ApiCallback3 {
    final MessageItem val$comment;
    final MessageListFragment fragment;
    final String val$text;
    final UserView val$user;

    MessageListFragment$17(MessageListFragment messageListFragment, Fragment fragment, MessageItem messageItem, String text, UserView userView) {
        super(fragment);
        this.fragment = messageListFragment;
        this.val$comment = messageItem;
        this.val$text = text;
        this.val$user = userView;
    }

    @Override
    public final void onSuccess(Object result) {
        ReplyListContainer replies = (ReplyListContainer) ((ResultContainer) result).getResult();
        // A null container, a null list or an empty list leaves the board untouched: nothing is
        // inserted, counted or refreshed.
        if (replies != null && replies.getReplyList() != null && replies.getReplyList().size() != 0) {
            // All list edits below happen under the adapter lock, so the index from
            // findNextRemovableIndex still matches when insertItems uses it.
            synchronized (this.fragment.itemAdapter) {
                List<ReplyViewContainer> replyList = this.fragment.boardState.filterUnlistedReplies(this.val$comment, replies.getReplyList());
                ArrayList<ListItem> arrayList = new ArrayList<>();
                for (ReplyViewContainer reply : replyList) {
                    arrayList.add(MessageListFragment.access$3100(this.fragment, this.val$comment, reply));
                }
                // Example: if findNextRemovableIndex returns 5 and three items were built, they
                // fill positions 5 to 7, and the scroll targets 5 + 3 - 1 = 7, the last inserted
                // reply.
                int findNextRemovableIndex = this.fragment.boardState.findNextRemovableIndex(this.val$comment);
                this.fragment.itemAdapter.insertItems(findNextRemovableIndex, arrayList);
                this.fragment.scrollToPositionIfValid((findNextRemovableIndex + arrayList.size()) - 1);
                // totalCount and the comment's own count, updated through access$3200, both grow
                // by the number of items actually inserted after filtering, not by the server list
                // size.
                this.fragment.totalCount += arrayList.size();
                MessageListFragment.access$3200(this.val$comment, arrayList.size());
                this.fragment.refreshAll();
            }
        }
    }

    @Override
    public final boolean interceptError() {
        MessageListFragment.access$5200(this.fragment);
        return true;
    }

    @Override
    public final void onFailure(Throwable error) {
        super.onFailure(error);
        if (error instanceof BaseResponse) {
            BaseResponse apiException = (BaseResponse) error;
            if (apiException.code == 461) {
                MessageListFragment.access$5000(this.fragment);
                return;
            }
            if (apiException.code == 453) {
                MessageListFragment.access$5000(this.fragment);
                return;
            }
            if (apiException.code == 452) {
                MessageListFragment.access$5100(this.fragment);
                return;
            }
        }
        MessageBoardPresenter messageBoardPresenter = this.fragment.boardState;
        // The parent comment's id becomes the local reply's parent, so the unsent reply belongs to
        // the same comment.
        String commentId = this.val$comment.source.getComment().getCommentId();
        ReplyViewContainer replyViewContainer = new ReplyViewContainer();
        replyViewContainer.setUser(messageBoardPresenter.buildCurrentUser());
        replyViewContainer.setLike(MessageBoardPresenter.createLikeView());
        replyViewContainer.setReply(messageBoardPresenter.createComment(commentId, this.val$text));
        synchronized (this.fragment.itemAdapter) {
            MessageItem item = this.fragment.addReply(this.val$comment, replyViewContainer);
            item.sent = false;
            // The unsent item shows the user captured when the request was made, overriding what
            // was set on the rebuilt container.
            item.user = this.val$user;
        }
        this.fragment.refreshAll();
    }
}
