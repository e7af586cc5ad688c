/*
 * A checkbox preference that shows or hides a new icon beside its title, driven by the newState
 * flag. onBindViewHolder caches the icon, title and container views and applies the flag.
 * setNewState can change the flag later and applies it at once if views are bound. After each
 * change it waits for the next layout, then caps the title width so the title leaves room for the
 * icon.
 */
package com.linecorp.linecast.ui.setting.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.preference.CheckBoxPreference;
import androidx.preference.PreferenceViewHolder;

import com.linecorp.live.R;

public class NewStateCheckBoxPreference extends CheckBoxPreference implements NewStateAware {
    protected View container;
    protected ImageView newIcon;
    /**
     * May be set before binding. updateNewIcon does nothing until newIcon is found, and binding
     * then applies the stored flag.
     */
    protected boolean newState;
    protected TextView titleView;

    public NewStateCheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.newState = false;
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        this.newIcon = (ImageView)holder.findViewById(R.id.new_icon);
        this.titleView = (TextView)holder.findViewById(android.R.id.title);
        this.container = holder.findViewById(R.id.container);
        this.updateNewIcon();
    }

    @Override
    public final void setNewState(boolean newState) {
        this.newState = newState;
        this.updateNewIcon();
    }

    private void updateNewIcon() {
        if(this.newIcon == null) {
            return;
        }

        // 0 and 8 are View.VISIBLE and View.GONE.
        int visibility = this.newState ? 0 : 8;
        this.newIcon.setVisibility(visibility);
        if(this.titleView != null) {
            if(this.container != null) {
                // Measured widths are known only after layout, so the width is set in a one-shot
                // global layout listener that removes itself on its first call.
                this.titleView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public final void onGlobalLayout() {
                        NewStateCheckBoxPreference.this.titleView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                        if(NewStateCheckBoxPreference.this.newState) {
                            // Reads newState when layout runs, not when the listener was added.
                            // For example, a 300 px container with a 24 px icon limits the title
                            // to 276 px.
                            int maxWidth = NewStateCheckBoxPreference.this.container.getMeasuredWidth() - NewStateCheckBoxPreference.this.newIcon.getMeasuredWidth();
                            NewStateCheckBoxPreference.this.titleView.setMaxWidth(maxWidth);
                            return;
                        }

                        NewStateCheckBoxPreference.this.titleView.setMaxWidth(NewStateCheckBoxPreference.this.container.getMeasuredWidth());
                    }
                });
                return;
            }
        }
    }
}
