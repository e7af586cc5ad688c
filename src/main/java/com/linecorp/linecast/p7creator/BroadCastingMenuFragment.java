/*
 * Runs the broadcaster's bottom control bar. Before going live it shows a swipeable video/audio
 * mode picker, filter and sticker buttons and a start button. While live it swaps to a bar with
 * comment, camera flip, guest call, share, PK and decorate buttons. Clicks become URI commands
 * sent through onButtonPressed, and most also post a QueryItem event on the EventBus. Starting a
 * broadcast first checks the title with OnAirService.checkNgWords, and blocks clicks on the
 * channel selection fragment while the check runs. The host pushes state in through setPlaying,
 * setCheckScheduleView, selectLiveMode and updatePKCountDownView, and two EventBus subscribers
 * keep the red dots and the keyboard resize layout current.
 */
package com.linecorp.linecast.p7creator;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.text.BidiFormatter;
import androidx.core.text.TextDirectionHeuristicsCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import com.linecorp.linecast.apiclient.callback.LifecycleObservedApiSubscriber;
import com.linecorp.linecast.apiclient.caller.BaseResponse;
import com.linecorp.linecast.apiclient.p7model.CheckScheduleView;
import com.linecorp.linecast.apiclient.p7model.enums.LiveMode;
import com.linecorp.linecast.apiservice.OnAirService;
import com.linecorp.linecast.logging.Logger;
import com.linecorp.linecast.p7creator.event.QueryItem;
import com.linecorp.linecast.p7creator.filtersticker.FilterPlaceholder;
import com.linecorp.linecast.p7creator.filtersticker.TabState;
import com.linecorp.linecast.p7creator.pk.SoundPlayer;
import com.linecorp.linecast.prototype.VoiceEffectListFragment;
import com.linecorp.linecast.prototype.VoiceEffectPrefs;
import com.linecorp.linecast.ui.common.FastClickGuard;
import com.linecorp.linecast.ui.common.UiUtil;
import com.linecorp.linecast.ui.common.pager.ClipViewPager;
import com.linecorp.linecast.ui.common.pager.RecyclePagerAdapter;
import com.linecorp.linecast.ui.p7player.pnr.LiveModeChoosingViewHolder;
import com.linecorp.linecast.util.KeyboardDetector;
import com.linecorp.linecast.util.ViewLayoutUtils;
import com.linecorp.live.R;
import com.linecorp.yuki.content.android.sticker.YukiSticker;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Clicks from every registered button arrive in onClick, which tells them apart by view identity.
 * The isPlaying flag decides which of the two bottom bars is visible.
 */
