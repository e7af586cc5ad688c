/*
 * Fetches the user's push setting from the server and passes on its all-messages flag. The flag is
 * stored in the session and posted on the EventBus as a BooleanFlag for any subscriber. The
 * request runs on the io scheduler, and callbacks arrive on the Android main thread. Failures are
 * only logged, so the stored setting stays unchanged.
 */
package com.linecorp.linecast.service;

import android.app.IntentService;
import android.content.Intent;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.api.P7UserApi;
import com.linecorp.linecast.apiclient.callback.BaseApiSubscriber;
import com.linecorp.linecast.apiclient.p7model.PushSettingView;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.logging.Logger;
import com.linecorp.linecast.ui.setting.model.BooleanFlag;

import org.greenrobot.eventbus.EventBus;

public class CheckNotificationSettingService extends IntentService {

	private final static String TAG = CheckNotificationSettingService.class.getSimpleName();

	private final P7UserApi userApi;

	public CheckNotificationSettingService() {
		super(TAG);
		userApi = LineCastApp.getService(P7UserApi.class);
	}

	@Override
	protected void onHandleIntent(Intent i) {
		// Because subscribeOn moves the request to the io scheduler, subscribe returns at once,
		// and onHandleIntent ends before the response arrives.
		userApi.getPushSetting()
				.observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
				.subscribeOn(rx.schedulers.Schedulers.io())
				.subscribe(new BaseApiSubscriber<ResultContainer<PushSettingView>>() {
					@Override
					public void onSuccess(ResultContainer<PushSettingView> result) {
						boolean notificationOn = result.getResult().getPush().isAllMessages();
						Logger.i("Succeeded to get notification setting: " + notificationOn);
						LineCastApp.getSession().setNotificationEnabled(notificationOn);
						EventBus.getDefault().post(new BooleanFlag(notificationOn));
					}

					@Override
					public void handleUnhandledError(Throwable error) {
						Logger.e("Failed to get notification setting: " + error.getMessage());
					}
				});
	}

}
