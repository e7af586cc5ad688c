/*
 * Activity-bound callback for a premium gift purchase. On success it subtracts the price from the
 * shared balance, shows the new balance, posts a purchase event and closes the input fragment. On
 * failure it separates an HTTP 400, where the message is rejected and the input may stay open,
 * from every other error, which shows a toast and closes the input. Every outcome ends by calling
 * GiftContainerFragment.access$4300 on the container.
 */
package com.linecorp.linecast.ui.player.gift;

import android.app.Activity;

import androidx.core.util.Pair;

import com.linecorp.linecast.apiclient.callback.ActivityApiCallback;
import com.linecorp.linecast.apiclient.error.ApiError;
import com.linecorp.linecast.apiclient.error.ApiStatusException;
import com.linecorp.linecast.apiclient.p7model.BillingBalance;
import com.linecorp.linecast.network.error.ErrorMessages;
import com.linecorp.linecast.ui.common.DialogHelper;
import com.linecorp.linecast.ui.p7player.event.GiftPurchaseEvent;
import com.linecorp.linecast.util.ComponentUtils;
import com.linecorp.live.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

final class GiftContainerFragment$2 extends ActivityApiCallback {
	final GiftContainerFragment containerFragment;
	final PremiumGiftInputFragment inputFragment;
	final BillingBalance balance;
	final int price;
	final String giftName;

	GiftContainerFragment$2(GiftContainerFragment containerFragment, Activity activity,
	                        BillingBalance balance, int price, String giftName,
	                        PremiumGiftInputFragment inputFragment) {
		this.containerFragment = containerFragment;
		this.balance = balance;
		this.price = price;
		this.giftName = giftName;
		this.inputFragment = inputFragment;
		super(activity);
	}

	@Override
	public final boolean onApiError(ApiError apiError) {
		// The superclass handles the error first; this method then closes the input and notifies
		// the container.
		super.onApiError(apiError);
		this.inputFragment.dismissAllowingStateLoss();
		GiftContainerFragment.access$4300(this.containerFragment);
		return true;
	}

	@Override
	public final void onFailure(Throwable error) {
		boolean badRequest;
		// Only an ApiStatusException with status 400 counts as a bad request; any other exception,
		// or any other status, takes the generic error branch.
		if (error instanceof ApiStatusException) {
			ApiStatusException e = (ApiStatusException) error;
			if (e.statusCode == 400) {
				badRequest = true;
			} else {
				badRequest = false;
			}
		} else {
			badRequest = false;
		}

		if (badRequest) {
			// Message was rejected: restore the default text and keep the input open
			PremiumGiftInputFragment fragment = inputFragment;
			// The text reset and toast run only while the input fragment is alive and its progress
			// mask exists, so a reply that arrives after the fragment is gone skips them;
			// setVisibility(8) hides the mask as View.GONE.
			if (ComponentUtils.isFragmentAlive(fragment) && fragment.maskProgress != null) {
				this.inputFragment.giftText.setText(this.inputFragment.currentGift.assets.defaultMsg);
				this.inputFragment.maskProgress.setVisibility(8);
				DialogHelper.showToast(R.string.liveglobal_chat_toast_wordnotallowed);
			}

			GiftContainerFragment.access$4300(this.containerFragment);
		} else {
			DialogHelper.showToast(ErrorMessages.stringResForError(error));
			this.inputFragment.dismissAllowingStateLoss();
			GiftContainerFragment.access$4300(this.containerFragment);
		}
	}

	@Override
	public final void onSuccess(Object result) {
		// Locking on the balance keeps the read, subtract and display together against other code
		// that synchronizes on it; for example, a total of 500 and a price of 120 leaves 380.
		synchronized (this.balance) {
			this.balance.setTotal(this.balance.getTotal() - this.price);
			this.containerFragment.showBalance(this.balance);
		}

		// The event parameters pair key 1 with streamId and key 3 with streamerId; with price 100
		// and gift name Cake the action is PremiumGift_100_Cake.
		byte streamIdKey = 1;
		int amount = this.price;
		String name = this.giftName;
		List params = new ArrayList();
		params.add(new Pair(Integer.valueOf(streamIdKey), this.containerFragment.streamId));
		params.add(new Pair(Integer.valueOf(3), this.containerFragment.streamerId));
		EventBus.getDefault().post(new GiftPurchaseEvent("Gift_Purchase", "PremiumGift_" + amount + "_" + name, params));
		this.inputFragment.dismissAllowingStateLoss();
		GiftContainerFragment.access$4300(this.containerFragment);
	}
}
