/*
 * Shows the gift panel over a live stream. It reads the stream arguments, loads the gift catalogue
 * from a cached revision or the network, splits it into ViewPager2 pages of eight, and shows the
 * coin balance, gem progress and the shop and VIP entry points. Gift clicks arrive on a per-view
 * EventBus. Basic gifts are sent directly, while premium gifts open PremiumGiftInputFragment and
 * come back through sendPremiumGift. The fetched BillingBalance is kept in a field, lowered
 * locally after each successful send, and used for the not-enough-coin checks. Closing and page
 * changes are signalled by posting GiftPageEvent on the default EventBus.
 */
package com.linecorp.linecast.ui.p7player.gift;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewpager2.widget.ViewPager2;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.api.P7ItemShopApi;
import com.linecorp.linecast.apiclient.api.P7ReactionApi;
import com.linecorp.linecast.apiclient.caller.BaseResponse;
import com.linecorp.linecast.apiclient.caller.HeaderResponse;
import com.linecorp.linecast.apiclient.callback.LifecycleObservedApiSubscriber;
import com.linecorp.linecast.apiclient.p7model.BillingBalance;
import com.linecorp.linecast.apiclient.p7model.GiftListView;
import com.linecorp.linecast.apiclient.p7model.GiftView;
import com.linecorp.linecast.apiclient.p7model.GiftViewBase;
import com.linecorp.linecast.apiclient.p7model.PremiumGiftView;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiclient.p7model.SendGiftRequest;
import com.linecorp.linecast.apiclient.p7model.SendPremiumGiftRequest;
import com.linecorp.linecast.apiclient.p7model.SlotInfoView;
import com.linecorp.linecast.apiclient.p7model.UserHome;
import com.linecorp.linecast.apiclient.p7model.UserView;
import com.linecorp.linecast.apiservice.AuthRequestManager;
import com.linecorp.linecast.apiservice.BillingService;
import com.linecorp.linecast.apiservice.ReactionService;
import com.linecorp.linecast.config2.GlobalConfigManager;
import com.linecorp.linecast.config2.RedDotRevisionUpdater;
import com.linecorp.linecast.events.CoinBalanceUpdatedEvent;
import com.linecorp.linecast.events.GiftPurchaseEvent;
import com.linecorp.linecast.gemmembership.GemMembershipStatus;
import com.linecorp.linecast.level.LevelUpManager;
import com.linecorp.linecast.logging.Logger;
import com.linecorp.linecast.network.error.ErrorMapper;
import com.linecorp.linecast.p7chat.ActiveViewerManager;
import com.linecorp.linecast.p7chat.model.data.User;
import com.linecorp.linecast.p7creator.event.QueryItem;
import com.linecorp.linecast.ui.BackPressHandler;
import com.linecorp.linecast.ui.P7BaseFragment;
import com.linecorp.linecast.ui.PageNavigator;
import com.linecorp.linecast.ui.billing.BillingCoinListFragment;
import com.linecorp.linecast.ui.billing.BillingCoinListFragment.BillingHelper;
import com.linecorp.linecast.ui.common.LabeledRunnable;
import com.linecorp.linecast.ui.common.UiUtil;
import com.linecorp.linecast.ui.common.listing.ListingAdapter2;
import com.linecorp.linecast.ui.common.listing.ItemView;
import com.linecorp.linecast.ui.common.listing.itemview.GiftItem;
import com.linecorp.linecast.ui.common.listing.itemview.GiftPremiumItem;
import com.linecorp.linecast.ui.common.listing.itemview.GiftViewPagerItem;
import com.linecorp.linecast.ui.common.pager.Viewpager2CircleIndicator;
import com.linecorp.linecast.ui.p7player.PlayerFragment;
import com.linecorp.linecast.ui.p7player.event.AnalyticsEvent;
import com.linecorp.linecast.ui.p7player.event.ChoiceSet;
import com.linecorp.linecast.ui.userpage.shop.ItemShopFragment;
import com.linecorp.linecast.ui.userpage.vip.VipSubscriptionActivity;
import com.linecorp.linecast.util.CountFormatter;
import com.linecorp.linecast.widget.GemView;
import com.linecorp.live.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Back presses routed through BackPressHandler reach handleOnBackPressed, which decides whether
 * this panel consumes them.
 */
public class GiftContainerFragment extends P7BaseFragment implements BackPressHandler {
    private static final String TAG = "GiftContainerFragment";

    /**
     * Argument keys written by newInstance and read back in onCreateView and updateVipAndGiftMenu;
     * both sides must use the same keys.
     */
    private static final String ARGS_STREAM_ID = "args_stream_id";
    private static final String ARGS_STREAMER_ID = "args_streamer_id";
    private static final String ARGS_IS_MULTI_AUDIO = "args_is_multi_audio";
    private static final String ARGS_IS_FROM_RECORDER = "args_is_from_recorder";
    private static final String ARGS_SELECTED_MULTI_AUDIO_ID = "args_selected_multi_audio_id";
    private static final String ARGS_IS_BROADCASTING = "args_is_broadcasting";

    /**
     * Both ids can be set through the setters, but onCreateView overwrites them from the arguments
     * each time the view is created.
     */
    private String streamId;
    private String streamerId;

    /**
     * isMultiAudio and isFromRecorder come only from the arguments. isBroadcasting also comes from
     * the arguments, and refreshIfNeeded can change it later.
     */
    private boolean isMultiAudio;
    private boolean isFromRecorder;
    private boolean isBroadcasting;

    @Bind(R.id.multi_audio_container)
    FragmentContainerView multiAudioContainer;

    /**
     * Child fragment looked up in the multi-audio container. It stays null when the panel is
     * opened from the recorder without multi audio, so every use checks for null first.
     */
    @Nullable
    GiftMultiGuestItemFragment multiGuestItemFragment;
    /**
     * Last slot list passed to updateSlotInfos. onCreateView hands it to the child fragment, so it
     * may still be null if no update has arrived yet.
     */
    @Nullable
    private ArrayList<SlotInfoView> slotInfos;

