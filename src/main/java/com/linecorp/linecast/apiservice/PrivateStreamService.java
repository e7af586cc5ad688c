/*
 * Runs the P7PrivateStreamApi calls for kicking someone out, listing invitations and sending an
 * invitation. None of them goes through AuthRequestManager; each subscribes directly, so the
 * request runs on Schedulers.io() and its result or error is delivered to the subscriber on the
 * Android main thread.
 */
package com.linecorp.linecast.apiservice;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.api.P7PrivateStreamApi;
import com.linecorp.linecast.apiclient.p7model.InvitationListView;
import com.linecorp.linecast.apiclient.p7model.InvitationResultView;
import com.linecorp.linecast.apiclient.p7model.KickOutRequest;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiclient.p7model.SendInvitationRequest;
import rx.android.schedulers.AndroidSchedulers;
import rx.SingleSubscriber;
import rx.schedulers.Schedulers;

public final class PrivateStreamService {
    public static void kickOut(final KickOutRequest request, final SingleSubscriber<ResultContainer> cb) {
        P7PrivateStreamApi api = LineCastApp.getService(P7PrivateStreamApi.class);
        // subscribeOn(Schedulers.io()) takes the request off the calling thread, and
        // observeOn(mainThread) lets cb update views; without it cb would run on an IO thread.
        api.kickout(request).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(cb);
    }

    public static void loadInvitationList(final String streamId, final SingleSubscriber<ResultContainer<InvitationListView>> cb) {
        P7PrivateStreamApi api = LineCastApp.getService(P7PrivateStreamApi.class);
        // Same threading; the Subscription returned by subscribe is dropped, so callers can cancel
        // only through cb itself.
        api.getInvitationList(streamId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(cb);
    }

    public static void sendInvitation(final SendInvitationRequest request, final SingleSubscriber<ResultContainer<InvitationResultView>> cb) {
        P7PrivateStreamApi api = LineCastApp.getService(P7PrivateStreamApi.class);
        // The reply is an InvitationResultView, with the same threading as kickOut.
        api.sendInvitation(request).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(cb);
    }
}
