package com.linecorp.linecast.apiclient.api;

import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.messageboard.model.CommentListContainer;
import com.linecorp.linecast.messageboard.model.CreateCommentRequest;
import com.linecorp.linecast.messageboard.model.CreateReplyRequest;
import com.linecorp.linecast.messageboard.model.DeleteCommentAllRequest;
import com.linecorp.linecast.messageboard.model.DeleteCommentRequest;
import com.linecorp.linecast.messageboard.model.DeleteMessageRequest;
import com.linecorp.linecast.messageboard.model.DeleteReplyRequest;
import com.linecorp.linecast.messageboard.model.DeleteResultContainer;
import com.linecorp.linecast.messageboard.model.LikeCommentRequest;
import com.linecorp.linecast.messageboard.model.LikeReplyRequest;
import com.linecorp.linecast.messageboard.model.LikeResultContainer;
import com.linecorp.linecast.messageboard.model.MessageSettingView;
import com.linecorp.linecast.messageboard.model.ReplyListContainer;
import com.linecorp.linecast.messageboard.model.UnlikeCommentRequest;
import com.linecorp.linecast.messageboard.model.UnlikeReplyRequest;
import com.linecorp.linecast.messageboard.model.UpdateSettingRequest;
import com.linecorp.linecast.messageboard.model.UserRelation;

import e.c.a_2;
import e.c.f_2;
import e.c.o;
import e.c.t;

import rx.Single;

/**
 * Message board endpoints; each call returns an rx Single that yields one ResultContainer, or an
 * error.
 */
public interface P7MessageApi {
    /**
     * Pages comments in a room, starting from commentId in the given direction; replyLimit caps
     * the replies carried with each comment.
     */
    @f_2(a = "/board/comment/list")
    Single<ResultContainer<CommentListContainer>> getCommentList(
            @t(a = "roomId") String roomId,
            @t(a = "commentId") String commentId,
            @t(a = "userId") String userId,
            @t(a = "limit") int limit,
            @t(a = "replyLimit") int replyLimit,
            @t(a = "direction") String direction
    );

    @f_2(a = "/board/setting/get")
    Single<ResultContainer<MessageSettingView>> getMessageSetting(
            @t(a = "roomId") String roomId,
            @t(a = "userId") String userId
    );

    /**
     * The container is raw, so callers receive no typed payload for this call.
     */
    @f_2(a = "/board/setting/read")
    Single<ResultContainer> getReadSetting(
            @t(a = "roomId") String roomId
    );

    /**
     * Pages replies under one comment, starting from replyId in the given direction.
     */
    @f_2(a = "/board/reply/list")
    Single<ResultContainer<ReplyListContainer>> getReplyList(
            @t(a = "roomId") String roomId,
            @t(a = "commentId") String commentId,
            @t(a = "replyId") String replyId,
            @t(a = "userId") String userId,
            @t(a = "limit") int limit,
            @t(a = "direction") String direction);

    @f_2(a = "/board/user/relation")
    Single<ResultContainer<UserRelation>> getUserRelation(
            @t(a = "roomId") String roomId,
            @t(a = "userId") String userId
    );

    /**
     * The response reuses the comment list container.
     */
    @o(a = "/board/comment/create")
    Single<ResultContainer<CommentListContainer>> createComment(
            @a_2 CreateCommentRequest request
    );

    @o(a = "/board/reply/create")
    Single<ResultContainer<ReplyListContainer>> createReply(
            @a_2 CreateReplyRequest request
    );

    @o(a = "/board/comment/delete")
    Single<ResultContainer> deleteComment(
            @a_2 DeleteCommentRequest request
    );

    /**
     * Maps to the clear path, not delete, so it is a separate action from removing one comment.
     */
    @o(a = "/board/comment/clear")
    Single<ResultContainer> deleteCommentAll(
            @a_2 DeleteCommentAllRequest request
    );

    /**
     * The plural comments path takes one request that may cover several messages and returns a
     * delete result.
     */
    @o(a = "/board/comments/delete")
    Single<ResultContainer<DeleteResultContainer>> deleteMessages(
            @a_2 DeleteMessageRequest request
    );

    @o(a = "/board/reply/delete")
    Single<ResultContainer> deleteReply(
            @a_2 DeleteReplyRequest request
    );

    /**
     * Unlike maps to the like path with a delete suffix; keep these paths paired with the like
     * create paths.
     */
    @o(a = "/board/comment/like/delete")
    Single<ResultContainer> unlikeComment(
            @a_2 UnlikeCommentRequest request
    );

    @o(a = "/board/reply/like/delete")
    Single<ResultContainer> unlikeReply(
            @a_2 UnlikeReplyRequest request
    );

    @o(a = "/board/comment/like/create")
    Single<ResultContainer<LikeResultContainer>> likeComment(
            @a_2 LikeCommentRequest request

    );

    @o(a = "/board/reply/like/create")
    Single<ResultContainer<LikeResultContainer>> likeReply(
            @a_2 LikeReplyRequest request
    );

    /**
     * Fetches one comment; prevLimit and nextLimit set how many neighbouring entries come back
     * around it.
     */
    @f_2(a = "/board/comment/get")
    Single<ResultContainer<CommentListContainer>> getComment(
            @t(a = "roomId") String roomId,
            @t(a = "commentId") String commentId,
            @t(a = "replyId") String replyId,
            @t(a = "userId") String userId,
            @t(a = "prevLimit") int prevLimit,
            @t(a = "nextLimit") int nextLimit
    );

    @f_2(a = "/board/comment/report")
    Single<ResultContainer> reportComment(
            @t(a = "roomId") String roomId,
            @t(a = "commentId") String commentId,
            @t(a = "userId") String userId,
            @t(a = "reason") String reason
    );

    /**
     * Parameters are ordered differently from reportComment, so pass them by position with care.
     */
    @f_2(a = "/board/reply/report")
    Single<ResultContainer> reportReply(
            @t(a = "roomId") String roomId,
            @t(a = "userId") String userId,
            @t(a = "replyId") String replyId,
            @t(a = "commentId") String commentId,
            @t(a = "reason") String reason
    );

    @o(a = "/board/setting/update")
    Single<ResultContainer> updateMessageSetting(
            @a_2 UpdateSettingRequest request
    );
}
