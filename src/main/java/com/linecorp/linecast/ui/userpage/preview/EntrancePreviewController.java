package com.linecorp.linecast.ui.userpage.preview;

import android.os.Handler;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.linecorp.linecast.item.entrance.EntranceEffectPlayManager;
import com.linecorp.linecast.p7chat.model.Payload;
import com.linecorp.linecast.p7chat.model.data.EntranceEffectData;
import com.linecorp.linecast.ui.common.UiUtil;
import com.linecorp.live.R;

/**
 * the controller for entrance effect item preview
 */
public final class EntrancePreviewController implements PreviewLifecycle {

    // repeat preview timer
    Handler handler = new Handler();

    // preview parent
    private ViewGroup container;

    // entrance effect item instance
    EntranceEffectPlayManager entranceItem;

    // format containers
    private ViewGroup format2Container, format3Container, format4Container, format5Container;

    // input payload for entrance effect item
    Payload<EntranceEffectData> payload;


    /**
     * Looks up the four format containers inside the given parent, so that parent must contain all
     * four ids. Then it attaches the play manager to the parent.
     */
    public EntrancePreviewController(ViewGroup container) {
        this.container = container;

        if (entranceItem == null) {
            entranceItem = new EntranceEffectPlayManager();
        }


        format2Container = (ViewGroup) this.container.findViewById(R.id.entrance_effect_item_format2);
        format3Container = (ViewGroup) this.container.findViewById(R.id.entrance_effect_item_format3);
        format4Container = (ViewGroup) this.container.findViewById(R.id.entrance_effect_item_format4);
        format5Container = (ViewGroup) this.container.findViewById(R.id.entrance_effect_item_format5);

        // One LayoutParams object is passed to format2, format3 and format4. Format5 gets its own
        // object, so its bottom margin does not reach the other containers.
        FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params1.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;

        // init layout param
        format2Container.setLayoutParams(params1);
        format3Container.setLayoutParams(params1);
        format4Container.setLayoutParams(params1);

        // Sets a 100dp bottom margin, converted to pixels for the current density.
        FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        params2.bottomMargin = UiUtil.dipToPixelsInt(100);

        format5Container.setLayoutParams(params2);

        // binding
        entranceItem.bindView(this.container);


    }

    /**
     * (implements PreviewLifecycle)
     * 주기적으로 뷰를 갱신하는데 현재는 3초마다 수행
     */
    @Override public final void start() {
        // The first enqueue runs on the next loop pass, not after 3000 ms.
        this.handler.post(this.refreshRunnable);
    }

    /**
     * Removes pending repeats before releasing, so no queued run enqueues into a released manager.
     */
    @Override public final void stop() {
        this.handler.removeCallbacks(this.refreshRunnable);
        entranceItem.release();
    }

    /**
     * 입장 아이템 화면 갱신
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public final void run() {
            // Payload is never assigned here. It must be set before start(), or null is enqueued.
            entranceItem.enqueue(payload);

            // Reschedules itself, so it repeats every 3 seconds until stop() removes it.
            handler.postDelayed(this, 3000);
        }
    };
}
