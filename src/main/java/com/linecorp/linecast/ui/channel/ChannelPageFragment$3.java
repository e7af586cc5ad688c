/*
 * Handles the reply to a share-URL request made from ChannelPageFragment. On success it opens the
 * share flow with the stored text and the returned URL. On failure it shows an error message. Both
 * paths then turn the outer fragment's share button back on.
 */
package com.linecorp.linecast.ui.channel;

import android.app.Activity;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.callback.ApiCallback3;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiclient.p7model.UrlView;
import com.linecorp.linecast.network.error.ErrorMessages;
import com.linecorp.linecast.util.ShareHelper;

final class ChannelPageFragment$3 extends ApiCallback3 {
	final /* synthetic */ String shareText;
	final /* synthetic */ ChannelPageFragment this$0;

	ChannelPageFragment$3(final com.linecorp.linecast.ui.channel.ChannelPageFragment this$0, final Activity activity, final String shareText)
	{
		super(activity);
		this.this$0 = this$0;
		this.shareText = shareText;
	}

	@Override
	public final void onResult(final Object o)
	{
		// The result is cast to UrlView; if the cast fails, the button is not re-enabled.
		ShareHelper.share(this.getHostActivity(), this.shareText, ((UrlView) ((ResultContainer) o).getResult()).getUrl());
		this.enableShareButton();
	}

	private void enableShareButton()
	{
		// The outer fragment's button can be null, so it is checked on every call.
		if (this$0.shareButton != null) {
			this$0.shareButton.setEnabled(true);
		}
	}

	@Override
	public final void onError(final Throwable t)
	{
		LineCastApp.getSession().showMessage(ErrorMessages.stringResForError(t), 0);
		this.enableShareButton();
	}
}
