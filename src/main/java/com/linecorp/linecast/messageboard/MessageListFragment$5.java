/*
 * Callback for removing a like from a comment. Success clears the liked flag and lowers the count
 * by one, never below zero. Failure routes three API error codes to fragment helpers and then
 * refreshes either way. interceptError calls access$5200 and answers true.
 */
package com.linecorp.linecast.messageboard;

import androidx.fragment.app.Fragment;

import com.linecorp.linecast.apiclient.callback.ApiCallback3;
import com.linecorp.linecast.apiclient.caller.BaseResponse;
import com.linecorp.linecast.messageboard.model.CommentViewContainer;
import com.linecorp.linecast.messageboard.model.LikeCounterView;
import com.linecorp.linecast.messageboard.model.LikeView;

final class MessageListFragment$5 extends ApiCallback3 {
    final CommentViewContainer val$comment;
    final MessageListFragment fragment;

    MessageListFragment$5(MessageListFragment messageListFragment, Fragment fragment, CommentViewContainer commentViewContainer) {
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
        // No branch returns early, so every failure ends in refreshAll whether or not a code
        // matched.
        if (error instanceof BaseResponse) {
            BaseResponse apiException = (BaseResponse) error;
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
        // Missing like data is created first, so getLikeCounter below is never null.
        if (this.val$comment.getLike() == null) {
            LikeView like = new LikeView();
            like.setLikeCounter(new LikeCounterView());
            this.val$comment.setLike(like);
        }
        this.val$comment.getLike().setLiked(false);
        int count = this.val$comment.getLike().getLikeCounter().getCount() - 1;
        // Clamping keeps the stored count non-negative: a counter at 0 gives -1, which is stored
        // as 0, while 3 simply becomes 2.
        if (count < 0) {
            count = 0;
        }
        this.val$comment.getLike().getLikeCounter().setCount(count);
        this.fragment.refreshAll();
    }
}
