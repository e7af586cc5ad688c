package com.linecorp.linecast.util;

/** An observer of any value that needs only onNext; see {@link DefaultSubscriber}. */
public abstract class ValueSubscriber extends DefaultSubscriber<Object> {
}
