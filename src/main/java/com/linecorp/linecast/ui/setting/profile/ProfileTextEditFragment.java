/*
 * One text editor screen serves three profile fields, and EditRequestType picks which one. The
 * type decides the limits, labels, hint, input filters and which server call save makes.
 * newInstance stores the starting value and the type code in the arguments, onCreate reads them
 * back, and the base class draws the form through the getter overrides. Name and introduction are
 * sent through ProfileTextUpdateCallback and the display id through an inline subscriber. Every
 * error path hides progress and turns saving back on, while success leaves the screen.
 */
package com.linecorp.linecast.ui.setting.profile;

import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.callback.LifecycleObservedApiSubscriber;
import com.linecorp.linecast.apiclient.caller.BaseResponse;
import com.linecorp.linecast.apiclient.p7model.UpdateDisplayIdRequest;
import com.linecorp.linecast.apiclient.p7model.UserProfileRequest;
import com.linecorp.linecast.apiservice.P7UserService;
import com.linecorp.linecast.network.error.ErrorMapper;
import com.linecorp.linecast.ui.common.fragment.BaseTextEditFragment;
import com.linecorp.linecast.ui.setting.model.LabeledText;
import com.linecorp.linecast.util.DisplayUtil;
import com.linecorp.linecast.util.KeyboardUtils;
import com.linecorp.live.R;

import org.greenrobot.eventbus.EventBus;

public class ProfileTextEditFragment extends BaseTextEditFragment {
    private static final String ARG_VAULE = "ARG_VAULE";
    private static final String ARG_EDIT_REQUEST_PROFILE_VALUE = "ARG_EDIT_REQUEST_PROFILE_VALUE";

    public enum EditRequestType {
        /**
         * Each code must equal the constant's ordinal, because onCreate turns the stored code back
         * into a type by indexing values(). Reordering or renumbering the constants breaks that
         * lookup.
         */
        NAME(0),

        INTRODUCTION(1),

        DISPLAYID(2);

        private final int code;

        EditRequestType(int code) {
            this.code = code;
        }
    }

    /**
     * Set only in onCreate from the arguments. Every getter and save switch on it, so they depend
     * on onCreate having run first.
     */
    EditRequestType editRequestType;

    @Nullable
    String value;