    @Bind(R.id.progress)
    ProgressBar progressBar;

    @Bind(R.id.root)
    View rootView;

    @Bind(R.id.gift_list_viewpager)
    ViewPager2 giftViewPager;

    @Bind(R.id.viewpager_indicator)
    Viewpager2CircleIndicator indicator;

    @Bind(R.id.gift_list_container)
    View giftListContainer;

    @Bind(R.id.gift_my_coin_balance)
    TextView balanceView;

    @Bind(R.id.item_shop_icon_container)
    ViewGroup itemShopIconContainer;

    @Bind(R.id.badgeView)
    protected View badgeView;

    @Bind(R.id.vip_states)
    View vipStatesView;

    @Bind(R.id.gem_container)
    LinearLayout gemContainer;

    @Bind(R.id.gemCount)
    GemView gemCount;

    @Bind(R.id.gemProgress)
    ProgressBar gemProgress;

    @Bind(R.id.currentCoin)
    TextView currentCoin;

    @Bind(R.id.maxCoin)
    TextView maxCoin;

    @Bind(R.id.moveGemPage)
    ImageView moveGemPage;

    /**
     * Each flag guards one request type. It is set before the request starts and cleared in both
     * the result and the error callbacks, so a second call made meanwhile returns without doing
     * anything.
     */
    private boolean isDataLoading;
    private boolean isCoinLoading;
    private boolean isItemShopRedDotLoading;

    /**
     * Both flags are checked once per click or call. While a send is in flight, further clicks of
     * the same kind are ignored.
     */
    private boolean isBasicGiftSending;
    private boolean isPremiumGiftSending;

    /**
     * Catalogue that was last bound. It is null until loadData finds a cached revision or the
     * request succeeds.
     */
    private GiftListView giftListView;

    /**
     * Cancelled and cleared in onDestroyView if it has been set.
     */
    private ObjectAnimator animator;

    public void setStreamId(String streamId) {
        this.streamId = streamId;
    }

    protected String getStreamId() {
        return this.streamId;
    }

    public void setStreamerId(String streamerId) {
        this.streamerId = streamerId;
    }

    protected String getStreamerId() {
        return this.streamerId;
    }

    /**
     * Stores the list even when the child fragment is absent, so onCreateView can pass it on
     * later. isRecorderJoin chooses between setting a selection with selectedUserId and just
     * refreshing the slots.
     */
    public void updateSlotInfos(@Nullable ArrayList<SlotInfoView> slotInfos, @Nullable String selectedUserId, boolean isRecorderJoin) {
        this.slotInfos = slotInfos;
        if (multiGuestItemFragment != null) {
            if (isRecorderJoin) {
                multiGuestItemFragment.setSelectedMultiAudioInfo(selectedUserId, slotInfos);
            } else {
                multiGuestItemFragment.updateMultiAudioInfo(slotInfos);
            }
        }
    }

    /**
     * Held only for callers of getUserHomeCache; nothing else in this class reads it.
     */
    private UserHome userHomeCache;

    public void setUserHomeCache(UserHome userHomeCache) {
        this.userHomeCache = userHomeCache;
    }

    /**
     * Required for premium gifts: onPremiumGiftItemEvent opens no input screen while this is null.
     */
    @Nullable
    private ActiveViewerManager activeUserListManager;
    public void setActiveUserListManager(ActiveViewerManager activeUserListManager) {
        this.activeUserListManager = activeUserListManager;
    }

    EventBus uiEventBus;
    public UserHome getUserHomeCache() {
        return userHomeCache;
    }

    public GiftListView getGiftListView() {
        return giftListView;
    }

    /**
     * Stays true until a catalogue is bound. onStart and refreshIfNeeded retry loadData while it
     * is true, including after a failed request.
     */
    private boolean needLoadData = true;
    /**
     * Makes bindNormalLiveView take effect only on its first call for this instance.
     */
    private boolean attachedCustomReceiverList = false;
    /**
     * The first onPageSelected callback only clears this flag. Every later page selection is
     * logged as a Gift_Swipe.
     */
    private boolean onGoingCreateViewpager = true;
    private List<String> arrayList;
    /**
     * Copy of the premium gifts from the last bind, passed to PremiumGiftInputFragment.show as the
     * selectable list.
     */
    private List<PremiumGiftView> premiumGiftViewList;

    /**
     * Created once per instance in the constructor, so it outlives view recreation. bindData uses
     * its item count to bind only once.
     */
    private ListingAdapter2 adapter;

    public GiftContainerFragment() {
        arrayList = new ArrayList<>();
        premiumGiftViewList = new ArrayList<>();
        adapter = new ListingAdapter2();
    }

    /**
     * Puts every value into the arguments Bundle, so Android restores them when it recreates the
     * fragment. onCreateView reads them back.
     */
    public static GiftContainerFragment newInstance(String streamId, String streamerId, boolean isMultiAudio, boolean isFromRecorder, @Nullable String selectedMultiAudioId, boolean isBroadcasting) {
        Bundle bundle = new Bundle();
        bundle.putString(ARGS_STREAM_ID, streamId);
        bundle.putString(ARGS_STREAMER_ID, streamerId);
        bundle.putBoolean(ARGS_IS_MULTI_AUDIO, isMultiAudio);
        bundle.putBoolean(ARGS_IS_FROM_RECORDER, isFromRecorder);
        bundle.putString(ARGS_SELECTED_MULTI_AUDIO_ID, selectedMultiAudioId);
        bundle.putBoolean(ARGS_IS_BROADCASTING, isBroadcasting);
        GiftContainerFragment fragment = new GiftContainerFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gift_container, container, false);
        // A new bus for each view. Items built for an earlier view were given the old bus and no
        // longer reach this fragment.
        uiEventBus = new EventBus();

        // Views must be bound before anything below touches the pager, the containers or the root
        // view.
        ButterKnife.bind(this, view);
        // The default bus delivers CoinBalanceUpdatedEvent, and the private bus delivers gift
        // clicks. Both registrations are undone in onDestroyView.
        EventBus.getDefault().register(this);
        uiEventBus.register(this);

