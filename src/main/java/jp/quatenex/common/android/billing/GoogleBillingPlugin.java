/*
 * Drives purchases from Google Play Billing v3 for the shared billing plugin framework, using an
 * IabHelper for store calls and a PurchaseDatabase that holds purchases not yet finished. A
 * purchase runs in this order: startPurchase checks support and clears leftover records,
 * ReserveTask reserves the order, handleReservation builds the developer payload and launches the
 * buy intent, and onActivityResult passes the result to the helper. PurchaseCallback then records
 * the purchase at step 3 and sends it for server confirmation. onCompleteConfirm consumes
 * consumables, tracking them at step 4 until consumed. RestoreThread re-sends purchases the store
 * still reports, at startup and after some failures.
 */
package jp.quatenex.common.android.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import jp.quatenex.common.android.billing2.OrderInfo;
import jp.quatenex.common.android.billing2.StatusMessage;
import jp.quatenex.common.android.billing2.Store;
import jp.quatenex.common.android.billing.task.ConfirmPurchaseTask;
import jp.quatenex.common.android.billing.task.ReserveTask;
import jp.quatenex.common.android.billing.config.BillingConfig;
import jp.quatenex.common.android.billing.db.PurchaseDatabase;
import jp.quatenex.common.android.billing.async.BillingException;
import jp.quatenex.common.android.billing.async.ConsumeRequest;
import jp.quatenex.common.android.billing.async.IabHelper;
import jp.quatenex.common.android.billing.async.IabHelper.BuyIntentCallable;
import jp.quatenex.common.android.billing.async.IabHelper.ConsumeFinishedListener;
import jp.quatenex.common.android.billing.async.IabHelper.PurchaseFinishedListener;
import jp.quatenex.common.android.billing.async.IabHelper.SetupFinishedListener;
import jp.quatenex.common.android.billing.async.IabHelper.UpdateSubsIntentCallable;
import jp.quatenex.common.android.billing.async.IabResult;
import jp.quatenex.common.android.billing.async.Purchase;
import jp.quatenex.common.android.billing.async.PurchaseResult;
import jp.quatenex.common.android.billing.async.SkuDetails;
import jp.quatenex.common.android.billing.async.SkuDetailsResult;
import jp.quatenex.common.android.billing.model.ConfirmInfoGoogleV3;
import jp.quatenex.common.android.billing.model.DeveloperPayload;
import jp.quatenex.common.android.billing.model.PurchaseDbData;
import jp.quatenex.common.android.billing.payload.PayloadCodec;
import jp.quatenex.common.android.billing.task2.PurchaseVerifyTask;
import jp.quatenex.common.android.billing.model2.ConfirmInfo;
import jp.quatenex.common.android.billing.model2.ConfirmResult;
import jp.quatenex.common.android.billing.model2.ProductType;
import jp.quatenex.common.android.billing.model2.Reservation;
import jp.quatenex.common.android.billing.plugin.BasePlugin;
import jp.quatenex.common.android.billing.plugin.PluginConfig;
import jp.quatenex.common.android.billing.common.BillingLogger;
import jp.quatenex.common.android.billing.common.StringUtil;

/**
 * Play Billing v3対応 BillingPlugin.
 */
public final class GoogleBillingPlugin extends BasePlugin {

	/** Play Billing 헬퍼 */
	private IabHelper helper = null;

	/** 課金DBクラス */
	private PurchaseDatabase db = null;

	/**
	 * Last reservation given to startPurchase; onActivityResult and restoreSubs read it to tell
	 * whether a result with no data belonged to a subscription purchase.
	 */
	private Reservation request = null;

	/**
	 * Activity from startPurchase, used later by handleReservation to launch the buy intent;
	 * handleReservation relies on startPurchase having set it first.
	 */
	private Activity activity;

	/**
	 * Play reports prices in micros (millionths), so handleReservation divides by this to get the
	 * price amount.
	 */
	private static final BigDecimal MICROS_DIVISOR = new BigDecimal(1000000);

	/**
	 * The Store entry this plugin registers under; the static init stores the single instance in
	 * store.plugin.
	 */
	public static final Store store = Store.GOOGLE;

	/**
	 * Shared by the inner callback and thread classes, which log through the outer class.
	 */
	private static BillingLogger log = new BillingLogger("billing_plugin_google");

	/**
	 * コンストラクタ
	 */
	private GoogleBillingPlugin() {
	}

	/**
	 * 本PluginのInstance생성
	 */
	public static final synchronized void init() {
		// Synchronized check-then-create, so repeated or concurrent calls leave exactly one
		// instance registered on the store.
		if (store.plugin == null) {
			store.plugin = new GoogleBillingPlugin();
		}
	}

	/**
	 * 시작
	 *
	 * @param config 설정
	 * @param context Context
	 * @return 성공여부
	 */
	@Override
	public boolean init(PluginConfig config, Context context) {
		// Base initialisation result is what is returned; setup runs asynchronously and its
		// outcome does not change this return value.
		boolean result = super.init(config, context);
		setup(context, new SetupFinishedListener() {
			@Override
			public void onSetupFinished(IabResult result) {
				// Play Billing v3 지원 기기이고 설정이 켜져 있으면 미완료 거래 복구를 진행한다.
				if (result.isSuccess() && checkBillingSupport() == 0 && Config.enabled) {
					log.debug();
					// restoreNewOnly makes the startup restore skip non-consumable in-app items,
					// while subscriptions are still restored.
					RestoreThread restoreThread = new RestoreThread();
					restoreThread.restoreNewOnly = true;
					restoreThread.start();
				}
			}
		});

		return result;
	}

