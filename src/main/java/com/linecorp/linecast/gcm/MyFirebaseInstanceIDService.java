package com.linecorp.linecast.gcm;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.logging.Logger;

public class MyFirebaseInstanceIDService extends FirebaseMessagingService {

    /**
     * Saves each new token to the session so the device token sent elsewhere stays current.
     * MyFirebaseMessagingService extends this class, so the one registered messaging service
     * receives new tokens too.
     */
    @Override
    public final void onNewToken(String refreshedToken) {
        Logger.debug("MyFirebaseInstanceIDService", "refreshedToken : " + refreshedToken);
        LineCastApp.getSession().setDeviceToken(refreshedToken);
    }
}