public class BroadCastingMenuFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Bundle key under which onSaveInstanceState stores isPlaying, so onCreateView can restore the
     * pre-live or live bar after recreation.
     */
    private static final String KEY_PLAYING = "playing";
    /**
     * The record button's tag holds one of these two values, and onClick reads it to choose
     * between starting (the NG-word check) and sending "stop". setPlaying keeps the tag in step
     * with isPlaying.
     */
    private static final String TAG_RECORD_STOP = "record_stop";
    private static final String TAG_RECORD_PLAY = "record_play";

    private View filterButton;
    private View stickerButton;
    private View btnComment;

    private View resizeLayout;
    private ViewGroup liveBottomLayout;
    private View liveDecorateMenuNewIcon;

    private View btnSwitchCameraFrame;
    private View btnSwitchCamera;
    private View btnGuestCall;
    private View guestCallNewIcon;
    private View pkNewIcon;
    private View btnShare;
    private Button recordButton;
    private TextView userChannelTimeInfo;

    private View btnDecorateMenu;
    // stickerButton 的NewIcon
    private View newIcon;
    private ViewGroup pkView;

    private ClipViewPager modeIconViewPager;
    private View viewPagerIndicater;
    private ViewGroup modeContainer;
    private ProgressBar pkCountDownView;
    private TextView pkCountDownText;
    private RecyclePagerAdapter<Object> modeViewPagerAdapter;

    private boolean isPlaying = false;
    /**
     * Set while an NG-word check request is in flight, so repeated start taps return early instead
     * of sending a second request. It is cleared in both the success and the error callback.
     */
    private boolean checkAndSaveRunning = false;
    /**
     * True when the checked text came from the recorder's live title rather than the typed title.
     * A 400 error then shows the change-name message instead of the banned-title message.
     */
    private boolean checkUserName = false;

    private CheckScheduleView checkScheduleView;
    private LinearLayout userChannelTimeInfoLayout;
    private LinearLayout bottomLayout;

    private PKCreatorViewModel viewModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This subscriber lives for the whole fragment and is unregistered in onDestroy, while the
        // view subscriber below is tied to the view lifetime.
        EventBus.getDefault().register(fragmentEventBus);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_broad_casting_menu, container, false);
        // The view model is scoped to the activity, so its item state (red dot visibility and
        // selection) is shared with other fragments of the same activity.
        viewModel = ViewModelProviders.of(getActivity()).get(PKCreatorViewModel.class);
        // The keyboard subscriber resizes views of this layout, so it is registered only once the
        // view exists and is unregistered in onDestroyView.
        EventBus.getDefault().register(viewEventBus);

        bottomLayout = (LinearLayout) view.findViewById(R.id.bottom_button_lay);
        liveBottomLayout = (ViewGroup) view.findViewById(R.id.live_menu_layout);
        stickerButton = view.findViewById(R.id.btn_face_frame);
        newIcon = view.findViewById(R.id.new_icon);
        recordButton = (Button) view.findViewById(R.id.btn_shutter);

        userChannelTimeInfoLayout = (LinearLayout) view.findViewById(R.id.user_channel_time_info_layout);
        userChannelTimeInfo = (TextView) view.findViewById(R.id.user_channel_time_info);
        filterButton = view.findViewById(R.id.btn_filter);
        btnDecorateMenu = view.findViewById(R.id.btn_decorate_menu);

        stickerButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        filterButton.setOnClickListener(this);
        btnDecorateMenu.setOnClickListener(this);

        btnComment = view.findViewById(R.id.btn_comment);
        liveDecorateMenuNewIcon = view.findViewById(R.id.live_decorate_menu_new_icon);
        btnSwitchCameraFrame = view.findViewById(R.id.btn_switch_camera_frame);
        btnSwitchCamera = view.findViewById(R.id.btn_switch_camera);
        btnGuestCall = view.findViewById(R.id.btn_guestcall);
        guestCallNewIcon = view.findViewById(R.id.live_collabo_new_icon);
        pkNewIcon = view.findViewById(R.id.live_pk_new_icon);
        btnShare = view.findViewById(R.id.btn_share);
        pkView = (ViewGroup) view.findViewById(R.id.btn_pk_frame);
        pkCountDownView = (ProgressBar) view.findViewById(R.id.pk_progress);
        pkCountDownText = (TextView) view.findViewById(R.id.pk_countdown_text);

        modeIconViewPager = (ClipViewPager) view.findViewById(R.id.mode_icon_viewpager);
        viewPagerIndicater = view.findViewById(R.id.mode_icon_viewpager_indicator);
        modeContainer = (ViewGroup) view.findViewById(R.id.mode_icon_container);
        // Pages are built by pnrItemViewCreator, which accepts only LiveMode items.
        modeViewPagerAdapter = new RecyclePagerAdapter<>(pnrItemViewCreator, R.drawable.indicator_player_gift);

        modeIconViewPager.setAdapter(modeViewPagerAdapter);
        // With only two items and a limit of three, both mode pages stay instantiated once
        // created, so updateViewPagerTextColor can normally find either page view.
        modeIconViewPager.setOffscreenPageLimit(3);

        modeIconViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // In a right-to-left pager, the first selection callback is swallowed and only
                // clears the flag. The flag is read nowhere else, so in left-to-right layouts it
                // stays true without effect.
                if (ViewLayoutUtils.isViewRtl(modeIconViewPager) && firstTimeEnter) {
                    firstTimeEnter = false;
                    return;
                }
                // Positions map to VIDEO at 0 and AUDIO at 1 as added in initLiveMode, in
                // either layout direction.
                switch (position) {
                    case 0:
                        onButtonPressed(Uri.parse("video_options"));
                        // Video mode restores the camera controls that audio mode hides.
                        stickerButton.setVisibility(View.VISIBLE);
                        filterButton.setVisibility(View.VISIBLE);
                        btnSwitchCameraFrame.setVisibility(View.VISIBLE);
                        getRecorderManager().setLiveMode(LiveMode.VIDEO);
                        updateViewPagerTextColor(0, true);
                        updateViewPagerTextColor(1, false);
                        break;

                    case 1:
                        onButtonPressed(Uri.parse("audio_options"));
                        // Sticker and filter become INVISIBLE, so they keep their space in the
                        // bar, while the camera frame becomes GONE and frees its space.
                        stickerButton.setVisibility(View.INVISIBLE);
                        filterButton.setVisibility(View.INVISIBLE);
                        btnSwitchCameraFrame.setVisibility(View.GONE);
                        getRecorderManager().setLiveMode(LiveMode.AUDIO);
                        updateViewPagerTextColor(0, false);
                        updateViewPagerTextColor(1, true);
                        BroadCastingMainActivity mainActivity = getBroadCastingMainActivity();
                        if (mainActivity != null) {
                            // Switching to audio resets filter, sticker and voice effect to their
                            // empty or default choices on the activity's filter and sticker
                            // fragment. Nothing decorative stays selected in audio mode.
                            mainActivity.filterStickerFragment.selectDefaultFilter();
                            mainActivity.filterStickerFragment.selectSticker(YukiSticker.getEmptySticker().getStickerId());
                            mainActivity.filterStickerFragment.selectVoiceEffect(VoiceEffectListFragment.NONE_SELECT_EFFECT);
                        }
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Touches on the wider mode container are forwarded to the pager, so a swipe anywhere in
        // the container changes the mode.
        modeContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return modeIconViewPager.dispatchTouchEvent(event);
            }
        });

        btnComment.setOnClickListener(this);
        btnSwitchCamera.setOnClickListener(this);
        btnGuestCall.setOnClickListener(this);
        btnShare.setOnClickListener(this);
        pkView.setOnClickListener(this);
        // The bar starts in the not-playing state, matching the default isPlaying of false.
        recordButton.setTag(TAG_RECORD_STOP);
        resizeLayout = view.findViewById(R.id.resize_layout);

        // This must run before the listener can fire, because it fixes the page order that
        // onPageSelected relies on.
        initLiveMode();
        if (savedInstanceState != null) {
            // If the saved value is false, it equals the default and setPlaying changes nothing.
            // The explicit updateLayout call still puts the views into the matching state.
            setPlaying(savedInstanceState.getBoolean(KEY_PLAYING));
            updateLayout();
        }
        // Red dots are computed once here. After that they refresh on sticker events, on
        // updateLayout while playing, and on external calls.
        updateReddotState();
        return view;
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_PLAYING, isPlaying);
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(viewEventBus);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(fragmentEventBus);
    }

    @Override
    public void onClick(final View v) {
        if (v == stickerButton) {
            onButtonPressed(Uri.parse("sticker"));
        } else if (v == filterButton) {
            onButtonPressed(Uri.parse("filter"));
        } else if (v == recordButton) {
            // The record and decorate buttons drop taps that FastClickGuard reports as too fast,
            // which stops double starts or double opens.
            if (FastClickGuard.isFastClick()) {
                return;
            }
            final String tag = (String) recordButton.getTag();
            if (tag.equals(TAG_RECORD_PLAY)) {
                onButtonPressed(Uri.parse("stop"));
            } else if (tag.equals(TAG_RECORD_STOP)) {
                // Start does not send "play" directly. It goes through the NG-word check, which
                // sends "play" only on success.
                postNGWord();
            }
        } else if (v == btnGuestCall) {
            // Tapping hides the new badge for guest call (and for PK below) before the command is
            // sent.
            guestCallNewIconVisibility(View.INVISIBLE);
            onButtonPressed(Uri.parse("collabo"));
            EventBus.getDefault().post(new QueryItem("GuestCallInvite_Click", null, null));
        } else if (v == btnComment) {
            onButtonPressed(Uri.parse("comment"));
            EventBus.getDefault().post(new QueryItem("Chat_Click", null, null));
        } else if (v == btnSwitchCamera) {
            onButtonPressed(Uri.parse("camera_flip"));
            EventBus.getDefault().post(new QueryItem("SwitchCamera_Click", null, null));
        } else if (v == btnShare) {
            onButtonPressed(Uri.parse("share"));
            EventBus.getDefault().post(new QueryItem("Share_Click", null, null));
        } else if (v == pkView) {
            pkNewIconVisibility(View.INVISIBLE);
            onButtonPressed(Uri.parse("pk"));
            EventBus.getDefault().post(new QueryItem("PK_Click", null, null));
            // A second PK_Click event marked "Requesting" is posted only while the PK countdown is
            // showing, that is, while a PK request is counting down.
            if (pkCountDownView.getVisibility() == View.VISIBLE) {
                EventBus.getDefault().post(new QueryItem("PK_Click", "Requesting", null));
            }
        } else if (v == btnDecorateMenu) {
            if (FastClickGuard.isFastClick()) {
                return;
            }
            onButtonPressed(Uri.parse("decorate"));
            EventBus.getDefault().post(new QueryItem("Decorate_Click", null, null));
        }
    }

    private boolean firstTimeEnter = true;

    private ArrayList<Integer> newStickerIds = new ArrayList<>();
    private boolean hasNewStickerDownload = false;

    /**
     * Item order defines page indices: VIDEO at 0 and AUDIO at 1. The page listener,
     * selectLiveMode and updateViewPagerTextColor all assume this order.
     */
    private void initLiveMode() {
        ArrayList<Object> liveModeItem = new ArrayList<>();
        liveModeItem.add(LiveMode.VIDEO);
        liveModeItem.add(LiveMode.AUDIO);
        modeViewPagerAdapter.setItems(liveModeItem);
    }

    /**
     * The sticker button's new icon is hidden only when the voice-effect prefix was shown and no
     * new sticker was downloaded. For example, prefix shown and a sticker just downloaded keeps it
     * visible. The decorate-menu icon follows the mode-specific rule below, and stays untouched
     * when no recorder manager exists yet.
     */
    public void updateReddotState() {
        boolean cannotShowReddotInVideoMode;
        boolean cannotShowReddotInAudioMode;
        if (VoiceEffectPrefs.isVoiceEffectPrefixShown() && !hasNewStickerDownload) {
            newIcon.setVisibility(View.GONE);
        } else {
            newIcon.setVisibility(View.VISIBLE);
        }
        if (getRecorderManager() == null) {
            return;
        }
        // LiveMode.NULL is treated like video, so sticker downloads count toward the decorate red
        // dot before a mode is chosen.
        if (getRecorderManager().getLiveMode().equals(LiveMode.VIDEO) || getRecorderManager().getLiveMode().equals(LiveMode.NULL)) {
            cannotShowReddotInVideoMode = cannotShowReddotInVideoMode();
            if (cannotShowReddotInVideoMode) {
                liveDecorateMenuNewIcon.setVisibility(View.GONE);
            } else {
                liveDecorateMenuNewIcon.setVisibility(View.VISIBLE);
            }
        } else {
            cannotShowReddotInAudioMode = cannotShowReddotInAudioMode();
            if (cannotShowReddotInAudioMode) {
                liveDecorateMenuNewIcon.setVisibility(View.GONE);
            } else {
                liveDecorateMenuNewIcon.setVisibility(View.VISIBLE);
            }
        }
    }

    private boolean cannotShowReddotInVideoMode() {
        // Throws if the stamp red dot value holds null, since the Boolean is unboxed.
        return VoiceEffectPrefs.isVoiceEffectPrefixShown() && !hasNewStickerDownload && !viewModel.itemState.visibleLiveData.getValue();
    }

    /**
     * Unlike video mode, new sticker downloads do not count here, since stickers are unavailable
     * in audio mode. Only the voice-effect prefix and the shared visible state decide.
     */
    private boolean cannotShowReddotInAudioMode() {
        return VoiceEffectPrefs.isVoiceEffectPrefixShown() && !viewModel.itemState.visibleLiveData.getValue();
    }

    /**
     * Only the pre-live buttons are affected. The live-bar buttons keep their clickable state.
     */
    public void setButtonClickable(boolean clickable) {
        filterButton.setClickable(clickable);
        stickerButton.setClickable(clickable);
        recordButton.setClickable(clickable);

    }

    /**
     * Ignored while live, or while the mode pager is hidden (a scheduled program hides it in
     * setCheckScheduleView). Otherwise it selects the page, and the page listener applies that
     * mode.
     */
    public void selectLiveMode(boolean isProgramAudioEnable) {
        if (isPlaying) {
            return;
        }
        if (modeIconViewPager.getVisibility() != View.VISIBLE) {
            return;
        }
        if (isProgramAudioEnable) {//programAudio為true的時候，自動切換到audio mode
            // The page listener maps index 1 to audio and index 0 to video in every layout direction.
            modeIconViewPager.setCurrentItem(1);
            return;
        }
        modeIconViewPager.setCurrentItem(0);

    }

    public boolean isPlaying() {
        return isPlaying;
    }

    /**
     * Only a real change does anything. The tag switch decides the next click's action, click
     * sounds are on only while playing, and updateLayout swaps the bars.
     */
    public void setPlaying(boolean playing) {
        if (playing != isPlaying) {
            if (playing) {
                recordButton.setTag(TAG_RECORD_PLAY);
                recordButton.setSoundEffectsEnabled(true);
            } else {
                recordButton.setTag(TAG_RECORD_STOP);
                recordButton.setSoundEffectsEnabled(false);
            }
            isPlaying = playing;
            updateLayout();
        }
    }

    /**
     * A non-null schedule replaces the mode picker and start button with the program's time range.
     * For example, start and end millis for 09:00 and 10:30 in the default time zone show "09:00 ~
     * 10:30". Null restores the picker and the start button.
     */
    public void setCheckScheduleView(CheckScheduleView checkScheduleView) {
        this.checkScheduleView = checkScheduleView;
        if (checkScheduleView != null) {
            modeIconViewPager.setVisibility(View.GONE);
            viewPagerIndicater.setVisibility(View.GONE);
            recordButton.setVisibility(View.GONE);
            userChannelTimeInfoLayout.setVisibility(View.VISIBLE);
            Date dateStart = new Date();
            Date dateEnd = new Date();
            dateStart.setTime(checkScheduleView.getProgramSchedule().getTimeInfo().getStartTime());
            dateEnd.setTime(checkScheduleView.getProgramSchedule().getTimeInfo().getEndTime());
            BidiFormatter bidiFormatter = BidiFormatter.getInstance();
            // The English locale keeps the digits Western, whatever the device language.
            String time = new SimpleDateFormat("HH:mm", Locale.ENGLISH).format(dateStart) +
                    " ~ " + new SimpleDateFormat("HH:mm", Locale.ENGLISH).format(dateEnd);
            // The range is wrapped as left-to-right, so the start time stays on the left and the
            // "~" stays in place inside right-to-left text.
            userChannelTimeInfo.setText(bidiFormatter.unicodeWrap(time, TextDirectionHeuristicsCompat.LTR));
        } else {
            recordButton.setVisibility(View.VISIBLE);
            modeIconViewPager.setVisibility(View.VISIBLE);
            viewPagerIndicater.setVisibility(View.VISIBLE);
            userChannelTimeInfoLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Playing shows the live bar and hides the pre-live bar and the mode picker, and it switches
     * the record button to its exit image. Not playing reverses this. Both bars stay in the layout
     * as INVISIBLE rather than GONE.
     */
    public void updateLayout() {
        if (isPlaying) {
            final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();
            bottomLayout.setLayoutParams(layoutParams);
            bottomLayout.requestLayout();
            recordButton.setBackgroundResource(R.drawable.live_recorder_exit);

            bottomLayout.setVisibility(View.INVISIBLE);
            liveBottomLayout.setVisibility(View.VISIBLE);

            // In the live bar, camera flip is hidden only in audio mode. A missing recorder
            // manager counts as video.
            if (getRecorderManager() != null && getRecorderManager().getLiveMode().equals(LiveMode.AUDIO)) {
                btnSwitchCameraFrame.setVisibility(View.GONE);
            } else {
                btnSwitchCameraFrame.setVisibility(View.VISIBLE);
            }
            modeContainer.setVisibility(View.INVISIBLE);
            // The red dot is refreshed on entering the live bar because the decorate icon lives
            // there.
            updateReddotState();
        } else {
            final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();
            bottomLayout.setLayoutParams(layoutParams);
            bottomLayout.requestLayout();
            recordButton.setBackgroundResource(R.drawable.live_recorder_start);

            bottomLayout.setVisibility(View.VISIBLE);
            liveBottomLayout.setVisibility(View.INVISIBLE);

            modeContainer.setVisibility(View.VISIBLE);
        }
    }

    public void guestCallNewIconVisibility(int visibility) {
        guestCallNewIcon.setVisibility(visibility);
    }

    public void pkNewIconVisibility(int visibility) {
        pkNewIcon.setVisibility(visibility);
    }

    /**
     * Hidden PK uses GONE, so the rest of the live bar closes the gap.
     */
    public void enablePk(boolean enabled) {
        pkView.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    /**
     * A device with neither a permanent menu key nor a back key is assumed to have an on-screen
     * navigation bar. Otherwise the answer comes from the platform's config_showNavigationBar
     * boolean resource. A lookup id of 0 means the resource does not exist and gives false.
     */
    public boolean hasNavigationBar(Context context) {
        boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        if (!hasMenuKey && !hasBackKey) {
            return true;
        }
        int id = context.getResources().getIdentifier("config_showNavigationBar", "bool", "android");
        return id > 0 && context.getResources().getBoolean(id);
    }

    private void postNGWord() {
        String sendText = null;
        final FragmentActivity activity = getActivity();
        // The typed title is taken only when the activity's current fragment is the channel
        // selection fragment.
        if (activity != null && activity instanceof BroadCastingMainActivity) {
            BroadCastingMainActivity bcMainActivity = (BroadCastingMainActivity) activity;
            if (bcMainActivity.currentFragment instanceof BroadCastingSelectChannelFragment) {
                BroadCastingSelectChannelFragment f = (BroadCastingSelectChannelFragment) bcMainActivity.currentFragment;
                sendText = f.checkAndSaveTitle();
            }
        }
        Logger.debug("BroadCastingMenuFragment postNGWord text:" + sendText);

        checkUserName = false;
        // An empty or missing typed title falls back to the recorder's live title and marks the
        // request as a name check. With no recorder manager, the text stays empty or null.
        if ((sendText == null || TextUtils.isEmpty(sendText))) {
            BroadcastingView recorderManager = getRecorderManager();
            if (recorderManager != null) {
                sendText = recorderManager.getLiveTitle();
                checkUserName = true;
            }
        }
        // the saved title falls back to an empty string, the checked text is sent as is
        final String savedTitleText = sendText != null ? sendText : "";

        // The title is read before this guard, so an ignored repeat tap still resets checkUserName
        // and logs.
        if (checkAndSaveRunning) {
            return;
        }

        checkAndSaveRunning = true;

        // Channel selection clicks are blocked for up to five seconds while the check is pending.
        // Each blockClick call cancels the previously scheduled task, so later calls replace this
        // one.
        blockClick(true, 5000);

        OnAirService.checkNgWords(sendText, new LifecycleObservedApiSubscriber(getActivity()) {
            @Override
            public void onResult(final Object result) {
                // On success, the pending five-second task is replaced by a one-second one before
                // the broadcast is started.
                blockClick(true, 1000);
                // The saved title is never null, because savedTitleText falls back to an empty
                // string.
                getLocalSetting().title = savedTitleText;
                getLocalSetting().save(getActivity());
                SoundPlayer soundPlayer = SoundPlayer.INSTANCE;
                final float streamMaxVolume = soundPlayer.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                final float curVolume = (float) soundPlayer.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                final float volume = curVolume / streamMaxVolume;
                // Sound index 1 is played at priority 1 with no loop and normal rate, right before
                // "play" is sent.
                soundPlayer.soundPool.play(soundPlayer.sounds.get(1), volume, volume, 1, 0, 1.0f);
                onButtonPressed(Uri.parse("play"));
                checkAndSaveRunning = false;
            }

            @Override
            public void handleUnhandledError(Throwable error) {
                // On failure, clicks are released at once and a new start attempt is allowed.
                blockClick(false, 0);
                checkAndSaveRunning = false;
                // Only a BaseResponse error with code 400 is read as a rejected word, and the
                // message depends on which text was checked. Any other error shows a generic
                // toast.
                if (error instanceof BaseResponse && ((BaseResponse) error).code == 400) {
                    try {
                        // Any exception while building or showing the dialog is swallowed, so the
                        // error path cannot crash the fragment.
                        if (checkUserName) {
                            UiUtil.showInformWithCallbacks(getActivity(), getString(R.string.liveglobal_badwordpopup_desc_changenamebeforestreaming), (Runnable) null, (Runnable) null);
                            return;
                        }
                        UiUtil.showInformWithCallbacks(getActivity(), getString(R.string.preview_title_error_banned), (Runnable) null, (Runnable) null);

                    } catch (Exception ignored) {
                    }


                } else {
                    UiUtil.showToastResource(R.string.common_error_unknown);
                }
            }
        });
    }

    /**
     * The flag is passed to the select-channel fragment's requestBlockClick. Then every pending
     * callback and message on mainHandler2 is cleared, and when the flag is true and the delay is
     * positive, an UnblockSelectChannelClickTask is posted after that delay. Nothing happens
     * without a BroadCastingMainActivity host or a select-channel fragment.
     */
    public void blockClick(boolean unBlock, long delayMillis) {
        final BroadCastingMainActivity activity = getBroadCastingMainActivity();
        if (activity != null) {
            final BroadCastingSelectChannelFragment selectChannelFragment = activity.getSelectChannelFragment();
            if (selectChannelFragment != null) {
                selectChannelFragment.requestBlockClick(unBlock);
                activity.mainHandler2.removeCallbacksAndMessages(null);
                if (unBlock && delayMillis > 0) {
                    activity.mainHandler2.postDelayed(new UnblockSelectChannelClickTask(activity), delayMillis);
                }
            }
        }
    }

    /**
     * Returns null when detached or hosted by any other activity, and callers check for that.
     */
    private BroadCastingMainActivity getBroadCastingMainActivity() {
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof BroadCastingMainActivity) {
            return (BroadCastingMainActivity) activity;
        }
        return null;
    }

    private RecyclePagerAdapter.HolderFactory<Object> pnrItemViewCreator = new RecyclePagerAdapter.HolderFactory<Object>() {
        @Override
        public RecyclePagerAdapter.PageHolder<Object> create(ViewGroup viewGroup, Object data, int position) {
            if (data instanceof LiveMode) {
                final View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.live_mode_layout, viewGroup, false);
                EventBus.getDefault();
                return new LiveModeChoosingViewHolder(itemView);
            } else {
                // Any item other than a LiveMode fails fast when its page is created.
                throw new RuntimeException("Invalid object:" + data.toString());
            }
        }
    };

    /**
     * Marks a mode page's label as selected or not, for example position 0 true and position 1
     * false after choosing video. It returns quietly when the page view or its label is missing.
     */
    private void updateViewPagerTextColor(int position, boolean isSelected) {
        final View v = modeViewPagerAdapter.getViewAt(position);
        if (v == null) {
            return;
        }
        final TextView modeValueView = (TextView) v.findViewById(R.id.mode_value);
        if (modeValueView != null) {
            modeValueView.setSelected(isSelected);
        }
    }

    private Object fragmentEventBus = new Object() {
        @Subscribe
        public void onNewSticker(FilterPlaceholder holder) {
            newIcon.setVisibility(View.VISIBLE);
            hasNewStickerDownload = true;
            liveDecorateMenuNewIcon.setVisibility(View.VISIBLE);
            viewModel.itemState.isSelected.set(true);
        }

        @Subscribe
        public void onStickerListShow(TabState state) {
            // Opening the sticker list tab clears the pending download flag and the selected
            // state. Any other tab only recomputes the red dots.
            if (state.tab.equals(TabState.Tab.STICKLIST) && hasNewStickerDownload) {
                hasNewStickerDownload = false;
                viewModel.itemState.isSelected.set(false);
            }
            updateReddotState();
        }
    };

    private Object viewEventBus = new Object() {
        @Subscribe
        public void onKeyboardEvent(KeyboardDetector.SoftKeyboardState state) {
            // -1 equals ViewGroup.LayoutParams.MATCH_PARENT, so when the keyboard is hidden, or
            // the conditions below fail, the resize layout goes back to matching its parent.
            int resizeHeight = -1;
            if (state.showing) {
                BroadCastingMainActivity activity = getBroadCastingMainActivity();
                if (activity != null) {
                    int pledgeLayoutBottom = 0;
                    if (((activity.currentFragment instanceof BroadCastingSelectChannelFragment))) {
                        pledgeLayoutBottom = ((BroadCastingSelectChannelFragment) activity.currentFragment).getPledgeLayoutBottom();
                    }
                    // Takes the keyboard height only when the pledge layout is laid out and the
                    // pledge bottom plus the bar height fits under it. For example, 300 + 200 <
                    // 800 sets the height to 800.
                    if (pledgeLayoutBottom > 0 && pledgeLayoutBottom + bottomLayout.getHeight() < state.height) {
                        resizeHeight = state.height;
                    }
                }
            }
            ViewGroup.LayoutParams lp = resizeLayout.getLayoutParams();
            // New layout params are applied only when the height changes, which avoids a relayout
            // on every keyboard event.
            if (lp != null && lp.height != resizeHeight) {
                lp.height = resizeHeight;
                resizeLayout.setLayoutParams(lp);
            }
        }
    };

    public void onSetPKMode(boolean isPKMode) {
        // Guest call is disabled while PK mode is on and enabled again when it ends.
        btnGuestCall.setEnabled(!isPKMode);
    }

    /**
     * leftTime is in milliseconds, and under one second hides the countdown. For example, 999
     * gives 0 and hides it, while 5400 shows "05" and animates 6400 down to 5400 on first display.
     */
    public void updatePKCountDownView(long leftTime) {
        final long leftTimeInSec = leftTime / 1000;
        if (leftTimeInSec <= 0) {
            UiUtil.setViewsVisibility(View.GONE, pkCountDownView, pkCountDownText);
            return;
        }

        int progress;
        if (pkCountDownView.getVisibility() != View.VISIBLE) {
            // On first display, the bar starts one second above the remaining time, capped at the
            // bar's maximum. Each later call animates from wherever the bar currently is.
            progress = (int) leftTime + 1000;
            progress = Math.min(progress, pkCountDownView.getMax());
            pkCountDownView.setProgress(progress);
            UiUtil.setViewsVisibility(View.VISIBLE, pkCountDownView, pkCountDownText);
        } else {
            progress = pkCountDownView.getProgress();
        }

        final ObjectAnimator animator = ObjectAnimator.ofInt(pkCountDownView, "progress", progress, (int) leftTime);
        // The one-second linear animation matches a once-per-second update, so the bar drains
        // smoothly between calls.
        animator.setDuration(1000);
        animator.setInterpolator(new LinearInterpolator()); // 给ProgressBar添加插补器
        animator.start();

        pkCountDownText.setText(String.format(Locale.ENGLISH, "%02d", leftTimeInSec));
    }
}
