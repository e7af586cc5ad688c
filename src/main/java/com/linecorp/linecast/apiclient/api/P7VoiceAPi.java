package com.linecorp.linecast.apiclient.api;

import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiclient.p7model.SendVoiceEffectRequest;

import f.c.a_2;
import f.c.o;

import rx.Single;

/**
 * Voice effect notification. The request goes in the body and the reply carries only the result
 * wrapper.
 */
public interface P7VoiceAPi {
    @o(a = "/voiceEffect/notify")
    Single<ResultContainer> voiceNotify(@a_2 SendVoiceEffectRequest sendVoiceEffectRequest);
}