	/**
	 * Play Billing v3 시작 처리한다.
	 *
	 * @param context Context
	 * @param listener 리스너
	 */
	public void setup(Context context, SetupFinishedListener listener) {
		// Safe to call repeatedly: helper and db are created only once, and a finished setup
		// answers at once with code 0.
		log.debug();

		if (context == null) {
			// The listener is still called on a null context, so callers always get a result even
			// when nothing can be set up.
			listener.onSetupFinished(new IabResult(-2001, "context is null"));
			return;
		}

		if (this.helper == null) {
			this.helper = new IabHelper(context);
		}

		if (db == null) {
			db = new PurchaseDatabase(context);
		}

		// Checked after the lazy creation above, so a second call after a successful setup never
		// starts the helper again.
		if (helper.setupDone) {
			listener.onSetupFinished(new IabResult(0, "Setup already done."));
			return;
		}

		// Wraps the caller's listener so the outcome is logged before being forwarded; a null
		// listener is allowed.
		SetupCallback sc = new SetupCallback(listener);
		helper.startSetup(sc);
	}

	/**
	 * Play Billing을 dispose한다.
	 */
	public void dispose() {
		// The helper reference is kept after dispose, while db becomes null, so addPurchaseRecord,
		// deleteRecord and findPurchaseRecord turn into no-ops until setup is called again.
		log.debug();
		if (this.helper != null) {
			this.helper.dispose();
		}
		this.db = null;
	}

	/**
	 * 课金준비 실행 여부를 체크 다음 실행이 필요한 경우 준비 실행한다.
	 *
	 * @return 실행 여부
	 */
	private boolean isSetupReady() {
		// Callers treat false as failing now: when setup is still pending it is restarted with no
		// listener and false is returned, so only a later call can succeed.
		if (helper == null) {
			log.debug();
			return false;
		}

		if (!this.helper.setupDone) {
			log.debug();
			this.helper.startSetup(null);
			return false;
		}

		return true;
	}

	/**
	 * Play Billing v3 동작 가능 여부 체크한다.
	 *
	 * @return response code
	 */
	public int checkBillingSupport() {

		// -2002 is returned when the helper is missing or not set up; callers only accept 0 as
		// supported.
		if (!isSetupReady()) {
			return -2002;
		}

		int supported;
		try {
			// API 버전 3의 inapp 지원 여부를 확인한다.
			supported = helper.isBillingSupported(3, "inapp");
		} catch (RemoteException e) {
			// 미들웨어 참조 실패
			supported = -1001;
			// A RemoteException from the billing service becomes -1001 instead of propagating.
			log.error();
		}

		"isV3BillingSupported support ".concat(String.valueOf(supported));
		log.debug();
		return supported;
	}

	/**
	 * 결제에 실패한 구독형 상품과 소모품에 대한 영수증 복구  실행한다.
	 *
	 * @param activity activity
	 * @param request 서버에서 받은 결제정보  UI 노출 정보를 담는다.
	 */
	@Override
	public void startPurchase(Activity activity, Reservation request) {
		// Both fields must be set before the later steps, because handleReservation launches from
		// this activity and onActivityResult inspects this request.
		this.request = request;
		this.activity = activity;

		int bs = checkBillingSupport();
		if (bs != 0) {
			// The device model and OS release are attached so the failure report shows where
			// billing was unavailable.
			StatusMessage smbs = new StatusMessage(1, 21,
					"BillingSupported_fail_" + bs);
			smbs.addReason("model", Build.MODEL);
			smbs.addReason("os", Build.VERSION.RELEASE);
			config.sendFailure(smbs);
			return;
		}

		OrderInfo oi = request.purchaseInfo;

		PurchaseDbData foundData = null;

		if (db != null) {
			// Only the first stored record with the same productId is considered, whatever its
			// order id.
			List<PurchaseDbData> ds = db.getAllPurchases();
			for (PurchaseDbData d : ds) {
				ConfirmInfoGoogleV3 ci = d.confirmInfo;
				if (oi.productId.equals(ci.productId)) {
					foundData = d;
					break;
				}
			}
		}

		if (foundData != null) {
			String tag = "";
			ConfirmInfoGoogleV3 confirmInfo = foundData.confirmInfo;
			// Steps are set elsewhere in this class: 3 when a purchase is stored before
			// confirmation, 4 when a confirmed consumable is waiting to be consumed, 10 for a
			// confirmed subscription. For example, a step-4 record left by a failed consume is
			// consumed again here before a new purchase.
			switch (foundData.purchaseStep) {
				case 4:
					// Both the stored and the requested product are non-consumable, so nothing is
					// consumed and the new reservation goes ahead.
					if (!confirmInfo.consumable && !request.purchaseInfo.consumable) {
						log.debug();
						break;
					}
					// Consumes synchronously on the caller's thread; success clears the record and
					// the purchase continues, while failure sets a tag and stops this purchase.
					IabResult consumeResult = consumePurchaseToken(confirmInfo.productId, confirmInfo.purchaseToken);
					if (consumeResult.isSuccess()) {
						new StringBuilder("consume Failed Data. delete db data ").append(confirmInfo.productId);
						log.debug();
						deleteRecord(confirmInfo.serverOrderId);
					} else {
						tag = "checkFailedData_consumeFailData_exist:";
						log.debug();
					}
					break;
				case 3:
					// An unconfirmed purchase is re-sent for confirmation and the new purchase is
					// refused with this tag.
					reportPurchase(confirmInfo);
					tag = "checkFailedData_confirmFailData_exist";
					break;
				// Step 10 subscription records are kept and do not block a new reservation.
				case 10:
					break;
				default:
					// 기타 케이스는 삭제한다.
					"delete db data ".concat(String.valueOf(foundData));
					// Records with any other step are dropped so they cannot block the product
					// again.
					log.debug();
					deleteRecord(confirmInfo.serverOrderId);
					break;
			}

			// A non-empty tag means the leftover record must be resolved first, so the failure
			// reports the server order id and no reservation is made.
			if (StringUtil.isNotEmpty(tag)) {
				StatusMessage smutx = new StatusMessage(1, 22, tag);
				smutx.addReason("nhnOrderId", confirmInfo.serverOrderId);
				config.sendFailure(smutx);
				return;
			}
		}

		// Reservation continues in ReserveTask; handleReservation receives its result.
		ReserveTask rt = new ReserveTask(request);
		rt.execute();

	}

