/*
 * Shows which Instagram and YouTube accounts are linked to the user's profile, and lets the user
 * link, unlink or open them. On view creation it loads the profile list from P7UserService while a
 * progress view shows. It then shows either the content, with switches set from the list, or an
 * error view whose retry reloads. A tap on a checked switch confirms and deletes through the
 * service; a tap on an unchecked one launches a login activity for result. Every switch change
 * goes through updateSwitchButtonState, which also posts an SnsAccountEvent on the default
 * EventBus.
 */
package com.linecorp.linecast.ui.setting.profile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.linecorp.linecast.apiclient.callback.LifecycleObservedApiSubscriber;
import com.linecorp.linecast.apiclient.caller.BaseResponse;
import com.linecorp.linecast.apiclient.p7model.DeleteSnsUserProfileRequest;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiclient.p7model.SnsUserProfileList;
import com.linecorp.linecast.apiclient.p7model.SnsUserProfileView;
import com.linecorp.linecast.apiclient.p7model.enums.SnsType;
import com.linecorp.linecast.apiservice.P7UserService;
import com.linecorp.linecast.network.error.ErrorMapper;
import com.linecorp.linecast.ui.P7BaseFragment;
import com.linecorp.linecast.ui.auth.InstagramLoginActivity;
import com.linecorp.linecast.ui.auth.YouTuBeLoginActivity;
import com.linecorp.linecast.ui.common.LabeledRunnable;
import com.linecorp.linecast.ui.common.NoticeUrls;
import com.linecorp.linecast.ui.common.UiUtil;
import com.linecorp.linecast.ui.setting.P7WebViewActivity;
import com.linecorp.linecast.widget.ErrorView;
import com.linecorp.live.R;

import org.greenrobot.eventbus.EventBus;

import rx.SingleSubscriber;

public class ProfileSocialFragment extends P7BaseFragment {

    /**
     * Intent extra key that onActivityResult reads the linked account name from.
     */
    public static String USERNAME = "userName";

    /**
     * Request codes that let onActivityResult tell the YouTube login result from the Instagram
     * one.
     */
    private static final int PICK_YOUTUBE_REQUEST = 1;
    private static final int PICK_INSTAGRAM_REQUEST = 2;

    @Bind(R.id.toolbar) Toolbar toolbar;
    @Bind(R.id.youtobe_connect_info) TextView youtobeConnectInfo;
    @Bind(R.id.instagram_connect_info) TextView instagramConnectInfo;
    @Bind(R.id.instagram_switch) SwitchCompat instagramSwitch;
    @Bind(R.id.youtobe_switch) SwitchCompat youToBeSwitch;
    @Bind(R.id.progress) ProgressBar progress;
    @Bind(R.id.error) ErrorView errorView;
    @Bind(R.id.main_container) ViewGroup mainConainer;
    @Bind(R.id.instagram_container) ViewGroup instagramContainer;
    @Bind(R.id.youtobe_container) ViewGroup youtobeContainer;
    @Bind(R.id.youtube_icon) ImageView youTuBeIcon;
    @Bind(R.id.instagram_icon) ImageView instagramIcon;

    /**
     * These start as fixed strings; initLinkUrl replaces them with the URLs from the loaded
     * profile list.
     */
    private String instagramLinkUrl = "instagramLinkUrl";
    private String youTubeLinkUrl = "youTubeLinkUrl";

    public static ProfileSocialFragment newInstance() {
        return new ProfileSocialFragment();
    }

