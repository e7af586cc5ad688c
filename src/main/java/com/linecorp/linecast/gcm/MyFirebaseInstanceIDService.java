package com.linecorp.linecast.gcm;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.logging.Logger;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    /**
     * Saves each new token to the session so the device token sent elsewhere stays current.
     */
    @Override
    public final void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().b();
        Logger.debug("MyFirebaseInstanceIDService", "refreshedToken : " + refreshedToken);
        LineCastApp.getSession().setDeviceToken(refreshedToken);
    }
}
