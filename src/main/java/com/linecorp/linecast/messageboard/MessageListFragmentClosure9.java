/*
 * Loads more replies for a "load more" row. When the list is non-empty, access$3200 builds items
 * for the row's parent item and direction, and these replace the row in the adapter at the index
 * that boardState reports. An empty or missing list just removes the row. On failure, an error
 * message is shown if the fragment is active. Every path clears the row's loading flag.
 */
package com.linecorp.linecast.messageboard;

import android.support.v4.app.Fragment;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.callback.ApiCallback2;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.messageboard.model.ReplyListContainer;
import com.linecorp.linecast.network.error.ErrorMapper;
import com.linecorp.linecast.util.ContextUtils;

import java.util.ArrayList;

final class MessageListFragmentClosure9 extends ApiCallback2
{
    final MessageListFragment owner;
    final 
    LoadMoreTextItem loadMoreItem;
    /**
     * Direction flag that is passed to access$3200 and also decides where to scroll afterwards.
     */
    final 
    boolean loadDown;
    
    MessageListFragmentClosure9(final MessageListFragment fragment, final Fragment fragment2, final LoadMoreTextItem loadMoreItem, final boolean loadDown) {
        super(fragment2);
        this.owner = fragment;
        this.loadMoreItem = loadMoreItem;
        this.loadDown = loadDown;
    }
    
    @Override
    public final void onSuccess(final Object o) {
        final ReplyListContainer replyListContainer = (ReplyListContainer)((ResultContainer)o).getResult();
        if (replyListContainer != null && replyListContainer.getReplyList() != null && replyListContainer.getReplyList().size() != 0) {
            // replace the "load more" row with the loaded replies
            final ArrayList replies = MessageListFragment.access$3200(this.owner, replyListContainer, this.loadMoreItem.item, this.loadDown);
            final int index = this.owner.boardState.indexOf(this.loadMoreItem);
            // loading is cleared before the index check, so a row that is no longer in the list
            // still ends with loading set to false.
            this.loadMoreItem.loading = false;
            if (index < 0) {
                // If the row is no longer found, the adapter is left unchanged.
                return;
            }
            this.owner.adapter.removeItem(index);
            this.owner.adapter.insertItems(index, replies);
            // When loading downward, the view scrolls to the last new row: index 4 with 3 items
            // gives 6. Otherwise, or when there are no items, it scrolls to where the row was.
            if (this.loadDown && replies.size() > 0) {
                this.owner.scrollToIndex(replies.size() + index - 1);
            }
            else {
                this.owner.scrollToIndex(index);
            }
        }
        else {
            this.loadMoreItem.loading = false;
            final int index = this.owner.boardState.indexOf(this.loadMoreItem);
            if (index >= 0) {
                this.owner.adapter.removeItem(index);
            }
        }
    }
    
    @Override
    protected final void onFailure(final Throwable t) {
        super.onFailure(t);
        if (ContextUtils.isActive(this.owner)) {
            LineCastApp.getConfig().showRes(ErrorMapper.toMessage(t), 0);
        }
        this.loadMoreItem.loading = false;
        // notifyDataSetChanged redraws the row that was kept, so it no longer shows as loading.
        this.owner.adapter.notifyDataSetChanged();
    }
}
