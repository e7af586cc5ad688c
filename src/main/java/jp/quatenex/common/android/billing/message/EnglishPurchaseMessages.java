/*
 * Supplies the English text for each BillingMessageTable getter as fixed string literals and holds
 * no state. The class is package-private, so code outside the package reaches it through
 * MessageProvider, which also falls back to it for null or unmatched languages. BillingMessages
 * picks a getter by result code, and several getters return identical text, so different codes can
 * show the same message.
 */
package jp.quatenex.common.android.billing.message;

/**
 * Contains default English messages for the purchase flow.
 *
 */
final class EnglishPurchaseMessages implements BillingMessageTable {

	/**
	 * BillingMessages.resolveMessage never calls the purchasing or success getters; it maps only
	 * error and outcome codes.
	 */
	@Override
	public String getPurchasingMessage() {
		return "Purchasing…";
	}

	@Override
	public String getPurchaseSuccessMessage() {
		return "Purchase Successful!";
	}

	/**
	 * The purchase, store, order, payment and unexpected error getters return this same retry
	 * sentence, and changing one leaves the others untouched.
	 */
	@Override
	public String getGenericErrorMessage() {
		return "An error has occurred. Please wait a moment and try again.";
	}

	@Override
	public String getOneItemLimitMessage() {
		return "You can only purchase one item at a time.";
	}

	@Override
	public String getPurchaseErrorMessage() {
		return "An error has occurred. Please wait a moment and try again.";
	}

	@Override
	public String getStoreErrorMessage() {
		return "An error has occurred. Please wait a moment and try again.";
	}

	@Override
	public String getOrderErrorMessage() {
		return "An error has occurred. Please wait a moment and try again.";
	}

	@Override
	public String getPaymentErrorMessage() {
		return "An error has occurred. Please wait a moment and try again.";
	}

	@Override
	public String getConnectionErrorMessage() {
		return "Connection Error. Please make sure that you have network connectivity and try again.";
	}

	@Override
	public String getServerErrorMessage() {
		return "Server Error. Please wait a moment and try again.";
	}

	@Override
	public String getLoginRequiredMessage() {
		return "Please login to make a purchase.";
	}

	@Override
	public String getUnexpectedErrorMessage() {
		return "An error has occurred. Please wait a moment and try again.";
	}

	@Override
	public String getPaymentFailedMessage() {
		return "Sorry, the payment couldn't be processed. Please try again.";
	}

	@Override
	public String getCancelledMessage() {
		return "Your purchase has been cancelled.";
	}

	/**
	 * The two sentences of a multi-line text are joined with \r\n, so a view that shows them gets
	 * a line break; the Indonesian table keeps such texts on one line.
	 */
	@Override
	public String getIncompletePurchaseMessage() {
		return "Your purchase wasn't completed successfully. Please check your purchase history.\r\n" + "If you see an item you don't recognize, please contact the help page.";
	}

	@Override
	public String getIncompleteHistoryMessage() {
		return "Your purchase wasn't completed successfully. Please check your purchase history.\r\n" + "If you see an item you don't recognize, please contact the help page.";
	}

	@Override
	public String getPaymentRetryMessage() {
		return "Sorry, the payment couldn't be processed. Please try again.";
	}

	@Override
	public String getCancelledRetryMessage() {
		return "Your purchase has been cancelled.";
	}

	/**
	 * Unlike the incomplete-purchase texts, this one asks for a connection check first and then
	 * repeats the advice about unrecognised items.
	 */
	@Override
	public String getNetworkCheckMessage() {
		return "Please check your internet connection.\r\n" + "If you see an item you don't remember purchasing, please contact us through the help page.";
	}

	@Override
	public String getIncompleteRecordMessage() {
		return "Your purchase wasn't completed successfully. Please check your purchase history.\r\n" + "If you see an item you don't recognize, please contact the help page.";
	}

	@Override
	public String getIncompleteCheckMessage() {
		return "Your purchase wasn't completed successfully. Please check your purchase history.\r\n" + "If you see an item you don't recognize, please contact the help page.";
	}

	@Override
	public String getIncompleteNoticeMessage() {
		return "Your purchase wasn't completed successfully. Please check your purchase history.\r\n" + "If you see an item you don't recognize, please contact the help page.";
	}

	/**
	 * resolveMessage returns this empty text for code 599, which makes that code look the same as
	 * an unmapped one.
	 */
	@Override
	public String getEmptyMessage() {
		return "";
	}
}
