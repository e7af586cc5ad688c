/*
 * Runs the coin store screen. It loads the purchasable coin packs from the server, joins them with
 * Google Play price text and lists a balance header, optional banners and one row per pack. Rows
 * and banners post clicks to a private event bus, and the listener on that bus builds an OrderInfo
 * and starts a purchase through BillingManager, with this activity as the PurchaseListener.
 * onPurchaseResult tracks the outcome, reloads the list and, on some failures, asks the server to
 * cancel the reserved order. The Google billing plugin is set up in onCreate before prices can be
 * queried and is disposed in onDestroy.
 */
package com.linecorp.linecast.ui.billing;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.symelor.core.Nelo2Log;
import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.p7model.Banner;
import com.linecorp.linecast.apiclient.p7model.BillingBalance;
import com.linecorp.linecast.apiclient.p7model.BillingStoreItemView;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiclient.p7model.StoreItem;
import com.linecorp.linecast.apiclient.p7model.StoreItemPurchaseCancelRequest;
import com.linecorp.linecast.apiclient.p7model.UserGemMembershipBenefitView;
import com.linecorp.linecast.apiclient.p7model.extension.BillingStoreItemViewExtensionKt;
import com.linecorp.linecast.apiservice.StorePurchaseService;
import com.linecorp.linecast.apiclient.callback.LifecycleObservedApiSubscriber;
import com.linecorp.linecast.billing.LiveBillingShopApiHandler;
import com.linecorp.linecast.billing2.StoreCountryResolver;
import com.linecorp.linecast.config2.GlobalConfigManager;
import com.linecorp.linecast.events.coin.CoinBalanceUpdatedEvent;
import com.linecorp.linecast.logging.Logger;
import com.linecorp.linecast.ui.PageNavigator;
import com.linecorp.linecast.ui.UriRouter;
import com.linecorp.linecast.ui.common.IabUrlHandler;
import com.linecorp.linecast.ui.common.LoadingViewChanger;
import com.linecorp.linecast.ui.common.listing.ItemView;
import com.linecorp.linecast.ui.common.listing.ListingAdapter2;
import com.linecorp.linecast.ui.common.listing.itemview.BillingCoinHeaderItem;
import com.linecorp.linecast.ui.common.listing.itemview.BillingCoinUiItem;
import com.linecorp.linecast.ui.common.listing.itemview.HomeBannersItem;
import com.linecorp.linecast.ui.common.recycler.DrawableDividerDecoration;
import com.linecorp.linecast.util.IntentUtils2;
import com.linecorp.linecast.widget.ErrorView;
import com.linecorp.live.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jp.quatenex.common.android.billing2.BillingManager;
import jp.quatenex.common.android.billing2.BillingResult;
import jp.quatenex.common.android.billing2.OrderInfo;
import jp.quatenex.common.android.billing2.PurchaseListener;
import jp.quatenex.common.android.billing2.Store;
import jp.quatenex.common.android.billing.Config;
import jp.quatenex.common.android.billing.GoogleBillingPlugin;
import jp.quatenex.common.android.billing.async.IabHelper;
import jp.quatenex.common.android.billing.async.IabResult;
import jp.quatenex.common.android.billing.async.SkuDetails;
import jp.quatenex.common.android.billing.async.SkuDetailsResult;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Acts as the error view's reload listener, so its reload button leads to loadStoreItems, and as
 * the purchase listener that BillingManager reports to.
 */