	/**
	 * 지정한 상품의 구매를 시작한다.
	 *
	 * @param reservation 결제정보 UI 영역에 표시되는 정보를 담는다.
	 */
	@Override
	public void handleReservation(Reservation reservation) {

		// In verbose mode the store is skipped: a confirmation is built from the encoded payload
		// with fixed literal receipt, signature and token strings and sent straight to
		// reportPurchase.
		if (BillingConfig.verbose) {
			log.debug();

			String payload = PayloadCodec.buildV2Payload(reservation.purchaseInfo.userHash,
					reservation.serverOrderId,
					reservation.extraInfo,
					"3",
					reservation.purchaseInfo.consumable,
					reservation.purchaseInfo.productType.toString());
			// Parsing the payload just built checks that it round-trips and supplies the confirm
			// URL, order id and user id used below.
			DeveloperPayload decodePayLoad = PayloadCodec.parsePayload(payload); // validate

			ConfirmInfoGoogleV3 ci = new ConfirmInfoGoogleV3(decodePayLoad.confirmUrl,
					decodePayLoad.orderId,
					decodePayLoad.userId,
					"receipt",
					"signature",
					Store.GOOGLE,
					"3",
					reservation.purchaseInfo.productId,
					"testToken",
					decodePayLoad.consumable);

			// With verified set, a successful confirmation returns early in onCompleteConfirm
			// without consuming or touching the database.
			ci.verified = BillingConfig.verbose;
			reportPurchase(ci);
			return;
		}

		if (reservation == null) {
			StatusMessage smNull = new StatusMessage(3, 99);
			smNull.addReason("reservation", "reservation is null");
			config.sendFailure(smNull);
			return;
		}

		String sku = reservation.purchaseInfo.productId;
		ArrayList<String> skuList = new ArrayList<String>();
		skuList.add(sku);

		// Only one SKU is queried, so a successful result holds at most one detail entry.
		SkuDetailsResult skuDetailResult = getSkuDetails(skuList);
		"SkuDetailResult : ".concat(String.valueOf(skuDetailResult));
		log.debug();

		if (skuDetailResult.isFailure()) {
			"skuDetailResult : ".concat(String.valueOf(skuDetailResult));
			log.debug();
			StatusMessage smFailGetSkuDetail = new StatusMessage(3, 99);
			smFailGetSkuDetail.addReason("skudetails", "getSkuDetails Failure");
			config.sendFailure(smFailGetSkuDetail);
			return;
		}

		String payload;
		// With exactly one detail the price and currency go into a v3 payload; otherwise the v2
		// payload carrying the user hash is used.
		if (skuDetailResult != null && skuDetailResult.skuDetails.size() == 1) {

			SkuDetails skuDetails = skuDetailResult.skuDetails.get(0);
			// Dividing by 10^6 always terminates, so no rounding mode is needed there; the scale
			// is then fixed at 2. Example: 1990000 micros gives 1.99 and 120000000 gives 120.00.
			String priceAmount = new BigDecimal(skuDetails.priceLongMicros).divide(MICROS_DIVISOR).setScale(2, BigDecimal.ROUND_HALF_UP).toString();

			payload = PayloadCodec.buildV3Payload(reservation.serverOrderId,
					reservation.extraInfo,
					"3",
					reservation.purchaseInfo.consumable,
					reservation.purchaseInfo.productType.toString(),
					priceAmount,
					skuDetails.currency);
		} else {

			payload = PayloadCodec.buildV2Payload(reservation.purchaseInfo.userHash,
					reservation.serverOrderId,
					reservation.extraInfo,
					"3",
					reservation.purchaseInfo.consumable,
					reservation.purchaseInfo.productType.toString());
		}

		new StringBuilder("developerPayload length : ").append(payload.length());
		log.debug();
		"developerPayload : ".concat(String.valueOf(payload));
		log.debug();
		// Payloads of 255 characters or more are refused before any store call; a 254-character
		// payload passes and one of 255 fails.
		if (payload.length() >= 255) {
			StatusMessage smPayloadLengthOver = new StatusMessage(3, 99);
			smPayloadLengthOver.addReason("developerPayload", "payload length over");
			config.sendFailure(smPayloadLengthOver);
			return;
		}

		// This callback gets every outcome below, success or failure, and it keeps the payload so
		// failures can be reported against the order id.
		PurchaseCallback listener = new PurchaseCallback(payload, sku);
		log.debug();

		if (!isSetupReady()) {
			StatusMessage smSetupFail = new StatusMessage(3, 99);
			smSetupFail.addReason("v3Purchase", "checkSetupHelper false");
			config.sendFailure(smSetupFail);
			return;
		}

		if (!this.helper.setupDone) {
			log.debug();
			this.helper.notifyPurchaseResult(new IabResult(-1008, "checkSetupDone"), null, listener);
		} else {
			try {
				// flagStartAsync must succeed before launching; if it throws, the failure goes to
				// the callback and nothing is launched.
				this.helper.flagStartAsync("launchPurchaseFlow");
			} catch (Exception ept) {
				this.helper.notifyPurchaseResult(new IabResult(-1008, "flagStartAsync"), null, listener);
				return;
			}

			// 구독 업데이트인 경우 기존 구독 상품 목록을 함께 전달한다.
			List<String> oldSkus = reservation.purchaseInfo.oldSkus;
			String itemType = reservation.purchaseInfo.productType.toString();
			// The same constant is compared in onActivityResult, so the two must stay equal or
			// results are ignored.
			int requestCode = Config.PURCHASE_TIMEOUT_MS;
			try {
				"Constructing buy intent for : ".concat(String.valueOf(sku));
				log.debug();
				"item type : ".concat(String.valueOf(itemType));
				log.debug();
				"extra data : ".concat(String.valueOf(payload));
				log.debug();
				final Callable<Bundle> purchaseIntentCallable;
				// A non-empty oldSkus list asks for a subscription update, which needs item type
				// "subs" and support for API version 5 "subs".
				if (oldSkus != null && !oldSkus.isEmpty()) {
					"oldSkus : ".concat(String.valueOf(oldSkus));
					log.debug();
					if (!"subs".equals(itemType)) {
						"itemType is not subs, itemType=".concat(String.valueOf(itemType));
						IabHelper.log.info();
						this.helper.notifyPurchaseResult(new IabResult(-1008, "itemType is not subs"), null, listener);
						return;
					}

					int subUpdateSupported = this.helper.isBillingSupported(5, "subs");
					if (subUpdateSupported != 0) {
						IabHelper.log.info();
						this.helper.notifyPurchaseResult(new IabResult(-1011, "Subscription updates are not available"), null, listener);
						return;
					}
					purchaseIntentCallable = new UpdateSubsIntentCallable(helper, oldSkus, sku, itemType, payload);
				} else {
					purchaseIntentCallable = new BuyIntentCallable(helper, sku, itemType, payload);
				}
				// The buy intent is fetched on the helper's executor and this thread waits up to
				// 5000 ms; a timeout is reported as -1001 by the catch below.
				Future<Bundle> Result = this.helper.executor.submit(purchaseIntentCallable);
				Bundle buyIntentBundle = Result.get(5000L, TimeUnit.MILLISECONDS);
				// A non-zero response code from the store means no intent can be launched, and
				// that code is passed to the callback.
				int eCode = IabHelper.getResponseCode(buyIntentBundle);

				if (eCode != 0) {
					new StringBuilder("Unable to buy item, Error response: ").append(IabHelper.getResponseDesc(eCode));
					IabHelper.log.info();
					this.helper.notifyPurchaseResult(new IabResult(eCode, "Unable to buy item"), null, listener);
					return;
				}

				PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
				new StringBuilder("Launching buy intent for ").append(sku).append(". Request code: ").append(requestCode);
				log.debug();
				// Request code, callback and item type are stored on the helper before launching
				// so handleActivityResult can match the later result and deliver it to this
				// callback.
				this.helper.requestCode = requestCode;
				this.helper.purchaseCallback = listener;
				this.helper.itemType = itemType;

				// The purchase screen's result returns through the activity's onActivityResult,
				// which must forward to this plugin's onActivityResult.
				activity.startIntentSenderForResult(pendingIntent.getIntentSender(),
						requestCode,
						new Intent(),
						0,
						0,
						0);
			} catch (IntentSender.SendIntentException e) {
				"SendIntentException while launching purchase flow for sku ".concat(String.valueOf(sku));
				IabHelper.log.error();
				this.helper.notifyPurchaseResult(new IabResult(-1004, "Failed to send intent."), null, listener);
			} catch (RemoteException | TimeoutException | CancellationException e) {
				"RemoteException while launching purchase flow for sku ".concat(String.valueOf(sku));
				IabHelper.log.error();
				this.helper.notifyPurchaseResult(new IabResult(-1001,
						"Remote exception while starting purchase flow"), null, listener);
			} catch (Exception e) {
				"Exception while launching purchase flow for sku ".concat(String.valueOf(sku));
				IabHelper.log.error();
				this.helper.notifyPurchaseResult(new IabResult(-1008,
						"Unknown exception while starting purchase flow"), null, listener);
			}
		}
	}

