package jp.quatenex.common.android.notice.util3;

import java.io.IOException;

/**
 * Implementations decide from the exception and the number of retries so far.
 */
public interface RetryPolicy {
	/**
	 * 再リクエストを行うかどうか判定する
	 * 
	 * @param e
	 *            {IOException}
	 * @param retryCount
	 *            {int} 再リクエスト回数
	 * @return true:リトライする false:リトライしない
	 */
	public boolean shouldRetry(final IOException e, final int retryCount);
}
