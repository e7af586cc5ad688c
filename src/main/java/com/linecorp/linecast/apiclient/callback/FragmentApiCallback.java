package com.linecorp.linecast.apiclient.callback;

import androidx.fragment.app.Fragment;

/**
 * ApiCallback3 bound to a fragment: results and errors arriving after it is gone are dropped.
 */
public abstract class FragmentApiCallback<T> extends ApiCallback3<T> {

    public FragmentApiCallback(Fragment fragment) {
        super(fragment);
    }
}
