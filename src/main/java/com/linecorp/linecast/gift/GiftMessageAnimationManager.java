/*
 * Schedules queued gift batches onto five display slots: two normal items, an animated item, a big
 * item and a card item. Each run call posts one step to the main thread. That step looks only at
 * the head batch, picks a slot from the gift's image type and starts the batch there only when the
 * slots that type waits on are idle. A batch that cannot start stays at the head and is retried on
 * the next run, so it holds back every batch behind it. All five containers must be set before
 * anything plays, and GiftAssetManager also reads pendingQueue.
 */
package com.linecorp.linecast.gift;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.p7model.GiftViewBase;
import com.linecorp.linecast.config2.GlobalConfigManager;
import com.linecorp.linecast.logging.Logger;
import com.linecorp.linecast.p7chat.model.Payload;
import com.linecorp.linecast.p7chat.model.data.GiftDataBase;

import java.util.LinkedList;
import java.util.concurrent.ScheduledExecutorService;

import kotlinx.coroutines.Job;

public final class GiftMessageAnimationManager implements Runnable {
    public ViewGroup topContainer;
    public ViewGroup leftContainer;
    public ViewGroup rightContainer;
    public ViewGroup centerContainer;
    public ViewGroup bottomContainer;
    /**
     * Shut down from run as soon as any container is missing.
     */
    public ScheduledExecutorService scheduler;
    public Job job;
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public DefaultGiftMessageItem firstNormalItem;
    public DefaultGiftMessageItem secondNormalItem;
    public DefaultGiftMessageItem animatedItem;
    public GiftMessageItem bigItem;
    public GiftMessageItem cardItem;

    /**
     * Each inner list is one batch of payloads handed to a slot as a whole. run removes the head
     * only when it dispatches it, and reset empties the queue.
     */
    public LinkedList<LinkedList<Payload<GiftDataBase>>> pendingQueue;

    public GiftMessageAnimationManager() {
        this.firstNormalItem = new DefaultGiftMessageItem();
        this.secondNormalItem = new DefaultGiftMessageItem();
        this.animatedItem = new DefaultGiftMessageItem();
        this.bigItem = new BigGiftMessageItem();
        this.cardItem = new CardGiftMessageItem();

        pendingQueue = new LinkedList<>();

    }

    /**
     * Stores the value in each default item's profileUrlPrefix and passes it to the big and card
     * items through setUserId.
     */
    public final void setUserId(String userId) {
        firstNormalItem.profileUrlPrefix = userId;
        secondNormalItem.profileUrlPrefix = userId;
        animatedItem.profileUrlPrefix = userId;

        bigItem.setUserId(userId);
        cardItem.setUserId(userId);
    }

    /**
     * One listener is shared by all five items.
     */
    public final void setClickListener(GiftMessageItem.OnGiftClickListener animationClickListener) {
        firstNormalItem.listener = animationClickListener;
        secondNormalItem.listener = animationClickListener;
        animatedItem.listener = animationClickListener;
        bigItem.setAnimationListener(animationClickListener);
        cardItem.setAnimationListener(animationClickListener);
    }

    /**
     * True only for a registered gift whose image type, ignoring case, is CARD, ANI, NOR or BIG.
     */
    public static boolean isSupportedGift(GiftDataBase giftDataBase) {
        GiftViewBase giftView = LineCastApp.getGiftManager().getGiftView(giftDataBase.getItemId());
        if (giftView == null) {
            Logger.debug("GiftMessageAnimationManager", "isNotSupportedGift (giftView == null) : " + giftDataBase);
            return false;
        }

        if (!giftView.getImageType().equalsIgnoreCase("CARD")
                && !giftView.getImageType().equalsIgnoreCase("ANI")
                && !giftView.getImageType().equalsIgnoreCase("NOR")
                && !giftView.getImageType().equalsIgnoreCase("BIG")) {
            Logger.debug("GiftMessageAnimationManager", "isNotSupportedGift (not supported type - " + giftView.getImageType() + ") : " + giftDataBase);
            return false;
        }
        return true;
    }

    /**
     * Nulling the field after shutdown makes a second call do nothing.
     */
    public final void shutdownScheduler() {
        if (scheduler != null) {
            scheduler.shutdown();
            scheduler = null;
        }
    }

