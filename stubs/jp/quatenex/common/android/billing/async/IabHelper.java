/*
 * Stand-in for the store's in-app billing helper (the IInAppBillingService binding), which is not
 * available here. Setup succeeds and in-app billing reports itself supported, but nothing is ever
 * bought: no purchases are owned, no product listings are returned, every buy intent answers
 * BILLING_UNAVAILABLE and consuming answers ITEM_NOT_OWNED. Purchases therefore always end unpaid.
 */
package jp.quatenex.common.android.billing.async;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class IabHelper {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

    /** Log of the helper. */
    public static final class HelperLog {
        public void info() {
            Log.isLoggable("IabHelper", Log.INFO);
        }

        public void error() {
            Log.isLoggable("IabHelper", Log.ERROR);
        }
    }

    public static final HelperLog log = new HelperLog();

    public interface SetupFinishedListener {
        void onSetupFinished(IabResult result);
    }

    public interface PurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface ConsumeFinishedListener {
        void onConsumeFinished(ConsumeRequest consumeRequest, IabResult result);
    }

    /** Asks the store for a buy intent; the stand-in answers BILLING_UNAVAILABLE. */
    public static class BuyIntentCallable implements Callable<Bundle> {
        final IabHelper helper;
        final String sku;
        final String itemType;
        final String payload;

        public BuyIntentCallable(IabHelper helper, String sku, String itemType, String payload) {
            this.helper = helper;
            this.sku = sku;
            this.itemType = itemType;
            this.payload = payload;
        }

        @Override
        public Bundle call() {
            Bundle bundle = new Bundle();
            bundle.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE);
            return bundle;
        }
    }

    /** Asks the store for a subscription update intent; answers like BuyIntentCallable. */
    public static final class UpdateSubsIntentCallable extends BuyIntentCallable {
        final List<String> oldSkus;

        public UpdateSubsIntentCallable(IabHelper helper, List<String> oldSkus, String sku, String itemType, String payload) {
            super(helper, sku, itemType, payload);
            this.oldSkus = oldSkus;
        }
    }

    final Context context;

    public boolean setupDone = false;

    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    public int requestCode;

    public PurchaseFinishedListener purchaseCallback;

    public String itemType;

    private boolean asyncInProgress = false;

    public IabHelper(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void startSetup(SetupFinishedListener listener) {
        setupDone = true;
        if (listener != null) {
            listener.onSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
        }
    }

    public void dispose() {
        setupDone = false;
        purchaseCallback = null;
    }

    public int isBillingSupported(int apiVersion, String type) throws RemoteException {
        return BILLING_RESPONSE_RESULT_OK;
    }

    public void flagStartAsync(String operation) {
        if (asyncInProgress) {
            throw new IllegalStateException("Can't start async operation (" + operation + ") because another is in progress.");
        }
        asyncInProgress = true;
    }

    public void flagEndAsync() {
        asyncInProgress = false;
    }

    public void notifyPurchaseResult(IabResult result, Purchase purchase, PurchaseFinishedListener listener) {
        flagEndAsync();
        if (listener != null) {
            listener.onIabPurchaseFinished(result, purchase);
        }
    }

    /** Reports a result to the pending purchase callback, if any. */
    public void notifyResult(IabResult result) {
        PurchaseFinishedListener listener = purchaseCallback;
        purchaseCallback = null;
        notifyPurchaseResult(result, null, listener);
    }

    /** No buy intent is ever launched, so no result belongs to the helper. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public static int getResponseCode(Bundle bundle) {
        Object code = bundle == null ? null : bundle.get("RESPONSE_CODE");
        if (code == null) {
            return BILLING_RESPONSE_RESULT_OK;
        }
        if (code instanceof Integer) {
            return (Integer) code;
        }
        if (code instanceof Long) {
            return (int) ((Long) code).longValue();
        }
        throw new RuntimeException("Unexpected type for bundle response code: " + code.getClass().getName());
    }

    public static String getResponseDesc(int code) {
        switch (code) {
            case 0: return "0:OK";
            case 1: return "1:User Canceled";
            case 3: return "3:Billing Unavailable";
            case 4: return "4:Item unavailable";
            case 5: return "5:Developer Error";
            case 6: return "6:Error";
            case 7: return "7:Item Already Owned";
            case 8: return "8:Item not owned";
            default: return code + ":Unknown";
        }
    }

    /** No product is listed by the stand-in store. */
    public SkuDetailsResult querySkuDetails(String itemType, ArrayList<String> skus) {
        return new SkuDetailsResult();
    }

    /** Nothing is owned. */
    public PurchaseResult queryPurchases(String itemType) throws BillingException {
        PurchaseResult result = new PurchaseResult();
        result.responseCode = BILLING_RESPONSE_RESULT_OK;
        return result;
    }

    public int consume(ConsumeRequest request) throws BillingException {
        return BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED;
    }

    public void consumeMultiAsync(List<ConsumeRequest> requests, ConsumeFinishedListener listener) {
        for (ConsumeRequest request : requests) {
            listener.onConsumeFinished(request, new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned"));
        }
    }
}
