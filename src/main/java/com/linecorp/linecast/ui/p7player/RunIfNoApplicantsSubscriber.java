/*
 * Runs a caller-supplied callback when a guest-stream detail response reports no applicants. A
 * null container, a null detail, a null applicant list and an empty list all count as no
 * applicants. A single applicant is enough to suppress the callback.
 */
package com.linecorp.linecast.ui.p7player;

import androidx.fragment.app.Fragment;

import com.linecorp.linecast.apiclient.callback.LifecycleObservedApiSubscriber;
import com.linecorp.linecast.apiclient.p7model.GuestStreamDetailView;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;

final class RunIfNoApplicantsSubscriber extends LifecycleObservedApiSubscriber<ResultContainer<GuestStreamDetailView>> {
    final PlayerFragment fragment;
    /**
     * This is the action run only in the no-applicant case, once for each response that qualifies.
     */
    final Runnable runnable;

    RunIfNoApplicantsSubscriber(PlayerFragment fragment, Fragment lifecycleFragment, Runnable runnable) {
        super(lifecycleFragment);
        this.fragment = fragment;
        this.runnable = runnable;
    }

    @Override
    public void onResult(ResultContainer<GuestStreamDetailView> result) {
        if (result == null
                || result.getResult() == null
                || result.getResult().getApplicantViewList() == null
                || result.getResult().getApplicantViewList().size() == 0) {
            runnable.run();
        }
    }
}
