/*
 * Supplies the fixed user-facing text for each purchase-flow outcome through the
 * BillingMessageTable getters. The class has no state and no logic, so callers may request any
 * message in any order. Each getter returns a literal, and several distinct outcomes return the
 * same text.
 */
package jp.quatenex.common.android.billing.message;

/** Simplified Chinese texts for the purchase flow. */
final class MessageBundleAlt implements BillingMessageTable {

    @Override public final String getPurchasingMessage() { return "交易中…"; }
    @Override public final String getPurchaseSuccessMessage() { return "交易成功"; }
    /**
     * The purchase, store, order, payment and unexpected error getters all repeat this literal;
     * changing one leaves the others as they are, so edit every copy to keep the wording uniform.
     */
    @Override public final String getGenericErrorMessage() { return "发生错误，请重试。"; }
    @Override public final String getOneItemLimitMessage() { return "每次只能购买一种商品。"; }
    @Override public final String getPurchaseErrorMessage() { return "发生错误，请重试。"; }
    @Override public final String getStoreErrorMessage() { return "发生错误，请重试。"; }
    @Override public final String getOrderErrorMessage() { return "发生错误，请重试。"; }
    @Override public final String getPaymentErrorMessage() { return "发生错误，请重试。"; }
    @Override public final String getConnectionErrorMessage() { return "无法连接网络。请检查网络连接。"; }
    @Override public final String getServerErrorMessage() { return "服务器发生错误，请稍后再试。"; }
    @Override public final String getLoginRequiredMessage() { return "购买商品需要登陆。"; }
    @Override public final String getUnexpectedErrorMessage() { return "发生错误，请重试。"; }
    @Override public final String getPaymentFailedMessage() { return "未完成结算，请重试。"; }
    @Override public final String getCancelledMessage() { return "成功取消购买。"; }
    /**
     * This "\r\n"-separated text is repeated verbatim by the five incomplete-transaction getters,
     * so keep those copies in step.
     */
    @Override public final String getIncompletePurchaseMessage() { return "交易未完成，请确认交易记录。\r\n若出现您未曾购买过的商品，请查询帮助。"; }
    @Override public final String getIncompleteHistoryMessage() { return "交易未完成，请确认交易记录。\r\n若出现您未曾购买过的商品，请查询帮助。"; }
    @Override public final String getPaymentRetryMessage() { return "未完成结算，请重试。"; }
    @Override public final String getCancelledRetryMessage() { return "成功取消购买。"; }
    /**
     * This text has its own wording and does not share the incomplete-transaction literal.
     */
    @Override public final String getNetworkCheckMessage() { return "请检查网络连接。\r\n交易记录中若出现您未曾购买过的商品，请查询帮助。"; }
    @Override public final String getIncompleteRecordMessage() { return "交易未完成，请确认交易记录。\r\n若出现您未曾购买过的商品，请查询帮助。"; }
    @Override public final String getIncompleteCheckMessage() { return "交易未完成，请确认交易记录。\r\n若出现您未曾购买过的商品，请查询帮助。"; }
    @Override public final String getIncompleteNoticeMessage() { return "交易未完成，请确认交易记录。\r\n若出现您未曾购买过的商品，请查询帮助。"; }
    @Override public final String getEmptyMessage() { return ""; }
}
