/*
 * Runs the sticker, filter and voice-effect picker that sits in a sliding-up panel during a
 * broadcast or a guest call. onCreateView wires three child list fragments to a private EventBus,
 * and their click events come back to the @Subscribe handlers here. onActivityCreated then takes
 * the camera-effect service, the live service and the FilterStickerListener from whichever host
 * holds the fragment; selection methods that find a service still null run that lookup again.
 * Sticker taps pass through download, expiry and selection checks, and a PK sticker can take over
 * for a while, with the user's own choice stored for restoreStickerFromPK. Voice effects also
 * decide mic-to-earphone routing, which a headset receiver registered in onResume and removed in
 * onPause recomputes.
 */
package com.linecorp.linecast.p7creator;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.google.android.material.tabs.TabLayout;
import com.linecorp.linecast.apiclient.p7model.PlayInfoView;
import com.linecorp.linecast.apiclient.p7model.SendVoiceEffectRequest;
import com.linecorp.linecast.apiclient.p7model.enums.LiveMode;
import com.linecorp.linecast.apiservice.VoiceEffectService;
import com.linecorp.linecast.logging.Logger;
import com.linecorp.linecast.p7creator.filtersticker.FilterListFragment;
import com.linecorp.linecast.p7creator.filtersticker.FilterPlaceholder;
import com.linecorp.linecast.p7creator.filtersticker.FilterStickerPack;
import com.linecorp.linecast.p7creator.filtersticker.FilterType;
import com.linecorp.linecast.p7creator.filtersticker.StickerListFragment;
import com.linecorp.linecast.p7creator.filtersticker.TabState;
import com.linecorp.linecast.util.FragmentUtils;
import com.linecorp.linecast.p7creator.pk.CreatorPrefs;
import com.linecorp.linecast.p7creator.pk.TimeFormatter;
import com.linecorp.linecast.p7creator.testing.TestRecordingLayerFragment;
import com.linecorp.linecast.prototype.VoiceEffectListFragment;
import com.linecorp.linecast.prototype.VoiceEffectPrefs;
import com.linecorp.linecast.ui.common.UiUtil;
import com.linecorp.linecast.ui.p7player.PlayerFragment;
import com.linecorp.linecast.ui.p7player.guestcall.GuestCallFragment;
import com.linecorp.linecast.util.DisplayUtil;
import com.linecorp.linecast.util.image.CircleBorderTransformation;
import com.linecorp.linecast.util.image.ImageLoader;
import com.linecorp.live.R;
import com.linecorp.yuki.base.android.DebugLog;
import com.linecorp.yuki.camera.effect.android.CommonCameraEffectService;
import com.linecorp.yuki.camera.effect.android.StickerDownloadListener;
import com.linecorp.yuki.camera.effect.android.model.StickerItem;
import com.linecorp.yuki.content.android.sticker.YukiSticker;
import com.linecorp.yuki.content.android.sticker.YukiStickerCategory;
import com.linecorp.yuki.live.android.YukiLiveService;
import com.linecorp.yuki.live.android.audio.AudioEngine;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import rx.SingleSubscriber;

