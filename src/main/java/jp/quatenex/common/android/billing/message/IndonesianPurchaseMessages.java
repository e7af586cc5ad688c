/*
 * Supplies the Indonesian text for each BillingMessageTable getter as constant strings. Unlike the
 * English and Japanese tables, the class is public and its texts contain no line breaks, so a long
 * message shows as one paragraph. MessageProvider creates one instance on first request and reuses
 * it.
 */
package jp.quatenex.common.android.billing.message;

/**
 * This class contains the messages for billing in Indonesian.
 * 
 *
 */
public final class IndonesianPurchaseMessages implements BillingMessageTable {

	public String getPurchasingMessage() {
		return "Membeli...";
	}

	public String getPurchaseSuccessMessage() {
		return "Pembelian berhasil!";
	}

	/**
	 * The generic, purchase, store, order, payment and unexpected error getters share this
	 * sentence, the same grouping as in the English table.
	 */
	public String getGenericErrorMessage() {
		return "Terjadi eror. Silakan tunggu beberapa saat dan coba lagi.";
	}

	public String getOneItemLimitMessage() {
		return "Anda hanya dapat membeli satu produk dalam satu waktu.";
	}

	public String getPurchaseErrorMessage() {
		return "Terjadi eror. Silakan tunggu beberapa saat dan coba lagi.";
	}

	public String getStoreErrorMessage() {
		return "Terjadi eror. Silakan tunggu beberapa saat dan coba lagi.";
	}

	public String getOrderErrorMessage() {
		return "Terjadi eror. Silakan tunggu beberapa saat dan coba lagi.";
	}

	public String getPaymentErrorMessage() {
		return "Terjadi eror. Silakan tunggu beberapa saat dan coba lagi.";
	}

	/**
	 * Connection and server errors have their own wording, so codes 291 and 292 show different
	 * text from the generic error.
	 */
	public String getConnectionErrorMessage() {
		return "Eror Koneksi. Silakan cek koneksi jaringan Anda dan coba lagi.";
	}

	public String getServerErrorMessage() {
		return "Server eror. Tunggu beberapa saat sebelum mencoba lagi.";
	}

	public String getLoginRequiredMessage() {
		return "Silakan login untuk melakukan pembelian.";
	}

	public String getUnexpectedErrorMessage() {
		return "Terjadi eror. Silakan tunggu beberapa saat dan coba lagi.";
	}

	public String getPaymentFailedMessage() {
		return "Pembayaran tidak dapat diproses. Silakan coba lagi.";
	}

	public String getCancelledMessage() {
		return "Pembelian telah dibatalkan.";
	}
	
	/**
	 * The incomplete purchase, history, record, check and notice getters all return this text, so
	 * codes 399, 401, 402, 492, 493 and 499 show the same message.
	 */
	public String getIncompletePurchaseMessage() {
		return "Proses pembelian belum selesai. Harap periksa halaman Riwayat Pembelian. Jika terdapat produk yang tidak Anda beli, mohon hubungi kami melalui halaman bantuan.";
	}

	public String getIncompleteHistoryMessage() {
		return "Proses pembelian belum selesai. Harap periksa halaman Riwayat Pembelian. Jika terdapat produk yang tidak Anda beli, mohon hubungi kami melalui halaman bantuan.";
	}

	public String getPaymentRetryMessage() {
		return "Pembayaran tidak dapat diproses. Silakan coba lagi.";
	}

	public String getCancelledRetryMessage() {
		return "Pembelian telah dibatalkan.";
	}
	
	public String getNetworkCheckMessage() {
		return "Harap periksa koneksi internet Anda. Jika terdapat produk yang tidak Anda beli, mohon hubungi kami melalui halaman bantuan.";
	}
	
	public String getIncompleteRecordMessage() {
		return "Proses pembelian belum selesai. Harap periksa halaman Riwayat Pembelian. Jika terdapat produk yang tidak Anda beli, mohon hubungi kami melalui halaman bantuan.";
	}
	
	public String getIncompleteCheckMessage() {
		return "Proses pembelian belum selesai. Harap periksa halaman Riwayat Pembelian. Jika terdapat produk yang tidak Anda beli, mohon hubungi kami melalui halaman bantuan.";
	}
	
	public String getIncompleteNoticeMessage() {
		return "Proses pembelian belum selesai. Harap periksa halaman Riwayat Pembelian. Jika terdapat produk yang tidak Anda beli, mohon hubungi kami melalui halaman bantuan.";
	}
	
	/**
	 * Empty like the other tables; resolveMessage maps code 599 to it.
	 */
	@Override
	public String getEmptyMessage() {
		return "";
	}
}
