/*
 * Callback for liking a reply, with the same local update as the comment version. On success it
 * creates a missing LikeView, sets liked to true and adds one to the count before refreshList. On
 * failure it sends codes 461 and 453 to access$5000 and 452 to access$5100, then refreshes. This
 * class does not override onIntercept.
 */
package com.linecorp.linecast.messageboard;

import android.support.v4.app.Fragment;

import com.linecorp.linecast.apiclient.callback.ApiCallback2;
import com.linecorp.linecast.apiclient.caller.BaseResponse;
import com.linecorp.linecast.messageboard.model.LikeCounterView;
import com.linecorp.linecast.messageboard.model.LikeView;
import com.linecorp.linecast.messageboard.model.ReplyViewContainer;

final class MessageListFragmentClosure6 extends ApiCallback2
{
    final MessageListFragment owner;
    final 
    ReplyViewContainer replyContainer;
    
    MessageListFragmentClosure6(final MessageListFragment fragment, final Fragment fragment2, final ReplyViewContainer replyContainer) {
        super(fragment2);
        this.owner = fragment;
        this.replyContainer = replyContainer;
    }
    
    @Override
    public final void onSuccess(final Object o) {
        if (this.replyContainer.getLike() == null) {
            final LikeView like = new LikeView();
            like.setLikeCounter(new LikeCounterView());
            this.replyContainer.setLike(like);
        }
        this.replyContainer.getLike().setLiked(true);
        // The count rises locally, for example from 0 to 1; the response object is ignored.
        this.replyContainer.getLike().getLikeCounter().setCount(this.replyContainer.getLike().getLikeCounter().getCount() + 1);
        this.owner.refreshList();
    }
    
    @Override
    protected final void onFailure(final Throwable t) {
        super.onFailure(t);
        if (t instanceof BaseResponse) {
            final BaseResponse ex = (BaseResponse)t;
            if (ex.code == 461) {
                MessageListFragment.access$5000(this.owner);
            }
            else if (ex.code == 453) {
                MessageListFragment.access$5000(this.owner);
            }
            else if (ex.code == 452) {
                MessageListFragment.access$5100(this.owner);
            }
        }
        // Always reached on failure, so the list redraws with the reply's like state unchanged.
        this.owner.refreshList();
    }
}