public class BroadCastingFilterStickerFragment extends BaseFragment implements StickerDownloadListener,
        SlidingUpPanelLayout.PanelSlideListener {

    /**
     * Implemented by the host that initYukiService finds: either the broadcasting activity or the
     * guest call under a PlayerFragment. The tab handlers and the filter and voice selection paths
     * call it, and selectFilter skips onFilterSelected when it applies a filter with init set to
     * true.
     */
    public interface FilterStickerListener {
        void onFilterSelected(FilterType filter);

        void onFilterTabSelected();

        void onVoiceEffectSelected(String voiceType);

        void onStickerTabSelected();

        void onVoiceTabSelected();
    }

    public static final String TAG = "BroadCastingFilterStickerFragment";

    /**
     * Each ordinal is also the tab's position in tabLayout. onCreateView adds the tabs at these
     * ordinals, and the tab listener maps a position back with values(), so the constant order
     * must match the tab order. NONE has no tab; showFilterStickerLayout uses it to keep the
     * current tab.
     */
    public enum TabType {
        STICKER, FILTER, VOICE, NONE
    }

    /**
     * Scoped to this fragment instance, so the headphone toast appears once, for the first effect
     * other than the none effect.
     */
    private boolean shownVoiceToast=false;
    public String getLastVoiceType() {
        return lastVoiceType;
    }

    @NonNull
    EventBus uiEventBus;

    @Nullable
    ViewGroup stickerFilterSelector;

    @Nullable
    StickerListFragment stickerListFragment;

    @Nullable
    FilterListFragment filterListFragment;

    @Nullable
    VoiceEffectListFragment voiceEffectListFragment;

    private ViewGroup audioTabContainer;

    @Nullable
    SlidingUpPanelLayout slideContainer;

    @Nullable
    ViewGroup slideMainContainer;

    @Nullable
    ViewGroup slideDragContainer;

    @Nullable
    ViewGroup slideDragDirectionButtonContainer;

    @Nullable
    LinearLayout slideDragView;

    @Nullable
    TabLayout tabLayout;

    @Nullable
    ImageView stickerIcon;

    @Nullable
    ImageView filterIcon;

    @Nullable
    ImageView voiceIcon;

    @Nullable
    ImageView stickerNewIcon;

    @Nullable
    ImageView filterBottomIcon;

    @Nullable
    ImageView stickerBottomIcon;

    @Nullable
    ImageView voiceBttomIcon;

    @Nullable
    ImageView voiceNewIcon;

    @Nullable
    private TextView slidingTextView;

    @Nullable
    private ViewGroup reverseTextGuideLay;
    /**
     * Posted by showReverseTextGuide with a 5-second delay and removed by hideReverseTextGuide, so
     * a hide that is still pending does not fire after the guide was closed by hand.
     */
    private Runnable reverseTextHideRunnable = new Runnable() {
        @Override
        public void run() {
            reverseTextGuideLay.setVisibility(View.GONE);
        }
    };

    @Nullable
    private ViewGroup eventStickerPopRoot;

    @Nullable
    private ImageButton eventStickerPopClose;

    @Nullable
    private ImageView eventStickerPopImageView;

    @Nullable
    private TextView eventStickerPopDesc1;

    @Nullable
    private TextView eventStickerPopDesc2;

    @Nullable
    private TextView eventStickerPopDesc3;

    @Nullable
    private ViewGroup eventStickerPopDownloadButton;

    @Nullable
    private ViewGroup deleteStickerPopRoot;

    @Nullable
    private ImageButton deleteStickerPopClose;

    @Nullable
    private TextView deleteStickerPopDesc;

    @Nullable
    private ViewGroup deleteStickerPopButton;

    /**
     * Non-null only while the filter-name slide animation runs. It works as a lock:
     * selectFilterWithAnimation ignores requests until onAnimationEnd sets it back to null.
     */
    private Animation slidingAnimation;

    @Nullable
    CommonCameraEffectService yukiCameraEffectService;

    @Nullable
    YukiLiveService yukiLiveService;

    /**
     * Set only by onChangedFaceSticker, so it holds what the effect service reports as applied, PK
     * stickers included, rather than what the list highlights. It may be null when nothing is
     * applied.
     */
    private StickerItem currentSelectSticker = null;

    /**
     * Holds sticker ids for which downloadStickerAsync returned false. A HashSet collapses
     * duplicate taps, but it keeps no order, so queued downloads do not start in tap order.
     */
    private HashSet<Integer> downloadQueue = new HashSet<>();
    /**
     * Unseen ids gathered in onDownloadedStickers and passed to markUserSeen when the sticker tab
     * is opened. Nothing here clears the list, so ids from each sticker-info load add up.
     */
    private ArrayList<Integer> newStickerIds = new ArrayList<>();

    @Nullable
    private FilterStickerListener filterStickerSelectedListener;

    /**
     * Set by showFilterStickerLayout just before it selects a tab in code. If that tab is already
     * current, TabLayout calls onTabReselected, and this flag makes it still notify the listener.
     * Both tab handlers reset it afterwards.
     */
    boolean isTabSelectedByPreview = false;

    public String lastVoiceType = VoiceEffectListFragment.NONE_SELECT_EFFECT; // default value

    @Override
    public void onDownloadStart(int stickerId) {
    }

    @Override
    public void onDownloadProgress(int stickerId, int percent, String message) {
        // A progress of 0 marks a sticker as idle, because isDownloading checks for progress above
        // 0. Storing a 0 report would let the cell be tapped again in mid-download; download()
        // sets 1 as the start marker instead.
        if (percent == 0) return;

        StickerItem item = stickerListFragment.getAdapter().getItemByStickerId(stickerId);
        item.sticker.setProgress(percent);
        updateStickerItem(item);
    }

    @Override
    public void onDownloadEnded(int stickerId, int result, String message) {
        Logger.log("yuki_log", "onDownloadEnded " + stickerId + " code " + result + " url " + message);
        // Progress goes back to 0 whatever the result code is, so the cell leaves the downloading
        // state and can be tapped again. After that, one queued id, if any, is started.
        StickerItem item = stickerListFragment.getAdapter().getItemByStickerId(stickerId);
        item.sticker.setProgress(0);
        updateStickerItem(item);
        downloadNextIfNeeded();
    }

    @Override
    public void onDownloadedStickers() {
        Logger.log("yuki_log", "onDownloadedStickers ");
        // Sticker info arrives here after requestStickerInfoAsync. The list is put in category
        // order, stickers that are expired and not downloaded are dropped, and the result replaces
        // the adapter contents. Unseen ids light the sticker tab's badge and are kept for
        // markUserSeen.
        List<StickerItem> items = getSortedStickers();
        items = getValidStickers(items);

        // Runs before getUnseenIds, which reads the same item list.
        stickerListFragment.getStickerManager().seedFirstLaunchIds(items);
        List<Integer> newItems = stickerListFragment.getStickerManager().getUnseenIds(items);
        if (!newItems.isEmpty()) {
            EventBus.getDefault().postSticky(new FilterPlaceholder());
            stickerNewIcon.setVisibility(View.VISIBLE);
            newStickerIds.addAll(newItems);
        }

        stickerListFragment.getAdapter().replaceItems(items);
        stickerListFragment.getAdapter().notifyDataSetChanged();
    }


    @Subscribe
    public void onChangedFaceSticker(@Nullable StickerItem stickerItem) {
        // The applied sticker is recorded even for PK pack ids, but the list selection does not
        // follow those. The list therefore keeps showing the user's own sticker while a PK sticker
        // is on screen. A null item is treated as id -1.
        this.currentSelectSticker = stickerItem;

        int stickerId = stickerItem == null ? -1 : stickerItem.stickerId;

        if (FilterStickerPack.containsId(stickerId)) {
            return;
        }

        // The old item is read before setSelectedStickerId moves the selection, so both the old
        // cell and the new cell are rebound and the old one loses its selected look.
        StickerItem oldItem = stickerListFragment.getAdapter().getItemByStickerId(stickerListFragment.getSelectedStickerId());
        stickerListFragment.setSelectedStickerId(stickerId);

        updateStickerItem(oldItem);
        updateStickerItem(stickerItem);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_broad_casting_sticker, container, false);

        // The private bus must exist before the child lists receive it below. The default-bus
        // registration here is undone in onDestroyView, so each view registers once.
        uiEventBus = new EventBus();
        EventBus.getDefault().register(this);

        stickerFilterSelector = (ViewGroup) view.findViewById(R.id.sticker_filter_selector);

        stickerListFragment = (StickerListFragment) getChildFragmentManager().findFragmentById(R.id.sticker_list);
        filterListFragment = (FilterListFragment) getChildFragmentManager().findFragmentById(R.id.filter_list);
        voiceEffectListFragment = (VoiceEffectListFragment)
                getChildFragmentManager().findFragmentById(R.id.voice_effect_list);
        audioTabContainer = (ViewGroup) view.findViewById(R.id.audio_tab_container);

        slideContainer = (SlidingUpPanelLayout) view.findViewById(R.id.sliding_layout);
        slideMainContainer = (ViewGroup) view.findViewById(R.id.main_content);
        slideDragContainer = (ViewGroup) view.findViewById(R.id.fragment_container);
        slideDragDirectionButtonContainer = (ViewGroup) view.findViewById(R.id.drag_direction_container);
        slideDragView = (LinearLayout) view.findViewById(R.id.dragView);

        // The child fragments come from the inflated layout, so they are found by id; each needs
        // the bus before it can post click events.
        stickerListFragment.setEventBus(uiEventBus);
        filterListFragment.setEventBus(uiEventBus);
        voiceEffectListFragment.setEventBus(uiEventBus);

        tabLayout = (TabLayout) view.findViewById(R.id.tabs);

        // Tabs are added at positions equal to the TabType ordinals, so getTabAt(ordinal) below
        // and values()[position] in the listener refer to the same tab. The sticker and voice tabs
        // carry a notification icon as their new-item badge; the filter tab has none.
        tabLayout.addTab(tabLayout.newTab()
                        .setCustomView(R.layout.tab_text_with_new_icon_item)
                        .setText(getString(R.string.liveglobal_startstream_tab_stickers))
                        .setIcon(R.drawable.live_common_notification)
                ,

                TabType.STICKER.ordinal());

        tabLayout.addTab(tabLayout.newTab()
                        .setCustomView(R.layout.tab_text_with_new_icon_item)
                        .setText(getString(R.string.liveglobal_startstream_tab_filters))
                ,
                TabType.FILTER.ordinal());

        tabLayout.addTab(tabLayout.newTab()
                        .setCustomView(R.layout.tab_text_with_new_icon_item)
                        .setText(getString(R.string.liveglobal_startstream_tab_voice))
                        .setIcon(R.drawable.live_common_notification)
                ,
                TabType.VOICE.ordinal());

        // Each tab's custom view holds three images looked up by id: android.R.id.icon for the new
        // badge, item_icon for the tab glyph and bottom_icon.
        stickerNewIcon = (ImageView) tabLayout.getTabAt(TabType.STICKER.ordinal()).getCustomView()
                .findViewById(android.R.id.icon);
        stickerIcon = (ImageView) tabLayout.getTabAt(TabType.STICKER.ordinal()).getCustomView()
                .findViewById(R.id.item_icon);
        filterIcon = (ImageView) tabLayout.getTabAt(TabType.FILTER.ordinal()).getCustomView()
                .findViewById(R.id.item_icon);
        voiceIcon = (ImageView) tabLayout.getTabAt(TabType.VOICE.ordinal()).getCustomView()
                .findViewById(R.id.item_icon);

        stickerIcon.setBackgroundResource(R.drawable.layer_sticker_selection);
        filterIcon.setBackgroundResource(R.drawable.layer_filter_selection);
        voiceIcon.setBackgroundResource(R.drawable.layer_voice_selection);

        voiceNewIcon = (ImageView) tabLayout.getTabAt(TabType.VOICE.ordinal()).getCustomView()
                .findViewById(android.R.id.icon);
        stickerBottomIcon = (ImageView) tabLayout.getTabAt(TabType.STICKER.ordinal()).getCustomView()
                .findViewById(R.id.bottom_icon);
        filterBottomIcon = (ImageView) tabLayout.getTabAt(TabType.FILTER.ordinal()).getCustomView()
                .findViewById(R.id.bottom_icon);
        voiceBttomIcon = (ImageView) tabLayout.getTabAt(TabType.VOICE.ordinal()).getCustomView()
                .findViewById(R.id.bottom_icon);

        voiceBttomIcon.setVisibility(View.VISIBLE);
        stickerBottomIcon.setVisibility(View.VISIBLE);
        filterBottomIcon.setVisibility(View.VISIBLE);
        voiceNewIcon.setVisibility(View.INVISIBLE);
        stickerNewIcon.setVisibility(View.INVISIBLE);
        stickerIcon.setSelected(true);
        filterIcon.setSelected(false);
        voiceIcon.setSelected(false);

        // The first tab added to an empty TabLayout is selected automatically. Because the
        // listener is attached afterwards, onTabSelected does not run for that first selection, so
        // the transaction below sets which list is visible at start.
        tabLayout.addOnTabSelectedListener(onTabSelectedListener);

        // A plain commit is used here, while the tab listener uses commitNow so that visibility
        // has changed before its callbacks and sticky events run.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.hide(filterListFragment);
        transaction.show(stickerListFragment);
        transaction.hide(voiceEffectListFragment);
        transaction.commit();


        slidingTextView = (TextView) view.findViewById(R.id.sliding_text_view);

        reverseTextGuideLay = (ViewGroup) view.findViewById(R.id.reverse_text_guide_message_lay);

        // Initialize event sticker popup
        eventStickerPopRoot = (ViewGroup) view.findViewById(R.id.event_sticker_pop_root);
        eventStickerPopClose = (ImageButton) view.findViewById(R.id.event_sticker_pop_close);
        eventStickerPopImageView = (ImageView) view.findViewById(R.id.event_sticker_pop_image);
        eventStickerPopDesc1 = (TextView) view.findViewById(R.id.event_sticker_pop_desc1);
        eventStickerPopDesc2 = (TextView) view.findViewById(R.id.event_sticker_pop_desc2);
        eventStickerPopDesc3 = (TextView) view.findViewById(R.id.event_sticker_pop_desc3);
        eventStickerPopDownloadButton = (ViewGroup) view.findViewById(R.id.event_sticker_pop_download_btn);

        // Initialize delete sticker popup
        deleteStickerPopRoot = (ViewGroup) view.findViewById(R.id.delete_sticker_pop_root);
        deleteStickerPopClose = (ImageButton) view.findViewById(R.id.delete_sticker_pop_close);
        deleteStickerPopDesc = (TextView) view.findViewById(R.id.delete_sticker_pop_desc);
        deleteStickerPopButton = (ViewGroup) view.findViewById(R.id.delete_sticker_pop_btn);

        uiEventBus.register(this);
        // The voice badge stays until the voice tab has been opened once; that tab's handler
        // stores the flag through updateShownVoiceEffectHistory.
        if (canShowRedDot()) {
            voiceNewIcon.setVisibility(View.VISIBLE);
        } else {
            voiceNewIcon.setVisibility(View.GONE);
        }
        slideContainer.addPanelSlideListener(this);
        // Only the direction-button container starts a drag, so touches inside the lists scroll
        // the lists instead of moving the panel.
        slideContainer.setDragView(slideDragDirectionButtonContainer);
        slideContainer.setCoveredFadeColor(Color.TRANSPARENT);
        // A tap on the area outside the panel collapses the panel if it is expanded, and in every
        // case passes the tap on to the host through closeWindow.
        slideContainer.setFadeOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (slideContainer.getPanelState() == PanelState.EXPANDED) {
                    slideContainer.setPanelState(PanelState.COLLAPSED);
                }
                closeWindow();
            }
        });

        slideDragDirectionButtonContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (slideContainer.getPanelState() == PanelState.COLLAPSED) {
                    slideContainer.setPanelState(PanelState.EXPANDED);
                } else if (slideContainer.getPanelState() == PanelState.EXPANDED) {
                    slideContainer.setPanelState(PanelState.COLLAPSED);
                }
            }
        });

        // Taps on the main content reach the host only when the panel is collapsed; in other panel
        // states they are ignored here.
        slideMainContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (slideContainer.getPanelState() != PanelState.COLLAPSED) {
                    return;
                }
                closeWindow();
            }
        });

        // The collapsed margin depends on dragView's measured height, so the listener waits for a
        // layout pass in which that height is not zero. It then removes itself and applies the
        // margin once.
        ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (slideDragView.getHeight() == 0) {
                    return;
                }
                slideContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                updateDragViewMargin(PanelState.COLLAPSED);
            }
        };

        slideContainer.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        return view;
    }

    @Override
    public void onDestroyView() {
        // This undoes both bus registrations and the tab listener set up in onCreateView, so
        // events cannot reach views that are being destroyed.
        uiEventBus.unregister(this);

        tabLayout.clearOnTabSelectedListeners();
        EventBus.getDefault().unregister(this);

        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs here because initYukiService needs the host activity or parent fragment and also
        // stickerListFragment, which onCreateView has already set.
        initYukiService();
    }

    @Override
    public void onPanelSlide(View panel, float slideOffset) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) slideDragContainer.getLayoutParams();
        // The bottom margin shrinks as the panel opens. For example, with dragView 600px and panel
        // height 200px, the margin is 400 at offset 0, 200 at offset 0.5 and 0 at offset 1.
        int margin = (int) ((slideDragView.getHeight() - slideContainer.getPanelHeight()) * (1 - slideOffset));
        layoutParams.bottomMargin = margin;
        slideDragContainer.requestLayout();
    }

    @Override
    public void onPanelStateChanged(View panel, PanelState previousState, PanelState newState) {
        updateDragViewMargin(newState);
    }

    /**
     * Sets the end values of the onPanelSlide formula for the two settled states. Any other state
     * keeps the current margin but still asks for a new layout.
     */
    private void updateDragViewMargin(PanelState panelState) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) slideDragContainer.getLayoutParams();
        if (panelState == PanelState.EXPANDED) {
            layoutParams.bottomMargin = 0;
        } else if (panelState == PanelState.COLLAPSED) {
            int margin = slideDragView.getHeight() - slideContainer.getPanelHeight();
            layoutParams.bottomMargin = margin;
        }
        slideDragContainer.requestLayout();
    }

    private void closeWindow() {
        // The two host checks are separate, so the tap goes to whichever host this fragment sits
        // in: the activity's handleTap or the player's toggleControls.
        if (getActivity() instanceof BroadCastingMainActivity) {
            ((BroadCastingMainActivity) getActivity()).handleTap();
        }
        if (getParentFragment() instanceof PlayerFragment) {
            ((PlayerFragment) getParentFragment()).toggleControls();
        }
    }


    @Override
    public void onResume() {
        // Each resume registers a new headset receiver and applies the list's selected effect
        // again, so the live service state and the mic routing match the list after the app comes
        // back.
        initMicroPhoneState();
        selectVoiceEffect(voiceEffectListFragment.getSelectedEffect());
        super.onResume();
    }

    @Override
    public void onPause() {
        // onResume always assigns the field, so this removes the receiver that the matching resume
        // registered. The field is not cleared, and the next onResume replaces it.
        if (microPhoneSetReceiver != null) {
            getContext().unregisterReceiver(microPhoneSetReceiver);
        }
        super.onPause();
    }

    /**
     * Both registered actions land here, but only ACTION_HEADSET_PLUG recomputes isMicPhoneLinked.
     * Any other action, such as a Bluetooth connection change, reapplies routing with the previous
     * linked value.
     */
    public final class MicroPhoneSetReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
                boolean isBluetoothHeadsetConnected = false;
                boolean isHeadsetPlugged = false;
                // Bluetooth headset state is read again on each wired plug event. With no adapter,
                // or a state other than connected, the Bluetooth side counts as not connected.
                BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if (mBluetoothAdapter != null
                        && BluetoothProfile.STATE_CONNECTED == mBluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET)) {
                    isBluetoothHeadsetConnected = true;
                } else if (mBluetoothAdapter != null
                        && BluetoothProfile.STATE_DISCONNECTED == mBluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET)) {
                    isBluetoothHeadsetConnected = false;
                }

                // A missing state extra, or any value other than 1, leaves isHeadsetPlugged false.
                if (intent.hasExtra("state") && intent.getIntExtra("state", 0) != 0) {
                    if (intent.getIntExtra("state", 0) == 1) {
                        //如果state为1表示连接
                        isHeadsetPlugged = true;
                    }
                }

                // The mic counts as linked if a wired headset is plugged in or a Bluetooth headset
                // is connected.
                if (!isBluetoothHeadsetConnected && !isHeadsetPlugged) {
                    isMicPhoneLinked = false;
                } else {
                    isMicPhoneLinked = true;
                }
            }
            // The voice effect counts as enabled whenever lastVoiceType is not the none effect.
            updateYukiliveServiceMicroPhone(isMicPhoneLinked, !lastVoiceType.equals(VoiceEffectListFragment.NONE_SELECT_EFFECT), isTestRecorder);
        }
    }

    private void initMicroPhoneState() {
        microPhoneSetReceiver = new MicroPhoneSetReceiver();
        IntentFilter filter = new IntentFilter();
        // Raw action strings are registered; the receiver's check compares against
        // Intent.ACTION_HEADSET_PLUG, and the first string matches that constant.
        filter.addAction("android.intent.action.HEADSET_PLUG");
        filter.addAction("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED");

        getContext().registerReceiver(microPhoneSetReceiver, filter);
    }

    private boolean canShowRedDot() {
        // Returns true until markVoiceEffectPrefixShown has stored the flag; after that the voice
        // badge stays hidden.
        if (VoiceEffectPrefs.isVoiceEffectPrefixShown()) {
            return false;
        }
        return true;
    }

    private void updateShownVoiceEffectHistory() {
        VoiceEffectPrefs.markVoiceEffectPrefixShown();
    }

    /**
     * Maps the tab position back to a TabType. Each branch hides the other two lists, shows one
     * list and commits at once, then updates badges and tells the listener. The listener comes
     * from initYukiService, so a selection must happen after onActivityCreated and before
     * onDetach.
     */
    private TabLayout.OnTabSelectedListener onTabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(final TabLayout.Tab tab) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

            switch (TabType.values()[tab.getPosition()]) {
                case STICKER:
                    transaction.hide(filterListFragment);
                    transaction.show(stickerListFragment);
                    transaction.hide(voiceEffectListFragment);
                    transaction.commitNow();

                    stickerBottomIcon.setVisibility(View.VISIBLE);
                    stickerNewIcon.setVisibility(View.GONE);

                    // Opening the sticker tab marks every collected new id as seen, so the manager
                    // will not report them as unseen again.
                    stickerListFragment.getStickerManager().markUserSeen(newStickerIds);
                    filterStickerSelectedListener.onStickerTabSelected();

                    EventBus.getDefault().postSticky(new TabState(TabState.Tab.STICKLIST));

                    break;
                case FILTER:
                    transaction.hide(stickerListFragment);
                    transaction.show(filterListFragment);
                    transaction.hide(voiceEffectListFragment);
                    transaction.commitNow();

                    filterBottomIcon.setVisibility(View.VISIBLE);

                    filterStickerSelectedListener.onFilterTabSelected();

                    break;
                case VOICE:
                    transaction.hide(stickerListFragment);
                    transaction.hide(filterListFragment);
                    transaction.show(voiceEffectListFragment);
                    transaction.commitNow();

                    voiceNewIcon.setVisibility(View.GONE);
                    voiceBttomIcon.setVisibility(View.VISIBLE);
                    // Opening the voice tab stores that the badge was shown, so canShowRedDot
                    // returns false from then on.
                    updateShownVoiceEffectHistory();

                    EventBus.getDefault().postSticky(new TabState(TabState.Tab.VOICELIST));
                    filterStickerSelectedListener.onVoiceTabSelected();

                    break;
            }

            // Clearing the flag here means only a reselect that directly follows a programmatic
            // selection in showFilterStickerLayout sees it set.
            isTabSelectedByPreview = false;
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            // Hides the bottom icon of the tab being left, so only the selected tab shows it.
            switch (TabType.values()[tab.getPosition()]) {
                case STICKER:
                    stickerBottomIcon.setVisibility(View.INVISIBLE);
                    break;
                case FILTER:
                    filterBottomIcon.setVisibility(View.INVISIBLE);
                    break;
                case VOICE:
                    voiceBttomIcon.setVisibility(View.INVISIBLE);
                    break;
            }
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
            // Reselecting gives no onTabSelected, so the sticker and filter tabs notify the
            // listener here only when showFilterStickerLayout started the reselect. Reselecting
            // the voice tab never notifies it.
            switch (TabType.values()[tab.getPosition()]) {
                case STICKER:
                    stickerBottomIcon.setVisibility(View.VISIBLE);
                    stickerNewIcon.setVisibility(View.GONE);
                    if (isTabSelectedByPreview) {
                        filterStickerSelectedListener.onStickerTabSelected();
                    }
                    break;
                case FILTER:

                    filterBottomIcon.setVisibility(View.VISIBLE);

                    if (isTabSelectedByPreview) {
                        filterStickerSelectedListener.onFilterTabSelected();
                    }
                    break;
                case VOICE:
                    voiceNewIcon.setVisibility(View.GONE);
                    voiceBttomIcon.setVisibility(View.VISIBLE);
                    break;
            }

            isTabSelectedByPreview = false;
        }
    };

    private void initYukiService() {
        // The broadcaster path takes both services from the recorder manager and uses the activity
        // as listener. The guest path takes the live service from the guest call under the
        // PlayerFragment parent, gets the camera-effect service from it, and uses the guest call
        // as listener. Any other host throws.
        if (getActivity() instanceof BroadCastingMainActivity) {
            yukiLiveService = getRecorderManager().getLiveService();
            yukiCameraEffectService = getRecorderManager().getCameraEffectService();
            // The host must implement FilterStickerListener, or this cast throws
            // ClassCastException.
            filterStickerSelectedListener = (FilterStickerListener) getActivity();
        } else if (getParentFragment() instanceof PlayerFragment) {
            yukiLiveService=GuestCallFragment.findGuestCall((PlayerFragment) getParentFragment()).yukiLiveService;
            yukiCameraEffectService = (CommonCameraEffectService) yukiLiveService.getCameraEffectService();
            filterStickerSelectedListener = (FilterStickerListener) GuestCallFragment.findGuestCall((PlayerFragment) getParentFragment());
        } else {
            throw new RuntimeException("iniYukiService error");
        }

        stickerListFragment.setYukiCameraEffectService(yukiCameraEffectService);
        // This fragment becomes the download listener before sticker info is requested, so results
        // from requestStickerInfoAsync reach onDownloadedStickers here.
        yukiCameraEffectService.stickerDownloadListener = this;
        yukiCameraEffectService.getStickerService().requestStickerInfoAsync();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Removes this fragment as download listener and drops the service references, so
        // callbacks from the service stop reaching a detached fragment.
        if (yukiCameraEffectService != null) {
            yukiCameraEffectService.stickerDownloadListener = null;
            yukiLiveService=null;
            yukiCameraEffectService = null;
            filterStickerSelectedListener = null;
            stickerListFragment.setYukiCameraEffectService(null);
        }
    }

    @Override
    protected void onAttachToContext(Context context) {
    }

    public boolean isStickerModuleAvailable() {
        // An empty adapter means sticker info has not loaded yet. The method asks for it again and
        // returns false, so the caller can try again once onDownloadedStickers has filled the
        // list.
        if (stickerListFragment.getAdapter().getItemCount() == 0) {
            yukiCameraEffectService.getStickerService().requestStickerInfoAsync();
            return false;
        }
        return true;
    }

    public void selectDefaultFilter() {
        // With init set to true the default filter is applied without calling onFilterSelected.
        selectFilter(FilterType.defaultFilter, true);
    }

    public void selectFilter(String label) {
        // Applies the first filter whose label matches; a label that matches none changes nothing.
        for (FilterType filter : FilterListFragment.FILTERS) {
            if (TextUtils.equals(filter.label, label)) {
                selectFilter(filter);
                break;
            }
        }
    }

    private void selectFilter(FilterType filter) {
        selectFilter(filter, false);
    }

    /**
     * Marks the filter in the list and returns if the list ends up with no selection or no camera
     * service is available. Otherwise it refreshes and scrolls the list, then applies the filter
     * by its position in FILTERS, so that position is the index the service receives.
     */
    private void selectFilter(FilterType filter, boolean init) {
        if (!FragmentUtils.isAlive(this)) {
            return;
        }

        filterListFragment.setSelectedFilter(filter);
        if (filterListFragment.getSelectedFilter() == null || yukiCameraEffectService == null) {
            return;
        }

        filterListFragment.getRecyclerView().getAdapter().notifyDataSetChanged();
        filterListFragment.getRecyclerView().smoothScrollToPosition(FilterListFragment.FILTERS.indexOf(filter));

        if (yukiCameraEffectService == null) {
            initYukiService();
        }
        yukiCameraEffectService.applyFilter(FilterListFragment.FILTERS.indexOf(filter), true);

        if (!init) {
            filterStickerSelectedListener.onFilterSelected(filter);
        }
    }

    public void flingFilter(boolean backward) {
        // In right-to-left layouts the direction is flipped, so a swipe moves to the neighbour
        // that appears on that side.
        if (DisplayUtil.isRtl(getContext())) {
            backward = !backward;
        }

        int currentPos = FilterListFragment.FILTERS.indexOf(filterListFragment.getSelectedFilter());
        int destinationPos = backward ? currentPos - 1 : currentPos + 1;

        // There is no wrap-around: from position 0 going backward the target is -1, and from the
        // last filter going forward it is size(); both targets are ignored.
        if (destinationPos < 0 || destinationPos >= FilterListFragment.FILTERS.size()) {
            return;
        }

        selectFilterWithAnimation(destinationPos);
    }

    /**
     * Ignores requests while an animation runs or when the target is already selected. It selects
     * the filter first, then slides the new filter's name across, choosing the slide direction
     * from whether the index goes down and whether the layout is right-to-left.
     */
    private void selectFilterWithAnimation(final int nextPage) {
        if (nextPage < 0 || nextPage > FilterListFragment.FILTERS.size()) {
            return;
        }

        if (slidingAnimation != null) {
            return;
        }

        int currentPage = FilterListFragment.FILTERS.indexOf(filterListFragment.getSelectedFilter());
        if (nextPage == currentPage) {
            return;
        }

        // The selection happens before the label is read below, so the sliding text shows the new
        // filter's name.
        selectFilter(FilterListFragment.FILTERS.get(nextPage));

        int animationRes;
        if (DisplayUtil.isRtl(getContext())) {
            // Example in a left-to-right layout: going from index 3 to 2 uses
            // slide_right_from_left_ani, and from 3 to 4 uses slide_left_from_right_ani. A
            // right-to-left layout swaps the two.
            animationRes = nextPage < currentPage ? R.anim.slide_left_from_right_ani : R.anim.slide_right_from_left_ani;
        } else {
            animationRes = nextPage < currentPage ? R.anim.slide_right_from_left_ani : R.anim.slide_left_from_right_ani;
        }
        slidingAnimation = AnimationUtils.loadAnimation(getActivity(), animationRes);
        slidingAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                slidingAnimation = null;
                slidingTextView.setAlpha(0);
                slidingTextView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        slidingTextView.setText(filterListFragment.getSelectedFilter().labelRes);
        slidingTextView.setAlpha(1);
        slidingTextView.setVisibility(View.VISIBLE);
        slidingTextView.startAnimation(slidingAnimation);
    }

    public void selectSticker(int stickerId) {
        if (!FragmentUtils.isAlive(this)) {
            return;
        }

        // While a PK sticker is active, the user's pick is only stored as pendingSticker and
        // highlighted in the list; nothing is applied until restoreStickerFromPK. If the current
        // sticker is the LOSER pack, a toast explains that stickers cannot be used right now.
        if (hasPKSticker) {
            pendingSticker = stickerId;
            StickerItem oldItem = stickerListFragment.getAdapter().getItemByStickerId(stickerListFragment.getSelectedStickerId());
            StickerItem currentSticker = stickerListFragment.getAdapter().getItemByStickerId(stickerId);

            stickerListFragment.setSelectedStickerId(stickerId);

            updateStickerItem(oldItem);
            updateStickerItem(currentSticker);

            if (currentSelectSticker != null && currentSelectSticker.stickerId == FilterStickerPack.LOSER.priority) {
                UiUtil.showToast(getString(R.string.liveglobal_chat_toast_cantinsertstamprightnow));
            }

            return;
        }

        if (yukiCameraEffectService == null) {
            initYukiService();
        }

        // The empty sticker clears the face sticker here, then still goes through the lookup
        // below.
        if (stickerId == YukiSticker.getEmptySticker().getStickerId()) {
            yukiCameraEffectService.setFaceSticker((StickerItem) null);
        }

        if (stickerListFragment.getAdapter().getItemCount() == 0) {
            return;
        }

        // The adapter's item supplies the distortion and lettering flags, while the object that is
        // applied comes from the service's model list.
        StickerItem stickerItem = stickerListFragment.getAdapter().getItemByStickerId(stickerId);

        boolean contains = false;
        // selectCategory fills faceStickerModels for one category, so each category is loaded and
        // searched in turn until the id is found.
        for (YukiStickerCategory categoryItem : yukiCameraEffectService.stickerCategories) {
            yukiCameraEffectService.selectCategory(categoryItem);

            for (StickerItem item : yukiCameraEffectService.faceStickerModels) {
                if (item.stickerId == stickerId) {
                    if (stickerItem.adjustableDistortion) {
                        // Stickers the adapter marks as allowing adjustable distortion are applied
                        // with intensity 0.25.
                        item.sticker.setIntensity(0.25F);
                    }
                    yukiCameraEffectService.setFaceSticker(item);
                    contains = true;
                    break;
                }
            }
            if (contains) {
                break;
            }
        }
        // When the camera is mirrored, letters on a sticker show reversed, so the guide appears
        // and hides itself after 5 seconds.
        if (yukiCameraEffectService.isMirrored() && stickerItem.sticker.isLetterPresent()) {
            showReverseTextGuide();
        } else {
            hideReverseTextGuide();
        }
    }

    /**
     * Written by onCancelFaceSticker and cleared before each PK apply; applyPKSticker reads it to
     * decide on a retry.
     */
    @Nullable
    private Integer canceledStickerId = null;

    /**
     * The user's sticker to put back after a PK sticker; null means no sticker has been stored yet
     * for the current PK period.
     */
    @Nullable
    private Integer pendingSticker = null;

    /**
     * True from applyPKSticker until restoreStickerFromPK. While it is true, selectSticker only
     * records the user's picks.
     */
    private boolean hasPKSticker = false;

    public void applyPKSticker(FilterStickerPack filterStickerPack) {
        if (!FragmentUtils.isAlive(this)) {
            return;
        }

        // The pack's priority is compared with the applied sticker's id, so applying the pack
        // already on screen does nothing.
        if (hasPKSticker && currentSelectSticker != null
                && currentSelectSticker.stickerId == filterStickerPack.priority) {
            return;
        }

        if (yukiCameraEffectService == null) {
            initYukiService();
        }
        hasPKSticker = true;

        // Only the first pack in a PK period stores the user's sticker, so later packs keep it.
        // Example: the user wears sticker 1234, so pendingSticker becomes 1234; if the current
        // sticker is itself a pack id, the empty sticker id is stored instead.
        if (pendingSticker == null) {
            int currentSticker = currentSelectSticker == null ? -1 : currentSelectSticker.stickerId;
            pendingSticker = FilterStickerPack.containsId(currentSticker)
                    ? YukiSticker.getEmptySticker().getStickerId() : currentSticker;
        }

        canceledStickerId = null;
        // The apply is tried a second time only if the first call returned false and
        // onCancelFaceSticker had set canceledStickerId by the time that call returned.
        if (!yukiCameraEffectService.applyAssetSticker(filterStickerPack.assetPath, filterStickerPack.priority)
                && canceledStickerId != null) {
            yukiCameraEffectService.applyAssetSticker(filterStickerPack.assetPath, filterStickerPack.priority);
        }
    }

    @Override
    public void onCancelFaceSticker(int code) {
        canceledStickerId = code;
    }

    public void restoreStickerFromPK() {
        // The flag is cleared before selectSticker so the stored sticker takes the normal apply
        // path instead of being stored as pending again. applyPKSticker always sets pendingSticker
        // before it sets the flag, so the value is present here.
        if (hasPKSticker) {
            hasPKSticker = false;
            selectSticker(pendingSticker);
            pendingSticker = null;
        }
    }

    @Override
    public boolean processOnBack() {
        // Back is consumed only while the picker is visible, and it closes the picker.
        if (isFilterStickerShowing()) {
            hideFilterStickerLayout();
            return true;
        }
        return false;
    }

    public void showFilterStickerLayout(final TabType initialTab, boolean justShow) {
        if (!FragmentUtils.isAlive(this)) {
            return;
        }

        // In audio live mode, unless justShow is set, the voice tab is selected and the tab row is
        // swapped for the audio tab container.
        if (!justShow&&getRecorderManager().getLiveMode() != null
                && getRecorderManager().getLiveMode().equals(LiveMode.AUDIO)) {
            tabLayout.getTabAt(TabType.VOICE.ordinal()).select();
            tabLayout.setVisibility(View.GONE);
            audioTabContainer.setVisibility(View.VISIBLE);
        }

        switch (initialTab) {
            case STICKER:
                isTabSelectedByPreview = true;
                tabLayout.getTabAt(TabType.STICKER.ordinal()).select();

                EventBus.getDefault().postSticky(new TabState(TabState.Tab.STICKLIST));
                break;
            case NONE:
                // NONE keeps the current tab; if the sticker list is visible, the sticker tab's
                // badge, seen ids and TabState are updated as a tab switch would do, without
                // notifying the listener.
                if (stickerListFragment.isVisible()) {
                    stickerIcon.setSelected(true);
                    stickerNewIcon.setVisibility(View.GONE);
                    if (canShowRedDot()) {
                        voiceNewIcon.setVisibility(View.VISIBLE);
                    }

                    stickerListFragment.getStickerManager().markUserSeen(newStickerIds);

                    EventBus.getDefault().postSticky(new TabState(TabState.Tab.STICKLIST));
                }
                break;
            case FILTER:
                isTabSelectedByPreview = true;
                tabLayout.getTabAt(TabType.FILTER.ordinal()).select();
                break;
            case VOICE:
                isTabSelectedByPreview = true;
                tabLayout.getTabAt(TabType.VOICE.ordinal()).select();

                EventBus.getDefault().postSticky(new TabState(TabState.Tab.VOICELIST));
                break;
        }

        stickerFilterSelector.setVisibility(View.VISIBLE);
        slideContainer.setVisibility(View.VISIBLE);
    }

    public void hideFilterStickerLayout() {
        if (!FragmentUtils.isAlive(this)) {
            return;
        }

        // Besides hiding the picker, this collapses the panel and closes the reverse-text guide
        // and both popups, which also drops the popups' click listeners.
        stickerFilterSelector.setVisibility(View.GONE);
        slidingTextView.setVisibility(View.INVISIBLE);
        slideContainer.setVisibility(View.INVISIBLE);

        slideToSmallPanel();
        hideReverseTextGuide();
        hideDeleteStickerPopup();
        hideEventStickerPopup();
    }

    public boolean isFilterStickerShowing() {
        // The selector's visibility decides whether the picker counts as showing, and
        // processOnBack relies on it.
        return stickerFilterSelector.getVisibility() == View.VISIBLE;
    }

    /**
     * Taps on a cell still downloading are ignored. Tapping the applied sticker again removes it.
     * An undownloaded sticker opens the event popup or starts a download. A downloaded or empty
     * sticker opens the delete popup if expired, or else is applied and marked used.
     */
    private void onStickerClick(final StickerItem stickerItem) {
        hideDeleteStickerPopup();
        hideEventStickerPopup();

        if (isDownloading(stickerItem)) {
            return;
        }

        final boolean isEmpty = stickerItem.sticker.getStickerId() == YukiSticker.getEmptySticker().getStickerId();
        final boolean isDownloaded = isDownloaded(stickerItem);
        // expireAt 0 means no expiry; otherwise the sticker is expired once expireAt is before the
        // cached timestamp.
        final boolean isExpired = stickerItem.sticker.getExpireAt() > 0
                && stickerItem.sticker.getExpireAt() < CreatorPrefs.getCachedTimestamp();

        if (currentSelectSticker != null && stickerItem.stickerId == currentSelectSticker.stickerId) {
            if (!isEmpty) {
                selectSticker(YukiSticker.getEmptySticker().getStickerId());
                slideToSmallPanel();
            }

        } else {
            if (!isEmpty && !isDownloaded) {
                boolean isEventSticker = TextUtils.equals(stickerItem.sticker.getSubType(), "EVENT");
                if (isEventSticker) {
                    showEventStickerPopup(stickerItem);
                } else {
                    download(stickerItem);
                }
            } else {
                // Expired downloaded stickers stay in the list, because getValidStickers keeps
                // them, and they arrive here so they can be deleted rather than applied.
                if (isExpired) {
                    showDeleteStickerPopup(stickerItem);
                    return;
                }

                selectSticker(stickerItem.stickerId);
                slideToSmallPanel();
                if (!isEmpty) {
                    stickerListFragment.getStickerManager().markUsed(stickerItem.stickerId);
                }
            }
        }
    }

    private void showReverseTextGuide() {
        reverseTextGuideLay.setVisibility(View.VISIBLE);
        reverseTextGuideLay.postDelayed(reverseTextHideRunnable, 5 * 1000);
    }

    private void hideReverseTextGuide() {
        reverseTextGuideLay.removeCallbacks(reverseTextHideRunnable);
        reverseTextGuideLay.setVisibility(View.GONE);
    }

    /**
     * Listeners are bound to this sticker each time the popup opens, and hideDeleteStickerPopup
     * clears them so a later tap cannot act on an earlier sticker. Deleting removes the sticker
     * from both the service and the adapter.
     */
    private void showDeleteStickerPopup(final StickerItem stickerItem) {
        deleteStickerPopRoot.setVisibility(View.VISIBLE);

        String endDate = TimeFormatter.formatDate(
                "yyyy/MM/dd hh:mm a", stickerItem.sticker.getExpireAt());
        deleteStickerPopDesc.setText(getString(R.string.preview_sticker_eventsticker_todownload_limit_android, endDate));

        deleteStickerPopClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideDeleteStickerPopup();
            }
        });
        deleteStickerPopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Call delete sticker api
                yukiCameraEffectService.getStickerService().removeSticker(stickerItem.stickerId);
                stickerListFragment.getAdapter().removeItem(stickerItem);
                hideDeleteStickerPopup();
            }
        });
    }

    private void hideDeleteStickerPopup() {
        deleteStickerPopRoot.setVisibility(View.GONE);
        deleteStickerPopClose.setOnClickListener(null);
        deleteStickerPopButton.setOnClickListener(null);
    }

    /**
     * Shows the title, the description only if it is not empty, and the deadline only if expireAt
     * is set. The download button starts the download and closes the popup.
     */
    private void showEventStickerPopup(final StickerItem stickerItem) {
        eventStickerPopRoot.setVisibility(View.VISIBLE);
        ImageLoader.load(
                stickerItem.thumbnailUrl,
                0, 0,
                ImageLoader.ScaleType.FitCenter,
                new CircleBorderTransformation(getContext()),
                null,
                eventStickerPopImageView);
        eventStickerPopDesc1.setText(stickerItem.sticker.getTitle());

        if (!TextUtils.isEmpty(stickerItem.sticker.getDesc())) {
            eventStickerPopDesc2.setText(stickerItem.sticker.getDesc());
            eventStickerPopDesc2.setVisibility(View.VISIBLE);
        } else {
            eventStickerPopDesc2.setVisibility(View.GONE);
        }

        if (stickerItem.sticker.getExpireAt() > 0) {
            String endDate = TimeFormatter.formatDate(
                    "yyyy/MM/dd hh:mm a", stickerItem.sticker.getExpireAt());
            eventStickerPopDesc3.setText(getString(
                    R.string.preview_sticker_eventsticker_todownload_limit_android, endDate));
            eventStickerPopDesc3.setVisibility(View.VISIBLE);
        } else {
            eventStickerPopDesc3.setVisibility(View.GONE);
        }

        eventStickerPopClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideEventStickerPopup();
            }
        });
        eventStickerPopDownloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                download(stickerItem);
                hideEventStickerPopup();
            }
        });
    }

    private void hideEventStickerPopup() {
        // Clears the image request on the view so the next popup does not show the previous
        // sticker's thumbnail.
        Glide.clear(eventStickerPopImageView);
        eventStickerPopRoot.setVisibility(View.GONE);
        eventStickerPopClose.setOnClickListener(null);
        eventStickerPopDownloadButton.setOnClickListener(null);
    }

    /**
     * Rebinds only the visible row whose adapter position matches. A null item or the empty
     * sticker maps to position 0; a position no visible row has rebinds nothing, and that row
     * binds normally when it scrolls into view.
     */
    private void updateStickerItem(StickerItem stickerItem) {
        int position = 0;
        if (stickerItem != null && stickerItem.stickerId != YukiSticker.getEmptySticker().getStickerId()) {
            position = stickerListFragment.getAdapter().indexOfSticker(stickerItem);
        }

        int childCount = stickerListFragment.getRecyclerView().getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = stickerListFragment.getRecyclerView().getChildAt(i);
            StickerListFragment.StickerViewHolder viewHolder = (StickerListFragment.StickerViewHolder)
                    stickerListFragment.getRecyclerView().getChildViewHolder(view);
            if (viewHolder.getAdapterPosition() == position) {
                stickerListFragment.getAdapter().bindViewHolder(viewHolder, position);
            }
        }
    }

    private void download(StickerItem stickerItem) {
        // When the service does not accept the download right away, the id is queued. In both
        // cases progress is set to 1, so the cell shows as downloading and further taps are
        // ignored.
        if (!yukiCameraEffectService.getStickerService().downloadStickerAsync(stickerItem.stickerId)) {
            downloadQueue.add(stickerItem.stickerId);
        }

        stickerItem.sticker.setProgress(1);
        updateStickerItem(stickerItem);
    }

    private void downloadNextIfNeeded() {
        if (downloadQueue.isEmpty()) {
            return;
        }

        // Starts one queued download for each download that ends; the id leaves the queue whatever
        // downloadStickerAsync returns.
        int stickerId = downloadQueue.iterator().next();
        yukiCameraEffectService.getStickerService().downloadStickerAsync(stickerId);
        downloadQueue.remove(stickerId);
    }

    private boolean isDownloaded(StickerItem stickerItem) {
        return yukiCameraEffectService.getStickerService().isStickerDownloaded(stickerItem.stickerId);
    }

    private boolean isDownloading(StickerItem stickerItem) {
        return stickerItem.sticker.getProgress() > 0;
    }

    @Override
    public void onStickerNotFound(int i) {
    }

    @Override
    public void onRequestStickerInfoFailed(int stickerId) {
    }

    @NonNull
    private List<StickerItem> getSortedStickers() {

        // With no categories the service's model list is returned as it stands.
        if (yukiCameraEffectService.stickerCategories == null || yukiCameraEffectService.stickerCategories.isEmpty()) {
            return yukiCameraEffectService.faceStickerModels;
        }

        List<StickerItem> items = new ArrayList<>();

        Set<Integer> addedIds = new HashSet<>();
        // selectCategory loads each category's models into faceStickerModels. Items keep
        // model-list order within a category, and the first category wins for duplicates. Example:
        // A lists [5,7] with models 7,5 and B lists [7,9] with models 7,9, giving 7, 5, 9.
        for (YukiStickerCategory cagoryItem : yukiCameraEffectService.stickerCategories) {
            yukiCameraEffectService.selectCategory(cagoryItem);

            List<Integer> stickerIds = cagoryItem.getStickerIds();

            for (StickerItem item : yukiCameraEffectService.faceStickerModels) {
                int index = stickerIds.indexOf(item.stickerId);
                if (index == -1 || addedIds.contains(item.stickerId)) {
                    continue;
                }
                items.add(item);
                addedIds.add(item.stickerId);
            }
        }

        return items;
    }

    @NonNull
    private List<StickerItem> getValidStickers(final List<StickerItem> items) {
        // Removes items from the given list and returns the same list. Expired stickers that are
        // not downloaded are dropped, while downloaded expired ones stay so they can be deleted.
        long now = CreatorPrefs.getCachedTimestamp();
        Iterator<StickerItem> iterator = items.iterator();
        while (iterator.hasNext()) {
            StickerItem item = iterator.next();

            boolean isExpired = item.sticker.getExpireAt() > 0
                    && item.sticker.getExpireAt() < now;
            if (isExpired && !isDownloaded(item)) {
                iterator.remove();
            }
        }

        return items;
    }

    public int getSelectedStickerIdx(StickerItem item) {
        return stickerListFragment.getAdapter().indexOfSticker(item);
    }

    public void selectVoiceEffect(String type) {
        if (!FragmentUtils.isAlive(this)) {
            return;
        }

        // Empty or unknown effect names are ignored before any service call or list change.
        if (type.isEmpty() || !VoiceEffectListFragment.VOICE_EFFECTS.contains(type)) {
            return;   // not valid voice effect
        }
        if (yukiLiveService == null) {
            initYukiService();
        }

        if (!shownVoiceToast) {
            if (!type.equals(VoiceEffectListFragment.NONE_SELECT_EFFECT)) {
                UiUtil.showToast(getString(R.string.liveglobal_chat_toast_useheadphonesforvoiceeffect));
                shownVoiceToast = true;
            }
        }

        // Failures from the live service are logged and do not stop the list from showing the new
        // selection.
        try {
            updateYukiliveServiceMicroPhone(isMicPhoneLinked, !type.equals(VoiceEffectListFragment.NONE_SELECT_EFFECT), isTestRecorder);
            yukiLiveService.setVoiceEffectType(type);
        } catch (Exception e) {
            DebugLog.logError(TAG, "voice effect fail");
            Logger.logException(e, "voice effect fail - detail");
        }
        voiceEffectListFragment.setSelectedEffect(type);
        voiceEffectListFragment.getRecyclerView().getAdapter().notifyDataSetChanged();

        // The server is told only when the effect crosses the none boundary. For none to A, start
        // is sent and lastVoiceType becomes A. For A to B, nothing is sent and it stays A. For B
        // to none, stop is sent.
        if (type.equals(VoiceEffectListFragment.NONE_SELECT_EFFECT) && !lastVoiceType.equals(VoiceEffectListFragment.NONE_SELECT_EFFECT)) {
            sendVoiceNotify(streamerId, false);
            lastVoiceType = VoiceEffectListFragment.NONE_SELECT_EFFECT;
        } else if (!type.equals(VoiceEffectListFragment.NONE_SELECT_EFFECT) && lastVoiceType.equals(VoiceEffectListFragment.NONE_SELECT_EFFECT)) {
            sendVoiceNotify(streamerId, true);
            lastVoiceType = type;
        }

        // Only the broadcaster stores the effect in local settings.
        if (getActivity() instanceof BroadCastingMainActivity) {
            getLocalSetting().voiceEffect = type;
        }
    }

    /**
     * Set through setStreamerId or overwritten by getStreamIdValue; null makes sendVoiceNotify
     * look the id up again.
     */
    public String streamerId = null;

    public void setStreamerId(String streamerId) {
        this.streamerId = streamerId;
    }


    /**
     * For the broadcaster, the id is taken from the play info when the stream and its id are
     * present; otherwise the earlier value stays. Under a PlayerFragment the field is set to null,
     * so no notification is sent.
     */
    private String getStreamIdValue() {
        if (getActivity() instanceof BroadCastingMainActivity) {
            PlayInfoView playInfoView = ((BroadCastingMainActivity) getActivity()).broadcastController.getPlayInfo();
            if (playInfoView != null && playInfoView.getStream() != null && playInfoView.getStream().getStreamId() != null) {
                streamerId = playInfoView.getStream().getStreamId();
            }
        } else if (getParentFragment() instanceof PlayerFragment) {
            streamerId = null;
        }
        return streamerId;
    }

    public void sendVoiceNotify(String streamerId, boolean start) {
        if (streamerId == null) {
            streamerId = getStreamIdValue();
        }
        // Without a stream id, nothing is sent; the request's success and error results are both
        // ignored.
        if (streamerId == null) return;

        SendVoiceEffectRequest req = new SendVoiceEffectRequest(streamerId, start);
        VoiceEffectService.voiceNotify(req, new SingleSubscriber() {
            @Override
            public void onSuccess(Object result) {
            }

            @Override
            public void onError(Throwable error) {
            }
        });
    }

    @Subscribe
    public void onStickerClickEvent(StickerListFragment.StickerSelectedEvent ev) {
        onStickerClick(ev.sticker);
    }

    @Subscribe
    public void onFilterClickEvent(FilterListFragment.FilterSelectedEvent ev) {
        // Filter taps reuse the animated path, so they are dropped while a slide animation runs;
        // the panel then collapses.
        selectFilterWithAnimation(ev.position);
        slideToSmallPanel();
    }

    @Subscribe
    public void onVoiceEffectClickEvent(VoiceEffectListFragment.EffectEvent ev) {
        selectVoiceEffect(ev.effectName);
        if (ev.effectName != null && filterStickerSelectedListener != null) {
            filterStickerSelectedListener.onVoiceEffectSelected(ev.effectName);
        }
        // The panel collapses only when the event's selected flag is false.
        if (!ev.selected)
            slideToSmallPanel();
    }

    private void slideToSmallPanel() {
        if (slideContainer.getPanelState() == PanelState.EXPANDED) {
            slideContainer.setPanelState(PanelState.COLLAPSED);
        }
    }

    public void updateYukiLiveServiceMicState() {
        updateYukiliveServiceMicroPhone(isMicPhoneLinked, !lastVoiceType.equals(VoiceEffectListFragment.NONE_SELECT_EFFECT), isTestRecorder);
    }

    /**
     * Routing is on only when a headset is linked, an effect is enabled and no test recording
     * runs; every other combination turns it off. The engine is toggled only when its current
     * state differs.
     */
    private void updateYukiliveServiceMicroPhone(boolean onMic2Headset, boolean voiceEffectEnabled, boolean isTestRecord) {
        if (yukiLiveService == null) {
            return;
        }

        if (onMic2Headset && voiceEffectEnabled && !isTestRecord) {
            if (!AudioEngine.getInstance().isMic2Earphone()) {
                yukiLiveService.enableMic2Earphone(true);
            }
        } else {
            if (AudioEngine.getInstance().isMic2Earphone()) {
                yukiLiveService.enableMic2Earphone(false);
            }
        }
    }

    private boolean isTestRecorder = false;

    @Subscribe
    public void onTestRecordingLayerFragmentEvent(TestRecordingLayerFragment.TestRecordingEvent ev) {
        // At START, routing is forced off by passing false for the headset. Any other event type
        // applies the list's selected effect again, which recomputes routing.
        isTestRecorder = (ev.value == TestRecordingLayerFragment.TestRecordingEvent.EventType.START);
        if (isTestRecorder) {
            updateYukiliveServiceMicroPhone(false, !lastVoiceType.equals(VoiceEffectListFragment.NONE_SELECT_EFFECT), isTestRecorder);
        } else {
            selectVoiceEffect(voiceEffectListFragment.getSelectedEffect());
        }
    }

    @Nullable
    private MicroPhoneSetReceiver microPhoneSetReceiver;
    /**
     * Starts as false and changes only when a headset plug broadcast is received.
     */
    private boolean isMicPhoneLinked = false;

    /**
     * Applies the voice effect selected in the list again, as onResume does.
     */
    public void reapplyVoiceEffect() {
        selectVoiceEffect(voiceEffectListFragment.getSelectedEffect());
    }
}