        // These values replace anything set earlier through setStreamId or setStreamerId.
        streamId = getArguments().getString(ARGS_STREAM_ID);
        streamerId = getArguments().getString(ARGS_STREAMER_ID);
        isMultiAudio = getArguments().getBoolean(ARGS_IS_MULTI_AUDIO);
        isFromRecorder = getArguments().getBoolean(ARGS_IS_FROM_RECORDER);
        isBroadcasting = getArguments().getBoolean(ARGS_IS_BROADCASTING);

        // The adapter must be attached before the indicator is linked to the pager.
        giftViewPager.setAdapter(adapter);
        indicator.setViewPager(giftViewPager);

        giftViewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public final void onPageSelected(int position) {
                super.onPageSelected(position);
                // The position is the 0-based page index, sent as a string label; for example, the
                // third page is reported as "2".
                if (onGoingCreateViewpager == false) {
                    EventBus.getDefault().post(new QueryItem("Gift_Swipe", String.valueOf(position), null));
                    EventBus.getDefault().post(new AnalyticsEvent("Gift_Swipe", String.valueOf(position), null));
                } else {
                    onGoingCreateViewpager = false;
                }
            }
        });

        // Three cases: from the recorder with multi audio, the guest picker is shown; from the
        // recorder without it, the container is hidden and the child stays null; any viewer case
        // always shows the picker. The child is found in the already inflated container, so this
        // has to run after inflation.
        if (getArguments().getBoolean(ARGS_IS_FROM_RECORDER)) {
            if (isMultiAudio) {
                String selectedUserId = getArguments().getString(ARGS_SELECTED_MULTI_AUDIO_ID);
                multiAudioContainer.setVisibility(View.VISIBLE);
                multiGuestItemFragment = (GiftMultiGuestItemFragment) getChildFragmentManager()
                        .findFragmentById(R.id.multi_audio_container);
                multiGuestItemFragment.setStreamerId(streamerId);
                multiGuestItemFragment.setSelectedMultiAudioInfo(selectedUserId, slotInfos);
            } else {
                multiAudioContainer.setVisibility(View.GONE);
            }
        } else {
            String selectedUserId = getArguments().getString(ARGS_SELECTED_MULTI_AUDIO_ID);
            multiAudioContainer.setVisibility(View.VISIBLE);
            multiGuestItemFragment = (GiftMultiGuestItemFragment) getChildFragmentManager()
                    .findFragmentById(R.id.multi_audio_container);
            multiGuestItemFragment.setStreamerId(streamerId);
            multiGuestItemFragment.setSelectedMultiAudioInfo(selectedUserId, slotInfos);
        }

        // Runs after the arguments are read, because updateVipAndGiftMenu depends on streamerId
        // and the recorder flag.
        updateVipAndGiftMenu();
        updateCoins();
        loadData();

        /**
         * touch시 뒷단 player tuchevent block을 위해 consume처리 처리한 code
         * consume 처리시 기본 click event도 무시되므로 user의 action에 따른 state값들을 consume 및 부모 touch block까지 해제해 주는 처리
         */

        rootView.setOnTouchListener((view1, motionEvent) -> {

            // On ACTION_DOWN the parent is told not to intercept, so the player behind does not
            // take the gesture. ACTION_UP and ACTION_CANCEL release that block again.
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    rootView.getParent().requestDisallowInterceptTouchEvent(true);
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    rootView.getParent().requestDisallowInterceptTouchEvent(false);
                    break;
            }

            // Returning false leaves the touch unconsumed, so normal click handling still runs and
            // the @OnClick on root can close the panel.
            return false;
        });

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Paired with removeListener in onDestroyView, so the observer only updates views while
        // they are bound.
        LineCastApp.getStorage().addListener(observer);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The balance is fetched again every time the panel starts. The catalogue is loaded only
        // if it has not been bound yet.
        updateCoins();
        if (needLoadData) {
            loadData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The badge is read from the locally stored revision, not from the network; the gem bar
        // follows the current isBroadcasting value.
        updateItemShopRedDotVisibility();
        updateGemStatusBar();
    }

    @Override
    public void onDestroyView() {
        // The buses are unregistered before the views are unbound, so no event handler runs
        // against unbound views. bindCoins also checks for unbound views in case a callback
        // arrives late.
        uiEventBus.unregister(this);
        EventBus.getDefault().unregister(this);
        ButterKnife.unbind(this);
        uiEventBus = null;
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        LineCastApp.getStorage().removeListener(observer);
        super.onDestroyView();
    }

    /**
     * Draws the gem progress on a scale from the minimum coin value to the maximum. For example,
     * min 100, max 300 and used 150 give a bar max of 200, a progress of 50, a current label of
     * 150 and a target label of 299. It touches views, so it must run on the main thread.
     */
    final class CoinBalanceListener implements GemMembershipStatus.GemMembershipListener {
        @MainThread
        @Override
        public final void onChanged() {
            gemCount.setCount(LineCastApp.getStorage().getGemCount());
            gemProgress.setMax((LineCastApp.getStorage().getMaxCoin() - LineCastApp.getStorage().getMinCoin()));
            gemProgress.setProgress((LineCastApp.getStorage().getUsedCoinAmount() - LineCastApp.getStorage().getMinCoin()));
            final Integer increaseAmount = LineCastApp.getStorage().getUsedCoinAmount();
            currentCoin.setText(CountFormatter.formatCount(increaseAmount));
            // The target label shows one less than the stored maximum coin value.
            final Integer nextLevelNeedCoin = LineCastApp.getStorage().getMaxCoin() - 1;
            maxCoin.setText(CountFormatter.formatCount(nextLevelNeedCoin));
        }
    }

    CoinBalanceListener observer = new CoinBalanceListener();


    /**
     * While broadcasting, the arrow is hidden and the click listener removed. Otherwise a tap logs
     * Gems and posts OPEN_GEM_PAGE.
     */
    private void updateGemStatusBar() {
        if (isBroadcasting) {
            moveGemPage.setVisibility(View.GONE);
            gemContainer.setOnClickListener(null);
        } else {
            moveGemPage.setVisibility(View.VISIBLE);
            gemContainer.setOnClickListener(v -> {
                EventBus.getDefault().post(new AnalyticsEvent("Gift_Click", "Gems", null));
                EventBus.getDefault().post(new GiftPageEvent(GiftPageEvent.Destination.OPEN_GEM_PAGE));
            });
        }
    }

    /**
     * VIP and shop entries are hidden on one's own stream and for viewers in a guest call or multi
     * audio. When not opened from the recorder, the parent must be a PlayerFragment, because
     * getPlayerFragment's result is used directly. The VIP view's visibility later decides which
     * VIP-only dialog is shown.
     */
    private void updateVipAndGiftMenu() {
        if (LineCastApp.isCurrentUser(streamerId)) {
            vipStatesView.setVisibility(View.GONE);
            itemShopIconContainer.setVisibility(View.GONE);
        } else if (getArguments().getBoolean(ARGS_IS_FROM_RECORDER) == false
                && (getPlayerFragment().isGuestCallRunning() || getPlayerFragment().joinedMultiAudio)) {
            vipStatesView.setVisibility(View.GONE);
            itemShopIconContainer.setVisibility(View.GONE);
        } else {
            vipStatesView.setVisibility(View.VISIBLE);
            itemShopIconContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns null when the parent is not a PlayerFragment.
     */
    public PlayerFragment getPlayerFragment() {
        Fragment fragment = getParentFragment();
        if (fragment instanceof PlayerFragment) {
            return (PlayerFragment) fragment;
        }

        return null;
    }

    /**
     * Looks up an open premium input screen in this fragment's child manager.
     */
    public PremiumGiftInputFragment getExistPremiumGiftInputFragment() {
        return PremiumGiftInputFragment.getExistPremiumGiftInputFragment(getChildFragmentManager());
    }

    /**
     * Re-applies everything that depends on isBroadcasting or on the host state. The catalogue is
     * loaded only if none has been bound yet.
     */
    public void refreshIfNeeded(boolean isBroadcasting) {
        this.isBroadcasting = isBroadcasting;
        updateVipAndGiftMenu();
        updateCoins();
        updateGemStatusBar();

        if (needLoadData) {
            loadData();
        }
    }

    /**
     * Binds once per adapter: when the adapter already has pages, a new catalogue is ignored.
     * Basic gifts come first, then premium gifts, cut into pages of eight. For example, 19 items
     * give pages of 8, 8 and 3.
     */
    private void bindData(GiftListView giftListView) {

        if (giftListView == null) {
            return;
        }

        // The adapter lives as long as the instance, so pages bound by an earlier view are kept
        // after the view is recreated.
        if (adapter.getItemCount() > 0) {
            return;
        }

        this.premiumGiftViewList.clear();
        this.premiumGiftViewList.addAll(giftListView.getPremiumGifts());

        List<GiftViewBase> giftViewBases = new ArrayList<>();
        giftViewBases.addAll(giftListView.getGiftItems());
        giftViewBases.addAll(giftListView.getPremiumGifts());

        // With nothing to show, the adapter stays empty and a later bind can still fill it.
        if (giftViewBases.size() == 0) {
            return;
        }

        List<ItemView> itemViews = new ArrayList<>();

        // Gifts are split into pages of 8 items each
        List<ItemView> giftList = null;
        for (int i = 0; i < giftViewBases.size(); i ++) {
            GiftViewBase view = giftViewBases.get(i);

            // A new page is created and added before any items are put in it. An item of neither
            // gift type adds nothing and does not count toward the eight.
            if (giftList == null) {
                giftList = new ArrayList<>();
                itemViews.add(new GiftViewPagerItem(giftList));
            }

            if (view instanceof GiftView) {
                giftList.add(new GiftItem((GiftView)view, uiEventBus));
            } else if (view instanceof PremiumGiftView) {
                giftList.add(new GiftPremiumItem((PremiumGiftView)view, uiEventBus));
            }

            // When the page reaches eight, the next item starts a new page.
            if (giftList != null && giftList.size() == 8) {
                giftList = null;
            }
        }

        adapter.setItems(itemViews);
    }

    /**
     * Shows the item-shop badge when the red-dot revision for the item shop reports a change.
     */
    private void updateItemShopRedDotVisibility() {
        if (GlobalConfigManager.getInstance().revisionUpdator.redDotRevisionUpdater
                .hasChanged(RedDotRevisionUpdater.RedDotType.itemshop)) {
            badgeView.setVisibility(View.VISIBLE);
        } else {
            badgeView.setVisibility(View.GONE);
        }
    }

    /**
     * Only the first call has an effect. It forwards the slots as a recorder join with no selected
     * user.
     */
    public void bindNormalLiveView(ArrayList<SlotInfoView> slotInfos) {
        if (attachedCustomReceiverList) {
            return;
        }

        updateSlotInfos(slotInfos, null, true);
        attachedCustomReceiverList = true;
    }

    /**
     * Uses the cached catalogue revision when there is one, binding at once without a request.
     * Otherwise it shows the progress bar and fetches the list. On failure it shows a message and
     * closes the panel, and needLoadData stays true, so a later onStart or refreshIfNeeded tries
     * again.
     */
    private void loadData() {
        if (isDataLoading) {
            return;
        }

        giftListView = (GiftListView) GlobalConfigManager.getInstance().revisionUpdator.giftListRevision.getCachedData();

        if (giftListView != null) {
            bindData(giftListView);
            needLoadData = false;
            return;
        }

        isDataLoading = true;
        progressBar.setVisibility(View.VISIBLE);

        Logger.log(TAG, "giftViews is null");

        ReactionService.loadPaidItemList(new LifecycleObservedApiSubscriber<ResultContainer<GiftListView>>(getActivity()) {
            @Override
            public final void onResult(ResultContainer<GiftListView> object) {
                giftListView = object.getResult();
                bindData(giftListView);
                progressBar.setVisibility(View.GONE);
                isDataLoading = false;
                needLoadData = false;
            }

            @Override
            public final void handleUnhandledError(Throwable e) {
                LineCastApp.getConfig().showRes(ErrorMapper.messageForError(e), Toast.LENGTH_SHORT);

                isDataLoading = false;
                close();
            }
        });
    }

    /**
     * Latest balance. The send callbacks lower it locally, and each updateCoins result replaces
     * the whole object, so a new fetch overwrites the local deductions.
     */
    private BillingBalance response;

    /**
     * Fetches the balance, keeps it in response and shows it. A failure closes the whole panel.
     */
    public void updateCoins() {
        if (isCoinLoading) {
            return;
        }

        isCoinLoading = true;

        BillingService.fetchCoinBalance(new LifecycleObservedApiSubscriber<ResultContainer<BillingBalance>>(this) {
            @Override
            public final void onResult(ResultContainer<BillingBalance> object) {
                response = object.getResult();
                bindCoins(response);
                isCoinLoading = false;
            }

            @Override
            public final void handleUnhandledError(Throwable e) {
                LineCastApp.getConfig().showRes(ErrorMapper.messageForError(e), Toast.LENGTH_SHORT);
                isCoinLoading = false;
                close();
            }
        });
    }

    /**
     * Sets the badge from the server's answer: a null or false result hides it. A failure only
     * shows a message and leaves the panel open.
     */
    public void updateItemShopRedDot() {
        if (isItemShopRedDotLoading) {
            return;
        }

        isItemShopRedDotLoading = true;

        LifecycleObservedApiSubscriber<ResultContainer<Boolean>> subscriber =
                new LifecycleObservedApiSubscriber<ResultContainer<Boolean>>(getActivity()) {
                    @Override
                    public final void onResult(ResultContainer<Boolean> resultContainer) {
                        if (resultContainer.getResult() != null && resultContainer.getResult()) {
                            badgeView.setVisibility(View.VISIBLE);
                        } else {
                            badgeView.setVisibility(View.GONE);
                        }
                        isItemShopRedDotLoading = false;
                    }

                    @Override
                    public final void handleUnhandledError(Throwable e) {
                        LineCastApp.getConfig().showRes(ErrorMapper.messageForError(e), Toast.LENGTH_SHORT);
                        isItemShopRedDotLoading = false;
                    }
                };

        AuthRequestManager.getInstance().requestWithRefresh(
                LineCastApp.getService(P7ItemShopApi.class).notification(), subscriber, false);
    }

    /**
     * Posts CLOSE, dismisses the coin-purchase popup and any error dialog. notEnoughCoinDialog is
     * left open here; closeAllpopup dismisses both dialogs but posts no event.
     */
    public void close() {
        EventBus.getDefault().post(new GiftPageEvent(GiftPageEvent.Destination.CLOSE));
        BillingHelper building = BillingCoinListFragment.Companion;
        BillingHelper.dismiss(this);
        if(dialog != null){
            dialog.dismiss();
        }
    }

    public void closeAllpopup(){
        if(dialog != null) {
            dialog.dismiss();
        }

        if(notEnoughCoinDialog != null) {
            notEnoughCoinDialog.dismiss();
        }
    }

    /**
     * Most recent dialog from showPurchaseVipGiftErrorPopup. A new one replaces the reference
     * without dismissing the earlier dialog.
     */
    private Dialog dialog;

    /**
     * Reached because the root touch listener does not consume the touch.
     */
    @OnClick(R.id.root)
    void onClickBackground() {
        close();
    }

    @OnClick(R.id.gift_my_coin_charge)
    void onClickGetCoinButton() {
        EventBus.getDefault().post(new AnalyticsEvent("Gift_Click", "Balance", null));
        EventBus.getDefault().post(new QueryItem("Gift_Click", "Balance", null));
        moveToCoinPage();
    }

    /**
     * Posts OPEN_SHOP and saves the item-shop red-dot state before opening the shop page.
     */
    @OnClick(R.id.item_shop_icon_container)
    void onClickItemShop() {
        EventBus.getDefault().post(new AnalyticsEvent("Gift_Click", "ShopPage", null));
        EventBus.getDefault().post(new GiftPageEvent(GiftPageEvent.Destination.OPEN_SHOP));
        EventBus.getDefault().post(new QueryItem("Gift_Click", "ShopPage", null));
        GlobalConfigManager.getInstance().revisionUpdator.redDotRevisionUpdater
                .saveRedDot(RedDotRevisionUpdater.RedDotType.itemshop);
        PageNavigator.navigateToFragment(getActivity(), ItemShopFragment.newInstance());
    }

    /**
     * Posts the same OPEN_SHOP destination as the shop icon, then starts the VIP subscription
     * activity.
     */
    @OnClick(R.id.vip_states)
    void onClickVipIcon() {
        EventBus.getDefault().post(new AnalyticsEvent("Gift_Click", "VipPage", null));
        EventBus.getDefault().post(new GiftPageEvent(GiftPageEvent.Destination.OPEN_SHOP));
        EventBus.getDefault().post(new QueryItem("Gift_Click", "VipPage", null));
        enterVipPage();
    }

    /**
     * Fetches the balance again. The call is dropped if a fetch is already running.
     */
    @Subscribe(b = true)
    public void onUpdatedMyCoinBalance(CoinBalanceUpdatedEvent event) {
        updateCoins();
    }

    /**
     * Checks in order: an open coin popup is dismissed and the press consumed. A visible panel
     * posts CLOSE and consumes the press. Otherwise an open dialog is dismissed but false is
     * returned, so the press still passes on.
     */
    @Override
    public boolean handleOnBackPressed() {
        if (BillingHelper.dismiss(this)) { // coin 상점 팝업 강제 종료
            return true;
        }

        if (isVisible()) {
            EventBus.getDefault().post(new GiftPageEvent(GiftPageEvent.Destination.CLOSE)); // 기프트 팝업 종료
            return true;
        } else if (dialog != null) {
            dialog.dismiss();
            return false;
        } else {
            return false;
        }
    }

    /**
     * Adds the coin list to billing_coin_container through the parent's fragment manager, so that
     * container must exist in the parent's layout. It then logs the action with the session user
     * id under key 5.
     */
    private void moveToCoinPage() {
        BillingHelper building = BillingCoinListFragment.Companion;

        getParentFragmentManager()
                .beginTransaction()
                .add(R.id.billing_coin_container, new BillingCoinListFragment(), "BillingCoinListFragment")
                .commit();

        LineCastApp.getEventTracker().logActionWithPairs("CoinLayer", "CoinPage", null,
                Pair.<Integer, String>create(5, LineCastApp.getSession().getUserId()));
    }

    /**
     * Returns early once the views are unbound, so late callbacks do not touch them. A null
     * balance is shown as "-".
     */
    public void bindCoins(BillingBalance response) {
        if (balanceView == null) {
            return;
        }

        if (response == null) {
            balanceView.setText("-");
        } else {
            balanceView.setText(CountFormatter.formatCount(response.getTotal()));
        }
    }

    /**
     * Returns the gift list area in screen coordinates, or null once the views are unbound.
     */
    public Rect getGiftVisibleRect() {
        if (giftListContainer != null) {
            Rect r = new Rect();
            giftListContainer.getGlobalVisibleRect(r);

            return r;
        }

        return null;
    }

    private void enterVipPage() {
        getActivity().startActivity(VipSubscriptionActivity.createIntent(getActivity()));
    }

    /**
     * Returns true only if it showed a dialog, so callers can fall back to a generic message. Code
     * 450 gets the coin-shortage dialog. Code 488 gets the VIP-only message: a plain notice when
     * the VIP entry is hidden, otherwise one with a learn-more button that opens the VIP page.
     */
    private boolean showPurchaseVipGiftErrorPopup(BaseResponse response) {
        switch (response.code) {
            case 450:
                dialog = UiUtil.showButtonDialog(getContext(), getString(R.string.player_gift_shortage), new LabeledRunnable(R.string.player_gift_livecoin_charge) {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new AnalyticsEvent("Gift_Purchase", "PurchaseMore_Popup_Purchase", null));
                        EventBus.getDefault().post(new QueryItem("Gift_Purchase", "PurchaseMore_Popup_Purchase", null));
                        moveToCoinPage();
                    }
                }, new LabeledRunnable(R.string.common_cancel) {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new AnalyticsEvent("Gift_Purchase", "PurchaseMore_Popup_Cancel", null));
                        EventBus.getDefault().post(new QueryItem("Gift_Purchase", "PurchaseMore_Popup_Cancel", null));
                    }
                });

                return true;
            case 488:
                if (vipStatesView != null && vipStatesView.getVisibility() != View.VISIBLE) {
                    dialog = UiUtil.showInformWithCallbacks(getContext(),
                            getString(R.string.liveglobal_stream_popupdesc_viponlygift), null, null);

                    return true;
                } else {
                    dialog = UiUtil.showButtonDialog(getContext(),
                            getString(R.string.liveglobal_stream_popupdesc_viponlygift), new LabeledRunnable(
                                    R.string.liveglobal_stream_popupbutton_learnmore
                            ) {
                                @Override
                                public void run() {
                                    EventBus.getDefault().post(new GiftPageEvent(GiftPageEvent.Destination.OPEN_SHOP));
                                    enterVipPage();
                                }
                            },
                            new LabeledRunnable(R.string.common_cancel) {
                                @Override
                                public void run() {

                                }
                            });
                    return true;
                }
            default:
                return false;
        }
    }

    /**
     * Posted on the default bus to tell the host to close the panel or open another page.
     */
    public static final class GiftPageEvent {
        public final int type;

        GiftPageEvent(int type) {
            this.type = type;
        }

        public static final class Destination {
            public static final int CLOSE = 1;
            public static final int OPEN_SHOP = 2;
            public static final int OPEN_GEM_PAGE = 3;
            private static final int[] VALUES = new int[]{CLOSE, OPEN_SHOP, OPEN_GEM_PAGE};

            /**
             * Returns a copy, so callers cannot change VALUES.
             */
            public static int[] values() {
                return VALUES.clone();
            }
        }
    }

    /**
     * The balance field is copied into a local first, so the object that is checked is the same
     * one that later gets lowered, even if updateCoins replaces the field meanwhile. Clicks are
     * ignored until a balance has been fetched. For example, a total of 100 and a price of 120
     * open the shortage dialog.
     */
    @Subscribe
    public void onBasicGiftItemEvent(GiftItem.GiftClickEvent event) {
        final BillingBalance response = this.response;
        final GiftView gift = event.gift;

        if (gift == null || response == null) {
            return;
        }

        if (isBasicGiftSending) {
            return;
        }

        // Locks the same balance object as the decrement in requestSendGift's onResult.
        synchronized (response) {
            if (gift.getPrice() > response.getTotal()) {
                showNotEnoughCoinDialog();
                return;
            }
        }

        // In multi audio, one request is sent for each selected guest. The price is checked only
        // once, against the total.
        if (isMultiAudio && multiGuestItemFragment != null) {
            for (String selectedUserId : multiGuestItemFragment.getSelectedMultiAudioIdList()) {
                requestSendGift(response, gift, selectedUserId);
            }
        } else {
            requestSendGift(response, gift, null);
        }
    }

    /**
     * 1. Gift를 보냅니다.
     * 2. 서버의 응답에 따라 출력을 합니다.
     *
     * @param giftView 보낼 아이템입니다.
     */
    private void requestSendGift(final BillingBalance response, final GiftView giftView, @Nullable String userId) {
        // Set before the request, so clicks that arrive meanwhile are ignored by
        // onBasicGiftItemEvent.
        isBasicGiftSending = true;

        // userId is null for a single-target stream and a guest id in multi audio.
        final SendGiftRequest request = new SendGiftRequest(1, giftView.getItemId(), streamId, userId);

        LifecycleObservedApiSubscriber<ResultContainer<String>> subscriber =
                new LifecycleObservedApiSubscriber<ResultContainer<String>>(getActivity()) {
                    // Clears the flag first, then shows a matching popup or falls back to the
                    // default forbidden handling.
                    @Override
                    public final boolean onForbidden(HeaderResponse headerResponse) {
                        isBasicGiftSending = false;

                        if (showPurchaseVipGiftErrorPopup(headerResponse)) {
                            return true;
                        }
                        return super.onForbidden(headerResponse);
                    }

                    @Override
                    public final void handleUnhandledError(Throwable e) {
                        isBasicGiftSending = false;

                        // Error responses with a known code get their popup. Everything else gets
                        // a generic toast.
                        if (e instanceof BaseResponse) {
                            BaseResponse error = (BaseResponse) e;
                            if (!showPurchaseVipGiftErrorPopup(error)) {
                                UiUtil.showToastResource(ErrorMapper.messageForError(e));
                            }
                        } else {
                            UiUtil.showToastResource(ErrorMapper.messageForError(e));
                        }
                    }

                    // Lowers the local total by the price and shows it, then posts
                    // GiftPurchaseEvent with the current user built from the session, and logs the
                    // purchase.
                    @Override
                    public final void onResult(ResultContainer<String> result) {
                        synchronized (response) {
                            response.setTotal(response.getTotal() - giftView.getPrice());
                            bindCoins(response);

                            EventBus eventBus = EventBus.getDefault();
                            final User user = new User();
                            user.setHashedId(LineCastApp.getSession().getUserId());
                            user.setDisplayName(LineCastApp.getSession().getUserName());
                            user.setProfileImagePath(LineCastApp.getSession().getProfileImageUrl());
                            user.setLevel(LevelUpManager.getStoredUserLevel());

                            eventBus.post(new GiftPurchaseEvent(giftView, "", user));
                            sendClickTsEvent(streamId, giftView.getItemId());
                            sendScreenTsEvent();
                            StringBuilder labelBuilder = new StringBuilder();
                            // Builds the analytics label. For example, type ANI, price 30, item
                            // abc, SALE, VIP gives "Animation Basic_30_abc_Sale_Vip". Any image
                            // type other than NOR or ANI counts as "Animation Big".
                            String imageType = giftView.getAssets().getImageType();
                            if (imageType.equalsIgnoreCase("NOR")) {
                                labelBuilder.append("Static Basic");
                            } else if (imageType.equalsIgnoreCase("ANI")) {
                                labelBuilder.append("Animation Basic");
                            } else {
                                labelBuilder.append("Animation Big");
                            }
                            labelBuilder.append("_").append(giftView.getPrice())
                                    .append("_").append(giftView.getItemId()).append("_");
                            if (giftView.getGiftItemType() != null
                                    && giftView.getGiftItemType()
                                    .equalsIgnoreCase("SALE")) {
                                labelBuilder.append("Sale");
                            } else {
                                labelBuilder.append("NoSale");
                            }
                            labelBuilder.append(giftView.isVip() ? "_Vip" : "");

                            List<Pair<Integer, String>> list = new ArrayList<>();
                            list.add(Pair.<Integer, String>create(1, streamId));
                            list.add(Pair.<Integer, String>create(3, streamerId));
                            list.add(Pair.<Integer, String>create(5, LineCastApp.getSession().getUserId()));
                            // Uses the multi-guest picker's streamer id when it is set, otherwise
                            // this fragment's streamerId.
                            String streamServerGiftTarget =
                                    multiGuestItemFragment != null
                                            && multiGuestItemFragment.getStreamerId() != null ?
                                            multiGuestItemFragment.getStreamerId() : streamerId;
                            list.add(Pair.<Integer, String>create(7, streamServerGiftTarget));

                            eventBus.post(new ChoiceSet("Gift_Purchase", labelBuilder.toString(), list));
                            eventBus.post(new QueryItem("Gift_Purchase", labelBuilder.toString(), null, list));

                            // Records the sent item id in the app's gift history.
                            LineCastApp.getGiftHistory().add(giftView.getItemId());
                        }

                        // Cleared only after the whole synchronized block has run.
                        isBasicGiftSending = false;
                    }
                };

        LineCastApp.getService(P7ReactionApi.class)
                .sendGift(request)
                .b(rx.schedulers.Schedulers.b())
                .a(rx.android.schedulers.AndroidSchedulers.a())
                .a(subscriber);
    }

    /**
     * Unlike the basic path, this reads the balance field directly. It finds the recipient's name:
     * the selected guest in multi audio, or the stream's streamer for a single viewer. From the
     * recorder without multi audio, the name stays null and nothing opens. The input screen opens
     * only with a non-empty name and an active viewer manager, and the gift panel then closes.
     */
    @Subscribe
    public void onPremiumGiftItemEvent(GiftPremiumItem.PremiumGiftEvent event) {
        if (event.gift == null || response == null) {
            return;
        }

        if (event.gift.getPrice() > response.getTotal()) {
            showNotEnoughCoinDialog();
            return;
        }

        String streamerName = null;
        if (isMultiAudio) {
            if (multiGuestItemFragment != null) {
                UserView userView = multiGuestItemFragment.getSelectedUser();
                if (userView != null) {
                    streamerName = userView.getName();
                }
            }
        } else if (!isFromRecorder) {
            PlayerFragment playerFragment = getPlayerFragment();
            if (playerFragment != null && playerFragment.getPlayInfoView() != null) {
                streamerName = playerFragment.getPlayInfoView().getStream().getStreamer().getName();
            }
        }

        if (activeUserListManager != null && !TextUtils.isEmpty(streamerName)) {
            PremiumGiftInputFragment.show(getChildFragmentManager(), event.gift, premiumGiftViewList, streamerName, activeUserListManager);
            close();
        }
    }

    /**
     * Sends one request per selected guest in multi audio, otherwise one request with no guest id.
     */
    public void sendPremiumGift(String itemId, String userId, int price, PremiumGiftInputFragment fragment){
        if (isMultiAudio && multiGuestItemFragment != null) {
            for (String selectedUserId : multiGuestItemFragment.getSelectedMultiAudioIdList()) {
                sendPremiumGift(itemId, userId, price, fragment, selectedUserId);
            }
        } else {
            sendPremiumGift(itemId, userId, price, fragment, null);
        }
    }

    /**
     * The column is the 1-based current page; the second page is logged as "2".
     */
    private void sendClickTsEvent(String streamId, String itemId) {
        int col = giftViewPager.getCurrentItem() + 1;
        LineCastApp.getEventTracker().logViewerEvent("LIVE Player(PF)", LineCastApp.getSession().getUserId(),
                streamId, "paid_item", itemId, String.valueOf(col));
    }

    /**
     * Logs only when the parent fragment is a GiftContainerFragment, using that parent's stream id
     * and the 1-based current page.
     */
    private void sendScreenTsEvent() {
        Fragment fragment = getParentFragment();
        if (fragment instanceof GiftContainerFragment) {
            GiftContainerFragment containerFragment = (GiftContainerFragment) fragment;
            String streamId = containerFragment.getStreamId();
            int col = giftViewPager.getCurrentItem() + 1;
            LineCastApp.getEventTracker().logClickWithPaidItem("LIVE Player(PF)", null,
                    LineCastApp.getSession().getUserId(), streamId, null, String.valueOf(col));
        }
    }

    /**
     * Returns early while a premium send is in flight or any input is null. If the price exceeds
     * the total, it shows the shortage dialog and tells the input screen.
     */
    private void sendPremiumGift(String itemId, String userId, int price, PremiumGiftInputFragment fragment, @Nullable String multiGuestUserId) {
        final BillingBalance response = this.response;

        if (isPremiumGiftSending) {
            return;
        }

        if (itemId == null || response == null || fragment == null) {
            return;
        }

        if (price > response.getTotal()) {
            showNotEnoughCoinDialog();
            fragment.notAllowedInsufficientCoin();
            return;
        }

        // Set before the request and cleared on every callback path.
        isPremiumGiftSending = true;

        final SendPremiumGiftRequest request = new SendPremiumGiftRequest(itemId, streamId, userId, multiGuestUserId);

        LifecycleObservedApiSubscriber<ResultContainer<PremiumGiftView>> subscriber = new LifecycleObservedApiSubscriber<ResultContainer<PremiumGiftView>>(getActivity()) {
            @Override
            public final void onResult(ResultContainer<PremiumGiftView> object) {
                // Locks the balance object while lowering the total, the same lock the basic path
                // uses.
                synchronized (response) {
                    response.setTotal(response.getTotal() - price);
                    bindCoins(response);
                }

                // For example, price 500 and item p1 give "PremiumGift_500_p1".
                StringBuilder labelBuilder = new StringBuilder();
                labelBuilder.append("PremiumGift").append("_")
                        .append(price).append("_")
                        .append(itemId);

                List<Pair<Integer, String>> list = new ArrayList<>();
                list.add(Pair.<Integer, String>create(1, streamId));
                list.add(Pair.<Integer, String>create(3, streamerId));
                list.add(Pair.<Integer, String>create(5, LineCastApp.getSession().getUserId()));
                String streamServerGiftTarget =
                        multiGuestItemFragment != null
                                && multiGuestItemFragment.getStreamerId() != null ?
                                multiGuestItemFragment.getStreamerId() : streamerId;
                list.add(Pair.<Integer, String>create(7, streamServerGiftTarget));
                EventBus eventBus = EventBus.getDefault();
                eventBus.post(new ChoiceSet("Gift_Purchase", labelBuilder.toString(), list));
                eventBus.post(new QueryItem("Gift_Purchase", labelBuilder.toString(), null, list));

                // The input screen is dismissed only after success is recorded.
                fragment.dismissAllowingStateLoss();
                isPremiumGiftSending = false;
            }

            @Override
            public final boolean onForbidden(HeaderResponse headerResponse) {
                // Default forbidden handling runs first. Returning true marks the case as handled
                // after the input screen closes.
                super.onForbidden(headerResponse);

                fragment.dismissAllowingStateLoss();
                isPremiumGiftSending = false;
                return true;
            }

            @Override
            public final void handleUnhandledError(Throwable e) {
                if (e instanceof BaseResponse) {
                    BaseResponse response = (BaseResponse) e;
                    // Code 400 keeps the input screen open and calls notAllowedWordGift, so the
                    // user can edit and send again. Any other error shows a toast and dismisses
                    // the screen.
                    if (response.code == 400) {
                        fragment.notAllowedWordGift();
                        isPremiumGiftSending = false;
                        return;
                    }

                }

                UiUtil.showToastResource(ErrorMapper.messageForError(e));

                fragment.dismissAllowingStateLoss();
                isPremiumGiftSending = false;
            }
        };

        AuthRequestManager.getInstance().requestWithRefresh(
                LineCastApp.getService(P7ReactionApi.class).sendPremiumGift(request), subscriber, false);
    }

    /**
     * Not null while the shortage dialog is showing; its dismiss listener resets it.
     */
    private Dialog notEnoughCoinDialog = null;

    /**
     * Returns while a shortage dialog is already showing, so repeated clicks open only one.
     */
    void showNotEnoughCoinDialog() {
        if (notEnoughCoinDialog != null) {
            return;
        }
        notEnoughCoinDialog = UiUtil.showButtonDialog(getContext(),
                getString(R.string.player_gift_shortage),
                new LabeledRunnable(getString(R.string.player_gift_livecoin_charge)) {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new AnalyticsEvent("Gift_Purchase", "PurchaseMore_Popup_Purchase", null));
                        EventBus.getDefault().post(new QueryItem("Gift_Purchase", "PurchaseMore_Popup_Purchase", null));
                        moveToCoinPage();
                    }
                },
                new LabeledRunnable(getString(R.string.common_cancel)) {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new AnalyticsEvent("Gift_Purchase", "PurchaseMore_Popup_Cancel", null));
                        EventBus.getDefault().post(new QueryItem("Gift_Purchase", "PurchaseMore_Popup_Cancel", null));
                    }
                });

        // Clearing the reference on dismiss lets the next shortage open a new dialog.
        notEnoughCoinDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public final void onDismiss(DialogInterface dialog) {
                notEnoughCoinDialog = null;
            }
        });
    }

}
