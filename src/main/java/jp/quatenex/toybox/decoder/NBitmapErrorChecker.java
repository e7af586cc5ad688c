/*
 * Turns a native result code into a Java exception: non-negative codes mean success and return,
 * and each known code from -101 to -112 raises a specific exception. Any other negative code
 * raises a generic Exception with the code in its message.
 */
package jp.quatenex.toybox.decoder;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.InvalidParameterException;

import jp.quatenex.toybox.decoder.exception.CancelDecodingException;
import jp.quatenex.toybox.decoder.exception.HasNotDecoderException;

public class NBitmapErrorChecker {
	
	/**
	 *  エラーを分かりやすくまとめたロジック。
	 *  @param nResult 各メソッドの結果を入れる。
	 */
	public static void throwIfError(final int nResult) throws Exception {
		
		if ( nResult >= 0 ) return; // 正常
		
		switch(nResult) {
			case -108:
				// An Error, not an Exception, so it escapes catch (Exception) blocks;
				// NBitmapFactory.decodeFile catches Throwable and wraps it.
				throw new OutOfMemoryError();
			case -107:
				throw new IndexOutOfBoundsException();
			case -109:
				throw new HasNotDecoderException();
			case -101:
				throw new FileNotFoundException();
			case -105:
				throw new IOException("File invalid file format.");
			case -111:
				throw new CancelDecodingException();
			case -104:
				throw new IOException("File read fail.");
			case -103:
				throw new IOException("File open fail.");
			case -106:
				throw new Exception("Not exist somting.");
			case -102:
				throw new IOException("File close fail.");
			case -112:
				throw new InvalidParameterException();
			case -110:
				throw new Exception("Decode incomplete.");
			// For example, -42 yields a message ending in "Error code : -42".
			default:
				// 未定義エラー。
				throw new Exception("Undefined error. Error code : " + nResult);
		}
	}
}