    @Override
    public @Nullable View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                                       @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.profile_social_fragment, container, false);
        // Binding must come before the next lines, since toolbar and errorView are null until
        // then.
        ButterKnife.bind(this, v);
        toolbar.setNavigationOnClickListener(view -> getActivity().onBackPressed());
        // The error view's retry reruns the same load that runs on creation.
        errorView.setListener(this::getSnsProfileList);

        getSnsProfileList();

        return v;
    }

    @OnClick({R.id.instagram_switch_container, R.id.youtube_switch_container})
    public void onChangedSwitch(View view) {
        // The defaults mean an id matching neither case falls through to registering Instagram.
        SnsType type = SnsType.INSTAGRAM;
        boolean isPin = false;
        switch (view.getId()) {
            case R.id.instagram_switch_container:
                // The switch holds the last state set by updateSwitchButtonState: checked means
                // already linked, so the tap asks to unlink.
                isPin = instagramSwitch.isChecked();
                type = SnsType.INSTAGRAM;
                break;

            case R.id.youtube_switch_container:
                isPin = youToBeSwitch.isChecked();
                type = SnsType.YOUTUBE;
                break;

        }
        if (isPin) {
            makeSureDeleteSnsAccunt(type);
        } else {
            registerAuthService(type);
        }

    }

    @OnClick({R.id.instagram_container_info, R.id.youtobe_container_info})
    public void onLinkSnsUrl(View view) {
        // With an unmatched id, linkUrl stays null and the guard below skips the call, so the null
        // type is never dereferenced.
        SnsType type = null;
        boolean isPin = false;
        String linkUrl = null;
        switch (view.getId()) {
            case R.id.instagram_container_info:
                isPin = instagramSwitch.isChecked();
                linkUrl = instagramLinkUrl;
                type = SnsType.INSTAGRAM;
                break;

            case R.id.youtobe_container_info:
                isPin = youToBeSwitch.isChecked();
                linkUrl = youTubeLinkUrl;
                type = SnsType.YOUTUBE;
                break;

        }
        // A URL is opened only for a linked account; the type's string serves as the web view
        // title.
        if (isPin && null != linkUrl) {
            linkUrl(type.toString(), linkUrl);
        }

    }


    /**
     * Yes runs the delete. Cancel only restores the content view and leaves the switch as it was.
     */
    private void makeSureDeleteSnsAccunt(SnsType type) {
        UiUtil.showButtonDialog(getContext(),
                getString(R.string.liveglobal_socialmedia_popupdesc_confirmunlinking, type.toString()),
                new LabeledRunnable(getString(R.string.common_yes)) {
                    @Override
                    public void run() {
                        deleteAuthService(type);
                    }
                },
                new LabeledRunnable(getString(R.string.common_cancel)) {
                    @Override
                    public void run() {
                        showContentView();
                    }
                });
    }

    /**
     * Only the two handled types start a login; any other type does nothing.
     */
    private void registerAuthService(SnsType type) {
        switch (type) {
            case INSTAGRAM:
                registerInstagram();
                break;
            case YOUTUBE:
                registerYoutobe();
                break;

        }
    }

    private void registerInstagram() {
        startActivityForResult(InstagramLoginActivity.createIntent(getActivity()),
                PICK_INSTAGRAM_REQUEST);
    }

    private void registerYoutobe() {
        startActivityForResult(YouTuBeLoginActivity.newIntent(getActivity()),
                PICK_YOUTUBE_REQUEST);
    }

    private void deleteAuthService(SnsType type) {
        // Progress is shown over the content without hiding it. Both callbacks hide it again.
        progress.setVisibility(View.VISIBLE);
        DeleteSnsUserProfileRequest request = new DeleteSnsUserProfileRequest(type.toString());
        P7UserService.deleteSnsProfile2(request, new SingleSubscriber() {
            @Override
            public void onSuccess(Object result) {
                // On success the row turns off, its name clears and an event with a null name is
                // posted. On error only a toast shows and the switch stays on.
                updateSwitchButtonState(type.toString(), false, null);
                UiUtil.showToastResource(R.string.liveglobal_socialmedia_toast_accountunlinked);
                progress.setVisibility(View.GONE);
            }

            @Override
            public void onError(Throwable error) {
                UiUtil.showToastResource(R.string.liveglobal_socialmedia_toast_unabletolinkaccount);
                progress.setVisibility(View.GONE);
            }
        });
    }

    private void updateSwitchButtonState(String snsType, boolean isOn, String userName) {
        // Any type string not equal to Instagram's, YouTube's included, updates the YouTube row.
        boolean isInstagram = snsType.equals(SnsType.INSTAGRAM.toString());
        if (isInstagram) {
            instagramSwitch.setChecked(isOn);
            instagramConnectInfo.setText(isOn ? userName : null);
            instagramIcon.setImageResource(isOn ? R.drawable.social_icon_instagram : R.drawable.social_icon_instagram_none);
        } else {
            youToBeSwitch.setChecked(isOn);
            youtobeConnectInfo.setText(isOn ? userName : null);
            youTuBeIcon.setImageResource(isOn ? R.drawable.social_icon_youtube : R.drawable.social_icon_youtube_none);
        }
        // An event is posted on every call, including once per entry while the list loads.
        EventBus.getDefault().post(new SnsAccountEvent(snsType, userName, isOn));
    }

    /**
     * Only entries in the list are switched on. A type missing from the list keeps its current
     * switch state, so a reload never turns a switch off.
     */
    private void initContentUi(SnsUserProfileList bean) {
        for (SnsUserProfileView snsUserBean : bean.getSnsUserProfileList()) {
            updateSwitchButtonState(snsUserBean.getSnsType(), true, snsUserBean.getName());
        }
    }

    /**
     * Unlike initContentUi, both types are matched explicitly here, so entries of other types are
     * ignored.
     */
    private void initLinkUrl(SnsUserProfileList bean) {
        for (SnsUserProfileView snsUserBean : bean.getSnsUserProfileList()) {
            if (snsUserBean.getSnsType().equals(SnsType.INSTAGRAM.toString())) {
                instagramLinkUrl = snsUserBean.getLinkUrl();
            } else if (snsUserBean.getSnsType().equals(SnsType.YOUTUBE.toString())) {
                youTubeLinkUrl = snsUserBean.getLinkUrl();
            }
        }
    }

    private void getSnsProfileList() {
        // The main container is hidden until the load finishes.
        showProgressView();
        P7UserService.getSnsProfileList2(new LifecycleObservedApiSubscriber<ResultContainer<SnsUserProfileList>>(getActivity()) {
            @Override
            public void onResult(ResultContainer<SnsUserProfileList> result) {
                // A null container or null payload still shows the content, with switches left as
                // they were.
                if (null != result && null != result.getResult()) {
                    initContentUi(result.getResult());
                    initLinkUrl(result.getResult());
                    showContentView();
                } else {
                    showContentView();
                }
            }

            @Override
            public void handleUnhandledError(Throwable e) {
                // A 401 is left to the sign-in handling; other errors switch to the error view
                if (e != null && e instanceof BaseResponse) {
                    if (((BaseResponse) e).code == 401) {
                        return;
                    }
                }
                // The message is mapped from the error. Pressing reload triggers the listener set
                // in onCreateView, which calls getSnsProfileList again.
                errorView.showError(0, ErrorMapper.messageForError(e), R.string.common_reload);
                showErrorView();
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Content is shown first for every result, including a cancelled login.
        showContentView();
        switch (requestCode) {
            case PICK_YOUTUBE_REQUEST:
                if (resultCode == Activity.RESULT_OK) {
                    // The YouTube name gets a string resource appended, while the Instagram name
                    // is used as it is. A RESULT_OK here is expected to carry data.
                    updateSwitchButtonState(SnsType.YOUTUBE.toString(), true, data.getStringExtra(USERNAME) + getString(R.string.liveglobal_text_defaultext_youtube));
                    showToast(getString(R.string.liveglobal_socialmedia_toast_accountsuccessfullylinked));
                    // The reload shows progress again and then refreshes the rows from the server.
                    getSnsProfileList();
                } else {
                    showToast(getString(R.string.liveglobal_socialmedia_toast_unabletolinkaccount));
                }
                break;

            case PICK_INSTAGRAM_REQUEST:
                if (resultCode == Activity.RESULT_OK) {
                    updateSwitchButtonState(SnsType.INSTAGRAM.toString(), true, data.getStringExtra(USERNAME));
                    showToast(getString(R.string.liveglobal_socialmedia_toast_accountsuccessfullylinked));
                    getSnsProfileList();
                } else {
                    showToast(getString(R.string.liveglobal_socialmedia_toast_unabletolinkaccount));
                }
                break;
        }
        // The base class sees the result only after this fragment has handled it.
        super.onActivityResult(requestCode, resultCode, data);
    }


    private void showToast(String hint) {
        UiUtil.showToast(hint);
    }

    /**
     * Event carried on the default EventBus for each switch update. After an unlink, connected is
     * false and userName is null.
     */
    public final static class SnsAccountEvent {
        public final String snsType;
        public final boolean connected;
        public final String userName;

        SnsAccountEvent(String snsType, String userName, boolean connected) {
            this.snsType = snsType;
            this.connected = connected;
            this.userName = userName;
        }

        @Override
        public String toString() {
            // Only the type goes into the text; the name and the connected flag are left out.
            return String.format("Type:" + this.snsType);
        }
    }

    /**
     * Each of the three show methods leaves exactly one of progress, error view or main container
     * visible.
     */
    private void showContentView() {
        progress.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        mainConainer.setVisibility(View.VISIBLE);
    }

    private void showProgressView() {
        progress.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
        mainConainer.setVisibility(View.GONE);
    }

    private void showErrorView() {
        progress.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        mainConainer.setVisibility(View.GONE);
    }

    private void linkUrl(String title, String directlink) {
        // Language and country parameters are added to the link before it opens in the in-app web
        // view.
        directlink = NoticeUrls.addLangCountryParams(directlink, null);
        startActivity(P7WebViewActivity.createIntent(getContext(), title, directlink));
    }
}
