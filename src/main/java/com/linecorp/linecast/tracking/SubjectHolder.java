/*
 * Wraps an RxJava PublishSubject. publish hands an item only to the current subscribers, so an
 * item sent while there are none is lost.
 */
package com.linecorp.linecast.tracking;

public final class SubjectHolder<T> {
    public rx.subjects.PublishSubject<T> subject;

    public SubjectHolder() {
        this.subject = rx.subjects.PublishSubject.create();
    }

    public final void publish(T message) {
        this.subject.onNext(message);
    }
}
