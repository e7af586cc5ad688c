/*
 * Handles the server reply to a name or introduction update made by ProfileTextEditFragment, and
 * keeps the request that was sent. On success it publishes the new value through EventBus, stores
 * a new name in the session, hides progress and leaves the screen. On failure it hides progress
 * and re-enables saving. A 400 reply opens a dialog whose callback restores the form; any other
 * error shows a toast.
 */
package com.linecorp.linecast.ui.setting.profile;

import androidx.fragment.app.Fragment;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.callback.LifecycleObservedApiSubscriber;
import com.linecorp.linecast.apiclient.caller.BaseResponse;
import com.linecorp.linecast.apiclient.p7model.UserProfileRequest;
import com.linecorp.linecast.network.error.ErrorMapper;
import com.linecorp.linecast.ui.common.UiUtil;
import com.linecorp.linecast.ui.setting.model.LabeledText;
import com.linecorp.live.R;

import org.greenrobot.eventbus.EventBus;

final class ProfileTextUpdateCallback extends LifecycleObservedApiSubscriber {
    final ProfileTextEditFragment fragment;
    /**
     * The request that was sent. On success its values are published, not the field's current
     * text.
     */
    final UserProfileRequest suggestionsRequest;

    ProfileTextUpdateCallback(ProfileTextEditFragment fragment, Fragment lifecycleFragment, UserProfileRequest request) {
        super(lifecycleFragment);
        this.fragment = fragment;
        this.suggestionsRequest = request;
    }

    @Override
    public final void handleUnhandledError(Throwable error) {
        this.fragment.hideProgress();
        this.fragment.setSaveEnabled(true);
        if((error instanceof BaseResponse) && ((BaseResponse)error).code == 400) {
            // The message stays empty for any type other than name or introduction; save does not
            // give this callback those types.
            String message = "";
            if(this.fragment.editRequestType == ProfileTextEditFragment.EditRequestType.NAME) {
                message = this.fragment.getString(R.string.liveglobal_badwordpopup_desc_namecontainsbadword);
            }
            else if(this.fragment.editRequestType == ProfileTextEditFragment.EditRequestType.INTRODUCTION) {
                message = this.fragment.getString(R.string.liveglobal_badwordpopup_desc_desccontainsbadword);
            }

            // RestoreInputFormAction is passed as the dialog's callback and resets the form to the
            // starting value.
            UiUtil.showInformWithCallbacks(this.getContext(), message, null, new RestoreInputFormAction(this));
            return;
        }

        LineCastApp.getConfig().showRes(ErrorMapper.messageForError(error), 0);
    }

    @Override
    public final void onResult(Object result) {
        if(this.fragment.editRequestType == ProfileTextEditFragment.EditRequestType.NAME) {
            LineCastApp.getSession().setUserName(this.suggestionsRequest.getName());
            EventBus.getDefault().post(new LabeledText(this.suggestionsRequest.getName(), null, null));
        }
        else if(this.fragment.editRequestType == ProfileTextEditFragment.EditRequestType.INTRODUCTION) {
            EventBus.getDefault().post(new LabeledText(null, this.suggestionsRequest.getDescription(), null));
        }

        this.fragment.hideProgress();
        this.fragment.getActivity().onBackPressed();
    }
}
