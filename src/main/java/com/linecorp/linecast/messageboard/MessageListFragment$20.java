/*
 * Handles a choice from the action menu shown for a message together with its source. The menu is
 * closed first, then the item id picks the action: 0 goes to access$5300, 1 copies the message
 * text to the system clipboard, and 2 opens a report dialog. Unknown ids do nothing.
 */
package com.linecorp.linecast.messageboard;

import android.content.ClipData;
import android.content.ClipboardManager;

import com.linecorp.linecast.messageboard.menu.MenuPopup;
import com.linecorp.linecast.messageboard.report.MessageReporter;
import com.linecorp.linecast.messageboard.report.ReportTask;
import com.linecorp.linecast.ui.common.DialogHelper;
import com.linecorp.live.R;

final class MessageListFragment$20 implements MenuPopup.ItemClickListener {
    final MessageItem val$comment;
    final MessageListFragment fragment;
    final MessageItem.MessageSource val$source;

    MessageListFragment$20(MessageListFragment messageListFragment, MessageItem messageItem, MessageItem.MessageSource messageSource) {
        this.fragment = messageListFragment;
        this.val$comment = messageItem;
        this.val$source = messageSource;
    }

    @Override
    public final void onItemClick(MenuPopup.MenuItem menuItem) {
        // actionMenu may already be null; the dismiss and access$4500 pair only runs while a menu
        // is still held.
        if (this.fragment.actionMenu != null) {
            this.fragment.actionMenu.dismiss();
            MessageListFragment.access$4500(this.fragment);
        }
        switch (menuItem.id) {
            case 0:
                MessageListFragment.access$5300(this.fragment, this.val$comment);
                return;
            case 1:
                String text = this.val$source.getComment().getText();
                ((ClipboardManager) this.fragment.getContext().getSystemService("clipboard")).setPrimaryClip(ClipData.newPlainText(text, text));
                return;
            case 2:
                // Each ReportTask pairs a label resource with a reason code and shares one
                // reporter. The last entry, the cancel label, carries a null code. The dialog that
                // is shown is stored on reporter.dialog.
                MessageReporter reporter = new MessageReporter(this.fragment.boardState, this.val$source);
                reporter.dialog = DialogHelper.show(this.fragment.getContext(), new ReportTask(R.string.liveglobal_reportmessage_button_pornography, "RR01", reporter), new ReportTask(R.string.liveglobal_reportmessage_button_harassment, "RR02", reporter), new ReportTask(R.string.liveglobal_reportmessage_button_selfharm, "RR03", reporter), new ReportTask(R.string.liveglobal_reportmessage_button_violence, "RR04", reporter), new ReportTask(R.string.common_report_reason_rr05, "RR05", reporter), new ReportTask(R.string.liveglobal_reportmessage_button_scam, "RR06", reporter), new ReportTask(R.string.liveglobal_reportmessage_button_rightsinfringement, "RR07", reporter), new ReportTask(R.string.liveglobal_reportmessage_button_other, "RR99", reporter), new ReportTask(R.string.linelivede_deleteaccount_button_cancel, null, reporter));
                return;
            default:
                return;
        }
    }
}
