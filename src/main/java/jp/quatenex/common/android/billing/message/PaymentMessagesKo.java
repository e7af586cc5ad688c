/*
 * Supplies the Korean user-facing text for the billing flow by implementing BillingMessageTable.
 * Each getter returns a fixed string and the class keeps no state, so calls may come in any order.
 * Many getters share identical wording, but each holds its own literal, so editing one leaves the
 * others unchanged.
 */
package jp.quatenex.common.android.billing.message;

/**
 * Package-private and final, so only code in this package can create it. It has no fields, so any
 * instance gives the same results.
 */
final class PaymentMessagesKo implements BillingMessageTable
{

    @Override
	public String getPurchasingMessage()
    {
        return "결제중…";
    }

    @Override
	public String getPurchaseSuccessMessage()
    {
        return "결제가 완료되었습니다.";
    }

    @Override
	public String getGenericErrorMessage()
    {
        // This "try again later" text is also returned by the purchase, store, order, payment and
        // unexpected error getters.
        return "오류가 발생했습니다. 잠시 후 다시 해 주세요.";
    }

    @Override
	public String getOneItemLimitMessage() {
        return "상품구입은 1회에 1개 상품만 구입할 수 있습니다.";
    }

    @Override
	public String getPurchaseErrorMessage() {
        return "오류가 발생했습니다. 잠시 후 다시 해 주세요.";
    }

    @Override
	public String getStoreErrorMessage() {
        return "오류가 발생했습니다. 잠시 후 다시 해 주세요.";
    }

    @Override
	public String getOrderErrorMessage() {
        return "오류가 발생했습니다. 잠시 후 다시 해 주세요.";
    }

    @Override
	public String getPaymentErrorMessage() {
        return "오류가 발생했습니다. 잠시 후 다시 해 주세요.";
    }

    @Override
	public String getConnectionErrorMessage() {
        // Unlike the server error below, this text asks the user to check their network
        // connection.
        return "서버에 접속할 수 없습니다. 네트워크 연결을 확인해 주십시오.";
    }

    @Override
	public String getServerErrorMessage() {
        return "서버연결을 할 수 없습니다. 잠시 후에 다시 연결해 주세요.";
    }

    @Override
	public String getLoginRequiredMessage()
    {
        return "구입하시려면 로그인 하셔야 합니다.";
    }

    @Override
	public String getUnexpectedErrorMessage() {
        return "오류가 발생했습니다. 잠시 후 다시 해 주세요.";
    }

    @Override
	public String getPaymentFailedMessage() {
        return "결제가 되지 않았습니다. 처음부터 다시 시도해주세요.";
    }

    @Override
	public String getCancelledMessage() {
        return "결제가 취소되었습니다.";
    }

    @Override
	public String getIncompletePurchaseMessage() {
        // Joins two sentences with "\r\n", so the result shows as two lines. The same text is
        // built in the history, record, check and notice getters.
        return (new StringBuilder()).append("결제가 정상처리 되지 않았습니다. 결제 내역을 확인해주세요.\r\n")
                .append("문의할 사항이 있으시면, 고객센터로 연락해주시기 바랍니다.").toString();
    }

    @Override
	public String getIncompleteHistoryMessage() {
        return (new StringBuilder()).append("결제가 정상처리 되지 않았습니다. 결제 내역을 확인해주세요.\r\n")
                .append("문의할 사항이 있으시면, 고객센터로 연락해주시기 바랍니다.").toString();
    }

    @Override
	public String getPaymentRetryMessage() {
        // Same text as getPaymentFailedMessage.
        return "결제가 되지 않았습니다. 처음부터 다시 시도해주세요.";
    }

    @Override
	public String getCancelledRetryMessage() {
        // Same text as getCancelledMessage.
        return "결제가 취소되었습니다.";
    }

    @Override
	public String getNetworkCheckMessage() {
        // Keeps the two-line "\r\n" layout, but the first line asks the user to check the network
        // instead of the payment history.
        return (new StringBuilder()).append("네트워크 연결을 확인해 주십시오.\r\n")
                .append("결제내역에 문의가 있으시면, 고객센터로 연락해주시기 바랍니다.").toString();
    }

    @Override
	public String getIncompleteRecordMessage() {
        return (new StringBuilder()).append("결제가 정상처리 되지 않았습니다. 결제 내역을 확인해주세요.\r\n")
                .append("문의할 사항이 있으시면, 고객센터로 연락해주시기 바랍니다.").toString();
    }

    @Override
	public String getIncompleteCheckMessage() {
        return (new StringBuilder()).append("결제가 정상처리 되지 않았습니다. 결제 내역을 확인해주세요.\r\n")
                .append("문의할 사항이 있으시면, 고객센터로 연락해주시기 바랍니다.").toString();
    }

    @Override
	public String getIncompleteNoticeMessage() {
        return (new StringBuilder()).append("결제가 정상처리 되지 않았습니다. 결제 내역을 확인해주세요.\r\n")
                .append("문의할 사항이 있으시면, 고객센터로 연락해주시기 바랍니다.").toString();
    }

    @Override
	public String getEmptyMessage() {
 		// Returns an empty string rather than null.
 		return "";
 	}

}
