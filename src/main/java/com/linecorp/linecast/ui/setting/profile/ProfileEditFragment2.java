/*
 * Edits one profile field (name, introduction or display ID) in a shared text-edit screen.
 * newInstance stores the field in the fragment arguments, and onCreate reads it back. The base
 * class asks the overridden getters for title, label, hint, limits and filters, so each getter
 * switches on editField. save sends the text to one of two user-service calls and disables the
 * save menu until a reply comes. Success posts a ProfileEditEvent holding only the changed field
 * and leaves the screen. Errors enable saving again and show an inline message, a dialog or a
 * session message.
 */
package com.linecorp.linecast.ui.setting.profile;

import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.callback.ApiCallback3;
import com.linecorp.linecast.apiclient.exception.ApiException2;
import com.linecorp.linecast.apiclient.p7model.UpdateDisplayIdRequest;
import com.linecorp.linecast.apiclient.p7model.UserProfileRequest;
import com.linecorp.linecast.apiservice.P7UserService;
import com.linecorp.linecast.network.error.ErrorMessages;
import com.linecorp.linecast.ui.common.DialogHelper;
import com.linecorp.linecast.ui.common.fragment.BaseTextEditFragment;
import com.linecorp.linecast.ui.setting.event.ProfileEditEvent;
import com.linecorp.linecast.util.DisplayUtils;
import com.linecorp.linecast.util.KeyboardUtils;
import com.linecorp.live.R;

import org.greenrobot.eventbus.EventBus;

public final class ProfileEditFragment2 extends BaseTextEditFragment {

    private static final String ARG_VALUE = "ARG_VAULE";

    private static final String ARG_EDIT_REQUEST_PROFILE_VALUE = "ARG_EDIT_REQUEST_PROFILE_VALUE";

    /**
     * Each code must equal the constant's position in values(), because onCreate turns the stored
     * code back into a constant by indexing that array; e.g. DISPLAYID stores 2, and values()[2]
     * is DISPLAYID.
     */
    public enum EditField {
        NAME(0),
        INTRODUCTION(1),
        DISPLAYID(2);

        private int code;

        EditField(int code) {
            this.code = code;
        }
    }

    /**
     * Value passed in by the caller; for the display ID it becomes the hint rather than the
     * starting text.
     */
    @Nullable
    String initialValue;

    EditField editField;

