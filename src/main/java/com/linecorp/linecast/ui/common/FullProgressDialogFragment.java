/*
 * Shows a full-screen progress dialog in a transparent theme that the user can't cancel.
 */
package com.linecorp.linecast.ui.common;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.linecorp.live.R;

public class FullProgressDialogFragment extends DialogFragment {
    public static final String FRAGMENT_TAG = "FullProgressDialogFragment";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An instance recreated from saved state closes itself right away. The allowing-state-loss
        // variant avoids the exception a plain dismiss can throw once state has been saved.
        if (savedInstanceState != null) {
            dismissAllowingStateLoss();
            return;
        }
        setStyle(STYLE_NORMAL, R.style.AppTheme_Transparent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.full_progress_fragment, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // The window is sized here because the dialog exists by onStart. setCancelable(false)
            // keeps back presses and outside touches from closing it.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.setCancelable(false);
            dialog.getWindow().setWindowAnimations(R.style.dialog_animation_fade);
        }
    }
}
