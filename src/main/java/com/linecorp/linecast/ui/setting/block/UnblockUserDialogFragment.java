/*
 * Shows a dialog with a blocked user's profile image and name, and on confirmation hands that user
 * back to the target fragment through its onActivityResult. newInstance stores the user in the
 * arguments and records the target and request code. onCreate reads the user back, and
 * onCreateDialog binds the views and builds the alert.
 */
package com.linecorp.linecast.ui.setting.block;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.linecorp.linecast.apiclient.p7model.UserView;
import com.linecorp.linecast.network.obs.ImageSize;
import com.linecorp.live.R;

public class UnblockUserDialogFragment extends DialogFragment {

    public static final String ARG_BLOCKED_USER = "arg_blocked_user";

    @Bind(R.id.icon_image_view) ImageView iconView;
    @Bind(R.id.name_text_view) TextView nameView;

    private UserView blockedUser;

    public static UnblockUserDialogFragment newInstance(Fragment targetFragment, int requestCode, UserView blockedUser) {
        Bundle arg = new Bundle();
        arg.putSerializable(ARG_BLOCKED_USER, blockedUser);

        UnblockUserDialogFragment fragment = new UnblockUserDialogFragment();
        fragment.setArguments(arg);
        fragment.setTargetFragment(targetFragment, requestCode);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without the user in the arguments the dialog has nothing to show, so creation fails
        // early. newInstance always sets this key.
        if (getArguments() == null || !getArguments().containsKey(ARG_BLOCKED_USER)) {
            throw new IllegalArgumentException("you must pass UserView to unblock.");
        }

        blockedUser = (UserView) getArguments().getSerializable(ARG_BLOCKED_USER);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        View parent = LayoutInflater.from(getActivity()).inflate(R.layout.unblock_dialog_view, null, false);
        // Binding must happen before the views are filled below. ButterKnife.unbind in
        // onDestroyView clears the fields again.
        ButterKnife.bind(this, parent);

        ImageSize.ProfileM.loadWithDefaults(iconView, blockedUser.getProfileImageUrl(), true);
        nameView.setText(blockedUser.getName());

        return new AlertDialog.Builder(getActivity())
                .setView(parent)
                .setPositiveButton(R.string.settings_block_remove, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        Fragment target = getTargetFragment();

                        if (target != null) {
                            // The result bundle starts as a copy of the arguments, so the user
                            // travels under ARG_BLOCKED_USER along with any other arguments.
                            Bundle arg = new Bundle(getArguments());
                            arg.putSerializable(ARG_BLOCKED_USER, blockedUser);

                            Intent i = new Intent();
                            i.putExtras(arg);

                            // The result is delivered with RESULT_OK and the request code given to
                            // newInstance. With no target fragment, confirming does nothing.
                            target.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, i);
                        }
                    }
                })
                .setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
                    // Cancel sends no result, so the target fragment is not called at all.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .create();
    }

    @Override
    public void onDestroyView() {
        ButterKnife.unbind(this);
        super.onDestroyView();
    }
}
