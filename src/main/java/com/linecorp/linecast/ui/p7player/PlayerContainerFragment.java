/*
 * Hosts a vertically looping pager of stream players and routes gestures, lifecycle and program
 * status through one selected PlayerFragment. Arguments arrive in a Bundle and are rebuilt into
 * PlayArguments in onCreate, which decides the mode. With no program id, the pager items come
 * straight from the arguments. Otherwise a program play-info request either fills the pager or
 * swaps in a finished or error screen. Page selection saves the outgoing stream's position,
 * rebinds and selects the incoming page, and points playerFragment at it; the gesture, keyguard
 * and readiness code all read that field.
 */
package com.linecorp.linecast.ui.p7player;

import com.linecorp.linecast.util.ShareHelper;
import androidx.viewpager.widget.ViewPager;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.error.ApiError;
import com.linecorp.linecast.apiclient.callback.ApiCallback3;
import com.linecorp.linecast.apiclient.p7model.BookmarkView;
import com.linecorp.linecast.apiclient.p7model.ChannelProgramPlayInfoView;
import com.linecorp.linecast.apiclient.p7model.ChannelView;
import com.linecorp.linecast.apiclient.p7model.P7Stream;
import com.linecorp.linecast.apiclient.p7model.P7StreamView;
import com.linecorp.linecast.apiclient.p7model.ProgramView;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiclient.p7model.UrlView;
import com.linecorp.linecast.apiclient.p7model.ViewerPlayInfoView;
import com.linecorp.linecast.apiclient.p7model.enums.ProgramStatus;
import com.linecorp.linecast.apiclient.p7model.enums.StreamStatus;
import com.linecorp.linecast.apiservice.ChannelService2;
import com.linecorp.linecast.log.AppLogger;
import com.linecorp.linecast.network.error.ErrorMessages;
import com.linecorp.linecast.p7chat.ChatBadgeFactory;
import com.linecorp.linecast.ui.AppNavigator;
import com.linecorp.linecast.ui.BaseFragment;
import com.linecorp.linecast.ui.Checkable2;
import com.linecorp.linecast.ui.Marker;
import com.linecorp.linecast.ui.Runnable2;
import com.linecorp.linecast.ui.common.DialogHelper;
import com.linecorp.linecast.ui.common.pager.CustomVerticalLoopViePager;
import com.linecorp.linecast.ui.common.pager.ListFragmentStatePagerAdapter;
import com.linecorp.linecast.ui.common.pager.VerticalLoopViewPager;
import com.linecorp.linecast.ui.common.tooltip.condition.Condition;
import com.linecorp.linecast.ui.p7player.event.UserPopupEvent;
import com.linecorp.linecast.ui.p7player.dialog.EndWithMessageFragment;
import com.linecorp.linecast.ui.p7player.dialog.FinishedProgramFragment;
import com.linecorp.linecast.ui.p7player.guestcall.GuestCallFragment;
import com.linecorp.linecast.ui.p7player.pip.MiniPlayerMarker;
import com.linecorp.linecast.util.AssetFiles;
import com.linecorp.linecast.util.ComponentUtils;
import com.linecorp.linecast.util.KeyboardUtils;
import com.linecorp.linecast.util.KeyboardDetector;
import com.linecorp.linecast.util.SystemUiHelper;
import com.linecorp.linecast.util.review.ReviewTrigger;
import com.linecorp.linecast.widget.GestureDetectionFrameLayout;
import com.linecorp.live.R;
import com.loop.pager.listener.OnLoopPageChangeListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

/**
 * Implements the loop pager's page callbacks itself, so onPagePositionChanged and
 * onStreamPageSelected are driven by playerViewPager once setupPager registers this fragment as
 * its listener.
 */
