/*
 * Connects the landscape bottom bar's layout views to LandscapeBottomContainerManager. bind looks
 * up each required view in the given source, casts it into the manager's package-visible field,
 * and attaches debounced listeners that call the manager's comment and screen-switch handlers.
 * unbind clears the three view references.
 */
package com.linecorp.linecast.ui.p7player.landscape;

import android.view.View;
import android.widget.Button;
import android.widget.ToggleButton;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.linecorp.live.R;

public class LandscapeBottomContainerManager$$ViewBinder<T extends LandscapeBottomContainerManager> implements ButterKnife.ViewBinder<T> {

    /**
     * Forwards debounced clicks on the comment button to the manager's onClickCommentView, keeping
     * a reference to the manager for as long as the listener lives.
     */
    static class CommentClickListener extends DebouncingOnClickListener {
        final LandscapeBottomContainerManager target;

        CommentClickListener(LandscapeBottomContainerManager landscapeBottomContainerManager) {
            this.target = landscapeBottomContainerManager;
        }

        @Override
        public final void doClick(View view) {
            this.target.onClickCommentView();
        }
    }

    static class ScreenSwitchClickListener extends DebouncingOnClickListener {
        final LandscapeBottomContainerManager target;

        ScreenSwitchClickListener(LandscapeBottomContainerManager landscapeBottomContainerManager) {
            this.target = landscapeBottomContainerManager;
        }

        @Override
        public final void doClick(View view) {
            this.target.onClickScreenSwitchView();
        }
    }

    @Override
    public void bind(ButterKnife.Finder finder, T t, Object obj) {
        // The description string goes into findRequiredView's failure message if the id is absent
        // from the layout.
        View view = (View) finder.findRequiredView(obj, R.id.bottom_input_text, "field 'bottomInputView' and method 'onClickCommentView'");
        t.bottomInputView = (Button) finder.castView(view, R.id.bottom_input_text, "field 'bottomInputView'");
        view.setOnClickListener(new CommentClickListener(t));
        view = (View) finder.findRequiredView(obj, R.id.bottom_switch_screen_btn, "field 'bottomSwitchBtn' and method 'onClickScreenSwitchView'");
        t.bottomSwitchBtn = (Button) finder.castView(view, R.id.bottom_switch_screen_btn, "field 'bottomSwitchBtn'");
        view.setOnClickListener(new ScreenSwitchClickListener(t));
        // The stable toggle gets no listener here; the manager attaches its own checked-change
        // listener after binding.
        t.bottomStableBtn = (ToggleButton) finder.castView((View) finder.findRequiredView(obj, R.id.bottom_chat_stable_btn, "field 'bottomStableBtn'"), R.id.bottom_chat_stable_btn, "field 'bottomStableBtn'");
    }

    @Override
    public void unbind(T t) {
        t.bottomInputView = null;
        t.bottomSwitchBtn = null;
        t.bottomStableBtn = null;
    }
}
