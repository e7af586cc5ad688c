/*
 * Shows the detail page for one item-shop package and lets the user buy it with coins. onResume
 * registers a private EventBus, calls loadData and starts a TimeUpdater. loadData's callback
 * stores the package and coin balance in fields and calls updateUI. updateUI fills the price,
 * sale-state, remaining-count and image views, rebuilds the options grid and the product list from
 * two lazily inflated ViewStubs, then calls onUpdateTime to refresh the sale countdown at once.
 * List items post clicks onto the fragment's own bus, and purchase goes through a confirm dialog,
 * a local balance check and an API call whose error codes map to toasts or dialogs.
 */
package com.linecorp.linecast.ui.userpage.shop;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.caller.BaseResponse;
import com.linecorp.linecast.apiclient.caller.HeaderResponse;
import com.linecorp.linecast.apiclient.api.P7ItemShopApi;
import com.linecorp.linecast.apiclient.callback.LifecycleObservedApiSubscriber;
import com.linecorp.linecast.apiclient.p7model.BillingBalance;
import com.linecorp.linecast.apiclient.p7model.ItemPackageIdRequest;
import com.linecorp.linecast.apiclient.p7model.PackageBalanceView;
import com.linecorp.linecast.apiclient.p7model.PackageView;
import com.linecorp.linecast.apiclient.p7model.ProductView;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiclient.p7model.ServerTime;
import com.linecorp.linecast.apiclient.p7model.UserItemRequest;
import com.linecorp.linecast.apiclient.p7model.enums.PackageType;
import com.linecorp.linecast.apiclient.p7model.enums.SaleStatus;
import com.linecorp.linecast.apiclient.p7model.extension.PackageViewExtensionKt;
import com.linecorp.linecast.apiservice.AuthRequestManager;
import com.linecorp.linecast.apiservice.InventoryService;
import com.linecorp.linecast.config2.GlobalConfigManager;
import com.linecorp.linecast.logging.Logger;
import com.linecorp.linecast.network.error.ErrorMapper;
import com.linecorp.linecast.p7creator.pk.TimeUpdater;
import com.linecorp.linecast.ui.P7BaseFragment;
import com.linecorp.linecast.ui.PageNavigator;
import com.linecorp.linecast.ui.common.LoadingViewChanger;
import com.linecorp.linecast.ui.common.UiUtil;
import com.linecorp.linecast.ui.common.LabeledRunnable;
import com.linecorp.linecast.ui.common.listing.ItemView;
import com.linecorp.linecast.ui.common.listing.ListingAdapter2;
import com.linecorp.linecast.ui.userpage.MyInventoryFragment;
import com.linecorp.linecast.ui.userpage.preview.PreviewDialogFragment;
import com.linecorp.linecast.item.ItemManager;
import com.linecorp.linecast.util.CountFormatter;
import com.linecorp.linecast.util.DisplayUtil;
import com.linecorp.linecast.util.LoginHelper;
import com.linecorp.linecast.util.TimeFormatUtils;
import com.linecorp.linecast.util.image.ImageLoader;
import com.linecorp.linecast.widget.ErrorView;
import com.linecorp.live.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Acts as the swipe-refresh listener, the TimeUpdater tick listener and the error view's reload
 * listener; refresh and reload both end in loadData, while ticks end in onUpdateTime.
 */
