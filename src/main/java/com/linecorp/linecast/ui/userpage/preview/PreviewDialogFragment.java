/*
 * Shows an item preview in a full-screen, undimmed, transparent dialog. show replaces any open
 * preview and passes the item id as an argument. onCreateView builds a PreviewItemManager from
 * that id, and onStart picks a preview page for the manager's item type (entrance, frame or chat
 * message) and starts it. When no page can be built, an update notice is shown and the dialog
 * closes. The preview is stopped on onStop and again when the dialog is dismissed. Back, a tap on
 * the root view and the close button all dismiss it.
 */
package com.linecorp.linecast.ui.userpage.preview;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.p7model.enums.EntranceFormatType;
import com.linecorp.linecast.apiclient.p7model.enums.ItemType;
import com.linecorp.linecast.item.ItemManager;
import com.linecorp.linecast.item.model.EntranceViewModel;
import com.linecorp.linecast.logging.Logger;
import com.linecorp.linecast.p7chat.model.Payload;
import com.linecorp.linecast.p7chat.model.PayloadType;
import com.linecorp.linecast.p7chat.model.data.EntranceEffectData;
import com.linecorp.linecast.p7chat.model.data.User;
import com.linecorp.linecast.ui.P7BaseFragment;
import com.linecorp.linecast.ui.common.UiUtil;
import com.linecorp.live.R;

import java.util.HashMap;
import java.util.Map;

public class PreviewDialogFragment extends DialogFragment {
    /**
     * The tag under which a preview is added to the child fragment manager; show and
     * getCurrentFragment both rely on it to find an open preview.
     */
    private static final String TAG_INVENTORY_PREVIEW_MENU = "dialog_preview";
    public static final String TAG = "PreviewDialogFragment";

    private static final String TAG_PREVIEW_ITEM_METAVIEW = "item_meta_view";

    private long itemId;
    private PreviewItemManager previewItemManager;

    public static void show(P7BaseFragment fragment, long itemId) {
        // An item id of zero is ignored, so no dialog opens.
        if(itemId != 0) {
            PreviewDialogFragment previewDialogFragment = getCurrentFragment(fragment);
            // Only one preview is kept: an existing one under the same tag is dismissed before the
            // new one is added.
            if (previewDialogFragment != null) {
                Logger.log(TAG, "close previous fragment");
                previewDialogFragment.dismissAllowingStateLoss();
            }

            PreviewDialogFragment dialogFragment = new PreviewDialogFragment();
            Bundle arguments = new Bundle();
            // onCreateView reads the id back under this key; without arguments no
            // PreviewItemManager is created, and onStart does nothing.
            arguments.putLong(TAG_PREVIEW_ITEM_METAVIEW, itemId);
            dialogFragment.setArguments(arguments);
            dialogFragment.show(fragment.getChildFragmentManager(), TAG_INVENTORY_PREVIEW_MENU);
        }
    }

