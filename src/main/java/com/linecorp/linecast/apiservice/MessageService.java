package com.linecorp.linecast.apiservice;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.api.P7MessageApi;

import rx.SingleSubscriber;

/**
 * Static wrappers over P7MessageApi for the message board, routed through
 * AuthRequestManager.requestWithRefresh. Comments are paged as the replies are, ten at a time,
 * each carrying up to ten replies.
 */
public final class MessageService {
    private static final int PAGE_SIZE = 10;

    public static void getCommentList(String roomId, String commentId, String userId, String direction, SingleSubscriber cb) {
        P7MessageApi api = LineCastApp.getService(P7MessageApi.class);
        AuthRequestManager.getInstance().requestWithRefresh(api.getCommentList(roomId, commentId, userId, PAGE_SIZE, PAGE_SIZE, direction), cb, false);
    }

    public static void getMessageSetting2(String roomId, String userId, SingleSubscriber cb) {
        P7MessageApi api = LineCastApp.getService(P7MessageApi.class);
        AuthRequestManager.getInstance().requestWithRefresh(api.getMessageSetting(roomId, userId), cb, false);
    }

    public static void getReadSetting2(String roomId, SingleSubscriber cb) {
        P7MessageApi api = LineCastApp.getService(P7MessageApi.class);
        AuthRequestManager.getInstance().requestWithRefresh(api.getReadSetting(roomId), cb, false);
    }
}
