package com.linecorp.linecast.messageboard;

import android.view.View;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.messageboard.model.CommentViewContainer;
import com.linecorp.linecast.messageboard.model.RecallInfo;
import com.linecorp.linecast.messageboard.model.RecallUser;
import com.linecorp.linecast.messageboard.model.ReplyViewContainer;
import com.linecorp.linecast.messageboard.model.UserView;
import com.linecorp.linecast.p7chat.ViewerBlockListManager;
import com.linecorp.linecast.ui.common.DialogHelper;
import com.linecorp.linecast.ui.common.listing.ItemView;
import com.linecorp.linecast.ui.common.listing.ListingAdapter2;
import com.linecorp.linecast.util.KeyboardUtils;
import com.linecorp.live.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The state of one message board shared by MessageBoardFragment and its MessageListFragment: the
 * room, the viewer's standing (banned, blocked), the row list (listLock, the list adapter) with
 * lookups of comments and their replies, and the replies parked while their comment awaits
 * deletion. Sends from the input reach the list through listener.
 */
public final class MessageBoardPresenter {

    public interface MessageBoardListener {
        void refreshList();

        void onTextSubmitted(String content);

        void onMessageSubmitted(MessageItem message, UserView targetUser, String content);
    }

    public MessageBoardFragment fragment;
    public MessageBoardListener listener;
    /** The list adapter; its items are the rows, and list changes synchronize on it. */
    public ListingAdapter2 listLock;
    public String roomId;
    /** The board owner's formatted name. */
    public String broadcastId;
    public View violationBanner;
    public UserView.Type userType;
    /** Set when the viewer is banned from chatting on this board; rows then offer no actions. */
    public boolean chatEnabled;
    /** Replies taken out of the list while their comment is pending deletion, by comment. */
    public final HashMap<MessageItem, ArrayList<ItemView>> hiddenReplies = new HashMap<>();

    /** Closes the board once the chat-disabled toast or the violation dialog is done. */
    final Runnable closeBoardAction = new Runnable() {
        @Override
        public void run() {
            if (fragment != null) {
                fragment.closeBoard();
            }
        }
    };

    /**
     * True when the viewer has blocked the board's owner; the input then offers unblocking
     * instead of sending.
     */
    public final boolean isChatAllowed() {
        return roomId != null && ViewerBlockListManager.getInstance().isBlocked(roomId);
    }

    public final void showChatDisabled() {
        if (fragment == null || fragment.getActivity() == null) {
            return;
        }
        KeyboardUtils.hideKeyboard(fragment.getActivity());
        DialogHelper.showToast(fragment.getContext(),
                fragment.getString(R.string.liveglobal_userprofile_toast_chatdisabled), closeBoardAction);
    }

    public final void showViolationPopup() {
        if (fragment == null || fragment.getActivity() == null) {
            return;
        }
        if (violationBanner != null) {
            violationBanner.setVisibility(View.VISIBLE);
        }
        KeyboardUtils.hideKeyboard(fragment.getActivity());
        DialogHelper.showDialog(fragment.getContext(),
                fragment.getString(R.string.liveglobal_chatdeactivatedpopup_desc_violationofterms), closeBoardAction);
    }

    /** A send without a comment is a new comment; otherwise a reply to that comment. */
    public final void notifyMessageSubmitted(MessageItem message, UserView targetUser, String content) {
        if (listener == null) {
            return;
        }
        if (message == null) {
            listener.onTextSubmitted(content);
        } else {
            listener.onMessageSubmitted(message, targetUser, content);
        }
    }

    public final void onCommentCreated() {
        LineCastApp.getEventTracker().logAction(pageName(), "Comment");
    }

    public final void onReplyCreated() {
        LineCastApp.getEventTracker().logAction(pageName(), "Reply");
    }

    private String pageName() {
        return LineCastApp.isCurrentUser(roomId) ? "MyPage - ChatBoard" : "UserPage - ChatBoard";
    }

    private List<ItemView> items() {
        return listLock != null ? listLock.items : new ArrayList<ItemView>();
    }

    private static boolean isComment(ItemView item) {
        return item instanceof MessageItem && ((MessageItem) item).source.isComment();
    }

    /** Position of the comment row with that id, or -1. */
    public final int indexOfComment(String commentId) {
        List<ItemView> items = items();
        for (int i = 0; i < items.size(); i++) {
            ItemView item = items.get(i);
            if (isComment(item) && ((MessageItem) item).source.matchesCommentId(commentId)) {
                return i;
            }
        }
        return -1;
    }

    /** Where a new reply to the comment goes: after the comment's last row; -1 without the comment. */
    public final int getReplyInsertPosition(MessageItem comment) {
        List<ItemView> items = items();
        int index = items.indexOf(comment);
        if (index < 0) {
            return -1;
        }
        int position = index + 1;
        while (position < items.size() && !isComment(items.get(position))) {
            position++;
        }
        return position;
    }

    /** Number of reply rows listed under the comment. */
    public final int countReplies(MessageItem comment) {
        List<ItemView> items = items();
        int index = items.indexOf(comment);
        int count = 0;
        if (index >= 0) {
            for (int i = index + 1; i < items.size() && !isComment(items.get(i)); i++) {
                if (items.get(i) instanceof MessageItem) {
                    count++;
                }
            }
        }
        return count;
    }

    /** Id of the newest listed comment, or null. */
    public final String findLastCommentId() {
        List<ItemView> items = items();
        for (int i = items.size() - 1; i >= 0; i--) {
            if (isComment(items.get(i))) {
                return ((MessageItem) items.get(i)).source.getComment().getCommentId();
            }
        }
        return null;
    }

    /** Id of the newest reply listed under the comment, or null. */
    public final String findLastReplyId(MessageItem comment) {
        List<ItemView> items = items();
        int index = items.indexOf(comment);
        String replyId = null;
        if (index >= 0) {
            for (int i = index + 1; i < items.size() && !isComment(items.get(i)); i++) {
                ItemView item = items.get(i);
                if (item instanceof MessageItem && ((MessageItem) item).source.isReply()) {
                    replyId = ((ReplyViewContainer) ((MessageItem) item).source.getSource()).getReply().getReplyId();
                }
            }
        }
        return replyId;
    }

    /** The comments of the page that are not listed yet. */
    public final List<CommentViewContainer> filterUnlistedComments(List<CommentViewContainer> comments) {
        List<CommentViewContainer> unlisted = new ArrayList<>();
        if (comments != null) {
            for (CommentViewContainer comment : comments) {
                if (indexOfComment(comment.getComment().getCommentId()) < 0) {
                    unlisted.add(comment);
                }
            }
        }
        return unlisted;
    }

    public static List<RecallInfo> createRecallInfo(String userId, String userName) {
        RecallUser user = new RecallUser();
        user.setUserId(userId);
        user.setUserName(userName);
        RecallInfo info = new RecallInfo();
        info.setUser(user);
        List<RecallInfo> infos = new ArrayList<>();
        infos.add(info);
        return infos;
    }

    public static List<RecallInfo> createRecallInfoForUser(UserView user) {
        if (user == null) {
            return new ArrayList<>();
        }
        return createRecallInfo(user.getId(), user.getName());
    }
}