public class ItemShopDetailFragment extends P7BaseFragment
        implements SwipeRefreshLayout.OnRefreshListener, TimeUpdater.TimeUpdateListener, ErrorView.ReloadListener {

    private static final String TAG = "ItemShopDetailFragment";

    /**
     * Argument keys written by newInstance and read back in onCreate; if the arguments are
     * missing, packageId keeps its default of 0 and categoryId stays 0.
     */
    private static final String KEY_PACKAGE_ID = "package_id";
    private static final String KEY_CATEGORY_ID = "category_id";

    @Bind(R.id.toolbar)
    protected Toolbar toolbar;

    @Bind(R.id.remainCountView)
    protected TextView remainCountView;

    @Bind(R.id.dayCountView)
    TextView dayCountView;

    @Bind(R.id.buyButton)
    protected TextView buyButton;

    @Bind(R.id.buyLayout)
    protected ViewGroup buyLayout;

    @Bind(R.id.detailTitleView)
    protected TextView titleView;

    @Bind(R.id.swipeLayout)
    protected SwipeRefreshLayout swipeRefreshLayout;

    @Bind(R.id.commonListLayout)
    protected ViewStub commonListViewStub;

    @Bind(R.id.commonListLayout2)
    protected ViewStub commonListViewStub2;

    @Bind(R.id.detailImageView)
    protected ImageView detailImageView;

    @Bind(R.id.playIconView)
    protected ImageView playIconView;

    @Bind(R.id.discountView)
    protected TextView discountView;

    @Bind(R.id.coinView)
    protected TextView coinView;

    @Bind(R.id.buyPriceView)
    protected TextView buyPriceView;

    @Bind(R.id.buySaleCoinView)
    protected TextView buySaleCoinView;

    @Bind(R.id.soldOutView)
    protected TextView soldOutView;

    @Bind(R.id.saleCoinView)
    protected TextView saleCoinView;

    @Bind(R.id.timeView)
    protected TextView timeView;

    @Bind(R.id.badgeView)
    protected View badgeView;

    @Bind(R.id.balanceValueView)
    protected TextView balanceValueView;

    @Bind(R.id.timeLayout)
    protected View timeLayout;

    /**
     * Created in onCreate and replaced with a fresh instance in onCreateView, so each view
     * hierarchy gets its own changer; it is released in onDestroyView.
     */
    @NonNull
    private LoadingViewChanger loadingViewChanger;
    /**
     * The list views below stay null until updateCommonList or updateCommonList2 first inflates
     * its ViewStub; after that they are reused for every later update.
     */
    private ViewGroup commonListLayout;
    private TextView commonListTitle;
    private RecyclerView commonListRecyclerView;
    private ListingAdapter2 commonListAdapter;
    private ViewGroup commonListLayout2;
    private TextView commonListTitle2;
    private RecyclerView commonListRecyclerView2;
    private ListingAdapter2 commonListAdapter2;
    private ViewGroup commonListRootLayout;
    private ViewGroup commonListRootLayout2;
    /**
     * Reset to null on every list update and set again only when that list is shown;
     * updateListItemTime treats a null layoutManager2 as "no options list to refresh".
     */
    private LinearLayoutManager layoutManager = null;
    private LinearLayoutManager layoutManager2 = null;

    private EventBus eventBus;
    /**
     * Last package returned by getPackage, null until the first successful load; onUpdateTime may
     * change its sale status in memory until the next load replaces it.
     */
    private PackageView packageView;
    /**
     * Balance from the last load or purchase response; its total is compared with the price before
     * a purchase request is sent.
     */
    private BillingBalance coinBalance;

    /**
     * The id used by both getPackage and purchase; opening an option starts a new fragment with
     * that option's id instead of changing this one.
     */
    private long packageId = 0L;
    private long categoryId;

    /**
     * Set just before the purchase request and cleared in onResult, onForbidden and
     * handleUnhandledError, so a second tap on the buy button is ignored while a request is in
     * flight.
     */
    private boolean isSendingBuyRequest = false;

    private TimeUpdater timeUpdater;
    /**
     * Non-null while the coin-shortage dialog is on screen; its dismiss listener sets it back to
     * null so the next shortage can show a new dialog.
     */
    private Dialog notEnoughCoinDialog = null;

    /**
     * Packs the package and category ids into the arguments so they survive fragment re-creation
     * by the framework.
     */
    public static ItemShopDetailFragment newInstance(long packageId, long categoryId) {
        ItemShopDetailFragment fragment = new ItemShopDetailFragment();
        Bundle args = new Bundle();
        args.putLong(KEY_PACKAGE_ID, packageId);
        args.putLong(KEY_CATEGORY_ID, categoryId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.eventBus = new EventBus();
        this.loadingViewChanger = new LoadingViewChanger();

        Bundle bundle = getArguments();
        if (bundle != null) {
            // A zero default means a missing key leads to a getPackage request for id 0.
            packageId = bundle.getLong(KEY_PACKAGE_ID, 0L);
            categoryId = bundle.getLong(KEY_CATEGORY_ID, 0L);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_item_shop_detail, container, false);
        ButterKnife.bind(this, root);

        this.loadingViewChanger = new LoadingViewChanger();
        // Passing this as the reload listener makes the error view's reload button call
        // onClickReloadButton, which calls loadData.
        this.loadingViewChanger.bindViews(root, root.findViewById(R.id.contentLayout), this);

        swipeRefreshLayout.setEnabled(true);
        swipeRefreshLayout.setOnRefreshListener(this);
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The page view is logged only while the app process is in the foreground.
        if (!LineCastApp.getProcessLifecycle().isInBackground()) {
            LineCastApp.getEventTracker().logPage("ShopDetailPage");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause limits list-click handling to the resumed
        // state; reloading on every resume means returning from the coin list or inventory shows a
        // fresh balance and sale state.
        this.eventBus.register(this);
        loadData();
        // startTimer stops any existing timer first, so repeated resumes never leave two timers
        // ticking.
        startTimer();
    }

    @Override
    public void onPause() {
        super.onPause();
        this.eventBus.unregister(this);
        stopTimer();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding drops the view references after the view is gone; loadingViewChanger is
        // released with the same view.
        ButterKnife.unbind(this);
        loadingViewChanger.release();
    }

    @OnClick(R.id.backImageButton)
    public void onClickBack(View view) {
        getActivity().onBackPressed();
    }

    @OnClick(R.id.inventoryLayout)
    public void onClickInventory(View view) {
        LineCastApp.getEventTracker().logAction("ShopDetailPage", "Items_Click");
        PageNavigator.onDeprecated_navigateToFragment(getActivity(), MyInventoryFragment.newInstance());
    }

    @OnClick(R.id.balanceLayout)
    public void onClickBalanceLayout(View view) {
        LineCastApp.getEventTracker().logAction("ShopDetailPage", "Coins_Click");
        PageNavigator.openCoinList(getActivity());
    }

    @Override
    public void onClickReloadButton() {
        loadData();
    }


    @Subscribe
    public void onClickOption(ItemShopItem.ItemClickEvent event) {
        Logger.debug(TAG, "onClickOption " + event);
        if (event.packageView == null) {
            return;
        }
        sendGaEvent(event.packageView, false, true);
        PageNavigator.onDeprecated_navigateToFragment(getActivity(), ItemShopDetailFragment.newInstance(event.packageView.getId(), categoryId));
    }

    @Subscribe
    public void onClickContent(ItemShopContentItem.ProductClickEvent event) {
        Logger.debug(TAG, "onClickContent " + event);
        if (event.product == null) {
            return;
        }
        LineCastApp.getEventTracker().logActionWithTarget("ShopDetailPage", "Preview_Click", "Type_Set");
        showPreview(event.product);
    }

    @OnClick(R.id.buyButton)
    public void onClickBuy(View view) {

        // The analytics event is logged on every tap, before the in-flight, null and canBuy checks
        // below can return early.
        if (packageView != null) {
            sendGaEvent(packageView, false, false);
        }

        if (isSendingBuyRequest) {
            return;
        }

        if (packageView == null) {
            return;
        }

        // When canBuy reports false, the user gets a toast telling them to update the app, and no
        // dialog is shown.
        if (!PackageViewExtensionKt.canBuy(packageView)) {
            UiUtil.showToast(getResources().getString(R.string.liveglobal_itemshop_toast_updateapp));
            return;
        }

        String packageTitle = packageView.getTitle();
        // A null title would be formatted into the dialog text as the word "null", so it is
        // replaced with an empty string.
        if (packageTitle == null) {
            packageTitle = "";
        }

        // A positive sale price wins, otherwise the regular price: salePrice 80 and price 100 give
        // 80, while salePrice 0 and price 100 give 100. The same value is shown in the dialog and
        // used in the balance check.
        long price = packageView.getSalePrice() > 0 ? packageView.getSalePrice() : packageView.getPrice();
        UiUtil.showButtonDialog(getContext(),
                               getString(R.string.liveglobal_itemshop_popupdesc_purchaseitemforcoins,
                                                                                                 packageTitle,
                                                                                                 CountFormatter.formatCount(price)),
                               new LabeledRunnable(R.string.liveglobal_itemshop_popupbutton_purchase) {
                                   @Override
                                   public void run() {
                                       // Logs the confirm tap, as distinct from the earlier
                                       // buy-button tap.
                                       sendGaEvent(packageView, true, false);
                                       // The local check runs only when a balance is known: total
                                       // 50 against price 80 shows the shortage dialog and sends
                                       // no request. With no balance loaded, the request goes out
                                       // and the server's 450 reply leads to the same dialog.
                                       if (coinBalance != null
                                           && packageView != null
                                           && coinBalance.getTotal() < price) {
                                           // 코인이 부족합니다. 요딴 팝업을 보여줌
                                           showNotEnoughCoinDialog();
                                           return;
                                       }
                                       isSendingBuyRequest = true;

                                       // The request uses the id from the arguments, not
                                       // packageView.getId().
                                       ItemPackageIdRequest request = new ItemPackageIdRequest(ItemShopDetailFragment.this.packageId);

                                       LifecycleObservedApiSubscriber callback =
                                                       new LifecycleObservedApiSubscriber(ItemShopDetailFragment.this) {
                                           @Override
                                           public void onResult(Object result) {
                                               // On success the returned balance and inventory flag
                                               // are applied at once, then loadData fetches the
                                               // package again so remaining count and sale status
                                               // are refreshed. The completion dialog is shown even
                                               // when the container holds no result.
                                               ResultContainer container = (ResultContainer) result;
                                               isSendingBuyRequest = false;
                                               if (container != null && container.getResult() != null) {
                                                   coinBalance = ((PackageBalanceView) container.getResult()).getCoinBalance();
                                                   updateUI(packageView, coinBalance,
                                                                            ((PackageBalanceView) container.getResult()).isInventoryNotification());
                                                   loadData();
                                               }
                                               showPurchaseCompletedDialog();
                                           }

                                           @Override
                                           public boolean onForbidden(HeaderResponse errorResult) {
                                               if (LoginHelper.isLoggedIn()) {
                                                   LineCastApp.getConfig().showRes(R.string.liveglobal_itemshop_toast_accountreported, 0);
                                               }
                                               loadData();
                                               isSendingBuyRequest = false;
                                               return true;
                                           }

                                           @Override
                                           public void handleUnhandledError(@NonNull Throwable thr) {
                                               // The flag is cleared first so every error path
                                               // allows a retry.
                                               isSendingBuyRequest = false;
                                               boolean handled = false;

                                               if (thr instanceof BaseResponse) {
                                                   // Server codes: 450 shows the coin-shortage dialog,
                                                   // 453 shows a sold-out toast and reloads, and 454
                                                   // and 455 both show the no-longer-on-sale toast and
                                                   // reload.
                                                   switch (((BaseResponse)thr).code) {
                                                       case 450:
                                                           showNotEnoughCoinDialog();
                                                           handled = true;
                                                           break;
                                                       case 453:
                                                           UiUtil.showToastResource(R.string.liveglobal_itemshop_toast_itemsoldout);
                                                           loadData();
                                                           handled = true;
                                                           break;
                                                       case 455:
                                                           UiUtil.showToastResource(R.string.liveglobal_itemshop_toast_nolongeronsale);
                                                           loadData();
                                                           handled = true;
                                                           break;
                                                       case 454:
                                                           UiUtil.showToastResource(R.string.liveglobal_itemshop_toast_nolongeronsale);
                                                           loadData();
                                                           handled = true;
                                                           break;
                                                   }
                                               }

                                               // Any other error shows the throwable's own message
                                               // when it is non-empty, and ErrorMapper's message
                                               // for that error otherwise.
                                               if (!handled) {
                                                   if (TextUtils.isEmpty(thr.getMessage())) {
                                                       UiUtil.showToastResource(ErrorMapper.messageForError(thr));
                                                   } else {
                                                       UiUtil.showToast(thr.getMessage());
                                                   }
                                               }
                                           }
                                       };

                                       // The purchase call goes through
                                       // AuthRequestManager.requestWithRefresh with the callback
                                       // above.
                                       AuthRequestManager.getInstance().requestWithRefresh(LineCastApp.getService(P7ItemShopApi.class)
                                                                                                     .purchase(request), callback, false);
                                   }
                               },

                       new LabeledRunnable(R.string.common_cancel) {
                           // Cancel needs no action; the dialog closes on its own.
                           @Override
                           public void run() {
                           }
                       });
    }

    @OnClick(R.id.detailImageView)
    public void onClickDetailImage(View view) {

        if (packageView == null
            || packageView.getPackageType() == null) {
            return;
        }

        if (packageView.getPackageType() == PackageType.SET) {
            return;
        }

        ArrayList<ProductView> products = packageView.getProductList();
        if (products == null || products.isEmpty()) {
            return;
        }

        LineCastApp.getEventTracker()
                   .logActionWithPairs("ShopDetailPage", "Preview_Click", "Type_Single",
                      new Pair<Integer, String>(Integer.valueOf(6), packageView.getId() + ""));

        if (playIconView != null && playIconView.getVisibility() == View.VISIBLE) {
            // The first product is previewed; updateUI drops that same product from the bundle
            // list for SINGLE packages.
            showPreview(products.get(0));
        }
    }

    // region 새로고침
    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads the package; the loadData callbacks stop the spinner.
        loadData();
    }

    // endregion

    @Override
    public void onUpdateTime(TimeUpdater updater, long serverTime, long elapsed) {
        // Option cards are refreshed first, even before a package has loaded.
        updateListItemTime();

        if (packageView == null) {
            return;
        }

        ServerTime expireTime = packageView.getExpireTime();
        // A package with no expire time has no countdown, so the time row is hidden.
        if (expireTime == null) {
            timeLayout.setVisibility(View.GONE);
            return;
        }
        long now = GlobalConfigManager.getInstance().getServerTime2();
        long endTime = expireTime.getEndTime();
        // For example, endTime 10000 and now 9400 leave 600 with the row enabled; once now passes
        // endTime the value is clamped to 0 and the row is disabled.
        long residualTime = endTime - now;
        if (residualTime <= 0L) {
            this.timeLayout.setEnabled(false);
            residualTime = 0L;
        } else {
            this.timeLayout.setEnabled(true);
        }

        // A remaining count of exactly 0 also forces the countdown to 0, even before the end time.
        if (packageView.getRemainCount() != null && packageView.getRemainCount() == 0L) {
            this.timeLayout.setEnabled(false);
            residualTime = 0L;
        }
        // When the countdown reaches 0 on a package still ON_SALE, the in-memory status flips to
        // SOLD_OUT and the buy button updates. Only ON_SALE is changed, so later ticks leave it
        // alone until loadData brings a new package.
        if (residualTime == 0L) {
            if (packageView != null && packageView.getSaleStatus() != null) {
                if (packageView.getSaleStatus() == SaleStatus.ON_SALE) {
                    packageView.setSaleStatus(SaleStatus.SOLD_OUT);
                    updateBuyUi();
                }
            }
        }
        // The row is shown again on every tick, undoing the GONE set when a package had no expire
        // time.
        timeView.setText(TimeFormatUtils.formatSaleEnd(timeView.getContext(), residualTime));
        this.timeLayout.setVisibility(View.VISIBLE);
    }

    private void sendGaEvent(PackageView packageView, boolean isDialogForPrice, boolean isForOptionClick) {
        // The label is category, price and discount joined by underscores; categoryId 3, salePrice
        // 0, price 100 and discount "20%" give "3_100_20%".
        String discount = PackageViewExtensionKt.getDiscountStringForGa(packageView, getContext());
        String label = categoryId + "_" + (packageView.getSalePrice() == 0 ? packageView.getPrice() : packageView.getSalePrice()) + (discount == null ? null : ("_" + discount));
        List<Pair<Integer, String>> dimens = new ArrayList<>();
        // Two custom dimensions go with every event: the session user id under index 5 and the
        // package id under index 6.
        dimens.add(new Pair<Integer, String>(Integer.valueOf(5), LineCastApp.getSession().getUserId()));
        dimens.add(new Pair<Integer, String>(Integer.valueOf(6), packageView.getId() + ""));

        // Three kinds of event come from here: an option click, whose action ends in the
        // sale-status suffix; a buy-button tap, "Package_Purchase" with the price label; and a
        // confirm-dialog tap, "Purchase_Click" with a fixed label in place of the price label.
        if (isForOptionClick) {
            LineCastApp.getEventTracker().logActionFull("ShopDetailPage", "Related_Package_Click_" + getSaleStatus(packageView.getSaleStatus()), label, null, dimens);
        } else {
            String action = isDialogForPrice ? "Purchase_Click" : "Package_Purchase";
            label = isDialogForPrice ? "Confirm_Popup_Purchase" : label;

            LineCastApp.getEventTracker().logActionFull("ShopDetailPage", action, label, null, dimens);
        }
    }

    /**
     * Maps a sale status to the suffix used in related-package analytics actions; null or an
     * unlisted status gives an empty string.
     */
    private String getSaleStatus(SaleStatus status) {
        if (status == null) {
            return "";
        }
        switch (status) {
            case ON_SALE:
                return "OnSale";

            case SOLD_OUT:
                return "SoldOut";

            case WAIT_FOR_SALE:
                return "WaitForSale";

            case CLOSED:
                return "Closed";

            default:
                return "";
        }
    }
    /**
     * Opens the preview only when ItemManager holds the item locally; otherwise it shows the
     * update notice, since the item cannot be rendered.
     */
    private void showPreview(ProductView product) {
        if (product == null) {
            return;
        }
        long itemId = product.getItemId();

        if (!ItemManager.getInstance().containsItem(itemId)) {
            UiUtil.showUpdateNotice(getActivity());
            return;
        }

        PreviewDialogFragment.show(this, itemId);
    }

    private void showPurchaseCompletedDialog() {
        if (packageView == null) {
            return;
        }
        // canWear chooses the dialog text and the positive button: Apply equips the item right
        // away, while OK opens the inventory. Both come with a cancel button.
        boolean canWear = PackageViewExtensionKt.canWear(packageView);
        String desc = getString(canWear ? R.string.liveglobal_itemshop_popupdesc_applypurchaseditem
                                        : R.string.liveglobal_itemshop_popupdesc_checkpurchaseditem);

        LabeledRunnable applyAction = new LabeledRunnable(getString(R.string.liveglobal_myitems_button_applyitem)) {
            @Override
            public void run() {
                // Only the first product is equipped. A successful result needs no UI, and a
                // not-found reply shows the item-expired toast.
                if (packageView.getProductList() != null && packageView.getProductList().size() > 0) {
                    ProductView product = packageView.getProductList().get(0);
                    if (product != null) {
                        long itemId = product.getItemId();
                        InventoryService.equipItem(new UserItemRequest(itemId),
                                                   new LifecycleObservedApiSubscriber(getActivity()) {
                            @Override
                            public void onResult(Object response) {}

                            @Override
                            public boolean onNotFound() {
                                UiUtil.showToast(getString(R.string.liveglobal_myitems_toast_itemhasexpired));
                                return true;
                            }

                            @Override
                            public void handleUnhandledError(@NonNull Throwable thr) {
                                UiUtil.showToastResource(ErrorMapper.messageForError(thr));
                            }
                        });
                    }
                }
            }
        };

        LabeledRunnable okAction = new LabeledRunnable(getString(R.string.common_ok)) {
            @Override
            public void run() {
                PageNavigator.onDeprecated_navigateToFragment(getActivity(), MyInventoryFragment.newInstance());
            }
        };

        UiUtil.showButtonDialog(getContext(),
                               desc,
                               canWear ? applyAction : okAction,
                               LabeledRunnable.cancelAction());
    }

    private void showNotEnoughCoinDialog() {
        // The direct balance check and the 450 error code can both reach here, and this guard
        // keeps a second shortage dialog from stacking on the first.
        if (notEnoughCoinDialog != null) {
            return;
        }

        notEnoughCoinDialog = UiUtil.showButtonDialog(getContext(),
                        getString(R.string.player_gift_shortage),
                        new LabeledRunnable(getString(R.string.player_gift_livecoin_charge)) {
                    @Override
                    public void run() {
                        LineCastApp.getEventTracker().logActionWithTarget("ShopDetailPage", "Purchase_Click", "PurchaseMore_Popup_Purchase");
                        // Opens the coin list so the user can buy more coins; the cancel button
                        // below only logs.
                        PageNavigator.openCoinList(ItemShopDetailFragment.this.getActivity());
                    }
                },
                        new LabeledRunnable(getString(R.string.common_cancel)) {
                    @Override
                    public void run() {
                        LineCastApp.getEventTracker().logActionWithTarget("ShopDetailPage", "Purchase_Click", "PurchaseMore_Popup_Cancel");
                    }
                }
        );
        notEnoughCoinDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                notEnoughCoinDialog = null;
            }
        });
    }

    protected void setRefreshing(boolean isRefreshing) {
        // Null-safe because the swipe layout is unbound once the view is destroyed.
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(isRefreshing);
        }
    }

    private void loadData() {
        // The full-screen progress replaces the content only on the first load; later reloads keep
        // the current package on screen.
        if (packageView == null) {
            loadingViewChanger.hideContent();
            loadingViewChanger.showProgress();
        }

        LifecycleObservedApiSubscriber callback =
                new LifecycleObservedApiSubscriber(this) {
            @Override
            public void onResult(Object result) {
                ResultContainer container = (ResultContainer) result;
                // The spinner stops and the content shows even when the container is empty, in
                // which case the old fields are kept.
                swipeRefreshLayout.setRefreshing(false);
                loadingViewChanger.showContent();
                if (container != null && container.getResult() != null) {
                    // Both fields are overwritten together and passed on to updateUI.
                    packageView = ((PackageBalanceView) container.getResult()).getPackageView();
                    coinBalance = ((PackageBalanceView) container.getResult()).getCoinBalance();
                    updateUI(packageView, coinBalance, ((PackageBalanceView) container.getResult()).isInventoryNotification());
                }
            }

            @Override
            public void handleUnhandledError(@NonNull Throwable thr) {
                // A 404 shows a dialog whose OK finishes the hosting activity, since there is no
                // package left to show.
                if (thr instanceof BaseResponse
                    && ((BaseResponse)thr).code == 404) {

                    UiUtil.askOk(getContext(),
                                null,
                                getString(R.string.liveglobal_chat_toast_itemnolongeravailable),
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        getActivity().finish();
                                    }
                                });
                    return;
                } else {
                    // Other errors show a toast when a package is already on screen, and the full
                    // error view with a reload button when nothing has loaded yet.
                    if (packageView != null) {
                        UiUtil.showToastResource(ErrorMapper.messageForError(thr));
                    } else {
                        loadingViewChanger.showError(ErrorMapper.iconForError(thr),
                                                    ErrorMapper.messageForError(thr),
                                                    R.string.common_reload);
                    }
                }
                swipeRefreshLayout.setRefreshing(false);
            }
        };

        // Requests the package by id through AuthRequestManager.requestWithRefresh.
        AuthRequestManager.getInstance().requestWithRefresh(LineCastApp.getService(P7ItemShopApi.class)
                                                                              .getPackage(packageId), callback, false);
    }

    /**
     * The parameters shadow the fields of the same name, and callers pass those fields. Package
     * views are filled only when a package is given, while the balance and the countdown are
     * updated in either case.
     */
    private void updateUI(PackageView packageView, BillingBalance coinBalance, boolean hasNew) {
        if (packageView != null) {

            if (hasNew) {
                // The badge marks new inventory items; INVISIBLE keeps its layout space, so the
                // toolbar does not shift when it toggles.
                badgeView.setVisibility(View.VISIBLE);
            } else {
                badgeView.setVisibility(View.INVISIBLE);
            }

            if (!TextUtils.isEmpty(packageView.getTitle())) {
                titleView.setText(packageView.getTitle());
            } else {
                titleView.setText("");
            }

            // The count text is shown only for SINGLE packages; other types use INVISIBLE, which
            // keeps the row height.
            if (packageView.getPackageType() != null
                && packageView.getPackageType() == PackageType.SINGLE) {
                dayCountView.setText(TextUtils.isEmpty(PackageViewExtensionKt.getCountString(packageView, dayCountView.getContext())) ? "null" : PackageViewExtensionKt.getCountString(packageView, dayCountView.getContext()));
                dayCountView.setVisibility(View.VISIBLE);
            } else {
                dayCountView.setVisibility(View.INVISIBLE);
            }
            // Loads an animated detail image with the default drawable as placeholder, or sets the
            // default drawable straight away when there is no URL.
            if (!TextUtils.isEmpty(packageView.getDetailImageUrl())) {
                int placeHolder = R.drawable.img_live_item_default_01;

                ImageLoader.loadAnimated(getContext(),
                                        packageView.getDetailImageUrl(),
                                        placeHolder,
                                        new com.bumptech.glide.request.target.GlideDrawableImageViewTarget(detailImageView),
                                        false);
            } else {
                detailImageView.setImageResource(R.drawable.img_live_item_default_01);
            }

            // A discount is shown only when both prices are positive and differ. With price 100
            // and salePrice 80, 100 appears struck through in two places and 80 as the price; with
            // salePrice equal to price, or 0, only the regular price appears.
            if (packageView.getSalePrice() > 0 && packageView.getPrice() > 0
                && packageView.getSalePrice() != packageView.getPrice()) {
                saleCoinView.setVisibility(View.VISIBLE);
                // setFlags replaces all paint flags, so anti-aliasing has to be set again next to
                // strike-through.
                saleCoinView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                saleCoinView.setText(CountFormatter.formatCount(packageView.getPrice()));
                coinView.setText(CountFormatter.formatCount(packageView.getSalePrice()));
                buyPriceView.setText(CountFormatter.formatCount(packageView.getSalePrice()));

                buySaleCoinView.setVisibility(View.VISIBLE);
                buySaleCoinView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                buySaleCoinView.setText(CountFormatter.formatCount(packageView.getPrice()));

                discountView.setText(PackageViewExtensionKt.getDiscountString(packageView, discountView.getContext()));
                discountView.setVisibility(View.VISIBLE);
            } else {
                saleCoinView.setVisibility(View.GONE);
                coinView.setText(CountFormatter.formatCount(packageView.getPrice()));
                buyPriceView.setText(CountFormatter.formatCount(packageView.getPrice()));

                discountView.setVisibility(View.GONE);
                buySaleCoinView.setVisibility(View.GONE);
            }

            if (packageView.getSaleStatus() != null) {
                switch (packageView.getSaleStatus()) {
                    case SOLD_OUT:
                        break;
                }
            }
            // Sold-out state is shown through the buy button text in updateBuyUi, not through this
            // view.
            soldOutView.setVisibility(View.GONE);

            // region 수량
            if (packageView.getRemainCount() != null) {
                // A positive count and a zero count get different colors; a null count hides the
                // row.
                if (packageView.getRemainCount() > 0) {
                    remainCountView.setTextColor(Color.parseColor("#03a1ff"));
                } else {
                    remainCountView.setTextColor(getResources().getColor(R.color.grey_06));
                }
                String text = remainCountView.getResources().getString(R.string.liveglobal_itemshop_desc_quantity);
                // Locale.US fixes the digit format no matter what the device locale is.
                remainCountView.setText(String.format(Locale.US, text, packageView.getRemainCount()));
                remainCountView.setVisibility(View.VISIBLE);
            } else {
                remainCountView.setVisibility(View.GONE);
            }
            // endregion

            // region 옵션
            ArrayList<PackageView> options = packageView.getOptions();
            ArrayList<ProductView> products = packageView.getProductList();

            // The play icon needs a SINGLE package whose first product's item is available in
            // ItemManager; onClickDetailImage reads this visibility.
            if (packageView.getPackageType() != null
                && packageView.getPackageType() == PackageType.SINGLE
                && products != null
                && !products.isEmpty()
                && ItemManager.getInstance().containsItem(products.get(0).getItemId())) {
                    this.playIconView.setVisibility(View.VISIBLE);
            } else {
                this.playIconView.setVisibility(View.GONE);
            }

            ArrayList<ItemView> optionList = new ArrayList<>();
            // A two-column grid with scrolling turned off in both directions, so the options list
            // never scrolls on its own.
            GridLayoutManager layoutManager2 = new GridLayoutManager(getContext(), 2, GridLayoutManager.VERTICAL, false) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }

                @Override
                public boolean canScrollHorizontally() {
                    return false;
                }
            };

            if (options != null && !options.isEmpty()) {
                for (PackageView option : options) {
                    // Null entries are skipped, so the grid holds only real options, each posting
                    // clicks to this fragment's bus.
                    if (option != null) {
                        optionList.add(new ItemShopItem(option, this.eventBus));
                    }
                }
            }
            // isRelated true gives this grid the related-items header and background.
            updateCommonList2(optionList, layoutManager2, true);

            // endregion

            // region 콘텐츠
            ArrayList<ItemView> contentList = new ArrayList<>();
            // Vertical list for the products, also with scrolling turned off.
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }

                @Override
                public boolean canScrollHorizontally() {
                    return false;
                }
            };

            if (products != null && !products.isEmpty()) {
                for (ProductView product : products) {
                    if (product != null) {
                        contentList.add(new ItemShopContentItem(product, eventBus));
                    }
                }
            }

            // For a SINGLE package the first product is the one shown and previewed through the
            // detail image, so the bundle list holds only the rest; one product gives an empty,
            // hidden list.
            if (packageView.getPackageType() != null
                && packageView.getPackageType() == PackageType.SINGLE) {
                if (contentList.size() > 0) {
                    contentList.remove(0);
                }
            }

            // isRelated false gives the in-this-bundle header and the base background.
            updateCommonList(contentList, layoutManager, false);
            // endregion

            updateBuyUi();
        }

        if (coinBalance != null) {
            balanceValueView.setText(CountFormatter.formatCount(coinBalance.getTotal()));
        }

        // Refreshes the countdown and the option cards now instead of waiting for the next tick.
        onUpdateTime(null, 0, 0);
    }

    private void updateBuyUi() {
        // Callers reach this only with a non-null package. A null status leaves the button
        // unchanged; ON_SALE enables it with the purchase text, and every other listed status
        // disables it with its own text.
        if (packageView.getSaleStatus() != null) {
            String buyButtonText = getString(R.string.liveglobal_itemshop_button_purchase);
            boolean isEnabled = false;
            switch (packageView.getSaleStatus()) {
                case WAIT_FOR_SALE:
                    buyButtonText = getString(R.string.liveglobal_itemshop_desc_comingsoon);
                    break;
                case SOLD_OUT:
                    buyButtonText = getString(R.string.liveglobal_itemshop_desc_soldout);
                    break;
                case CLOSED:
                    buyButtonText = getString(R.string.liveglobal_itemshop_desc_saleended);
                    break;
                case ON_SALE:
                    isEnabled = true;
                    break;
            }
            buyButton.setText(buyButtonText);
            buyButton.setEnabled(isEnabled);
            buyLayout.setEnabled(isEnabled);
        }
    }

    private void updateCommonList(ArrayList<ItemView> items,
                                  LinearLayoutManager layoutManager,
                                  boolean isRelated) {
        if (commonListLayout == null) {
            // A ViewStub can be inflated only once, so the null check makes later updates reuse
            // the inflated layout and the single decoration added here.
            commonListLayout = (ViewGroup)commonListViewStub.inflate();
            commonListRootLayout = (ViewGroup) commonListLayout.findViewById(R.id.root_layout);
            commonListTitle = (TextView)commonListLayout.findViewById(R.id.commonListTitleView);
            commonListRecyclerView = (RecyclerView)commonListLayout.findViewById(R.id.recyclerView);
            commonListRecyclerView.addItemDecoration(new ItemShopDetailFragment.CommonListSpacingDecoration());
        }
        // Cleared before the checks so an empty list leaves no stale layout manager in the field.
        this.layoutManager = null;

        if (items == null || items.isEmpty()) {
            commonListLayout.setVisibility(View.GONE);
        } else {

            if (layoutManager != null) {
                this.layoutManager = layoutManager;
                commonListLayout.setVisibility(View.VISIBLE);

                // Each update builds a new adapter rather than changing the old one.
                commonListAdapter = new ListingAdapter2();

                commonListAdapter.setItems(items);
                commonListRecyclerView.setLayoutManager(layoutManager);
                commonListRecyclerView.setAdapter(commonListAdapter);
                if (isRelated) {
                    commonListTitle.setText(R.string.liveglobal_itemshop_header_relateditems);
                    commonListRootLayout.setBackgroundColor(commonListRootLayout.getResources().getColor(R.color.item_shop_recyclerview_bg));
                } else {
                    commonListTitle.setText(R.string.liveglobal_itemshop_header_inthisbundle);
                    commonListRootLayout.setBackgroundColor(commonListRootLayout.getResources().getColor(R.color.base_background));
                }
            }
        }
    }

    private void updateCommonList2(ArrayList<ItemView> items,
                                   LinearLayoutManager layoutManager2,
                                   boolean isRelated) {
        if (commonListLayout2 == null) {
            commonListLayout2 = (ViewGroup)commonListViewStub2.inflate();
            commonListRootLayout2 = (ViewGroup) commonListLayout2.findViewById(R.id.root_layout);
            commonListTitle2 = (TextView)commonListLayout2.findViewById(R.id.commonListTitleView);
            commonListRecyclerView2 = (RecyclerView)commonListLayout2.findViewById(R.id.recyclerView);
            commonListRecyclerView2.addItemDecoration(new ItemShopDetailFragment.CommonList2SpacingDecoration());
        }
        this.layoutManager2 = null;

        if (items == null || items.isEmpty()) {
            commonListLayout2.setVisibility(View.GONE);
        } else {

            if (layoutManager2 != null) {
                // updateListItemTime reads this field, so the options countdown refresh runs only
                // while this list is shown.
                this.layoutManager2 = layoutManager2;
                commonListLayout2.setVisibility(View.VISIBLE);

                commonListAdapter2 = new ListingAdapter2();

                commonListAdapter2.setItems(items);
                commonListRecyclerView2.setLayoutManager(layoutManager2);
                commonListRecyclerView2.setAdapter(commonListAdapter2);
                if (isRelated) {
                    commonListTitle2.setText(R.string.liveglobal_itemshop_header_relateditems);
                    commonListRootLayout2.setBackgroundColor(commonListRootLayout2.getResources().getColor(R.color.item_shop_recyclerview_bg));
                } else {
                    commonListTitle2.setText(R.string.liveglobal_itemshop_header_inthisbundle);
                    commonListRootLayout2.setBackgroundColor(commonListRootLayout2.getResources().getColor(R.color.base_background));
                }
            }
        }
    }

    private void startTimer() {
        // Stopping first keeps a single TimeUpdater per fragment, and stopTimer in onPause ends
        // ticks while the page is not resumed.
        stopTimer();
        timeUpdater = new TimeUpdater();
        timeUpdater.setTimes(0, 0, 0);
        // Ticks call onUpdateTime on this fragment.
        timeUpdater.listener = this;
        timeUpdater.start();
    }

    private void stopTimer() {
        if (timeUpdater != null) {
            timeUpdater.stop();
            timeUpdater = null;
        }
    }

    @SuppressWarnings("unchecked")
    private void updateListItemTime() {
        LinearLayoutManager layoutManager = this.layoutManager2;
        if (layoutManager == null
            || commonListAdapter2 == null
            || commonListRecyclerView2 == null) {
            return;
        }
        int first = layoutManager.findFirstVisibleItemPosition();
        int last = layoutManager.findLastVisibleItemPosition();
        // NO_POSITION comes back when the list has no laid-out rows, so there is nothing to
        // refresh.
        if (first == RecyclerView.NO_POSITION || last == RecyclerView.NO_POSITION) {
            return;
        }

        List<ItemView> items = commonListAdapter2.items;
        if (items == null) {
            return;
        }

        for (int i = first; i <= last; i++) {
            ItemView baseItem = items.get(i);
            if (baseItem instanceof Rebindable) {
                Rebindable rebindable = (Rebindable) baseItem;
                // findViewHolderForAdapterPosition can return null for a position without a bound
                // holder, and that value is passed to rebind as is.
                RecyclerView.ViewHolder viewHolder = commonListRecyclerView2.findViewHolderForAdapterPosition(i);
                rebindable.rebind(viewHolder);
            }
        }
    }

    // region 아이템 스페이싱
    final class CommonListSpacingDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            final int position = parent.getChildAdapterPosition(view);
            int dp125 = DisplayUtil.dpToPx(12.5f);
            ItemView itemView = commonListAdapter.items.get(position);

            if (itemView instanceof ItemShopContentItem) {
                outRect.left = 0;
                outRect.right = 0;
            } else if (itemView instanceof ItemShopItem) {
                // Span index comes from GridLayoutManager layout params, so this branch expects
                // the grid from updateUI.
                GridLayoutManager.LayoutParams layoutParams = (GridLayoutManager.LayoutParams) view.getLayoutParams();
                int column = layoutParams.getSpanIndex();
                if (!DisplayUtil.isRtl(getContext())) {
                    if (column != 0) {
                        outRect.right = (int)(dp125);
                    } else {
                        outRect.left = (int)(dp125);
                    }
                } else {
                    if (column != 0) {
                        outRect.left = (int)(dp125);
                    } else {
                        outRect.right = (int)(dp125);
                    }
                }
            }
        }
    }

    /**
     * Same spacing rules as CommonListSpacingDecoration, but rows are looked up in
     * commonListAdapter2, the options grid adapter.
     */
    final class CommonList2SpacingDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            final int position = parent.getChildAdapterPosition(view);
            int dp125 = DisplayUtil.dpToPx(12.5f);
            ItemView itemView = commonListAdapter2.items.get(position);

            if (itemView instanceof ItemShopContentItem) {
                outRect.left = 0;
                outRect.right = 0;
            } else if (itemView instanceof ItemShopItem) {
                GridLayoutManager.LayoutParams layoutParams = (GridLayoutManager.LayoutParams) view.getLayoutParams();
                int column = layoutParams.getSpanIndex();

                // Right-to-left layouts swap which side of each column gets the outer inset.
                if (!DisplayUtil.isRtl(getContext())) {
                    if (column != 0) {
                        outRect.right = (int)(dp125);
                    } else {
                        outRect.left = (int)(dp125);
                    }
                } else {
                    if (column != 0) {
                        outRect.left = (int)(dp125);
                    } else {
                        outRect.right = (int)(dp125);
                    }
                }
            }
        }
    }
    // endregion
}
