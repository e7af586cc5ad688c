/*
 * Menu window that lets the user pick one of three poll kinds, or close. Each pick posts its
 * selection message to the manager's eventBus when there is one. It then asks the manager to show
 * that category's CREATE window, using the PollWindowFactory keys general, like and yesno. show
 * posts POLL_MENU_SHOWN before PollSuperFragment.show places the menu in the shared dialog.
 */
package com.linecorp.linecast.ui.poll.windows;

import com.linecorp.linecast.ui.poll.windows.PollWindowManager.PollMessage;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.linecorp.live.R;

/**
 * 寶盒選單
 */
public class PollMenuPollWindow extends PollSuperFragment {

    public static final String DIALOG_TAG_POLL = "dialog_poll";


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_poll_menu;
    }

    @Bind(R.id.yes_no_poll)
    ImageView yesNoPoll;
    @Bind(R.id.like_poll)
    ImageView likePoll;
    @Bind(R.id.general_poll)
    ImageView generalPoll;
    @Bind(R.id.close)
    ImageView close;
    @Bind(R.id.poll_title)
    TextView titleView;

    /**
     * Delegates to PollSuperFragment, which inflates getLayoutId and binds the annotated views.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @OnClick(R.id.general_poll)
    protected void onClickGeneral(View view) {
        // The eventBus check guards only the message; showPollWindow runs even without a bus, but
        // pollWindowManager itself must have been set by show.
        if (this.pollWindowManager.eventBus != null) {
            pollWindowManager.eventBus.post(new PollMessage(PollMessage.MessageType.GENERAL_POLL_SELECTED));
        }
        pollWindowManager.showPollWindow("general", "CREATE");
    }

    @OnClick(R.id.like_poll)
    protected void onClickLike(View view) {
        if (this.pollWindowManager.eventBus != null) {
            pollWindowManager.eventBus.post(new PollMessage(PollMessage.MessageType.LIKE_POLL_SELECTED));
        }
        pollWindowManager.showPollWindow("like", "CREATE");
    }

    @OnClick(R.id.yes_no_poll)
    protected void onClickYesNo(View view) {
        if (this.pollWindowManager.eventBus != null) {
            pollWindowManager.eventBus.post(new PollMessage(PollMessage.MessageType.YES_NO_POLL_SELECTED));
        }
        pollWindowManager.showPollWindow("yesno", "CREATE");
    }

    @OnClick(R.id.close)
    protected void onClickClose(View view) {
        // Closing goes through the manager rather than calling close on this window directly.
        pollWindowManager.closeCurrentWindow();
    }


    @Override
    public PollWindow show(PollWindowManager pollWindowManager) {
        if (pollWindowManager.eventBus != null) {
            pollWindowManager.eventBus.post(new PollMessage(PollMessage.MessageType.POLL_MENU_SHOWN));
        }
        return super.show(pollWindowManager);
    }
}
