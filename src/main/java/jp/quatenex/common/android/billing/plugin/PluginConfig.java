/*
 * Keeps the single in-flight purchase reservation and the message table in a lazily created shared
 * instance, and finishes each purchase. onCompleteConfirm first lets the store's plugin see a
 * confirmation result, then takes the success or failure path. Each path acts only when the order
 * id matches the current reservation. It then delivers a BillingResult to the reservation's
 * product type, clears the reservation and dismisses the progress dialog. Failures are also
 * reported through PurchaseFailReporter unless their status is 2xx or 302.
 */
package jp.quatenex.common.android.billing.plugin;

import android.content.Context;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import jp.quatenex.common.android.billing2.BillingResult;
import jp.quatenex.common.android.billing2.OrderInfo;
import jp.quatenex.common.android.billing2.ReservationHandler;
import jp.quatenex.common.android.billing2.StatusMessage;
import jp.quatenex.common.android.billing2.Store;
import jp.quatenex.common.android.billing.common.BillingLogger;
import jp.quatenex.common.android.billing.common.SupportedLanguage;
import jp.quatenex.common.android.billing.handler.BillingHandler;
import jp.quatenex.common.android.billing.message.BillingMessages;
import jp.quatenex.common.android.billing.message.BillingMessageTable;
import jp.quatenex.common.android.billing.message.MessageProvider;
import jp.quatenex.common.android.billing.model2.ConfirmInfo;
import jp.quatenex.common.android.billing.model2.ConfirmResult;
import jp.quatenex.common.android.billing.model2.Reservation;
import jp.quatenex.common.android.billing.report.PurchaseFailInfo;
import jp.quatenex.common.android.billing.report.PurchaseFailReporter;
import jp.quatenex.common.android.billing.util.BillingDialog;

/**
 * 결제 진행 플러그인 설정
 */
public final class PluginConfig {
    public static BillingLogger logger = new BillingLogger("billing");

    private static PluginConfig instance;
    /**
     * Null means no purchase is in flight; it is cleared after every delivered result, so later
     * callbacks for the same order are ignored.
     */
    public Reservation reservation = null;

    /**
     * Filled from the default locale on the first failure if still null; the success path reads it
     * directly.
     */
    public BillingMessageTable messages;
    private BillingHandler handler = null;
    public Map<String, ReservationHandler> reservationHandlers = new HashMap<String, ReservationHandler>();

    public static PluginConfig getInstance() {
        if (instance == null) {
            instance = new PluginConfig();
        }
        return instance;
    }

    public static BasePlugin getPlugin(Store store) {
        // Stores without a plugin fall back to the DEFAULT store's plugin.
        if (store.plugin == null) {
            return Store.DEFAULT.plugin;
        }
        return store.plugin;
    }

    /**
     * 결제 승인 절차가 완료되었을 때 수행.
     *
     * @param confirmInfo 구매 정보
     * @param confirmResult 승인 결과값
     */
    public final void onCompleteConfirm(ConfirmInfo confirmInfo, ConfirmResult confirmResult) {
        "onCompleteConfirm ".concat(String.valueOf(confirmResult));
        BillingLogger.checkInitialized();
        BasePlugin plugin = getPlugin(confirmInfo.pg);
        // The plugin hook runs before the result is delivered, so it still sees the reservation in
        // place.
        plugin.onCompleteConfirm(confirmInfo, confirmResult);

        if (confirmResult.isSuccess()) {
            // 정상결제완료
            sendSuccessResult(confirmResult.orderKey, confirmResult.returnParam);
        } else {
            // 결제실패
            StatusMessage statusMessage = new StatusMessage(4, confirmResult.status,
                    confirmResult.errorCode, confirmResult.message);
            // For this error code the signed data and signature are attached as reasons, which end
            // up in the failure report's extras.
            if (confirmResult.errorCode.equals("12302003")) {
                statusMessage.addReason("signedData", confirmInfo.signedData);
                statusMessage.addReason("signature", confirmInfo.signature);
            }
            sendFailInCurrentJob(confirmResult.orderKey, statusMessage);
        }
    }

    /**
     * 성공 메시지 처리(콜백)
     *
     * @param orderId order id
     * @param returnParam 주문 정보값
     */
    private void sendSuccessResult(String orderId, String returnParam) {
        String.format("sendSuccessResult orderId:%s returnParam:%s", orderId, returnParam);
        BillingLogger.checkInitialized();
        if (!isCurrentOrder(orderId)) {
            return;
        }
        StatusMessage statusMessage = new StatusMessage(0, 0);
        statusMessage.statusMessage = messages.getPurchaseSuccessMessage();

        // Delivered to the reservation's product type together with the returnParam passed in from
        // the confirmation result.
        reservation.productType.onPurchaseResult(new BillingResult(true, returnParam, statusMessage));

        getPlugin(reservation.purchaseInfo.pg);
        // Cleared before the dialog is dismissed, so a repeated callback for this order fails
        // isCurrentOrder.
        reservation = null;
        BillingDialog.dismiss();
    }