public class PlayerContainerFragment extends BaseFragment implements OnLoopPageChangeListener,
        Checkable2, Runnable2, Marker, MiniPlayerMarker {
    public static final String FRAGMENT_TAG = PlayerContainerFragment.class.getName();

    /**
     * start an play stream when page selected and pause other play.
     */
    @Bind(R.id.player_view_pager)
    VerticalLoopViewPager playerViewPager;
    /**
     * play fragment is bind to.
     */
    PlayerFragment playerFragment;
    @Bind(R.id.dimmed_view)
    View dimmedView;
    @Bind(R.id.program_progress)
    View programLoadingView;
    @Bind(R.id.program_result_container)
    ViewGroup programResultContainer;
    /**
     * status of channel that requested by api.
     */
    @Nullable
    ChannelProgramPlayInfoView programPlayInfo;
    /**
     * Program mode switch. When null or empty, the pager is filled from the stream arguments;
     * otherwise it is filled from the program play-info response (see hasProgramId).
     */
    @Nullable
    String programId;
    /**
     * channel of the program, saved at loadProgramInfo().
     */
    @Nullable
    private ChannelView channel;
    UrlView urlInfo;
    /**
     * arguments.
     */
    public PlayArguments args;
    /**
     * stream pager.
     * require for setSelected / delegate onPageSelected.{@link #onStreamPageSelected(int, int)}
     */
    private ListFragmentStatePagerAdapter<P7Stream> streamPagerAdapter;
    /**
     * Real item index of the selected stream in streamPagerAdapter.items. It is -1 until the first
     * selection, which therefore skips saving a previous position.
     */
    private int selectedIndex = -1;

    Boolean hasStarted;

    /**
     * Playback positions saved for streams that were not on air when paged away from, keyed by
     * stream id. bindFragment prefers these over the launch start position, so returning to such a
     * stream resumes where it was left.
     */
    private HashMap<String, Long> positionByStreamId = new HashMap<>();

    /**
     * Arguments travel only through the Bundle here; onCreate reads them back with the same keys
     * that toBundle writes.
     */
    public static PlayerContainerFragment newInstance(PlayArguments arguments) {
        PlayerContainerFragment fragment = new PlayerContainerFragment();
        fragment.setArguments(arguments.toBundle());
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Prefers the in-memory args field when it is already set, otherwise the fragment's
        // arguments Bundle. Either way the values are re-read into a fresh PlayArguments below.
        Bundle args = null;
        if (this.args != null) { // recreated
            args = this.args.toBundle();

        } else if (getArguments() != null) { // restored
            args = getArguments();
        }

        // Without any arguments the screen is closed and the pager adapter is never created; only
        // the keyboard detector below is still set up.
        if (args == null) {
            AppNavigator.closeScreen(getActivity());

        } else {
            this.args = new PlayArguments();
            this.args.stream = (P7Stream) args.getSerializable("arg_stream");
            this.args.streams = (ArrayList<P7Stream>) args.getSerializable("arg_streams");
            this.args.streamId = args.getString("arg_stream_id");
            this.args.program = (ProgramView) args.getSerializable("arg_program");
            this.args.programId = args.getString("arg_program_id");
            // getLong and getBoolean fall back to 0 and false when these keys are absent.
            this.args.startPosition = args.getLong("arg_start_position");
            this.args.playHighlight = args.getBoolean("arg_play_highlight");
            this.args.previousScreenName = args.getString("arg_previous_screen_name");
            this.args.pkMap = (HashMap<String, P7Stream>) args.getSerializable("arg_pk_map");
            this.args.inviteeAsHost = args.getString("arg_invitee_as_host");
            this.args.fromPip = args.getBoolean("arg_from_pip");

            // Every pager page is a PlayerFragment. bindFragment is also called directly from
            // onStreamPageSelected for the page being selected, so its start position logic runs
            // again at selection time.
            streamPagerAdapter = new ListFragmentStatePagerAdapter<>(getChildFragmentManager(),
                    new ListFragmentStatePagerAdapter.FragmentFactory<P7Stream>() {
                        @Override
                        public Fragment createFragment() {
                            return new PlayerFragment();
                        }

                        @Override
                        public void bindFragment(Fragment fragment, P7Stream stream) {
                            PlayerFragment playerFragment = (PlayerFragment) fragment;
                            PlayArguments from = PlayerContainerFragment.this.args;
                            PlayArguments to = new PlayArguments().selectStream(stream);
                            // Start position priority: first a position saved when this stream was
                            // left, else the launch position and highlight flag if this is the
                            // stream the screen opened with, else the new PlayArguments
                            // defaults. For example, stream A opens at 30000, is not on air, and
                            // is left at 45000; paging back to A starts it at 45000.
                            if (positionByStreamId.containsKey(stream.getStreamId())) {
                                to.startPosition = positionByStreamId.get(stream.getStreamId());
                            } else if (from.streamId != null && from.streamId.equals(to.streamId)) {
                                to.startPosition = from.startPosition;
                                to.playHighlight = from.playHighlight;
                            }
                            // The page keeps this PlayArguments as its containerListener and
                            // shows the stream deselected; playback starts later through select.
                            playerFragment.containerListener = to;
                            playerFragment.applyStream(to.stream);
                            playerFragment.deselect();
                        }
                    });

            // A ProgramView argument supplies both the id and the channel. With only an id,
            // channel stays null until the play-info response arrives.
            if (this.args.program == null) {
                programId = this.args.programId;

            } else {
                programId = this.args.program.getProgramId();
                channel = this.args.program.getChannel();
            }

            // In stream mode the pager items are set now: the given list, or else a single item
            // made from the stream, or from only its id. In program mode the items are set later
            // in loadProgramInfo.
            if (TextUtils.isEmpty(programId)) {
                if (this.args.streams == null || this.args.streams.size() == 0) {
                    ArrayList<P7Stream> items = new ArrayList<>();
                    if (this.args.stream != null) {
                        items.add(this.args.stream);
                    } else {
                        P7Stream stream = new P7StreamView(this.args.streamId);
                        items.add(stream);
                    }
                    streamPagerAdapter.setItems(items);
                } else {
                    streamPagerAdapter.setItems(this.args.streams);
                }
            }
        }

        // Created on every path, including the closing one, because onResume calls
        // start and onPause calls stop on it.
        keyboardDetector = new KeyboardDetector(getActivity(), true, EventBus.getDefault());
    }

    KeyboardDetector keyboardDetector;

    /**
     * fill page count then setup view pager.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_player_container, container, false);
        ButterKnife.bind(this, v);

        // ADJUST_NOTHING keeps the window from resizing or panning when the keyboard opens, so the
        // player layout stays fixed while typing.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

        // Stream mode builds the pager right away. Program mode waits for the play-info response,
        // which calls setupPager itself for running or waiting programs.
        if (!hasProgramId()) {
            setupPager();
        } else {
            loadProgramInfo(programId);
        }

        // Gesture
        GestureDetectionFrameLayout gestureFrame = (GestureDetectionFrameLayout) v;
        // The root view is a GestureDetectionFrameLayout. Each callback reads playerFragment at
        // event time, so it always acts on the currently selected page.
        gestureFrame.setOnGestureListener(new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                PlayerFragment playerFragment = PlayerContainerFragment.this.playerFragment;

                if (playerFragment != null) {
                    GuestCallFragment guestcallFragment = GuestCallFragment.findGuestCall(playerFragment);

                    // A single tap toggles the player controls only when no guest call is active
                    // and the tap lands outside every overlay view.
                    if (guestcallFragment == null
                            && !playerFragment.hitTestOverlays((int) e.getX(), (int) e.getY())) {

                        playerFragment.toggleControls();
                    }
                }

                return super.onSingleTapConfirmed(e);
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                PlayerFragment playerFragment = PlayerContainerFragment.this.playerFragment;

                if (playerFragment != null) {
                    // Double-tap seeking applies only to archived streams and to taps outside
                    // overlays; every other case falls through to the default result.
                    if (playerFragment.playInfo != null) {
                        if (playerFragment.playInfo.getStatus() == StreamStatus.ARCHIVED) {
                            if (!playerFragment.hitTestOverlays((int) e.getX(), (int) e.getY())) {
                                // The logged action records whether this tap will jump between
                                // bookmarks or seek by a fixed time step.
                                if (playerFragment.isArchivePlayNormalShown()) {
                                    playerFragment.logScreenEvent("DoubleTap_Click", "Bookmark_Move");
                                } else {
                                    playerFragment.logScreenEvent("DoubleTap_Click", "Seek_Move");
                                }

                                // Taps right of the midpoint go forward, the rest go back. Integer
                                // division matters here: with a width of 1080, a tap at x 540 goes
                                // back and one at x 541 goes forward.
                                if ((int) e.getX() > playerFragment.getView().getWidth() / 2) {  //앞으로
                                    // In bookmark mode the position is first clamped to the
                                    // bookmark range so findBookmarkAt can resolve a current
                                    // bookmark. Nothing is seeked if no bookmark is found or it is
                                    // missing from the list.
                                    if (playerFragment.isArchivePlayNormalShown()) {
                                        long position = playerFragment.getCurrentPosition();

                                        BookmarkView currentBookmark = playerFragment.findBookmarkAt(playerFragment.clampToBookmarks(position));
                                        if (currentBookmark != null) {
                                            int currentIndex = playerFragment.playInfo.getBookmarks().indexOf(currentBookmark);
                                            if (currentIndex >= 0) {
                                                // The last bookmark has no successor, so playback
                                                // pauses and seeks to that bookmark's end. Any other
                                                // bookmark jumps to the start of the next one.
                                                if (currentIndex == playerFragment.playInfo.getBookmarks().size() - 1) {
                                                    playerFragment.commonPlayer.pausePlayer();
                                                    playerFragment.onPlayerSeek((int) currentBookmark.getEndPosition());
                                                } else {
                                                    playerFragment.onPlayerSeek((int) playerFragment.playInfo.getBookmarks().get(currentIndex + 1).getStartPosition());
                                                }
                                            }
                                        }
                                    } else {
                                        // Fixed-step forward: the current position plus 15000,
                                        // capped at the seek bar maximum. For example, at 50000
                                        // with a maximum of 60000 the seek goes to 60000.
                                        int newPositionSec = (int) Math.min(playerFragment.seekbar.getMax(), playerFragment.getCurrentPosition() + 15000);
                                        playerFragment.onPlayerSeek(newPositionSec);
                                    }

                                    // The effect image file and the animator set are created once
                                    // on the player fragment and reused by every later forward
                                    // double tap.
                                    if (playerFragment.cacheFile == null) {
                                        playerFragment.cacheFile = AssetFiles.getAssetFile(playerFragment.getContext(), "archive_player/ic_player_bookmark_ff.png");
                                    }

                                    if (playerFragment.fastForwardAnimatorSet == null) {
                                        playerFragment.fastForwardAnimatorSet = new AnimatorSet();

                                        ObjectAnimator textShow = ObjectAnimator.ofFloat(playerFragment.playFastForwardEffectText, "alpha", 0, 1);
                                        textShow.setDuration(300);
                                        ObjectAnimator textHide = ObjectAnimator.ofFloat(playerFragment.playFastForwardEffectText, "alpha", 1, 0);
                                        textHide.setDuration(300);
                                        AnimatorSet set1 = new AnimatorSet();
                                        // textHide waits for both the 200 ms delay and textShow to
                                        // finish. Since textShow lasts 300 ms, the text fades in
                                        // over 0 to 300 ms and out over 300 to 600 ms.
                                        set1.play(textHide).after(200).after(textShow);

                                        ObjectAnimator viewShow = ObjectAnimator.ofFloat(playerFragment.playFastForwardEffectView, "alpha", 0, 1);
                                        viewShow.setDuration(400);
                                        ObjectAnimator viewHide = ObjectAnimator.ofFloat(playerFragment.playFastForwardEffectView, "alpha", 1, 0);
                                        viewHide.setDuration(400);
                                        AnimatorSet set2 = new AnimatorSet();
                                        // The effect view fades in for 400 ms and then out for 400
                                        // ms, running alongside the text sequence.
                                        set2.play(viewHide).after(viewShow);

                                        playerFragment.fastForwardAnimatorSet.play(set1).with(set2);
                                    }

                                    // The label is set on every tap because the bookmark mode can
                                    // change between taps, while the cached animator set stays the
                                    // same.
                                    playerFragment.playFastForwardEffectText.setText((playerFragment.isArchivePlayNormalShown()
                                            ? R.string.liveglobal_archivedstream_button_next
                                            : R.string.liveglobal_archivedstream_button_15seconds));
                                    LineCastApp.getDeviceInfo().load(playerFragment.playFastForwardEffectImage, playerFragment.cacheFile.getPath(), null);
                                    playerFragment.fastForwardAnimatorSet.start();
                                } else { //뒤로
                                    if (playerFragment.isArchivePlayNormalShown()) {
                                        long position = playerFragment.getCurrentPosition();

                                        BookmarkView currentBookmark = playerFragment.findBookmarkAt(playerFragment.clampToBookmarks(position));
                                        if (currentBookmark != null) {
                                            int currentIndex = playerFragment.playInfo.getBookmarks().indexOf(currentBookmark);
                                            if (currentIndex >= 0) {
                                                // Going back from the first bookmark restarts that
                                                // bookmark. From any other bookmark it jumps to the
                                                // previous bookmark's start, even when playback is
                                                // midway through the current one.
                                                if (currentIndex == 0) {
                                                    playerFragment.onPlayerSeek((int) currentBookmark.getStartPosition());
                                                } else {
                                                    playerFragment.onPlayerSeek((int) playerFragment.playInfo.getBookmarks().get(currentIndex - 1).getStartPosition());
                                                }
                                            }
                                        }
                                    } else {
                                        // Fixed-step back: the current position minus 15000,
                                        // floored at 0. For example, a position of 10000 seeks to
                                        // 0.
                                        int newPositionSec = (int) Math.max(0, playerFragment.getCurrentPosition() - 15000);
                                        playerFragment.onPlayerSeek(newPositionSec);
                                    }

                                    // The rewind side keeps its own cached image and animator set,
                                    // built with the same timings as the forward ones.
                                    if (playerFragment.cachedImageFile == null) {
                                        playerFragment.cachedImageFile = AssetFiles.getAssetFile(playerFragment.getContext(), "archive_player/ic_player_bookmark_rw.png");
                                    }

                                    if (playerFragment.rewindAnimatorSet == null) {
                                        playerFragment.rewindAnimatorSet = new AnimatorSet();

                                        ObjectAnimator textShow = ObjectAnimator.ofFloat(playerFragment.playRewindEffectText, "alpha", 0, 1);
                                        textShow.setDuration(300);
                                        ObjectAnimator textHide = ObjectAnimator.ofFloat(playerFragment.playRewindEffectText, "alpha", 1, 0);
                                        textHide.setDuration(300);
                                        AnimatorSet set1 = new AnimatorSet();
                                        set1.play(textHide).after(200).after(textShow);

                                        ObjectAnimator viewShow = ObjectAnimator.ofFloat(playerFragment.playRewindEffectView, "alpha", 0, 1);
                                        viewShow.setDuration(400);
                                        ObjectAnimator viewHide = ObjectAnimator.ofFloat(playerFragment.playRewindEffectView, "alpha", 1, 0);
                                        viewHide.setDuration(400);
                                        AnimatorSet set2 = new AnimatorSet();
                                        set2.play(viewHide).after(viewShow);

                                        playerFragment.rewindAnimatorSet.play(set1).with(set2);
                                    }

                                    playerFragment.playRewindEffectText.setText((playerFragment.isArchivePlayNormalShown()
                                            ? R.string.liveglobal_archivedstream_button_back
                                            : R.string.liveglobal_archivedstream_button_15seconds));
                                    LineCastApp.getDeviceInfo().load(playerFragment.playRewindEffectImage, playerFragment.cachedImageFile.getPath(), null);
                                    playerFragment.rewindAnimatorSet.start();
                                }
                            }
                        }
                    }
                }

                return super.onDoubleTap(e);
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Scrolls are never consumed here.
                return false;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                PlayerFragment playerFragment = PlayerContainerFragment.this.playerFragment;

                // Flings are acted on only during a guest call. Without one this returns false;
                // with one it returns true unless radio mode or the vertical drift limit rejects
                // it.
                if (playerFragment == null) {
                    return super.onFling(e1, e2, velocityX, velocityY);
                } else {
                    GuestCallFragment guestcallFragment = GuestCallFragment.findGuestCall(playerFragment);

                    if (guestcallFragment == null) {
                        return false;
                    } else {
                        if (guestcallFragment.yukiLiveService.isRadioMode()) {
                            return false;
                        }

                        // A fling whose vertical travel exceeds 250 px is not treated as a
                        // sideways swipe. A sideways swipe needs more than 120 px of horizontal
                        // travel and a horizontal velocity above 200 in either direction.
                        if (Math.abs(e1.getY() - e2.getY()) > 250) {
                            return false;
                        }

                        // horizontal fling switches the filter sticker
                        if (e1.getX() - e2.getX() > 120 && Math.abs(velocityX) > 200) {
                            // Leftward swipe, for example from x 600 to x 450 (150 px): marks the
                            // sticker as changed and calls flingFilter(false).
                            if (guestcallFragment.filterStickerFragment != null) {
                                guestcallFragment.stickerChanged = true;
                                guestcallFragment.filterStickerFragment.flingFilter(false);
                            }
                        } else if (e2.getX() - e1.getX() > 120 && Math.abs(velocityX) > 200) {
                            // Rightward swipe: marks the sticker as changed and calls
                            // flingFilter(true).
                            if (guestcallFragment.filterStickerFragment != null) {
                                guestcallFragment.stickerChanged = true;
                                guestcallFragment.filterStickerFragment.flingFilter(true);
                            }
                        }

                        // Returned even when no sticker changed, so any fling that passes the
                        // checks above is consumed during a guest call.
                        return true;
                    }
                }
            }
        });// end gesture

        SystemUiHelper.setFullscreen(getActivity());

        // The bar-hiding listener is always installed below API 25. On 25 and above it is
        // installed only when the app's display height differs from the real display height, for
        // example 1794 against 1920 when a navigation bar takes space.
        boolean pre25 = true;

        if (Build.VERSION.SDK_INT >= 25) {
            Point realSize = new Point();
            Point appSize = new Point();

            Activity activity = getActivity();

            activity.getWindowManager().getDefaultDisplay().getSize(appSize);
            activity.getWindowManager().getDefaultDisplay().getRealSize(realSize);

            pre25 = appSize.y != realSize.y;
        }

        if (pre25) {
            final View decorView = getActivity().getWindow().getDecorView();
            decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    if (!ComponentUtils.isFragmentAlive(PlayerContainerFragment.this)) {
                        return;
                    }

                    // Bars count as shown when none of SystemUiHelper.SYSTEM_UI_LEGACY_FLAGS are
                    // set in the new visibility value.
                    boolean visible = (visibility & SystemUiHelper.SYSTEM_UI_LEGACY_FLAGS) == 0;
                    if (visible) {
                        // Pending runnables are removed first so repeated changes restart the
                        // timeline instead of stacking. The focus checker is disabled at 700 ms
                        // and re-enabled at 800 ms, and the bars are hidden again at 2700 ms.
                        long anim = 700;
                        decorView.removeCallbacks(mBarLocker);
                        decorView.removeCallbacks(mBarUnlocker);
                        decorView.removeCallbacks(mBarHider);
                        decorView.postDelayed(mBarLocker, anim);
                        decorView.postDelayed(mBarUnlocker, anim + 100);
                        decorView.postDelayed(mBarHider, anim + 2000);
                    } else {
                        // A value of -1 has every bit set and so lands in this branch; in that
                        // case the legacy flags are applied again directly.
                        if (visibility == -1) {
                            decorView.setSystemUiVisibility(SystemUiHelper.SYSTEM_UI_LEGACY_FLAGS);
                        }
                    }
                }

                private final Runnable mBarLocker = new Runnable() {
                    @Override
                    public void run() {
                        LineCastApp.getWindowFocusChecker().setDisable(true);
                    }
                };

                private final Runnable mBarUnlocker = new Runnable() {
                    @Override
                    public void run() {
                        LineCastApp.getWindowFocusChecker().setDisable(false);
                    }
                };

                private final Runnable mBarHider = new Runnable() {
                    @Override
                    public void run() {
                        // This runs 2.7 s after scheduling, so it checks again that the fragment
                        // is alive before touching the decor view.
                        if (!ComponentUtils.isFragmentAlive(PlayerContainerFragment.this)) {
                            return;
                        }

                        decorView.setSystemUiVisibility(SystemUiHelper.SYSTEM_UI_LEGACY_FLAGS);
                    }
                };
            });
        }

        return v;
    }

    // region 지연로딩
    private void setupPager() {
        // Requires the adapter to already hold its items. The initial selection is posted so it
        // runs on a later pass, after setAdapter and the listener registration have taken effect.
        playerViewPager.setBoundaryCaching(true);
        playerViewPager.setAdapter(streamPagerAdapter);
        playerViewPager.setOnLoopPageChageListener(this);
        playerViewPager.setOnPageChangeListener(viewPagerDrawState);

        playerViewPager.post(new Runnable() {
            @Override
            public void run() {
                int startPage = 0;

                // The start page is the index of args.streamId in the stream list. It stays 0 when
                // there is no list or no match.
                if (args.streams != null) {
                    for (int i = 0; i < args.streams.size(); i++) {
                        if (args.streams.get(i).getStreamId().equals(args.streamId)) {
                            startPage = i;
                            break;
                        }
                    }
                }

                AppLogger.log(FRAGMENT_TAG, "initSelection: " + startPage);

                // Start page 0 is selected by calling onStreamPageSelected directly with page
                // position 1 and real position 0. Any other start page is moved to without
                // animation through setCurrentItem.
                if (0 == startPage) {
                    onStreamPageSelected(1, 0);
                } else {
                    playerViewPager.setCurrentItem(startPage, false);
                }
            }
        });
    }
    // endregion 지연로딩

    @Override
    public void onDestroyView() {
        // Pager listeners are cleared before unbinding so the pager no longer calls back into this
        // fragment or its player after the view is gone.
        playerViewPager.setOnPageChangeListener(null);
        playerViewPager.setOnLoopPageChageListener(null);
        playerViewPager.setTouchEventSkipChecker(null);

        // Also drops the launch criteria from the review controller and resets the shared
        // ChatBadgeFactory instance.
        LineCastApp.getReviewController().cancelTrigger(ReviewTrigger.LAUNCH);

        ButterKnife.unbind(this);

        ChatBadgeFactory.resetInstance();

        super.onDestroyView();
    }

    /**
     * Registered for the user-present and screen-off broadcasts only while resumed. On unlock it
     * resumes the current player, if there is one, provided the fragment is alive and the keyguard
     * no longer restricts input.
     */
    private final ScreenStateReceiver keyguardReceiver = new ScreenStateReceiver() {
        @Override
        protected void onUserPresent() {
            if (!ComponentUtils.isFragmentAlive(PlayerContainerFragment.this)) {
                return;
            }

            KeyguardManager keyguardManager = (KeyguardManager) getActivity().getSystemService(Context.KEYGUARD_SERVICE);
            if (!keyguardManager.inKeyguardRestrictedInputMode()) {
                AppLogger.log("KeyGuardReceiver", "onUserPresent");

                if (playerFragment != null) {
                    playerFragment.resumePlay();
                }
            }
        }

        @Override
        protected void onScreenOff() {
            AppLogger.log("KeyGuardReceiver", "onScreenOff");
        }
    };

    @Override
    public void onPause() {
        // A single unregister call removes both filters registered in onResume. The catch covers
        // pauses where registration never happened because the activity was null.
        ScreenStateReceiver receiver = this.keyguardReceiver;
        Context activity = getActivity();
        if (activity != null) {
            try {
                activity.unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
                // receiver was not registered
            }
        }
        // The keyboard is hidden and its detector stopped on every pause.
        KeyboardUtils.hideKeyboard(getActivity());

        keyboardDetector.stop();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        ScreenStateReceiver receiver = this.keyguardReceiver;
        Context activity = getActivity();
        if (activity != null) {
            // The same receiver is registered twice, once for each broadcast action; onPause
            // removes both registrations.
            activity.registerReceiver(receiver, new IntentFilter("android.intent.action.USER_PRESENT"));
            activity.registerReceiver(receiver, new IntentFilter("android.intent.action.SCREEN_OFF"));
        }

        keyboardDetector.start();
    }

    /**
     * Ready only when a page has been selected and that page's player reports itself ready.
     */
    @Override
    public final boolean isReady() {
        LineCastApp.getSession();
        PlayerFragment playerFragment = this.playerFragment;
        return playerFragment != null && playerFragment.isReady();
    }

    /**
     * Records the pager's page position so that firstPageChecker can read it.
     */
    @Override
    public final void onPagePositionChanged(int pagePosition) {
        this.pagePosition = pagePosition;
    }

    private int pagePosition;

    /**
     * Visible only while the pager sits on page position 0.
     */
    Condition firstPageChecker = new Condition() {
        @Override
        public boolean isVisible() {
            return pagePosition == 0;
        }
    };

    /**
     * pagePosition indexes the adapter's fragments and position indexes its items, so the two can
     * differ.
     */
    @Override
    public void onStreamPageSelected(int pagePosition, int position) {
        AppLogger.log(FRAGMENT_TAG, "onPageSelected:" + pagePosition + " realPosition:" + position);

        // Before switching, a stream that is not on air has its player position saved by stream id
        // so bindFragment can resume it later; live streams are never saved. In stream mode the
        // switch also posts a FindNextStream UserPopupEvent.
        if (selectedIndex != -1) {
            P7Stream currTarget = streamPagerAdapter.items.get(selectedIndex);
            if (!currTarget.isOnAir()) {
                // * this source code is saving position when unselected.
                if (playerFragment != null && playerFragment.commonPlayer != null) {
                    Long position_ = playerFragment.commonPlayer.getCurrentPosition();
                    if (position_ != null) positionByStreamId.put(currTarget.getStreamId(), position_);
                }
            }

            if (!hasProgramId()) {
                EventBus.getDefault().post(new UserPopupEvent("FindNextStream", null, null));
            }
        }

        selectedIndex = position;
        PlayerFragment selectedPage = (PlayerFragment) streamPagerAdapter.fragments.get(pagePosition);
        P7Stream selectedStream = streamPagerAdapter.items.get(selectedIndex);

        // Both the args field and the arguments Bundle are updated, so a recreated fragment
        // reopens on the stream that is selected now.
        if (!TextUtils.equals(selectedStream.getStreamId(), args.streamId)) {
            args.startPosition = 0;
            args.playHighlight = false;
        }
        args.selectStream(selectedStream);
        Bundle args = getArguments();
        if (args != null) {
            args.putSerializable("arg_stream", this.args.stream);
            args.putString("arg_stream_id", this.args.streamId);
            args.putLong("arg_start_position", this.args.startPosition);
            args.putBoolean("arg_play_highlight", this.args.playHighlight);
        }

        // Rebinding the selected page resolves its start position again, including any position
        // saved a moment ago.
        streamPagerAdapter.factory.bindFragment(selectedPage, selectedStream);

        // deselect every other page
        for (Fragment pagerFragment : streamPagerAdapter.fragments.values()) {
            if (!selectedPage.equals(pagerFragment)) {
                ((PlayerFragment) pagerFragment).deselect();
            }
        }

        // The selected page becomes playerFragment and also the pager's touch-event skip checker.
        playerFragment = selectedPage;

        playerViewPager.setTouchEventSkipChecker(playerFragment);
        // select and the channel info are posted, so they run after the current selection pass.
        // In program mode the info reaches the player only if the play-info response has already
        // stored it.
        playerViewPager.post(new Runnable() {
            @Override
            public void run() {
                playerFragment.select();

                if (hasProgramId()) {
                    if (programPlayInfo == null) {
                        AppLogger.warn("empty ChannelProgramPlayInfo..");
                    } else {
                        playerFragment.onChannelPlayInfoLoaded(programPlayInfo);
                    }
                }
            }
        });
    }

    /**
     * Re-requests play info for the current program. loadProgramInfo ignores the call once the
     * program is known to be finished.
     */
    public final void reload() {
        loadProgramInfo(programId);
    }

    private void loadProgramInfo(String program_id) {
        // Once a FINISHED status has been stored, no further requests are sent, so both reload and
        // the first load stop here.
        if (programPlayInfo != null && programPlayInfo.getProgramStatus() == ProgramStatus.FINISHED) {
            return;
        }

        programLoadingView.setVisibility(View.VISIBLE);

        ChannelService2.getProgramPlayInfo2(program_id, new ApiCallback3<ResultContainer<ChannelProgramPlayInfoView>>(getActivity()) {
            @Override
            public void onSuccess(ResultContainer<ChannelProgramPlayInfoView> result) {
                hideLoading();

                // channel is replaced with the channel from this response, even when a ProgramView
                // argument supplied one earlier.
                programPlayInfo = result.getResult();

                channel = PlayerContainerFragment.this.programPlayInfo.getChannelWithFollowing().getChannel();

                ViewerPlayInfoView playInfo = programPlayInfo.getPlayInfo();
                ProgramStatus status = programPlayInfo.getProgramStatus();

                // The pager always gets exactly one item: the play info's stream, or an empty
                // placeholder stream when there is no play info.
                ArrayList<P7Stream> items = new ArrayList<>();
                if (playInfo == null) {
                    items.add(new P7StreamView());

                } else {
                    P7Stream s = playInfo.getStream();
                    items.add(s);
                }

                // ING and WAIT feed the pager and FINISHED shows the finished screen; any other
                // status only hides the loading view.
                switch (status) {
                    case ING:
                    case WAIT:
                        streamPagerAdapter.setItems(items);
                        // On the first load this builds the pager, whose posted selection then
                        // passes programPlayInfo to the new player. On a reload the info goes
                        // straight to the existing player instead.
                        if (playerFragment == null) {
                            setupPager();
                        } else {
                            if (programPlayInfo == null) {
                                AppLogger.warn("empty ChannelProgramPlayInfo..");
                            } else {
                                playerFragment.onChannelPlayInfoLoaded(programPlayInfo);
                            }
                        }
                        break;

                    case FINISHED:
                        // The player's thumbnail is handed to the end screen and cleared on the
                        // player, so only the end screen keeps that bitmap.
                        Bitmap snapshot = null;
                        if (playerFragment != null) {
                            snapshot = playerFragment.thumbnail;
                            playerFragment.thumbnail = null;
                        }

                        String profileImageUrl = programPlayInfo.getChannelWithFollowing().getChannel().getProfileImageUrl();
                        programResultContainer.setVisibility(View.VISIBLE);

                        // channel was set from this same response above, so it is non-null here.
                        FinishedProgramFragment finishedProgramFragment = FinishedProgramFragment.newInstance(profileImageUrl, snapshot, channel.getChannelId());
                        // commitAllowingStateLoss lets the replace go through even if the response
                        // arrives after the activity has saved its state.
                        getChildFragmentManager().beginTransaction().replace(R.id.program_result_container, finishedProgramFragment).commitAllowingStateLoss();
                        break;
                }
            }

            private void hideLoading() {
                programLoadingView.setVisibility(View.GONE);
            }

            @Override
            public boolean onNotFound() {
                showEndMessage(getString(R.string.linelivede_error_title_unavailable),
                        getString(R.string.player_error_no_broadcast));
                return true; // handled
            }

            @Override
            public boolean onApiError(ApiError error) {
                showEndMessage(getString(R.string.linelivede_error_title_unavailable), error.getMessage());
                return true; // handled
            }

            @Override
            public void onFailure(Throwable error) {
                // Any failure that does not reach the handlers above shows an error message and
                // closes the whole screen.
                hideLoading();

                DialogHelper.showMessage(ErrorMessages.stringResForError(error));
                AppNavigator.closeScreen(getActivity());
            }

            // Uses the same thumbnail hand-off as the FINISHED case, but shows an end screen with
            // a title and a message.
            private void showEndMessage(String title, String message) {
                hideLoading();
                Bitmap snapshot = null;
                if (playerFragment != null) {
                    snapshot = playerFragment.thumbnail;
                    playerFragment.thumbnail = null;
                }

                programResultContainer.setVisibility(View.VISIBLE);
                EndWithMessageFragment endWithMessageFragment = EndWithMessageFragment.newInstance(snapshot, null, title, message, false);
                getChildFragmentManager().beginTransaction().replace(R.id.program_result_container, endWithMessageFragment).commitAllowingStateLoss();
            }
        });
    }

    /**
     * True for any non-empty id; null and empty both mean stream mode.
     */
    public boolean hasProgramId() {
        return !TextUtils.isEmpty(programId);
    }

    /**
     * Null until the channel is known, either from the ProgramView argument or from the play-info
     * response.
     */
    @Nullable
    public String getChannelId() {
        if (channel == null) {
            return null;
        }
        return channel.getChannelId();
    }

    /** property 'playArguments', 'isShownSoftKeyboard' 를 다른 프래그먼트에서 접근할 때 사용 */
    @Nullable
    public PlayArguments getPlayArguments() {
        return args;
    }

    public void setPlayArguments(@Nullable PlayArguments p) {
        args = p;
    }

    @Override
    public void execute() {
        // Hides the current player's comment input, if a page has been selected.
        if (playerFragment != null) playerFragment.hideCommentInput();
    }

    /**
     * Plain holder of launch parameters. toBundle writes the same keys that onCreate reads back.
     */
    public final static class PlayArguments {
        public ArrayList<P7Stream> streams;
        public P7Stream stream;
        public String streamId;
        public ProgramView program;
        public String programId;
        public long startPosition;
        public boolean playHighlight;
        public String previousScreenName;
        public String inviteeAsHost;
        public HashMap<String, P7Stream> pkMap;

        public boolean fromPip;

        public PlayArguments() {
        }

        /**
         * Keeps stream and streamId in step. s must not be null, because its id is read at once.
         */
        public PlayArguments selectStream(P7Stream s) {
            stream = s;
            streamId = stream.getStreamId();
            return this;
        }

        public Bundle toBundle() {
            Bundle bundle = new Bundle();

            // Serializable fields are written only when set, while strings and primitives are
            // always written, null strings included.
            if (this.stream != null) {
                bundle.putSerializable("arg_stream", stream);
            }

            if (this.streams != null) {
                bundle.putSerializable("arg_streams", streams);
            }

            if (this.program != null) {
                bundle.putSerializable("arg_program", program);
            }

            bundle.putString("arg_program_id", programId);
            bundle.putString("arg_stream_id", streamId);

            bundle.putLong("arg_start_position", startPosition);
            bundle.putBoolean("arg_play_highlight", playHighlight);
            bundle.putString("arg_previous_screen_name", previousScreenName);
            bundle.putSerializable("arg_pk_map", pkMap);
            bundle.putString("arg_invitee_as_host", inviteeAsHost);
            bundle.putBoolean("arg_from_pip", fromPip);

            return bundle;
        }
    }

    public class PlayerViewHolder {

        public class BackButtonListener implements View.OnClickListener {
            @Override
            public void onClick(View view) {
                // Does nothing when the fragment is no longer attached, since activity is then
                // null.
                if (getActivity() != null) getActivity().onBackPressed();
            }
        }
    }

    /**
     * Returns true for every position pair, so every page change is treated as skipped.
     */
    public static class AlwaysSkipCheck implements CustomVerticalLoopViePager.PageChangeListener {
        @Override
        public boolean isSkip(int x, int y) {
            return true;
        }
    }

    /**
     * Set once a channel's program has ended and the player waits for the next one.
     */
    private boolean channelWaiting;

    /**
     * In program mode, true while the channel has no running program: the loaded program is still
     * waiting to start, or the player has gone back to waiting after a program ended.
     */
    public final boolean isWaitingForChannel() {
        if (!hasProgramId()) {
            return false;
        }
        return channelWaiting
                || (programPlayInfo != null && programPlayInfo.getProgramStatus() == ProgramStatus.WAIT);
    }

    /**
     * Called by the player when the channel's program ends and it shows its waiting state.
     */
    public final void showChannelWaiting() {
        channelWaiting = true;
    }

    /**
     * The pager's scroll state, registered with the pager in setupPager.
     */
    final ViewPagerDrawState viewPagerDrawState = new ViewPagerDrawState();

    static final class ViewPagerDrawState implements ViewPager.OnPageChangeListener {
        private int state = ViewPager.SCROLL_STATE_IDLE;

        /**
         * True while the pager is neither dragged nor settling.
         */
        final boolean isIdle() {
            return state == ViewPager.SCROLL_STATE_IDLE;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            this.state = state;
        }
    }

    /**
     * Keeps the program's share URL on the container once it arrives, then shares it with the
     * author and title given by the player.
     */
    static final class ShareUrlCallback extends ApiCallback3<ResultContainer<UrlView>> {
        final PlayerContainerFragment containerFragment;
        final String author;
        final String title;

        ShareUrlCallback(PlayerContainerFragment containerFragment, Activity caller, String author, String title) {
            super(caller);
            this.containerFragment = containerFragment;
            this.author = author;
            this.title = title;
        }

        @Override
        public void onSuccess(ResultContainer<UrlView> reply) {
            containerFragment.urlInfo = reply.getResult();
            ShareHelper.share(containerFragment.getContext(), author, title, containerFragment.urlInfo.getUrl());
        }
    }

    /**
     * The container's callback held by a player page; no member of it is called.
     */
    public interface Callback {
    }
}