    public final void reset() {
        firstNormalItem.clearAll();
        animatedItem.clearAll();
        secondNormalItem.clearAll();
        bigItem.clearAll();
        cardItem.clearAll();
        pendingQueue.clear();
    }

    public final boolean isNotReady() {
        return topContainer == null || bottomContainer == null || leftContainer == null || rightContainer == null || centerContainer == null;
    }

    /**
     * May be called from any thread; the dispatch below always runs on the main looper.
     */
    @Override
    public final void run() {

        mainHandler.post(new Runnable() {
            @Override
            public final void run() {
                if (isNotReady()) {
                    shutdownScheduler();
                } else if (!pendingQueue.isEmpty()) {
                    LinkedList<Payload<GiftDataBase>> newGiftMessages = pendingQueue.getFirst();
                    GiftDataBase firstData = newGiftMessages.getFirst().getData();

                    GiftViewBase giftView = LineCastApp.getGiftManager().getGiftView(firstData.getItemId());
                    if (giftView == null) {
                        // An unknown gift only triggers a load request, and its batch stays at the
                        // head until the definition is registered.
                        GlobalConfigManager.getInstance().revisionUpdator.giftRevisionUpdator.ensureGiftLoaded(firstData.getItemId());
                    } else if (giftView.getImageType().equalsIgnoreCase("CARD")) {
                        // A card waits until every other slot is idle and cardItem is neither busy
                        // nor accepting.
                        if (!secondNormalItem.animating && !firstNormalItem.animating
                                && !animatedItem.animating
                                && !bigItem.isBusy() && !cardItem.isBusy() && !cardItem.canAccept()) {
                            pendingQueue.removeFirst();
                            cardItem.playPayloads(newGiftMessages);
                        }
                    } else if (!giftView.getImageType().equalsIgnoreCase("BIG")) {
                        // ANI needs every slot idle and the animated item not finished.
                        if (giftView.getImageType().equalsIgnoreCase("ANI")) {
                            if (!secondNormalItem.animating && !firstNormalItem.animating
                                    && !animatedItem.animating
                                    && !bigItem.isBusy() && !cardItem.isBusy() && !animatedItem.finished) {
                                pendingQueue.removeFirst();
                                animatedItem.playPayloads(newGiftMessages);
                            }
                        } else if (giftView.getImageType().equalsIgnoreCase("NOR")) {
                            // NOR takes the first normal item that is neither animating nor
                            // finished, so two normal gifts can show together, but only while the
                            // animated, big and card items are idle.
                            if (!animatedItem.animating && !bigItem.isBusy() && !cardItem.isBusy()) {
                                if (!firstNormalItem.animating && !firstNormalItem.finished) {
                                    pendingQueue.removeFirst();
                                    firstNormalItem.playPayloads(newGiftMessages);
                                } else if (!secondNormalItem.animating && !secondNormalItem.finished) {
                                    pendingQueue.removeFirst();
                                    secondNormalItem.playPayloads(newGiftMessages);
                                }
                            }
                        } else if (!secondNormalItem.animating && !firstNormalItem.animating
                                && !animatedItem.animating
                                && !bigItem.isBusy() && !cardItem.isBusy() && !animatedItem.finished) {
                            // Any other image type plays on the animated item under the same
                            // conditions as ANI.
                            pendingQueue.removeFirst();
                            animatedItem.playPayloads(newGiftMessages);
                        }
                    } else if (!secondNormalItem.animating && !firstNormalItem.animating
                            && !animatedItem.animating
                            && !bigItem.isBusy() && !cardItem.isBusy() && !bigItem.canAccept()) {
                        // BIG waits for all slots like CARD does, with the accept check made on
                        // bigItem.
                        pendingQueue.removeFirst();
                        bigItem.playPayloads(newGiftMessages);
                    }
                }
            }
        });
    }

    /**
     * Returns false when the item is neither busy nor able to accept. Otherwise it overwrites rect
     * with the view's global visible bounds and tests x1, y1 against them, so callers can reuse
     * one Rect.
     */
    public static boolean isPointInGiftView(GiftMessageItem item, View view, Rect rect, int x1, int y1) {
        if (!item.isBusy()&& !item.canAccept()) {
            return false;
        }
        view.getGlobalVisibleRect(rect);
        return rect.contains(x1, y1);
    }
}
