package com.linecorp.linecast.util;

import android.content.Context;
import android.content.Intent;

/** Intent helpers under the names the share and banner code calls; see {@link IntentUtils}. */
public final class IntentUtils2 {

    private IntentUtils2() {
    }

    /** A plain-text share intent, for a chooser. */
    public static Intent createShareIntent(String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        return intent;
    }

    public static void openUrl(Context context, String url) {
        IntentUtils.openUrl(context, url);
    }
}
