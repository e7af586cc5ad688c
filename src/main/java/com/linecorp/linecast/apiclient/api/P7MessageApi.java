/*
 * Declares the message-board HTTP endpoints as a Retrofit service in which every method returns an
 * RxJava Single wrapping a ResultContainer. Reads send query parameters with GET, and most writes
 * post a request object as a JSON-style body. The two report calls are the exception and use GET.
 * Callers obtain an implementation from a Retrofit instance, and the request is made when the
 * returned Single is subscribed.
 */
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

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Single;

/**
 * Every path starts with "/", so Retrofit resolves it against the host of the base URL and drops
 * any path segment the base URL carries.
 */
public interface P7MessageApi {
    /**
     * Retrofit leaves a String query parameter out of the URL when its value is null. The int
     * limit and replyLimit values are always sent, so passing 0 produces limit=0 rather than
     * omitting the parameter.
     */
    @GET("/board/comment/list")
    Single<ResultContainer<CommentListContainer>> getCommentList(
            @Query("roomId") String roomId,
            @Query("commentId") String commentId,
            @Query("userId") String userId,
            @Query("limit") int limit,
            @Query("replyLimit") int replyLimit,
            @Query("direction") String direction
    );

    @GET("/board/setting/get")
    Single<ResultContainer<MessageSettingView>> getMessageSetting(
            @Query("roomId") String roomId,
            @Query("userId") String userId
    );

    /**
     * Unlike getMessageSetting, the result is a raw ResultContainer with no payload type, so
     * callers can only use the container's own fields.
     */
    @GET("/board/setting/read")
    Single<ResultContainer> getReadSetting(
            @Query("roomId") String roomId
    );

    /**
     * Both commentId and replyId are sent, so the reply list is scoped to one comment even when
     * paging from a given reply.
     */
    @GET("/board/reply/list")
    Single<ResultContainer<ReplyListContainer>> getReplyList(
            @Query("roomId") String roomId,
            @Query("commentId") String commentId,
            @Query("replyId") String replyId,
            @Query("userId") String userId,
            @Query("limit") int limit,
            @Query("direction") String direction);

    @GET("/board/user/relation")
    Single<ResultContainer<UserRelation>> getUserRelation(
            @Query("roomId") String roomId,
            @Query("userId") String userId
    );

    @POST("/board/comment/create")
    Single<ResultContainer<CommentListContainer>> createComment(
            @Body CreateCommentRequest request
    );

    @POST("/board/reply/create")
    Single<ResultContainer<ReplyListContainer>> createReply(
            @Body CreateReplyRequest request
    );

    @POST("/board/comment/delete")
    Single<ResultContainer> deleteComment(
            @Body DeleteCommentRequest request
    );

    @POST("/board/comment/clear")
    Single<ResultContainer> deleteCommentAll(
            @Body DeleteCommentAllRequest request
    );

    /**
     * This is a different endpoint from deleteComment, with plural "comments" in the path. Only
     * this delete returns a typed DeleteResultContainer payload.
     */
    @POST("/board/comments/delete")
    Single<ResultContainer<DeleteResultContainer>> deleteMessages(
            @Body DeleteMessageRequest request
    );

    @POST("/board/reply/delete")
    Single<ResultContainer> deleteReply(
            @Body DeleteReplyRequest request
    );

    /**
     * Unliking is a POST to a "like/delete" path, not an HTTP DELETE, so the request object
     * travels as the body.
     */
    @POST("/board/comment/like/delete")
    Single<ResultContainer> unlikeComment(
            @Body UnlikeCommentRequest request
    );

    @POST("/board/reply/like/delete")
    Single<ResultContainer> unlikeReply(
            @Body UnlikeReplyRequest request
    );

    @POST("/board/comment/like/create")
    Single<ResultContainer<LikeResultContainer>> likeComment(
            @Body LikeCommentRequest request

    );

    @POST("/board/reply/like/create")
    Single<ResultContainer<LikeResultContainer>> likeReply(
            @Body LikeReplyRequest request
    );

    /**
     * prevLimit and nextLimit are primitive ints and are therefore always present in the query,
     * unlike the nullable String identifiers.
     */
    @GET("/board/comment/get")
    Single<ResultContainer<CommentListContainer>> getComment(
            @Query("roomId") String roomId,
            @Query("commentId") String commentId,
            @Query("replyId") String replyId,
            @Query("userId") String userId,
            @Query("prevLimit") int prevLimit,
            @Query("nextLimit") int nextLimit
    );

    /**
     * Because this is a GET, the reason text goes in the query string, which Retrofit URL-encodes.
     * It is not sent as a body.
     */
    @GET("/board/comment/report")
    Single<ResultContainer> reportComment(
            @Query("roomId") String roomId,
            @Query("commentId") String commentId,
            @Query("userId") String userId,
            @Query("reason") String reason
    );

    /**
     * The parameter order differs from reportComment, with userId coming before replyId and
     * commentId. Because every argument is a String, swapped arguments still compile, so callers
     * must follow this exact order.
     */
    @GET("/board/reply/report")
    Single<ResultContainer> reportReply(
            @Query("roomId") String roomId,
            @Query("userId") String userId,
            @Query("replyId") String replyId,
            @Query("commentId") String commentId,
            @Query("reason") String reason
    );

    /**
     * The whole UpdateSettingRequest is posted as the body, and the reply is a raw ResultContainer
     * with no typed settings payload.
     */
    @POST("/board/setting/update")
    Single<ResultContainer> updateMessageSetting(
            @Body UpdateSettingRequest request
    );
}
