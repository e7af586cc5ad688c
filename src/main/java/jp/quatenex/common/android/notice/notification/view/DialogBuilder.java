/*
 * Describes the steps for configuring and building a dialog: set the title, message, cancel
 * behaviour and up to three buttons, then call create().
 */
package jp.quatenex.common.android.notice.notification.view;

import android.app.Dialog;
import android.content.DialogInterface;

/**
 * 다이얼로그 생성을 위한 인터페이스.
 */
public interface DialogBuilder {
	public void setTitle(String title);
	public void setMessage(String message);
	public void setCancelable(boolean cancelable);
	public void setPositiveButton(String text, DialogInterface.OnClickListener listener);
	public void setNeutralButton(String text, DialogInterface.OnClickListener listener);
	public void setNegativeButton(String text, DialogInterface.OnClickListener listener);
	public void setOnCancelListener(DialogInterface.OnCancelListener listener);
	/**
	 * Builds the dialog from the values set so far.
	 */
	public Dialog create();
}
