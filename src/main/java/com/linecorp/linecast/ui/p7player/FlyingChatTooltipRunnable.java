/*
 * Shows the flying chat tooltip next to the comment input's message type toggle and wires up what
 * releases the gradation helper. It first releases any existing helper and skips the rest if the
 * toggle is present but hidden. It then builds a tooltip kept in the fragment's bottomSheetHandle
 * field, which its dismiss listener clears, and records the tooltip as shown in preferences.
 * Finally it attaches a text watcher that releases the helper on any edit, and a layout listener
 * on the gradation group that reports bounds changes to the fragment.
 */
package com.linecorp.linecast.ui.p7player;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.linecorp.linecast.ui.common.tooltip.TooltipManager;
import com.linecorp.linecast.ui.common.tooltip.TooltipPopup;
import com.linecorp.linecast.util.AppPrefs;
import com.linecorp.live.R;

final class FlyingChatTooltipRunnable implements Runnable {
    final PlayerFragment playerFragment;

    FlyingChatTooltipRunnable(PlayerFragment playerFragment) {
        this.playerFragment = playerFragment;
    }

    @Override
    public void run() {
        playerFragment.releaseGradationHelper();
        // This returns when the input view is missing, or when the toggle exists and is not
        // visible. A null toggle falls through.
        if ((playerFragment.commentInputView == null) || ((playerFragment.commentInputView.getMessageTypeToggleButton() != null) && (playerFragment.commentInputView.getMessageTypeToggleButton().getVisibility() != View.VISIBLE))) {
            return; // 안 보이는 툴팁은 avoid
        }
        // An offset of 11 places the tooltip relative to the toggle it is anchored to.
        playerFragment.bottomSheetHandle = new TooltipPopup();
        playerFragment.bottomSheetHandle.offset = 11;
        playerFragment.bottomSheetHandle.offset = 11;
        playerFragment.bottomSheetHandle.text = playerFragment.getString(R.string.liveglobal_chat_buttontoast_tapflyingchat);
        playerFragment.bottomSheetHandle.listener = new TooltipPopup.DismissListener() {
            @Override
            public void onDismiss() {
                // Clearing the field after dismissal makes TooltipUpdateRunnable skip updates once
                // the tooltip is gone.
                playerFragment.bottomSheetHandle = null;
            }
        };
        playerFragment.bottomSheetHandle.show((ViewGroup) playerFragment.contentView, playerFragment.commentInputView.getMessageTypeToggleButton(), TooltipManager.TooltipType.OTHER, false);
        playerFragment.getContext();
        // The flag is stored under the key flying right after showing, so the tooltip counts as
        // seen even if it is dismissed at once.
        AppPrefs.markTooltipShown("flying");

        EditText text = playerFragment.commentInputView.getEditText();
        if (text != null) {
            text.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    playerFragment.releaseGradationHelper();
                }
            });
        }

        playerFragment.gradationLayoutListener = new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // onLayoutChange can fire for layouts that leave the bounds unchanged. Those are
                // filtered out, so the tooltip is re-shown only when the group actually moves or
                // resizes.
                if ((left != oldLeft) || (top != oldTop) || (right != oldRight) || (bottom != oldBottom)) {
                    PlayerFragment.reshowTooltip(playerFragment);
                }
            }
        };
        // The listener is stored in a fragment field before it is registered, so the fragment
        // holds the same reference that was added.
        playerFragment.gradationGroup.addOnLayoutChangeListener(playerFragment.gradationLayoutListener);
    }
}