    public static PreviewDialogFragment getCurrentFragment(P7BaseFragment fragment)
    {
        return (PreviewDialogFragment) fragment.getChildFragmentManager().findFragmentByTag(TAG_INVENTORY_PREVIEW_MENU);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The no-title feature is requested before the layout is inflated, since a window feature
        // has to be requested before content is added.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        final View view = inflater.inflate(R.layout.fragment_preview_dialog, container, false);
        ButterKnife.bind(PreviewDialogFragment.this, view);

        Bundle bundle = this.getArguments();
        if(bundle != null) {
            this.itemId = bundle.getLong(TAG_PREVIEW_ITEM_METAVIEW);
            this.previewItemManager = new PreviewItemManager(this, this.itemId, view);
        }

        // A tap anywhere on the root view dismisses the preview.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                PreviewDialogFragment.this.dismissAllowingStateLoss();
            }
        });

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams windowParams= window .getAttributes();
        // A dim amount of zero keeps the screen behind the dialog undimmed, and the -1, -1 layout
        // is MATCH_PARENT in both directions.
        windowParams.dimAmount = 0.0f;
        window.setAttributes(windowParams);
        window.setLayout(-1, -1);

        if(this.previewItemManager != null)
        {
            PreviewItemManager previewItemManager = this.previewItemManager;
            DialogFragment dialogFragment = previewItemManager.dialog;
            ItemType itemType = previewItemManager.itemType;
            ViewGroup entrancePreviewGroup = previewItemManager.entrancePreviewGroup;
            ViewGroup framePreviewGroup = previewItemManager.framePreviewGroup;
            ViewGroup chatPreviewGroup = previewItemManager.chatPreviewGroup;
            long previewItemId = previewItemManager.itemId;
            boolean started = false;
            PreviewLifecycle page;

            // Each case sets page, or leaves it null when the item's view model is missing or the
            // type is not handled.
            switch (itemType) {
                case ENTRANCE: {
                    EntranceViewModel entranceModel = ItemManager.getInstance().getEntranceViewModel(previewItemId);
                    // A missing entrance model leaves no page, which leads to the update notice
                    // below.
                    if (entranceModel == null) {
                        page = null;
                        break;
                    }
                    // the simplest entrance format is shown as a chat line
                    if (entranceModel.getEntranceFormatType().equals(EntranceFormatType.ENTRANCE_FORMAT_1)) {
                        ChatPreviewPage chatPage = new ChatPreviewPage(chatPreviewGroup);
                        page = chatPage;
                        chatPage.setChatItem(previewItemId, false);
                        break;
                    }
                    // The richer entrance preview is set up only when the controller has an
                    // entrance item. It gets a payload for a User built from the session's display
                    // name and profile image, with the previewed item equipped as the entrance
                    // item.
                    EntrancePreviewController entrancePage = new EntrancePreviewController(entrancePreviewGroup);
                    if (entrancePage.entranceItem != null) {
                        EntranceViewModel entranceViewModel = ItemManager.getInstance().getEntranceViewModel(previewItemId);
                        User user = new User();
                        user.setDisplayName(LineCastApp.getSession().getUserName());
                        Map<String, Long> equipItem = new HashMap<>();
                        // The user's equip map holds a single entry from the entrance key to the
                        // previewed item's id.
                        equipItem.put(User.Companion.getEntranceItemId(), entranceViewModel.getItemMetaView().getItemId());
                        user.setEquipItem(equipItem);
                        user.setProfileImagePath(LineCastApp.getSession().getProfileImageUrl());
                        EntranceEffectData effectData = new EntranceEffectData(user);
                        entrancePage.payload = new Payload<>(PayloadType.entrance, effectData);
                        entrancePage.entranceItem.setSourceId(LineCastApp.getSession().getProfileImageUrl());
                        // Clicking the entrance item goes through EntranceItemDismissListener with
                        // the manager's dialog.
                        entrancePage.entranceItem.setClickListener(new EntranceItemDismissListener(entrancePage, dialogFragment));
                    }
                    page = entrancePage;
                    break;
                }
                case FRAME:
                    // The frame model is looked up twice: once to check that it exists, then again
                    // to give it to the controller.
                    if (ItemManager.getInstance().getFrameViewModel(previewItemId) != null) {
                        FramePreviewController framePage = new FramePreviewController(framePreviewGroup);
                        page = framePage;
                        framePage.frameModel = ItemManager.getInstance().getFrameViewModel(previewItemId);
                        break;
                    }
                    page = null;
                    break;
                case CHAT_MESSAGE:
                    // Chat-message items are shown as greeting lines, which use the user's
                    // equipped frame in the badge.
                    if (ItemManager.getInstance().getChatViewModel(previewItemId) != null) {
                        ChatPreviewPage chatPage = new ChatPreviewPage(chatPreviewGroup);
                        page = chatPage;
                        chatPage.setChatItem(previewItemId, true);
                        break;
                    }
                    page = null;
                    break;
                // Other item types get no page.
                default:
                    page = null;
                    break;
            }

            previewItemManager.preview = page;
            // The chosen page is stored on the manager before it starts, so stopPreview can reach
            // it later.
            if (previewItemManager.preview != null) {
                previewItemManager.preview.start();
                started = true;
            }
            // nothing this app version can preview
            if (!started) {
                showUpgradeToast();
                dismissAllowingStateLoss();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The preview is stopped whenever the fragment stops, whether or not the dialog was
        // dismissed.
        if(this.previewItemManager != null)
            this.previewItemManager.stopPreview();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        // A ColorDrawable of 0 is fully transparent, so only the inflated layout is visible.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        params.gravity = Gravity.CENTER;
        getDialog().getWindow().setAttributes(params);
        // Touches outside the dialog cancel it; the dismiss listener below then stops the preview
        // as well.
        getDialog().setCanceledOnTouchOutside(true);
        getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (PreviewDialogFragment.this.previewItemManager != null)
                    PreviewDialogFragment.this.previewItemManager.stopPreview();
            }
        });

        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Both the down and up events of Back are consumed, but the dialog is dismissed
                // only on up, so one press dismisses it once.
                if(keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        PreviewDialogFragment.this.dismissAllowingStateLoss();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onDestroyView() {
        // Views are unbound before the superclass tears the view down.
        ButterKnife.unbind(this);
        super.onDestroyView();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @OnClick(R.id.close_btn)
    public void onCloseButtonClick() {
        this.dismissAllowingStateLoss();
    }

    private void showUpgradeToast() {
        UiUtil.showUpdateNotice(getActivity());
    }
}
