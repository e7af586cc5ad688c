/*
 * Deferred task that starts autoplay in the subscriber's fragment after the list is laid out, but
 * only while that fragment is user-visible.
 */
package com.linecorp.linecast.category;

final class AutoPlayOnLayoutAction implements Runnable {
    final CategoryFetchSubscriber callback;

    AutoPlayOnLayoutAction(CategoryFetchSubscriber callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        if (callback.fragment.getUserVisibleHint()) {
            callback.fragment.autoPlayController.playOnLayout();
        }
    }
}
