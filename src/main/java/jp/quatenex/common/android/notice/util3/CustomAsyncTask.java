/*
 * AsyncTask base class whose executeParallel starts the task on the shared thread pool on API 11
 * and above, so several tasks can run at once. On older versions it falls back to plain execute.
 * It returns the task itself so calls can be chained.
 */
package jp.quatenex.common.android.notice.util3;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;

/**
 * 並列実行できるバージョンのAsyncTask
 */
public abstract class CustomAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
	/**
	 * API 11以上ではTHREAD_POOL_EXECUTORで実行し、それ未満ではexecuteで実行する。
	 */
	@TargetApi(value = 11)
	public final CustomAsyncTask<Params, Progress, Result> executeParallel(final Params... params) {
		// As with any AsyncTask, a task can be started only once; a second executeParallel call
		// throws IllegalStateException.
		if (Build.VERSION.SDK_INT >= 11) {
			Logger.logThrowable("CustomAsyncTask executeParallel executeOnExecutor");
			this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
		} else {
			Logger.logThrowable("CustomAsyncTask executeParallel execute");
			this.execute(params);
		}
		return this;
	}
}
