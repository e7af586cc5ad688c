/*
 * A plain preference with the same new-icon switch as NewStateCheckBoxPreference, but without the
 * title width adjustment. Binding caches the icon and applies newState, and once bound,
 * setNewState updates the icon right away.
 */
package com.linecorp.linecast.ui.setting.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.linecorp.live.R;

public class NewStatePreference extends Preference implements NewStateAware {
    protected ImageView newIcon;
    protected boolean newState;

    public NewStatePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.newState = false;
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        this.newIcon = (ImageView)holder.findViewById(R.id.new_icon);
        this.updateNewIcon();
    }

    @Override
    public final void setNewState(boolean newState) {
        this.newState = newState;
        this.updateNewIcon();
    }

    private void updateNewIcon() {
        // Before the first bind there is no icon yet; the stored flag is applied at bind time.
        if(this.newIcon == null) {
            return;
        }

        int visibility = this.newState ? 0 : 8;
        this.newIcon.setVisibility(visibility);
    }
}
