/* Stand-in for the Twitter kit (com.twitter.sdk.android:twitter-core 3.x), which no registry serves: a sign-in service. Nobody is ever signed in. */
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterSession;

/** Sign-in through an installed Twitter app; the app's sign-in screen is not part of this build. */
public class SSOAuthHandler extends AuthHandler {

    public SSOAuthHandler(TwitterAuthConfig authConfig, Callback<TwitterSession> callback) {
        super(authConfig, callback);
    }

    /** True when the package is installed and signed with the given signature. */
    public static boolean checkAppSignature(PackageManager pm, String packageName, String requiredSignature) {
        try {
            PackageInfo info = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            if (info.signatures == null) {
                return false;
            }
            for (Signature signature : info.signatures) {
                if (!requiredSignature.equals(signature.toCharsString())) {
                    return false;
                }
            }
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public boolean authorize(Activity activity) {
        return false;
    }
}
