/*
 * Replays one entrance effect in a loop for preview. show posts a runnable that enqueues the
 * payload into EntranceEffectPlayManager and reposts itself every 3000 ms, and hide removes it.
 * PreviewDialogFragment sets the payload and the manager's click listener after construction and
 * before show.
 */
package com.linecorp.linecast.ui.userpage.preview;

import android.os.Handler;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.linecorp.linecast.item.entrance.EntranceEffectPlayManager;
import com.linecorp.linecast.p7chat.model.Payload;
import com.linecorp.linecast.p7chat.model.data.EntranceEffectData;
import com.linecorp.linecast.ui.common.DialogHelper;
import com.linecorp.live.R;

public final class EntrancePreview implements PreviewPresenter {

    EntranceEffectPlayManager effectItem;
    Payload<EntranceEffectData> payload;
    /**
     * Tied to the looper of the thread that builds this object, so the runnable runs on that
     * thread.
     */
    Handler handler = new Handler();
    /**
     * The first run happens as soon as show is called, then one every 3 seconds, until hide
     * removes the pending callback.
     */
    private Runnable pushRunnable = new Runnable() {
        @Override
        public void run() {
            effectItem.enqueue(payload);
            handler.postDelayed(this, 3000);
        }
    };

    private ViewGroup rootView;
    private ViewGroup format2Container;
    private ViewGroup format3Container;
    private ViewGroup format4Container;
    private ViewGroup format5Container;

    public EntrancePreview(ViewGroup container) {
        rootView = container;
        if (effectItem == null) {
            effectItem = new EntranceEffectPlayManager();
        }

        format2Container = (ViewGroup) rootView.findViewById(R.id.entrance_effect_item_format2);
        format3Container = (ViewGroup) rootView.findViewById(R.id.entrance_effect_item_format3);
        format4Container = (ViewGroup) rootView.findViewById(R.id.entrance_effect_item_format4);
        format5Container = (ViewGroup) rootView.findViewById(R.id.entrance_effect_item_format5);
        // The containers are centred and sized to their content. Format5 gets its own params
        // with a 100dp bottom margin.
        final FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        format2Container.setLayoutParams(lp);
        format3Container.setLayoutParams(lp);
        format4Container.setLayoutParams(lp);
        final FrameLayout.LayoutParams lp5 = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        lp5.bottomMargin = DialogHelper.dpToPx(100);
        format5Container.setLayoutParams(lp5);
        // Binds the play manager to the container tree after the layout params are in place.
        effectItem.bindView(rootView);
    }

    @Override
    public void show() {
        handler.post(pushRunnable);
    }

    @Override
    public void hide() {
        handler.removeCallbacks(pushRunnable);
    }

}
