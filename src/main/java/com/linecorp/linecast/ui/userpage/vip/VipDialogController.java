/*
 * Holds a dialog listener, a context, an optional dialog, and public VIP status and user info
 * fields for VIP dialog handling.
 */
package com.linecorp.linecast.ui.userpage.vip;

import android.app.Dialog;
import android.content.Context;

import com.linecorp.linecast.apiclient.p7model.VIPUserInfoView;
import com.linecorp.linecast.apiclient.p7model.enums.VipStatus;

public final class VipDialogController {
  private static VipDialogController instance;
  private DialogListener listener;
  private Context context;
  private Dialog dialog = null;
  public VipStatus status;
  public VIPUserInfoView userInfo;

  private VipDialogController(DialogListener listener, Context context) {
    this.listener = listener;
    this.context = context;
  }

  /**
   * Returns the stored instance when one exists, otherwise builds a new controller from the given
   * listener and context.
   */
  public static VipDialogController getInstance(DialogListener listener, Context context) {
    if (instance == null) {
      return new VipDialogController(listener, context);
    }
    return instance;
  }

  /**
   * Does nothing when no dialog is held.
   */
  public void dismissDialog() {
    if (dialog != null) {
      dialog.dismiss();
    }
  }

  public interface DialogListener {

  }
}
