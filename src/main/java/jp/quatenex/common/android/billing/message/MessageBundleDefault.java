/*
 * Supplies the fixed user-facing text for each purchase-flow outcome through the
 * BillingMessageTable getters, just as the Chinese bundle in this package does. Each getter
 * returns a constant string and keeps no state, so the order of calls does not matter. Texts that
 * need several lines are joined from literal pieces with "\r\n" breaks, and many outcomes return
 * the same text.
 */
package jp.quatenex.common.android.billing.message;

/** Thai texts for the purchase flow. */
public final class MessageBundleDefault implements BillingMessageTable {

	@Override public final String getPurchasingMessage() { return "กำลังจัดซื้อ..."; }
	@Override public final String getPurchaseSuccessMessage() { return "การชำระเงินสำเร็จ"; }
	/**
	 * Each piece joined with "+" is a literal, so Java folds the whole expression into one
	 * compile-time constant and the split costs nothing at run time. The generic, store, order,
	 * payment and unexpected error getters all return this same two-line text.
	 */
	@Override public final String getGenericErrorMessage() { return "ระบบขัดข้อง \r\n"+ "อีกสักครู่กรุณาลองใหม่อีกครั้ง"; }
	@Override public final String getOneItemLimitMessage() { return "สามารถสั่งซื้อได้เพียงครั้งละ 1 รายการเท่านั้น"; }
	/**
	 * In this bundle the purchase error has its own single-line text and does not share the
	 * two-line system-error text. In the Chinese bundle it does share the generic text.
	 */
	@Override public final String getPurchaseErrorMessage() { return "เกิดข้อผิดพลาด โปรดลองใหม่อีกครั้งในภายหลัง"; }
	@Override public final String getStoreErrorMessage() { return "ระบบขัดข้อง \r\n"+ "อีกสักครู่กรุณาลองใหม่อีกครั้ง"; }
	@Override public final String getOrderErrorMessage() { return "ระบบขัดข้อง \r\n"+ "อีกสักครู่กรุณาลองใหม่อีกครั้ง"; }
	@Override public final String getPaymentErrorMessage() { return "ระบบขัดข้อง \r\n"+ "อีกสักครู่กรุณาลองใหม่อีกครั้ง"; }
	@Override public final String getConnectionErrorMessage() { return "มีปัญหาด้านเครือข่าย\r\n"+ "กรุณาตรวจสอบการเชื่อมต่อกับเครือข่ายเพื่อทดลองใหม่อีกครั้ง"; }
	@Override public final String getServerErrorMessage() { return "เซิร์ฟเวอร์ขัดข้อง\r\n"+ "อีกสักครู่กรุณาลองใหม่อีกครั้ง"; }
	@Override public final String getLoginRequiredMessage() { return "กรุณาล็อกอินเพื่อดำเนินการต่อ"; }
	@Override public final String getUnexpectedErrorMessage() { return "ระบบขัดข้อง \r\n"+ "อีกสักครู่กรุณาลองใหม่อีกครั้ง"; }
	/**
	 * The payment-failed and payment-retry getters return the same text, and the cancelled and
	 * cancelled-retry getters share theirs.
	 */
	@Override public final String getPaymentFailedMessage() { return "ขออภัย ระบบไม่สามารถทำการชำระเงินได้\r\n"+ "กรุณาลองใหม่อีกครั้ง"; }
	@Override public final String getCancelledMessage() { return "ยกเลิกการชำระเงิน"; }
	/**
	 * This four-line text appears in five getters. The copies differ only in how the "+" is
	 * spaced, so the resulting strings are equal.
	 */
	@Override public final String getIncompletePurchaseMessage() { return "ไม่สามารถชำระเงินได้\r\n" + "กรุณาตรวจสอบประวัติการชำระเงินของคุณ\r\n" + "หากพบสิ่งผิดปกติ\r\n" +"กรุณาติดต่อที่หน้า 'ความช่วยเหลือ'"; }
	@Override public final String getIncompleteHistoryMessage() { return "ไม่สามารถชำระเงินได้\r\n" +"กรุณาตรวจสอบประวัติการชำระเงินของคุณ\r\n" +"หากพบสิ่งผิดปกติ\r\n"+ "กรุณาติดต่อที่หน้า 'ความช่วยเหลือ'"; }
	@Override public final String getPaymentRetryMessage() { return "ขออภัย ระบบไม่สามารถทำการชำระเงินได้\r\n"+ "กรุณาลองใหม่อีกครั้ง"; }
	@Override public final String getCancelledRetryMessage() { return "ยกเลิกการชำระเงิน"; }
	@Override public final String getNetworkCheckMessage() { return "กรุณาตรวจสอบการเชื่อมต่อกับเครือข่าย\r\n" +"หากพบรายการที่ผิดปกติ กรุณาติดต่อแจ้งได้ที่หน้า 'ความช่วยเหลือ'"; }
	@Override public final String getIncompleteRecordMessage() { return "ไม่สามารถชำระเงินได้\r\n" +"กรุณาตรวจสอบประวัติการชำระเงินของคุณ\r\n"+ "หากพบสิ่งผิดปกติ\r\n"+ "กรุณาติดต่อที่หน้า 'ความช่วยเหลือ'"; }
	@Override public final String getIncompleteCheckMessage() { return "ไม่สามารถชำระเงินได้\r\n"+"กรุณาตรวจสอบประวัติการชำระเงินของคุณ\r\n" +"หากพบสิ่งผิดปกติ\r\n"+ "กรุณาติดต่อที่หน้า 'ความช่วยเหลือ'"; }
	@Override public final String getIncompleteNoticeMessage() { return "ไม่สามารถชำระเงินได้\r\n"+"กรุณาตรวจสอบประวัติการชำระเงินของคุณ\r\n" +"หากพบสิ่งผิดปกติ\r\n"+ "กรุณาติดต่อที่หน้า 'ความช่วยเหลือ'"; }
	/**
	 * This getter returns a literal rather than null, so its result can be used without a null
	 * check.
	 */
	@Override public final String getEmptyMessage() { return ""; }
}
