/*
 * Keeps at most one shared progress dialog for the whole process, which is indeterminate and
 * cannot be cancelled. show replaces any existing dialog and dismiss closes it. Nothing is shown
 * while Config.enabled is false.
 */
package jp.quatenex.common.android.billing.util;

import android.app.ProgressDialog;
import android.content.Context;

import jp.quatenex.common.android.billing.Config;
import jp.quatenex.common.android.billing.common.BillingLogger;

public final class BillingDialog {
	private static ProgressDialog progressDialog = null;
	public static BillingLogger logger = new BillingLogger("billing");

	public static void show(Context context, String message) {
		if (!Config.enabled) {
			return;
		}
		// Dismissing first ensures a repeated show never leaves an earlier dialog on screen with
		// no reference to close it.
		dismiss();

		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(message);
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	public static void dismiss() {
		if (progressDialog == null) {
			return;
		}
		Context context = progressDialog.getContext();
		// Skips the dismiss when the dialog is not showing or its context is restricted. Either
		// way the reference is cleared below, so the next show starts fresh.
		if ((context != null) && (!context.isRestricted())
				&& (progressDialog.isShowing())) {
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
				// A failed dismiss is only logged, and the reference is still cleared afterwards.
				logger.debug();
			}
		}
		progressDialog = null;
	}
}
