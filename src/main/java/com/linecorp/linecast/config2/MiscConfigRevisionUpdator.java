/*
 * Fetches the miscellaneous config through ConfigService and does nothing extra on reset or on a
 * result. GlobalConfigManager reads its data for terms, polling intervals, membership data and
 * other settings.
 */
package com.linecorp.linecast.config2;

import com.linecorp.linecast.apiclient.p7model.MiscConfigView;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiservice.ConfigService;

import rx.SingleSubscriber;

public final class MiscConfigRevisionUpdator extends RevisionUpdater<MiscConfigView> {
    @Override
    protected final void fetch(SingleSubscriber<ResultContainer<MiscConfigView>> callback) {
        ConfigService.fetchMiscConfig(callback);
    }

    @Override
    protected final void reset() {
    }

    /**
     * Nothing is pushed anywhere on a result; the data is read later through getData().
     */
    @Override
    protected final void onResult(ResultContainer<MiscConfigView> data) {
    }

    protected MiscConfigRevisionUpdator() {
        super("MiscConfigRevisionUpdator");
    }
}
