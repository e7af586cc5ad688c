/*
 * There is a single Retrofit POST to the voice effect notify path; it sends a
 * SendVoiceEffectRequest as the JSON body and yields an untyped ResultContainer in a Single.
 */
package com.linecorp.linecast.apiclient.api;

import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiclient.p7model.SendVoiceEffectRequest;

import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Single;

public interface P7VoiceAPi {
    @POST("/voiceEffect/notify")
    Single<ResultContainer> voiceNotify(@Body SendVoiceEffectRequest sendVoiceEffectRequest);
}
