/*
 * Runs the gift panel of a live player: it shows the coin balance, a basic tab whose gifts are
 * paged eight per page and a premium tab, and sends or hands off a gift when one is tapped. The
 * view setup creates a private event bus, gives it to both child list fragments and subscribes
 * this fragment to it, so their click events arrive in onBasicGiftItemEvent and
 * onPremiumGiftItemEvent. Balance, gift list and badge each load through a callback guarded by its
 * own in-flight flag, so the repeated calls from onCreateView, onStart and the balance-change
 * event do not overlap. Closing, navigation and the start of outside actions are reported to a
 * parent fragment listener when one exists.
 */
package com.linecorp.linecast.ui.player.gift;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.tabs.TabLayout;
import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.error.ApiError;
import com.linecorp.linecast.apiclient.caller.BaseResponse;
import com.linecorp.linecast.apiclient.callback.ApiCallback3;
import com.linecorp.linecast.apiclient.api.P7ItemShopApi;
import com.linecorp.linecast.apiclient.api.P7ReactionApi;
import com.linecorp.linecast.apiclient.p7model.BillingBalance;
import com.linecorp.linecast.apiclient.p7model.GiftListView;
import com.linecorp.linecast.apiclient.p7model.GiftView;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiclient.p7model.SendGiftRequest;
import com.linecorp.linecast.apiservice.BillingService;
import com.linecorp.linecast.apiservice.ReactionService;
import com.linecorp.linecast.apiservice.AuthRequestManager;
import com.linecorp.linecast.config2.GlobalConfigManager;
import com.linecorp.linecast.level.LevelUpManager;
import com.linecorp.linecast.log.AppLogger;
import com.linecorp.linecast.network.error.ErrorMessages;
import com.linecorp.linecast.p7chat.model.data.User;
import com.linecorp.linecast.events.coin.CoinBalanceUpdatedEvent;
import com.linecorp.linecast.ui.Checkable2;
import com.linecorp.linecast.ui.AppNavigator;
import com.linecorp.linecast.ui.BaseFragment;
import com.linecorp.linecast.ui.common.DialogAction;
import com.linecorp.linecast.ui.common.DialogHelper;
import com.linecorp.linecast.ui.common.listing.itemview.GiftItem;
import com.linecorp.linecast.ui.common.listing.itemview.GiftPremiumItem;
import com.linecorp.linecast.ui.p7player.event.ChoiceSet;
import com.linecorp.linecast.ui.p7player.event.UserPopupEvent;
import com.linecorp.linecast.ui.userpage.shop.ItemShopFragment;
import com.linecorp.linecast.ui.userpage.vip.VipSubscriptionActivity;
import com.linecorp.linecast.util.NumberFormatter;
import com.linecorp.live.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class GiftContainerFragment extends BaseFragment implements Checkable2 {
    /**
     * Set in onAttach only when the parent fragment implements GiftContainerListener, and cleared
     * in onDetach; every use checks for null, so without such a parent the panel cannot ask to be
     * closed or report actions.
     */
    GiftContainerListener listener;
    @Bind(R.id.badgeView)                protected View badgeView;
    /**
     * Last balance fetched by loadBalance; it stays null until the first fetch succeeds, and gift
     * taps are ignored while it is null. A successful basic send lowers its total locally.
     */
    BillingBalance               balance;
    boolean                      dismissFlag;
    /**
     * A new private bus is created in each onCreateView and handed to both child lists;
     * onDestroyView unregisters from it and then nulls it.
     */
    EventBus                     eventBus;
    public GiftBasicItemListFragment        basicGiftList;
    GiftPremiumItemListFragment  premiumGiftList;
    public String                streamId;
    String                       streamerId;
    private boolean              balanceLoading;
    private boolean              giftListLoading;
    private boolean              badgeLoading;
    /**
     * True from the moment a basic gift request is sent until one of its callbacks runs, so
     * further basic taps are dropped meanwhile.
     */
    private boolean              sendInProgress;
    private GiftListView         giftListView;
    /**
     * Holds the latest dialog from handleGiftError so closeGiftPanel and isReady can dismiss it;
     * each new error replaces the reference.
     */
    private Dialog               errorDialog;
    @Bind(R.id.progress)                 ProgressBar   progressBar;
    @Bind(R.id.tabs)                     public TabLayout      tabLayout;
    @Bind(R.id.gift_list_container)      View           giftListContainer;
    @Bind(R.id.gift_my_coin_balance)     TextView        balanceView;
    /**
     * Taps on the root ask the listener to close the panel.
     */
    @OnClick(R.id.root)                  void onClickBackground() { closeGiftPanel(); }
    @OnClick(R.id.gift_btn_get_coin)     void onClickGetCoinButton() {
        // The listener is told before the coin list opens.
        if ( listener != null) listener.onActionStarted();
        openCoinPurchase();
    }
    /**
     * These do-nothing handlers still make their views clickable, so taps there are consumed and
     * do not reach an enclosing clickable view.
     */
    @OnClick(R.id.left_empty)            void onClickEmptyArea(){};
    @OnClick(R.id.guess_area)            void onClickGuessArea(){};
    @OnClick(R.id.item_shop_icon)        void onClickItemShop() {
        EventBus.getDefault().post(new UserPopupEvent("Gift_Click", "ShopPage", null));
        if (listener != null) {
            listener.onActionStarted();
        }
        AppNavigator.navigateTo(getActivity(), ItemShopFragment.newInstance());
    }
    @OnClick(R.id.vip_states)            void onClickVipIcon() {
        EventBus.getDefault().post(new UserPopupEvent("Gift_Click", "VipPage", null));

        if (listener != null) {
            listener.onActionStarted();
        }

        getActivity().startActivity(VipSubscriptionActivity.createIntent(getActivity()));
    }

    @Bind(R.id.vip_item_shop_container)  ViewGroup       vipAndItemShopContainer;
    /**
     * Starts true and is cleared only after the gift list is populated, so onStart keeps retrying
     * loadGifts after a failed fetch.
     */
    public  boolean              needsGiftLoad = true;

    /**
     * The two ids travel in the arguments bundle under keys that onCreateView reads back.
     */
    public static GiftContainerFragment newInstance(String streamId, String streamerId) {
        Bundle args = new Bundle();
        args.putString("args_stream_id", streamId);
        args.putString("args_streamer_id", streamerId);
        GiftContainerFragment f = new GiftContainerFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a parent fragment is checked, never the host activity.
        Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof GiftContainerListener) {
            listener = (GiftContainerListener) parentFragment;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Order matters: the bus must exist before the child lists receive it, views must be bound
        // before tabLayout is used, and the layout must declare both child list fragments, since a
        // missing one would be null when its eventBus is assigned.
        View view = inflater.inflate(R.layout.fragment_gift_container, container, false);
        eventBus = new EventBus();
        ButterKnife.bind(this, view);
        EventBus.getDefault().register(this);
        eventBus.register(this);
        streamId = getArguments().getString("args_stream_id");
        streamerId = getArguments().getString("args_streamer_id");
        basicGiftList = (GiftBasicItemListFragment) getChildFragmentManager().findFragmentById(R.id.basic_gift_list);
        premiumGiftList = (GiftPremiumItemListFragment) getChildFragmentManager().findFragmentById(R.id.premium_gift_list);
        basicGiftList.eventBus = eventBus;
        premiumGiftList.eventBus = eventBus;
        // Tab positions are GiftTab constants minus one, so BASIC (1) sits at position 0 and
        // PREMIUM (2) at 1; the switch cases below rely on the same mapping.
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.liveglobal_chat_tab_basic)), GiftTab.BASIC - 1);
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.liveglobal_chat_tab_premium)), GiftTab.PREMIUM - 1);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public final void onTabSelected(TabLayout.Tab tab) {

                // Exactly one list is visible at a time by showing one child and hiding the other;
                // commitNow applies this before the callback returns.
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

                switch (tab.getPosition()) {
                    case GiftTab.BASIC - 1: {
                        transaction.show(basicGiftList);
                        transaction.hide(premiumGiftList);
                        EventBus.getDefault().post(new UserPopupEvent("Gift_Click", "Basic", null));
                        break;
                    }
                    case GiftTab.PREMIUM - 1: {
                        transaction.hide(basicGiftList);
                        transaction.show(premiumGiftList);
                        EventBus.getDefault().post(new UserPopupEvent("Gift_Click", "Premium", null));
                        break;
                    }
                }
                transaction.commitNow();
            }

            @Override
            public final void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public final void onTabReselected(TabLayout.Tab tab) {
                // Reselecting changes nothing on screen but still posts the same click event as a
                // selection.
                switch (tab.getPosition()) {
                    case GiftTab.BASIC - 1: {
                        EventBus.getDefault().post(new UserPopupEvent("Gift_Click", "Basic", null));
                        break;
                    }
                    case GiftTab.PREMIUM - 1: {
                        EventBus.getDefault().post(new UserPopupEvent("Gift_Click", "Premium", null));
                        break;
                    }
                }
            }
        });
        // Sets the starting state to the basic tab directly, since the selection listener was
        // attached after the tabs were added.
        getChildFragmentManager().beginTransaction().show(basicGiftList).hide(premiumGiftList).commit();
        EventBus.getDefault().post(new UserPopupEvent("Gift_Click", "Basic", null));
        // Both loads start here and again in onStart; the in-flight flags and needsGiftLoad keep
        // the second round from duplicating a running or finished gift load, while a finished
        // balance load is fetched again.
        loadBalance();
        loadGifts();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        loadBalance();
        // The badge is loaded only here, so it refreshes each time the fragment starts.
        loadBadgeStatus();
        if (needsGiftLoad) {
            loadGifts();
        }
    }

    @Override
    public void onDestroyView() {
        // Unregisters from both buses before unbinding views, so no handler runs against unbound
        // fields.
        eventBus.unregister(this);
        EventBus.getDefault().unregister(this);
        ButterKnife.unbind(this);
        eventBus = null;
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        listener = null;
        super.onDetach();
    }

  	/**
  	 * Basic gifts are split into pages only while the pager adapter is empty, so later calls keep
  	 * the existing pages; premium gifts are passed to their list on every call. giftListView
  	 * itself must be non-null, while a null basic list just skips the basic part.
  	 */
  	private void populateGifts(GiftListView giftListView) {
        if (basicGiftList != null) {
			GiftBasicItemListFragment giftBasicItemListFragment = basicGiftList;
			List<GiftView> views = giftListView.getGiftItems();
			if (views != null) {
				if (giftBasicItemListFragment.pagerAdapter.getCount() == 0) {
					// Split the gifts into pages of eight.
					List list = new ArrayList<ArrayList>();
					ArrayList arrayList = null;
					// For 19 gifts the loop yields pages of 8, 8 and 3: the current page is set to
					// null when it reaches eight, and the next gift starts a new one.
					for(int i = 0;i < views.size();i++){
						GiftView giftView = views.get(i);
						if(arrayList == null){
							arrayList = new ArrayList<GiftView>();
							list.add(arrayList);
						}
						arrayList.add(giftView);
						if(arrayList.size() ==8){
							arrayList = null;
						}
					}
					giftBasicItemListFragment.pagerAdapter.setItems(list);
				}
				// 0 and 4 are View.VISIBLE and View.INVISIBLE: the page indicator shows only when
				// the adapter reports more than one page, and keeps its space otherwise.
				giftBasicItemListFragment.indicator.setVisibility(giftBasicItemListFragment.pagerAdapter.getCount() > 1 ? 0 : 4);
				giftBasicItemListFragment.indicator.notifyDataSetChanged();
			}
		}
        if (premiumGiftList != null) {
            premiumGiftList.setGifts(giftListView.getPremiumGifts());
        }
    }
	
    /**
     * Prefers the list already held by the global gift repository and fetches only when that is
     * null; the progress bar is shown just for the fetch.
     */
    public final void loadGifts() {
        // A fetch already running will populate the lists itself.
        if (giftListLoading) {
            return;
        }
        giftListView = (GiftListView) GlobalConfigManager.getInstance().revisionUpdator.giftRevisionUpdator.getData();

        if (giftListView != null) {
            populateGifts(giftListView);
            needsGiftLoad = false;
            return;
        }

        giftListLoading = true;
        progressBar.setVisibility(View.VISIBLE);
        AppLogger.log("GiftContainerFragment", "giftViews is null");
        ReactionService.loadPaidItemList(new ApiCallback3<ResultContainer<GiftListView>>(getActivity()) {
			
            @Override
            public void onSuccess(ResultContainer<GiftListView> giftListViewResultContainer) {
				ResultContainer resultContainer = giftListViewResultContainer;
				GiftContainerFragment.this.giftListView = (GiftListView) resultContainer.getResult();
				GiftContainerFragment.this.populateGifts(GiftContainerFragment.this.giftListView);
				GiftContainerFragment.this.progressBar.setVisibility(View.GONE);
				GiftContainerFragment.this.giftListLoading = false;
				GiftContainerFragment.this.needsGiftLoad = false;
            }

            @Override
            public void onError(Throwable throwable) {
                LineCastApp.getConfig().showRes(ErrorMessages.stringResForError(throwable), 0);
                // needsGiftLoad stays true, so the next onStart fetches again; the panel is then
                // closed through the listener.
                giftListLoading = false;
                closeGiftPanel();
            }
        });
    }
	
    /**
     * Has no cache: every call not blocked by a running request fetches the balance anew and shows
     * it. A failure shows a toast and closes the panel, as a gift list failure does.
     */
    public final void loadBalance() {
        if (balanceLoading) {
            return;
        }

        balanceLoading = true;
		BillingService.fetchCoinBalance(new ApiCallback3<ResultContainer<BillingBalance>>(getActivity()) {

            @Override
            public void onSuccess(ResultContainer<BillingBalance> billingBalanceResultContainer) {
                ResultContainer<BillingBalance> resultContainer = billingBalanceResultContainer;
				balance = (BillingBalance) resultContainer.getResult();
				showBalance(balance);
				balanceLoading = false;
            }

            @Override
            public void onError(Throwable throwable) {
                LineCastApp.getConfig().showRes(ErrorMessages.stringResForError(throwable), 0);
                balanceLoading = false;
                closeGiftPanel();
            }
        });
    }

    /**
     * A null result counts as false and hides the badge; on error the badge keeps its current
     * visibility.
     */
    public final void loadBadgeStatus() {
        if ( badgeLoading ) return;
        badgeLoading = true;
        AuthRequestManager.getInstance().request(LineCastApp.getService(P7ItemShopApi.class).notification(), new ApiCallback3<ResultContainer<Boolean>>( getActivity() ) {
            @Override
            public final void onSuccess(ResultContainer<Boolean> result) {
                if ( result.getResult() != null && result.getResult() ) {
                    badgeView.setVisibility(View.VISIBLE);
                } else {
                    badgeView.setVisibility(View.GONE);
                }
                badgeLoading = false;
            }

            @Override
            public final void onError(Throwable error) {
                LineCastApp.getConfig().showRes( ErrorMessages.stringResForError(error), 0 );
                badgeLoading = false;
            }
        });
    }

    /**
     * Without a listener this only dismisses a pending gift error dialog.
     */
    public final void closeGiftPanel() {
        if (listener != null) listener.onCloseRequested();
        if (errorDialog != null) errorDialog.dismiss();
    }


    @Subscribe(sticky = true)
    public void onUpdatedMyCoinBalance(CoinBalanceUpdatedEvent e) {
        loadBalance();
    }

    /**
     * Returns true only when a listener exists, after asking it to close; otherwise it dismisses
     * any gift error dialog and returns false. Unlike closeGiftPanel, the dialog is left open when
     * a listener is present.
     */
    @Override
    public final boolean isReady() {
        if (listener != null) {
            listener.onCloseRequested();
            return true;
        }
        if (errorDialog != null) {
            errorDialog.dismiss();
        }
        return false;
    }

    /**
     * Opens the coin list and records the visit both with the launch tracker and as a popup event.
     */
    private void openCoinPurchase() {
        AppNavigator.openCoinList(getActivity());
        LineCastApp.getEventTracker().logActionWithPairs("Coin", "CoinPage", null, new Pair<Integer, String>(Integer.valueOf(5), LineCastApp.getSession().getUserId()));
        EventBus.getDefault().post(new UserPopupEvent("Gift_Coins_Click", null, null));
    }

    /**
     * A null balance is shown as "-"; otherwise the total is formatted by NumberFormatter.
     */
    public final void showBalance(BillingBalance balance) {
        if ( balance == null ) {
            balanceView.setText("-");
        } else {
            balanceView.setText(NumberFormatter.format(balance.getTotal()));
        }
    }

    /**
     * Returns the container's visible area in root-view coordinates, or null once the views are
     * unbound.
     */
    public final Rect getGiftListContainerRect() {
        if (giftListContainer != null) {
            Rect rect = new Rect();
            giftListContainer.getGlobalVisibleRect(rect);
            return rect;
        }
        return null;
    }

    @Subscribe
    public void onBasicGiftItemEvent(final GiftItem.GiftClickEvent event) {
        // Copied into finals so the callback works on the same balance object and gift even if the
        // field is replaced later.
        final BillingBalance balance = this.balance;
        final GiftView gift = event.gift;
        if (gift != null && balance != null && !sendInProgress) {
            sendInProgress = true;

            SendGiftRequest request = new SendGiftRequest(1, event.gift.getItemId(), streamId, null);
            ApiCallback3<Object> callback = new ApiCallback3<Object>(getActivity()) {
                        @Override
                        public boolean onApiError(ApiError apiError) {
                            sendInProgress = false;
                            if (apiError instanceof BaseResponse && handleGiftError((BaseResponse) apiError)) {
                                return true;
                            }
                            return super.onApiError(apiError);
                        }

                        @Override
                        public void onError(Throwable t) {
                            // Non-API failures, and API failures with unknown codes, end in a
                            // generic error dialog.
                            sendInProgress = false;
                            if (t instanceof BaseResponse) {
                                if (!handleGiftError((BaseResponse) t)) {
                                    DialogHelper.showError(ErrorMessages.stringResForError(t));
                                }
                                return;
                            }
                            DialogHelper.showError(ErrorMessages.stringResForError(t));
                        }

                        @Override
                        public void onSuccess(Object result) {
                            // The price is subtracted locally instead of refetching: a total of
                            // 100 after a 30-coin gift shows 70. The lock is held on that same
                            // balance object.
                            synchronized (balance) {
                                balance.setTotal(balance.getTotal() - gift.getPrice());
                                showBalance(balance);

                                // The sender is built from the current user's stored settings for
                                // the gift-sent event.
                                User user = new User();
                                user.setHashedId(LineCastApp.getSession().getUserId());
                                user.setDisplayName(LineCastApp.getSession().getUserName());
                                user.setProfileImagePath(LineCastApp.getSession().getProfileImageUrl());
                                user.setLevel(LevelUpManager.getStoredUserLevel());
                                EventBus.getDefault().post(new com.linecorp.linecast.events.GiftPurchaseEvent(gift, "", user));

                                // Pager pages count from zero, so the first page is logged as "1".
                                int page = basicGiftList.viewPager.getCurrentItem() + 1;
                                LineCastApp.getEventTracker().logViewerEvent("LIVE Player(PF)", LineCastApp.getSession().getUserId(), streamId, "paid_item", event.gift.getItemId(), String.valueOf(page));
                                basicGiftList.logPageView();

                                StringBuilder actionName = new StringBuilder();
                                // Builds a label such as "Animation Basic_30_g1_Sale_Vip" for an
                                // ANI gift priced 30 with id g1, item type SALE and the VIP flag;
                                // any image type other than NOR or ANI is labelled Animation Big,
                                // and a null item type counts as NoSale.
                                String imageType = event.gift.getAssets().getImageType();
                                if (imageType.equalsIgnoreCase("NOR")) {
                                    actionName.append("Static Basic");
                                } else if (imageType.equalsIgnoreCase("ANI")) {
                                    actionName.append("Animation Basic");
                                } else {
                                    actionName.append("Animation Big");
                                }
                                actionName.append("_").append(event.gift.getPrice()).append("_").append(event.gift.getItemId()).append("_").append((event.gift.getGiftItemType() == null || !event.gift.getGiftItemType().equalsIgnoreCase("SALE")) ? "NoSale" : "Sale").append(event.gift.isVip() ? "_Vip" : "");

                                // The purchase event carries the stream, streamer and user ids as
                                // numbered pairs.
                                List<Pair<Integer, String>> values = new ArrayList();
                                values.add(new Pair(Integer.valueOf(1), streamId));
                                values.add(new Pair(Integer.valueOf(3), streamerId));
                                values.add(new Pair(Integer.valueOf(5), LineCastApp.getSession().getUserId()));
                                EventBus.getDefault().post(new ChoiceSet("Gift_Purchase", actionName.toString(), values));

                                LineCastApp.getGiftManager().recordSend(event.gift.getItemId());
                            }
                            // Reset outside the lock, only after all logging is done.
                            sendInProgress = false;
                        }
                    };
            LineCastApp.getService(P7ReactionApi.class).sendGift(request).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(callback);
        }
    }

    /**
     * Premium gifts are not sent here: when affordable, the input fragment opens in this
     * fragment's child manager and the panel closes. A price equal to the total passes, so 50
     * against 50 proceeds while 51 shows the shortage dialog. Taps before the balance loads are
     * ignored.
     */
    @Subscribe
    public void onPremiumGiftItemEvent(GiftPremiumItem.PremiumGiftEvent event) {

        if (event.gift != null && balance != null) {
            if (event.gift.getPrice() > balance.getTotal()) {

                showShortageDialog();
                return;
            }
            PremiumGiftInputFragment.show(getChildFragmentManager(), event.gift, premiumGiftList.gifts);
            closeGiftPanel();
        }
    }


    private Dialog shortageDialog = null;

    /**
     * Shows at most one shortage dialog at a time; the reference is cleared on dismiss so a later
     * shortage can show it again.
     */
    final void showShortageDialog() {
        if (shortageDialog != null) {
            return;
        }

                shortageDialog = DialogHelper.showDialog(getContext(),
                        getString(R.string.player_gift_shortage),
                        new DialogAction(getString(R.string.player_gift_livecoin_charge)) {
                            @Override
                            public void run() {
                                openCoinPurchase();
                            }
                        },
                        new DialogAction(getString(R.string.common_cancel)) {
                            @Override
                            public void run() {
                            }
                        });

                shortageDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        shortageDialog = null;
                    }
                });
    }

    private void openVipSubscription() {
        getActivity().startActivity(VipSubscriptionActivity.createIntent(getActivity()));
    }

    // Shows a dialog for the known gift error codes; returns whether the error was handled.
    private boolean handleGiftError(BaseResponse exception) {
        // errorDialog keeps the dialog so closing the panel also dismisses it. Code 450 offers the
        // coin list and 488 the VIP subscription; both return true so callers skip their generic
        // error dialog.
        switch (exception.code) {
            case 450:
                errorDialog = DialogHelper.showDialog(getContext(), getString(R.string.player_gift_shortage),
                        new DialogAction(R.string.liveglobal_streamviplist_button_purchase) {
                            @Override
                            public final void run() {
                                // Logs the purchase choice and notifies the listener before
                                // opening the coin list.
                                EventBus.getDefault().post(new UserPopupEvent("Gift_Purchase", "PurchaseMore_Popup_Purchase", null));
                                if (listener != null) {
                                    listener.onActionStarted();
                                }
                                AppNavigator.openCoinList(getActivity());
                            }
                        },
                        new DialogAction(R.string.common_cancel) {
                            @Override
                            public final void run() {
                            }
                        }
                );
                return true;
            case 488:
                errorDialog = DialogHelper.showDialog(getContext(),
                        getString(R.string.liveglobal_stream_popupdesc_viponlygift),
                        new DialogAction(R.string.liveglobal_stream_popupbutton_viponlygift) {
                            @Override
                            public void run() {
                                openVipSubscription();
                            }
                        },
                        new DialogAction(R.string.common_cancel) {
                            @Override
                            public void run() {
                            }
                        }
                );
                return true;
            default:
                return false;
        }
    }

    public interface GiftContainerListener {
        void onActionStarted();

        void onCloseRequested();
    }

    /**
     * Tab numbers start at 1; subtract one to get the TabLayout position.
     */
    public static final class GiftTab {
        public static final int BASIC = 1;
        public static final int PREMIUM = 2;

        private static final int[] VALUES = {
                BASIC,
                PREMIUM,
        };

        protected GiftTab() {
        }
    }

    /**
     * The panel opens again over the kept fragment: the coin balance and the badge are reloaded.
     */
    public final void show() {
        loadBalance();
        loadBadgeStatus();
    }

    /**
     * A gift error dialog left from the last opening is closed.
     */
    public final void reset() {
        if (errorDialog != null) {
            errorDialog.dismiss();
            errorDialog = null;
        }
    }
}
