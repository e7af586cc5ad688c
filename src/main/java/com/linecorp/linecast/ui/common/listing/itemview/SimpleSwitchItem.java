/*
 * A list row with a label and an on/off switch whose checked state lives in a SwitchState object
 * owned by the item, not the view, so the state outlives view recycling. create builds the item
 * and seeds the state as unchecked. bind copies the text and state into the row. On each tap, bind
 * copies the switch's new value back into the state and, when a bus is present, posts a
 * SwitchChangeEvent carrying that same state object.
 */
package com.linecorp.linecast.ui.common.listing.itemview;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.linecorp.linecast.ui.common.listing.ItemView;
import com.linecorp.linecast.ui.common.listing.RecyclerItemViewMarker;
import com.linecorp.live.R;

import org.greenrobot.eventbus.EventBus;

@RecyclerItemViewMarker(layoutId = R.layout.item_simple_switch, holderClass = SimpleSwitchItem.LocalViewHolder.class)
public final class SimpleSwitchItem implements ItemView {
    @NonNull private String text;
    @NonNull SwitchState state;
    @Nullable EventBus eventBus;

    @Override
    public final void bind(RecyclerView.ViewHolder viewHolder) {
        LocalViewHolder holder = (LocalViewHolder) viewHolder;
        holder.textView.setText(text);
        holder.switchView.setChecked(state.checked);
        holder.switchView.setOnClickListener(v -> {
            // The click listener runs after the tap has toggled the switch, so this stores the
            // value the user now sees.
            setChecked(holder.switchView.isChecked());
            if (null != eventBus) {
                // The event holds the state object itself, so a listener that keeps it sees later
                // changes, while checked holds the value at posting time.
                eventBus.post(new SwitchChangeEvent(state, state.checked));
            }
        });
        // Consume drag moves so the switch only toggles on a tap
        holder.switchView.setOnTouchListener((v, event) -> (event.getActionMasked() == MotionEvent.ACTION_MOVE));
    }

    private SimpleSwitchItem(@NonNull String text, @Nullable EventBus eventBus) {
        this.text = text;
        this.eventBus = eventBus;
    }

    public static SimpleSwitchItem create(@NonNull String text, @Nullable EventBus eventBus) {
        SimpleSwitchItem item = new SimpleSwitchItem(text, eventBus);
        // With state still null, this call creates the first SwitchState, which bind relies on
        // being non-null.
        item.setChecked(false);
        return item;
    }

    public final void setChecked(boolean checked) {
        // Only the first call creates the state; later calls update the same object, so events
        // already posted keep pointing at the current state.
        if (null == state) {
            state = new SwitchState(checked);
            return;
        }
        state.setChecked(checked);
    }

    public static final class SwitchState {
        public boolean checked = false;
        public boolean enabled = true;

        public SwitchState(boolean checked) {
            this.setChecked(checked);
            this.setEnabled(true);
        }

        public final void setChecked(boolean checked) {
            this.checked = checked;
        }

        public final void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }
    }

    public static final class SwitchChangeEvent {
        @NonNull public final SwitchState state;
        public final boolean checked;

        SwitchChangeEvent(SwitchState state, boolean checked) {
            this.checked = checked;
            this.state = state;
        }
    }

    public static class LocalViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.simple_text) TextView textView;
        @Bind(R.id.simple_switch) SwitchCompat switchView;

        public LocalViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
