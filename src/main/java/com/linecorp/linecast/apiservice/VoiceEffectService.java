/*
 * Sends a voice effect notification through the shared request manager, which may refresh the
 * token first.
 */
package com.linecorp.linecast.apiservice;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.api.P7VoiceAPi;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiclient.p7model.SendVoiceEffectRequest;

import rx.Single;
import rx.SingleSubscriber;

public final class VoiceEffectService {

    /**
     * Raw container result: the callback learns only success or failure.
     */
    public static void voiceNotify(SendVoiceEffectRequest r, SingleSubscriber<ResultContainer> callback) {
        final Single<ResultContainer> s =
                LineCastApp.getService(P7VoiceAPi.class).voiceNotify(r);
        AuthRequestManager.getInstance().requestWithRefresh(s, callback, false);
    }
}
