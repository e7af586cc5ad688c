/*
 * Handles the server response to posting a new top-level comment. On success the returned comment
 * list is passed with the comment id to access$4900. On failure, three API error codes go to
 * fragment helpers and stop there. Any other error adds a locally built copy of the comment,
 * flagged as unsent, so the typed text stays in the list.
 */
package com.linecorp.linecast.messageboard;

import androidx.fragment.app.Fragment;

import com.linecorp.linecast.apiclient.callback.ApiCallback3;
import com.linecorp.linecast.apiclient.caller.BaseResponse;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.messageboard.model.CommentListContainer;
import com.linecorp.linecast.messageboard.model.CommentViewContainer;

final class MessageListFragment$16 extends ApiCallback3 {
    final String val$commentId;
    final MessageListFragment fragment;
    final String val$text;

    MessageListFragment$16(MessageListFragment messageListFragment, Fragment fragment, String commentId, String text) {
        super(fragment);
        this.fragment = messageListFragment;
        this.val$commentId = commentId;
        this.val$text = text;
    }

    @Override
    public final void onSuccess(Object result) {
        CommentListContainer comments = (CommentListContainer) ((ResultContainer) result).getResult();
        MessageListFragment.access$4900(this.fragment, comments, this.val$commentId, true, true);
    }

    @Override
    public final void onFailure(Throwable error) {
        super.onFailure(error);
        if (error instanceof BaseResponse) {
            BaseResponse apiException = (BaseResponse) error;
            // Codes 461 and 453 share access$5000 and 452 uses access$5100. Each branch returns
            // early, so no unsent copy is added for these codes.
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
        CommentViewContainer commentViewContainer = new CommentViewContainer();
        commentViewContainer.setUser(messageBoardPresenter.buildCurrentUser());
        commentViewContainer.setLike(MessageBoardPresenter.createLikeView());
        // The rebuilt comment has no parent id, the current user and a fresh like view, with the
        // text captured when the request was made.
        commentViewContainer.setComment(messageBoardPresenter.createComment(null, this.val$text));
        // Adding the item and flagging it happen under the adapter lock, the same lock the other
        // callbacks take when editing list items; refreshAll then runs outside it.
        synchronized (this.fragment.itemAdapter) {
            this.fragment.addComment(commentViewContainer).sent = false;
        }
        this.fragment.refreshAll();
    }
}