    /**
     * Packs both values into the argument Bundle so they are restored with the fragment; the field
     * is stored as its int code.
     */
    public static Fragment newInstance(String initialValue, EditField editField) {
        Fragment fragment = new ProfileEditFragment2();
        Bundle args = new Bundle();
        args.putString(ARG_VALUE, initialValue);
        args.putInt(ARG_EDIT_REQUEST_PROFILE_VALUE, editField.code);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            this.initialValue = args.getString(ARG_VALUE);
            // A missing key falls back to NAME's code 0; with no arguments at all, both fields
            // stay unset.
            this.editField = EditField.values()[args.getInt(ARG_EDIT_REQUEST_PROFILE_VALUE, EditField.NAME.code)];
        }
    }

    @Nullable
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Names are forced to left-to-right text direction; setTextDirection exists only from API
        // 17, hence the version check.
        if (this.editField == EditField.NAME && Build.VERSION.SDK_INT >= 17) {
            this.valueView.setTextDirection(View.TEXT_DIRECTION_LTR);
        }
        return view;
    }

    @Override
    public final void save() {
        KeyboardUtils.hideKeyboard(getActivity());
        // Loading is shown and saving is disabled before the request so the same value cannot be
        // sent twice; every callback hides loading, and only the error paths enable saving again.
        loadingViewChanger.showLoading();
        setSaveMenuEnabled(false);

        UserProfileRequest request = new UserProfileRequest();
        switch (editField) {
            case NAME:
                request.setName(getValue());
                sendProfileUpdate(request);
                break;
            case INTRODUCTION:
                // Line breaks are turned into spaces before sending; the regex \n matches a
                // newline, so "hi\nthere" becomes "hi there".
                request.setDescription(getValue().replaceAll("\\n", " "));
                sendProfileUpdate(request);
                break;
            // The display ID goes through its own endpoint rather than the profile update.
            case DISPLAYID:
                final UpdateDisplayIdRequest displayIdRequest = new UpdateDisplayIdRequest();
                displayIdRequest.setDisplayId(getValue());
                P7UserService.updateDisplayId2(displayIdRequest, new ApiCallback3<Object>(this) {
                    @Override
                    public final void onSuccess(Object result) {
                        // Only the third event slot is filled, so listeners see name and
                        // description as null.
                        EventBus.getDefault().post(new ProfileEditEvent(null, null, displayIdRequest.getDisplayId()));
                        loadingViewChanger.hideLoading();
                        // Leaving through onBackPressed closes this editor once the change is
                        // saved.
                        getActivity().onBackPressed();
                    }

                    @Override
                    public final void onError(Throwable e) {
                        loadingViewChanger.hideLoading();
                        setSaveMenuEnabled(true);

                        // A 400 reply shows the word-not-allowed text inline under the field, a
                        // 409 shows the already-taken text, and anything else is mapped to a
                        // generic session message.
                        if (e instanceof ApiException2 && ((ApiException2) e).statusCode == 400) {
                            if (displayErrorView != null) {
                                displayErrorView.setVisibility(View.VISIBLE);
                                displayErrorView.setText(getString(R.string.liveglobal_setuserid_desc_wordnotallowed));
                                displayErrorIcon.setVisibility(View.VISIBLE);
                            }
                        } else if (e instanceof ApiException2 && ((ApiException2) e).statusCode == 409) {
                            if (editField == EditField.DISPLAYID) {
                                displayErrorView.setVisibility(View.VISIBLE);
                                displayErrorIcon.setVisibility(View.VISIBLE);
                                displayErrorView.setText(getString(R.string.liveglobal_setuserid_desc_alreadytaken));
                            }
                        } else {
                            LineCastApp.getConfig().showRes(ErrorMessages.stringResForError(e), 0);
                        }
                    }
                });
                break;
        }
    }

    /**
     * Shared by name and introduction: both use requestUpdateProfile with only one field of the
     * request set.
     */
    private void sendProfileUpdate(final UserProfileRequest request) {
        P7UserService.requestUpdateProfile(request, new ApiCallback3<Object>(this) {
            @Override
            public final void onSuccess(Object resultCode) {
                if (editField == EditField.NAME) {
                    // Only the name is also written into the local app settings; the introduction
                    // is passed on through the event alone.
                    LineCastApp.getSession().setUserName(request.getName());
                    EventBus.getDefault().post(new ProfileEditEvent(request.getName(), null, null));
                } else if (editField == EditField.INTRODUCTION) {
                    EventBus.getDefault().post(new ProfileEditEvent(null, request.getDescription(), null));
                }
                loadingViewChanger.hideLoading();
                getActivity().onBackPressed();
            }

            @Override
            public final void onError(Throwable e) {
                loadingViewChanger.hideLoading();
                setSaveMenuEnabled(true);

                if (e instanceof ApiException2 && ((ApiException2) e).statusCode == 400) {
                    // Starts empty; only NAME and INTRODUCTION reach this method, and each picks
                    // its own bad-word text.
                    String message = "";
                    if (editField == EditField.NAME) {
                        message = getString(R.string.liveglobal_badwordpopup_desc_namecontainsbadword);
                    } else if (editField == EditField.INTRODUCTION) {
                        message = getString(R.string.liveglobal_badwordpopup_desc_desccontainsbadword);
                    }
                    DialogHelper.showMessage(getHostContext(), message, new Runnable() {
                        @Override
                        public final void run() {
                            // After the dialog closes, the field is reset to the value it had on
                            // entry, discarding the rejected text.
                            bindValue(initialValue);
                        }
                    });
                } else {
                    LineCastApp.getConfig().showRes(ErrorMessages.stringResForError(e), 0);
                }
            }
        });
    }

    @Override
    public final int getMaxLength() {
        // Display IDs have a fixed limit of 16, which the length filter in createInputFilters also
        // uses; the other limits come from integer resources.
        switch (editField) {
            case NAME:
                return getResources().getInteger(R.integer.profile_name_max_length);
            case INTRODUCTION:
                return getResources().getInteger(R.integer.profile_introduction_max_length);
            case DISPLAYID:
                return 16;
        }
        // The trailing returns here and in the getters below repeat the NAME value as a fallback
        // after the switch.
        return getResources().getInteger(R.integer.profile_name_max_length);
    }

    @Override
    public final String getInitialValue() {
        // A display ID is typed from scratch; the current one appears as the hint instead (see
        // getHint).
        if (editField == EditField.DISPLAYID) {
            return "";
        } else {
            return initialValue;
        }
    }

    @Override
    public final int getTitleRes() {
        switch (editField) {
            case NAME:
                return R.string.settings_profile_name;
            case INTRODUCTION:
                return R.string.settings_profile_intro;
            case DISPLAYID:
                return R.string.liveglobal_profile_desc_userid;
        }
        return R.string.settings_profile_name;
    }

    @Override
    public final int getLabelRes() {
        switch (editField) {
            case NAME:
                return R.string.settings_profile_name;
            case INTRODUCTION:
                // The introduction returns 0 instead of a string resource id.
                return 0;
            case DISPLAYID:
                return R.string.liveglobal_profile_desc_userid;
        }
        return R.string.settings_profile_name;
    }

    @Override
    public final String getHint() {
        switch (editField) {
            case NAME:
                return getResources().getString(R.string.settings_profile_name_null);
            case INTRODUCTION:
                return getResources().getString(R.string.settings_profile_intro_hint);
            case DISPLAYID:
                return initialValue;
        }
        return getResources().getString(R.string.settings_profile_name_null);
    }

    @Override
    public final int getMinHeight() {
        switch (editField) {
            case NAME:
                return 0;
            case INTRODUCTION:
                // Only the introduction gets a taller box: 178 dp converted to pixels for the
                // screen density.
                return DisplayUtils.dpToPx(178.f);
            case DISPLAYID:
                return 0;
        }
        return 0;
    }

    @Override
    public final boolean allowsEmptyValue() {
        // A name cannot be saved empty; introduction and display ID can.
        switch (editField) {
            case NAME:
                return false;
            case INTRODUCTION:
                return true;
            case DISPLAYID:
                return true;
        }
        return false;
    }

    @Override
    public final InputFilter[] createInputFilters() {
        if (editField == EditField.DISPLAYID) {
            // Replaces the base filters for display IDs: AlphanumericFilter trims the inserted
            // text first, then the total is capped at getMaxLength(), i.e. 16.
            return new InputFilter[]{new AlphanumericFilter(), new InputFilter.LengthFilter(getMaxLength())};
        } else {
            return super.createInputFilters();
        }
    }

    @Override
    public final boolean hasMinLength() {
        // Only the display ID has a minimum-length rule.
        return editField == EditField.DISPLAYID;
    }

    /** Cuts the input at the first character that is not an ASCII letter or digit. */
    static final class AlphanumericFilter implements InputFilter {
        @Override
        public final CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

            // Scans the inserted text up to the first character outside a-z, A-Z and 0-9; i ends
            // at that index, or at end if every character passes.
            int i = start;
            for (; i < end; i++) {
                char c = source.charAt(i);
                if ((c > 'z' || c < 'a') && (c > 'Z' || c < 'A') && (c > '9' || c < '0'))
                    break;
            }

            // Returning null keeps the insert unchanged, per the InputFilter contract; otherwise
            // only the part before the rejected character is kept, so pasting "user_1" inserts
            // "user".
            if (i < end) {
                return source.subSequence(start, i);
            }
            return null;
        }
    }

}