    public static Fragment newInstance(String value, EditRequestType editRequestType) {
        Fragment fragment = new ProfileTextEditFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_VAULE, value);
        bundle.putInt(ARG_EDIT_REQUEST_PROFILE_VALUE, editRequestType.code);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            value = bundle.getString(ARG_VAULE);
            // If the arguments hold no type entry, this falls back to NAME's code.
            editRequestType = EditRequestType.values()[bundle.getInt(ARG_EDIT_REQUEST_PROFILE_VALUE, EditRequestType.NAME.code)];
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // For names the text direction is pinned left to right. setTextDirection exists only from
        // API 17, hence the version check.
        if (editRequestType == EditRequestType.NAME && Build.VERSION.SDK_INT >= 17) {
            valueView.setTextDirection(View.TEXT_DIRECTION_LTR);
        }
        return v;
    }

    @Override
    public void save() {
        KeyboardUtils.hideKeyboard(getActivity());

        showProgress();
        // Saving stays off until an error handler turns it back on; on success the screen is left
        // instead.
        setSaveEnabled(false);

        switch (editRequestType) {
            case NAME: {
                // Newlines become spaces and the ends are trimmed, so "Ann\nLee " is sent as "Ann
                // Lee". Only the first argument is set; the rest are null.
                updateProfile(new UserProfileRequest(getCurrentValue().replaceAll("\\n", " ").trim(), null, null, null, null, null));
                break;
            }
            case INTRODUCTION: {
                // Newlines become spaces but nothing is trimmed, so "hi\nthere " is sent as "hi
                // there ". The text goes in the third argument.
                updateProfile(new UserProfileRequest(null, null, getCurrentValue().replaceAll("\\n", " "), null, null, null));
                break;
            }
            case DISPLAYID: {
                // The id is sent as typed, since the input filter has already limited it to
                // letters and digits and capped its length.
                updateDisplayId(new UpdateDisplayIdRequest(getCurrentValue()));
                break;
            }
        }
    }

    private void updateProfile(final UserProfileRequest request) {
        // This fragment is passed twice: once as the screen the callback updates, and once as the
        // lifecycle owner of the subscription.
        P7UserService.requestUpdateProfile(request, new ProfileTextUpdateCallback(this, this, request));
    }

    private void updateDisplayId(final UpdateDisplayIdRequest request) {
        P7UserService.updateDisplayId2(request, new LifecycleObservedApiSubscriber(this) {
            @Override
            public final void onResult(Object result) {
                // Only the third slot of LabeledText is filled, carrying the id that was sent,
                // before the screen is left.
                EventBus.getDefault().post(new LabeledText(null, null, request.getDisplayId()));
                hideProgress();
                getActivity().onBackPressed();
            }

            @Override
            public final void handleUnhandledError(Throwable error) {
                hideProgress();
                setSaveEnabled(true);

                // A 400 reply shows the word-not-allowed message inline under the field instead of
                // a toast.
                if (error instanceof BaseResponse && ((BaseResponse) error).code == 400) {
                    if (displayErrorView != null) {
                        displayErrorView.setVisibility(View.VISIBLE);
                        displayErrorView.setText(getString(R.string.liveglobal_setuserid_desc_wordnotallowed));
                        displayErrorIcon.setVisibility(View.VISIBLE);
                    }
                } else if (error instanceof BaseResponse && ((BaseResponse) error).code == 409) {
                    // A 409 reply shows the already-taken message inline.
                    if (editRequestType == EditRequestType.DISPLAYID) {
                        displayErrorView.setVisibility(View.VISIBLE);
                        displayErrorIcon.setVisibility(View.VISIBLE);
                        displayErrorView.setText(getString(R.string.liveglobal_setuserid_desc_alreadytaken));
                    }
                } else {
                    // Any other error becomes a short toast whose text comes from ErrorMapper.
                    LineCastApp.getConfig().showRes(ErrorMapper.messageForError(error), Toast.LENGTH_SHORT);
                }
            }
        });
    }

    @Override
    public int getMax() {
        switch (editRequestType) {
            case NAME: {
                return getResources().getInteger(R.integer.profile_name_max_length);
            }
            case INTRODUCTION: {
                return getResources().getInteger(R.integer.profile_introduction_max_length);
            }
            case DISPLAYID: {
                return 16;
            }
        }
        return getResources().getInteger(R.integer.profile_name_max_length);
    }

    @Override
    public String getDefaultValue() {
        // The display id field starts empty, and the current id appears as the hint instead (see
        // getHintText).
        if (editRequestType == EditRequestType.DISPLAYID) return "";
        return value;
    }

    @Override
    public int getTitleId() {
        switch (editRequestType) {
            case NAME: {
                return R.string.settings_profile_name;
            }
            case INTRODUCTION: {
                return R.string.settings_profile_intro;
            }
            case DISPLAYID: {
                return R.string.liveglobal_profile_desc_userid;
            }
        }
        return R.string.settings_profile_name;
    }

    @Override
    public int getLabelId() {
        switch (editRequestType) {
            case NAME: {
                return R.string.settings_profile_name;
            }
            case INTRODUCTION: {
                // Introduction has no label, so 0 is returned instead of a resource id.
                return 0;
            }
            case DISPLAYID: {
               return R.string.liveglobal_profile_desc_userid;
            }
        }
        return R.string.settings_profile_name;
    }

    @Override
    public String getHintText() {
        switch (editRequestType) {
            case NAME: {
                return getResources().getString(R.string.settings_profile_name_null);
            }
            case INTRODUCTION: {
                return getResources().getString(R.string.settings_profile_intro_hint);
            }
            case DISPLAYID: {
                // The current display id is used as the hint, so the empty field still shows it.
                return value;
            }
        }
        return getResources().getString(R.string.settings_profile_name_null);
    }

    @Override
    public int getEditTextHight() {
        switch (editRequestType) {
            case NAME: {
                return 0;
            }
            case INTRODUCTION: {
                // Only the introduction gets a fixed height, 178 dp converted to pixels; the other
                // types return 0.
                return DisplayUtil.dpToPx(178.0f);
            }
            case DISPLAYID: {
                return 0;
            }
        }
        return 0;
    }

    @Override
    public boolean isAllowedEmpty() {
        // A name must not be empty; an introduction or display id may be.
        switch (editRequestType) {
            case NAME: {
                return false;
            }
            case INTRODUCTION: {
                return true;
            }
            case DISPLAYID: {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isAllowedBreakLine() { return false; }

    @Override
    public boolean isEditDisplayId() {
        return editRequestType == EditRequestType.DISPLAYID;
    }

    @Override
    public InputFilter[] generateInputFilter() {
        if (editRequestType == EditRequestType.DISPLAYID) {
            // The display id gets letter-and-digit filtering plus the length cap from getMax. The
            // other types keep the base class filters.
            return new InputFilter[] {new AlphanumericInputFilter(), new InputFilter.LengthFilter(getMax())};
        }
        return super.generateInputFilter();
    }

    /**
     * Accepts only ASCII letters and digits. For each inserted range it scans from start and cuts
     * the insertion at the first other character, or returns null to keep the text as typed.
     * Pasting "ab-cd" inserts "ab", while "abc" goes in unchanged.
     */
    static final class AlphanumericInputFilter implements InputFilter {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

            for (int i = start; i < end; i++) {
                char c = source.charAt(i);
                // [0-9a-zA-Z]
                if (!((c >= 'a' && c <= 'z') ||
                        (c >= 'A' && c <= 'Z') ||
                        (c >= '0' && c <= '9'))) {
                    return source.subSequence(start, i); // keep only the chars before the first disallowed one
                }
            }
            // keep original
            return null;
        }
    }
}
