/*
 * Queues incoming entrance effects and plays them one at a time across four slots, one per display
 * format. enqueue adds a payload whose sender yields a view model and calls playNext. playNext
 * does nothing while unbound or while any slot is running; otherwise it polls one entry and starts
 * the slot that matches its format. Each slot reports back through onAnimationEnd, which posts
 * playNext to the main looper, so the queue drains entry by entry. Call bindView before
 * enqueueing. release nulls the items and containers, so it cannot be undone.
 */
package com.linecorp.linecast.item.entrance;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import com.linecorp.linecast.item.model.EntranceViewModel;
import com.linecorp.linecast.logging.Logger;
import com.linecorp.linecast.p7chat.model.Payload;
import com.linecorp.linecast.p7chat.model.data.EntranceEffectData;
import com.linecorp.linecast.p7chat.model.extension.UserExtensionKt;
import com.linecorp.linecast.widget.FrameAnimationView;
import com.linecorp.live.R;

import java.util.LinkedList;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.SupervisorKt;

public final class EntranceEffectPlayManager implements FrameAnimationView.AnimationListener {
    public ViewGroup format2Container;
    public ViewGroup format3Container;
    public ViewGroup format4Container;
    public ViewGroup format5Container;

    /**
     * Pending effects paired with their view model, played in arrival order.
     */
    private LinkedList<Pair<Payload<EntranceEffectData>, EntranceViewModel>> queue = new LinkedList<>();
    /**
     * Main-looper handler, so playNext runs on the UI thread even when onAnimationEnd is called
     * from another thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Parent job of the scope shared by the four items; cancelling it in release cancels the
     * coroutines launched in that scope.
     */
    private Job job;

    public EntranceEffectItem format2Item = new EntranceEffectItemFormat2();
    public EntranceEffectItem format3Item = new FadeEntranceItem();
    public EntranceEffectItem format4Item = new ProfileFadeEntranceItem();
    public EntranceEffectItem format5Item = new ProfileFadeEntranceItemAlt();

    /**
     * Items build profile image URLs from this value, so set it before effects play.
     */
    public final void setSourceId(String sourceId) {
        this.format2Item.sourceId = sourceId;
        this.format3Item.sourceId = sourceId;
        this.format4Item.sourceId = sourceId;
        this.format5Item.sourceId = sourceId;
    }

    public final void setClickListener(EntranceEffectItem.ItemClickListener itemClickListener) {
        this.format2Item.clickListener = itemClickListener;
        this.format3Item.clickListener = itemClickListener;
        this.format4Item.clickListener = itemClickListener;
        this.format5Item.clickListener = itemClickListener;
    }

    /**
     * All four items share one main-dispatcher scope. A SupervisorJob means one failing child
     * coroutine does not cancel its siblings. Each container id must exist under rootView, because
     * the item binders require their views.
     */
    public final void bindView(View rootView) {
        job = SupervisorKt.SupervisorJob(null);
        CoroutineScope scope = CoroutineScopeKt.CoroutineScope(Dispatchers.getMain().plus(job));

        format2Container = rootView.findViewById(R.id.entrance_effect_item_format2);
        format2Item.bindView(format2Container, scope);
        format3Container = rootView.findViewById(R.id.entrance_effect_item_format3);
        format3Item.bindView(format3Container, scope);
        format4Container = rootView.findViewById(R.id.entrance_effect_item_format4);
        format4Item.bindView(format4Container, scope);
        format5Container = rootView.findViewById(R.id.entrance_effect_item_format5);
        format5Item.bindView(format5Container, scope);

        format2Item.listener = this;
        format3Item.listener = this;
        format4Item.listener = this;
        format5Item.listener = this;
    }

    /**
     * The isUnbound check makes a second call do nothing. Coroutines are cancelled before the
     * views are unbound, and the queue is cleared so nothing pending plays later.
     */
    public final void release() {
        if (isUnbound()) return;
        if (job != null) {
            job.cancel((java.util.concurrent.CancellationException) null);
        }
        job = null;
        format2Item.unbindView();
        format3Item.unbindView();
        format4Item.unbindView();
        format5Item.unbindView();
        queue.clear();
        format2Item = null;
        format3Item = null;
        format4Item = null;
        format5Item = null;
        format2Container = null;
        format3Container = null;
        format4Container = null;
        format5Container = null;
    }

