/*
 * Fetches the logged-in user's app data and, on success, runs level-up checks, cancels the user
 * channel timers and hands the result to observers of observable. While logged out, no request is
 * made.
 */
package com.linecorp.linecast.config2;

import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiclient.p7model.UserAppDataView;
import com.linecorp.linecast.apiservice.P7UserService;
import com.linecorp.linecast.level.LevelUpManager;
import com.linecorp.linecast.ui.UserChannelTimerController;
import com.linecorp.linecast.util.LoginHelper;

import java.util.Observable;

import rx.SingleSubscriber;

public final class UserAppDataRevisionUpdater extends RevisionUpdater<UserAppDataView> {
    /**
     * Public so that observers can register; each success delivers the UserAppDataView as the
     * notifyObservers argument.
     */
    public UserAppDataObservable observable = new UserAppDataObservable();

    public final class UserAppDataObservable extends Observable {
        public void notifyData(UserAppDataView data) {
            // Without setChanged, notifyObservers would not call any observer.
            this.setChanged();
            this.notifyObservers(data);
        }
    }

    protected UserAppDataRevisionUpdater() {
        super("UserAppDataRevisionUpdator");
    }

    @Override
    protected void reset() {}

    @Override
    public void clearCache() {
        super.clearCache();
    }

    @Override
    protected void fetch(SingleSubscriber<ResultContainer<UserAppDataView>> callback) {
        // When logged out nothing is requested and no callback fires; the revisions stay as they
        // were and the updater is free for the next request.
        if (!LoginHelper.isLoggedIn()) {
            running = false;
            return;
        }

        // Success and failure come back through the base onSuccess and onError, because callback
        // is the updater itself.
        P7UserService.getUserAppData2(callback);
    }

    @Override
    protected void onResult(ResultContainer<UserAppDataView> userAppDataViewResultContainer) {
        // The level-up check and the timer cancellation run before observers are told, so
        // observers see their effects.
        UserAppDataView result = userAppDataViewResultContainer.getResult();

        LevelUpManager.getInstance().checkLevelUps(result);

        UserChannelTimerController.getInstance().cancelTimers();

        observable.notifyData(result);
    }
}
