/*
 * Callback for removing a like from a comment. It mirrors the liking callback: success updates
 * commentContainer locally and refreshes, failure routes three codes and refreshes, and
 * onIntercept calls access$5300 and returns true. The count drops by one but never goes below
 * zero.
 */
package com.linecorp.linecast.messageboard;

import android.support.v4.app.Fragment;

import com.linecorp.linecast.apiclient.callback.ApiCallback2;
import com.linecorp.linecast.apiclient.caller.BaseResponse;
import com.linecorp.linecast.messageboard.model.CommentViewContainer;
import com.linecorp.linecast.messageboard.model.LikeCounterView;
import com.linecorp.linecast.messageboard.model.LikeView;

final class MessageListFragmentClosure5 extends ApiCallback2
{
    final MessageListFragment owner;
    final 
    CommentViewContainer commentContainer;
    
    MessageListFragmentClosure5(final MessageListFragment fragment, final Fragment fragment2, final CommentViewContainer commentContainer) {
        super(fragment2);
        this.owner = fragment;
        this.commentContainer = commentContainer;
    }
    
    @Override
    public final void onSuccess(final Object o) {
        // Creating the like objects when they are missing lets the unlike path run on a comment
        // that never had like data.
        if (this.commentContainer.getLike() == null) {
            final LikeView like = new LikeView();
            like.setLikeCounter(new LikeCounterView());
            this.commentContainer.setLike(like);
        }
        this.commentContainer.getLike().setLiked(false);
        final int n = this.commentContainer.getLike().getLikeCounter().getCount() - 1;
        int count;
        // Clamps the count at zero: a count of 3 gives 2, while a count of 0 gives n = -1, which
        // is stored as 0.
        if (n >= 0) {
            count = n;
        }
        else {
            count = 0;
        }
        this.commentContainer.getLike().getLikeCounter().setCount(count);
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
        // The list refreshes after every failure, whether or not a code matched, and the liked
        // flag and count stay as they were.
        this.owner.refreshList();
    }
}
