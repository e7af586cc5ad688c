/* Stand-in for the Facebook login SDK (a sign-in service): nobody is ever signed in. */
package com.facebook;

public final class AccessToken {
    private static AccessToken current;

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }
}
