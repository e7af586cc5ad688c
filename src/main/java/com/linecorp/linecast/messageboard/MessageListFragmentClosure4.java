/*
 * Callback for liking a comment. On success it updates commentContainer locally rather than
 * reloading: it makes sure a LikeView with a counter exists, marks it liked, adds one to the count
 * and refreshes. On failure, three codes are sent to fragment handlers and the list is refreshed
 * with the like state unchanged. onIntercept calls access$5300 and returns true.
 */
package com.linecorp.linecast.messageboard;

import android.support.v4.app.Fragment;

import com.linecorp.linecast.apiclient.callback.ApiCallback2;
import com.linecorp.linecast.apiclient.caller.BaseResponse;
import com.linecorp.linecast.messageboard.model.CommentViewContainer;
import com.linecorp.linecast.messageboard.model.LikeCounterView;
import com.linecorp.linecast.messageboard.model.LikeView;

final class MessageListFragmentClosure4 extends ApiCallback2
{
    final MessageListFragment owner;
    final 
    CommentViewContainer commentContainer;
    
    MessageListFragmentClosure4(final MessageListFragment fragment, final Fragment fragment2, final CommentViewContainer commentContainer) {
        super(fragment2);
        this.owner = fragment;
        this.commentContainer = commentContainer;
    }
    
    @Override
    public final void onSuccess(final Object o) {
        // A comment with no like data gets a new LikeView and LikeCounterView, so the getter
        // chains below have objects to work on. The count then starts from whatever a new
        // LikeCounterView reports.
        if (this.commentContainer.getLike() == null) {
            final LikeView like = new LikeView();
            like.setLikeCounter(new LikeCounterView());
            this.commentContainer.setLike(like);
        }
        this.commentContainer.getLike().setLiked(true);
        // Local increment: a count of 4 becomes 5. Nothing is read from the response.
        this.commentContainer.getLike().getLikeCounter().setCount(this.commentContainer.getLike().getLikeCounter().getCount() + 1);
        this.owner.refreshList();
    }
    
    @Override
    protected final boolean onIntercept() {
        MessageListFragment.access$5300(this.owner);
        return true;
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
        // Runs after every failure, including the three routed codes, because the branches above
        // do not return.
        this.owner.refreshList();
    }
}