    /**
     * Only a running item counts. The caller's Rect is filled with the container's visible area in
     * screen coordinates and then tested against rawX and rawY.
     */
    public static boolean isTouchInsideItem(EntranceEffectItem item, View container, Rect r, int rawX, int rawY) {
        if (item.running) {
            container.getGlobalVisibleRect(r);
            return r.contains(rawX, rawY);
        }
        return false;
    }

    public final void enqueue(Payload<EntranceEffectData> payload) {
        // Senders that yield no entrance view model are dropped without being queued.
        EntranceViewModel model = UserExtensionKt.getEntranceViewModel(payload.getData().getSender());
        if (model != null) {
            queue.add(new Pair<>(payload, model));
            playNext();
        }
    }

    /**
     * Polls at most one entry per call. Skipped entries (format 1, unknown formats or a null
     * model) call onAnimationEnd, so the next entry is tried on a later main-loop pass rather than
     * by recursion. Example: with a queue of [format 1, format 3], the first pass posts playNext,
     * and the second starts the format 3 slot, whose exit posts playNext again.
     */
    void playNext() {
        if (isUnbound()) {
            Logger.log("EntranceEffectPlayManager", "startAnimation : can not start(view was unbound)");
            return;
        }

        if (isAnyItemRunning()) {
            Logger.log("EntranceEffectPlayManager", "startAnimation : can not start(already running)");
            return;
        }

        Logger.log("EntranceEffectPlayManager", "startAnimation");
        if (queue.peek() != null) {
            Pair<Payload<EntranceEffectData>, EntranceViewModel> item = queue.poll();
            Logger.log("EntranceEffectPlayManager", "startAnimation" + item);
            if (item != null && item.second != null) {
                switch (item.second.getEntranceFormatType()) {
                    case ENTRANCE_FORMAT_1:
                        Logger.log("EntranceEffectPlayManager", "startAnimation " + item.second.getEntranceFormatType());
                        // No view for this format; continue with the queue
                        onAnimationEnd();
                        break;
                    case ENTRANCE_FORMAT_2:
                        Logger.log("EntranceEffectPlayManager", "startAnimation " + item.second.getEntranceFormatType());
                        format2Item.startEnterAnimation(item.first, item.second);
                        break;
                    case ENTRANCE_FORMAT_3:
                        Logger.log("EntranceEffectPlayManager", "startAnimation " + item.second.getEntranceFormatType());
                        format3Item.startEnterAnimation(item.first, item.second);
                        break;
                    case ENTRANCE_FORMAT_4:
                        Logger.log("EntranceEffectPlayManager", "startAnimation " + item.second.getEntranceFormatType());
                        format4Item.startEnterAnimation(item.first, item.second);
                        break;
                    case ENTRANCE_FORMAT_5:
                        Logger.log("EntranceEffectPlayManager", "startAnimation " + item.second.getEntranceFormatType());
                        format5Item.startEnterAnimation(item.first, item.second);
                        break;
                    default:
                        onAnimationEnd();
                        break;
                }
            } else {
                onAnimationEnd();
            }
        }
    }

    /**
     * A single null container counts as unbound. bindView sets all four together and release
     * clears them together.
     */
    public final boolean isUnbound() {
        return format2Container == null || format3Container == null || format4Container == null || format5Container == null;
    }

    /**
     * The null checks cover calls made after release has dropped the items.
     */
    private boolean isAnyItemRunning() {
        return (format2Item != null && format2Item.running)
                || (format3Item != null && format3Item.running)
                || (format4Item != null && format4Item.running)
                || (format5Item != null && format5Item.running);
    }

    /**
     * Serves as the listener for every slot. Posting instead of calling playNext directly lets the
     * current callback return before the next effect starts.
     */
    @Override
    public final void onAnimationEnd() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                playNext();
            }
        });
    }

}
