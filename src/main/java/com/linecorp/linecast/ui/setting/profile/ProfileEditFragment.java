/*
 * Shows the signed-in user's profile settings screen, sends each editable row to its own edit
 * screen, and applies the results those screens send back. loadProfile fetches the profile into
 * profileView, and refreshDisplay paints the rows from it. The click handlers read profileView to
 * seed an editor, and the EventBus subscriber methods receive edited values and update both the
 * bound views and profileView in place. The bus is registered in onCreateView and unregistered in
 * onDestroyView, so events are handled only while the view exists. Profile image uploads report
 * through the listener callbacks at the end, which re-enable the edit icon and either keep the new
 * main image URL or restore the one captured before the upload.
 */
package com.linecorp.linecast.ui.setting.profile;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import butterknife.Bind;
import butterknife.OnClick;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiclient.p7model.SnsUserProfileView;
import com.linecorp.linecast.apiclient.p7model.UserProfileImageInfos;
import com.linecorp.linecast.apiclient.p7model.UserProfileRequest;
import com.linecorp.linecast.apiclient.p7model.UserProfileView;
import com.linecorp.linecast.apiclient.p7model.UserView;
import com.linecorp.linecast.apiclient.p7model.enums.Gender;
import com.linecorp.linecast.apiclient.p7model.enums.SnsType;
import com.linecorp.linecast.apiclient.callback.LifecycleObservedApiSubscriber;
import com.linecorp.linecast.apiservice.P7UserService;
import com.linecorp.linecast.config.FeatureFlags;
import com.linecorp.linecast.config2.GlobalConfigManager;
import com.linecorp.linecast.logging.Logger;
import com.linecorp.linecast.network.error.ErrorMapper;
import com.linecorp.linecast.network.obs.ObsClient;
import com.linecorp.linecast.ui.PageNavigator;
import com.linecorp.linecast.prefs.PrefKeys;
import com.linecorp.linecast.ui.auth.signup.BirthdayUtils;
import com.linecorp.linecast.ui.common.LoadingViewChanger;
import com.linecorp.linecast.ui.common.fragment.BaseProfileImageEditFragment;
import com.linecorp.linecast.ui.countrypicker.Country;
import com.linecorp.linecast.ui.countrypicker.CountryPickerSelectOwnerCountryFragment;
import com.linecorp.linecast.ui.setting.model.LabeledText;
import com.linecorp.linecast.ui.setting.profile.ProfileTextEditFragment.EditRequestType;
import com.linecorp.linecast.util.ViewLayoutUtils;
import com.linecorp.linecast.util.date.DateFormats;
import com.linecorp.linecast.widget.ErrorView;
import com.linecorp.linecast.widget.TextViewCompat;
import com.linecorp.live.R;

import java.text.DateFormat;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Serves as the reload target for the error view through onClickReloadButton, and as the upload
 * listener that updateProfileImageInfo passes to
 * ProfileMultipleImageEditFragment.updateProfileImage.
 */