	/**
	 * 서버 verification 결과 콜백 처리한다.
	 *
	 * @param tci 결제 검증 요청 정보
	 * @param result 서버 통신 결과
	 */
	@Override
	public void onCompleteConfirm(ConfirmInfo tci, ConfirmResult result) {
		// Runs after server confirmation; records are updated by result: consumables are consumed,
		// non-consumables are deleted, and subscriptions may get a step 10 record.
		new StringBuilder("ci = ").append(tci).append(", result = ").append(result);
		log.debug();
		if (result.isSuccess()) {
			ConfirmInfoGoogleV3 ci = (ConfirmInfoGoogleV3) tci;
			// Verbose-mode confirmations end here, skipping the subscription block too.
			if (ci.verified) {
				log.debug();
				return;
			}
			if (ci.consumable) {
				// The step 4 record is saved before consuming, so if consumption fails the next
				// startPurchase for this product consumes again.
				PurchaseDbData data = new PurchaseDbData(ci, 4,
						System.currentTimeMillis());
				addPurchaseRecord(data);

				// 소모품 영수증을 비동기로 소모한다.
				String sku = ci.productId;
				String token = ci.purchaseToken;
				ConsumeFinishedListener callback = new ConsumeCallback(ci);
				"consumePurchaseAsync ".concat(String.valueOf(sku));
				log.debug();
				// With skipVerify the token is replaced by a fixed string before consuming.
				if (BillingConfig.skipVerify) {
					token = "testFailToken";
					log.debug();
				}
				if (!isSetupReady()) {
					log.debug();
					// When setup is not ready the callback is called directly with -1, so the step
					// 4 record stays for a later retry.
					callback.onConsumeFinished(new ConsumeRequest(sku, token), new IabResult(-1, "setup_fail"));
				} else {
					ConsumeRequest consumeRequest = new ConsumeRequest(sku, token);
					List<ConsumeRequest> consumeRequests = new ArrayList<ConsumeRequest>();
					consumeRequests.add(consumeRequest);
					helper.consumeMultiAsync(consumeRequests, callback);
				}
			} else {
				log.debug();
				// Confirmed non-consumables need no consume, so their record is removed now.
				deleteRecord(ci.serverOrderId);
			}
		} else {
			// Only the failure is reported here; the stored record is kept for a later retry.
			StatusMessage smFail = new StatusMessage(4, 401, result.message);
			config.sendFailure(smFail);
		}

		// Runs after either outcome, but not after the verified early return; it applies only when
		// extras mark the purchase as a subscription.
		if (tci != null && tci.extras.containsKey("productType") && tci.extras.get("productType").equals(ProductType.SUBSCRIPTION.toString())) {

			ConfirmInfoGoogleV3 ciV3 = (ConfirmInfoGoogleV3) tci;

			"ciV3 = ".concat(String.valueOf(ciV3));
			log.debug();

			// Without a store order id nothing is recorded.
			if (StringUtil.isEmpty(ciV3.storeOrderId)) {
				return;
			}

			if (!result.retry) {
				// When the server asks for no retry, a copy is stored at step 10, built with
				// storeOrderId where other constructions pass the server order id; restoreSubsItem
				// later looks records up by the store's order id.
				PurchaseDbData purchaseDbData = new PurchaseDbData(new ConfirmInfoGoogleV3(ciV3.url, ciV3.storeOrderId, ciV3.userId,
						ciV3.signedData, ciV3.signature, ciV3.pg, ciV3.iabVersion, ciV3.productId, ciV3.purchaseToken, ciV3.consumable),
						10, System.currentTimeMillis());
				addPurchaseRecord(purchaseDbData);
			}
		}
	}

