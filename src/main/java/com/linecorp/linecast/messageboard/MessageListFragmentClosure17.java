/*
 * Handles the result of posting a reply under a message. On success, the replies from the server
 * are registered in boardState, turned into list items by access$3100 and inserted at the parent's
 * index; they are also added to totalCount and passed to access$3300 for the parent. On failure,
 * three codes are sent to fragment handlers. Any other error adds a local unsent reply that
 * carries the captured user. onIntercept runs access$5300 and returns true.
 */
package com.linecorp.linecast.messageboard;

import android.support.v4.app.Fragment;

import com.linecorp.linecast.apiclient.callback.ApiCallback2;
import com.linecorp.linecast.apiclient.caller.BaseResponse;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.messageboard.model.ReplyListContainer;
import com.linecorp.linecast.messageboard.model.ReplyViewContainer;
import com.linecorp.linecast.messageboard.model.UserView;
import com.linecorp.linecast.ui.common.listing.ListItem;

import java.util.ArrayList;
import java.util.List;

final class MessageListFragmentClosure17 extends ApiCallback2
{
    final MessageListFragment owner;
    /**
     * The parent message: its index places the new rows, and its source supplies the comment id
     * for an unsent copy.
     */
    final 
    MessageItem item;
    final 
    String content;
    /**
     * Used only on failure, where it replaces the user on the unsent reply item.
     */
    final 
    UserView userView;
    
    MessageListFragmentClosure17(final MessageListFragment fragment, final Fragment fragment2, final MessageItem item, final String content, final UserView userView) {
        super(fragment2);
        this.owner = fragment;
        this.item = item;
        this.content = content;
        this.userView = userView;
    }
    
    @Override
    public final void onSuccess(final Object o) {
        final ReplyListContainer replyListContainer = (ReplyListContainer)((ResultContainer)o).getResult();
        // A null container, a null list or an empty list leaves the adapter untouched and skips
        // the refresh.
        if (replyListContainer != null && replyListContainer.getReplyList() != null && replyListContainer.getReplyList().size() != 0) {
            // The lock keeps boardState.addReplies, the insertion, the scroll and both count
            // updates inside one block.
            synchronized (this.owner.adapter) {
                final List<ReplyViewContainer> replies = this.owner.boardState.addReplies(this.item, replyListContainer.getReplyList());
                final ArrayList<ListItem> c = new ArrayList<ListItem>();
                for (final ReplyViewContainer replyViewContainer : replies) {
                    c.add(MessageListFragment.access$3100(this.owner, this.item, replyViewContainer));
                }
                // insert the new replies right after the parent message
                final int index = this.owner.boardState.indexOf(this.item);
                this.owner.adapter.insertItems(index, c);
                // Scrolls to the last inserted row. For example, index 5 with three new rows
                // targets 5 + 3 - 1 = 7.
                this.owner.scrollToIndex(index + c.size() - 1);
                final MessageListFragment owner = this.owner;
                // totalCount grows by the number of rows built, c.size(), which is the same figure
                // passed to access$3300 for the parent item.
                owner.totalCount += c.size();
                MessageListFragment.access$3300(this.item, c.size());
                this.owner.refreshList();
            }
        }
    }
    
    @Override
    protected final boolean onIntercept() {
        // Runs the owner's access$5300 hook and returns true to the base callback.
        MessageListFragment.access$5300(this.owner);
        return true;
    }
    
    @Override
    protected final void onFailure(final Throwable t) {
        super.onFailure(t);
        // Uses the same code routing as the comment callback: 461 and 453 go to access$5000 and
        // 452 goes to access$5100. Each returns before an unsent copy is built.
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
        // keep the reply in the list, marked as not sent
        final MessageBoardState boardState = this.owner.boardState;
        // The parent id comes from the message item's own comment, so the unsent reply attaches to
        // that thread.
        final String commentId = this.item.source.getComment().getCommentId();
        final String content = this.content;
        final ReplyViewContainer replyViewContainer = new ReplyViewContainer();
        replyViewContainer.setUser(boardState.currentUser());
        replyViewContainer.setLike(MessageBoardState.emptyLike());
        replyViewContainer.setReply(boardState.createComment(commentId, content));
        synchronized (this.owner.adapter) {
            // addReply returns the new item, and its sent flag and user are set while the adapter
            // is still locked.
            final MessageItem addReply = this.owner.addReply(this.item, replyViewContainer);
            addReply.sent = false;
            addReply.user = this.userView;
        }
        this.owner.refreshList();
    }
}