public class ProfileEditFragment extends BaseProfileImageEditFragment implements
  ProfileMultipleImageEditFragment.ProfileImageUploadListener, ErrorView.ReloadListener {
    @Bind(R.id.toolbar)
    Toolbar toolbar;

    @Bind(R.id.username)
    TextView userName;

    @Bind(R.id.introduction)
    TextView introductionView;

    @Bind(R.id.display_id_container)
    LinearLayout displayIdLayout;

    @Bind(R.id.display_id_view)
    TextView displayId;

    @Bind(R.id.userid)
    TextView displayIdView;

    @Bind(R.id.gender_container)
    ViewGroup genderGroup;

    @Bind(R.id.gender)
    TextView genderView;

    @Bind(R.id.birth_title_red_dot)
    ImageView birthdayRedDot;

    @Bind(R.id.birthday_container)
    ViewGroup birthdayContainer;

    @Bind(R.id.birthday)
    TextView birthdayView;

    @Bind(R.id.country_title_red_dot)
    ImageView countryRedDot;

    @Bind(R.id.country_container)
    ViewGroup countryContainer;

    @Bind(R.id.country)
    TextView countryView;

    @Bind(R.id.country_flag_img)
    ImageView countryFlag;

    @Bind(R.id.social_arrow)
    TextViewCompat socialState;

    @Bind(R.id.instagram_icon)
    ImageView instagramIcon;

    @Bind(R.id.youtube_icon)
    ImageView youtubeIcon;

    @Bind(R.id.registered_date)
    TextView registeredDateView;

    @Bind(R.id.profile_edit_icon)
    ImageView profileEditContainer;

    @Bind(R.id.birthday_line)
    View birthdayLine;

    @Bind(R.id.country_line)
    View countryLine;

    /**
     * Switches the screen between progress, content and error states once bindViews has run; it is
     * released in onDestroyView.
     */
    @NonNull
    private LoadingViewChanger loadingViewChanger = new LoadingViewChanger();

    /**
     * Stays null until the first successful load, and click handlers and refreshDisplay return
     * early while it is null. Subscribers change it in place, so a later editor is seeded with the
     * latest values.
     */
    @Nullable
    private UserProfileView profileView;

    /**
     * Starts true and becomes false after one display-id edit arrives through onProfileEditEvent;
     * after that the display-id row no longer opens the editor unless the feature flag forces it.
     */
    private boolean editDisplayId = true;
    /**
     * Main image URL captured just before an upload starts and restored by upLoadProfileFailed; it
     * stays null if no profile had loaded when the upload began.
     */
    private String oldImageUrl = null;

    public static ProfileEditFragment newInstance() {
        return new ProfileEditFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.setting_profile_edit_fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The OBS client is built here, before any view exists, from string resources and the
        // session's user id, and handed to the base class.
        setObsClient(createObsClient());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);
        // Paired with the unregister call in onDestroyView; the subscriber methods below write to
        // bound views, so they must not run after the view is destroyed.
        EventBus.getDefault().register(this);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        // Must come before loadProfile, which calls showProgress on the changer straight away.
        loadingViewChanger.bindViews(view, view.findViewById(R.id.main_content), this);
        loadProfile();

        // With the privacy-policy option on, the birthday and country rows and their divider lines
        // are hidden, but loadProfile and refreshDisplay still fill them.
        if (GlobalConfigManager.getInstance().isUserPrivacyPolicyOn()) {
            birthdayContainer.setVisibility(View.GONE);
            birthdayLine.setVisibility(View.GONE);
            countryContainer.setVisibility(View.GONE);
            countryLine.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Tracked only while the process is in the foreground.
        if (!LineCastApp.getProcessLifecycle().isInBackground()) {
            LineCastApp.getEventTracker().logPage("Settings - Profile");
        }
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        loadingViewChanger.release();
        super.onDestroyView();
    }

    /**
     * Views whose id is neither the introduction nor the display-id container fall into the final
     * else branch and open the name editor.
     */
    @OnClick({2131429641, R.id.display_id_container, R.id.instroduction_container})
    public void onEditProfileText(View view) {
        if (profileView == null) return;

        int id = view.getId();
        EditRequestType type;
        String editData;
        if (id == R.id.instroduction_container) {
            type = EditRequestType.INTRODUCTION;
            editData = profileView.getUser().getDescription();
        } else if (id == R.id.display_id_container) {
            // Display-id editing is allowed when the flag forces it, or when the server marks the
            // id modifiable and no edit has happened in this fragment yet. For example, with
            // isDisplayIdModifiable true and one edit already made, editDisplayId is false and the
            // click returns without navigating.
            if (FeatureFlags.forceChangeDisplayId.getValue() ||
              (profileView.isDisplayIdModifiable() && editDisplayId)) {
                type = EditRequestType.DISPLAYID;
                editData = profileView.getUser().getDisplayId();
            } else {
                return;
            }
        } else {
            type = EditRequestType.NAME;
            editData = profileView.getUser().getName();
        }

        PageNavigator.onDeprecated_navigateToFragment(getActivity(), ProfileTextEditFragment.newInstance(editData, type));
    }

    @OnClick(R.id.social_container)
    public void onEnterSocialPage() {
        showFragment(ProfileSocialFragment.newInstance());
        LineCastApp.getEventTracker().logPage("Settings - Profile - Social media");
    }

    @OnClick(R.id.gender_container)
    public void onGenderClick() {
        if (profileView == null) return;
        Gender gender = profileView.getUser().getGender();
        // The gender editor opens only while gender is NONE; once a gender is set the row does
        // nothing, which fits updateGenderView removing its arrow and background.
        if (Gender.NONE == gender) {
            PageNavigator.onDeprecated_navigateToFragment(getActivity(), ProfileGenderEditFragment.newInstance(gender));
        }
    }

    @OnClick(R.id.birthday_container)
    public void onBirthdayClick() {
        if (profileView == null) return;
        String birth = profileView.getBirthday();
        boolean openBirth = profileView.getOpenBirthday();
        PageNavigator.onDeprecated_navigateToFragment(getActivity(), ProfileBirthEditFragment.newInstance(birth, openBirth));
    }

    @OnClick(R.id.country_container)
    public void onCountryClick() {
        if (profileView == null) return;
        String country = profileView.getUser().getCountry();
        // The picker opens only when no country is stored; updateCountryView writes the chosen
        // code into profileView, so later clicks do nothing.
        if (TextUtils.isEmpty(country)) {
            PageNavigator.onDeprecated_navigateToFragment(getActivity(), CountryPickerSelectOwnerCountryFragment.Companion.newInstance(""));
        }
    }

    @Override
    public void onClickReloadButton() {
        loadProfile();
    }

    protected void loadProfile() {
        loadingViewChanger.showProgress();
        // On success it stores the result, shows the content and repaints. On an unhandled error
        // it shows the error view with a reload button that leads back here through
        // onClickReloadButton.
        P7UserService.getProfile(new LifecycleObservedApiSubscriber<ResultContainer<UserProfileView>>(this) {
            @Override
            public void onResult(ResultContainer<UserProfileView> result) {
                // profileView has to be assigned before refreshDisplay runs, because
                // refreshDisplay returns at once on null.
                profileView = result.getResult();
                loadingViewChanger.showContent();
                LineCastApp.getSession().setProfileImageUrl(profileView.getUser().getProfileImageUrl());
                refreshDisplay();
            }

            @Override
            public void handleUnhandledError(Throwable e) {
                super.handleUnhandledError(e);
                loadingViewChanger.showError(ErrorMapper.iconForError(e), ErrorMapper.messageForError(e), R.string.common_reload);
            }
        });
    }

    protected void refreshDisplay() {
        if (profileView == null) return;
        final UserView user = profileView.getUser();

        // The label, a space, and the creation time (read as epoch milliseconds by the Date
        // constructor) formatted as a numeric date.
        String registeredDateLabel = registeredDateView.getResources().getString(R.string.liveglobal_userpage_desc_joinedon) + " ";
        DateFormat dateFormat = DateFormats.numericDateFormat();
        registeredDateView.setText(registeredDateLabel + dateFormat.format(new Date(user.getCreatedTime())));

        String description = user.getDescription();
        if (TextUtils.isEmpty(description)) {
            introductionView.setText(getString(R.string.settings_profile_intro_none));
        } else {
            introductionView.setText(description);
        }

        userName.setText(user.getName());
        updateGenderView(user.getGender());

        // An empty normalized birthday makes updateBirthView show the red dot instead of text.
        String birth = BirthdayUtils.normalizeBirthday(profileView.getBirthday());
        updateBirthView(birth);

        String country = user.getCountry();
        updateCountryView(country);
        applyImage(user.getProfileImageUrl());

        displayId.setText(getString(R.string.liveglobal_profile_desc_userid));
        displayIdView.setText(profileView.getUser().getDisplayId());

        // When the flag does not force editing and the id is not modifiable, the trailing arrow is
        // replaced by a zero-size transparent drawable. setCompoundDrawables uses absolute left
        // and right slots, so the RTL check picks the left slot for right-to-left layouts.
        if (!FeatureFlags.forceChangeDisplayId.getValue()) {
            if (!profileView.isDisplayIdModifiable()) {
                // Replace the side drawable with an empty one
                ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
                colorDrawable.setBounds(0, 0, 0, 0);

                if (ViewLayoutUtils.isViewRtl(displayIdView)) {
                    displayIdView.setCompoundDrawables(colorDrawable, null, null, null);
                } else {
                    displayIdView.setCompoundDrawables(null, null, colorDrawable, null);
                }

                displayIdView.setCompoundDrawablePadding(0);
            }

            // The background is dropped when the id cannot be modified or was already edited here,
            // so the row no longer looks tappable.
            if (!profileView.isDisplayIdModifiable() || !editDisplayId) {
                displayIdLayout.setBackground(null);
            }
        }

        // Each entry's type string is compared with the enum names. Icons are only made visible
        // here, never hidden, and a null or empty list sets the "none" label instead.
        if (profileView.getSnsUserProfileList() != null && profileView.getSnsUserProfileList() != null
          && profileView.getSnsUserProfileList().size() != 0) {

            for (SnsUserProfileView snsUserProfileView : profileView.getSnsUserProfileList()) {
                if (snsUserProfileView.getSnsType().equals(SnsType.INSTAGRAM.toString())) {
                    instagramIcon.setVisibility(View.VISIBLE);
                } else if (snsUserProfileView.getSnsType().equals(SnsType.YOUTUBE.toString())) {
                    youtubeIcon.setVisibility(View.VISIBLE);
                }
            }
        } else {
            socialState.setText(getString(R.string.livestart_setting_category_none));
        }
    }

    /**
     * Any gender other than NONE loses the arrow drawables and the row background. Nothing here
     * restores them.
     */
    private void updateGenderView(Gender gender) {
        genderView.setText(convertNameFromGender(gender));
        if (Gender.NONE != gender) {
            genderView.setCompoundDrawables(null, null, null, null);
            genderGroup.setBackground(null);
        }
    }

    /**
     * An empty birthday only shows the red dot and leaves whatever text birthdayView already had.
     */
    private void updateBirthView(String birth) {
        if (TextUtils.isEmpty(birth)) {
            birthdayRedDot.setVisibility(View.VISIBLE);
        } else {
            birthdayRedDot.setVisibility(View.GONE);
            birthdayView.setText(birth);
        }
    }

    /**
     * A non-empty country hides the red dot, the row background and the drawables, and stores the
     * code in profileView so onCountryClick stops opening the picker. An empty country only shows
     * the red dot.
     */
    private void updateCountryView(String country) {
        if (TextUtils.isEmpty(country)) {
            countryRedDot.setVisibility(View.VISIBLE);
        } else {
            countryRedDot.setVisibility(View.GONE);
            countryContainer.setBackground(null);
            profileView.getUser().setCountry(country);
            countryView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
            // The code is looked up as a Country. A non-empty name is shown, with its flag only
            // when the flag resource id is positive. Otherwise the raw code is shown.
            Country countryCode = Country.CountryUtils.fromCode(country);
            String countryView = countryCode.getName();
            if (!TextUtils.isEmpty(countryView)) {
                this.countryView.setText(countryView);
                if (countryCode.getFlag() > 0) {
                    countryFlag.setImageResource(countryCode.getFlag());
                    countryFlag.setVisibility(View.VISIBLE);
                }
            } else {
                this.countryView.setText(country);
            }
        }
    }

    /**
     * An unknown snsType changes neither icon but still recomputes the label. The label reads
     * "none" only when both icons are GONE and is cleared otherwise. For example, disconnecting
     * Instagram while YouTube is visible clears the label.
     */
    private void refreshSocialState(String snsType, boolean connect) {
        if (snsType.equals(SnsType.INSTAGRAM.toString())) {
            instagramIcon.setVisibility(connect ? View.VISIBLE : View.GONE);
        } else if (snsType.equals(SnsType.YOUTUBE.toString())) {
            youtubeIcon.setVisibility(connect ? View.VISIBLE : View.GONE);
        }

        if (instagramIcon.getVisibility() == View.GONE && youtubeIcon.getVisibility() == View.GONE) {
            socialState.setText(getString(R.string.livestart_setting_category_none));
        } else {
            socialState.setText(null);
        }
    }

    /**
     * Every value other than MALE and FEMALE, NONE included, maps to the "not set" string.
     */
    private String convertNameFromGender(Gender gender) {
        switch (gender) {
            case MALE:
                return getString(R.string.settings_profile_gender_male);
            case FEMALE:
                return getString(R.string.settings_profile_gender_female);
            default:
                return getString(R.string.settings_profile_gender_notset);
        }
    }

    protected ObsClient createObsClient() {
        final String service = getString(R.string.obs_service_code);
        final String sid = getString(R.string.obs_profile_sid);
        final String oid = LineCastApp.getSession().getUserId();
        return new ObsClient(service, sid, oid);
    }

    private void showFragment(Fragment fragment) {
        PageNavigator.onDeprecated_navigateToFragment(getActivity(), fragment);
    }

    @Override
    public void showProgress() {
        loadingViewChanger.showProgress();
    }

    @Override
    public void hideProgress() {
        loadingViewChanger.hideProgress();
    }

    /**
     * Events without OBS infos, or started from another screen, are ignored. The current URL is
     * captured before the new main image is previewed, so a failed upload can restore it. The edit
     * icon stays disabled until one of the upload callbacks runs.
     */
    @Subscribe
    public void updateProfileImageInfo(final ProfileMultipleImageEditFragment.ProfileUpdateEvent event) {
        if (event == null || event.obsInfos == null) {
            Logger.debug("ProfileEditFragment", "updateProfileImageInfo event == null || event.list == null!!!!");
            return;
        }
        if (!ProfileMultipleImageEditFragment.START_FROM_EDIT_PROFILE.equals(event.startFrom))
            return;
        // keep origin image url
        if (profileView != null && profileView.getUser() != null) {
            oldImageUrl = profileView.getUser().getProfileImageUrl();
        }

        if (event.obsInfos != null && event.obsInfos.size() > 0) {
            if (!TextUtils.isEmpty(event.mainImageUrl)) {
                applyImage(event.mainImageUrl);
            }
            profileEditContainer.setEnabled(false);
            ProfileMultipleImageEditFragment.updateProfileImage(getActivity(), event.obsInfos, this);
        }
    }

    /**
     * Each non-null field of the LabeledText is applied: title to the name, subtitle to the
     * introduction, detail to the display id. A null field leaves that value unchanged, and an
     * empty subtitle clears the description and shows the "none" text.
     */
    @Subscribe
    public void onProfileEditEvent(final LabeledText text) {
        if (text.title != null) {
            userName.setText(text.title);
            profileView.getUser().setName(text.title);
        }
        if (text.subtitle != null) {
            if (TextUtils.isEmpty(text.subtitle)) {
                introductionView.setText(getString(R.string.settings_profile_intro_none));
                profileView.getUser().setDescription("");
            } else {
                introductionView.setText(text.subtitle);
                profileView.getUser().setDescription(text.subtitle);
            }
        }
        if (text.detail != null) {
            displayIdView.setText(text.detail);
            profileView.getUser().setDisplayId(text.detail);

            // The arrow is hidden the same way refreshDisplay does it, and editDisplayId becomes
            // false, so a second display-id edit is blocked and a later refreshDisplay drops the
            // row background.
            if (!FeatureFlags.forceChangeDisplayId.getValue()) {
                ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
                colorDrawable.setBounds(0, 0, 0, 0);
                if (ViewLayoutUtils.isViewRtl(displayIdView)) {
                    displayIdView.setCompoundDrawables(colorDrawable, null, null, null);
                } else {
                    displayIdView.setCompoundDrawables(null, null, colorDrawable, null);
                }
                displayIdView.setCompoundDrawablePadding(0);
            }
            editDisplayId = false;
        }
    }

    @Subscribe
    public void onGenderEdit(final ProfileGenderEditFragment.GenderEvent event) {
        // A null gender leaves the view, profileView and analytics untouched.
        Gender gender = event.gender;
        if (gender != null) {
            updateGenderView(gender);
            profileView.getUser().setGender(gender);
            sendGenderGA(gender);
        }
    }

    @Subscribe
    public void onBirthEdit(final ProfileBirthEditFragment.BirthChangedEvent event) {
        // The displayed form comes from formatCalendar, and the normalized form is stored in both
        // profileView and its user. The open-birthday flag is applied separately, even when the
        // date is empty.
        String birth = BirthdayUtils.formatCalendar(event.birth);
        if (!TextUtils.isEmpty(birth)) {
            updateBirthView(birth);
            birth = BirthdayUtils.normalizeDate(birth);
            profileView.setBirthday(birth);
            profileView.getUser().setBirthday(birth);
            LineCastApp.getEventTracker().logAction("Settings", "Profile_Birthday_Click");
        }

        Boolean openBirth = event.openBirthday;
        if (openBirth != null) {
            profileView.setOpenBirthday(openBirth);
        }
    }

    @Subscribe
    public void onCountryEdit(final CountryPickerSelectOwnerCountryFragment.CountryHolder holder) {
        // The country's locale is cached in preferences before the server request is made; the row
        // itself is updated only after the server accepts the change.
        Country country = holder.country;
        if (country != null) {
            final String countryName = country.getLocale();
            if (!TextUtils.isEmpty(countryName)) {
                PrefKeys.countryCode.setCachedValue(countryName);
                updateCountry(countryName);
            }
        }
    }

    private void updateCountry(final String country) {
        // Only the country argument of the request is non-null.
        P7UserService.requestUpdateProfile(new UserProfileRequest(null, null, null, null, country, null),
          new LifecycleObservedApiSubscriber<ResultContainer>(this) {
              @Override
              public void handleUnhandledError(Throwable e) {
                  int msg = ErrorMapper.messageForError(e);
                  LineCastApp.getConfig().showRes(msg, Toast.LENGTH_SHORT);
              }

              @Override
              public void onResult(ResultContainer result) {
                  updateCountryView(country);
                  LineCastApp.getEventTracker().logAction("Settings", "Profile_Country_Click");
              }
          });
    }

    private void sendGenderGA(Gender gender) {
        // Only MALE and FEMALE are logged; other values send no event.
        if (Gender.MALE == gender) {
            LineCastApp.getEventTracker().logActionWithTarget("Settings", "Profile_Gender_Click", "Male");
        } else if (Gender.FEMALE == gender) {
            LineCastApp.getEventTracker().logActionWithTarget("Settings", "Profile_Gender_Click", "Female");
        }
    }

    @Subscribe
    public void onProfileSocialEvent(final ProfileSocialFragment.SnsAccountEvent event) {
        // Events with a null type are ignored.
        if (event.snsType != null) {
            refreshSocialState(event.snsType, event.connected);
        }
    }

    @Override
    public void upLoadProfileSuccess(UserProfileImageInfos infos) {
        // Re-enables the edit icon that updateProfileImageInfo disabled before starting the
        // upload.
        profileEditContainer.setEnabled(true);
        // The first returned image is the main one; it becomes the image a later failed upload
        // rolls back to.
        if (profileView != null && infos != null && infos.getProfileImageInfos() != null && !infos.getProfileImageInfos().isEmpty()) {
            profileView.getUser().setProfileImageUrl(infos.getProfileImageInfos().get(0).getImageUrl());
        }
    }

    @Override
    public void upLoadProfileFailed() {
        // rollback image
        applyImage(oldImageUrl);
        // The icon is re-enabled on both outcomes, so another upload can be started.
        profileEditContainer.setEnabled(true);
    }
}
