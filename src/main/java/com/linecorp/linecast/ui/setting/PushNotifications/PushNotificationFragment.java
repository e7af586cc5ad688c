/*
 * Push-notification settings screen that keeps one PushSetting in memory, seeded from the fragment
 * arguments or the session and refreshed from the server each time the fragment starts. Tapping a
 * switch builds a new PushSetting from the stored value plus the switch states and sends it
 * through P7UserService. Both the fetch and the update reply through PushSettingCallback, which
 * replaces the stored setting, copies the master flag into the session and calls updateUI. After
 * each click the screen is disabled until updateUI runs or 300 ms pass, and the sub-settings
 * category is inflated or removed according to the master flag.
 */
package com.linecorp.linecast.ui.setting.PushNotifications;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.SwitchPreferenceCompat;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.callback.LifecycleObservedApiSubscriber;
import com.linecorp.linecast.apiclient.p7model.MiscConfigView;
import com.linecorp.linecast.apiclient.p7model.PushSetting;
import com.linecorp.linecast.apiclient.p7model.PushSettingView;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiservice.P7UserService;
import com.linecorp.linecast.config2.GlobalConfigManager;
import com.linecorp.linecast.logging.Logger;
import com.linecorp.linecast.network.error.ErrorMapper;
import com.linecorp.linecast.ui.P7PreferenceBaseFragment;
import com.linecorp.linecast.util.FragmentUtils;
import com.linecorp.live.R;

import java.lang.ref.WeakReference;

