/*
 * Checked exception with a fixed message and no cause, used to signal cancelled decoding.
 */
package jp.quatenex.toybox.decoder.exception;

/**
 * 画像の読み込みがキャンセルされたときに投げられる Exception.
 */
public class CancelDecodingException extends Exception {

	private static final long serialVersionUID = 15192510109L;

	/**
	 * コンストラクタ.
	 */
	public CancelDecodingException() {
		super("Decoding canceled.");
	}

}
