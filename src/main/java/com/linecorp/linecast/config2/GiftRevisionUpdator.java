/*
 * Keeps the gift catalogue up to date from two sources. fetch loads the paid item list and, when
 * it holds SALE gifts, asks ExternalSaleGiftCallback to fill them in from their referenced items
 * before completing the callback. onResult registers the list with the gift manager, records
 * whether a SALE gift exists and notifies observers through changeNotifier. ensureGiftLoaded
 * fetches single gifts the list lacks into a separate giftList, which is stored as JSON in a
 * preference and also registered with the gift manager.
 */
package com.linecorp.linecast.config2;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.p7model.FlyingMessageView;
import com.linecorp.linecast.apiclient.p7model.GiftListView;
import com.linecorp.linecast.apiclient.p7model.GiftView;
import com.linecorp.linecast.apiclient.p7model.PremiumGiftView;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiservice.ReactionService;
import com.linecorp.linecast.logging.Logger;
import com.linecorp.linecast.prefs.BooleanPref;
import com.linecorp.linecast.prefs.StringPref;
import com.linecorp.linecast.util.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;

import rx.SingleSubscriber;

public final class GiftRevisionUpdator extends RevisionUpdater<GiftListView> {
    /**
     * JSON form of giftList; the empty default means nothing has been cached.
     */
    private StringPref cachedGiftsPref = new StringPref("ExternalGifts", "");
    /**
     * Gifts fetched one by one by ensureGiftLoaded, kept apart from the revision data returned by
     * getData(); loadCachedGifts rebuilds it from cachedGiftsPref.
     */
    GiftListView giftList;
    /**
     * Set to true by onResult when the latest gift list contains a gift of type SALE; reset to
     * false by clearCache and at the start of each onResult.
     */
    public BooleanPref hasSaleItemPref = new BooleanPref("HAS_SALE_ITEM", false);
    public GiftChangeNotifier changeNotifier = new GiftChangeNotifier();

    protected GiftRevisionUpdator() {
        super("GiftRevisionUpdator");
        // Loading here sets giftList before ensureGiftLoaded or applyCachedConfigs can read it.
        loadCachedGifts();
    }

    @Override
    public final void clearCache() {
        super.clearCache();
        // Only the stored JSON is emptied; giftList in memory keeps its entries until
        // loadCachedGifts runs again.
        this.cachedGiftsPref.setCachedValue("");
        this.hasSaleItemPref.setCachedValue(false);
    }

    @Override
    protected final void reset() {
    }

    @Override
    protected final void fetch(final SingleSubscriber<ResultContainer<GiftListView>> callback) {
        ReactionService.loadPaidItemList(new SingleSubscriber<ResultContainer<GiftListView>>() {
            @Override
            public void onSuccess(ResultContainer<GiftListView> giftContainer) {
                final GiftListView giftListView = giftContainer.getResult();
                List<GiftView> giftViews = ((GiftListView) giftContainer.getResult()).getGiftItems();
                Logger.log("GiftRevisionUpdator", "loadExternalSaleGifts ");
                // Either part missing ends the fetch with an error to the callback, so no partial
                // list is passed on.
                if (giftListView == null || giftViews == null) {
                    Logger.log("GiftRevisionUpdator", "loadExternalSaleGifts giftListView == null || giftViews == null");
                    callback.onError(new Throwable("parameter data error!!"));
                    return;
                }
                // ids gathers the reference ids of SALE gifts for one metadata request; map links
                // each id back to its sale gift so the copied fields land on the right entry. Sale
                // gifts with an empty reference id are left as they are.
                ArrayList<String> ids = new ArrayList();
                final HashMap<String, GiftView> map = new HashMap();
                for (GiftView g : giftViews) {
                    // The type check ignores case, so "sale" and "Sale" also count as sale gifts.
                    if (g != null && "SALE".equalsIgnoreCase(g.getGiftItemType())) {
                        String referenceId = g.getReferenceItemId();
                        if (!TextUtils.isEmpty(referenceId)) {
                            ids.add(referenceId);
                            map.put(referenceId, g);
                        }
                    }
                }
                // Example: SALE gifts referring to "a" and "b" lead to one metadata request for
                // [a, b], and the callback is completed later by ExternalSaleGiftCallback rather
                // than here.
                if (ids.size() > 0) {
                    ReactionService.loadGiftItemMetaList(ids, new ExternalSaleGiftCallback(GiftRevisionUpdator.this, callback, map, giftListView));
                    return;
                }
                Logger.log("GiftRevisionUpdator", "loadExternalSaleGifts ids.size() <= 0");
                // With no sale gifts to enrich, the list is passed on as is, wrapped in a
                // container built here with code 200 and message "OK".
                callback.onSuccess(new ResultContainer(200, "OK", giftListView));
            }

            @Override
            public void onError(Throwable e) {
                callback.onError(e);
            }
        });
    }

