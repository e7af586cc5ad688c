/*
 * Fetches the on-air config through the authenticated request manager and applies each result to
 * the player at once. GlobalConfigManager also reads this data for chat ping and retry settings
 * and the PK punishment duration.
 */
package com.linecorp.linecast.config2;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.api.P7ConfigAPI;
import com.linecorp.linecast.apiclient.p7model.OnAirConfigView;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiservice.AuthRequestManager;

import rx.SingleSubscriber;

public final class OnAirConfigRevisionUpdator extends RevisionUpdater<OnAirConfigView> {
    @Override
    protected final void reset() {
    }

    @Override
    protected final void onResult(ResultContainer<OnAirConfigView> data) {
        // Each new config is applied right away through the same call applyCachedConfigs uses for
        // data already held.
        OnAirConfigView config = (OnAirConfigView) data.getResult();
        LineCastApp.getInstance();
        LineCastApp.applyPlayerConfig(config);
    }

    @Override
    protected final void fetch(SingleSubscriber<ResultContainer<OnAirConfigView>> callback) {
        AuthRequestManager.getInstance().requestWithRefresh(LineCastApp.getService(P7ConfigAPI.class).getOnAirConfig(), callback, false);
    }

    protected OnAirConfigRevisionUpdator() {
        super("OnAirConfigRevisionUpdator");
    }
}
