/*
 * Reacts to a choice in the action menu for a message whose source is captured. It first dismisses
 * the fragment's actionMenu, if one is set, and calls access$5400. It then branches on the action
 * number: 0 passes the item to access$3400, 1 copies the message text to the clipboard, 2 opens a
 * report-reason dialog, and any other value does nothing.
 */
package com.linecorp.linecast.messageboard;

import android.content.ClipData;
import android.content.ClipboardManager;

import com.linecorp.linecast.messageboard.menu.MessageMenu;
import com.linecorp.linecast.messageboard.report.ReportMessageHandler;
import com.linecorp.linecast.messageboard.report.ReportReasonItem;
import com.linecorp.linecast.ui.common.ActionDialogs;
import com.linecorp.live.R;

final class MessageListFragmentClosure20 implements MessageMenu.MessageMenuItemListener
{
    final MessageListFragment owner;
    final 
    MessageItem item;
    /**
     * Supplies the comment text for copying and the message passed to ReportMessageHandler.
     */
    final 
    MessageItem.MessageBoardSource source;
    
    MessageListFragmentClosure20(final MessageListFragment fragment, final MessageItem item, final MessageItem.MessageBoardSource source) {
        this.owner = fragment;
        this.item = item;
        this.source = source;
    }
    
    @Override
    public final void onItemSelected(final MessageMenu.SelectedMenuItem selectedMenuItem) {
        // If actionMenu is null, both the dismiss and the access$5400 call are skipped, but the
        // chosen action below still runs.
        if (this.owner.actionMenu != null) {
            this.owner.actionMenu.dismiss();
            MessageListFragment.access$5400(this.owner);
        }
        switch (selectedMenuItem.action) {
            case 0: {
                MessageListFragment.access$3400(this.owner, this.item);
                break;
            }
            case 1: {
                // copy the message text to the clipboard
                final String text = this.source.getComment().getText();
                ((ClipboardManager)this.owner.getContext().getSystemService("clipboard")).setPrimaryClip(ClipData.newPlainText(text, text));
                break;
            }
            case 2: {
                // One handler is the callback for every reason row, and the dialog that
                // ActionDialogs.show returns is stored in the handler's dialog field.
                final ReportMessageHandler callback = new ReportMessageHandler(this.owner.boardState, this.source);
                // Nine rows appear in this order: eight pair a string resource with a reason code
                // (RR01 to RR07, then RR99), and the last pairs a cancel label with a null code.
                callback.dialog = ActionDialogs.show(this.owner.getContext(), new ReportReasonItem(R.string.liveglobal_reportmessage_button_pornography, "RR01", callback), new ReportReasonItem(R.string.liveglobal_reportmessage_button_harassment, "RR02", callback), new ReportReasonItem(R.string.liveglobal_reportmessage_button_selfharm, "RR03", callback), new ReportReasonItem(R.string.liveglobal_reportmessage_button_violence, "RR04", callback), new ReportReasonItem(R.string.common_report_reason_rr05, "RR05", callback), new ReportReasonItem(R.string.liveglobal_reportmessage_button_scam, "RR06", callback), new ReportReasonItem(R.string.liveglobal_reportmessage_button_rightsinfringement, "RR07", callback), new ReportReasonItem(R.string.liveglobal_reportmessage_button_other, "RR99", callback), new ReportReasonItem(R.string.linelivede_deleteaccount_button_cancel, null, callback));
                break;
            }
            default:
                break;
        }
    }
}
