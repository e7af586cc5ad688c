/*
 * Adds context-aware defaults for the unauthorized and forbidden cases. The context is held only
 * weakly, so a pending request does not keep a screen alive.
 */
package com.linecorp.linecast.apiclient.callback;

import android.content.Context;

import androidx.annotation.Nullable;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.ApiErrorType;
import com.linecorp.linecast.apiclient.caller.HeaderResponse;
import com.linecorp.linecast.apiclient.caller.QueryResponse;
import com.linecorp.linecast.network.error.ErrorMapper;
import com.linecorp.linecast.ui.common.UiUtil;
import com.linecorp.linecast.util.IntentUtils;
import com.linecorp.linecast.util.LoginHelper;

import java.lang.ref.WeakReference;

public abstract class BaseContextSubscriber<T> extends BaseApiSubscriber<T> {
    /**
     * Weak so a finished screen can be garbage collected, after which getContext returns null.
     */
    private WeakReference<Context> contextRef;

    public BaseContextSubscriber(Context context) {
        this.contextRef = new WeakReference<>(context);
    }

    @Override
    public boolean onUnauthorized(QueryResponse e) {
        Context context = getContext();
        // The toast and app restart need a live context and are skipped when no user is logged in;
        // the error still counts as handled.
        if (context != null && LoginHelper.isLoggedIn()) {

            UiUtil.showToast(context.getString(ErrorMapper.messageForCode(ApiErrorType.USER_NOT_FOUND)));
            LoginHelper.logout();
            IntentUtils.restartApp(context);
        }
        // Returns true even when nothing was shown, so handleUnhandledError never sees this case.
        return true;
    }

    @Override
    public boolean onForbidden(HeaderResponse e) {
        if (LoginHelper.isLoggedIn()) {
            // Shows the error's own message through the app config. When logged out nothing is
            // shown, but the error is still consumed.
            LineCastApp.getConfig().show(e.getMessage(), 0, -1);
        }
        return true;
    }

    @Nullable
    public final Context getContext() {
        return contextRef.get();
    }
}
