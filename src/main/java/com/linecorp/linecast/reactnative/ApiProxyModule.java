/*
 * Exposes one asynchronous method to React Native, under the name LLAPI, that forwards a GET or
 * POST to P7ProxyApi through TokenRefresher and answers through the JavaScript callback. For GET
 * the JSON payload becomes a query map; for POST it is sent unchanged as an application/json body.
 * Success and failure both go through the same callback, so the JavaScript side tells them apart
 * by the content it receives.
 */
package com.linecorp.linecast.reactnative;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.api.P7ProxyApi;
import com.linecorp.linecast.apiclient.callback.ApiCallback2;
import com.linecorp.linecast.apiclient.error.ApiError;
import com.linecorp.linecast.apiclient.error.ApiException;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiservice.TokenRefresher;
import com.linecorp.linecast.apiservice.r$1;
import com.linecorp.linecast.util.JsonUtils;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Proxy module for API calls from React Native.
 */
public class ApiProxyModule extends ReactContextBaseJavaModule {

	public static final String MODULE_NAME = "LLAPI";

	private ReactApplicationContext context;

	public ApiProxyModule(ReactApplicationContext reactContext) {
		super(reactContext);
		this.context = reactContext;
	}

	@Override
	public Map<String, Object> getConstants() {
		return super.getConstants();
	}

	@ReactMethod
	public void call(String method, String endpoint, String payload, Callback callback) {
		// Only the exact lowercase strings get and post are handled; any other method returns
		// without invoking the callback.
		if (method.equals("get")) {
			ApiCallback2<ResultContainer> apiCallback = new ApiCallback2<ResultContainer>(context) {
				@Override
				public final void onSuccess(ResultContainer result) {
					// Success passes the result serialized to a JSON string.
					callback.invoke(JsonUtils.toJson(result));
				}

				@Override
				public final void onFailure(Throwable throwable) {
					if (throwable instanceof ApiException) {
						// An ApiException passes its error body as is; any other throwable is
						// serialized with JsonUtils instead.
						callback.invoke(((ApiException) throwable).getErrorBody());
					} else {
						callback.invoke(JsonUtils.toJson(throwable));
					}
				}

				@Override
				public final boolean onApiError(ApiError apiError) {
					return false;
				}
			};

			// The payload must be a JSON object. It is parsed into a map with the type supplied by
			// r$1 and passed to get along with the endpoint.
			Map<String, Object> map = JsonUtils.fromJson(payload, new r$1().getType());
			TokenRefresher.getInstance().execute(LineCastApp.getService(P7ProxyApi.class).get(endpoint, map), apiCallback, false);
		} else if (method.equals("post")) {
			ApiCallback2<ResultContainer> apiCallback = new ApiCallback2<ResultContainer>(context) {
				@Override
				public final void onSuccess(ResultContainer result) {
					callback.invoke(JsonUtils.toJson(result));
				}

				@Override
				public final void onFailure(Throwable throwable) {
					if (throwable instanceof ApiException) {
						callback.invoke(((ApiException) throwable).getErrorBody());
					} else {
						callback.invoke(JsonUtils.toJson(throwable));
					}
				}

				@Override
				public final boolean onApiError(ApiError apiError) {
					return false;
				}
			};

			// The payload string is not parsed here, so it reaches the server exactly as
			// JavaScript sent it.
			RequestBody payloadBody = RequestBody.create(MediaType.parse("application/json"), payload);
			TokenRefresher.getInstance().execute(LineCastApp.getService(P7ProxyApi.class).post(endpoint, payloadBody), apiCallback, false);
		}
	}

	@Override
	public String getName() {
		return MODULE_NAME;
	}
}
