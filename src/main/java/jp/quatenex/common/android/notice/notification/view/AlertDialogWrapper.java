/*
 * Wraps an android.app.AlertDialog.Builder behind the DialogBuilder interface, so callers can
 * configure a platform alert dialog without depending on the Builder type directly.
 */
package jp.quatenex.common.android.notice.notification.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public final class AlertDialogWrapper implements DialogBuilder {

	/**
	 * Created once in the constructor; every setter forwards to it, so the settings made before
	 * create() are the ones the dialog gets.
	 */
	private AlertDialog.Builder builder;
	
	public AlertDialogWrapper(Context context) {
		builder = new AlertDialog.Builder(context);
	}

	public void setTitle(String title) {
		builder.setTitle(title);
	}

	public void setMessage(String message) {
		builder.setMessage(message);
	}

	public void setCancelable(boolean cancelable) {
		builder.setCancelable(cancelable);
	}

	public void setPositiveButton(String text, DialogInterface.OnClickListener listener) {
		builder.setPositiveButton(text, listener);
	}

	public void setNeutralButton(String text, DialogInterface.OnClickListener listener) {
		builder.setNeutralButton(text, listener);
	}

	public void setNegativeButton(String text, DialogInterface.OnClickListener listener) {
		builder.setNegativeButton(text, listener);
	}
	
	public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
		builder.setOnCancelListener(listener);
	}

	/**
	 * Each call builds a new Dialog from the builder's current settings.
	 */
	public Dialog create() {
		return builder.create();
	}
}
