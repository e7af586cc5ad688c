/*
 * Hosts CheckInMenuFragment in popup mode inside a fixed-size, centered dialog with a close
 * button. show dismisses any copy already attached under the same tag and opens a new,
 * non-cancelable one. onCreateView inflates the frame, registers on the EventBus and adds the menu
 * as a child fragment, and onDestroyView unregisters. CheckInMenuEvents from the menu can dismiss
 * the dialog or reveal the close button.
 */
package com.linecorp.linecast.ui.userpage.attendance;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
import androidx.fragment.app.FragmentTransaction;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.linecorp.linecast.logging.Logger;
import com.linecorp.linecast.ui.common.UiUtil;
import com.linecorp.live.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class CheckInPageDialogFragment extends DialogFragment {

    /**
     * Used here only as the log tag; fragment lookups use TAG_CHECK_IN_MENU.
     */
    public static final String TAG = "CheckInMenuDialogFragment";

    private static final String TAG_CHECK_IN_MENU = "dialog_check_in_menu";

    @Bind(R.id.check_in_dialog_close)
    ImageView closeBtn;

    FragmentTransaction fragmentTransaction;

    public static CheckInPageDialogFragment show(FragmentActivity activity) {
        // dismissAllowingStateLoss closes the old dialog even after the activity has saved its
        // state, so a second call does not stack a second copy.
        CheckInPageDialogFragment current = getCurrentFragment(activity);
        if (current != null) {
            Logger.log(TAG, "close previous fragment");
            current.dismissAllowingStateLoss();
        }

        CheckInPageDialogFragment fragment = new CheckInPageDialogFragment();
        fragment.setCancelable(false);
        fragment.show(activity.getSupportFragmentManager(), TAG_CHECK_IN_MENU);
        return fragment;
    }

    public static CheckInPageDialogFragment getCurrentFragment(FragmentActivity activity) {
        return (CheckInPageDialogFragment) activity.getSupportFragmentManager().findFragmentByTag(
                TAG_CHECK_IN_MENU);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // requestFeature has to come before content is added to the dialog's window, which happens
        // after onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.fragment_check_in_page_dialog, container, false);
        ButterKnife.bind(this, view);
        // Registered here and unregistered in onDestroyView, so events reach this fragment only
        // while closeBtn is bound.
        EventBus.getDefault().register(this);
        addCheckInMenu();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // 290 by 426 dp is converted to pixels for the screen density; the transparent window
        // background leaves only the layout's own drawing visible.
        params.width = UiUtil.dipToPixelsInt(290);
        params.height = UiUtil.dipToPixelsInt(426);
        params.gravity = Gravity.CENTER;
        getDialog().getWindow().setAttributes(params);
        getDialog().setCanceledOnTouchOutside(true);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onDestroyView() {
        ButterKnife.unbind(this);
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @OnClick(R.id.check_in_dialog_close)
    public void onCloseButtonClick() {
        dismissAllowingStateLoss();
    }

    private void addCheckInMenu() {
        fragmentTransaction = getChildFragmentManager().beginTransaction();
        // newInstance(true) puts the menu in popup mode, which blocks its scrolling.
        fragmentTransaction.replace(R.id.check_in_menu_group, CheckInMenuFragment.newInstance(true));
        fragmentTransaction.commit();
    }

    @Subscribe
    public void onCheckInItemEvent(CheckInMenuFragment.CheckInMenuEvent event) {
        // The menu's load success posts shouldDismiss false and showCloseButton true, so in
        // practice this reveals the close button once attendance data has arrived.
        if (event.shouldDismiss) {
            dismissAllowingStateLoss();
        }
        if (event.showCloseButton) {
            closeBtn.setVisibility(View.VISIBLE);
        }
    }
}
