/*
 * User level API callers for the maximum level, level-up rules, extra info, current info and the
 * privilege list. Each takes only a callback, builds its call from the user level API interface
 * and sends it through the shared request manager. The manager queues the call while a token
 * refresh runs and retries it once after a 480 answer. Results arrive on the main thread inside a
 * ResultContainer.
 */
package com.linecorp.linecast.apiservice;

import androidx.annotation.NonNull;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.api.P7UserLevelApi;
import com.linecorp.linecast.apiclient.p7model.LevelExtraInfoView;
import com.linecorp.linecast.apiclient.p7model.LevelInfoView;
import com.linecorp.linecast.apiclient.p7model.LevelMaxView;
import com.linecorp.linecast.apiclient.p7model.LevelPrivilegeListView;
import com.linecorp.linecast.apiclient.p7model.LevelUpRuleListView;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;

import rx.Single;
import rx.SingleSubscriber;

public final class UserLevelService {

    /**
     * callback gets the LevelMaxView container, or the call's or refresh's error.
     */
    public static void fetchMaxLevel(@NonNull final SingleSubscriber<ResultContainer<LevelMaxView>> callback) {
        final Single<ResultContainer<LevelMaxView>> single =
                LineCastApp.getService(P7UserLevelApi.class).getMaxLevel();

        AuthRequestManager.getInstance().requestWithRefresh(single, callback, false);
    }

    /**
     * The callback receives the level-up rules as a LevelUpRuleListView inside the container.
     */
    public static void fetchHowToLevelUp(@NonNull final SingleSubscriber<ResultContainer<LevelUpRuleListView>> callback) {
        final Single<ResultContainer<LevelUpRuleListView>> single =
                LineCastApp.getService(P7UserLevelApi.class).getHowToLevelUp();

        AuthRequestManager.getInstance().requestWithRefresh(single, callback, false);
    }

    /**
     * Takes no arguments beyond the callback; the result is a LevelExtraInfoView.
     */
    public static void fetchExtraInfo(@NonNull final SingleSubscriber<ResultContainer<LevelExtraInfoView>> callback) {
        final Single<ResultContainer<LevelExtraInfoView>> single =
                LineCastApp.getService(P7UserLevelApi.class).getExtraInfo();

        AuthRequestManager.getInstance().requestWithRefresh(single, callback, false);
    }

    /**
     * The callback receives the LevelInfoView inside the container.
     */
    public static void fetchInfo(@NonNull final SingleSubscriber<ResultContainer<LevelInfoView>> callback) {
        final Single<ResultContainer<LevelInfoView>> single =
                LineCastApp.getService(P7UserLevelApi.class).getInfo();

        AuthRequestManager.getInstance().requestWithRefresh(single, callback, false);
    }

    /**
     * The callback receives a LevelPrivilegeListView inside the container.
     */
    public static void fetchPrivilegeList(@NonNull final SingleSubscriber<ResultContainer<LevelPrivilegeListView>> callback) {
        final Single<ResultContainer<LevelPrivilegeListView>> single =
                LineCastApp.getService(P7UserLevelApi.class).getPrivilegeList();

        AuthRequestManager.getInstance().requestWithRefresh(single, callback, false);
    }
}
