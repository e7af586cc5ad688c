/*
 * Bottom-anchored dialog that offers either a stream type menu (private or public) or an archiving
 * menu (on or off) and reports the user's choice. newInstance stores the menu type and the current
 * states in the arguments. onCreateDialog builds the window, binds the views and sets one
 * checkmark in each pair from those arguments. A tap updates the checkmarks, calls the listener
 * and dismisses the dialog after a short delay. The listener comes from setListener or from the
 * parent fragment in onAttach, and may be null.
 */
package com.linecorp.linecast.p7creator.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.linecorp.linecast.p7creator.BroadCastingSelectChannelFragment;
import com.linecorp.linecast.util.DisplayUtil;
import com.linecorp.linecast.util.ScreenOrientationUtils;
import com.linecorp.linecast.util.SystemUiUtils;
import com.linecorp.live.R;

public class StreamSettingDialog extends DialogFragment {

    /**
     * These values are read back in onCreateDialog, where any value other than SETTING_STREAM_TYPE
     * shows the archiving menu.
     */
    public static final int SETTING_STREAM_TYPE = 0;
    public static final int SETTING_ARCHIVING_STATUS = 1;

    @Bind(R.id.access_stream_public)
    public ImageView accessPolicyPublicStatus;
    @Bind(R.id.access_stream_private)
    public ImageView accessPolicyPrivateStatus;
    @Bind(R.id.archiving_on_status)
    public ImageView archivingOnStatus;
    @Bind(R.id.archiving_off_status)
    public ImageView archivingOffStatus;

    @Bind(R.id.private_stream_layout)
    public View privateStreamSettingLayout;
    @Bind(R.id.public_stream_layout)
    public View publicStreamSettingLayout;
    @Bind(R.id.archiving_on_layout)
    public View archivingOnSettingLayout;
    @Bind(R.id.archiving_off_layout)
    public View archivingOffSettingLayout;

    @Bind(R.id.stream_type_layout)
    public View streamTypeMenuLayout;
    @Bind(R.id.archiving_status_layout)
    public View archivingStatusMenuLayout;

    /**
     * This may be null. Each callback below checks it, so the dialog still updates its own
     * checkmarks without a listener.
     */
    private StreamSettingListener listener;

    public interface StreamSettingListener {
        void onPrivateStreamTypeSelected();

        void onPublicStreamTypeSelected();

        void onArchivingOnSelected();

        void onArchivingOffSelected();
    }

    public void setListener(StreamSettingListener listener) {
        this.listener = listener;
    }

