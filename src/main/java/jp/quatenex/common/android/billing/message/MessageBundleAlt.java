package jp.quatenex.common.android.billing.message;

/** Simplified Chinese texts for the purchase flow. */
final class MessageBundleAlt implements BillingMessageSource {

    /**
     * The class is package-private, so only code in this package can create it.
     */
    @Override public final String getPurchasingMessage() { return "交易中…"; }
    @Override public final String getPurchaseSuccessMessage() { return "交易成功"; }
    /**
     * The general, retry, busy, failure and unexpected-error getters repeat this text as separate
     * literals. Change them together.
     */
    @Override public final String getSystemErrorMessage() { return "发生错误，请重试。"; }
    @Override public final String getSinglePurchaseLimitMessage() { return "每次只能购买一种商品。"; }
    @Override public final String getGeneralErrorMessage() { return "发生错误，请重试。"; }
    @Override public final String getSystemRetryMessage() { return "发生错误，请重试。"; }
    @Override public final String getSystemBusyMessage() { return "发生错误，请重试。"; }
    @Override public final String getSystemFailureMessage() { return "发生错误，请重试。"; }
    @Override public final String getNetworkErrorMessage() { return "无法连接网络。请检查网络连接。"; }
    @Override public final String getServerErrorMessage() { return "服务器发生错误，请稍后再试。"; }
    @Override public final String getLoginRequiredMessage() { return "购买商品需要登陆。"; }
    @Override public final String getUnexpectedErrorMessage() { return "发生错误，请重试。"; }
    @Override public final String getPaymentFailedMessage() { return "未完成结算，请重试。"; }
    @Override public final String getPaymentCanceledMessage() { return "成功取消购买。"; }
    /**
     * The unconfirmed, billing, transaction and purchase error getters share this two-line text.
     * "\r\n" is the only line break used.
     */
    @Override public final String getPaymentErrorMessage() { return "交易未完成，请确认交易记录。\r\n若出现您未曾购买过的商品，请查询帮助。"; }
    @Override public final String getPaymentUnconfirmedMessage() { return "交易未完成，请确认交易记录。\r\n若出现您未曾购买过的商品，请查询帮助。"; }
    @Override public final String getPaymentRetryMessage() { return "未完成结算，请重试。"; }
    @Override public final String getPurchaseCanceledMessage() { return "成功取消购买。"; }
    @Override public final String getConnectionCheckMessage() { return "请检查网络连接。\r\n交易记录中若出现您未曾购买过的商品，请查询帮助。"; }
    @Override public final String getBillingErrorMessage() { return "交易未完成，请确认交易记录。\r\n若出现您未曾购买过的商品，请查询帮助。"; }
    @Override public final String getTransactionErrorMessage() { return "交易未完成，请确认交易记录。\r\n若出现您未曾购买过的商品，请查询帮助。"; }
    @Override public final String getPurchaseErrorMessage() { return "交易未完成，请确认交易记录。\r\n若出现您未曾购买过的商品，请查询帮助。"; }
    /**
     * Returns an empty string rather than null, like the Thai bundle.
     */
    @Override public final String getAdditionalMessage() { return ""; }
}
