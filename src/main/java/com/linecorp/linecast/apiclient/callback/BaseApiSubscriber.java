/*
 * Routes errors from an RxJava single to overridable per-case hooks. onError tests the throwable
 * against a fixed chain of instanceof checks, calls the matching hook, and treats its boolean
 * result as "handled". Anything left unhandled, including a null throwable, goes to
 * handleUnhandledError. Every hook here returns false and handleUnhandledError does nothing, so a
 * subclass opts in by overriding only the cases it cares about. The numbers beside each branch
 * match the result codes that LifecycleObservedApiSubscriber.onSuccess turns into these same
 * types.
 */
package com.linecorp.linecast.apiclient.callback;

import com.linecorp.linecast.apiclient.caller.ApiException;
import com.linecorp.linecast.apiclient.caller.EmptyResponse;
import com.linecorp.linecast.apiclient.caller.ErrorResponse;
import com.linecorp.linecast.apiclient.caller.FailureResponse;
import com.linecorp.linecast.apiclient.caller.GuestResponse;
import com.linecorp.linecast.apiclient.caller.HeaderResponse;
import com.linecorp.linecast.apiclient.caller.InfoResponse;
import com.linecorp.linecast.apiclient.caller.JsonResponse;
import com.linecorp.linecast.apiclient.caller.ListResponse;
import com.linecorp.linecast.apiclient.caller.MetaResponse;
import com.linecorp.linecast.apiclient.caller.NoticeResponse;
import com.linecorp.linecast.apiclient.caller.PrimaryApiCaller;
import com.linecorp.linecast.apiclient.caller.QueryResponse;
import com.linecorp.linecast.apiclient.caller.SecondaryApiCaller;
import com.linecorp.linecast.apiclient.caller.SuccessResponse;
import com.linecorp.linecast.apiclient.caller.TertiaryApiCaller;

import rx.SingleSubscriber;

/**
 * Subclasses still implement onSuccess from SingleSubscriber; only error dispatch is done here.
 */
public abstract class BaseApiSubscriber<T> extends SingleSubscriber<T> {

    @Override
    public void onError(Throwable e) {
        // Stays false for a null throwable, for unmatched types and for branches that call no
        // hook, so all of those fall through to handleUnhandledError.
        boolean handled = false;

        if (e != null) {
            // The first matching instanceof wins, so if one of these types extends another, a
            // subtype checked after its supertype would never reach its own hook.
            if (e instanceof ApiException) {
                handled = onServerError((ApiException) e);
            } else if (e instanceof SecondaryApiCaller) {
                // 400
            } else if (e instanceof QueryResponse) {
                // 401
                handled = onUnauthorized((QueryResponse) e);
            } else if (e instanceof HeaderResponse) {
                // 403
                handled = onForbidden((HeaderResponse) e);
            } else if (e instanceof MetaResponse) {
                // 404
                handled = onNotFound();
            } else if (e instanceof InfoResponse) {
                // 429
                handled = onTooManyRequests();
            } else if (e instanceof NoticeResponse) {
                // 444
                handled = onNoResponse();
            } else if (e instanceof PrimaryApiCaller) {
                // 473
            } else if (e instanceof ErrorResponse) {
                // 202
                handled = onAccepted();
            } else if (e instanceof ListResponse) {
                // 299
                handled = onWarning();
            } else if (e instanceof SuccessResponse) {
                // 483
                handled = onConflict((SuccessResponse) e);
            } else if (e instanceof JsonResponse) {
                // 484
                handled = onExpired();
            } else if (e instanceof EmptyResponse) {
            } else if (e instanceof FailureResponse) {
                // 477
            } else if (e instanceof GuestResponse) {
                // 478
                handled = onGenericError();
            } else if (e instanceof TertiaryApiCaller) {
                // 472
                handled = onMaintenance((TertiaryApiCaller) e);
            }
        }

        // A hook returning true suppresses the fallback. Returning false lets a subclass react to
        // the error and still get the generic handling.
        if (!handled) {
            handleUnhandledError(e);
        }
    }

    /**
     * Fallback for every error that no hook claimed; it receives the original throwable, which may
     * be null.
     */
    protected void handleUnhandledError(Throwable e) {

    }

    /**
     * Each default hook returns false, so the error counts as unhandled unless a subclass
     * overrides the hook.
     */
    protected boolean onNotFound() {
        return false;
    }

    protected boolean onConflict(SuccessResponse e) {
        return false;
    }

    protected boolean onForbidden(HeaderResponse e) {
        return false;
    }

    protected boolean onServerError(ApiException e) {
        return false;
    }

    protected boolean onUnauthorized(QueryResponse e) {
        return false;
    }

    protected boolean onMaintenance(TertiaryApiCaller e) {
        return false;
    }

    protected boolean onNoResponse() {
        return false;
    }

    protected boolean onAccepted() {
        return false;
    }

    protected boolean onWarning() {
        return false;
    }

    protected boolean onExpired() {
        return false;
    }

    protected boolean onGenericError() {
        return false;
    }

    protected boolean onTooManyRequests() {
        return false;
    }
}
