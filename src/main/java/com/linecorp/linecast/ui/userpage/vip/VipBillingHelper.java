/*
 * Wraps the Google billing plugin to set up in-app billing, look up a product's price and buy the
 * VIP subscription. setup stores the callback that later results are reported to, and records
 * whether the plugin became ready. requestSubscribe checks login and the offered product, then
 * reserves an order with the server through VipService. Only after that reservation succeeds does
 * it start a store purchase, with the reserved order id and confirm URL attached. The store result
 * comes back to onPurchaseResult, which turns it into a success or failure call on the callback,
 * and dispose releases the billing objects.
 */
package com.linecorp.linecast.ui.userpage.vip;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.linecorp.linecast.apiclient.callback.LifecycleObservedApiSubscriber;
import com.linecorp.linecast.apiclient.caller.HeaderResponse;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiclient.p7model.SubscriptionProductView;
import com.linecorp.linecast.apiclient.p7model.SubscriptionReserveRequest;
import com.linecorp.linecast.apiclient.p7model.SubscriptionReserveResultView;
import com.linecorp.linecast.apiclient.p7model.VIPUserInfoView;
import com.linecorp.linecast.apiservice.VipService;
import com.linecorp.linecast.logging.Logger;
import com.linecorp.linecast.network.error.ErrorMapper;
import com.linecorp.linecast.ui.common.LabeledRunnable;
import com.linecorp.linecast.ui.common.UiUtil;
import com.linecorp.linecast.util.LoginHelper;
import com.linecorp.live.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.quatenex.common.android.billing2.BillingManager;
import jp.quatenex.common.android.billing2.BillingResult;
import jp.quatenex.common.android.billing2.OrderInfo;
import jp.quatenex.common.android.billing2.PurchaseListener;
import jp.quatenex.common.android.billing2.Store;
import jp.quatenex.common.android.billing.GoogleBillingPlugin;
import jp.quatenex.common.android.billing.async.IabHelper;
import jp.quatenex.common.android.billing.async.IabResult;
import jp.quatenex.common.android.billing.async.SkuDetails;
import jp.quatenex.common.android.billing.async.SkuDetailsResult;
import jp.quatenex.common.android.billing.model2.ProductType;

public final class VipBillingHelper implements PurchaseListener {
  /**
   * Set by setup and told about setup and purchase outcomes; it stays null until setup is called,
   * so each notification checks it first.
   */
  private BillingCallback callback;

  /**
   * Taken from the Google store entry and cast to its plugin type; used for setup, price lookup,
   * activity results and disposal.
   */
  private GoogleBillingPlugin billing;
  /**
   * Stops requestSubscribe from starting a second reserve call. It is set just before the reserve
   * request and cleared in each of that request's three handlers, so it covers the server
   * reservation only, not the store purchase that follows.
   */
  boolean purchaseRunning = false;
  /**
   * Holds the outcome of the latest setup; dispose resets it to false.
   */
  boolean setupSucceeded = false;

  public VipBillingHelper() {
    billing = (GoogleBillingPlugin) Store.GOOGLE.plugin;
  }

  final void setup(final Activity activity, final BillingCallback callback) {
    this.callback = callback;

    // Setup finishes asynchronously: the flag and callback are updated only when onSetupFinished
    // arrives.
    billing.setup(activity, new IabHelper.SetupFinishedListener() {

      @Override
      public final void onSetupFinished(IabResult result) {
        Logger.logWithTag("", "onSetupFinished " + result);
        VipBillingHelper.this.setupSucceeded = result.isSuccess();
        if (callback != null) {
          callback.onSetupFinished(result.isSuccess());
        }
      }
    });
  }

  /**
   * Looks up the store details for a single product code and returns the price string of the first
   * entry. It returns null for an empty code, a missing plugin, a failed lookup or an empty
   * result, so callers must handle null.
   */
  final String getPrice(String productCode) {
    if (TextUtils.isEmpty(productCode)) {
      return null;
    }

    ArrayList<String> productCodes = new ArrayList<>();
    productCodes.add(productCode);
    if (billing == null) {
      return null;
    }

    SkuDetailsResult skuDetailsResult = billing.getSkuDetails(productCodes);
    if (skuDetailsResult.isFailure()) {
      return null;
    }

    ArrayList<SkuDetails> skuDetails = skuDetailsResult.skuDetails;
    if (skuDetails != null && skuDetails.size() > 0) {
      return skuDetails.get(0).price;
    } else {
      return null;
    }
  }

