/*
 * Handles the result of posting a top-level comment for MessageListFragment. On success, the
 * returned CommentListContainer goes to the fragment's access$3500 helper together with targetId.
 * On failure, three response codes are sent to fragment handlers and the method stops there. Any
 * other error adds a local copy of the comment marked unsent and then refreshes the list.
 */
package com.linecorp.linecast.messageboard;

import android.support.v4.app.Fragment;

import com.linecorp.linecast.apiclient.callback.ApiCallback2;
import com.linecorp.linecast.apiclient.caller.BaseResponse;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.messageboard.model.CommentListContainer;
import com.linecorp.linecast.messageboard.model.CommentViewContainer;

final class MessageListFragmentClosure16 extends ApiCallback2
{
    final MessageListFragment owner;
    /**
     * Passed on to access$3500 when the post succeeds; the failure path never reads it.
     */
    final 
    String targetId;
    /**
     * The posted text; on failure it becomes the body of the local unsent copy.
     */
    final 
    String content;
    
    MessageListFragmentClosure16(final MessageListFragment fragment, final Fragment fragment2, final String targetId, final String content) {
        super(fragment2);
        this.owner = fragment;
        this.targetId = targetId;
        this.content = content;
    }
    
    @Override
    public final void onSuccess(final Object o) {
        final CommentListContainer commentListContainer = (CommentListContainer)((ResultContainer)o).getResult();
        MessageListFragment.access$3500(this.owner, commentListContainer, this.targetId, true, true);
    }
    
    @Override
    protected final void onFailure(final Throwable t) {
        super.onFailure(t);
        // Codes 461 and 453 both go to access$5000 and 452 goes to access$5100. Each of these
        // returns early, so no unsent copy is added for them; any other code or a non-BaseResponse
        // error falls through.
        if (t instanceof BaseResponse) {
            final BaseResponse ex = (BaseResponse)t;
            if (ex.code == 461) {
                MessageListFragment.access$5000(this.owner);
                return;
            }
            if (ex.code == 453) {
                MessageListFragment.access$5000(this.owner);
                return;
            }
            if (ex.code == 452) {
                MessageListFragment.access$5100(this.owner);
                return;
            }
        }
        // keep the comment in the list, marked as not sent
        final MessageBoardState boardState = this.owner.boardState;
        final String content = this.content;
        final CommentViewContainer commentViewContainer = new CommentViewContainer();
        commentViewContainer.setUser(boardState.currentUser());
        commentViewContainer.setLike(MessageBoardState.emptyLike());
        // The first argument is null here, where the reply callback passes the parent comment id.
        commentViewContainer.setComment(boardState.createComment(null, content));
        // Adding the item and clearing its sent flag happen under the adapter lock. refreshList
        // runs only after the lock is released.
        synchronized (this.owner.adapter) {
            this.owner.addComment(commentViewContainer).sent = false;
        }
        this.owner.refreshList();
    }
}
