/*
 * Renders a chat list row that reports a lost connection and offers a reconnect button. The
 * factory inflates the row and wires the button once. Each bind call stores the retry type that
 * the next click hands to the listener.
 */
package com.linecorp.linecast.p7chat.viewholders;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.linecorp.linecast.p7chat.ChatErrors;
import com.linecorp.linecast.p7chat.MessageClickListener;
import com.linecorp.live.R;

public final class DisconnectedLogViewHolder extends RecyclerView.ViewHolder {
  private TextView errorMessageView;
  private Button reconnectButton;

  /**
   * Set by the latest bind call and null before it, this is the value a click forwards.
   */
  private ChatErrors.RetryType log;

  private DisconnectedLogViewHolder(View itemView, final MessageClickListener listener) {
    super(itemView);

    errorMessageView = (TextView) itemView.findViewById(R.id.chat_error_message);
    reconnectButton = (Button) itemView.findViewById(R.id.reconnect_button);
    reconnectButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // With a null listener the button still shows but a click does nothing.
        if ((listener != null)) {
          listener.onClickRetryButton(log);
        }
      }
    });
  }

  public static DisconnectedLogViewHolder create(ViewGroup parent, MessageClickListener listener) {
    // Passing false for attachToRoot leaves it to the RecyclerView to add the row to its parent.
    View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_disconnected_log, parent, false);
    return new DisconnectedLogViewHolder(itemView, listener);
  }

  public void bind(ChatErrors.RetryType log) {
    this.log = log;

    // every retry type shows the same message
    errorMessageView.setText(R.string.recording_error_comment);
    reconnectButton.setVisibility(View.VISIBLE);
  }
}