  /**
   * Runs a two-step subscription: a server reservation first, then, on success, the store purchase
   * whose outcome reaches onPurchaseResult. Each guard below returns without calling the callback.
   */
  final void requestSubscribe(Activity activity, VIPUserInfoView vipUserInfoView) {
    // A logged-out user gets the login popup instead of a purchase.
    if (!LoginHelper.isLoggedIn()) {
      LoginHelper.showLoginPopup(activity);
      return;
    }
    if (vipUserInfoView == null || vipUserInfoView.getSubscriptionProductViews() == null) {
      Logger.log("requestSubscribe vipUserInfoView is null!!!");
      return;
    }
    List<SubscriptionProductView> subscriptionProductViews = vipUserInfoView
        .getSubscriptionProductViews();
    if (subscriptionProductViews.isEmpty()) {
      Logger.log("requestSubscribe subscriptionProductViews.isEmpty() ");
      return;
    }
    // Only the first offered product is used; with two products, only the one at index 0 is
    // reserved and bought.
    final SubscriptionProductView product = subscriptionProductViews.get(0);
    if (TextUtils.isEmpty(product.getProductId()) || TextUtils.isEmpty(product.getCurrency())) {
      Logger.log("requestSubscribe getProductId isEmpty ");
      return;
    }
    if (purchaseRunning) {
      Logger.log("requestSubscribe requestIsRunning " + purchaseRunning);
      return;
    }
    // Set before the network call, so a second tap while the reservation is pending is ignored by
    // the check above.
    purchaseRunning = true;

    VipService.reserve(new SubscriptionReserveRequest(product.getProductId(), "VIP"),
        new LifecycleObservedApiSubscriber(activity) {
          @Override
          public void onResult(Object _container) {
            ResultContainer container = (ResultContainer) _container;
            VipBillingHelper.this.purchaseRunning = false;
            Logger.log("subscribe reserve success");
            SubscriptionReserveResultView subscriptionReserveResultView =
                (SubscriptionReserveResultView) container.getResult();

            // The store purchase starts only when the reservation returns both a product id and a
            // confirm URL; otherwise the flow stops after logging.
            if (product != null && subscriptionReserveResultView != null && !TextUtils
                .isEmpty(subscriptionReserveResultView.getProductId()) && !TextUtils
                .isEmpty(subscriptionReserveResultView.getConfirmUrl())) {
              // The order is a non-consumable Google subscription tagged with the user's id. It
              // carries the currency, price per period, reserved order id and confirm URL as API
              // parameters.
              OrderInfo item = new OrderInfo();
              item.pg = Store.GOOGLE;
              item.consumable = false;
              item.productType = ProductType.SUBSCRIPTION;
              item.productId = product.getProductId();
              item.userHash = vipUserInfoView.getUserView().getId();
              item.putApiParam("currency", product.getCurrency());
              item.putApiParam("price", String.valueOf(product.getPricePerPeriod()));
              item.putApiParam("live.subscription.order.id", subscriptionReserveResultView.getOrderId());
              item.putApiParam("live.subscription.confirm.url", subscriptionReserveResultView.getConfirmUrl());
              item.locale = Locale.getDefault();
              // This helper is passed as the purchase listener, so the store result arrives in
              // onPurchaseResult.
              BillingManager.purchase(activity, VipBillingHelper.this,
                  activity.getString(R.string.billing_shop_subscription_name), item);
            } else {
              Logger.log("subscribe subscriptionReserveResultView is null!!!");
            }

          }

          @Override
          public boolean onForbidden(HeaderResponse httpResponse) {
            VipBillingHelper.this.purchaseRunning = false;
            UiUtil.showInformWithCallbacks(getContext(),
                getContext().getString(R.string.liveglobal_vip_popupdesc_accountreported),
                new LabeledRunnable(R.string.liveglobal_vip_popupbutton_ok) {
                  @Override
                  public void run() {
                  }
                }, null);
            return true;
          }

          @Override
          public void handleUnhandledError(Throwable e) {
            VipBillingHelper.this.purchaseRunning = false;
            UiUtil.showToast(activity.getString(ErrorMapper.messageForError(e)));
          }
        });
  }

  /**
   * Hands the host activity's result arguments unchanged to the billing plugin.
   */
  final void handleActivityResult(int requestCode, int responseCode, Intent data) {
    billing.onActivityResult(requestCode, responseCode, data);
  }

  /**
   * Releases the billing manager and the plugin and clears the setup flag; the callback and the
   * purchase flag are left as they are.
   */
  final void dispose() {
    BillingManager.destroy();
    billing.dispose();
    setupSucceeded = false;
  }

  @Override
  public final void onPurchaseResult(BillingResult billingResult) {
    Logger.log(billingResult != null ? billingResult.toString() : "billingResult is null!!!!!!!!!!");
    if (billingResult == null || !billingResult.success) {
      // Error code 302 is not reported to the callback as a failure
      if (billingResult != null && billingResult.error != null
          && billingResult.error.status == 302) {
        return;
      }
      if (callback != null) {
        callback.onPurchaseFailed();
      }
    } else {
      if (callback != null) {
        callback.onPurchaseSucceeded();
      }
    }
  }

  /**
   * Receives the setup and purchase outcomes; it is supplied through setup.
   */
  public interface BillingCallback {

    void onSetupFinished(boolean ok);

    void onPurchaseSucceeded();

    void onPurchaseFailed();
  }
}
