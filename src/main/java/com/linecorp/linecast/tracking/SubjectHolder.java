package com.linecorp.linecast.tracking;

/**
 * One holder per event stream; publish hands each message to the held subject field.
 */
public final class SubjectHolder<T> {
    public rx.j.b_2<T> subject;

    public SubjectHolder() {
        this.subject = rx.j.b_2.e();
    }

    public final void publish(T message) {
        this.subject.a(message);
    }
}