public class PushNotificationFragment
    extends P7PreferenceBaseFragment
{
    private static final String TAG = "PushNotificationFragment";

    /**
     * Last known setting. It is replaced only by a non-null server result and supplies the fields
     * a request does not change.
     */
    private PushSetting pushSetting;

    /**
     * Created at field initialisation, so it posts to the looper of the thread that constructs the
     * fragment; it carries only the click-unlock runnable.
     */
    private Handler preferenceClickHandler = new Handler();

    /**
     * Re-enables the whole preference screen. onPreferenceTreeClick posts it 300 ms after a click,
     * and updateUI cancels it because it re-enables the screen itself.
     */
    private Runnable preferenceClickableUnlockRunnable = new Runnable()
    {
        @Override
        public final void run()
        {
            getPreferenceScreen().setEnabled(true);
        }
    };

    /**
     * Copies all eight flags into the arguments bundle. A null setting leaves the fragment without
     * arguments, so onCreate falls back to the session flag and all-true defaults.
     */
    public static PushNotificationFragment newInstance(PushSetting pushSetting)
    {
        PushNotificationFragment instance = new PushNotificationFragment();
        if (pushSetting != null)
        {
            Bundle args = new Bundle();
            args.putBoolean("allMessages", pushSetting.isAllMessages());
            args.putBoolean("liveMessages", pushSetting.isLiveMessages());
            args.putBoolean("followMessages", pushSetting.isFollowMessages());
            args.putBoolean("announcementMessages", pushSetting.isAnnouncementMessages());
            args.putBoolean("privateMessages", pushSetting.isPrivateMessages());
            args.putBoolean("chatBoardMessages", pushSetting.isChatBoardMessages());
            args.putBoolean("archivedStreamMessages", pushSetting.isArchivedStreamMessages());
            args.putBoolean("directMessages", pushSetting.isDirectMessages());
            instance.setArguments(args);
        }
        return instance;
    }

    /**
     * Preference keys are string resources resolved through the application instance, so each call
     * returns that resource's current text, and click handling compares keys against it.
     */
    public static String getNotificationKey()
    {
        return LineCastApp.getInstance().getString(R.string.linelivede_pushnotifications_option_all);
    }

    public static String getUserFollowKey()
    {
        return LineCastApp.getInstance().getString(R.string.linelivede_pushnotifications_option_newfollowers);
    }

    public static String getAnnouncementsKey()
    {
        return LineCastApp.getInstance().getString(R.string.linelivede_pushnotifications_option_announcements);
    }

    public static String getFollowedStreamsKey()
    {
        return LineCastApp.getInstance().getString(R.string.linelivede_pushnotifications_option_livestreams);
    }

    public static String getChatBoardKey()
    {
        return LineCastApp.getInstance().getString(R.string.liveglobal_notisettings_option_newchatmessages);
    }

    public static String getStreamInvitedKey()
    {
        return LineCastApp.getInstance().getString(R.string.liveglobal_pushnotifications_option_privatestreaminvitations);
    }

    public static String getArchivedStreamKey()
    {
        return LineCastApp.getInstance().getString(R.string.liveglobal_notifications_desc_archivedstreams);
    }

    /**
     * Unlike the other keys, this one is a fixed literal. It names the category that updateUI adds
     * and removes.
     */
    public static String getNotificationSubSettingsKey()
    {
        return "notification_sub_settings";
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The preference XML is loaded here rather than in onCreatePreferences, which is left
        // empty.
        addPreferencesFromResource(R.xml.notification_main);

        // The session's master flag is the default whenever the arguments lack "allMessages", and
        // also when there are no arguments.
        boolean globalEnable = LineCastApp.getSession().isNotificationEnabled();

        Bundle args = getArguments();
        if (args != null)
        {
            // Constructor order is all, live, follow, announcement, chat board, private, archived,
            // direct. The bundle keys are read by name, so the order of the puts in newInstance
            // does not matter.
            pushSetting = new PushSetting(args.getBoolean("allMessages", globalEnable),
                                          args.getBoolean("liveMessages", true),
                                          args.getBoolean("followMessages", true),
                                          args.getBoolean("announcementMessages", true),
                                          args.getBoolean("chatBoardMessages", true),
                                          args.getBoolean("privateMessages", true),
                                          args.getBoolean("archivedStreamMessages", true),
                                          args.getBoolean("directMessages", true));
        }
        else
        {
            // No arguments: the master switch follows the session and every category starts
            // enabled.
            pushSetting = new PushSetting(globalEnable, true, true, true, true, true, true, true);
        }
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey)
    {
        // nothing to do
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        // The toolbar is looked up in the view returned by the base class, then given the title,
        // back icon and listener.
        final Toolbar toolbar = root.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.gnb_notification);
        toolbar.setNavigationIcon(R.drawable.live_actionbar_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public final void onClick(View view)
            {
                // The back arrow behaves like the system back button, so a fragment opened from
                // the back stack is popped.
                getActivity().onBackPressed();
            }
        });
        return root;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // The setting is fetched on every start, so returning to this screen via the back stack
        // reloads it from the server. No key is passed, so every switch is refreshed.
        getPushSetting();

        // The page view is logged only while the process is in the foreground.
        if (!LineCastApp.getProcessLifecycle().isInBackground())
        {
            LineCastApp.getEventTracker().logPage("Settings - Notifications");
        }
    }

    @Override
    public boolean onPreferenceTreeClick(Preference preference)
    {
        // While locked, clicks are reported as unhandled and never reach the base class.
        if (!getPreferenceScreen().isEnabled())
        {
            return false;
        }

        // Briefly disable the screen so repeated clicks are ignored
        preferenceClickHandler.removeCallbacks(preferenceClickableUnlockRunnable);
        getPreferenceScreen().setEnabled(false);
        // Example: a click at t=0 whose reply arrives at 120 ms is unlocked by updateUI at 120 ms.
        // If no reply arrives, the runnable unlocks the screen at 300 ms. Clicks with no reply,
        // such as opening the followed-streams screen, also rely on the runnable.
        preferenceClickHandler.postDelayed(preferenceClickableUnlockRunnable, 300);

        String key = preference.getKey();
        if (key != null)
        {
            // Opens the followed-streams screen with the stored setting. Nothing is sent to the
            // server from this branch.
            if (key.equals(getFollowedStreamsKey()))
            {
                if (pushSetting != null)
                {
                    FragmentManager fm = getFragmentManager();
                    Fragment fragment = PushFollowingFragment.newInstance(pushSetting);
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.replace(R.id.fragment_container, fragment);
                    ft.addToBackStack(null);
                    // Replacing and adding to the back stack lets back return here, which triggers
                    // onStart and a new fetch. commitAllowingStateLoss does not throw if state has
                    // already been saved.
                    ft.commitAllowingStateLoss();

                    LineCastApp.getEventTracker().logAction("Settings - notification", "followed user's streams");
                }
                return true;
            }
            else if (key.equals(getNotificationKey()))
            {
                if (pushSetting != null)
                {
                    // Preference handles the switch's own click before this callback, so isChecked
                    // already holds the value the user just chose.
                    SwitchPreferenceCompat switchPreferenceCompat = (SwitchPreferenceCompat) preference;
                    PushSetting requestPushSetting = new PushSetting(switchPreferenceCompat.isChecked(),
                                                                     pushSetting.isLiveMessages(),
                                                                     pushSetting.isFollowMessages(),
                                                                     pushSetting.isAnnouncementMessages(),
                                                                     pushSetting.isChatBoardMessages(),
                                                                     pushSetting.isPrivateMessages(),
                                                                     pushSetting.isArchivedStreamMessages(),
                                                                     pushSetting.isDirectMessages());

                    // The key is null, so updateUI refreshes every sub switch and adds or removes
                    // the category from the reply's master flag.
                    updateNotificationSettings(requestPushSetting, null);
                    LineCastApp.getEventTracker().logActionWithTarget("Settings - notification", "enable notification",
                                                             switchPreferenceCompat.isChecked() ? "On" : "Off");
                }
                return true;
            }
            else if (key.equals(getUserFollowKey()) || key.equals(getAnnouncementsKey())
                     || key.equals(getStreamInvitedKey()) || key.equals(getChatBoardKey())
                     || key.equals(getArchivedStreamKey()))
            {
                // Reads every sub switch, not only the one that was tapped. The key is still
                // passed so only that switch is reset from the reply.
                PushSetting requestPushSetting = buildPushSetting();
                if (requestPushSetting != null)
                {
                    updateNotificationSettings(requestPushSetting, key);

                    if (key.equals(getUserFollowKey()))
                    {
                        LineCastApp.getEventTracker().logActionWithTarget("Settings - notification", "New followers",
                                                                 requestPushSetting.isFollowMessages() ? "On" : "Off");
                    }
                    else if (key.equals(getAnnouncementsKey()))
                    {
                        LineCastApp.getEventTracker().logActionWithTarget("Settings - notification", "Official announcements",
                                                                 requestPushSetting.isAnnouncementMessages() ? "On" :
                                                                 "Off");
                    }
                }
                return true;
            }
        }

        // Keys not handled above, including a null key, go to the base class.
        return super.onPreferenceTreeClick(preference);
    }

    /**
     * Returns null only when no setting is stored. The master and live flags always come from the
     * stored setting. Each sub flag comes from its switch if it is on screen, otherwise from the
     * stored value, and the direct-messages flag is read from the chat-board switch as well.
     */
    private PushSetting buildPushSetting()
    {
        if (pushSetting == null)
        {
            return null;
        }

        SwitchPreferenceCompat followNotificationPreference = (SwitchPreferenceCompat) findPreference(getUserFollowKey());
        SwitchPreferenceCompat announceNotificationPreference = (SwitchPreferenceCompat) findPreference(
            getAnnouncementsKey());
        SwitchPreferenceCompat privatePreference = (SwitchPreferenceCompat) findPreference(getStreamInvitedKey());
        SwitchPreferenceCompat chatBoardPreference = (SwitchPreferenceCompat) findPreference(getChatBoardKey());
        SwitchPreferenceCompat archivedPreference = (SwitchPreferenceCompat) findPreference(getArchivedStreamKey());

        return new PushSetting(pushSetting.isAllMessages(),
                               pushSetting.isLiveMessages(),
                               followNotificationPreference != null ? followNotificationPreference.isChecked() : pushSetting.isFollowMessages(),
                               announceNotificationPreference != null ? announceNotificationPreference.isChecked() : pushSetting.isAnnouncementMessages(),
                               chatBoardPreference != null ? chatBoardPreference.isChecked() : pushSetting.isChatBoardMessages(),
                               privatePreference != null ? privatePreference.isChecked() : pushSetting.isPrivateMessages(),
                               archivedPreference != null ? archivedPreference.isChecked() : pushSetting.isArchivedStreamMessages(),
                               chatBoardPreference != null ? chatBoardPreference.isChecked() : pushSetting.isDirectMessages());
    }

    /**
     * The toast shows only for a non-null error. updateUI(null) then redraws every switch from the
     * stored setting, which the failed request left unchanged. Example: the user turns
     * announcements off, the update fails, and the switch goes back to on.
     */
    private void updateErrorMessage(Throwable e)
    {
        if (e != null)
        {
            int errorMessageId = ErrorMapper.messageForError(e);
            LineCastApp.getConfig().showRes(errorMessageId, Toast.LENGTH_SHORT);
        }
        updateUI(null);
    }

    /**
     * A null result keeps the previous setting, and the session flag is then rewritten from
     * whatever is stored.
     */
    private void updatePushSetting(PushSetting pushSetting, String key)
    {
        if (pushSetting != null)
        {
            this.pushSetting = pushSetting;
        }

        if (this.pushSetting != null)
        {
            LineCastApp.getSession().setNotificationEnabled(this.pushSetting.isAllMessages());
        }

        updateUI(key);
    }

    /**
     * A null key redraws every sub switch. A key redraws only that switch, though the master
     * switch, the category and the invitation switch's visibility are always updated.
     */
    private void updateUI(String key)
    {
        // Any reply ends the click lock at once, so the pending 300 ms unlock is dropped.
        preferenceClickHandler.removeCallbacks(preferenceClickableUnlockRunnable);
        getPreferenceScreen().setEnabled(true);

        {
            SwitchPreferenceCompat notificationSwitchPreferenceCompat = (SwitchPreferenceCompat) findPreference(
                getNotificationKey());
            if (notificationSwitchPreferenceCompat != null)
            {
                // With no stored setting the master switch shows off.
                notificationSwitchPreferenceCompat.setChecked(pushSetting == null ? false : pushSetting.isAllMessages());
            }
        }

        // The sub-settings category exists only while the master flag is on.
        if (pushSetting != null && pushSetting.isAllMessages())
        {
            PreferenceCategory subPreferenceCategory = (PreferenceCategory) findPreference(
                getNotificationSubSettingsKey());
            // The category is missing on the first enable and after a disable removed it, so its
            // XML is inflated again and then looked up by its fixed key.
            if (subPreferenceCategory == null)
            {
                addPreferencesFromResource(R.xml.notification_about);
                subPreferenceCategory = (PreferenceCategory) findPreference(getNotificationSubSettingsKey());
            }

            if (subPreferenceCategory != null)
            {
                if (key != null)
                {
                    if (key.equals(getAnnouncementsKey()))
                    {
                        SwitchPreferenceCompat announcementSwitchPreferenceCompat = (SwitchPreferenceCompat) findPreference(
                            getAnnouncementsKey());
                        announcementSwitchPreferenceCompat.setChecked(pushSetting.isAnnouncementMessages());
                    }
                    else if (key.equals(getUserFollowKey()))
                    {
                        SwitchPreferenceCompat followersSwitchPreferenceCompat = (SwitchPreferenceCompat) findPreference(
                            getUserFollowKey());
                        followersSwitchPreferenceCompat.setChecked(pushSetting.isFollowMessages());
                    }
                    else if(key.equals(getStreamInvitedKey()))
                    {
                        SwitchPreferenceCompat streamInvitedSwitchPreferenceCompat = (SwitchPreferenceCompat) findPreference(
                            getStreamInvitedKey());
                        streamInvitedSwitchPreferenceCompat.setChecked(pushSetting.isPrivateMessages());
                    }
                    else if(key.equals(getChatBoardKey()))
                    {
                        SwitchPreferenceCompat chatRoomInvitedSwitchPreferenceCompat = (SwitchPreferenceCompat) findPreference(
                            getChatBoardKey());
                        // This switch shows the direct-messages flag, which buildPushSetting also
                        // takes from this switch.
                        chatRoomInvitedSwitchPreferenceCompat.setChecked(pushSetting.isDirectMessages());
                    }
                    else if (key.equals(getArchivedStreamKey()))
                    {
                        ((SwitchPreferenceCompat) findPreference(getArchivedStreamKey())).setChecked(pushSetting.isArchivedStreamMessages());
                    }
                }
                else
                {
                    // Full refresh after a fetch, an error or a master toggle.
                    SwitchPreferenceCompat announcementSwitchPreferenceCompat = (SwitchPreferenceCompat) findPreference(
                        getAnnouncementsKey());
                    announcementSwitchPreferenceCompat.setChecked(pushSetting.isAnnouncementMessages());

                    SwitchPreferenceCompat followersSwitchPreferenceCompat = (SwitchPreferenceCompat) findPreference(
                        getUserFollowKey());
                    followersSwitchPreferenceCompat.setChecked(pushSetting.isFollowMessages());

                    SwitchPreferenceCompat chatRoomInvitedSwitchPreferenceCompat = (SwitchPreferenceCompat) findPreference(
                        getChatBoardKey());
                    chatRoomInvitedSwitchPreferenceCompat.setChecked(pushSetting.isDirectMessages());

                    SwitchPreferenceCompat streamInvitedSwitchPreferenceCompat = (SwitchPreferenceCompat) findPreference(
                        getStreamInvitedKey());
                    streamInvitedSwitchPreferenceCompat.setChecked(pushSetting.isPrivateMessages());

                    ((SwitchPreferenceCompat) findPreference(getArchivedStreamKey())).setChecked(pushSetting.isArchivedStreamMessages());
                }

                // Visibility of the private-stream-invitation switch follows the global misc
                // config on every call. A config that is not yet loaded (null) hides it.
                MiscConfigView miscConfig = (MiscConfigView) GlobalConfigManager.getInstance().revisionUpdator.miscConfigRevisionUpdator.getData();
                boolean isPrivateStreamEnable = miscConfig != null && miscConfig.isPrivateStreamEnable();
                if (!isPrivateStreamEnable)
                {
                    findPreference(getStreamInvitedKey()).setVisible(false);
                }
                else
                {
                    findPreference(getStreamInvitedKey()).setVisible(true);
                }
            }
        }
        else
        {
            // Master off: the whole category is removed, so its switches are not found until it is
            // re-inflated.
            PreferenceCategory subPreferenceCategory = (PreferenceCategory) findPreference(
                getNotificationSubSettingsKey());
            if (subPreferenceCategory != null && getPreferenceScreen() != null)
            {
                getPreferenceScreen().removePreference(subPreferenceCategory);
            }
        }
    }

    /**
     * A null request is logged and dropped with no server call. The key travels inside the
     * callback so the reply refreshes only the tapped switch.
     */
    private void updateNotificationSettings(PushSetting requestPushSetting, final String key)
    {
        if (requestPushSetting == null)
        {
            Logger.warn(TAG, "updateNotificationSettings requestPushSetting == null");
            return;
        }
        P7UserService.updatePushSetting2(requestPushSetting,
                                         new PushSettingCallback(PushNotificationFragment.this, key));
    }

    private void getPushSetting()
    {
        // Uses the key-less constructor, so the reply triggers a full refresh in updateUI.
        P7UserService.getPushSetting2(new PushSettingCallback(PushNotificationFragment.this));
    }

    /**
     * Shared by fetch and update. The base class holds the fragment in a weak reference, so a
     * pending request does not keep the fragment alive.
     */
    static final class PushSettingCallback
        extends LifecycleObservedApiSubscriber<ResultContainer<PushSettingView>>
    {
        /**
         * Key of the switch that started the update, or null for a fetch or a master toggle.
         */
        String key = null;

        public PushSettingCallback(Fragment fragment, String key)
        {
            super(fragment);
            this.key = key;
        }

        public PushSettingCallback(Fragment fragment)
        {
            super(fragment);
        }

        /**
         * Each missing level (container, view, push setting) is logged and ends handling without
         * touching the UI. The screen is then unlocked only by the 300 ms runnable.
         */
        @Override
        public final void onResult(final ResultContainer<PushSettingView> resultContainer)
        {
            if (resultContainer == null)
            {
                Logger.warn(TAG, "onSuccessWithValidLifecycle resultContainer == null");
                return;
            }

            PushSettingView resultPushSettingView = resultContainer.getResult();
            if (resultPushSettingView == null)
            {
                Logger.warn(TAG, "onSuccessWithValidLifecycle resultPushSettingView == null");
                return;
            }

            PushSetting resultPushSetting = resultPushSettingView.getPush();
            if (resultPushSetting == null)
            {
                Logger.warn(TAG, "onSuccessWithValidLifecycle resultPushSetting == null");
                return;
            }

            // Only a fully populated result reaches this point and is handed to the fragment.
            Logger.debug(TAG, "onSuccessWithValidLifecycle resultPushSetting " + resultPushSetting);

            final PushNotificationFragment pushNotificationFragment = getPushNotificationFragment();
            if (pushNotificationFragment != null)
            {
                pushNotificationFragment.updatePushSetting(resultPushSetting, key);
            }
        }

        /**
         * The error is logged even when the fragment is gone. The toast and the switch reset run
         * only if the fragment is still present and FragmentUtils considers it valid.
         */
        @Override
        public final void handleUnhandledError(Throwable e)
        {
            if (e != null)
            {
                Logger.error(e, "onUnexpectedError e " + e.getMessage());
            }

            final PushNotificationFragment pushNotificationFragment = getPushNotificationFragment();
            if (pushNotificationFragment != null)
            {
                if (FragmentUtils.isFragmentValid(pushNotificationFragment))
                {
                    pushNotificationFragment.updateErrorMessage(e);
                }
            }
        }

        /**
         * Resolves the weak reference. It returns null, with a warning, when the reference is
         * missing, the fragment was collected or it is another fragment type.
         */
        private PushNotificationFragment getPushNotificationFragment()
        {
            WeakReference<Fragment> fragmentWeakReference = this.fragmentRef;
            if (fragmentWeakReference == null)
            {
                Logger.warn(TAG, "getPushNotificationFragment fragmentWeakReference == null");
                return null;
            }

            Fragment fragment = fragmentWeakReference.get();
            if (fragment == null || !(fragment instanceof PushNotificationFragment))
            {
                Logger.warn(TAG,
                            "getPushNotificationFragment fragment == null || !(fragment instanceof PushNotificationFragment)");
                return null;
            }

            return (PushNotificationFragment) fragment;
        }
    }
}
