/*
 * Runs a Google Play subscription purchase for VIP membership. setupBilling starts the billing
 * client and reports readiness through a SubscriptionCallback. requestSubscribe checks login and
 * product data, reserves an order on the server, and then hands a PurchaseInfo to BillingManager.
 * onPurchaseResult passes the outcome to the same callback. The requestRunning flag blocks a
 * second reservation while one is pending, handleActivityResult relays activity results to the
 * billing client, and release tears the client down.
 */
package com.linecorp.linecast.ui.userpage.vip;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.linecorp.linecast.apiclient.callback.ApiCallback3;
import com.linecorp.linecast.apiclient.error.ApiError;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiclient.p7model.SubscriptionProductView;
import com.linecorp.linecast.apiclient.p7model.SubscriptionReserveRequest;
import com.linecorp.linecast.apiclient.p7model.SubscriptionReserveResultView;
import com.linecorp.linecast.apiclient.p7model.VIPUserInfoView;
import com.linecorp.linecast.apiservice.VipService;
import com.linecorp.linecast.log.AppLogger;
import com.linecorp.linecast.network.error.ErrorMessages;
import com.linecorp.linecast.ui.common.DialogAction;
import com.linecorp.linecast.ui.common.DialogHelper;
import com.linecorp.linecast.util.LoginUtils;
import com.linecorp.live.R;

import java.util.ArrayList;
import java.util.Locale;

import jp.quatenex.common.android.billing.BillingManager;
import jp.quatenex.common.android.billing.BillingOptions;
import jp.quatenex.common.android.billing.PaymentGateway;
import jp.quatenex.common.android.billing.PurchaseInfo;
import jp.quatenex.common.android.billing.PurchaseResult;
import jp.quatenex.common.android.billing.confirm.ProductType;
import jp.quatenex.common.android.billing.google.GoogleBillingClient;
import jp.quatenex.common.android.billing.google.util.IabHelper;
import jp.quatenex.common.android.billing.google.util.IabResult;

public final class VipSubscriptionBilling implements BillingOptions {

    /**
     * Taken from the Google gateway entry, so setup, result forwarding and disposal all act on
     * that one client.
     */
    private GoogleBillingClient billingClient = (GoogleBillingClient) PaymentGateway.GOOGLE.client;
    private SubscriptionCallback callback;

    /**
     * Set when a reservation is sent and cleared on every server response path, so only one
     * reservation is pending at a time.
     */
    boolean requestRunning = false;
    /**
     * Mirrors the last setup outcome; release resets it to false.
     */
    boolean setupSucceeded = false;

