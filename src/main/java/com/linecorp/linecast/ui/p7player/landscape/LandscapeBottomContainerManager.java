/*
 * Drives the landscape player's bottom bar. The constructor binds the views and watches the stable
 * toggle, and each click or toggle change is posted on the shared EventBus as a BottomEvent
 * carrying a BottomEventType code. updateBottomControls shows or hides the bar and picks which
 * buttons appear for the current mode.
 */
package com.linecorp.linecast.ui.p7player.landscape;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.linecorp.live.R;
import com.linecorp.linecast.ui.common.FastClickGuard;

import org.greenrobot.eventbus.EventBus;

public class LandscapeBottomContainerManager {
    @Bind({R.id.bottom_input_text})
    Button bottomInputView;
    @Bind({R.id.bottom_switch_screen_btn})
    Button bottomSwitchBtn;
    @Bind({R.id.bottom_chat_stable_btn})
    ToggleButton bottomStableBtn;
    /**
     * Records the toggle's last checked state so updateBottomControls can reapply it when the bar
     * is shown again.
     */
    public boolean stableChecked = false;
    private EventBus eventBus;
    private ViewGroup rootView;

    public static final class BottomEvent {
        public int type;

        // Event kinds posted on the bus, with their full list available from values().
        public static final class BottomEventType {
            public static final int FIRST_TYPE = 1;
            public static final int SCREEN_SWITCH = 2;
            public static final int COMMENT = 3;
            public static final int STABLE_ON = 4;
            public static final int STABLE_OFF = 5;
            public static final int LAST_TYPE = 6;
            private static final int[] VALUES = new int[]{FIRST_TYPE, SCREEN_SWITCH, COMMENT, STABLE_ON, STABLE_OFF, LAST_TYPE};

            /**
             * Returns a copy, so callers cannot change the shared VALUES array.
             */
            public static int[] values() {
                return (int[]) VALUES.clone();
            }

            protected BottomEventType() {
            }
        }

        private BottomEvent(int type) {
            this.type = type;
        }
    }

    @OnClick({2131427533})
    void onClickCommentView() {
        // A click the guard reports as fast posts nothing. The screen-switch handler below has no
        // such check.
        if (!FastClickGuard.isFastClick()) {
            this.eventBus.post(new BottomEvent(3));
        }
    }

    @OnClick({2131427539})
    void onClickScreenSwitchView() {
        this.eventBus.post(new BottomEvent(2));
    }

    public LandscapeBottomContainerManager(ViewGroup rootView, EventBus eventBus) {
        this.eventBus = eventBus;
        this.rootView = rootView;
        // Binding must come first, because bottomStableBtn stays null until ButterKnife fills it.
        ButterKnife.bind(this, rootView);
        this.bottomStableBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                LandscapeBottomContainerManager.this.stableChecked = isChecked;
                // Checked posts STABLE_ON (4) and unchecked posts STABLE_OFF (5).
                LandscapeBottomContainerManager.this.eventBus.post(new BottomEvent(isChecked ? 4 : 5));
            }
        });
    }

    public final void updateBottomControls(boolean showControl, boolean isLandscapeOfflive) {
        if (showControl) {
            this.rootView.setVisibility(View.VISIBLE);
            int i;
            // 8 is View.GONE and 0 is View.VISIBLE. With isLandscapeOfflive true, the input and
            // switch buttons show and the stable toggle is removed; with false it is the reverse.
            this.bottomStableBtn.setVisibility(isLandscapeOfflive ? 8 : 0);
            this.bottomInputView.setVisibility(isLandscapeOfflive ? 0 : 8);
            Button button = this.bottomSwitchBtn;
            if (isLandscapeOfflive) {
                i = 0;
            } else {
                i = 8;
            }
            button.setVisibility(i);
            // setChecked calls the listener only when the state changes, so an event is posted
            // only if stableChecked differs from the toggle.
            this.bottomStableBtn.setChecked(this.stableChecked);
            return;
        }
        // INVISIBLE hides the bar but keeps its layout space.
        this.rootView.setVisibility(View.INVISIBLE);
    }
}