	/**
	 * 결제정보를 서버 검증 요청한다.
	 *
	 * @param ci 결제정보 검증 요청 필요 데이터
	 */
	private synchronized void reportPurchase(final ConfirmInfo ci) {

		// Posting to the main looper means ConfirmPurchaseTask is created and started on the main
		// thread, even when called from RestoreThread.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				ConfirmPurchaseTask cpt = new ConfirmPurchaseTask(ci);
				cpt.execute();
			}
		});
	}

	/**
	 * 구매 검증 작업을 메인 스레드에서 실행한다.
	 *
	 * @param ci 검증 요청 정보
	 */
	private synchronized void consumeAsync(final ConfirmInfo ci) {
		// Same main-thread posting as reportPurchase, but runs PurchaseVerifyTask; restoreSubs
		// uses it for purchases found after a result with no data.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				PurchaseVerifyTask cpt = new PurchaseVerifyTask(ci);
				cpt.execute();
			}
		});
	}

	/**
	 * 구매 영수증 한 DB 추가한다.
	 *
	 * @param record 구매영수증 DB
	 */
	private void addPurchaseRecord(PurchaseDbData record) {
		// Database calls are skipped, not failed, once dispose has cleared db or before setup.
		if (db == null) {
			log.debug();
			return;
		}
		db.savePurchase(record);
	}

	/**
	 * 구매 영수증 정보를 DB 삭제한다.
	 *
	 * @param orderId NHN 주문번호
	 */
	private void deleteRecord(String orderId) {
		if (db == null) {
			log.debug();
			return;
		}

		// Records are removed by server order id, so every record with that id is affected.
		db.deletePurchase(orderId);
	}

	/**
	 * 결제 모듈 activity 호출을 처리한다.
	 *
	 * @param requestCode 구글 결제에 전달된 결제 요청 코드
	 * @param resultCode 결과 코드
	 * @param data 반환 데이터
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results are dropped until setup is ready; the setupDone check below then rejects results
		// that arrive while setup is still pending.
		if (!isSetupReady()) {
			log.debug();
			return;
		}

		int activityRequestCode = Config.PURCHASE_TIMEOUT_MS;
		// Results for other request codes belong to the host activity and are left untouched.
		if (activityRequestCode != requestCode) {
			return;
		}

		if (!this.helper.setupDone) {
			log.debug();
			this.helper.notifyResult(new IabResult(-1008, "iab setup false"));
			return;
		}

		if (data == null) {
			log.debug();
			// A null intent on a subscription purchase may still have charged, so owned
			// subscriptions are checked before the -1002 failure is reported.
			if (request != null
					&& request.purchaseInfo != null
					&& request.purchaseInfo.productType == ProductType.SUBSCRIPTION
					&& !StringUtil.isBlank(request.purchaseInfo.productId)) {
				restoreSubs();
			}
			this.helper.notifyResult(new IabResult(-1002, "Null data in IAB result"));
			return;
		}

		// Normal results are parsed by the helper, which calls the PurchaseCallback stored during
		// launch.
		this.helper.handleActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 결과 데이터 없이 끝난 구독 구매를 보유 구독 목록에서 찾아 검증 요청한다.
	 */
	private void restoreSubs() {
		// Reads the store's owned subscriptions; when the query fails or nothing is owned it
		// returns without reporting anything.
		PurchaseResult result = getPurchases("subs");
		if (result == null || !result.isSuccess()) {
			log.debug();
			return;
		}

		ArrayList<Purchase> list = (ArrayList<Purchase>) result.purchases;
		if (list == null || list.size() == 0) {
			log.debug();
			return;
		}

		for (Purchase item : list) {
			// Each owned subscription's payload shows which order and user it belongs to; a
			// payload with iabVersion "2" ends the whole scan.
			DeveloperPayload payload = PayloadCodec.parsePayload(item.developerPayload);

			// iabVersion 3만 처리
			if (payload.iabVersion.equals("2")) {
				return;
			}

			// 현재 요청한 구독 상품인 경우.
			if (request.purchaseInfo.productId.equals(item.sku)) {
				"Null data in IAB activity result: purchase = ".concat(String.valueOf(item));
				log.debug();

				// 최대 구독 구매 review 시간은 30초.
				long diff = System.currentTimeMillis() - item.purchaseTime;
				// Only purchases made in the last 30 seconds count, so an older subscription of
				// the same SKU is not taken for this one; 25 s old is processed, 31 s old ends the
				// scan.
				if (diff > 30000L) {
					// 구독 구매 시간이 현재시간 대비 30초가 지난 경우 로직을 수행하지 않는다.
					return;
				}

				Date date = new Date();
				date.setTime(item.purchaseTime);

				ConfirmInfoGoogleV3 purchaseData = new ConfirmInfoGoogleV3(payload.confirmUrl,
						payload.orderId,
						payload.userId,
						item.signedData,
						item.signature,
						Store.GOOGLE,
						"3",
						item.sku,
						item.purchaseToken,
						payload.consumable);

				// confirmType "nullIntent" marks this confirmation as recovered from a result with
				// no data.
				purchaseData.extras.put("confirmType", "nullIntent");
				purchaseData.extras.put("productType", payload.productType);
				consumeAsync(purchaseData);
			}
		}
	}

	/**
	 * Queries in-app details for 1 to 20 SKUs; an empty, null or larger list, or setup not ready,
	 * gives a failed result without calling the store.
	 */
	public SkuDetailsResult getSkuDetails(ArrayList<String> skuArray) {
		if (!isSetupReady()) {
			log.debug();
			return new SkuDetailsResult("init fail");
		}

		if (skuArray == null || skuArray.size() == 0) {
			log.debug();
			return new SkuDetailsResult("sku count zero");
		}

		if (skuArray.size() > 20) {
			new StringBuilder("getSkuDetails size over ").append(skuArray.size());
			log.debug();
			return new SkuDetailsResult("sku count over. maximum count is 20");
		}

		return helper.querySkuDetails("inapp", skuArray);
	}

	/**
	 * Same limits as getSkuDetails but for subscriptions; the list must not be null.
	 */
	public SkuDetailsResult getSubsDetails(ArrayList<String> skuArray) {
		if (!isSetupReady()) {
			log.debug();
			return new SkuDetailsResult("init fail");
		}

		if (skuArray.size() == 0) {
			log.debug();
			return new SkuDetailsResult("sku count zero");
		}

		if (skuArray.size() > 20) {
			new StringBuilder("getSkuSubsDetails size over ").append(skuArray.size());
			log.debug();
			return new SkuDetailsResult("sku count over. maximum count is 20");
		}

		return helper.querySkuDetails("subs", skuArray);
	}

	/**
	 * 영수증 보유 아이템의 소모 api를 호출한다.
	 *
	 * @param sku 아이템 코드
	 * @param token 영수증
	 * @return response code
	 */
	private IabResult consumePurchaseToken(String sku, String token) {
		"consumePurchase ".concat(String.valueOf(sku));
		log.debug();

		// The same skipVerify token replacement as in onCompleteConfirm.
		if (BillingConfig.skipVerify) {
			token = "testFailToken";
			log.debug();
		}

		IabResult result = new IabResult(-1);

		if (!isSetupReady()) {
			log.debug();
			result.set(-1, "setup_fail");
			return result;
		}

		try {
			// Blocking consume of one token; its response code decides the result below.
			int responseCode = helper.consume(new ConsumeRequest(sku, token));
			// Response code 8 is treated like success, so a token the store no longer holds still
			// clears the record.
			if (responseCode == 0 || responseCode == 8) {
				// 정상 소모된 경우.
				result.set(0, "");
			} else {
				// 의도한 바와 다른 response 받은 경우
				result.set(responseCode, "");
			}

		} catch (BillingException e) {
			log.error();
			// Billing exceptions become code -1 with the exception message.
			result.set(-1, e.getMessage());
		}
		return result;
	}

	/**
	 * 구매 영수증들을 반환한다.
	 *
	 * @param itemType 아이템 유형
	 * @return 결제 영수증
	 */
	public PurchaseResult getPurchases(String itemType) {
		// Returns response code -1 when setup is not ready or the helper throws, so callers only
		// need to check isSuccess.
		log.debug();

		PurchaseResult result;

		if (!isSetupReady()) {
			log.debug();
			result = new PurchaseResult();
			result.responseCode = -1;
			return result;
		}

		try {
			result = helper.queryPurchases(itemType);
			new StringBuilder("getPurchaseList result ").append(result.isSuccess());
			log.debug();
		} catch (BillingException e) {
			log.logError();
			result = new PurchaseResult();
			result.responseCode = -1;
		}

		return result;
	}

	/**
	 * 구매 레코드를 조회한다.
	 *
	 * @param nhnOrderId 주문번호
	 * @return 구매 DB 정보
	 */
	private PurchaseDbData findPurchaseRecord(String nhnOrderId) {
		if (db == null) {
			return null;
		}
		// Several records may share an order id; the one whose serverOrderId matches is preferred,
		// otherwise the first is used.
		ArrayList<PurchaseDbData> list = db.getPurchasesByOrderId(nhnOrderId);
		PurchaseDbData purchaseDbData = null;
		if (list != null && !list.isEmpty()) {
			// orderId 동일한 데이터의 스토어 orderId 가 일치하는지  결과가 여러개인 경우 다시 한번 확인한다.
			if (list.size() > 1) {
				for (PurchaseDbData item : list) {
					if (nhnOrderId.equals(item.confirmInfo.serverOrderId)) {
						purchaseDbData = item;
						break;
					}
				}
			}
			// Also covers a single result, which is taken without checking its serverOrderId.
			if (purchaseDbData == null) {
				purchaseDbData = list.get(0);
			}
		}
		return purchaseDbData;
	}

	/**
	 * 복구 쓰레드.
	 *
	 */
	final class RestoreThread extends Thread {

		/**
		 * Limits in-app restore to consumables; set by the startup restore.
		 */
		public boolean restoreNewOnly = false;

		/**
		 * Skips in-app restore entirely; set after a subscription purchase fails with code 7.
		 */
		public boolean subsOnly = false;

		/**
		 * Empty means restore every item; otherwise only this SKU.
		 */
		public String pendingSku = "";

		private RestoreThread() {
		}

		@Override
		public void run() {
			log.debug();
			if (!subsOnly) {
				restoreItemType("inapp");
			}
			// Subscriptions are restored on every run, after in-app items unless subsOnly is set.
			restoreItemType("subs");
		}

		/**
		 * Queries owned items of one type and hands each to the matching restore method; a failed
		 * query or an empty list ends quietly.
		 */
		private void restoreItemType(String itemType) {

			PurchaseResult pr = getPurchases(itemType);
			if (pr == null || !pr.isSuccess()) {
				"restore result fail, itemType = ".concat(String.valueOf(itemType));
				log.debug();
				return;
			}

			ArrayList<Purchase> list = (ArrayList<Purchase>) pr.purchases;
			if (list == null || list.size() == 0) {
				"restoreConsumableItem list 0, itemType = ".concat(String.valueOf(itemType));
				log.debug();
				return;
			}

			for (Purchase item : list) {
				if ("inapp".equals(itemType)) {
					restoreInAppItem(item);
				} else {
					restoreSubsItem(item);
				}
			}
		}

		private void restoreInAppItem(Purchase item) {

			DeveloperPayload payload = PayloadCodec.parsePayload(item.developerPayload);
			log.debug();
			// Purchases whose payload has iabVersion "2" are left alone.
			if (payload.iabVersion.equals("2")) {
				return;
			}

			// 소모품만 복구하는 경우 비소모품은 건너뛴다.
			if (restoreNewOnly && !payload.consumable) {
				return;
			}

			if (!StringUtil.isBlank(pendingSku) && !pendingSku.equals(item.sku)) {
				return;
			}

			new StringBuilder("restoreConsumableItem ").append(item.sku);
			log.debug();
			ConfirmInfoGoogleV3 confirmInfo = new ConfirmInfoGoogleV3(payload.confirmUrl,
					payload.orderId,
					payload.userId,
					item.signedData,
					item.signature,
					Store.GOOGLE,
					"3",
					item.sku,
					item.purchaseToken,
					payload.consumable);
			// Stored at step 3 before confirmation, so if confirmation never completes,
			// startPurchase for this product re-sends it.
			PurchaseDbData purchaseDbData = new PurchaseDbData(confirmInfo, 3, System.currentTimeMillis());
			addPurchaseRecord(purchaseDbData);

			reportPurchase(confirmInfo);
		}

		private void restoreSubsItem(Purchase item) {

			DeveloperPayload payload = PayloadCodec.parsePayload(item.developerPayload);
			new StringBuilder("restore subs DeveloperPayload = ").append(payload.toString());
			log.debug();

			// iabVersion 3만 처리
			if (payload.iabVersion.equals("2")) {
				return;
			}

			if (!StringUtil.isBlank(pendingSku) && !pendingSku.equals(item.sku)) {
				return;
			}

			// The lookup uses the store's order id; a found record means the subscription was
			// already handled.
			PurchaseDbData findData = findPurchaseRecord(item.orderId);

			// 이미 DB에 있는 경우 건너뛴다.
			if (findData != null) {
				"restore subs already exists,  purchaseDbData = ".concat(String.valueOf(findData));
				log.debug();
				return;
			}

			// Includes item.orderId, so onCompleteConfirm can later store a step 10 record for it.
			ConfirmInfoGoogleV3 confirmInfo = new ConfirmInfoGoogleV3(payload.confirmUrl,
					payload.orderId,
					payload.userId,
					item.signedData,
					item.signature,
					Store.GOOGLE,
					"3",
					item.sku,
					item.purchaseToken,
					payload.consumable,
					item.orderId);

			// 구독 상품은 별도의 db 저장 처리를 하지 않는다.
			confirmInfo.extras.put("productType", "subs");
			// confirmType "init" marks this as a restore confirmation, separate from "nullIntent".
			confirmInfo.extras.put("confirmType", "init");
			reportPurchase(confirmInfo);
		}

	}

	/**
	 * 구매 콜백 클래스.
	 *
	 */
	final class PurchaseCallback implements PurchaseFinishedListener {

		/**
		 * Payload built in handleReservation; it is parsed on failure to get the order id.
		 */
		String developerPayload = "";
		String sku;

		public PurchaseCallback(String payload, String sku) {
			super();
			this.developerPayload = payload;
			this.sku = sku;
		}

		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase info) {
			// Parsed first so failures can still be reported against the reserved order id.
			DeveloperPayload payload = PayloadCodec.parsePayload(developerPayload);

			new StringBuilder("onIabPurchaseFinished result:").append(result).append(" Purchase:").append(info);
			log.debug();
			if (result.isFailure()) {
				int code = result.responseCode;
				String message = result.message;

				int errorCode = 1;
				// Response code 1 is reported as error code 2 and every other failure as 1.
				if (code == 1) {
					errorCode = 2;
				}
				// Reported against the current job's order id before any restore starts.
				config.sendFailInCurrentJob(payload.orderId, new StatusMessage(3, errorCode, message));
				/*
				 * 다건 상품 -> 단건 상품 fail  복구 thread 수행
				 */
				if (code == 7 && payload.consumable) {
					// A consumable failing with code 7 restarts restore for just this SKU, so the
					// held purchase is confirmed and later consumed.
					RestoreThread rt = new RestoreThread();
					rt.pendingSku = sku;
					rt.start();
				} else if (code == 7
						&& ProductType.SUBSCRIPTION.toString().equals(payload.productType)) {
					// 구독형 복구 thread 수행
					RestoreThread rts = new RestoreThread();
					rts.subsOnly = true;
					rts.pendingSku = sku;
					rts.start();
				}
				return;
			}

			if (info == null) {
				config.sendFailInCurrentJob(payload.orderId, new StatusMessage(3,
						1,
						"purchase info null"));
				return;
			}

			ConfirmInfoGoogleV3 purchaseData = null;

			// The payload returned by the store replaces the local one when present.
			if (info.developerPayload != null) {
				payload = PayloadCodec.parsePayload(info.developerPayload);
			}

			purchaseData = new ConfirmInfoGoogleV3(payload.confirmUrl,
					payload.orderId,
					payload.userId,
					info.signedData,
					info.signature,
					Store.GOOGLE,
					"3",
					info.sku,
					info.purchaseToken,
					payload.consumable,
					info.orderId);

			purchaseData.extras.put("productType", payload.productType);
			// Saved at step 3 before confirmation, so an interrupted confirmation is re-sent by
			// startPurchase.
			PurchaseDbData pDbData = new PurchaseDbData(purchaseData, 3, System.currentTimeMillis());
			addPurchaseRecord(pDbData);
			// 서버검증 직접 호출
			ConfirmPurchaseTask cpt = new ConfirmPurchaseTask(purchaseData);
			// Run directly on the callback's thread rather than posted like reportPurchase.
			cpt.execute();
		}
	}

	/**
	 * 영수증 소모 콜백 클래스.
	 *
	 */
	final class ConsumeCallback implements ConsumeFinishedListener {

		/**
		 * Confirmation whose serverOrderId names the record to delete.
		 */
		ConfirmInfoGoogleV3 purchaseData;

		public ConsumeCallback(ConfirmInfoGoogleV3 ci) {
			purchaseData = ci;
		}

		@Override
		public void onConsumeFinished(ConsumeRequest consumeRequest, IabResult result) {
			new StringBuilder("onConsumeFinished ").append(consumeRequest.productId).append(" result:").append(result);
			log.debug();
			// Success and code 8 both delete the record; other failures keep the step 4 record so
			// startPurchase consumes again later.
			if (result.isSuccess()) {
				log.debug();
				deleteRecord(purchaseData.serverOrderId);
			} else if (result.responseCode == 8) {
				// 영수증이 전혀 없는 경우.clean up
				log.debug();
				deleteRecord(purchaseData.serverOrderId);
			}
		}
	}

	/**
	 * Play Billing 시작 콜백
	 *
	 */
	final class SetupCallback implements SetupFinishedListener {

		/**
		 * May be null; the outcome is then only logged.
		 */
		SetupFinishedListener listener = null;

		public SetupCallback(SetupFinishedListener listener) {
			this.listener = listener;
		}

		@Override
		public void onSetupFinished(IabResult result) {

			"setupIab3 result ".concat(String.valueOf(result));
			log.debug();
			if (listener != null) {
				listener.onSetupFinished(result);
			}
		}
	}

}
