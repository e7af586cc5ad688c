/*
 * Carries VIP status and user info next to a listener and context, and dismisses its dialog when
 * one is held; callers obtain a helper through getInstance and then fill the public status and
 * userInfo fields themselves.
 */
package com.linecorp.linecast.ui.userpage.vip;

import android.app.Dialog;
import android.content.Context;

import com.linecorp.linecast.apiclient.p7model.VIPUserInfoView;
import com.linecorp.linecast.apiclient.p7model.enums.VipStatus;

public final class VipDialogHelper {
    private Context context;
    private VipDialogListener listener;
    public VIPUserInfoView userInfo;
    public VipStatus status;
    private static VipDialogHelper instance;
    private Dialog dialog = null;

    private VipDialogHelper (VipDialogListener l, Context c) {
        this.listener = l;
        this.context = c;
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Returns the stored instance when one exists, otherwise a helper built from the given
     * listener and context.
     */
    public static VipDialogHelper getInstance(final VipDialogListener l, Context c) {
        if (instance == null) {
            return new VipDialogHelper(l, c);
        }
        return instance;
    }


    public interface VipDialogListener {
    }
}
