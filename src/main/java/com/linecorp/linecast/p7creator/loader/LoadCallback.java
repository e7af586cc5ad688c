/*
 * Receives a loaded page of users, or the error that ended a load.
 */
package com.linecorp.linecast.p7creator.loader;

import com.linecorp.linecast.apiclient.p7model.UserView;

import java.util.List;

public interface LoadCallback {
    void onSuccess(List<? extends UserView> files);
    void onError(Throwable t);
}
