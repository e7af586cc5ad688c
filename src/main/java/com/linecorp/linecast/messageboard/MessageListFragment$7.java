/*
 * Callback for removing a like from a reply. Success clears the liked flag and lowers the counter
 * by one, floored at zero. Failure routes codes 461 and 453 to access$5000 and 452 to access$5100,
 * then refreshes. Like the reply-like callback, it leaves interceptError to ApiCallback3.
 */
package com.linecorp.linecast.messageboard;

import androidx.fragment.app.Fragment;

import com.linecorp.linecast.apiclient.callback.ApiCallback3;
import com.linecorp.linecast.apiclient.caller.BaseResponse;
import com.linecorp.linecast.messageboard.model.LikeCounterView;
import com.linecorp.linecast.messageboard.model.LikeView;
import com.linecorp.linecast.messageboard.model.ReplyViewContainer;

final class MessageListFragment$7 extends ApiCallback3 {
    final ReplyViewContainer val$reply;
    final MessageListFragment fragment;

    MessageListFragment$7(MessageListFragment messageListFragment, Fragment fragment, ReplyViewContainer replyViewContainer) {
        super(fragment);
        this.fragment = messageListFragment;
        this.val$reply = replyViewContainer;
    }

    @Override
    public final void onFailure(Throwable error) {
        super.onFailure(error);
        // No branch returns, so refreshAll runs after every failure, matched code or not.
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
        // Like data is created when missing, so the counter read below is never null.
        if (this.val$reply.getLike() == null) {
            LikeView like = new LikeView();
            like.setLikeCounter(new LikeCounterView());
            this.val$reply.setLike(like);
        }
        this.val$reply.getLike().setLiked(false);
        int count = this.val$reply.getLike().getLikeCounter().getCount() - 1;
        // Example: a counter at 1 becomes 0, and a counter already at 0 gives -1, which is clamped
        // back to 0.
        if (count < 0) {
            count = 0;
        }
        this.val$reply.getLike().getLikeCounter().setCount(count);
        this.fragment.refreshAll();
    }
}
