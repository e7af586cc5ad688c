/*
 * Handles the result of a snapshot upload. On success it builds ObsInfo from the returned oid and
 * expiry and sends applyInvitation for the stream. When that succeeds, the user's own entry is put
 * first in the candidate list, the cancel button is shown and the snapshot closes. An upload
 * failure goes to onHeadshotFailed, and an API error or request failure shows a message and
 * dismisses the dialog. It reads the fragment's package-private fields, so it must only run after
 * onCreateView has filled playInfo and loadingView.
 */
package com.linecorp.linecast.ui.p7player.guestcall;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.error.ApiError;
import com.linecorp.linecast.apiclient.api.P7GuestStreamApi;
import com.linecorp.linecast.apiclient.callback.ApiCallback3;
import com.linecorp.linecast.apiclient.p7model.ApplyInvitationRequest;
import com.linecorp.linecast.apiclient.p7model.GuestStreamApplicantView;
import com.linecorp.linecast.apiclient.p7model.ObsInfo;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiservice.TokenRefresher;
import com.linecorp.linecast.log.AppLogger;
import com.linecorp.linecast.network.error.ErrorMessages;
import com.linecorp.linecast.network.obs.ObsClient;
import com.linecorp.linecast.p7chat.ActiveViewerManager;
import com.linecorp.linecast.ui.common.DialogHelper;
import com.linecorp.linecast.ui.common.listing.itemview.ApplicantGuestItem;
import com.linecorp.linecast.ui.p7player.PlayerFragment;

final class RequestGuestCallFragment$6 implements ObsClient.Callback2 {
    final RequestGuestCallFragment fragment;

    RequestGuestCallFragment$6(RequestGuestCallFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(String oid, String colonsSeparatedExpiry) {
        // Two fixed values, the oid and expiry from the upload, and a null last value form the
        // reference sent with the request.
        ObsInfo obsInfo = new ObsInfo("p7", "gv", oid, colonsSeparatedExpiry, null);
        AppLogger.debug(RequestGuestCallFragment.TAG, "upload success:" + obsInfo);

        String streamId = fragment.playInfo.getStream().getStreamId();
        ApplyInvitationRequest applyInvitationRequest = new ApplyInvitationRequest(streamId, obsInfo);
        ApiCallback3<ResultContainer<GuestStreamApplicantView>> applyInvitationCallback = new ApiCallback3<ResultContainer<GuestStreamApplicantView>>(fragment) {
            @Override
            public void onSuccess(ResultContainer<GuestStreamApplicantView> response) {
                AppLogger.debug(RequestGuestCallFragment.TAG, "onSuccess:" + response.getResult());
                RequestGuestCallFragment self = RequestGuestCallFragment$6.this.fragment;
                // The buttons switch to cancel first, matching the state loadStreamDetail would
                // set for an existing applicant.
                self.setRequestButtons(true);
                ActiveViewerManager activeViewerManager1 = null;
                if (self.getParentFragment() instanceof PlayerFragment) {
                    activeViewerManager1 = ((PlayerFragment) self.getParentFragment()).chatController2;
                }
                final ApplicantGuestItem applicant = new ApplicantGuestItem(response.getResult(), true, self.eventBus, activeViewerManager1);
                // Index 0 puts the user's own request at the top. showContent replaces a
                // no-requests message that may have been shown while the list was empty.
                self.candidateGuestAdapter.addItem(0, applicant);
                self.loadingView.showContent();
                RequestGuestCallFragment$6.this.fragment.hideSnapShot();
            }

            @Override
            public boolean onApiError(ApiError error) {
                // Shows the server's message and then closes the whole dialog, not just the
                // snapshot.
                DialogHelper.showDialog(getContext(), error.getMessage());
                RequestGuestCallFragment$6.this.fragment.dismissAllowingStateLoss();
                return true;
            }

            @Override
            public void onFailure(Throwable t) {
                AppLogger.error(t);
                DialogHelper.showMessage(ErrorMessages.stringResForError(t));
                RequestGuestCallFragment$6.this.fragment.dismissAllowingStateLoss();
            }
        };
        TokenRefresher.getInstance().execute(
                LineCastApp.getService(P7GuestStreamApi.class).applyInvitation(applyInvitationRequest),
                applyInvitationCallback,
                false);
    }

    @Override
    public void onFailure(Throwable e) {
        AppLogger.error(e);
        fragment.onHeadshotFailed();
    }
}
