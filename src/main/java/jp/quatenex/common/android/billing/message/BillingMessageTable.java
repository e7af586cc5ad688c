package jp.quatenex.common.android.billing.message;

/**
 * The texts of one language that the billing screens show (progress, success and the message of
 * each billing result code, see BillingMessages.resolveMessage).
 */
public interface BillingMessageTable {
	String getPurchasingMessage();

	String getPurchaseSuccessMessage();

	String getGenericErrorMessage();

	String getOneItemLimitMessage();

	String getPurchaseErrorMessage();

	String getStoreErrorMessage();

	String getOrderErrorMessage();

	String getPaymentErrorMessage();

	String getConnectionErrorMessage();

	String getServerErrorMessage();

	String getLoginRequiredMessage();

	String getUnexpectedErrorMessage();

	String getPaymentFailedMessage();

	String getCancelledMessage();

	String getIncompletePurchaseMessage();

	String getIncompleteHistoryMessage();

	String getPaymentRetryMessage();

	String getCancelledRetryMessage();

	String getNetworkCheckMessage();

	String getIncompleteRecordMessage();

	String getIncompleteCheckMessage();

	String getIncompleteNoticeMessage();

	String getEmptyMessage();
}
