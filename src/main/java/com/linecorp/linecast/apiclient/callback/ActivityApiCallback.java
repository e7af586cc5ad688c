package com.linecorp.linecast.apiclient.callback;

import android.app.Activity;

/**
 * ApiCallback3 bound to an activity: results and errors arriving after it is gone are dropped.
 */
public abstract class ActivityApiCallback<T> extends ApiCallback3<T> {

    public ActivityApiCallback(Activity activity) {
        super(activity);
    }
}
