/*
 * Bottom-anchored options dialog for the broadcast screen that opens the poll menu or the message
 * and stamp placard pickers. Opening it sends "hide_chat_function" to the activity's
 * InteractionListener; closing it sends "show_chat_function" with the saved chatVisible value
 * appended, unless a menu item closed it to open another picker, which then receives chatVisible
 * itself. The dismissedByAction flag links the click handlers to onDismiss, and the stamp item
 * also clears the activity's stamp red dot.
 */
package com.linecorp.linecast.p7creator;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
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

import com.linecorp.linecast.config2.GlobalConfigManager;
import com.linecorp.linecast.log.AppLogger;
import com.linecorp.linecast.p7creator.util.BroadCastingPlacardOptionsMessageItemsFragment;
import com.linecorp.linecast.p7creator.util.BroadCastingPlacardOptionsSampItemsFragment;
import com.linecorp.linecast.ui.common.DialogHelper;
import com.linecorp.linecast.util.SystemUiHelper;
import com.linecorp.live.R;

import org.greenrobot.eventbus.EventBus;

public class BroadCastingOptionsFragment extends DialogFragment {
    private BaseRecorderFragment.InteractionListener listener;
    private boolean chatVisible;
    private boolean dismissedByAction = false;
    @Bind(R.id.option_item_one)
    ImageView itemOne;
    @Bind(R.id.option_item_two)
    ImageView itemTwo;
    @Bind(R.id.option_item_three)
    ImageView itemThree;
    @Bind(R.id.live_stamp_new_icon)
    ImageView itemStampRedDot;


    /**
     * Only one instance lives under the "dialog_placard_options" tag: any previous one is
     * dismissed before the new one is added. It is made non-cancelable, and chatVisible travels in
     * the arguments so it survives recreation.
     */
    public static void show(FragmentActivity activity, boolean chatVisible) {
        BroadCastingOptionsFragment f = findFragment(activity);
        if (f != null) {
            AppLogger.logWithTag("BroadCastingOptionsFragment", "close previous fragment");
            f.dismissAllowingStateLoss();
        }

        Bundle b = new Bundle();
        b.putBoolean("chatVisible", chatVisible);

        BroadCastingOptionsFragment options = new BroadCastingOptionsFragment();
        options.setCancelable(false);
        options.setArguments(b);
        options.show(activity.getSupportFragmentManager(), "dialog_placard_options");
    }

    public static BroadCastingOptionsFragment findFragment(FragmentActivity activity) {
        return (BroadCastingOptionsFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog_placard_options");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Without an InteractionListener host, sendUri does nothing.
        if (context instanceof BaseRecorderFragment.InteractionListener) {
            listener = (BaseRecorderFragment.InteractionListener) context;
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The window feature is requested here, before the inflated view is installed as dialog
        // content.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View v = inflater.inflate(R.layout.fragment_broad_casting_options, container, false);
        ButterKnife.bind(this, v);
        // Chat controls are hidden as soon as the dialog builds its view; onDismiss restores them.
        sendUri(Uri.parse("hide_chat_function"));
        if (getArguments() != null) {
            chatVisible = getArguments().getBoolean("chatVisible");
        }
        BroadCastingMainActivity activity = getMainActivity();
        if (activity != null) {
            // The red dot mirrors the activity flag, which the stamp item clears.
            if (activity.stampRedDotVisible) {
                itemStampRedDot.setVisibility(View.VISIBLE);
            } else {
                itemStampRedDot.setVisibility(View.GONE);
            }
        }
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        // No dimming, full width and pinned to the bottom, so the broadcast stays visible above
        // the menu.
        windowParams.dimAmount = 0.0f;
        window.setAttributes(windowParams);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
        // Touching outside closes the dialog, which reaches onDismiss with dismissedByAction still
        // false and so restores chat.
        getDialog().setCanceledOnTouchOutside(true);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // When a picker took over, that picker receives chatVisible instead, so no restore is sent
        // here; the flag is reset for the next dismissal.
        if (!dismissedByAction) {
            sendUri(Uri.withAppendedPath(Uri.parse("show_chat_function"), String.valueOf(chatVisible)));
        }
        dismissedByAction = false;
    }

    @Override
    public void onDestroyView() {
        ButterKnife.unbind(this);
        super.onDestroyView();
    }

    @OnClick(R.id.option_item_one)
    protected void onClickPoll(View v) {
        FragmentActivity activity = getActivity();
        if (!(activity instanceof BroadCastingMainActivity)) {
            return;
        }

        BroadCastingMainActivity mainActivity = (BroadCastingMainActivity) activity;
        BroadCastingPollWindow pollWindow = mainActivity.getPollWindow();
        // A positive pollId means a poll already exists: a toast is shown and this menu stays
        // open.
        if (pollWindow.pollId > 0) {
            DialogHelper.showMessageText(getString(R.string.liveglobal_chat_toast_deleteexistingpolls));
        } else {
            dismissedByAction = true;
            dismissAllowingStateLoss();
            BroadCastingPollMenuFragment.show(mainActivity, chatVisible);
        }
    }

    @OnClick(R.id.option_item_two)
    protected void onClickDecorationMessageType(View v) {
        dismissedByAction = true;
        dismissAllowingStateLoss();
        BroadCastingPlacardOptionsMessageItemsFragment.show(getActivity(), chatVisible);
        EventBus.getDefault().post(new PlacardOptionEvent(PlacardOptionEvent.PlacardOptionType.MESSAGE_TYPE, null));
    }

    @OnClick(R.id.option_item_three)
    protected void onClickDecorationStampType(View v) {
        dismissedByAction = true;
        dismissAllowingStateLoss();
        BroadCastingPlacardOptionsSampItemsFragment.show(getActivity(), chatVisible);
        EventBus.getDefault().post(new PlacardOptionEvent(PlacardOptionEvent.PlacardOptionType.STAMP_TYPE, null));

        BroadCastingMainActivity activity = getMainActivity();

        if (activity != null) {
            if (activity.stampRedDotVisible) {
                // The persisted red-dot flag is cleared only when the dot was showing; the
                // activity flag is cleared either way, so later openings hide the dot.
                GlobalConfigManager.getInstance().revisionUpdator.stampSettings.redDotFlag.set(false);
            }

            activity.stampRedDotVisible = false;
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The style is set before super.onCreateDialog builds the dialog so that it applies.
        setStyle(STYLE_NO_FRAME, R.style.P7PollDialogStyle);
        Dialog ret = super.onCreateDialog(savedInstanceState);
        SystemUiHelper.syncDialogUi(ret);
        return ret;
    }

    private void sendUri(Uri uri) {
        if (listener != null) {
            listener.onButtonPressed4(uri);
        }
    }

    /**
     * Posted on the EventBus when a placard picker opens; type holds one of the PlacardOptionType
     * codes, and value is null for the opening events sent here.
     */
    public static final class PlacardOptionEvent {
        public int type;
        public String value;

        public PlacardOptionEvent(int type, String value) {
            this.type = type;
            this.value = value;
        }

        public static final class PlacardOptionType {
            public static final int MESSAGE_TYPE = 1;
            public static final int MESSAGE_SELECTED = 2;
            public static final int STAMP_TYPE = 3;
            public static final int STAMP_SELECTED = 4;

            protected PlacardOptionType() {
            }
        }
    }

    private BroadCastingMainActivity getMainActivity() {
        if (getActivity() instanceof BroadCastingMainActivity) {
            return (BroadCastingMainActivity) getActivity();
        }
        return null;
    }
}
