/*
 * Subscriber for ObsApi delete calls that logs each outcome with the client's sid and oid and
 * relays it to an optional CompletionCallback. With a null callback, only the logs remain.
 */
package com.linecorp.linecast.network.obs;

import com.symelor.core.Nelo2Log;
import com.linecorp.linecast.logging.Logger;

import retrofit2.Response;

import rx.SingleSubscriber;

public final class ObsDeleteSubscriber extends SingleSubscriber {
	final ObsClient client;
	final ObsClient.CompletionCallback callback;

	public ObsDeleteSubscriber(ObsClient client,
							   ObsClient.CompletionCallback callback) {
		this.client = client;
		this.callback = callback;
	}

	@Override
	public void onError(Throwable t) {
		Nelo2Log.warnSimple("Obs", "error(delete):" + t.toString() + " (sid:" + client.sid + " oid:" + client.oid + ")");
		Logger.debug("failure:" + t.toString());
		if (callback != null) {
			callback.onError(t);
		}
	}

	@Override
	public void onSuccess(Object o) {
		// The emitted object is cast to a Retrofit Response for logging, so this subscriber fits
		// only calls that emit a Response.
		Logger.debug("success:" + ((Response) o).toString());
		if (callback != null) {
			callback.onSuccess();
		}
	}
}
