/*
 * Turns a numeric billing result code into user-facing text by calling the matching getter on a
 * BillingMessageTable. When no table is given, one is looked up from the device's default locale
 * through SupportedLanguage and MessageProvider, so callers may pass null to get the current
 * language.
 */
package jp.quatenex.common.android.billing.message;

import java.util.Locale;

import jp.quatenex.common.android.billing.common.SupportedLanguage;

/**
 * BillingMessages provides localized messages for the user interface. 
 * 
 * Note: no state variables are managed in this or the derived singletons.  
 * No synchronization necessary.
 *
 */
public final class BillingMessages {
	/**
	 * Any code not listed below yields an empty string, so a caller cannot tell an unknown code
	 * from code 599, whose getter also returns empty text in every table shown.
	 */
	public static String resolveMessage(BillingMessageTable message, int billingResult) {
		// Resolve message if null
		if (message == null) {
			// The locale is read again on each call made with null, so a locale change shows up on
			// the next call, while MessageProvider keeps the table instance itself.
			final SupportedLanguage language = SupportedLanguage.fromLocale(Locale.getDefault());			
			message = MessageProvider.forLanguage(language);
		}
		
		// billingResult is a numeric billing result code
		String messageResult = "";		
		switch (billingResult) {
				case 101 :
					messageResult = message.getGenericErrorMessage();
					break;

				case 102 :
					messageResult = message.getOneItemLimitMessage();
					break;

				case 121 :
					messageResult = message.getPurchaseErrorMessage();
					break;

				case 122 :
					messageResult = message.getStoreErrorMessage();
					break;

				case 199 :
					messageResult = message.getOrderErrorMessage();
					break;

				// Codes that share a getter fall through to it; for example, 201 and 202 both
				// yield the payment error text.
				case 201 :
				case 202 :
					messageResult = message.getPaymentErrorMessage();
					break;

				case 291 :
					messageResult = message.getConnectionErrorMessage();
					break;

				case 292 :
					messageResult = message.getServerErrorMessage();
					break;

				case 293 :
					messageResult = message.getLoginRequiredMessage();
					break;

				case 299 :
					messageResult = message.getUnexpectedErrorMessage();
					break;

				case 301 :
					messageResult = message.getPaymentFailedMessage();
					break;

				case 302 :
					messageResult = message.getCancelledMessage();
					break;

				case 399 :
					messageResult = message.getIncompletePurchaseMessage();
					break;

				case 401 :
				case 402 :
					messageResult = message.getIncompleteHistoryMessage();
					break;

				case 442 :
					messageResult = message.getPaymentRetryMessage();
					break;

				case 443 :
					messageResult = message.getCancelledRetryMessage();
					break;

				case 491 :
					messageResult = message.getNetworkCheckMessage();
					break;

				case 492 :
					messageResult = message.getIncompleteRecordMessage();
					break;

				case 493 :
					messageResult = message.getIncompleteCheckMessage();
					break;

				case 499 :
					messageResult = message.getIncompleteNoticeMessage();
					break;

				case 599 :
					messageResult = message.getEmptyMessage();
					break;

				default : 
					messageResult = "";
					break;
			}
		return messageResult;
	}
}
