package com.linecorp.linecast.apiclient.api;

import com.linecorp.linecast.apiclient.p7model.PollIdRequest;
import com.linecorp.linecast.apiclient.p7model.PollInfoView;
import com.linecorp.linecast.apiclient.p7model.PollRegistrationRequest;
import com.linecorp.linecast.apiclient.p7model.PollSubmitAnswerRequest;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;

import f.c.a_2;
import f.c.f_2;
import f.c.o;
import f.c.t;

import rx.Single;

public interface P7PollApi {
    @o(a = "/poll/close")
    Single<ResultContainer<PollInfoView>> close(@a_2 PollIdRequest request);

    @o(a = "/poll/delete")
    Single<ResultContainer> delete(@a_2 PollIdRequest request);

    @f_2(a = "/poll/getInfo")
    Single<ResultContainer<PollInfoView>> getInfo(@t(a = "pollId") String pollId);

    @o(a = "/poll/register")
    Single<ResultContainer<PollInfoView>> register(@a_2 PollRegistrationRequest request);

    @o(a = "/poll/submitAnswer")
    Single<ResultContainer<PollInfoView>> submitAnswer(@a_2 PollSubmitAnswerRequest request);
}
