/*
 * Retry decision driven entirely by NoticeConfig. It refuses when the policy is disabled or
 * retryCount has reached the configured limit. Otherwise it looks up the exception's exact class
 * in the non-retryable list, then in the retryable list. A class on neither list is not retried.
 */
package jp.quatenex.common.android.notice.util3;

import java.io.IOException;

import jp.quatenex.common.android.notice.NoticeConfig;

public final class DefaultRetryPolicy implements RetryPolicy {
	@Override
	public boolean shouldRetry(final IOException e, final int retryCount) {

		if (NoticeConfig.isDebug()) {
			Logger.logThrowable("arg0:" + e);
			Logger.logThrowable("isUseRetryPolicy:" + NoticeConfig.isUseRetryPolicy());
			Logger.logThrowable("getRetryCount:" + NoticeConfig.getRetryCount());
		}
		// RetryPolicyを使用しない場合
		if (!NoticeConfig.isUseRetryPolicy()) {
			return false;
		}

		// リトライ回数が上限に達した場合
		if (retryCount >= NoticeConfig.getRetryCount()) {
			return false;
		}

		// リトライが許可されていない例外の場合は実行しない
		final Class<? extends IOException> exceptionclass = e.getClass();

		// This check comes first, so a class on both lists is not retried.
		if (NoticeConfig.getNonRetryableExceptions().contains(exceptionclass)) {
			return false;
		}

		// リトライが許可されている例外の場合リトライ
		if (NoticeConfig.getRetryableExceptions().contains(exceptionclass)) {
			return true;
		}

		return false;
	}
}
