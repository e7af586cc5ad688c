/*
 * Maps API error codes, result codes and thrown errors to the string or drawable resource ids
 * shown to the user. Anything not listed gets the unknown-error message.
 */
package com.linecorp.linecast.network.error;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.linecorp.linecast.apiclient.ApiErrorType;
import com.linecorp.linecast.apiclient.caller.ApiException;
import com.linecorp.linecast.apiclient.caller.QueryResponse;
import com.linecorp.live.R;

public final class ErrorMapper {
    @StringRes
    public static int messageForCode(int errorCode) {
        switch (errorCode) {
            case ApiErrorType.NETWORK:
                return R.string.common_error_network;
            case ApiErrorType.AUTH_FAIL:
                return R.string.common_error_auth_fail;
            default:
                return R.string.common_error_unknown;
        }
    }

    @StringRes
    public static int messageForError(Throwable throwable) {
        // A null throwable fails both instanceof tests and gets the unknown message.
        if (throwable instanceof ApiException) {
            return R.string.common_error_network;
        } else if (throwable instanceof QueryResponse) {
            return R.string.common_error_auth_fail;
        } else {
            return R.string.common_error_unknown;
        }
    }

    @DrawableRes
    public static int iconForError(Throwable throwable) {
        // Only ApiException gets the network image; every other throwable, including null, gets
        // the notice image.
        if (throwable instanceof ApiException) {
            return R.drawable.img_live_zero_network;
        } else {
            return R.drawable.img_live_zero_notice;
        }
    }

    @StringRes
    public static int messageForResultCode(int resultCode) {
        switch (resultCode) {
            // These three result codes share the network message; every other value gets the
            // unknown message.
            case -2:
            case -6:
            case -7:
                return R.string.common_error_network;
            default:
                return R.string.common_error_unknown;
        }
    }
}