public class BillingCoinListActivity extends AppCompatActivity implements
        ErrorView.ReloadListener, PurchaseListener {

    public static Intent createIntent(Context context) {
        return new Intent(context, BillingCoinListActivity.class);
    }

    @Bind(R.id.recycler_view) RecyclerView recyclerView;
    @Bind(R.id.root) ViewGroup rootView;
    @Bind(R.id.toolbar) Toolbar toolbar;
    @Bind(R.id.benefitNoti) TextView benefitNoti;

    ListingAdapter2 adapter;

    private LoadingViewChanger loadingViewChanger;
    /**
     * True while a store request is in flight. Together with needsReload it decides whether
     * loadStoreItems skips a new request.
     */
    private boolean loading;
    @NonNull private EventBus eventBus;
    /**
     * Holds the tracking label of the latest clicked pack as coin_free_bonus, for example
     * "100_10_20". It is rebuilt on every click and read in onPurchaseResult.
     */
    private StringBuilder purchaseInfo = new StringBuilder();

    /**
     * Set to true once billing setup succeeds. From then on loadStoreItems never skips, even while
     * a load is in flight.
     */
    boolean needsReload = false;
    /**
     * Maps an item id to the price and currency from the first load that listed it. Later loads
     * never overwrite an entry. On success it supplies the values for trackPurchase.
     */
    private Map<String, Pair<Double, String>> prices = new HashMap<>();
    /**
     * Resolved from the SKUs on every successful load, and null before that. It is sent as
     * store_country only when non-null.
     */
    @Nullable private String storeCountry = null;

    /**
     * The order most recently handed to BillingManager. It appears only in the failure log
     * message.
     */
    private OrderInfo lastPurchaseInfo = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.coin_recycler_activity);
        ButterKnife.bind(this);
        // Pins the screen to the orientation it had at creation, so it will not rotate while open.
        // Any other orientation value leaves the request unchanged.
        switch (getResources().getConfiguration().orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
        }
        // A private bus rather than the default one, so row and banner clicks reach only this
        // activity's listener.
        eventBus = new EventBus();
        eventBus.register(eventListener);
        setSupportActionBar(toolbar);
        ActionBar supportActionBar = getSupportActionBar();

        if (supportActionBar != null) {
            supportActionBar.setHomeAsUpIndicator(R.drawable.live_actionbar_back);
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            supportActionBar.setDisplayShowHomeEnabled(true);
            supportActionBar.setTitle(R.string.mypage_livecoin_charge);
        }

        adapter = new ListingAdapter2();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        DrawableDividerDecoration decoration = new DrawableDividerDecoration(ContextCompat.getDrawable(this, R.drawable.coin_list_divider));
        // Gives the header row its own divider drawable, while every other row uses the plain coin
        // list divider.
        decoration.headerDivider = ContextCompat.getDrawable(this, R.drawable.coin_list_divider_header);
        recyclerView.addItemDecoration(decoration);
        recyclerView.setAdapter(adapter);
        loadingViewChanger = new LoadingViewChanger();
        loadingViewChanger.bindViews(rootView, recyclerView, this);

        ((GoogleBillingPlugin) Store.GOOGLE.plugin).setup(this, new IabHelper.SetupFinishedListener() {
            @Override
            public final void onSetupFinished(IabResult result) {
                // Runs when the billing plugin finishes its asynchronous setup.
                if (result.isSuccess()) {
                    needsReload = true;
                    // onResume may already have filled the list before setup finished. The list is
                    // loaded here only if it is still empty.
                    if (adapter.getItemCount() == 0) {
                        loadStoreItems();
                    }
                } else {
                    // With setup failed, the loading guard stays active and the setup message is
                    // shown as a toast.
                    needsReload = false;
                    LineCastApp.getConfig().show(result.message, 0, -1);
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Records the screen view only while the app process is in the foreground.
        if (!LineCastApp.getProcessLifecycle().isInBackground()) {
            LineCastApp.getEventTracker().logPage("Charge Coin");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Attaches the picture-in-picture player to this screen's content view on every resume.
        LineCastApp.getInstance().getPipPlayer().showMiniPlayer((ViewGroup) findViewById(android.R.id.content));
        // Reloads on every resume, so the balance refreshes after returning from the purchase
        // flow.
        loadStoreItems();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        // Tears down billing before the bus listener and the views, while the fields it may touch
        // are still bound.
        BillingManager.destroy();
        ((GoogleBillingPlugin) Store.GOOGLE.plugin).dispose();
        eventBus.unregister(eventListener);

        // Detaching the adapter lets the list release its item views before the fields are
        // unbound.
        recyclerView.setAdapter(null);
        loadingViewChanger.release();
        ButterKnife.unbind(this);
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results whose request code equals Config.PURCHASE_TIMEOUT_MS go to the Google billing
        // plugin. All other results follow the normal activity path.
        if (requestCode == Config.PURCHASE_TIMEOUT_MS) {
            ((GoogleBillingPlugin) Store.GOOGLE.plugin).onActivityResult(requestCode, resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    final void loadStoreItems() {
        // Skips only when a load is already running and billing setup has not succeeded.
        if (loading && !needsReload) return;
        loading = true;
        loadingViewChanger.showProgress();
        StorePurchaseService.loadPurchaseMain(new LifecycleObservedApiSubscriber<ResultContainer<BillingStoreItemView>>(this) {
            @Override
            public void onResult(ResultContainer<BillingStoreItemView> billingStoreItemViewResultContainer) {
                // Clears the loading flag and hides the progress view before the rows are built.
                finishLoading();
                UserGemMembershipBenefitView gemBenefit = GlobalConfigManager.getInstance().getGemBenefit();
                // The benefit bar is shown when gemCount is above zero and hidden at zero or
                // below. A null benefit leaves it as it was. For gemCount 3, the plural form for 3
                // is chosen, with 3 and the rebate percentage as its format arguments.
                if (gemBenefit != null) {
                    int gemCount = gemBenefit.getGemCount();
                    if (gemCount > 0) {
                        benefitNoti.setVisibility(View.VISIBLE);
                        String benefitNotiContent = benefitNoti.getResources()
                                .getQuantityString(R.plurals.liveglobal_purchasecoins_desc_noticebarpercent,
                                        gemCount,
                                        gemCount,
                                        gemBenefit.getCoinRebatePercentage());
                        benefitNoti.setText(benefitNotiContent);
                    } else {
                        benefitNoti.setVisibility(View.GONE);
                    }
                }
                List<StoreItem> storeItems = billingStoreItemViewResultContainer.getResult().getStoreItems();
                BillingBalance coinBalance = billingStoreItemViewResultContainer.getResult().getCoinBalance();
                List<Banner> banners = billingStoreItemViewResultContainer.getResult().getBanners();

                if (storeItems != null) {
                    ArrayList<ItemView> items = new ArrayList<>();
                    // The balance header is always the first row, followed by the banner row when
                    // the response has any banners.
                    items.add(new BillingCoinHeaderItem(coinBalance, ""));
                    if (banners != null && banners.size() > 0) {
                        items.add(new HomeBannersItem(banners, eventBus));
                    }
                    // Collects every pack's item id so that the prices and the store country can
                    // be resolved in one call each.
                    ArrayList<String> skus = new ArrayList<>(storeItems.size());
                    for (StoreItem storeItem : storeItems) {
                        skus.add(storeItem.getItem().getItemId());
                    }

                    Map<String, String> googleStoreSkuToPrice = querySkuDetails(skus);
                    // A failed or empty price query becomes an empty map, so every row then gets
                    // null price text instead of the loop failing.
                    if (googleStoreSkuToPrice == null) {
                        googleStoreSkuToPrice = Collections.emptyMap();
                    }

                    Store store = Store.GOOGLE;
                    storeCountry = StoreCountryResolver.resolveCountryCode(skus);

                    for (StoreItem storeItem : storeItems) {
                        String itemId = storeItem.getItem().getItemId();

                        // Drops a pack when its own id, or the id of its reference item, is
                        // excluded for the resolved store country.
                        if (BillingStoreItemViewExtensionKt.isExcludeCountry(billingStoreItemViewResultContainer.getResult(), storeCountry, itemId)
                                || (storeItem.getReferenceItem() != null
                                    && BillingStoreItemViewExtensionKt.isExcludeCountry(billingStoreItemViewResultContainer.getResult(),
                                                                                        storeCountry,
                                                                                        storeItem.getReferenceItem().getItemId()))) continue;
                        items.add(new BillingCoinUiItem(storeItem, googleStoreSkuToPrice.get(itemId), eventBus));

                        // Keeps the first price seen, so a changed server price does not replace
                        // the stored entry.
                        if (!prices.containsKey(itemId)) {
                            prices.put(itemId, new Pair<>(storeItem.getItem().getPrice(), storeItem.getItem().getCurrency()));
                        }
                    }
                    // Replaces the whole list, so each reload rebuilds every row from scratch.
                    adapter.setItems(items);
                    loadingViewChanger.showContent();
                }
            }

            @Override
            public void handleUnhandledError(Throwable e) {
                finishLoading();
                // Shows the error view with a reload button, which calls loadStoreItems again.
                loadingViewChanger.showError(0, R.string.common_error_unknown, R.string.common_reload);
                loading = false;
            }

            private void finishLoading() {
                loading = false;
                loadingViewChanger.hideProgress();
            }
        });
    }

    /**
     * Queries the Google Play billing plugin for the SKU details,
     * returning the price text of each product keyed by its SKU.
     */
    static Map<String, String> querySkuDetails(ArrayList<String> products) {
        // Without a Google plugin there is nothing to query, and null tells the caller to fall
        // back to no prices.
        GoogleBillingPlugin googlePlugin = ((GoogleBillingPlugin) Store.GOOGLE.plugin);
        if (googlePlugin == null) return null;

        SkuDetailsResult skuDetailResult = googlePlugin.getSkuDetails(products);
        Logger.debug("skuDetailResult=" + skuDetailResult);
        // A failed query, or an empty detail list further down, also returns null rather than an
        // empty map. When a SKU appears twice, the later price replaces the earlier one.
        if (skuDetailResult.isFailure()) return null;

        ArrayList<SkuDetails> skuDetails = skuDetailResult.skuDetails;
        if (skuDetails != null && skuDetails.size() > 0) {
            Logger.debug("skuDetails=" + skuDetails);
            HashMap<String, String> skuToPrice = new HashMap<>();
            for (SkuDetails detail : skuDetails) {
                skuToPrice.put(detail.sku, detail.price);
            }
            return skuToPrice;
        }
        return null;
    }

    private Object eventListener = new EventListener();

    /** Row and banner clicks from the private bus; public, as EventBus calls its methods by reflection. */
    public final class EventListener {
        @Subscribe
        public final void onNotificationItemEvent(final BillingCoinUiItem.CoinItemClickEvent event) {
            // Builds the click label from the pack's coins. Without a reference item, free is the
            // pack's own free coin and bonus is 0. With one, free comes from the reference item
            // and bonus is the difference. For example, coin 100, pack free 30 and reference free
            // 10 give "100_10_20".
            StoreItem storeItem = event.storeItem;

            storeItem.getItem().getTotalCoin();
            int coin = storeItem.getItem().getCoin();
            StringBuilder sb = new StringBuilder();
            sb.append(coin);
            sb.append("_");
            int freeCoin;
            int bonusCoin;
            if (storeItem.getReferenceItem() == null) {
                freeCoin = storeItem.getItem().getFreeCoin();
                bonusCoin = 0;
            } else {
                freeCoin = storeItem.getReferenceItem().getFreeCoin();
                bonusCoin = storeItem.getItem().getFreeCoin() - storeItem.getReferenceItem().getFreeCoin();
            }
            sb.append(freeCoin);
            sb.append("_");
            sb.append(bonusCoin);
            // Always sends the base label, plus extra events suffixed _FirstCharge or _Best when
            // those flags are set.
            LineCastApp.getEventTracker().logActionWithTarget("Coin", "CoinPurchase_Click", sb.toString());
            if (storeItem.getItem().isFirstPurchase()) {
                LineCastApp.getEventTracker().logActionWithTarget("Coin", "CoinPurchase_Click", sb.toString() + "_FirstCharge");
            }
            if (storeItem.getItem().getBestBadge()) {
                LineCastApp.getEventTracker().logActionWithTarget("Coin", "CoinPurchase_Click", sb.toString() + "_Best");
            }

            OrderInfo orderInfo = new OrderInfo();
            orderInfo.pg = Store.GOOGLE;
            orderInfo.productId = storeItem.getItem().getItemId();
            // The currency, price and store country ride along as API parameters of the order.
            orderInfo.putApiParam("currency", storeItem.getItem().getCurrency());
            orderInfo.putApiParam("price", Double.toString(storeItem.getItem().getPrice()));
            if (BillingCoinListActivity.this.storeCountry != null) {
                orderInfo.putApiParam("store_country", BillingCoinListActivity.this.storeCountry);
            }
            orderInfo.locale = Locale.getDefault();
            orderInfo.consumable = true;

            // Resets the labels on every click, so tags from an earlier pack cannot leak into this
            // purchase's result tracking.
            purchaseInfo = new StringBuilder();
            firstPurchaseTag = "";
            bestPurchaseTag = "";

            purchaseInfo.append(storeItem.getItem().getCoin()).append("_");
            if (storeItem.getReferenceItem() == null) {
                purchaseInfo.append(storeItem.getItem().getFreeCoin());
                bonusCoin = 0;
            } else {
                purchaseInfo.append(storeItem.getReferenceItem().getFreeCoin());
                bonusCoin = storeItem.getItem().getFreeCoin() - storeItem.getReferenceItem().getFreeCoin();
            }
            purchaseInfo.append("_").append(bonusCoin);

            if (storeItem.getItem().isFirstPurchase()) {
                firstPurchaseTag = purchaseInfo.toString() + "_FirstCharge";
            }
            if (storeItem.getItem().getBestBadge()) {
                bestPurchaseTag = purchaseInfo.toString() + "_Best";
            }

            lastPurchaseInfo = orderInfo;

            BillingManager.purchase(BillingCoinListActivity.this, BillingCoinListActivity.this,
                    getString(R.string.billing_shop_name), orderInfo);
            // Clears the shared reserve id after starting the purchase. onPurchaseResult sends a
            // cancel request only when it holds a value.
            LiveBillingShopApiHandler.reserveId = null;
        }

        @Subscribe
        public final void onHomeBannersItemEvent(HomeBannersItem.BannerClickEvent event) {
            // Tries each route in turn: in-app page navigation, then the in-app browser handler.
            // Links with the app's own scheme that neither route took are dropped, and anything
            // else opens as an external URL.
            Banner banner = event.banner;
            if (banner == null) {
                return;
            }
            if (PageNavigator.handleUri(BillingCoinListActivity.this, Uri.parse(banner.getLinkUrl()))) {
                return;
            }
            if (IabUrlHandler.handleIabUrl(BillingCoinListActivity.this, banner.getTitle(), banner.getLinkUrl())) {
                return;
            }
            if (new UriRouter(Uri.parse(banner.getLinkUrl())).isAppScheme()) {
                return;
            }
            IntentUtils2.openUrl(BillingCoinListActivity.this, banner.getLinkUrl());
        }
    }

    @Override
    public void onClickReloadButton() {
        loadStoreItems();
    }

    /**
     * Empty when the flag does not apply, and null before the first click. Both count as empty for
     * TextUtils.isEmpty.
     */
    private String firstPurchaseTag;
    private String bestPurchaseTag;

    @Override
    public void onPurchaseResult(BillingResult result) {
        if (result.success) {
            Logger.info("onPurchaseResult: success");
            // Posted to the default bus, so screens outside this activity learn that coins were
            // bought.
            EventBus.getDefault().post(new CoinBalanceUpdatedEvent());
            LineCastApp.getEventTracker().logActionWithAndroidPairs("Coin", "CoinPurchase_Success", purchaseInfo.toString(),
                    new Pair<>(5, LineCastApp.getSession().getUserId()));
            if (!TextUtils.isEmpty(firstPurchaseTag)) {
                LineCastApp.getEventTracker().logActionWithAndroidPairs("Coin", "CoinPurchase_Success", firstPurchaseTag,
                        new Pair<>(5, LineCastApp.getSession().getUserId()));
            }
            if (!TextUtils.isEmpty(bestPurchaseTag)) {
                LineCastApp.getEventTracker().logActionWithAndroidPairs("Coin", "CoinPurchase_Success", bestPurchaseTag,
                        new Pair<>(5, LineCastApp.getSession().getUserId()));
            }
            // Reloads so the header shows the new balance.
            loadStoreItems();
            if (result.returnParam != null) {
                try {
                    // returnParam is read as a JSON string map. Purchase tracking happens only
                    // when its productId was seen in a load. Any parse or lookup error is ignored,
                    // so tracking never breaks result handling.
                    Map<String, String> params = new Gson().fromJson(result.returnParam, new TypeToken<Map<String, String>>(){}.getType());
                    String productId = params.get("productId");
                    if (!TextUtils.isEmpty(productId) && prices.containsKey(productId)) {
                        Pair<Double, String> price = prices.get(productId);
                        LineCastApp.getEventTracker().logPurchase(price.first, price.second, productId);
                    }
                } catch (Exception ignored) {}
            }

        } else {
            Logger.error("onPurchaseResult: BillingResult.error=" + result.error);
            String message = "error(onPurchaseResult):" + result.error + " (lastPurchaseInfo:" + lastPurchaseInfo + ")";
            Nelo2Log.warnSimple("Billing", message);

            // A server message under the "403" key is shown as a long toast and ends handling.
            // That skips the cancel tracking, the cancel request and the generic error toast.
            if (result.error.reasonMap != null) {
                String reaseon = result.error.reasonMap.get("403");
                if (!TextUtils.isEmpty(reaseon)) {
                    LineCastApp.getConfig().show(reaseon, 1, -1);
                    return;
                }
            }

            Logger.info("onPurchaseResult reserveId=" + LiveBillingShopApiHandler.reserveId);
            // Sends cancel events for each label and asks the server to cancel the reserved order.
            // The reply is ignored.
            if (LiveBillingShopApiHandler.reserveId != null) {
                LineCastApp.getEventTracker().logActionWithAndroidPairs("Coin", "CoinPurchase_Cancel", purchaseInfo.toString(),
                        new Pair<>(5, LineCastApp.getSession().getUserId()));
                if (!TextUtils.isEmpty(firstPurchaseTag)) {
                    LineCastApp.getEventTracker().logActionWithAndroidPairs("Coin", "CoinPurchase_Cancel", firstPurchaseTag,
                            new Pair<>(5, LineCastApp.getSession().getUserId()));
                }
                if (!TextUtils.isEmpty(bestPurchaseTag)) {
                    LineCastApp.getEventTracker().logActionWithAndroidPairs("Coin", "CoinPurchase_Cancel", bestPurchaseTag,
                            new Pair<>(5, LineCastApp.getSession().getUserId()));
                }
                StorePurchaseService.cancelPurchase(new StoreItemPurchaseCancelRequest(LiveBillingShopApiHandler.reserveId),
                        new LifecycleObservedApiSubscriber<ResultContainer>(this) {
                            @Override
                            public void onResult(ResultContainer resultContainer) { }
                        });
            }

            // Shows the error text as a long toast only when it is non-empty.
            if (result.error.statusMessage.length() > 0) {
                LineCastApp.getConfig().show(result.error.statusMessage, 1, -1);
            }
        }
    }
}
