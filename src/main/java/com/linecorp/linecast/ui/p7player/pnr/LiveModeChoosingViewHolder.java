/*
 * Shows one live-mode option as a page in a RecyclePagerAdapter. The constructor binds modeBtn
 * once. Each bind call casts its object to LiveMode and picks one of three description strings.
 */
package com.linecorp.linecast.ui.p7player.pnr;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.linecorp.linecast.apiclient.p7model.enums.LiveMode;
import com.linecorp.linecast.ui.common.pager.RecyclePagerAdapter;
import com.linecorp.live.R;

public class LiveModeChoosingViewHolder extends RecyclePagerAdapter.PageHolder<Object> {

    private View rootView;
    @Bind(R.id.mode_value) TextView modeBtn;

    public LiveModeChoosingViewHolder(View itemView) {
        super(itemView);
        rootView = itemView;
        ButterKnife.bind(this, rootView);
    }

    @Override
    public final void bind(Object obj) {

        LiveMode mode = (LiveMode) obj;

        // AUDIO and MULTI_AUDIO each get their own description. Any other value, including null,
        // falls through to the standard-mode text.
        final  String text = (mode == LiveMode.AUDIO) ?
                modeBtn.getContext().getString(R.string.liveglobal_startstream_desc_audioonly) :
                (mode == LiveMode.MULTI_AUDIO) ?
                modeBtn.getContext().getString(R.string.liveglobal_startstream_desc_audiopanel) :
                modeBtn.getContext().getString(R.string.liveglobal_startstream_desc_standardmode);
        modeBtn.setText(text);

        // The listener returns true for every touch that reaches the page root, so those touches
        // are consumed here. Each bind installs a new listener that replaces the previous one.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }
}
