/*
 * Shows a message board's comments and their replies in a RecyclerView, loads them from the server
 * page by page, and handles likes, replies, copying, reporting, resending and deferred deletion of
 * rows. Board id, presenter and input controller come from the parent MessageBoardFragment in
 * onActivityCreated, so loading needs both that step and the views bound in onCreateView. Every
 * full or paged load goes through loadComments, which allows one request at a time, and then
 * applyComments. applyComments turns the result into comment, reply and load-more rows and
 * recomputes the top and bottom comment ids used as paging pivots. Clicks on rows arrive as events
 * on an EventBus private to this fragment, and every list change synchronizes on the ListAdapter,
 * which the presenter also holds as listLock.
 */
package com.linecorp.linecast.messageboard;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.api.P7MessageApi;
import com.linecorp.linecast.apiclient.callback.ApiCallback;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiservice.MessageService;
import com.linecorp.linecast.apiservice.TokenRefresher;
import com.linecorp.linecast.log.AppLogger;
import com.linecorp.linecast.messageboard.debug.TestMessageDialogFragment;
import com.linecorp.linecast.messageboard.debug.TestMessageListener;
import com.linecorp.linecast.messageboard.debug.TestMessageSender;
import com.linecorp.linecast.messageboard.debug.TestMessageSenderHolder;
import com.linecorp.linecast.messageboard.popup.MenuPopup;
import com.linecorp.linecast.messageboard.popup.Popup;
import com.linecorp.linecast.messageboard.model.CommentDeleteParam;
import com.linecorp.linecast.messageboard.model.CommentListContainer;
import com.linecorp.linecast.messageboard.model.CommentViewContainer;
import com.linecorp.linecast.messageboard.model.CreateCommentRequest;
import com.linecorp.linecast.messageboard.model.CreateReplyRequest;
import com.linecorp.linecast.messageboard.model.LikeCommentRequest;
import com.linecorp.linecast.messageboard.model.LikeReplyRequest;
import com.linecorp.linecast.messageboard.model.RecallUser;
import com.linecorp.linecast.messageboard.model.ReplyListContainer;
import com.linecorp.linecast.messageboard.model.ReplyViewContainer;
import com.linecorp.linecast.messageboard.model.UnlikeCommentRequest;
import com.linecorp.linecast.messageboard.model.UnlikeReplyRequest;
import com.linecorp.linecast.messageboard.model.UserView;
import com.linecorp.linecast.network.error.ErrorMessages;
import com.linecorp.linecast.ui.AppNavigator;
import com.linecorp.linecast.ui.BaseFragment;
import com.linecorp.linecast.ui.common.DialogHelper;
import com.linecorp.linecast.ui.common.ListLoadingController;
import com.linecorp.linecast.ui.common.listing.ListingAdapter2;
import com.linecorp.linecast.ui.common.listing.ItemView;
import com.linecorp.linecast.ui.common.recycler.HeaderFooterAdapter;
import com.linecorp.linecast.util.KeyboardUtils;
import com.linecorp.linecast.util.NumberFormatter;
import com.linecorp.linecast.widget.ErrorView;
import com.linecorp.live.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public class MessageListFragment extends BaseFragment implements
        MessageBoardPresenter.MessageBoardListener,
        MessageDeleteController.DeleteMessageListener,
        TestMessageListener, ErrorView.ErrorRetryListener {

    private static final String TAG = "MessageListFragment";

    /**
     * Holds the ItemView rows in its items list. The same instance is the presenter's listLock and
     * the monitor every list mutation synchronizes on, so presenter and fragment always see one
     * list.
     */
    protected ListingAdapter2 itemAdapter;
    /**
     * Wraps itemAdapter with header and footer support; this is the adapter handed to the
     * RecyclerView and to the ListLoadingController.
     */
    protected HeaderFooterAdapter recyclerAdapter;

    @Bind(R.id.recycler_view)
    protected RecyclerView recyclerView;
    /**
     * Created in onCreateView; used for first and last visible positions and for offset scrolls
     * that keep the view steady when rows are prepended.
     */
    protected LinearLayoutManager layoutManager;

    /**
     * Handed to MessageDeleteController, which drives this view.
     */
    @Bind(R.id.delete_message_count)
    protected TextView deleteMessageCountView;

    /**
     * Spins while a full reload (null pivot) is running; finishLoading stops it on success and on
     * failure.
     */
    @Bind(R.id.btn_reload)
    protected ImageView reloadButton;
    /**
     * Switches the screen between the list, the no-messages text and the error view with its
     * reload button.
     */
    protected ListLoadingController stateView;


    /**
     * Set in onActivityCreated from getParentFragment; null before that, so methods that reach the
     * parent must not run earlier.
     */
    MessageBoardFragment boardFragment;
    /**
     * The parent's presenter; it shares the row list, locates comments and reply insert points,
     * and keeps hiddenReplies for comments pending deletion.
     */
    MessageBoardPresenter boardState;
    /**
     * The parent's input controller; showError hides its inputView and replyInfoLayout, and refreshList
     * shows them again.
     */
    private MessageInputController headerViews;

    /**
     * Tracks rows marked for deletion and reports back through onPendingCountChanged,
     * onDeleteCountReported, onDeletesCommitted and onDeletesReset.
     */
    MessageDeleteController deleteTracker;
    /**
     * The one open popup menu, or null. A new menu first dismisses the old one, and each menu's
     * dismiss listener clears this field.
     */
    Popup actionMenu;

    EventBus eventBus;

    private String boardId;
    /**
     * Server flag from the last non-empty page telling whether older comments exist; gates the
     * load of older comments when the list reaches its top.
     */
    boolean hasPrev;

    /**
     * Id of the first comment row, used as the pivot for loading older comments (direction UP).
     */
    private String topCommentId;
    /**
     * Id taken from the last MessageItem row, used as the pivot for loading newer comments
     * (direction DOWN).
     */
    private String bottomCommentId;

    /**
     * Set only by a failed load, to that load's direction, so refreshList can retry the same way.
     */
    private boolean loadFromBottom;
    /**
     * True while a comment page request is in flight; loadComments returns at once while it is
     * set.
     */
    protected boolean loading = false;
    /**
     * Set once a load has ended, with or without data; ensureLoaded then no longer starts a load
     * by itself.
     */
    boolean initialLoadDone;
    /**
     * False until the first load ends; until then reload turns the parent's room and streamer
     * names into a pending scroll request.
     */
    private boolean loadedOnce = false;


    /**
     * Creates the adapters only when they are absent, so rows already present survive a repeated
     * onCreate on the same instance, then creates and registers the private bus.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (itemAdapter == null) {
            itemAdapter = new ListingAdapter2();
            recyclerAdapter = new HeaderFooterAdapter(itemAdapter);
        }

        eventBus = new EventBus();
        // Registering here makes the @Subscribe methods below receive the events posted by rows
        // built with this bus.
        eventBus.register(this);
    }

    /**
     * Inflates and binds the views, wires the layout manager, the scroll listener and the state
     * controller, and shows the current count.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message_list, container, false);
        ButterKnife.bind(this, view);

        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(recyclerAdapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // A drag starting on the list hides the soft keyboard.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    KeyboardUtils.hideKeyboard(getActivity());
                }
            }

            @Override
            public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                // Older comments are fetched only when the server said more exist, no request is
                // running and the very first row is visible; the pivot is the oldest loaded
                // comment and the direction is UP (down false).
                if (hasPrev && !loading && layoutManager.findFirstVisibleItemPosition() == 0 && recyclerView.getScrollY() == 0){
                    if (topCommentId != null && hasPrev) {
                        loadComments(topCommentId, false);
                    }
                }
            }
        });

        // The string id is the text shown when the list has no messages; attach passes this
        // fragment as the retry listener for the error view.
        stateView = new ListLoadingController(R.string.liveglobal_chat_desc_nomessages);
        stateView.attach(view, recyclerView, recyclerAdapter, this);

        // Shows totalCount as it stands, 0 on a new instance; this needs totalMessageCountView,
        // which ButterKnife.bind has just set.
        updateTotalCount();

        return view;
    }

    /**
     * Connects to the parent: the cast fails with ClassCastException unless this fragment is a
     * child of MessageBoardFragment.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        boardFragment = (MessageBoardFragment) getParentFragment();
        boardId = boardFragment.getRoomId();
        boardState = boardFragment.presenter;
        // Handing the adapter to the presenter as listLock makes both sides lock on and edit the
        // same items list.
        boardState.listLock = itemAdapter;
        boardState.listener = this;

        headerViews = boardFragment.inputController;

        // The delete controller receives the count view, this fragment, the board id, the live
        // config and the presenter; setting listener routes its callbacks here.
        deleteTracker = new MessageDeleteController(deleteMessageCountView, this,
                boardId, LineCastApp.getSession().getUserId(), boardState);
        deleteTracker.listener = this;
    }

    /**
     * Detaches the adapter and clears the presenter and delete listeners first, so late callbacks
     * do not touch views that are going away. Then it calls flushPendingDeletes, detaches the
     * state controller, stops a running debug sender and unbinds the views.
     */
    @Override
    public void onDestroyView() {
        recyclerView.setAdapter(null);
        boardState.listener = null;
        deleteTracker.listener = null;

        deleteTracker.flushPendingDeletes();
        stateView.detach();

        // Setting cancelled on the running debug sender ends its posting; a holder without a sender
        // is skipped.
        if (debugSender != null && debugSender.sender != null) {
            debugSender.sender.cancelled = true;
        }
        ButterKnife.unbind(this);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Unregisters from the private bus and from the default bus, then drops the private bus
        // reference.
        eventBus.unregister(this);
        EventBus.getDefault().unregister(this);
        eventBus = null;

        super.onDestroy();
    }

    /**
     * Work is handed to boardFragment.loadAll, which runs the runnable once the board is loaded.
     */
    @Override
    public final void refreshList() {
        Runnable r = new Runnable() {
            @Override
            public final void run() {
                // Restores the input views hidden by showError; the reply bar shows only while a
                // reply target is set.
                stateView.refreshState();
                headerViews.inputView.setVisibility(View.VISIBLE);
                headerViews.replyInfoLayout.setVisibility(headerViews.replyTarget == null ? View.GONE : View.VISIBLE);
                // An empty list resets pivots, paging flag and count and starts a full reload.
                if (itemAdapter.getItemCount() == 0) {
                    topCommentId = null;
                    bottomCommentId = null;
                    hasPrev = false;
                    totalCount = 0;
                    reload();
                    return;
                }

                // With rows present, the direction of the last failed load decides the retry.
                // After a failed DOWN load with bottom id c9 the next page after c9 is requested;
                // after a failed UP load the page before the top id is requested, but only while
                // hasPrev is true.
                if (loadFromBottom) {
                    if (itemAdapter.getItemCount() == 0 || bottomCommentId == null) {
                        reload();
                    } else {
                        if (bottomCommentId != null) {
                            loadComments(bottomCommentId, true);
                        }
                    }
                } else {
                    if (topCommentId != null && hasPrev) {
                        loadComments(topCommentId, false);
                    }
                }
            }
        };
        boardFragment.loadAll(r);
    }

    /**
     * Pending target to scroll to once a page arrives; applyComments consumes it and sets it back
     * to null after any non-empty page.
     */
    ScrollRequest scrollRequest;

    /**
     * Scrolls to the room's entry if it is already loaded, otherwise records a scroll request and
     * reloads. room.roomName is what indexOfComment looks up and what becomes the request's
     * commentId, with streamerName as its replyId.
     */
    public final void goToPosition(MessageBoardFragment.Room room) {
        AppLogger.debug(TAG, "goToPosition " + room);
        if (room == null || TextUtils.isEmpty(room.roomId)) {
            return;
        }

        int position = boardState.indexOfComment(room.roomName);
        AppLogger.debug(TAG, "goToPosition position " + position);

        if (position >= 0) {
            recyclerView.scrollToPosition(position);
            return;
        }

        scrollRequest = new ScrollRequest(room.roomName, room.streamerName);
        reload();
    }

    /**
     * Starts the first load only if no load has ended yet and the list is empty; later calls do
     * nothing.
     */
    public final void ensureLoaded() {
        if (!initialLoadDone && itemAdapter.getItemCount() <= 0) {
            reload();
        }
    }

    /** The error view's retry button reloads like the reload button. */
    @Override
    public void onRetry() {
        onReloadClick();
    }

    /**
     * Resets the paging state and clears any reply target, then requests the newest page (null
     * pivot, direction DOWN), which replaces the whole list on success.
     */
    final void reload() {
        topCommentId = null;
        bottomCommentId = null;
        hasPrev = false;
        headerViews.clearReply();

        String roomName = boardFragment.getRoomName();
        String streamName = boardFragment.getStreamerName();

        // Only before the first load ends, and only if the parent has a room or streamer name, is
        // that name pair queued as the scroll target for the coming page.
        if(!loadedOnce && (roomName!=null || streamName!=null)){
            scrollRequest = new ScrollRequest(roomName, streamName);
        }

        loadComments(null, true);
    }


    /**
     * Fetches one page of comments around pivotId, with down choosing DOWN or UP. A null pivot
     * means a full reload that clears the list before the new rows go in.
     */
    private void loadComments(final String pivotId, final boolean down) {
        // Drops the call while another page request is running, so scroll events and refreshes
        // cannot start overlapping loads.
        if (loading) {
            return;
        }

        loading = true;

        if (pivotId == null) {
            // Full reloads spin the reload button about its centre at one turn per 1000 ms,
            // repeating without end at constant speed, until finishLoading clears the animation.
            RotateAnimation spin = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            spin.setDuration(1000);
            spin.setRepeatCount(RotateAnimation.INFINITE);
            spin.setInterpolator(new LinearInterpolator());
            reloadButton.startAnimation(spin);
        }
        MessageService.getCommentList(boardId, pivotId, LineCastApp.getSession().getUserId(), down?"DOWN":"UP", new ApiCallback(this) {
            @Override
            public final void onSuccess(Object data) {
                // The callback receives an untyped Object; the cast assumes getCommentList
                // delivers a ResultContainer of CommentListContainer.
                ResultContainer<CommentListContainer> commentListResponse =
                        (ResultContainer<CommentListContainer>) data;

                // The in-flight flag and spinner are cleared before the rows are applied.
                finishLoading();

                applyComments(commentListResponse.getResult(), pivotId, down, false);

                // When LineCastApp.isCurrentUser accepts the presenter's roomId, an ActionEvent of
                // type ONE is posted on the default bus.
                if (LineCastApp.isCurrentUser(boardState.roomId)) {
                    EventBus.getDefault().post(new MessageBoardFragment.ActionEvent(MessageBoardFragment.ActionEvent.ActionType.ONE));
                }
            }

            // Shared by success and failure: clears the in-flight flag, stops the spinner and
            // marks that a load has ended.
            private void finishLoading() {
                loading = false;
                reloadButton.clearAnimation();
                loadedOnce = true;
            }

            @Override
            public final void onFailure(Throwable error) {
                super.onFailure(error);
                finishLoading();
                // A failed load also counts as the initial load, so ensureLoaded will not start
                // another by itself.
                initialLoadDone = true;
                // Records the failed direction for refreshList, which retries the same way.
                loadFromBottom = down;
                showError(error);
            }
        });
    }

    /**
     * Hides the keyboard and the input and reply views, and shows the error view with a title and
     * message from ErrorMessages and a reload button label.
     */
    public final void showError(Throwable error) {
        KeyboardUtils.hideKeyboard(getActivity());
        headerViews.inputView.setVisibility(View.GONE);
        headerViews.replyInfoLayout.setVisibility(View.GONE);
        stateView.showError(ErrorMessages.imageResForError(error), ErrorMessages.stringResForError(error), R.string.common_reload);
    }


    /**
     * Appends a newly created comment as the last row, scrolls smoothly to it, refreshes the empty
     * or list state and raises the shown total by one.
     */
    public final MessageItem addComment(CommentViewContainer container) {
        MessageItem item = toMessageItem(container);
        itemAdapter.insertItem(itemAdapter.getItemCount(), item);

        if (itemAdapter.getItemCount() > 0) {
            recyclerView.smoothScrollToPosition(itemAdapter.getItemCount() - 1);
        }

        stateView.refreshState();

        totalCount += 1;
        updateTotalCount();

        return item;
    }

    /**
     * Inserts a reply row at the position the presenter gives for that comment. On a negative
     * position nothing is inserted and the counts stay as they are, but the built row is still
     * returned.
     */
    public final MessageItem addReply(MessageItem message, ReplyViewContainer container) {
        MessageItem reply = toReplyItem(message, container);
        int insertPos = boardState.getReplyInsertPosition(message);
        if (insertPos >= 0) {
            itemAdapter.insertItem(insertPos, reply);
            scrollToPositionIfValid(insertPos);
            stateView.refreshState();
            totalCount += 1;
            // Also raises the parent comment's own reply count, which markForDeletion later uses
            // to size the pending-delete change.
            adjustReplyCount(message, 1);
            updateTotalCount();
        }
        return reply;
    }


    /**
     * Builds a top-level comment row with no reply and no parent, bound to the private bus and the
     * presenter.
     */
    private MessageItem toMessageItem(CommentViewContainer comment) {
        MessageItem item = MessageItem.create(
                MessageItem.MessageSource.of(comment, null), null, eventBus, boardState);
        return item;
    }

    /**
     * Builds a reply row whose source pairs the parent comment's container with the reply and
     * whose parent is the comment row; markForDeletion and resendMessage use item.parent.
     */
    private MessageItem toReplyItem(MessageItem message, ReplyViewContainer reply) {
        MessageItem item = MessageItem.create(
                MessageItem.MessageSource.of((CommentViewContainer) message.source.getSource(), reply), message, eventBus, boardState);
        return item;
    }

    /**
     * Sets the top pivot from the first MessageItem row. An empty list gives null; a list without
     * any MessageItem leaves the old value.
     */
    final void updateTopCommentId() {
        if (itemAdapter.getItemCount() == 0) {
            topCommentId = null;
        }
        List<ItemView> items = itemAdapter.items;
        for (int i = 0, len = items.size(); i < len; i++) {
            ItemView item = items.get(i);
            if (item instanceof MessageItem) {
                topCommentId = ((MessageItem) item).source.getComment().getCommentId();
                return;
            }
        }
    }

    /**
     * Sets the bottom pivot from the last MessageItem row, which can be a reply row; an empty list
     * gives null.
     */
    final void updateBottomCommentId() {

        if (itemAdapter.getItemCount() == 0) {
            bottomCommentId = null;
        }

        List<ItemView> items = itemAdapter.items;
        for (int i = items.size() - 1; i >= 0; i--) {
            ItemView item = items.get(i);
            if (item instanceof MessageItem) {
                bottomCommentId = ((MessageItem) item).source.getComment().getCommentId();
                return;
            }
        }
    }

    /**
     * Redraws every row, refreshes the empty or error state, recomputes both pivots and redraws
     * the count; the list mutations in this class end with it.
     */
    public final void refreshAll() {
        itemAdapter.notifyDataSetChanged();
        stateView.refreshState();

        updateTopCommentId();
        updateBottomCommentId();
        updateTotalCount();
    }

    @OnClick(R.id.btn_reload)
    public void onReloadClick() {
        // When flushPendingDeletes returns true the reload waits 500 ms on the main thread;
        // otherwise it starts at once.
        if (deleteTracker.flushPendingDeletes()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public final void run() {
                    reload();
                }
            }, 500);
        } else {
            reload();
        }
    }

    /**
     * Checks only the upper bound; the callers pass positions already known to be zero or more.
     */
    public final void scrollToPositionIfValid(int position) {
        if (itemAdapter.getItemCount() > position) {
            recyclerView.scrollToPosition(position);
        }
    }


    @Bind(R.id.total_message_count)
    protected TextView totalMessageCountView;

    /**
     * Starts from the server total of each page and is then changed locally by new comments and
     * replies, pending deletes, reported deletes and removed failed rows.
     */
    long totalCount = 0;

    final void updateTotalCount() {
        // Local subtractions can take the count below zero; the shown and stored value is then
        // clamped. A total of 2 minus a pending comment with 3 replies gives -2, stored and shown
        // as 0.
        if (totalCount < 0) {
            totalCount = 0;
        }

        totalMessageCountView.setText(NumberFormatter.formatCount(totalCount));
    }

    /**
     * Closes the open popup, if any, and forgets it.
     */
    public final void dismissActionMenu() {
        if (actionMenu != null) {
            actionMenu.dismiss();
            actionMenu = null;
        }
    }

    /**
     * Scrolls so the given row sits just above the reply bar; a null row falls back to
     * scrollToLastVisible.
     */
    public final void scrollToItem(final MessageItem newMessage) {
        if (newMessage != null) {
            // The index is taken now, but the scroll runs 200 ms later, after the row's view has a
            // measured height.
            final int position = itemAdapter.items.indexOf(newMessage);
            new Handler().postDelayed(new Runnable() {
                @Override
                public final void run() {
                    if (position >= 0) {
                        // The offset is list height minus row height, reply bar height and
                        // dpToPx(2). With 1200, 150 and 100, and 6 for the 2dp, the row starts 944
                        // pixels from the top so its bottom ends just above the bar; a negative
                        // offset skips the scroll.
                        int h = recyclerView.getHeight() - newMessage.itemView.getHeight();
                        h -= (headerViews.replyInfoLayout != null ? headerViews.replyInfoLayout.getHeight() : 0) +
                                DialogHelper.dpToPx(2);
                        if (h >= 0) {
                            layoutManager.scrollToPositionWithOffset(position, h);
                        }
                    }
                }
            }, 200);
        } else {
            scrollToLastVisible();
        }
    }

    /**
     * After the delete controller commits, removes every row still flagged deleted and drops the
     * replies parked for deleted comments, since their comment is gone.
     */
    @Override
    public final void onDeletesCommitted() {
        synchronized (itemAdapter) {
            MessageBoardPresenter presenter = boardState;
            Iterator<ItemView> iterator = presenter.listLock.items.iterator();
            while (iterator.hasNext()) {
                ItemView item = iterator.next();
                if (item instanceof MessageActionDialog && ((MessageActionDialog) item).isDismissable()) {
                    iterator.remove();
                }
            }
            presenter.hiddenReplies.clear();
            refreshAll();
        }
    }

    /**
     * After the delete controller resets, unflags all deletable rows and puts parked replies back
     * under their comments.
     */
    @Override
    public final void onDeletesReset() {
        synchronized (itemAdapter) {
            MessageBoardPresenter presenter = boardState;
            ArrayList<ItemView> items = presenter.listLock.items;
            for (int i = 0; i < items.size(); i++) {
                ItemView item = items.get(i);
                if (item instanceof MessageActionDialog) {
                    ((MessageActionDialog) item).dismiss();
                }
            }
            // put the replies hidden while their comment was pending deletion back below it
            for (MessageItem message : presenter.hiddenReplies.keySet()) {
                // A comment that is no longer in the list, for example after a reload, has its
                // parked replies discarded when the map is cleared below.
                int index = presenter.listLock.items.indexOf(message);
                if (index >= 0) {
                    ArrayList<ItemView> replies = presenter.hiddenReplies.get(message);
                    presenter.listLock.insertItems(index + 1, replies);
                }
            }
            presenter.hiddenReplies.clear();
            refreshAll();
        }
    }

    /**
     * Called with the number of rows a mark removes from view; marking a comment with 2 replies
     * passes 3 and lowers the total by 3.
     */
    @Override
    public final void onPendingCountChanged(int delta) {
        totalCount -= delta;
        updateTotalCount();
    }

    /**
     * Adds the delta the delete controller reports to the total; the controller chooses its sign.
     */
    @Override
    public final void onDeleteCountReported(int delta) {
        totalCount += delta;
        updateTotalCount();
    }

    /**
     * Handles a row event by its type; each branch below serves one kind of click.
     */
    @Subscribe
    public void onMessageItemEvent(final MessageItem.MessageEvent event) {
        // Profile and name clicks both hide the keyboard and open the streamer page for the id of
        // the row's getUser2.
        if (event.type == MessageItem.MessageEvent.EventType.profileClick) {
            KeyboardUtils.hideKeyboard(getActivity());
            AppNavigator.openStreamerPage(getActivity(), event.item.source.getUser().getId());
        } else if (event.type == MessageItem.MessageEvent.EventType.nameClick) {
            KeyboardUtils.hideKeyboard(getActivity());
            AppNavigator.openStreamerPage(getActivity(), event.item.source.getUser().getId());
        } else if (event.type == MessageItem.MessageEvent.EventType.contentLongClick) {
            final MessageItem item = event.item;

            // Only one popup may be open, so any old one is closed first.
            if (this.actionMenu != null) {
                this.actionMenu.dismiss();
                this.actionMenu = null;
            }

            final MessageItem.MessageSource source = item.source;
            MenuPopup.MenuBuilder actionMenu = new MenuPopup.MenuBuilder();
            // Menu ids: 0 delete when isProtected, 1 copy when isVisible, 2 report when
            // isRestricted. A row that passes none of the checks gets no menu.
            if (item.isProtected()) {
                actionMenu.addItem(new MenuPopup.MenuItem(getString(R.string.liveglobal_chat_tapandholdoption_delete), 0));
            }
            if (item.isVisible()) {
                actionMenu.addItem(new MenuPopup.MenuItem(getString(R.string.liveglobal_chat_tapandholdoption_copy), 1));
            }
            if (item.isRestricted()) {
                actionMenu.addItem(new MenuPopup.MenuItem(getString(R.string.liveglobal_chat_tapandholdoption_report), 2));
            }

            if (actionMenu.hasItems()) {
                actionMenu
                        .anchor(item.contentView)
                        .itemClickListener(new MenuPopup.OnMenuItemClickListener() {
                            @Override
                            public final void onMenuItemClick(MenuPopup.MenuItem selected) {
                            final int id = selected.value;

                                if (id == 0) {
                                    markForDeletion(item);
                                } else if (id == 1) {
                                    // Copy puts the row's comment text on the clipboard as plain
                                    // text labelled comment.
                                    ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                                    // Creates a new text clip to put on the clipboard
                                    ClipData clip = ClipData.newPlainText("comment", source.getComment().getText());
                                    clipboard.setPrimaryClip(clip);
                                } else if (id == 2) {
                                    // Report sends the comment id for comment rows, and the reply
                                    // id with its comment's id for reply rows, together with the
                                    // board id, to ReportActivity.
                                    String commentId = source.getSource() instanceof CommentViewContainer
                                            ? source.getComment().getCommentId()
                                            : ((ReplyViewContainer) source.getSource()).getReply().getReplyId();
                                    Intent intent = new Intent(getActivity(), ReportActivity.class);
                                    intent.putExtra(ReportActivity.PARAM_BOARD_ID, boardId);
                                    intent.putExtra(ReportActivity.PARAM_COMMENT_ID, commentId);
                                    if (source.isReply()) {
                                        intent.putExtra(ReportActivity.PARAM_REPLY_OF, source.getComment().getCommentId());
                                    }
                                    getActivity().startActivity(intent);
                                }
                            }
                        })
                        .dismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public final void onDismiss() {
                                // Clearing the field on dismiss keeps a later menu from dismissing
                                // a popup that is already gone.
                                MessageListFragment.this.actionMenu = null;
                            }
                        });
                this.actionMenu = actionMenu.build();
            }

        } else if (event.type == MessageItem.MessageEvent.EventType.likeClick) {
            // Like toggles: a liked row sends an unlike request, any other row a like request.
            // Comments and replies use their own request types, and the recall info names the
            // author.
            final MessageItem.MessageSource source = event.item.source;

            if (source.isReply()) {
                final ReplyViewContainer reply = (ReplyViewContainer) source.getSource();

                if (source.getLike().isLiked()) {
                    UnlikeReplyRequest request = new UnlikeReplyRequest(
                            boardId,
                            reply.getReply().getCommentId(),
                            reply.getReply().getReplyId(),
                            LineCastApp.getSession().getUserId(),
                            MessageBoardPresenter.createRecallInfoForUser(reply.getUser()));

                    ApiCallback callback =
                            new ApiCallback(this) {
                                @Override
                                public final void onSuccess(Object data) {
                                    // The shown like count changes by one only after the server
                                    // succeeds, and refreshAll redraws it; a failed call leaves
                                    // the count as it was.
                                    reply.addLike(-1);
                                    refreshAll();
                                }
                            };

                    TokenRefresher.getInstance().execute(
                            LineCastApp.getService(P7MessageApi.class).unlikeReply(request),
                            callback, false);
                } else {
                    LikeReplyRequest request = new LikeReplyRequest(
                            boardId,
                            reply.getReply().getCommentId(),
                            reply.getReply().getReplyId(),
                            LineCastApp.getSession().getUserId(),
                            MessageBoardPresenter.createRecallInfoForUser(reply.getUser()));

                    ApiCallback callback =
                            new ApiCallback(this) {
                        @Override
                        public final void onSuccess(Object data) {
                            reply.addLike(1);
                            refreshAll();
                        }
                    };

                    TokenRefresher.getInstance().execute(
                            LineCastApp.getService(P7MessageApi.class).likeReply(request),
                            callback, false);
                }
            } else {
                final CommentViewContainer comment = (CommentViewContainer) source.getSource();

                if (source.getLike().isLiked()) {
                    UnlikeCommentRequest request = new UnlikeCommentRequest(
                            boardId,
                            comment.getComment().getCommentId(),
                            LineCastApp.getSession().getUserId(),
                            MessageBoardPresenter.createRecallInfoForUser(comment.getUser()));

                    ApiCallback callback =
                            new ApiCallback(this) {
                                @Override
                                public final void onSuccess(Object data) {
                                    comment.addLike(-1);
                                    refreshAll();
                                }
                            };

                    TokenRefresher.getInstance().execute(
                            LineCastApp.getService(P7MessageApi.class).unlikeComment(request),
                            callback, false);
                } else {
                    LikeCommentRequest request = new LikeCommentRequest(
                            boardId,
                            comment.getComment().getCommentId(),
                            LineCastApp.getSession().getUserId(),
                            MessageBoardPresenter.createRecallInfoForUser(comment.getUser()));

                    ApiCallback callback =
                            new ApiCallback(this) {
                                @Override
                                public final void onSuccess(Object data) {
                                    comment.addLike(1);
                                    refreshAll();
                                }
                            };

                    TokenRefresher.getInstance().execute(
                            LineCastApp.getService(P7MessageApi.class).likeComment(request),
                            callback, false);
                }
            }
        } else if (event.type == MessageItem.MessageEvent.EventType.replyClick) {

            // Makes the row the input controller's reply target; refreshList shows the reply bar
            // while a target is set.
            headerViews.setReplyTarget(event.item);

        } else if (event.type == MessageItem.MessageEvent.EventType.retryClick) {
            // A row whose send failed gets a two-item menu: delete it locally or send it again.
            final MessageItem item = event.item;

            if (this.actionMenu != null) {
                this.actionMenu.dismiss();
                this.actionMenu = null;
            }

            final MenuPopup.MenuBuilder actionMenu = new MenuPopup.MenuBuilder();
            actionMenu.addItem(new MenuPopup.MenuItem(getString(R.string.liveglobal_chat_tapandholdoption_delete), 0));
            actionMenu.addItem(new MenuPopup.MenuItem(getString(R.string.liveglobal_chat_button_resend), 1));
            actionMenu
                    .anchor(item.contentView)
                    .itemClickListener(new MenuPopup.OnMenuItemClickListener() {
                        @Override
                        public final void onMenuItemClick(MenuPopup.MenuItem selected) {
                            final int id = selected.value;
                            if (id == 0) {
                                synchronized (itemAdapter) {
                                    // Local delete only: the failed row never reached the server,
                                    // so it is just removed and the total drops by one.
                                    itemAdapter.items.remove(item);
                                    totalCount -= 1;
                                    refreshAll();
                                }
                            } else if (id == 1) {
                                resendMessage(item);
                            }
                        }
                    })
                    .dismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public final void onDismiss() {
                            MessageListFragment.this.actionMenu = null;
                        }
                    });
            this.actionMenu = actionMenu.build();

        } else if (event.type == MessageItem.MessageEvent.EventType.itemClick) {
            // Opens the debug test-message dialog for the clicked row unless one with that tag
            // already exists. commitAllowingStateLoss lets the transaction go through even after
            // the activity state is saved.
            if (getActivity().getSupportFragmentManager().findFragmentByTag("dialog_message_test") == null) {
                TestMessageDialogFragment farg = TestMessageDialogFragment.newInstance();
                farg.listener = this;
                farg.targetItem = event;
                getActivity().getSupportFragmentManager().beginTransaction()
                        .add(farg, "dialog_message_test")
                        .commitAllowingStateLoss();
            }

        } else if (event.type == MessageItem.MessageEvent.EventType.hiddenEvent) {
            KeyboardUtils.hideKeyboard(getActivity());

        } else if (event.type == MessageItem.MessageEvent.EventType.mentionClick) {
            // A mention click opens the mentioned user's page only when the row has a recall user.
            RecallUser mentionProfile = event.item.source.getRecallUser();
            if (mentionProfile != null) {
                KeyboardUtils.hideKeyboard(getActivity());
                AppNavigator.openStreamerPage(getActivity(), mentionProfile.getUserId());
            }
        }
    }

    /**
     * Loads up to 10 more replies next to the reply the load-more row carries, upward when the row
     * shows earlier replies, and replaces that row with the new rows.
     */
    @Subscribe
    public void onLoadMoreTextItemEvent(final LoadMoreTextItem.LoadMoreEvent event) {
        if (event.type == LoadMoreTextItem.LoadMoreEvent.ActionType.TOGGLE) {
            // A load-more row with no reply id has no pivot to page from and is ignored.
            if (event.owner.container.getReply().getReplyId() == null) {
                // no data to load
                return;
            }

            synchronized (itemAdapter) {
                final LoadMoreTextItem item = event.owner;
                // Marks the row busy and redraws so it shows the busy state while the request
                // runs.
                item.loading = true;
                itemAdapter.notifyDataSetChanged();

                final ReplyViewContainer replyView = item.container;
                final boolean showPrev = item.showPrevious;

                TokenRefresher.getInstance().execute(
                        LineCastApp.getService(P7MessageApi.class).getReplyList(
                                boardId,
                                replyView.getReply().getCommentId(),
                                replyView.getReply().getReplyId(),
                                LineCastApp.getSession().getUserId(),
                                10,
                                showPrev ? "UP" : "DOWN"),
                        new ApiCallback(this) {
                            @Override
                            public final void onSuccess(Object data) {
                                ReplyListContainer replies =
                                        (ReplyListContainer) ((ResultContainer) data).getResult();

                                synchronized (itemAdapter) {
                                    item.loading = false;

                                    // The row's index is looked up again, since the list can
                                    // change while the request runs. If the row is gone or no
                                    // reply list came back, only the flag is cleared and the list
                                    // redrawn.
                                    int index = itemAdapter.items.indexOf(item);
                                    if (index >= 0 && replies != null && replies.getReplyList() != null) {
                                        itemAdapter.items.remove(index);
                                        itemAdapter.insertItems(index, buildReplyItems(replies, item.message, showPrev));
                                    }

                                    refreshAll();
                                }
                            }

                            @Override
                            public final void onFailure(Throwable error) {
                                super.onFailure(error);
                                // On failure the row stays in place with its busy flag cleared, so
                                // it can be tapped again.
                                item.loading = false;
                                refreshAll();
                            }
                        },
                        false
                );
            }

        }
    }

    /**
     * Collapses a comment's replies. Every row after the comment up to the next comment row,
     * including the hide row itself, is removed, and only the newest three replies go back in.
     */
    @Subscribe
    public void onHideRepliesTextItemEvent(final HideRepliesTextItem.HideRepliesEvent event) {
        if (event.type == HideRepliesTextItem.HideRepliesEvent.ActionType.TOGGLE) {
            synchronized (itemAdapter) {
                MessageItem message = event.item.message;
                MessageBoardPresenter presenter = boardState;
                EventBus bus = this.eventBus;
                List<ItemView> items = presenter.listLock.items;

                int index = items.indexOf(message);
                if (index >= 0) {
                    ArrayList<ItemView> replies = new ArrayList<>();
                    int start = index + 1;
                    ListIterator<ItemView> iterator = items.listIterator(start);
                    while (iterator.hasNext()) {
                        ItemView next = iterator.next();
                        // Collection stops at the next comment row; reply rows, load-more rows and
                        // hide rows before it are all taken.
                        if (next instanceof MessageItem && ((MessageItem) next).source.isComment()) {
                            break;
                        }
                        replies.add(next);
                        iterator.remove();
                    }

                    // keep only the last three replies, with a "load more" item above them
                    ArrayList<ItemView> kept = new ArrayList<>();
                    // Example: a comment at index 4 followed by a hide row and replies r1 to r5
                    // gives six collected rows. The rows put back at index 5 are a load-more row
                    // built from r3, then r3, r4 and r5.
                    if (replies.size() > 3) {
                        kept.addAll(replies.subList(replies.size() - 3, replies.size()));
                        ItemView first = kept.get(0);
                        // The load-more row is added only when the first kept row is a reply
                        // MessageItem; a kept trailing load-more row gets none.
                        if (first instanceof MessageItem) {
                            MessageItem firstReply = (MessageItem) first;
                            if (firstReply.source.isReply()) {
                                kept.add(0, LoadMoreTextItem.create(
                                        (ReplyViewContainer) firstReply.source.getSource(), message, true, bus));
                            }
                        }
                    }
                    presenter.listLock.insertItems(start, kept);
                    refreshAll();
                }
            }
        }
    }

    /**
     * Empties the list and resets pivots, paging flag and total under the list lock, then redraws.
     */
    public final void clearAll() {
        synchronized (itemAdapter) {
            itemAdapter.clearItems();
            topCommentId = null;
            bottomCommentId = null;
            hasPrev = false;
            totalCount = 0;
            refreshAll();
        }
    }

    public final boolean isEmpty() {
        return itemAdapter.getItemCount() == 0;
    }

    /**
     * Holder for the debug sender; onSubmit does nothing while it is null, and onDestroyView stops
     * the sender it holds.
     */
    private TestMessageSenderHolder debugSender;

    /**
     * Starts a debug run that posts content postCount times, postDelayMillis apart. A null event
     * posts comments; otherwise it posts replies to the event's row aimed at that row's getUser2.
     */
    @Override
    public final void onSubmit(MessageItem.MessageEvent event, String content, int postCount, int postDelayMillis) {
        if (debugSender == null) {
            return;
        }

        TestMessageSender sender;
        if (event == null) {
            sender = debugSender.startSender(
                    this, boardState, null, null, content, postCount, postDelayMillis);
        } else {
            UserView targetUser = event.item.source.getUser();
            sender = debugSender.startSender(this, boardState, event.item, targetUser,
                    content, postCount, postDelayMillis);
        }

        // A null sender means startSender refused because a run is active; the user sees a toast
        // instead. On success the keyboard is hidden 200 ms later.
        if (sender != null) {
            sender.launch();
            new Handler().postDelayed(new Runnable() {
                @Override
                public final void run() {
                    KeyboardUtils.hideKeyboard(getActivity());
                }
            }, 200);

        } else {
            DialogHelper.showToast("Debug sending thread is running.");
        }

    }

    /**
     * Tapping the container outside the list hides the keyboard.
     */
    @OnClick(R.id.layout_container)
    public void onLayoutContainerClick() {
        KeyboardUtils.hideKeyboard(getActivity());
    }

    /**
     * Pending scroll target; applyComments looks up only commentId through indexOfComment, and
     * replyId is stored alongside it. toString keeps the default Object form, which is what the
     * log line in applyComments prints.
     */
    final class ScrollRequest {

        public String commentId;
        public String replyId;

        public ScrollRequest(String commentId, String replyId) {
            this.commentId = commentId;
            this.replyId = replyId;
        }

        @Override
        public final String toString() {
            return super.toString();
        }
    }

    /**
     * Adds count to the reply total of the comment's reply container, for example 4 becomes 5
     * after a new reply; reply rows are left alone.
     */
    private static void adjustReplyCount(MessageItem message, int count) {
        if (message.source.isComment()) {
            ReplyListContainer replies = ((CommentViewContainer) message.source.getSource()).getReplies();
            if (replies == null) {
                replies = new ReplyListContainer();
                ((CommentViewContainer) message.source.getSource()).setReplies(replies);
            }
            replies.setCount(replies.getCount() + count);
        }
    }

    /**
     * Takes the last visible position now and scrolls there 200 ms later; -1, meaning no visible
     * row, skips the scroll.
     */
    public final void scrollToLastVisible() {
        final int position = layoutManager.findLastVisibleItemPosition();
        if(position>=0){
            new Handler().postDelayed(new Runnable() {
                @Override
                public final void run() {
                    recyclerView.scrollToPosition(position);
                }
            }, 200);

        }

    }

    /**
     * Posts a new comment, passing the presenter's last comment id and recall info built from the
     * board id. On success it appends the returned comment and tells the presenter.
     */
    @Override
    public final void onTextSubmitted(final String content) {
        final String lastCommentId = boardState.findLastCommentId();
        final String roomId = boardId;

        if (LineCastApp.isCurrentUser(boardState.roomId)) {
            LineCastApp.getFileDownloader();
        }

        CreateCommentRequest request = new CreateCommentRequest(
                boardId,
                LineCastApp.getSession().getUserId(),
                lastCommentId,
                content,
                MessageBoardPresenter.createRecallInfo(roomId, ""));

        ApiCallback callback =
                new ApiCallback(this) {
                    @Override
                    public final void onSuccess(Object data) {
                        // the answer holds the comments after the last one listed, the new one among them
                        applyComments((CommentListContainer) ((ResultContainer) data).getResult(), lastCommentId, true, true);
                        boardState.onCommentCreated();
                    }
                };

        TokenRefresher.getInstance().execute(
                LineCastApp.getService(P7MessageApi.class).createComment(request),
                callback, false);
    }

    /**
     * Posts a reply to the row's comment, passing the last reply id the presenter knows for it and
     * recall info for the target user.
     */
    @Override
    public final void onMessageSubmitted(final MessageItem message, final UserView targetUser,
                                         final String content) {
        final String commentId = message.source.getComment().getCommentId();
        final String lastReplyId = boardState.findLastReplyId(message);

        CreateReplyRequest request = new CreateReplyRequest(
                boardId,
                commentId,
                LineCastApp.getSession().getUserId(),
                lastReplyId,
                content,
                MessageBoardPresenter.createRecallInfoForUser(targetUser));

        final ApiCallback callback =
                new ApiCallback(this) {
                    @Override
                    public final void onSuccess(Object data) {
                        // the answer holds the replies after the last one listed, the new one among them
                        for (ReplyViewContainer reply : ((ReplyListContainer) ((ResultContainer) data).getResult()).getReplyList()) {
                            addReply(message, reply);
                        }
                        boardState.onReplyCreated();
                    }

                    @Override
                    public final void onFailure(Throwable error) {
                        // Any failure of the reply call shows the comment-deleted dialog, which
                        // reloads the board.
                        super.onFailure(error);
                        showCommentDeletedDialog();
                    }
                };

        TokenRefresher.getInstance().execute(
                LineCastApp.getService(P7MessageApi.class).createReply(request),
                callback, false);
    }

    /**
     * Both pressing the dialog button and cancelling the dialog reload, so the list matches the
     * server afterwards.
     */
    private void showCommentDeletedDialog() {
        DialogHelper.showDialog(getContext(), getString(R.string.liveglobal_deletedcommentpopup_desc_commentdeleted),
                new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        reload();
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        reload();
                    }
                });
    }

    /**
     * Flags a row deleted and queues its delete with the delete controller, which later commits or
     * resets it.
     */
    private void markForDeletion(MessageItem item) {
        synchronized (itemAdapter) {
            MessageBoardPresenter presenter = boardState;
            item.dirty = true;

            // a deleted comment takes its replies out of the list until the delete is committed or reset
            if (item.source.isComment()) {
                ArrayList<ItemView> items = presenter.listLock.items;
                int index = items.indexOf(item);
                if (index >= 0) {
                    ArrayList<ItemView> hidden = new ArrayList<>();
                    ListIterator<ItemView> iterator = items.listIterator(index + 1);
                    while (iterator.hasNext()) {
                        ItemView next = iterator.next();
                        // Rows up to the next comment are parked in hiddenReplies under the
                        // comment and taken out of the list. Parked deletable rows are unflagged,
                        // so they come back clean if the delete is reset.
                        if (next instanceof MessageItem && ((MessageItem) next).source.isComment()) {
                            break;
                        }
                        if (next instanceof MessageActionDialog) {
                            ((MessageActionDialog) next).dismiss();
                        }
                        hidden.add(next);
                        iterator.remove();
                    }
                    if (hidden.size() > 0) {
                        presenter.hiddenReplies.put(item, hidden);
                    }
                }
            }

            MessageDeleteController tracker = deleteTracker;
            if (item.source.isComment()) {
                CommentViewContainer comment = (CommentViewContainer) item.source.getSource();
                String commentId = comment.getComment().getCommentId();
                tracker.pendingComments.add(item);
                if (tracker.listener != null) {
                    // A comment with 4 replies reports 5 pending rows, so the total drops by 5 at
                    // once.
                    int replyCount = comment.getReplies() != null ? comment.getReplies().getCount() : 0;
                    tracker.listener.onPendingCountChanged(replyCount + 1);
                }
                // With no comment id, queueDelete receives null instead of a parameter.
                tracker.queueDelete(commentId != null ? new CommentDeleteParam(commentId, null) : null);
            } else {
                ReplyViewContainer reply = (ReplyViewContainer) item.source.getSource();
                String commentId = reply.getReply().getCommentId();
                String replyId = reply.getReply().getReplyId();
                tracker.pendingReplies.add(item);
                MessageItem parent = item.parent;
                if (parent != null) {
                    CommentViewContainer parentComment = (CommentViewContainer) parent.source.getSource();
                    if (parentComment.getReplies() != null) {
                        // Deleting a reply lowers the parent comment's reply count by one, never
                        // below 0, and reports a single pending row.
                        int count = parentComment.getReplies().getCount() - 1;
                        parentComment.getReplies().setCount(count >= 0 ? count : 0);
                    }
                }
                if (tracker.listener != null) {
                    tracker.listener.onPendingCountChanged(1);
                }
                // The reply is queued with its comment and reply ids, or with null when either is
                // missing.
                tracker.queueDelete(commentId != null && replyId != null
                        ? new CommentDeleteParam(commentId, replyId) : null);
            }
            // Redraws so flagged rows show their deleted state.
            itemAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Removes the failed row, lowers the total by one and redraws, then asks the parent to submit
     * the same text again with the row's parent (null for a comment) and target user.
     */
    private void resendMessage(MessageItem item) {
        synchronized (itemAdapter) {
            MessageItem parent = item.parent;
            UserView targetUser = item.user;
            String text = item.source.getComment().getText();
            ArrayList<ItemView> items = boardState.listLock.items;
            int index = items.indexOf(item);
            if (index >= 0) {
                items.remove(index);
            }
            totalCount -= 1;
            refreshAll();
            boardFragment.onMessageSent(parent, targetUser, text);
        }
    }

    /**
     * Builds the rows for one page of replies: a load-more row before them when earlier replies
     * exist, one row per reply, and a load-more row after them when later ones exist.
     */
    private ArrayList<ItemView> buildReplyItems(ReplyListContainer replies, MessageItem message, boolean showPrevious) {
        ArrayList<ItemView> items = new ArrayList<>();
        List<ReplyViewContainer> replyList = replies.getReplyList();
        if (replies.isHasPrev()) {
            items.add(LoadMoreTextItem.create(replyList.get(0), message, true, eventBus));
        }
        for (ReplyViewContainer r : replyList) {
            items.add(toReplyItem(message, r));
        }
        if (replies.isHasNext()) {
            items.add(LoadMoreTextItem.create(replyList.get(replyList.size() - 1), message, false, eventBus));
        }
        // When paging upward reaches the first reply and the comment would then show more than
        // three replies, a hide row goes on top. For example, 2 shown plus 3 new is 5, so a hide
        // row is added.
        if (showPrevious && !replies.isHasPrev() && boardState.countReplies(message) + replyList.size() > 3) {
            EventBus bus = eventBus;
            items.add(0, new HideRepliesTextItem(message, bus));
        }
        return items;
    }

    /**
     * Turns a comment page into rows and merges them into the list. Direction and pivot decide
     * whether they replace, follow or precede the current rows; the callers in this class always
     * pass deletes false.
     */
    private void applyComments(CommentListContainer container, String pivotId, boolean down, boolean deletes) {
        List<CommentViewContainer> commentList = container.getCommentList();
        if(commentList!=null && !commentList.isEmpty()){

            synchronized (itemAdapter) {

                if (pivotId == null && !deletes) {
                    // A full load (null pivot) replaces the current rows; paged loads keep them.
                    itemAdapter.clearItems();
                }

                if (deletes) {
                    commentList = boardState.filterUnlistedComments(commentList);
                }


                ArrayList<ItemView> items = new ArrayList<>();
                if (commentList != null) {
                    for (CommentViewContainer comment : commentList) {
                        MessageItem commentItem = toMessageItem(comment);
                        items.add(commentItem);

                        ReplyListContainer replies = comment.getReplies();
                        if (replies != null && replies.getReplyList() != null) {
                            List<ReplyViewContainer> replyList = replies.getReplyList();
                            if (replyList != null && replyList.size() > 0) {
                                // Each comment carries a first slice of replies, framed by
                                // load-more rows the same way buildReplyItems frames a page.
                                if (replies.isHasPrev()) {
                                    items.add(
                                            LoadMoreTextItem.create(
                                                    replyList.get(0),
                                                    commentItem,
                                                    true,
                                                    eventBus)
                                    );
                                }

                                for (ReplyViewContainer r : replyList) {
                                    items.add(toReplyItem(commentItem, r));
                                }

                                if (replies.isHasNext()) {
                                    items.add(
                                            LoadMoreTextItem.create(
                                                    replyList.get(replyList.size() - 1),
                                                    commentItem,
                                                    false,
                                                    eventBus)
                                    );
                                }
                            }
                        }
                    }
                }


                // Newer rows are appended and the list jumps to its last row.
                if (down) {
                    itemAdapter.appendItems(items);
                    if (itemAdapter.getItemCount() > 0) {
                        recyclerView.scrollToPosition(itemAdapter.getItemCount() - 1);
                    }
                } else {
                    // Older rows are prepended and the previous top row keeps its place. If row 0
                    // was first visible and 8 rows arrive, the list scrolls to position 8 with
                    // offset 0.
                    int visiblePosition = layoutManager.findFirstVisibleItemPosition();
                    itemAdapter.insertItems(0, items);
                    layoutManager.scrollToPositionWithOffset(visiblePosition + items.size(), 0);
                }

                // A pending scroll target is used once: the list scrolls to it if the page
                // contains it, and the request is dropped either way.
                if(scrollRequest!=null){
                    AppLogger.info("dev_", "requestScrollData " + scrollRequest);
                    int position = boardState.indexOfComment(scrollRequest.commentId);
                    if (position >= 0) {
                        scrollToPositionIfValid(position);

                    }
                    scrollRequest = null;
                }

                //adjust state.
                updateTopCommentId();
                updateBottomCommentId();
                stateView.refreshState();
                // Total and paging flag come from the server page and replace the locally adjusted
                // values.
                totalCount = container.getTotal();
                initialLoadDone = true;
                hasPrev = container.isHasPrev();
                updateTotalCount();
            }
        }else {
            // An empty page on a full load clears the list and the total; an empty paged load
            // leaves the rows as they are. Both end the initial load.
            if (pivotId == null) {
                itemAdapter.clearItems();
                totalCount = 0;
                updateTotalCount();
            }
            stateView.refreshState();
            initialLoadDone = true;
        }
    }

}
