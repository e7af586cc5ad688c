/*
 * An rx Observer base where subclasses override only onNext; onError and onCompleted are final and
 * do nothing.
 */
package com.linecorp.linecast.util;

import rx.Observer;

public class DefaultSubscriber<T> implements Observer<T> {
    @Override
    public void onNext(T client) {

    }

    @Override
    public final void onError(Throwable e) {

    }

    @Override
    public final void onCompleted() {

    }
}
