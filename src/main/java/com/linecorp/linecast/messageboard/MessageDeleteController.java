/*
 * Batches deletes of message board rows and reports the outcome through DeleteMessageListener.
 * queueDelete adds a server id and restarts a timer on the main thread; when the timer fires, or
 * flushPendingDeletes runs, commit snapshots and clears all pending state, then sends one delete
 * request. pendingComments and pendingReplies are filled by outside code and are used only to
 * count the rows to report when the deletes are undone. The listener sees either
 * onDeletesCommitted, or onDeletesReset followed by onDeleteCountReported with that row count.
 */
package com.linecorp.linecast.messageboard;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.api.P7MessageApi;
import com.linecorp.linecast.apiclient.callback.ApiCallback3;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiservice.TokenRefresher;
import com.linecorp.linecast.messageboard.model.CommentDeleteParam;
import com.linecorp.linecast.messageboard.model.CommentViewContainer;
import com.linecorp.linecast.messageboard.model.DeleteMessageRequest;
import com.linecorp.linecast.messageboard.model.DeleteResultContainer;
import com.linecorp.linecast.util.NumberFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * Deletes board rows in batches. Rows marked for deletion are queued; a few seconds after the last
 * mark (or at once on flushPendingDeletes) they are deleted on the server together. Success removes
 * the marked rows; failure restores them and their count. The count view shows how many deletes
 * are waiting.
 */
public final class MessageDeleteController {
    /**
     * Each queueDelete restarts this wait; marks at 0 s and 2 s commit together at about 5 s.
     */
    private static final long COMMIT_DELAY_MS = 3000L;

    public interface DeleteMessageListener {
        void onPendingCountChanged(int delta);

        void onDeleteCountReported(int delta);

        void onDeletesCommitted();

        void onDeletesReset();
    }

    public DeleteMessageListener listener;
    public final List<MessageItem> pendingComments = new ArrayList<>();
    public final List<MessageItem> pendingReplies = new ArrayList<>();

    private final TextView countView;
    private final Fragment owner;
    private final String roomId;
    private final String userId;
    private final MessageBoardPresenter presenter;
    /**
     * The ids sent to the server; only these drive the count view.
     */
    private final List<CommentDeleteParam> queued = new ArrayList<>();
    /**
     * Bound to the main looper, so the timed commit and its count view update run on the UI
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable commitRunnable = new Runnable() {
        @Override
        public void run() {
            commit();
        }
    };

    public MessageDeleteController(TextView countView, Fragment owner, String roomId, String userId,
            MessageBoardPresenter presenter) {
        this.countView = countView;
        this.owner = owner;
        this.roomId = roomId;
        this.userId = userId;
        this.presenter = presenter;
        // queued is empty here, so the count view starts hidden.
        updateCountView();
    }

    /**
     * A null param adds nothing but still refreshes the count and restarts the timer.
     */
    public final void queueDelete(CommentDeleteParam param) {
        if (param != null) {
            queued.add(param);
        }
        updateCountView();
        // Removing before posting keeps at most one commit scheduled.
        handler.removeCallbacks(commitRunnable);
        handler.postDelayed(commitRunnable, COMMIT_DELAY_MS);
    }

    /** Commits the waiting deletes now; true when there were any. */
    public final boolean flushPendingDeletes() {
        handler.removeCallbacks(commitRunnable);
        // Returns true if only rows are marked and no ids are queued; commit then just undoes them
        // without calling the server.
        if (queued.isEmpty() && pendingComments.isEmpty() && pendingReplies.isEmpty()) {
            return false;
        }
        commit();
        return true;
    }

    private void commit() {
        // Copied before clearing, so deletes queued while the request is in flight form the next
        // batch.
        final List<CommentDeleteParam> ids = new ArrayList<>(queued);
        // Counted before the lists are cleared, for the undo report.
        final int rows = pendingRowCount();
        queued.clear();
        pendingComments.clear();
        pendingReplies.clear();
        updateCountView();
        // With no ids to send, the marked rows are restored at once.
        if (ids.isEmpty()) {
            if (listener != null) {
                listener.onDeletesReset();
                listener.onDeleteCountReported(rows);
            }
            return;
        }

        ApiCallback3<ResultContainer<DeleteResultContainer>> callback = new ApiCallback3<ResultContainer<DeleteResultContainer>>(owner) {
            @Override
            public void onSuccessWithValidLifecycle(ResultContainer<DeleteResultContainer> result) {
                DeleteResultContainer container = result != null ? result.getResult() : null;
                // A partial failure is handled like a total one: every marked row is restored, not
                // only the failed ids.
                if (container != null && container.getFailIds() != null && !container.getFailIds().isEmpty()) {
                    // some were not deleted: show the board as the server has it
                    if (listener != null) {
                        listener.onDeletesReset();
                        listener.onDeleteCountReported(rows);
                    }
                    return;
                }
                if (listener != null) {
                    listener.onDeletesCommitted();
                }
            }

            @Override
            public void onFailure(Throwable error) {
                // Keeps the base callback's own failure handling before the rows are restored.
                super.onFailure(error);
                if (listener != null) {
                    listener.onDeletesReset();
                    listener.onDeleteCountReported(rows);
                }
            }
        };
        TokenRefresher.getInstance().execute(
                LineCastApp.getService(P7MessageApi.class).deleteMessages(new DeleteMessageRequest(roomId, ids, userId)),
                callback, false);
    }

    /** Rows the waiting deletes took out of view: each reply, and each comment with its replies. */
    private int pendingRowCount() {
        int rows = pendingReplies.size();
        for (MessageItem comment : pendingComments) {
            // Each pending comment's source must hold a CommentViewContainer, or this cast throws.
            CommentViewContainer container = (CommentViewContainer) comment.source.getSource();
            // Two comments with 3 and 0 replies plus one pending reply give 1 + 4 + 1 = 6 rows.
            rows += 1 + (container.getReplies() != null ? container.getReplies().getCount() : 0);
        }
        return rows;
    }

    private void updateCountView() {
        if (countView == null) {
            return;
        }
        // Shows the number of queued ids, not rows; one comment with replies counts as 1.
        int count = queued.size();
        if (count > 0) {
            countView.setText(NumberFormatter.formatCount(count));
            countView.setVisibility(View.VISIBLE);
        } else {
            countView.setVisibility(View.GONE);
        }
    }
}
