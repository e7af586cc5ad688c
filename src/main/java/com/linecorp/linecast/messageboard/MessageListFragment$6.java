/*
 * Callback for liking a reply, following the comment version. Success sets liked and adds one to
 * the reply's counter, creating like data first if none exists. Failure routes codes 461 and 453
 * to access$5000 and 452 to access$5100, then refreshes. It does not override interceptError, so
 * that step stays with ApiCallback3.
 */
package com.linecorp.linecast.messageboard;

import androidx.fragment.app.Fragment;

import com.linecorp.linecast.apiclient.callback.ApiCallback3;
import com.linecorp.linecast.apiclient.caller.BaseResponse;
import com.linecorp.linecast.messageboard.model.LikeCounterView;
import com.linecorp.linecast.messageboard.model.LikeView;
import com.linecorp.linecast.messageboard.model.ReplyViewContainer;

final class MessageListFragment$6 extends ApiCallback3 {
    final ReplyViewContainer val$reply;
    final MessageListFragment fragment;

    MessageListFragment$6(MessageListFragment messageListFragment, Fragment fragment, ReplyViewContainer replyViewContainer) {
        super(fragment);
        this.fragment = messageListFragment;
        this.val$reply = replyViewContainer;
    }

    @Override
    public final void onFailure(Throwable error) {
        super.onFailure(error);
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
        // Without this step, a reply that arrived with no like data would throw when its counter
        // is read below.
        if (this.val$reply.getLike() == null) {
            LikeView like = new LikeView();
            like.setLikeCounter(new LikeCounterView());
            this.val$reply.setLike(like);
        }
        this.val$reply.getLike().setLiked(true);
        // Example: a counter at 4 becomes 5, and the reply shows as liked.
        this.val$reply.getLike().getLikeCounter().setCount(this.val$reply.getLike().getLikeCounter().getCount() + 1);
        this.fragment.refreshAll();
    }
}
