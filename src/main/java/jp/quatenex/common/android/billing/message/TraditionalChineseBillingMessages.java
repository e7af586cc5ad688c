/*
 * Supplies fixed Traditional Chinese user-facing texts for billing outcomes through the
 * BillingMessageTable interface. Each getter returns a constant literal, with no state, formatting
 * or lookup.
 */
package jp.quatenex.common.android.billing.message;

final class TraditionalChineseBillingMessages implements BillingMessageTable {

	TraditionalChineseBillingMessages() {
	}

	/**
	 * Returns an empty string rather than null, so callers can display or concatenate it without a
	 * null check.
	 */
	public final String getEmptyMessage() {
		return "";
	}

	public final String getCancelledMessage() {
		return "您的訂單已取消完畢";
	}

	/**
	 * Returns the same text as the plain cancelled message, because the retry case has no wording
	 * of its own here.
	 */
	public final String getCancelledRetryMessage() {
		return "您的訂單已取消完畢";
	}

	public final String getPaymentFailedMessage() {
		return "目前無法結帳，請稍後再試。";
	}

	public final String getPaymentRetryMessage() {
		return "目前無法結帳，請稍後再試。";
	}

	/**
	 * The text spans two lines joined by CRLF. The same literal is repeated in the four getters
	 * below, so a wording change must be made in all five.
	 */
	public final String getIncompletePurchaseMessage() {
		return "結帳手續未能正常結束，請確認您的訂單記錄。\r\n若這不是您購買的商品，請與我們聯絡。";
	}

	public final String getIncompleteHistoryMessage() {
		return "結帳手續未能正常結束，請確認您的訂單記錄。\r\n若這不是您購買的商品，請與我們聯絡。";
	}

	public final String getIncompleteRecordMessage() {
		return "結帳手續未能正常結束，請確認您的訂單記錄。\r\n若這不是您購買的商品，請與我們聯絡。";
	}

	public final String getIncompleteCheckMessage() {
		return "結帳手續未能正常結束，請確認您的訂單記錄。\r\n若這不是您購買的商品，請與我們聯絡。";
	}

	public final String getIncompleteNoticeMessage() {
		return "結帳手續未能正常結束，請確認您的訂單記錄。\r\n若這不是您購買的商品，請與我們聯絡。";
	}

	public final String getPurchaseSuccessMessage() {
		return "結帳成功";
	}

	/**
	 * Also splits its text with CRLF, so it displays as two lines.
	 */
	public final String getNetworkCheckMessage() {
		return "請確認網路的連線狀況\r\n若訂單記錄內有您未曾購買的商品，請與我們聯絡。";
	}

	public final String getPurchasingMessage() {
		return "結帳中…";
	}

	public final String getPurchaseErrorMessage() {
		return "發生錯誤。請再試一次。";
	}

	/**
	 * The purchase, payment, store, unexpected and order error getters each return their own copy
	 * of this same generic text, so editing one leaves the others unchanged.
	 */
	public final String getGenericErrorMessage() {
		return "發生錯誤。請再試一次。";
	}

	public final String getServerErrorMessage() {
		return "伺服器發生問題，請稍後再試一次。";
	}

	public final String getLoginRequiredMessage() {
		return "如需購買，請先登入。";
	}

	public final String getConnectionErrorMessage() {
		return "無法連接至伺服器，請確認網路連線狀況。";
	}

	public final String getPaymentErrorMessage() {
		return "發生錯誤。請再試一次。";
	}

	public final String getStoreErrorMessage() {
		return "發生錯誤。請再試一次。";
	}

	public final String getUnexpectedErrorMessage() {
		return "發生錯誤。請再試一次。";
	}

	public final String getOrderErrorMessage() {
		return "發生錯誤。請再試一次。";
	}

	public final String getOneItemLimitMessage() {
		return "您一次僅能購買一項商品";
	}
}