    final void setupBilling(final Activity activity, SubscriptionCallback callback) {
        this.callback = callback;
        billingClient.setup(activity, new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public final void onIabSetupFinished(IabResult result) {
                AppLogger.logTagged("", "onIabSetupFinished " + result);
                // The flag is recorded before the callback runs, so the callback already sees
                // setupSucceeded updated.
                VipSubscriptionBilling.this.setupSucceeded = result.isSuccess();
                if (callback != null) {
                    callback.onSetupFinished(result.isSuccess());
                }
            }
        });
    }

    final void requestSubscribe(final Activity activity, final VIPUserInfoView vipUserInfo) {
        // A logged-out user is sent to login and nothing is reserved.
        if (!LoginUtils.isLoggedIn()) {
            LoginUtils.startLogin(activity);
            return;
        }
        if (vipUserInfo == null || vipUserInfo.getSubscriptionProductViews() == null) {
            AppLogger.log("requestSubscribe vipUserInfoView is null!!!");
            return;
        }
        ArrayList<SubscriptionProductView> subscriptionProductViews = vipUserInfo.getSubscriptionProductViews();
        if (subscriptionProductViews.isEmpty()) {
            AppLogger.log("requestSubscribe subscriptionProductViews.isEmpty() ");
            return;
        }
        // Only the first product is offered; any later entries are ignored.
        final SubscriptionProductView product = subscriptionProductViews.get(0);

        if (TextUtils.isEmpty(product.getProductId())
                || TextUtils.isEmpty(product.getCurrency())) {
            AppLogger.log("requestSubscribe getProductId isEmpty ");
            return;
        }

        // Checked after validation, so a second tap made before the server answers only logs and
        // returns without sending another reservation.
        if (requestRunning) {
            AppLogger.log("requestSubscribe requestIsRunning " + requestRunning);
            return;
        }

        requestRunning = true;

        // The server reserves an order first; its order id and confirm URL are later attached to
        // the purchase as extras.
        VipService.reserveSubscription(new SubscriptionReserveRequest(product.getProductId(), "VIP"), new ApiCallback3(activity) {
            @Override
            public final void onSuccess(Object o) {
                ResultContainer resultContainer = (ResultContainer) o;
                // Cleared before the result is checked, so a malformed response still allows a new
                // attempt.
                requestRunning = false;
                AppLogger.log("subscribe reserve success");

                SubscriptionReserveResultView subscriptionReserveResultView = (SubscriptionReserveResultView) resultContainer.getResult();
                if (product == null || subscriptionReserveResultView == null || TextUtils.isEmpty(subscriptionReserveResultView.getProductId()) || TextUtils.isEmpty(subscriptionReserveResultView.getConfirmUrl())) {
                    AppLogger.log("subscribe subscriptionReserveResultView is null!!!");
                    return;
                }

                PurchaseInfo purchaseInfo = new PurchaseInfo();
                purchaseInfo.gateway = PaymentGateway.GOOGLE;
                purchaseInfo.consumable = false;
                purchaseInfo.productType = ProductType.SUBSCRIPTION;
                purchaseInfo.productId = product.getProductId();
                // Requires vipUserInfo to carry a user view, since its id becomes the purchase
                // user id.
                purchaseInfo.userId = vipUserInfo.getUserView().getId();
                purchaseInfo.putExtra("currency", product.getCurrency());
                // Extras are string-valued, so the period price is converted with String.valueOf.
                purchaseInfo.putExtra("price", String.valueOf(product.getPricePerPeriod()));
                purchaseInfo.putExtra("live.subscription.order.id", subscriptionReserveResultView.getOrderId());
                purchaseInfo.putExtra("live.subscription.confirm.url", subscriptionReserveResultView.getConfirmUrl());

                purchaseInfo.locale = Locale.getDefault();

                // Passes this object as the BillingOptions, so the outcome arrives in
                // onPurchaseResult.
                BillingManager.purchase(activity, VipSubscriptionBilling.this, activity.getString(R.string.billing_shop_subscription_name), purchaseInfo);
            }

            @Override
            public final boolean onApiError(ApiError apiError) {
                // Every API error shows the same account-reported message, whatever its cause, and
                // the OK action has an empty body.
                requestRunning = false;
                DialogHelper.showDialog(getContext(), null, getContext().getString(R.string.liveglobal_vip_popupdesc_accountreported),
                        new DialogAction(R.string.liveglobal_vip_popupbutton_ok) {
                            @Override
                            public final void run() {

                            }
                        }, null);
                return true;
            }


            @Override
            public final void onFailure(Throwable t) {
                // Failures are mapped to a string resource through ErrorMessages and shown as a
                // message.
                requestRunning = false;
                DialogHelper.showMessage(activity.getString(ErrorMessages.stringResForError(t)));
            }
        });
    }

    final void handleActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Forwards the activity result unchanged to the billing client.
        billingClient.handleActivityResult(requestCode, resultCode, data);
    }

    final void release() {
        // The manager is released before the client is disposed, and setupSucceeded is reset, so
        // setupBilling must run again before the flag can read true.
        BillingManager.release();
        billingClient.dispose();
        setupSucceeded = false;
    }


    @Override
    public final void onPurchaseResult(PurchaseResult purchaseResult) {
        AppLogger.log(purchaseResult.toString());

        // Success goes to onSuccess and stops here; with a null callback the result is only
        // logged.
        if (purchaseResult.success) {
            if (callback != null) {
                callback.onSuccess();
            }
            return;
        }

        // error code 302 is not reported as a failure
        if (purchaseResult.error != null && purchaseResult.error.code == 302) {
            return;
        }

        // Any other failure, including one whose error is null, reaches onFailure.
        if (callback != null) {
            callback.onFailure();
        }
    }


    /**
     * Implemented by the caller of setupBilling; the same instance receives the setup, success and
     * failure notifications.
     */
    public interface SubscriptionCallback {
        void onSetupFinished(boolean success);
        void onSuccess();
        void onFailure();
    }
}
