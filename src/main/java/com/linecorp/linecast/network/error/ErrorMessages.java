/*
 * Maps failures to user-facing string and drawable resource ids. An ApiErrorType code, the class
 * of a Throwable or a numeric status code each choose between a network, an auth-failure and an
 * unknown message. The image depends only on whether the error is an ApiError2.
 */
package com.linecorp.linecast.network.error;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.linecorp.linecast.apiclient.error.ApiError2;
import com.linecorp.linecast.apiclient.error.ApiError3;
import com.linecorp.linecast.apiclient.ApiErrorType;
import com.linecorp.live.R;

public final class ErrorMessages {
    public static int stringResForCode(int err) {
        if (err == ApiErrorType.NETWORK_ERROR) {
            return R.string.common_error_network;
        } else if (err == ApiErrorType.AUTH_FAILED) {
            return R.string.common_error_auth_fail;
        } else {
            return R.string.common_error_unknown;
        }
    }

    @StringRes
    public static int stringResForError(Throwable err) {
        // instanceof is false for null, so a null error falls through to the unknown message;
        // subclasses of ApiError2 or ApiError3 match too.
        if (err instanceof ApiError2) {
            return R.string.common_error_network;
        } else if (err instanceof ApiError3) {
            return R.string.common_error_auth_fail;
        } else {
            return R.string.common_error_unknown;
        }
    }

    @DrawableRes
    public static int imageResForError(Throwable err) {
        if (err instanceof ApiError2) {
            return R.drawable.img_live_zero_network;
        } else {
            return R.drawable.img_live_zero_notice;
        }
    }


    @StringRes
    public static int stringResForStatusCode(int statusCode) {
        // These status codes are shown as network errors
        switch (statusCode) {
            // Only -2, -7 and -6 count; any other value, such as a plain HTTP code like 404, gives
            // the unknown message.
            case -2:
            case -7:
            case -6:
                return R.string.common_error_network;
        }
        return R.string.common_error_unknown;
    }
}
