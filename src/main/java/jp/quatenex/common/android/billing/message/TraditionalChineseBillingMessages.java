package jp.quatenex.common.android.billing.message;

/**
 * Traditional Chinese text for each billing outcome; several methods share one string, so editing
 * a shared wording means editing every copy.
 */
final class TraditionalChineseBillingMessages implements BillingMessages2 {

	TraditionalChineseBillingMessages() {
	}

	public final String getAdditionalMessage() {
		// Empty means no extra text is shown beyond the main message.
		return "";
	}

	public final String getPurchaseCancelledMessage() {
		return "您的訂單已取消完畢";
	}

	public final String getSubscriptionCancelledMessage() {
		return "您的訂單已取消完畢";
	}

	public final String getPurchaseUnavailableMessage() {
		return "目前無法結帳，請稍後再試。";
	}

	public final String getSubscriptionUnavailableMessage() {
		return "目前無法結帳，請稍後再試。";
	}

	public final String getPurchaseIncompleteMessage() {
		// Lines are split with CRLF; the same text is returned for purchase, confirm, store,
		// restore and consume failures.
		return "結帳手續未能正常結束，請確認您的訂單記錄。\r\n若這不是您購買的商品，請與我們聯絡。";
	}

	public final String getConfirmIncompleteMessage() {
		return "結帳手續未能正常結束，請確認您的訂單記錄。\r\n若這不是您購買的商品，請與我們聯絡。";
	}

	public final String getStoreIncompleteMessage() {
		return "結帳手續未能正常結束，請確認您的訂單記錄。\r\n若這不是您購買的商品，請與我們聯絡。";
	}

	public final String getRestoreIncompleteMessage() {
		return "結帳手續未能正常結束，請確認您的訂單記錄。\r\n若這不是您購買的商品，請與我們聯絡。";
	}

	public final String getConsumeIncompleteMessage() {
		return "結帳手續未能正常結束，請確認您的訂單記錄。\r\n若這不是您購買的商品，請與我們聯絡。";
	}

	public final String getPurchaseSuccessMessage() {
		return "結帳成功";
	}

	public final String getNetworkIncompleteMessage() {
		return "請確認網路的連線狀況\r\n若訂單記錄內有您未曾購買的商品，請與我們聯絡。";
	}

	public final String getPurchasingMessage() {
		return "結帳中…";
	}

	public final String getPurchaseErrorMessage() {
		return "發生錯誤。請再試一次。";
	}

	public final String getInternalErrorMessage() {
		return "發生錯誤。請再試一次。";
	}

	public final String getServerErrorMessage() {
		return "伺服器發生問題，請稍後再試一次。";
	}

	public final String getLoginRequiredMessage() {
		return "如需購買，請先登入。";
	}

	public final String getNetworkErrorMessage() {
		return "無法連接至伺服器，請確認網路連線狀況。";
	}

	public final String getConfirmErrorMessage() {
		return "發生錯誤。請再試一次。";
	}

	public final String getStoreErrorMessage() {
		return "發生錯誤。請再試一次。";
	}

	public final String getStoreInitErrorMessage() {
		return "發生錯誤。請再試一次。";
	}

	public final String getReservationErrorMessage() {
		return "發生錯誤。請再試一次。";
	}

	public final String getDuplicatePurchaseMessage() {
		return "您一次僅能購買一項商品";
	}
}
