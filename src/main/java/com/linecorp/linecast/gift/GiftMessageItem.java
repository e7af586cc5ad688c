/*
 * Contract for a gift display slot driven by GiftMessageAnimationManager, which checks isBusy and
 * canAccept before calling playPayloads with a batch, and calls clearAll on reset.
 * OnGiftClickListener receives the payload of a clicked animated gift.
 */
package com.linecorp.linecast.gift;

import android.view.View;

import com.linecorp.linecast.p7chat.ActiveViewerManager;
import com.linecorp.linecast.p7chat.model.Payload;
import com.linecorp.linecast.p7chat.model.data.GiftDataBase;

import java.util.LinkedList;

import kotlinx.coroutines.CoroutineScope;

public interface GiftMessageItem {
    void playAnimation(View giftBgAnimationView, CoroutineScope scope);
    void setAnimationListener(OnGiftClickListener onGiftClickListener);
    void setActiveViewerManager(ActiveViewerManager rankingSource);
    void setUserId(String userId);
    void playPayloads(LinkedList<Payload<GiftDataBase>> lists);
    boolean isBusy();
    void removeGiftItem(String s);
    boolean canAccept();
    void cancelAll();
    void clearAll();

    interface OnGiftClickListener {
        void onClickAnimatedGiftMessage(Payload<GiftDataBase> payload);
    }
}
