package com.linecorp.linecast.util;

import android.app.Dialog;

/** Dialog window setup: the dialog follows its activity's immersive mode; see {@link SystemUiUtils}. */
public final class DialogUtils {

    private DialogUtils() {
    }

    public static void setup(Dialog dialog) {
        SystemUiUtils.syncDialogUi(dialog);
    }
}
