/*
 * Shows a transparent, title-less dialog docked at the bottom of the screen that offers three
 * kinds of poll. Tapping one posts a PollEvent to the PollController's event listener, sends a
 * "CREATE" event, and dismisses the dialog. show replaces any instance already registered under
 * the "dialog_poll_menu" tag and passes chatVisible through the arguments, which onCreateView
 * reads back. Every dismissal reports "show_chat_function/<chatVisible>" to the host's
 * InteractionListener. The PollController comes from BroadCastingMainActivity in onCreate, which
 * runs before onCreateDialog posts MENU_SHOWN.
 */
package com.linecorp.linecast.p7creator;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.linecorp.linecast.log.AppLogger;
import com.linecorp.linecast.ui.poll.windows.PollController;
import com.linecorp.linecast.util.SystemUiHelper;
import com.linecorp.live.R;

public class BroadCastingPollMenuFragment extends DialogFragment {


    @Bind(R.id.yes_no_poll)
    ImageView yesNoPoll;
    @Bind(R.id.like_poll)
    ImageView likePoll;
    @Bind(R.id.general_poll)
    ImageView generalPoll;
    private BaseRecorderFragment.InteractionListener listener;
    private PollController pollWindow;
    private boolean chatVisible = false;

    /**
     * Keeps at most one menu under the tag. Dismissing the old one runs its onDismiss, so its
     * chat-visibility report is sent before the new dialog appears.
     */
    public static void show(@NonNull FragmentActivity fragmentActivity, boolean chatVisible) {
        BroadCastingPollMenuFragment fragment = findFragment(fragmentActivity);
        if (fragment != null) {
            AppLogger.debug("BroadCastingPollMenuFragment", "close previous fragment");
            fragment.dismissAllowingStateLoss();
        }

        Bundle args = new Bundle();
        args.putBoolean("chatVisible", chatVisible);

        fragment = new BroadCastingPollMenuFragment();
        fragment.setCancelable(false);
        fragment.setArguments(args);
        fragment.show(fragmentActivity.getSupportFragmentManager(), "dialog_poll_menu");
    }

    /**
     * Returns null when nothing is registered under the tag. The cast assumes only this class uses
     * "dialog_poll_menu".
     */
    @Nullable
    public static BroadCastingPollMenuFragment findFragment(@NonNull FragmentActivity fragmentActivity) {
        return (BroadCastingPollMenuFragment) fragmentActivity.getSupportFragmentManager().findFragmentByTag("dialog_poll_menu");
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is set only when the host implements InteractionListener. Otherwise
        // onDismiss reports nothing.
        if (context instanceof BaseRecorderFragment.InteractionListener) {
            listener = (BaseRecorderFragment.InteractionListener) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentActivity broadCastingMainActivity = getActivity();
        // pollWindow stays null under any other host. The click handlers and MENU_SHOWN check for
        // null, so in that case the buttons only dismiss the dialog.
        if (broadCastingMainActivity != null && broadCastingMainActivity instanceof BroadCastingMainActivity) {
            pollWindow = ((BroadCastingMainActivity) broadCastingMainActivity).getPollWindow();
        }

    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // transparent dialog without a title

        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // The transparent background lets the inflated layout supply all of the visible chrome.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        View view = inflater.inflate(R.layout.fragment_broad_casting_poll_menu, container, false);

        ButterKnife.bind(this, view);

        // chatVisible keeps its false default when no arguments were set.
        if (getArguments() != null) {
            chatVisible = getArguments().getBoolean("chatVisible");
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // make popup full screen width
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        // A zero dim amount leaves the content behind the dialog fully visible.
        windowParams.dimAmount = 0.0f; // no back dim
        window.setAttributes(windowParams);
        // Full screen width, height wrapped to the layout, and Gravity.BOTTOM anchors the panel to
        // the bottom edge.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
        getDialog().setCanceledOnTouchOutside(true);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Appends the flag as a path segment. For example, chatVisible true gives
        // "show_chat_function/true".
        Uri toSend = Uri.withAppendedPath(Uri.parse("show_chat_function"), String.valueOf(chatVisible));
        if (listener != null) {
            listener.onButtonPressed4(toSend);
        }
    }

    @Override
    public void onDestroyView() {
        // Unbinding before super clears the bound ImageView fields while the view is torn down.
        ButterKnife.unbind(this);
        super.onDestroyView();
    }


    @OnClick(R.id.yes_no_poll)
    protected void onClickYesNo(View view) {
        // The local event is posted first, then sendEvent, then the dismissal. The dismissal
        // triggers onDismiss and its chat report.
        if (pollWindow != null && pollWindow.eventListener != null) {
            pollWindow.eventListener.post(new PollController.PollEvent(PollController.PollEvent.PollEventType.YES_NO));
        }
        if (pollWindow != null) {
            pollWindow.sendEvent("yesno", "CREATE");
        }
        dismissAllowingStateLoss();
    }

    @OnClick(R.id.like_poll)
    protected void onClickLike(View view) {
        if (pollWindow != null && pollWindow.eventListener != null) {
            pollWindow.eventListener.post(new PollController.PollEvent(PollController.PollEvent.PollEventType.LIKE));
        }
        if (pollWindow != null) {
            pollWindow.sendEvent("like", "CREATE");
        }
        dismissAllowingStateLoss();
    }

    @OnClick(R.id.general_poll)
    protected void onClickGeneral(View view) {
        if (pollWindow != null && pollWindow.eventListener != null) {
            pollWindow.eventListener.post(new PollController.PollEvent(PollController.PollEvent.PollEventType.GENERAL));
        }
        if (pollWindow != null) {
            pollWindow.sendEvent("general", "CREATE");
        }
        dismissAllowingStateLoss();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The style must be set before super.onCreateDialog builds the dialog, because it is
        // applied at construction.
        super.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.P7PollDialogStyle);

        final Dialog dialog = super.onCreateDialog(savedInstanceState);

        // Matches the dialog's system UI to the activity before the dialog is returned.
        SystemUiHelper.syncDialogUi(dialog);

        if (pollWindow != null && pollWindow.eventListener != null)
            pollWindow.eventListener.post(new PollController.PollEvent(PollController.PollEvent.PollEventType.MENU_SHOWN));

        return dialog;
    }

}
