/*
 * Turns an ErrorView retry tap into a call to loadEvent on the detail fragment passed at
 * construction, and keeps no state of its own.
 */
package com.linecorp.linecast.ui.rankingevent;

import com.linecorp.linecast.widget.ErrorView;

final class RetryListener implements ErrorView.ErrorRetryListener {

    private final RankingEventDetailFragment fragment;

    RetryListener(RankingEventDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onRetry() {
        fragment.loadEvent();
    }
}
