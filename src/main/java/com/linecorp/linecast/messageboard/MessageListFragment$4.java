/*
 * Callback for liking a comment. On success it marks the comment as liked and raises its count by
 * one. On failure it routes three API error codes to fragment helpers, then refreshes in every
 * case, so the list redraws from the unchanged like state. interceptError calls access$5200 and
 * answers true.
 */
package com.linecorp.linecast.messageboard;

import androidx.fragment.app.Fragment;

import com.linecorp.linecast.apiclient.callback.ApiCallback3;
import com.linecorp.linecast.apiclient.caller.BaseResponse;
import com.linecorp.linecast.messageboard.model.CommentViewContainer;
import com.linecorp.linecast.messageboard.model.LikeCounterView;
import com.linecorp.linecast.messageboard.model.LikeView;

final class MessageListFragment$4 extends ApiCallback3 {
    final CommentViewContainer val$comment;
    final MessageListFragment fragment;

    MessageListFragment$4(MessageListFragment messageListFragment, Fragment fragment, CommentViewContainer commentViewContainer) {
        super(fragment);
        this.fragment = messageListFragment;
        this.val$comment = commentViewContainer;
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
            // Codes 461 and 453 both call access$5000 and 452 calls access$5100. Unlike the post
            // callbacks, these branches don't return, so refreshAll still runs.
            if (apiException.code == 461) {
                MessageListFragment.access$5000(this.fragment);
            } else if (apiException.code == 453) {
                MessageListFragment.access$5000(this.fragment);
            } else if (apiException.code == 452) {
                MessageListFragment.access$5100(this.fragment);
            }
        }
        this.fragment.refreshAll();
    }

    @Override
    public final void onSuccess(Object result) {
        // A comment with no like data first gets a fresh LikeView with its own counter, so the
        // lines below never read a null like or counter.
        if (this.val$comment.getLike() == null) {
            LikeView like = new LikeView();
            like.setLikeCounter(new LikeCounterView());
            this.val$comment.setLike(like);
        }
        this.val$comment.getLike().setLiked(true);
        // Example: a counter at 2 becomes 3, and the comment now shows as liked.
        this.val$comment.getLike().getLikeCounter().setCount(this.val$comment.getLike().getLikeCounter().getCount() + 1);
        this.fragment.refreshAll();
    }
}
