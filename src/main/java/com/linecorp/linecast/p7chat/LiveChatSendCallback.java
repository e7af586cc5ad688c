/*
 * ApiCallback3 for chat sends that ignores success and, on any error, shows the generic send-error
 * toast with Toast.LENGTH_SHORT through the app session.
 */
package com.linecorp.linecast.p7chat;

import android.app.Activity;
import android.widget.Toast;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.callback.ApiCallback3;
import com.linecorp.live.R;

public final class LiveChatSendCallback extends ApiCallback3 {
	private final LiveChatFragment fragment;

	public LiveChatSendCallback(LiveChatFragment fragment, Activity activity) {
		super(activity);
		this.fragment = fragment;
	}

	@Override
	public void onSuccess(Object result) {
	}

	@Override
	public void onError(Throwable e) {
		LineCastApp.getSession().showToast(R.string.recording_error_chat_send, Toast.LENGTH_SHORT);
	}
}
