/*
 * Checked exception with a fixed message and no cause, used when no decoder handles an image.
 */
package jp.quatenex.toybox.decoder.exception;

/**
 * デコーダが見つからなかったときのための Exception
 */
public class HasNotDecoderException extends Exception {

	private static final long serialVersionUID = 15192510109L;

	/**
	 * コンストラクタ.
	 */
	public HasNotDecoderException() {
		super("Has not decoder for this image.");
	}

}
