/*
 * Supplies the Japanese text for each BillingMessageTable getter as fixed literals and holds no
 * state. The class is package-private and MessageProvider builds it once; like the English table,
 * the long texts put \r\n between sentences.
 */
package jp.quatenex.common.android.billing.message;

/**
 * This class contains the messages for billing in Japanese.
 * 
 * 
 */
final class JapanesePurchaseMessages implements BillingMessageTable {

	@Override
	public String getPurchasingMessage() {
		return "購入中…";
	}

	@Override
	public String getPurchaseSuccessMessage() {
		return "購入しました。";
	}

	/**
	 * The generic, purchase, store, order, payment and unexpected error getters share one retry
	 * sentence.
	 */
	@Override
	public String getGenericErrorMessage() {
		return "エラーが発生しました。もう一度お試しください。";
	}

	@Override
	public String getOneItemLimitMessage() {
		return "一度に購入できる商品は1つだけです。";
	}

	@Override
	public String getPurchaseErrorMessage() {
		return "エラーが発生しました。もう一度お試しください。";
	}

	@Override
	public String getStoreErrorMessage() {
		return "エラーが発生しました。もう一度お試しください。";
	}

	@Override
	public String getOrderErrorMessage() {
		return "エラーが発生しました。もう一度お試しください。";
	}

	@Override
	public String getPaymentErrorMessage() {
		return "エラーが発生しました。もう一度お試しください。";
	}

	/**
	 * Unlike the shared sentence, this text and the server error text name the cause, so codes 291
	 * and 292 read differently from the error group above.
	 */
	@Override
	public String getConnectionErrorMessage() {
		return "サーバーへ接続が出来ません。インターネット接続を確認してください。";
	}

	@Override
	public String getServerErrorMessage() {
		return "サーバーエラーが発生しました。しばらくしてからもう一度お試しください。";
	}

	@Override
	public String getLoginRequiredMessage() {
		return "購入するためにはログインが必要です。";
	}

	@Override
	public String getUnexpectedErrorMessage() {
		return "エラーが発生しました。もう一度お試しください。";
	}

	@Override
	public String getPaymentFailedMessage() {
		return "決済ができませんでした。もう一度お試しください。";
	}

	@Override
	public String getCancelledMessage() {
		return "購入がキャンセルされました。";
	}

	/**
	 * Five getters return this same two-line text, so a wording change has to be made in each of
	 * them to keep codes 399, 401, 402, 492, 493 and 499 consistent.
	 */
	@Override
	public String getIncompletePurchaseMessage() {
		return "購入が正常に完了しませんでした。購入履歴をご確認ください。\r\n覚えのない商品がある場合、ヘルプよりお問い合わせ下さい。";
	}

	@Override
	public String getIncompleteHistoryMessage() {
		return "購入が正常に完了しませんでした。購入履歴をご確認ください。\r\n覚えのない商品がある場合、ヘルプよりお問い合わせ下さい。";
	}

	@Override
	public String getPaymentRetryMessage() {
		return "決済ができませんでした。もう一度お試しください。";
	}

	@Override
	public String getCancelledRetryMessage() {
		return "購入がキャンセルされました。";
	}

	@Override
	public String getNetworkCheckMessage() {
		return "インターネット接続を確認してください。\r\n購入履歴に覚えのない商品がある場合、ヘルプよりお問い合わせ下さい。";
	}

	@Override
	public String getIncompleteRecordMessage() {
		return "購入が正常に完了しませんでした。購入履歴をご確認ください。\r\n覚えのない商品がある場合、ヘルプよりお問い合わせ下さい。";
	}

	@Override
	public String getIncompleteCheckMessage() {
		return "購入が正常に完了しませんでした。購入履歴をご確認ください。\r\n覚えのない商品がある場合、ヘルプよりお問い合わせ下さい。";
	}

	@Override
	public String getIncompleteNoticeMessage() {
		return "購入が正常に完了しませんでした。購入履歴をご確認ください。\r\n覚えのない商品がある場合、ヘルプよりお問い合わせ下さい。";
	}

	/**
	 * resolveMessage returns this empty text for code 599, the same as for an unmapped code.
	 */
	@Override
	public String getEmptyMessage() {
		return "";
	}
}
