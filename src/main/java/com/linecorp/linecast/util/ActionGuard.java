package com.linecorp.linecast.util;

import android.content.Context;

/** Gate for actions that need a signed-in user: check it, and ask the user to log in when it refuses. */
public final class ActionGuard {

    private ActionGuard() {
    }

    public static boolean canProceed() {
        return LoginHelper.isLoggedIn();
    }

    /** Opens the login popup. */
    public static void notifyCannotProceed(Context context) {
        LoginHelper.showLoginPopup(context);
    }
}
