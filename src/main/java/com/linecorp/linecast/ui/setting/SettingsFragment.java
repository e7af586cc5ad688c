/*
 * Drives the main settings preference screen. onCreate loads the base preferences, adds or removes
 * the account-only entries according to login state, and asks NoticeRequester for the unread
 * notice count to set the notice badge. onStart registers with EventBus and refreshes the account
 * entries, the push summary and the auto-play summary; onStop unregisters, so the @Subscribe
 * handlers only run between those calls. onPreferenceTreeClick dispatches clicks by preference key
 * to web pages, child fragments or a dialog, and logs a tracking event for most of them. The push
 * setting fetched from the server is cached in pushSetting and handed to the push notification
 * screen.
 */
package com.linecorp.linecast.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.preference.Preference;
import androidx.preference.SwitchPreferenceCompat;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.callback.BaseContextSubscriber;
import com.linecorp.linecast.apiclient.caller.ApiException;
import com.linecorp.linecast.apiclient.p7model.PushSetting;
import com.linecorp.linecast.apiclient.p7model.PushSettingView;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiservice.P7UserService;
import com.linecorp.linecast.config2.GlobalConfigManager;
import com.linecorp.linecast.events.ReservedEventD;
import com.linecorp.linecast.logging.Logger;
import com.linecorp.linecast.network.error.ErrorMapper;
import com.linecorp.linecast.ui.P7PreferenceBaseFragment;
import com.linecorp.linecast.ui.common.LabeledRunnable;
import com.linecorp.linecast.ui.common.NoticeUrls;
import com.linecorp.linecast.ui.common.UiUtil;
import com.linecorp.linecast.ui.PageNavigator;
import com.linecorp.linecast.ui.setting.PushNotifications.PushNotificationFragment;
import com.linecorp.linecast.ui.setting.account.AccountSettingFragment;
import com.linecorp.linecast.ui.setting.block.BlockedUserListFragment;
import com.linecorp.linecast.ui.setting.model.BooleanFlag;
import com.linecorp.linecast.ui.setting.model.DeleteMarker;
import com.linecorp.linecast.ui.setting.profile.ProfileEditFragment;
import com.linecorp.linecast.ui.setting.widget.NewStateAware;
import com.linecorp.linecast.util.FragmentUtils;
import com.linecorp.linecast.util.LoginHelper;
import com.linecorp.live.R;