    // true when the order id belongs to the current reservation
    private boolean isCurrentOrder(String orderId) {
        if (reservation == null) {
            BillingLogger.checkInitialized();
            return false;
        }
        // The id is compared with the server order id; a null orderId throws NullPointerException.
        if (!orderId.equals(reservation.serverOrderId)) {
            new StringBuilder("isCurrentOrder orderId diff. reserveId:").append(reservation.serverOrderId).append(" paramId:").append(orderId);
            BillingLogger.checkInitialized();
            return false;
        }
        return true;
    }

    /**
     * 실패 메시지 처리(콜백)
     * 
     * @param orderId order number
     * @param statusMessage status detail information
     */
    public final void sendFailInCurrentJob(String orderId, StatusMessage statusMessage) {
        String.format("sendFailInCurrentJob orderId:%s", orderId);
        BillingLogger.checkInitialized();
        if (!isCurrentOrder(orderId)) {
            return;
        }
        sendFailure(statusMessage);
    }

    /**
     * Sends a failure result for the current reservation.
     * 
     * @param statusMessage status detail information
     */
    public final void sendFailure(StatusMessage statusMessage) {
        // Unlike sendFailInCurrentJob, no order id is checked here: any failure ends whatever
        // reservation is current.
        if (reservation == null) {
            BillingLogger.checkInitialized();
            return;
        }
        // Resolved before delivery and before reporting, so the report's statusMsg carries the
        // same text the caller receives.
        statusMessage.statusMessage = resolveFailMessage(statusMessage);
        reservation.productType.onPurchaseResult(
                new BillingResult(false, reservation.purchaseInfo.returnParam, statusMessage));

        getPlugin(reservation.purchaseInfo.pg);
        // Reported before the reservation is cleared, because the report reads its order data.
        reportFailure(reservation, statusMessage);

        reservation = null;

        BillingDialog.dismiss();
    }

    /**
     * Sends a failure log for the reservation.
     * 
     * @param resv reserve information
     * @param statusMessage status detail information
     */
    private static void reportFailure(Reservation resv, StatusMessage statusMessage) {
        // Integer division makes every status from 200 to 299 skip reporting; for example 202 /
        // 100 == 2 is skipped, while 402 / 100 == 4 is reported. 302 is also skipped.
        if (statusMessage.status / 100 == 2 || statusMessage.status == 302) {
            return;
        }

        OrderInfo info = resv.purchaseInfo;

        PurchaseFailInfo pfinfo = new PurchaseFailInfo();
        pfinfo.issueTime = System.currentTimeMillis();
        pfinfo.userHash = info.userHash;
        pfinfo.orderId = resv.serverOrderId;
        pfinfo.receipt = "";
        pfinfo.productId = info.productId;
        pfinfo.statusCode = "" + statusMessage.status;
        pfinfo.statusMsg = statusMessage.statusMessage;
        pfinfo.confirmUrl = resv.extraInfo;
        pfinfo.pgCode = info.pg.toString();

        // Every reason becomes an extra, which ParamBuilder later sends as a nested JSON object.
        for (String key : statusMessage.reasonMap.keySet()) {
            pfinfo.putExtra(key, statusMessage.reasonMap.get(key));
        }

        sendReport(pfinfo);
    }

    private static void sendReport(PurchaseFailInfo pfinfo) {
        PurchaseFailReporter reporter = PurchaseFailReporter.getInstance();
        // When the reporter is not ready, the report is dropped rather than kept.
        if (!reporter.isReady()) {
            return;
        }
        reporter.report(pfinfo);
    }

    private String resolveFailMessage(StatusMessage statusMessage) {
        String detailMessage = "";
        if (messages == null) {
            // fromLocale gives null for an unsupported default language, and that null is passed
            // on as is.
            messages = MessageProvider.forLanguage(SupportedLanguage.fromLocale(Locale.getDefault()));
        }
        // For 202 and 402 a reason value replaces the table text. With several reasons, the one
        // iterated last wins, and an empty value falls back to the table.
        if (statusMessage.status == 202 || statusMessage.status == 402) {
            for (String key : statusMessage.reasonMap.keySet()) {
                detailMessage = statusMessage.reasonMap.get(key);
            }
        }
        if (detailMessage.length() > 0)
            return detailMessage;
        else
            return BillingMessages.resolveMessage(messages, statusMessage.status);
    }

    /**
     * Static wrappers so callers can show and hide the progress dialog through this class.
     */
    public static void showProgress(Context context, String message) {
        BillingDialog.show(context, message);
    }

    public static void dismissProgress() {
        BillingDialog.dismiss();
    }
}
