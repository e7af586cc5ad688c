/*
 * Per-SnsType login checks and log-out calls for FACEBOOK and TWITTER, each a static switch over
 * the type.
 */
package com.linecorp.linecast.sns;

import androidx.annotation.NonNull;

import com.facebook.l.m;
import com.linecorp.linecast.apiclient.p7model.enums.SnsType;
import com.twitter.sdk.android.core.k;
import com.twitter.sdk.android.core.t;
import com.twitter.sdk.android.core.w;

public final class SnsAuthHelper {

    public static boolean isLoggedIn(SnsType snsType) {
        switch (snsType) {
            case FACEBOOK:
                // True when com.facebook.a_2.a() returns non-null.
                return com.facebook.a_2.a() != null;
            case TWITTER:
                return t.a().b.a() != null;
        }
        // Any SnsType other than FACEBOOK or TWITTER counts as logged in.
        return true;
    }

    public static void logOut(@NonNull SnsType socialType) {
        switch (socialType) {
            case FACEBOOK:
                m.a();
                m.b();
                return;
            case TWITTER:
                k<w> sessionManager = t.a().b;
                // If t.a().b is null, logOut returns without doing anything; other SnsType values
                // also do nothing.
                if (sessionManager != null) {
                    sessionManager.b();
                    return;
                }
                break;
        }
    }
}