    /**
     * The choices go into the fragment arguments rather than fields, so they are still there when
     * the system recreates the fragment.
     */
    public static StreamSettingDialog newInstance(int settingType, boolean isPrivateStream, boolean isArchivingOn) {
        StreamSettingDialog fragment = new StreamSettingDialog();

        Bundle args = new Bundle();
        args.putInt("settingType", settingType);
        args.putBoolean("isPrivateStream", isPrivateStream);
        args.putBoolean("isArchivingOn", isArchivingOn);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        // The no-title feature has to be requested before setContentView below, because Android
        // rejects requestFeature once content has been added.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // A fully transparent background means only the layout's own drawing shows around the
        // bottom-anchored content.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        dialog.getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        dialog.getWindow().getAttributes().windowAnimations = R.style.Animation_BottomDialog;

        dialog.setContentView(R.layout.dialog_fragment_select_channel_menu);
        SystemUiUtils.applyImmersiveToDialog(dialog);
        // Binding must happen after setContentView and before the code below, which reads the
        // bound fields. Before this call the fields are null.
        ButterKnife.bind(this, dialog);

        // A missing key falls back to the stream type menu.
        int settingType = getArguments().getInt("settingType", SETTING_STREAM_TYPE);
        if (settingType == SETTING_STREAM_TYPE) {
            streamTypeMenuLayout.setVisibility(View.VISIBLE);
            archivingStatusMenuLayout.setVisibility(View.GONE);
        } else {
            streamTypeMenuLayout.setVisibility(View.GONE);
            archivingStatusMenuLayout.setVisibility(View.VISIBLE);
        }

        boolean isPrivateStream = getArguments().getBoolean("isPrivateStream", false);
        if (isPrivateStream) {
            setSettingItemStatus(accessPolicyPrivateStatus, true);
            setSettingItemStatus(accessPolicyPublicStatus, false);
        } else {
            setSettingItemStatus(accessPolicyPrivateStatus, false);
            setSettingItemStatus(accessPolicyPublicStatus, true);
        }
        boolean isArchivingOn = getArguments().getBoolean("isArchivingOn", false);
        if (isArchivingOn) {
            setSettingItemStatus(archivingOnStatus, true);
            setSettingItemStatus(archivingOffStatus, false);
        } else {
            setSettingItemStatus(archivingOnStatus, false);
            setSettingItemStatus(archivingOffStatus, true);
        }
        return dialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The parent fragment is used as the listener only when it is this type. It replaces any
        // listener passed to setListener before the dialog was attached.
        if (getParentFragment() instanceof BroadCastingSelectChannelFragment) {
            listener = (StreamSettingListener) getParentFragment();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // In portrait the dialog spans the screen width, and in landscape it is fixed at 360 dp,
        // converted to pixels. For example, a 1080-pixel-wide portrait screen gives a width of
        // 1080.
        WindowManager.LayoutParams layoutParams = getDialog().getWindow().getAttributes();
        layoutParams.dimAmount = 0.2f;
        layoutParams.width = ScreenOrientationUtils.isPortrait(getActivity()) ? DisplayUtil.getScreenWidth() : DisplayUtil.dpToPx(360f);
        getDialog().getWindow().setAttributes(layoutParams);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    /**
     * The handler is created with the fragment, so it posts to the looper of the thread that built
     * it, normally the main thread.
     */
    private Handler closeDialogHandler = new Handler();
    /**
     * A single Runnable instance is kept so that removeCallbacks in delayedCloseDialog can find
     * and cancel the pending post.
     */
    private Runnable closeDialogRunnable = this::dismissAllowingStateLoss;

    @OnClick(R.id.private_stream_layout)
    void onClickPrivateStreamItem() {
        onPrivateStreamSelected();
        // selecting a private stream also turns archiving off
        onArchivingOffSelected();
        delayedCloseDialog();
    }

    @OnClick(R.id.public_stream_layout)
    void onClickPublicStreamItem() {
        // Selecting a public stream also turns archiving on, so the listener receives two
        // callbacks for this tap.
        onPublicStreamSelected();
        onArchivingOnSelected();
        delayedCloseDialog();
    }

    @OnClick(R.id.archiving_on_layout)
    void onClickArchivingOnItem() {
        onArchivingOnSelected();
        delayedCloseDialog();
    }

    @OnClick(R.id.archiving_off_layout)
    void onClickArchivingOffItem() {
        onArchivingOffSelected();
        delayedCloseDialog();
    }

    private void onPrivateStreamSelected() {
        setSettingItemStatus(accessPolicyPrivateStatus, true);
        setSettingItemStatus(accessPolicyPublicStatus, false);
        if (listener != null) {
            listener.onPrivateStreamTypeSelected();
        }
    }

    private void onPublicStreamSelected() {
        setSettingItemStatus(accessPolicyPrivateStatus, false);
        setSettingItemStatus(accessPolicyPublicStatus, true);
        if (listener != null) {
            listener.onPublicStreamTypeSelected();
        }
    }

    private void onArchivingOnSelected() {
        setSettingItemStatus(archivingOnStatus, true);
        setSettingItemStatus(archivingOffStatus, false);
        if (listener != null) {
            listener.onArchivingOnSelected();
        }
    }

    private void onArchivingOffSelected() {
        setSettingItemStatus(archivingOnStatus, false);
        setSettingItemStatus(archivingOffStatus, true);
        if (listener != null) {
            listener.onArchivingOffSelected();
        }
    }

    /**
     * The checkmark state is only the drawable shown, on or off. No separate flag records which
     * item is selected.
     */
    private void setSettingItemStatus(ImageView statusView, boolean isEnable) {
        statusView.setImageResource(isEnable ? R.drawable.img_recorder_setting_checkbox_on : R.drawable.img_recorder_setting_checkbox_off);
    }

    private void delayedCloseDialog() {
        // Cancelling first means repeated taps within 200 ms restart the delay and dismiss runs
        // once. The delay lets the updated checkmark show briefly, and the state-loss variant lets
        // the dismiss run even after the activity has saved its state.
        closeDialogHandler.removeCallbacks(closeDialogRunnable);
        closeDialogHandler.postDelayed(closeDialogRunnable, 200);
    }
}