import jp.quatenex.common.android.notice.NoticeRequester;
import jp.quatenex.common.android.notice.board.model.NewCountResult;
import jp.quatenex.common.android.notice.util2.NoticeCache;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SettingsFragment extends P7PreferenceBaseFragment {

    /**
     * Static, so other classes can resolve the same notification key string through the
     * application instance without holding a fragment.
     */
    public static String getNotificationKey() {
        return LineCastApp.getInstance().getString(R.string.pref_key_notification);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings_main);
        // Runs before the debug XML is appended, so when the user is logged in the account
        // preferences are added ahead of the debug ones.
        updateAccountSetting();

        if (isDevEnv()) {
            addPreferencesFromResource(R.xml.settings_main_debug);
        }

        setHasOptionsMenu(true);

        // The badge is turned off whenever the result is missing, has no data, or reports no new
        // items. For example, newCount 3 turns it on and returns early, while newCount 0 reaches
        // updateAnnouncement(false).
        NoticeRequester.requestNewCount("notice", (i, result1) -> {
            if (result1 != null && result1.hasData()) {
                NewCountResult result = (NewCountResult) result1.data;
                if (result != null && result.newCount > 0) {
                    updateAnnouncement(true);
                    return;
                }
            }
            updateAnnouncement(false);
        });
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // 빈메소드. 따로 onCreate 함수에서 호출해주고 있다
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = super.onCreateView(inflater, container, savedInstanceState);
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.common_settings);
        toolbar.setNavigationIcon(R.drawable.live_actionbar_back);
        toolbar.setNavigationOnClickListener(v -> getActivity().onBackPressed());

        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                getActivity().onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
        // Re-run on every start so that logging in or out elsewhere is reflected: entries are
        // removed or added, and the push setting is fetched again.
        updateAccountSetting();
        updateAutoPlaySummary();

        if (!LineCastApp.getProcessLifecycle().isInBackground())
            LineCastApp.getEventTracker().logPage("Settings");
    }

    /**
     * Maps the session's auto-play mode to one of three summaries. It relies on the auto-play
     * preference being present in the loaded XML.
     */
    private void updateAutoPlaySummary() {
        Preference pref = findPreference(getString(R.string.pref_key_auto_play));
        switch (LineCastApp.getSession().getAutoPlayMode()) {
            case ENABLE_ALWAYS:
                pref.setSummary(R.string.settings_autoplay_on);
                break;
            case ENABLE_ONLY_WIFI:
                pref.setSummary(R.string.settings_autoplay_wifi);
                break;
            case DISABLE:
                pref.setSummary(R.string.settings_autoplay_off);
                break;
        }
    }

    /**
     * Last push setting returned by the server. It stays null until getNotificationSetting
     * succeeds, and PushNotificationFragment receives that null if the user opens it earlier.
     */
    private PushSetting pushSetting;

    /**
     * Fetches push settings from the server, stores them in pushSetting and copies the
     * all-messages flag into the session. On any error it shows a toast and falls back to the
     * session's stored flag for the summary.
     */
    private void getNotificationSetting() {
        P7UserService.getPushSetting2(new BaseContextSubscriber<ResultContainer<PushSettingView>>(getContext()) {
            @Override
            public void onSuccess(ResultContainer<PushSettingView> response) {
                if (response == null || response.getResult() == null ||
                        response.getResult().getPush() == null) {
                    Logger.d("SettingsFragment", "getNotificationSetting onSuccess response == null || response.getResult() == null || response.getResult().getPush() == null !!!!");
                    return;
                }

                pushSetting = response.getResult().getPush();
                final boolean checked = pushSetting.isAllMessages();
                // The session is updated even if the fragment is no longer active, so the value is
                // kept for the next visit. Only the UI updates are guarded by
                // FragmentUtils.isActive.
                LineCastApp.getSession().setNotificationEnabled(checked);
                if (FragmentUtils.isActive(SettingsFragment.this)) {
                    updateNotificationsSummary(checked);
                }
            }

            @Override
            public void onError(Throwable e) {
                handleError(e);
            }

            @Override
            public boolean onServerError(ApiException apiException) {
                handleError(apiException);
                return true;
            }

            private void handleError(Throwable e) {
                if (FragmentUtils.isActive(SettingsFragment.this)) {
                    LineCastApp.getConfig().showRes(ErrorMapper.messageForError(e), Toast.LENGTH_SHORT);
                    final boolean checked = LineCastApp.getSession().isNotificationEnabled();
                    updateNotificationsSummary(checked);
                }
            }
        });
    }

    /**
     * Both callers pass a primitive boolean, so the boxed parameter is never null here.
     */
    private void updateNotificationsSummary(Boolean b) {
        Preference pref = findPreference(getString(R.string.pref_key_notification));
        if (b) {
            pref.setSummary(R.string.settings_notification_on);
        } else {
            pref.setSummary(R.string.settings_notification_off);
        }
    }

    @Override
    public void onStop() {
        // Pairs with the registration in onStart. EventBus rejects registering a subscriber that
        // is already registered, so every start needs a matching unregister.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        // Dispatches on the clicked preference's key by comparing it with the string resources. A
        // null key or a key with no match falls through to the superclass.
        final String key = preference.getKey();
        if (key != null) {
            // Opening notices marks them as read. The query uses the previously cached request
            // time, or the current time if none is cached. Then the cache is reset to now with
            // zero new documents, and a zero-count NewCountResult is handed to EventBus through e.
            if (key.equals(getString(R.string.pref_key_notice))) {
                String url = jp.quatenex.common.android.notice.request.NoticeUrls.documentUrl("notice");
                NewCountResult newCountResult = new NewCountResult();
                newCountResult.newCount = 0;
                long lastTimeStamp = NoticeCache.getLong2("board_request_timestamp_notice", System.currentTimeMillis());
                startActivity(P7WebViewActivity.createIntent(getActivity(), preference.getTitle().toString(), NoticeUrls.buildNoticeQuery(url, lastTimeStamp, "")));
                NoticeCache.putLong("board_request_timestamp_notice", System.currentTimeMillis());
                NoticeCache.putInt("new_document_count_notice", 0);
                EventBus.getDefault().postSticky(newCountResult);

                LineCastApp.getEventTracker().logAction("Settings", "Notices");
                return true;
            } else if (key.equals(getString(R.string.pref_key_help))) {
                String url = jp.quatenex.common.android.notice.request.NoticeUrls.platformUrl(false);
                startActivity(P7WebViewActivity.createIntent(getActivity(), preference.getTitle().toString(), NoticeUrls.addLangCountryParams(url, GlobalConfigManager.getInstance().getCountry2())));
                LineCastApp.getEventTracker().logAction("Settings", "Help");
                return true;
            } else if (key.equals(getString(R.string.pref_key_contact_us))) {
                // Contact-us takes its URL from the global terms info and passes null as the
                // country, whereas help passes the configured country.
                startActivity(P7WebViewActivity.createIntent(getActivity(), getString(R.string.linelivede_settings_customercare_title), NoticeUrls.addLangCountryParams(GlobalConfigManager.getInstance().getTermsInfo().getCsFormUrl(), null)));
                return true;
            } else if (key.equals(getString(R.string.pref_key_about))) {
                showFragment(new AboutFragment());

                LineCastApp.getEventTracker().logAction("Settings", "AboutLIVE");
                return true;
            } else if (key.equals(getString(R.string.pref_key_profile))) {
                showFragment(new ProfileEditFragment());

                LineCastApp.getEventTracker().logAction("Settings", "Profile");
                return true;
            } else if (key.equals(getString(R.string.pref_key_account))) {
                showFragment(new AccountSettingFragment());

                LineCastApp.getEventTracker().logAction("Settings", "Account");
                return true;
            } else if (key.equals(getString(R.string.pref_key_auto_play))) {
                showFragment(new AutoPlayFragment());

                LineCastApp.getEventTracker().logAction("Settings", "VideoAuto-Play");
                return true;
            } else if (key.equals(getNotificationKey())) {

                // Passes the cached pushSetting, which is still null if the fetch has not finished
                // or has failed.
                showFragment(PushNotificationFragment.newInstance(pushSetting));

                LineCastApp.getEventTracker().logAction("Settings", "Push Notification");
                return true;
            } else if (key.equals(getString(R.string.pref_key_delete_history))) {
                // Deletion runs only after the user confirms with yes. On success a ReservedEventD
                // is handed to EventBus through d, a message is shown and the event is tracked; on
                // failure the mapped error message is shown.
                UiUtil.showButtonDialog(getContext(), getString(R.string.settings_delete_history_description),
                        new LabeledRunnable(getString(R.string.common_yes)) {
                            @Override
                            public void run() {
                                P7UserService.deleteRecentStreamList2(new BaseContextSubscriber<ResultContainer>(getContext()) {
                                    @Override
                                    public void onError(Throwable e) {
                                        LineCastApp.getConfig().showRes(ErrorMapper.messageForError(e), Toast.LENGTH_SHORT);
                                    }

                                    @Override
                                    public void onSuccess(ResultContainer result) {
                                        EventBus.getDefault().post(new ReservedEventD());
                                        LineCastApp.getConfig().show(getString(R.string.settings_delete_history_deleted), Toast.LENGTH_SHORT, -1);

                                        LineCastApp.getEventTracker().logAction("Settings", "DeleteRecentViewing");
                                    }
                                });
                            }
                        },
                        LabeledRunnable.noAction()
                );
                return true;
            } else if (key.equals(getString(R.string.pref_key_livecoin))) {
                PageNavigator.openCoinHistory(getActivity());

                LineCastApp.getEventTracker().logAction("Settings", "Coin");
                return true;
            } else if (key.equals(getString(R.string.pref_key_block))) {
                showFragment(BlockedUserListFragment.newInstance());

                LineCastApp.getEventTracker().logAction("Settings", "ManageBlockedUsers");
                return true;
            } else if (isDevEnv() && key.equals("debug")) {
                startActivity(new Intent("com.linecorp.linelive.devconsole.REAL"));
                return true;
            }
        }
        return super.onPreferenceTreeClick(preference);
    }

    private void showFragment(Fragment fragment) {
        PageNavigator.onDeprecated_navigateToFragment(getActivity(), fragment);
    }

    /**
     * Keeps the account entries in step with login state, using the profile preference as the
     * marker for whether the account XML is loaded. Logged out with the marker present removes
     * profile, account and notification; logged in without it appends the account XML; in every
     * other case nothing changes. When the user is logged in, it also refreshes the push setting.
     */
    private void updateAccountSetting() {
        boolean isAdded = findPreference(getString(R.string.pref_key_profile)) != null;
        if (!LoginHelper.isLoggedIn() && isAdded) {
            getPreferenceScreen().removePreference(findPreference(getString(R.string.pref_key_profile)));
            getPreferenceScreen().removePreference(findPreference(getString(R.string.pref_key_account)));
            getPreferenceScreen().removePreference(findPreference(getString(R.string.pref_key_notification)));
        } else if (LoginHelper.isLoggedIn() && !isAdded) {
            addPreferencesFromResource(R.xml.settings_main_account);
        }
        if (LoginHelper.isLoggedIn()) {
            getNotificationSetting();
        }
    }

    @Subscribe
    public void onNotiModeEvent(BooleanFlag flag) {
        // Only a switch-style notification preference is updated; for any other preference type
        // the flag is ignored.
        Preference pref = findPreference(getNotificationKey());
        if (pref instanceof SwitchPreferenceCompat) {
            SwitchPreferenceCompat on = (SwitchPreferenceCompat) pref;
            on.setChecked(flag.enabled);
        }
    }

    /**
     * A DeleteMarker event is the signal to redraw the auto-play summary from the session.
     */
    @Subscribe
    public void onUpdateAutoPlayMode(DeleteMarker marker) {
        updateAutoPlaySummary();
    }

    @Subscribe
    public void onUpdateBoardNewCount(NewCountResult result) {
        if (result == null) {
            return;
        }

        // Any positive count shows the notice badge, and zero clears it.
        updateAnnouncement(result.newCount > 0);
    }

    private void updateAnnouncement(boolean on) {
        // The badge is set only when the notice preference exists and implements NewStateAware.
        Preference pref = findPreference(getString(R.string.pref_key_notice));
        if (pref != null && pref instanceof NewStateAware) {
            ((NewStateAware) pref).setNewState(on);
        }
    }


    // Build phase check; true only for alpha and beta builds
    private boolean isDevEnv() {
        return "real".equals("alpha") || "real".equals("beta");
    }

}