    @Override
    protected final void onResult(ResultContainer<GiftListView> data) {
        // Emptying the stored JSON and reloading replaces giftList with a fresh empty list, so
        // gifts added earlier by ensureGiftLoaded are dropped whenever a new gift list arrives.
        this.cachedGiftsPref.setCachedValue("");
        this.hasSaleItemPref.setCachedValue(false);
        loadCachedGifts();
        LineCastApp.getGiftManager().registerGifts((GiftListView) data.getResult());
        // The scan stops at the first SALE gift; with no result or no gift items the flag stays
        // false from the reset above.
        if (data.getResult() != null && ((GiftListView) data.getResult()).getGiftItems() != null) {
            for (GiftView g : ((GiftListView) data.getResult()).getGiftItems()) {
                if (g != null && "SALE".equalsIgnoreCase(g.getGiftItemType())) {
                    this.hasSaleItemPref.setCachedValue(true);
                    break;
                }
            }
        }
        // Observers run after the gifts are registered and the sale flag is set, so they see both.
        this.changeNotifier.notifyChanged();
    }

    private void loadCachedGifts() {
        String strCachedGifts = this.cachedGiftsPref.getCachedValue();
        // An empty or null string gives an empty GiftListView, with three empty lists and a blank
        // FlyingMessageView, so later code can add to giftList.getGiftItems() and
        // getPremiumGifts().
        if (TextUtils.isEmpty(strCachedGifts)) {
            this.giftList = new GiftListView(new ArrayList(), new ArrayList(), new ArrayList(), new FlyingMessageView(null, 0L, null, 0));
        } else {
            // The anonymous TypeToken subclass keeps the generic type GiftListView so Gson can
            // rebuild the nested lists.
            this.giftList = (GiftListView) JsonUtils.fromJson(strCachedGifts, new TypeToken<GiftListView>() {
            }.getType());
        }
    }

