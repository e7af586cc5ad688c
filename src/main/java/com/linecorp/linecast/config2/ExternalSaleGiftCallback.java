/*
 * Completes the sale-gift step started in GiftRevisionUpdator: it receives the metadata of the
 * items that sale gifts point to and merges it into those sale gifts. The caller passes a map from
 * reference item id to sale gift, the original gift list view holding those same gift objects, and
 * the subscriber to complete. On success the sale gifts are edited in place and the original list,
 * not the metadata list, goes to that subscriber; errors are passed through unchanged.
 */
package com.linecorp.linecast.config2;

import com.linecorp.linecast.apiclient.p7model.GiftListView;
import com.linecorp.linecast.apiclient.p7model.GiftView;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import rx.SingleSubscriber;

final class ExternalSaleGiftCallback extends SingleSubscriber {
    final SingleSubscriber callback;
    /**
     * Keys are reference item ids and values are GiftView objects taken from giftListView, so
     * setting fields on a value also changes the list that onSuccess later returns.
     */
    final HashMap saleGiftsById;
    final GiftRevisionUpdator updator;
    final GiftListView giftListView;

    ExternalSaleGiftCallback(GiftRevisionUpdator giftRevisionUpdator, SingleSubscriber callback, HashMap saleGiftsById, GiftListView giftListView) {
        this.updator = giftRevisionUpdator;
        this.giftListView = giftListView;
        this.saleGiftsById = saleGiftsById;
        this.callback = callback;
    }

    // Copies price, name and assets of the referenced items onto the sale gifts
    @Override
    public final void onSuccess(Object obj) {
        ResultContainer resultcontainer = (ResultContainer) obj;
        if (resultcontainer == null || resultcontainer.getResult() == null) {
            callback.onError(new Throwable("meta result data error!!"));
            return;
        }
        List list1 = ((GiftListView) resultcontainer.getResult()).getGiftList();
        if (list1 == null) {
            callback.onError(new Throwable("meta gift views data error!!"));
            return;
        }
        GiftView giftview;
        for (Iterator iterator = list1.iterator(); iterator.hasNext(); ) {
            giftview = (GiftView) iterator.next();
            if (giftview != null) {
                // Matching uses the metadata item's own item id against the reference ids;
                // metadata for an id no sale gift references is ignored. If two sale gifts share a
                // reference id, only the one put into the map last is updated.
                obj = (GiftView) saleGiftsById.get(giftview.getItemId());
                if (obj != null) {
                    ((GiftView) obj).setOriginalPrice(giftview.getPrice());
                    ((GiftView) obj).setName(giftview.getName());
                    ((GiftView) obj).setAssets(giftview.getAssets());
                }
            }
        }

        // The code and message come from the metadata response, while the payload is the original
        // list whose sale entries now carry copied price, name and assets.
        callback.onSuccess(new ResultContainer(resultcontainer.getCode(), resultcontainer.getMessage(), giftListView));
    }

    @Override
    public final void onError(Throwable throwable) {
        callback.onError(throwable);
    }
}
