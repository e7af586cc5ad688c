/*
 * Static entry point for purchases. init stores the shared PluginConfig and initializes the plugin
 * of each Store that has one. registerHandler maps keys to ReservationHandlers. purchase copies
 * the order, resolves its handler and passes a Reservation to the plugin of the order's store.
 * init must run first, because registerHandler, purchase and destroy do nothing useful while
 * session is null. configure separately enables PurchaseFailReporter with the user hash, and
 * destroy calls PluginConfig.dismissProgress.
 */
package jp.quatenex.common.android.billing2;

import android.app.Activity;
import android.content.Context;

import jp.quatenex.common.android.billing.message.BillingMessages;
import jp.quatenex.common.android.billing.message.MessageProvider;
import jp.quatenex.common.android.billing.model2.Reservation;
import jp.quatenex.common.android.billing.plugin.BasePlugin;
import jp.quatenex.common.android.billing.plugin.PluginConfig;
import jp.quatenex.common.android.billing.report.PurchaseFailReporter;
import jp.quatenex.common.android.billing.common.BillingLogger;
import jp.quatenex.common.android.billing.common.SupportedLanguage;

/**
 * 결재클래스
 */
public final class BillingManager {

	static private BillingLogger logger = new BillingLogger("billing");

	/**
	 * session stays null until init runs.
	 */
	protected static PluginConfig session;

	/**
	 * 라이브러리 초기화
	 * application 시작시 한번 초기화한다.
	 * @param context
	 */
	public static void init(Context context) {

		session = PluginConfig.getInstance();

		context = context.getApplicationContext();
		
		BillingLogger.checkInitialized();

		// Stores with no plugin are skipped, and a false init result is not acted on.
		for( Store store : Store.values() ){
			BasePlugin plugin = store.plugin;
			if(plugin == null){
				continue;
			}
			boolean result = plugin.init(session, context);

			// the log text is built but not passed to the logger
			new StringBuilder("BillingManager plugin ").append(store).append(" init ").append(result);
			BillingLogger.checkInitialized();
		}
	}
	
	/**
	 * userHash는 PurchaseFailReporter에서도 필요로한다.(fail report의 작성시) <br/>
	 * @param context
	 * @param userHash
	 */
	public static void configure(Context context, String userHash) {
		PurchaseFailReporter reporter = PurchaseFailReporter.getInstance();
		reporter.context = context.getApplicationContext().getApplicationContext();
		reporter.userHash = userHash;
		reporter.enabled = true;
	}

	/**
	 * 핸드러 등록
	 *  - 상품종부별 예약에서 사용되는 핸들러 등록
	 * @param handlerKey
	 * @param handler
	 */
	public static void registerHandler(String handlerKey, ReservationHandler handler) {
		// Before init, or with a null key, the handler is dropped without error, and a later
		// purchase under that key fails with "no shopInfo".
		if (session == null || handlerKey == null) {
			BillingLogger.checkInitialized();
			return;
		}

		session.reservationHandlers.put(handlerKey, handler);
	}

	/**
	 * 상품 구매 요청
	 *
	 * @param activity
	 * @param purchaseListener
	 * @param handlerKey
	 * @param purchaseInfo
	 */
	public static void purchase(final Activity activity, final PurchaseListener purchaseListener, String handlerKey, OrderInfo purchaseInfo) {
		// Working on a copy keeps changes the caller makes to the order after this call out of the
		// reservation.
		purchaseInfo = purchaseInfo.copy();

		if (purchaseListener == null) {
			BillingLogger.checkInitialized();
			throw new RuntimeException();
		}

		if (session == null) {
			BillingLogger.checkInitialized();
			// Codes 1 and 1 give status 101, and the listener receives a failure result instead of
			// an exception.
			StatusMessage error = new StatusMessage(1, 1, "initialize");
			purchaseListener.onPurchaseResult(new BillingResult(false, purchaseInfo.returnParam, error));
			return;
		}

		ReservationHandler handler = session.reservationHandlers.get(handlerKey);
		if (handler == null) {
			BillingLogger.checkInitialized();
			StatusMessage error = new StatusMessage(1, 1, "no shopInfo");
			error.statusMessage = BillingMessages.resolveMessage(MessageProvider.forLanguage(SupportedLanguage.fromLocale(purchaseInfo.locale)),
					error.status);
			purchaseListener.onPurchaseResult(new BillingResult(false, purchaseInfo.returnParam, error));
			return;
		}
		Reservation reservation = new Reservation(activity, handler, purchaseListener, purchaseInfo);
		new StringBuilder("purchaseStart ").append(reservation.purchaseInfo);
		BillingLogger.checkInitialized();
		session.messages = MessageProvider.forLanguage(SupportedLanguage.fromLocale(reservation.purchaseInfo.locale));
		// Only one reservation is tracked, and each new purchase replaces the previous one in the
		// shared session.
		session.reservation = reservation;
		PluginConfig.showProgress(activity, session.messages.getPurchasingMessage());
		PluginConfig.getPlugin(reservation.purchaseInfo.pg).startPurchase(activity, reservation);
	}
	
	public static void destroy(){
		if (session == null) {
			return;
		}
		if(session.reservation != null) {
			Store pg = session.reservation.purchaseInfo.pg;
			PluginConfig.getPlugin(pg);
			
			new StringBuilder("BillingManager plugin ").append(pg).append(" onDestroyContext");
			BillingLogger.checkInitialized();
		}
		PluginConfig.dismissProgress();
	}
}
