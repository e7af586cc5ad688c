/*
 * Drops results and errors once the owning activity or fragment is no longer alive, and turns a
 * success payload that carries a non-200 result code into an error. onSuccess checks the
 * lifecycle, inspects ResultContainer codes, and then either calls onResult or builds a typed
 * response and sends it through onError. onError checks the lifecycle again before the base
 * dispatch. Both entry points are final, so subclasses implement onResult and override the hooks
 * instead.
 */
package com.linecorp.linecast.apiclient.callback;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.linecorp.linecast.apiclient.caller.BaseResponse;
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
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.logging.Logger;
import com.linecorp.linecast.util.FragmentUtils;

import java.lang.ref.WeakReference;

public abstract class LifecycleObservedApiSubscriber<T> extends BaseContextSubscriber<T> {

    /**
     * Exactly one of the two references is set, chosen by the constructor; the other stays null.
     */
    private final WeakReference<Activity> activityRef;
    protected final WeakReference<Fragment> fragmentRef;

    public LifecycleObservedApiSubscriber(Activity activity) {
        super(activity);
        this.activityRef = new WeakReference<>(activity);
        this.fragmentRef = null;
    }

    public LifecycleObservedApiSubscriber(Fragment fragment) {
        // The context comes from fragment.getActivity(), which is null for a fragment not yet
        // attached; getContext would then return null.
        super(fragment.getActivity());
        this.fragmentRef = new WeakReference<>(fragment);
        this.activityRef = null;
    }

    @Override
    public final void onSuccess(T data) {
        // Checked first so that neither onResult nor any error hook runs for a dead screen.
        if (!isLifecycleValid()) return;

        // Payloads that are not containers skip the code check and go straight to onResult.
        if (data instanceof ResultContainer) {
            ResultContainer result = (ResultContainer) data;
            if (200 != result.getCode()) {
                BaseResponse baseResponse;

                int errorCode = result.getCode();
                Logger.warn("P7API", "ResultContainer has none 200 errorCode=" + errorCode);
                // Each code maps to a type that BaseApiSubscriber.onError tests for. For example,
                // a container with code 401 becomes a QueryResponse and reaches onUnauthorized.
                // Codes not listed, such as 500, become a plain BaseResponse that goes through the
                // same dispatch.
                switch (errorCode) {
                    case 202:
                        baseResponse = new ErrorResponse(null);
                        break;
                    case 299:
                        baseResponse = new ListResponse(null);
                        break;
                    case 400:
                        baseResponse = new SecondaryApiCaller(null);
                        break;
                    case 401:
                        baseResponse = new QueryResponse(null);
                        break;
                    case 403:
                        baseResponse = new HeaderResponse(null);
                        break;
                    case 404:
                        baseResponse = new MetaResponse(null);
                        break;
                    case 429:
                        baseResponse = new InfoResponse(null);
                        break;
                    case 444:
                        baseResponse = new NoticeResponse(null);
                        break;
                    case 472:
                        baseResponse = new TertiaryApiCaller(null);
                        break;
                    case 473:
                        baseResponse = new PrimaryApiCaller(null);
                        break;
                    case 477:
                        baseResponse = new FailureResponse(null);
                        break;
                    case 478:
                        baseResponse = new GuestResponse(null);
                        break;
                    case 483:
                        baseResponse = new SuccessResponse(null);
                        break;
                    case 484:
                        baseResponse = new JsonResponse(null);
                        break;
                    default:
                        baseResponse = new BaseResponse(null);
                }
                // Goes through this class's final onError, so the lifecycle check runs again
                // before dispatch; the return keeps onResult from also firing.
                onError(baseResponse);
                return;
            }
        }
        onResult(data);
    }

    public abstract void onResult(T data);

    @Override
    public final void onError(Throwable e) {
        // Guards errors coming from the Rx chain as well as those built in onSuccess.
        if (!isLifecycleValid()) return;

        super.onError(e);
    }

    /**
     * Checks whichever reference the constructor set. A referent that has been collected yields
     * null, which is passed to FragmentUtils.isAlive as is.
     */
    private boolean isLifecycleValid() {
        boolean valid = true;
        if (this.activityRef != null) {
            valid = FragmentUtils.isAlive(this.activityRef.get());
        } else if (this.fragmentRef != null) {
            valid = FragmentUtils.isAlive(this.fragmentRef.get());
        }

        if (!valid) {
            Logger.warn("LifecycleObservedApiSubscriber", "isValidLifecycle() - false");
        }

        return valid;
    }

}
