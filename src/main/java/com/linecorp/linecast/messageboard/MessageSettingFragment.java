/*
 * newInstance packs the board's chat flag, room id and whether the board has messages into the
 * arguments, and onCreateView reads them back to build a vertical layout in code. That layout
 * holds a chat switch and a delete-all button. Toggling the switch calls updateUseChat, which
 * sends the new value and locks the switch until the server answers; confirming the delete dialog
 * calls deleteAll. Both requests go through TokenRefresher with ApiCallback3 callbacks bound to
 * this fragment, and both use the roomId read in onCreateView.
 */
package com.linecorp.linecast.messageboard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.api.P7MessageApi;
import com.linecorp.linecast.apiclient.callback.ApiCallback3;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiservice.TokenRefresher;
import com.linecorp.linecast.messageboard.model.DeleteCommentAllRequest;
import com.linecorp.linecast.messageboard.model.MessageSetting;
import com.linecorp.linecast.messageboard.model.UpdateSettingRequest;
import com.linecorp.linecast.ui.BaseFragment;
import com.linecorp.linecast.ui.common.DialogHelper;
import com.linecorp.live.R;

import org.greenrobot.eventbus.EventBus;

/**
 * The board owner's settings: whether the board takes chat, and deleting every message on it.
 * A finished delete-all is posted as a SettingEvent so the open board clears its list.
 */
public class MessageSettingFragment extends BaseFragment {
    private static final String ARG_USE_CHAT = "arg_use_chat";
    private static final String ARG_ROOM_ID = "arg_room_id";
    private static final String ARG_EMPTY = "arg_empty";

    /**
     * Posted on the default EventBus by deleteAll, true on success and false on failure, so
     * subscribers learn the outcome either way.
     */
    public static final class SettingEvent {
        public final boolean succeeded;

        public SettingEvent(boolean succeeded) {
            this.succeeded = succeeded;
        }
    }

    public static MessageSettingFragment newInstance(MessageSetting setting, String roomId, boolean empty) {
        MessageSettingFragment fragment = new MessageSettingFragment();
        Bundle args = new Bundle();
        // A null setting is stored as chat off, so the switch starts unchecked.
        args.putBoolean(ARG_USE_CHAT, setting != null && setting.isUseChat());
        args.putString(ARG_ROOM_ID, roomId);
        args.putBoolean(ARG_EMPTY, empty);
        fragment.setArguments(args);
        return fragment;
    }

    private String roomId;
    /**
     * True while a chat-setting request is in flight; it guards updateUseChat against overlapping
     * requests.
     */
    private boolean updating;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Assumes the fragment was made by newInstance; without arguments getArguments returns
        // null and this line throws.
        roomId = args.getString(ARG_ROOM_ID);

        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);

        final SwitchCompat useChat = new SwitchCompat(getContext());
        useChat.setText(R.string.messageboard_setting_use_chat);
        // Set before the listener is attached, so restoring the stored value sends no request.
        useChat.setChecked(args.getBoolean(ARG_USE_CHAT));
        useChat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateUseChat(useChat, isChecked);
            }
        });
        root.addView(useChat);

        final Button deleteAll = new Button(getContext());
        deleteAll.setText(R.string.messageboard_setting_delete_all);
        // With no messages on the board there is nothing to delete, so the button starts disabled.
        deleteAll.setEnabled(!args.getBoolean(ARG_EMPTY));
        deleteAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the confirm action runs deleteAll; the cancel action is null, so declining
                // sends nothing.
                DialogHelper.showConfirmDialog(getContext(), getString(R.string.messageboard_setting_delete_all_confirm),
                        new Runnable() {
                            @Override
                            public void run() {
                                deleteAll(deleteAll);
                            }
                        }, null);
            }
        });
        root.addView(deleteAll);
        return root;
    }

    private void updateUseChat(final SwitchCompat useChat, final boolean enabled) {
        // A toggle while a request is pending is ignored, which also swallows the change event
        // raised when onFailure resets the switch.
        if (updating) {
            return;
        }
        updating = true;
        useChat.setEnabled(false);
        ApiCallback3<ResultContainer> callback = new ApiCallback3<ResultContainer>(this) {
            @Override
            public void onSuccessWithValidLifecycle(ResultContainer result) {
                updating = false;
                useChat.setEnabled(true);
            }

            @Override
            public void onFailure(Throwable error) {
                super.onFailure(error);
                // the switch goes back to what the server still has
                useChat.setChecked(!enabled);
                // Cleared only after setChecked, so the listener call that setChecked triggers
                // hits the guard in updateUseChat and no request is sent to undo the reset.
                updating = false;
                useChat.setEnabled(true);
            }
        };
        // Switching on sends UpdateSettingRequest(roomId, true); if that fails, the switch is set
        // back to off.
        TokenRefresher.getInstance().execute(
                LineCastApp.getService(P7MessageApi.class).updateMessageSetting(new UpdateSettingRequest(roomId, enabled)),
                callback, false);
    }

    private void deleteAll(final Button deleteAll) {
        ApiCallback3<ResultContainer> callback = new ApiCallback3<ResultContainer>(this) {
            @Override
            public void onSuccessWithValidLifecycle(ResultContainer result) {
                // The board is empty now, so the button is disabled, just as onCreateView does for
                // an empty board.
                deleteAll.setEnabled(false);
                EventBus.getDefault().post(new SettingEvent(true));
            }

            @Override
            public void onFailure(Throwable error) {
                super.onFailure(error);
                EventBus.getDefault().post(new SettingEvent(false));
            }
        };
        // The delete is sent for this room with the signed-in user's id from the session.
        TokenRefresher.getInstance().execute(
                LineCastApp.getService(P7MessageApi.class).deleteCommentAll(
                        new DeleteCommentAllRequest(roomId, LineCastApp.getSession().getUserId())),
                callback, false);
    }
}