    /**
     * Looks for itemId first among the gift items of the revision data and then in giftList. If it
     * is in neither, it starts two independent requests, one for gift metadata and one for premium
     * gift metadata, whose responses append to giftList, save it as JSON and register it again.
     * Nothing happens while getData() is null. itemId must not be null because equals is called on
     * it.
     */
    public final void ensureGiftLoaded(String itemId) {
        boolean loaded = false;
        final GiftListView data = (GiftListView) getData();
        if (data != null) {
            if (data.getGiftItems() != null) {
                for (GiftView g : data.getGiftItems()) {
                    if (itemId.equals(g.getItemId())) {
                        loaded = true;
                        break;
                    }
                }
            }
            if (!loaded) {
                for (GiftView g2 : this.giftList.getGiftItems()) {
                    if (itemId.equals(g2.getItemId())) {
                        loaded = true;
                        break;
                    }
                }
            }
            // Unknown gift: fetch its metadata and add it to the cached external list
            if (!loaded) {
                final ArrayList<String> itemIds = new ArrayList();
                itemIds.add(itemId);
                // Final step of the metadata path: appends every gift returned to giftList, saves
                // it and registers it; failures are only logged.
                final SingleSubscriber<ResultContainer<GiftListView>> metaCallback = new SingleSubscriber<ResultContainer<GiftListView>>() {
                    @Override
                    public void onSuccess(ResultContainer<GiftListView> giftContainer) {
                        List<GiftView> gifts = ((GiftListView) giftContainer.getResult()).getGiftList();
                        // No duplicate check is made here; the lookups above are what keep a gift
                        // that is already present from being fetched again.
                        GiftRevisionUpdator.this.giftList.getGiftItems().addAll(gifts);
                        cachedGiftsPref.setCachedValue(JsonUtils.toJson(GiftRevisionUpdator.this.giftList));
                        LineCastApp.getGiftManager().registerGifts(GiftRevisionUpdator.this.giftList);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.logError(e);
                    }
                };
                ReactionService.loadGiftItemMetaList(itemIds, new SingleSubscriber<ResultContainer<GiftListView>>() {
                    @Override
                    public void onSuccess(ResultContainer<GiftListView> container) {
                        // Three cases end in an error on metaCallback: no container or result, a
                        // null or empty gift list, or a null first gift.
                        if (container == null || container.getResult() == null) {
                            metaCallback.onError(new Throwable("requestGetMetaGiftList result container error!!!"));
                            return;
                        }
                        List<GiftView> gifts = ((GiftListView) container.getResult()).getGiftList();
                        if (gifts == null || gifts.isEmpty()) {
                            metaCallback.onError(new Throwable("requestGetMetaGiftList gifts error!!!"));
                            return;
                        }
                        // Only the first gift's type chooses the path, because the request asked
                        // for a single id.
                        GiftView g = (GiftView) gifts.get(0);
                        if (g == null) {
                            metaCallback.onError(new Throwable("requestGetMetaGiftList gift error!!!"));
                        } else if ("SALE".equalsIgnoreCase(g.getGiftItemType())) {
                            final GiftListView giftListView = (GiftListView) container.getResult();
                            List<GiftView> giftViews = ((GiftListView) container.getResult()).getGiftList();
                            Logger.log("GiftRevisionUpdator", "loadExternalSaleGifts ");
                            if (giftListView == null || giftViews == null) {
                                Logger.log("GiftRevisionUpdator", "loadExternalSaleGifts giftListView == null || giftViews == null");
                                metaCallback.onError(new Throwable("parameter data error!!"));
                                return;
                            }
                            ArrayList<String> ids = new ArrayList();
                            final HashMap<String, GiftView> map = new HashMap();
                            for (GiftView gv : giftViews) {
                                if (gv != null && "SALE".equalsIgnoreCase(gv.getGiftItemType())) {
                                    String referenceId = gv.getReferenceItemId();
                                    if (!TextUtils.isEmpty(referenceId)) {
                                        ids.add(referenceId);
                                        map.put(referenceId, gv);
                                    }
                                }
                            }
                            if (ids.size() > 0) {
                                ReactionService.loadGiftItemMetaList(ids, new ExternalSaleGiftCallback(GiftRevisionUpdator.this, metaCallback, map, giftListView));
                                return;
                            }
                            Logger.log("GiftRevisionUpdator", "loadExternalSaleGifts ids.size() <= 0");
                            metaCallback.onSuccess(new ResultContainer(200, "OK", giftListView));
                        } else {
                            // A gift that is not on sale is added exactly as the server sent it.
                            metaCallback.onSuccess(container);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        metaCallback.onError(e);
                    }
                });
            }
            // The premium request is sent alongside the metadata request, not as a fallback after
            // it; both can add to giftList, and each response rewrites the stored JSON with the
            // full list.
            if (!loaded) {
                ArrayList<String> premiumGiftItemIds = new ArrayList();
                premiumGiftItemIds.add(itemId);
                ReactionService.loadPremiumGiftMetaList(premiumGiftItemIds, new SingleSubscriber<ResultContainer<GiftListView>>() {
                    @Override
                    public void onSuccess(ResultContainer<GiftListView> giftContainer) {
                        List<PremiumGiftView> gifts = ((GiftListView) giftContainer.getResult()).getPremiumGifts();
                        // Premium gifts go into the premium list of giftList, not its gift items.
                        GiftRevisionUpdator.this.giftList.getPremiumGifts().addAll(gifts);
                        cachedGiftsPref.setCachedValue(JsonUtils.toJson(GiftRevisionUpdator.this.giftList));
                        LineCastApp.getGiftManager().registerGifts(GiftRevisionUpdator.this.giftList);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.logError(e);
                    }
                });
            }
        }
    }

    public final boolean hasSaleItem() {
        return this.hasSaleItemPref.getCachedValue();
    }

    /**
     * java.util.Observable notifies observers only after setChanged, so notifyChanged makes both
     * calls in that order.
     */
    public final class GiftChangeNotifier extends Observable {
        public final void notifyChanged() {
            setChanged();
            notifyObservers();
        }
    }
}
