/*
 * Shows a centered, title-less dialog announcing a check-in reward, either experience or coins,
 * with an optional VIP mark. show() dismisses any copy already shown under the same tag, packs the
 * reward settings into arguments and shows a new non-cancelable instance. onCreateDialog reads
 * those arguments back, binds the views and fills them through initView. onActivityCreated sizes
 * the window to its content and installs a dismiss listener. For dialogs opened from the popup,
 * that listener posts a check-in menu event on the default EventBus before the usual dismissal
 * handling.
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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.linecorp.linecast.logging.Logger;
import com.linecorp.linecast.util.SystemUiUtils;
import com.linecorp.live.R;

import org.greenrobot.eventbus.EventBus;

public class CheckInItemDialogFragment extends DialogFragment {

    public static final String TAG = "CheckInItemDialogFragment";

    private static final String TAG_CHECK_IN_ITEM = "dialog_check_in_item";

    @Bind(R.id.check_in_item_icon) ImageView itemIcon;
    @Bind(R.id.check_in_reward_num) TextView itemRewardNum;
    @Bind(R.id.check_in_reward_content) TextView itemRewardContent;
    @Bind(R.id.check_in_item_intro) TextView itemRewardIntro;
    @Bind(R.id.vip_icon) TextView vipIcon;

    private boolean isExpType = false;
    private int rewardNum;
    private boolean isFromPopup = false;
    private boolean isVipUser;

    /**
     * The argument keys here must match the ones onCreateDialog reads; a mismatched key there
     * reads back as false or 0.
     */
    public static void show(Fragment parent, boolean expType, int rewardNum, boolean fromPopup, boolean isVipUser) {
        CheckInItemDialogFragment fragment = getCurrentFragment(parent);
        if (fragment != null) {
            Logger.log(TAG, "close previous fragment");
            // Allowing state loss lets the old dialog close even after the parent's state is
            // saved.
            fragment.dismissAllowingStateLoss();
        }

        Bundle args = new Bundle();
        args.putBoolean("expType", expType);
        args.putInt("rewardNum", rewardNum);
        args.putBoolean("fromPopup", fromPopup);
        args.putBoolean("isVip", isVipUser);

        CheckInItemDialogFragment f = new CheckInItemDialogFragment();
        f.setCancelable(false);
        f.setArguments(args);

        f.show(parent.getFragmentManager(), TAG_CHECK_IN_ITEM);
    }

    /**
     * Looks up by the same tag show() uses, in the parent's fragment manager; returns null when
     * none is attached.
     */
    public static CheckInItemDialogFragment getCurrentFragment(Fragment parent) {
        return (CheckInItemDialogFragment) parent.getFragmentManager().findFragmentByTag(TAG_CHECK_IN_ITEM);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onDestroyView() {
        // Releases the bound view fields when the fragment's view is torn down.
        ButterKnife.unbind(this);
        super.onDestroyView();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog d = super.onCreateDialog(savedInstanceState);
        // Android requires the no-title feature to be requested before setContentView, so this
        // order must hold.
        d.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        d.getWindow().setGravity(Gravity.CENTER);
        d.setContentView(R.layout.fragment_check_in_item_dialog);
        // Without arguments the fields keep their defaults: coin reward, zero amount, not from
        // popup, not VIP.
        if (getArguments() != null) {
            isExpType = getArguments().getBoolean("expType");
            rewardNum = getArguments().getInt("rewardNum");
            isFromPopup = getArguments().getBoolean("fromPopup");
            isVipUser = getArguments().getBoolean("isVip");
        }
        // Binding needs the content view set above, and initView needs both the bound fields and
        // the arguments read above.
        ButterKnife.bind(this, d);
        initView();
        SystemUiUtils.applyImmersiveToDialog(d);
        return d;
    }

    @Override 
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Set once the dialog exists, so its window wraps its content in both directions.
        ViewGroup.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setAttributes((android.view.WindowManager.LayoutParams) params);

        getDialog().setCanceledOnTouchOutside(true);
        // This replaces the listener the fragment had on the dialog, so it forwards to onDismiss
        // itself; without that call the fragment's own dismissal handling would be skipped.
        getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (isFromPopup) {
                    EventBus.getDefault().post(CheckInMenuFragment.CheckInMenuEvent.create(true, false));
                }
                CheckInItemDialogFragment.this.onDismiss(dialog);
            }
        });
    }

    @OnClick(R.id.ok_btn)
    public void onOkButtonClick() {
        dismiss();
    }

    @OnClick(R.id.check_in_dia_close)
    public void onCloseButtonClick() {
        dismiss();
    }

    /**
     * Exp rewards put the amount into a format string, e.g. rewardNum 30 becomes "30". Coin
     * rewards use a plural resource where rewardNum both picks the form and fills it in, so 1 and
     * 30 can read differently.
     */
    private void initView() {
        if (isExpType) {
            itemIcon.setImageResource(R.drawable.img_check_in_exp);
            itemRewardIntro.setText(R.string.checkin_popup1);
            itemRewardNum.setText(getString(R.string.liveglobal_checkin_desc_exp, rewardNum + ""));
            itemRewardNum.setTextColor(getResources().getColor(R.color.green));

        } else {
            itemIcon.setImageResource(R.drawable.img_check_in_coin);
            itemRewardIntro.setText(R.string.checkin_popup2);
            itemRewardNum.setText(getResources().getQuantityString(R.plurals.liveglobal_checkin_desc_coin, rewardNum, rewardNum));
            itemRewardNum.setTextColor(getResources().getColor(R.color.yellow_05));
        }

        // The VIP mark is hidden with GONE, so it takes no layout space for non-VIP users.
        vipIcon.setVisibility(isVipUser ? View.VISIBLE : View.GONE);
        itemRewardContent.setText(R.string.checkin_description_yet);
    }
}
