/*
 * Maps a SupportedLanguage value to a BillingMessageTable and returns the English table for null
 * or any value without its own case. A private getter creates each table on its first request,
 * stores it in a static field and hands it back on later calls, so callers share one instance per
 * language.
 */
package jp.quatenex.common.android.billing.message;

import jp.quatenex.common.android.billing.common.SupportedLanguage;

/**
 * Provides the appropriate BillingMessageTable instance for the given language.
 *
 */
public final class MessageProvider {
	/**
	 * Each field starts null and only its matching getter sets it; volatile makes a table assigned
	 * on one thread visible to readers on other threads.
	 */
	static private volatile BillingMessageTable englishMessages;
	static private volatile BillingMessageTable japaneseMessages;
	static private volatile BillingMessageTable koreanMessages;
	static private volatile BillingMessageTable simplifiedChineseMessages;
	static private volatile BillingMessageTable traditionalChineseMessages;
	static private volatile BillingMessageTable thaiMessages;
	static private volatile BillingMessageTable indonesianMessages;

	/**
	 * Retrieve the message table which corresponds to the given language.
	 */
	public static BillingMessageTable forLanguage(final SupportedLanguage language) {
		// Null is checked before the switch because switching on a null enum throws
		// NullPointerException.
		if (language == null) {
			return getDefaultMessages();
		}

		switch (language) {
		case ja:
			return getJapaneseMessages();

		case ko:
			return getKoreanMessages();

		case zh_CN:
			return getSimplifiedChineseMessages();

		case zh_TW:
			return getTraditionalChineseMessages();

		case th:
			return getThaiMessages();

		case id:
			return getIndonesianMessages();

		default:
			// If we don't have messages for this language the english messages should be returned
			return getDefaultMessages();
		}
	}

	/**
	 * The table is built while the field is still null, and the stored instance is returned after
	 * that; each getter below repeats this check-then-create pattern.
	 */
	private static BillingMessageTable getDefaultMessages() {
		if (englishMessages == null) {
			englishMessages = new EnglishPurchaseMessages();
		}

		return englishMessages;
	}

	private static BillingMessageTable getJapaneseMessages() {
		if (japaneseMessages == null) {
			japaneseMessages = new JapanesePurchaseMessages();
		}

		return japaneseMessages;
	}

	private static BillingMessageTable getKoreanMessages() {
		if (koreanMessages == null) {
			koreanMessages = new PaymentMessagesKo();
		}

		return koreanMessages;
	}

	private static BillingMessageTable getSimplifiedChineseMessages() {
		if (simplifiedChineseMessages == null) {
			simplifiedChineseMessages = new MessageBundleAlt();
		}

		return simplifiedChineseMessages;
	}

	private static BillingMessageTable getTraditionalChineseMessages() {
		if (traditionalChineseMessages == null) {
			traditionalChineseMessages = new TraditionalChineseBillingMessages();
		}

		return traditionalChineseMessages;
	}

	private static BillingMessageTable getThaiMessages() {
		if (thaiMessages == null) {
			thaiMessages = new MessageBundleDefault();
		}

		return thaiMessages;
	}

	private static BillingMessageTable getIndonesianMessages() {
		if (indonesianMessages == null) {
			indonesianMessages = new IndonesianPurchaseMessages();
		}

		return indonesianMessages;
	}
}
