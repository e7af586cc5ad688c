/*
 * Keeps the decoration placards of one stream on a FloatLayout in step with the server, holding at
 * most one item per type, "text" or "stamp", in itemsByType. attach must come before items are
 * created, because new items are attached to the current container; detach and clearItems remove
 * them again. Drag, drop and tap events from the container become move updates or deletes, and
 * confirmed text becomes an edit update. Responses from DecorationService, P7DecorationApi and
 * PlayerService.syncInfo call createItem or deleteItem to redraw. The updating flag lets one
 * update run at a time; updates that arrive meanwhile are folded into one pending text copy and
 * one pending stamp copy.
 */
package com.linecorp.linecast.ui.placard;

import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.api.P7DecorationApi;
import com.linecorp.linecast.apiclient.caller.BaseResponse;
import com.linecorp.linecast.apiclient.callback.BaseContextSubscriber;
import com.linecorp.linecast.apiclient.callback.LifecycleObservedApiSubscriber;
import com.linecorp.linecast.apiclient.p7model.DecorationIdRequest;
import com.linecorp.linecast.apiclient.p7model.DecorationInfoListView;
import com.linecorp.linecast.apiclient.p7model.DecorationInfoView;
import com.linecorp.linecast.apiclient.p7model.DecorationRegistrationRequest;
import com.linecorp.linecast.apiclient.p7model.DecorationResourceInfoView;
import com.linecorp.linecast.apiclient.p7model.DecorationStyleView;
import com.linecorp.linecast.apiclient.p7model.DecorationUpdateRequest;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiservice.AuthRequestManager;
import com.linecorp.linecast.apiservice.DecorationService;
import com.linecorp.linecast.apiservice.PlayerService;
import com.linecorp.linecast.config2.GlobalConfigManager;
import com.linecorp.linecast.filedownloader.DecorationFileManager;
import com.linecorp.linecast.logging.Logger;
import com.linecorp.linecast.p7chat.model.data.DecorationData;
import com.linecorp.linecast.p7creator.BroadCastingMainActivity;
import com.linecorp.linecast.ui.common.UiUtil;
import com.linecorp.linecast.util.ViewLayoutUtils;
import com.linecorp.linecast.widget.FloatLayout;
import com.linecorp.live.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

public final class PlacardManager implements FloatLayout.DragContainerListener, Observer {

    private static final String TAG = "PlacardManager";

    /**
     * EDIT sends new content with the item's current style; MOVE sends a new style holding the
     * position ratios.
     */
    public enum PlacardUpdateType {
        EDIT,
        MOVE;
    }

    /**
     * Passed to PlacardItemFactory.getToastMessage to choose the error message for register,
     * update or delete failures.
     */
    public enum PlacardOperation {
        REGISTER,
        UPDATE,
        DELETE
    }

    /**
     * onEditRequested fires when a message item is tapped, onDragFinished after every move,
     * onEditCancelled when blank text is confirmed, and onPlacardUpdated only after an EDIT
     * update, with false and the old content on failure.
     */
    public interface PlacardListener {
        void onEditRequested();

        void onDragFinished(boolean dragInsideAvailableRect);

        void onEditCancelled();

        void onPlacardUpdated(boolean successAndFinished, String currentText);
    }

    /**
     * Set by attach and cleared by detach; a null value makes isBroadcastActivity return false, so
     * activity-specific steps are skipped.
     */
    FragmentActivity activity = null;
    private FloatLayout container;
    final PlacardListener listener;
    /**
     * Copied to the container's canMoveSrcView in attach, which decides whether items can be
     * dragged.
     */
    public boolean editable = true;

    /**
     * Keyed by decoration type, so registering or syncing a second placard of one type updates or
     * replaces the existing item instead of adding another.
     */
    private HashMap<String, PlacardItem> itemsByType = new HashMap<>();

    /**
     * Set by the item that was tapped for editing, and read by onTextConfirmed to find the info to
     * update.
     */
    PlacardItem editingItem;
    /**
     * True while an update request is in flight; requestUpdatePlacard queues into the pending
     * fields instead of sending while it is set.
     */
    private boolean updating = false;
    private DecorationInfoView pendingTextInfo = null;
    private DecorationInfoView pendingStampInfo = null;
    /**
     * The action used when the pending copy is sent; later calls overwrite it, except an EDIT
     * folded into an existing pending text copy.
     */
    private PlacardUpdateType pendingAction = null;
    /**
     * Becomes true in select(); until then, resource-file notifications in update() do not start a
     * sync.
     */
    public boolean selected = false;
    /**
     * Keeps requestSyncInfo from starting a second sync while one is in flight; each response
     * clears it.
     */
    private boolean syncRunning = false;
    public String streamId;

    /**
     * Ids are the String.valueOf form of the decoration id, matching the ids built for update and
     * delete requests. An id stays here from drop until its delete response, so a late update
     * response does not draw the deleted item again.
     */
    Set<String> deletingIds = new HashSet<>();

    public PlacardManager(final String streamId, @Nullable final PlacardListener listener) {
        this.streamId = streamId;
        this.listener = listener;
    }

    public PlacardManager(final String streamId) {
        this(streamId, null);
    }

    public PlacardManager setStreamId(final String streamId) {
        this.streamId = streamId;
        return this;
    }

    /**
     * Attached means a container is held; items can only be drawn while this is true.
     */
    public boolean isAttached() {
        return container != null;
    }

    /**
     * Re-attaching first detaches the old container, which also removes every current item. The
     * view must be a FloatLayout, or the cast throws ClassCastException.
     */
    public void attach(final View container, FragmentActivity activity, boolean editable) {
        if (isAttached()) {
            detach();
        }
        this.activity = activity;
        this.container = (FloatLayout) container;

        this.container.setDragContainerListener(this);
        this.editable = editable;
        this.container.canMoveSrcView = editable;
    }

    /**
     * Items are cleared before the container is nulled because each item detaches from that
     * container.
     */
    public void detach() {
        clearItems();
        activity = null;
        this.container.setDragContainerListener(null);
        this.container = null;
    }

    public void select() {
        Logger.a(TAG, "select " + String.valueOf(this));
        this.selected = true;
    }

    /**
     * Drops the info quietly if it is null, its resource info is missing or fails checkResource,
     * or its type is neither "stamp" nor "text". A missing resource also starts an async revision
     * update, so a later sync can find it. An existing item of the same type is updated in place;
     * otherwise the factory creates one and it is attached to the current container and stored.
     */
    public void createItem(DecorationInfoView decorationInfoView) {
        if (decorationInfoView == null) {
            Logger.d(TAG, "createItem decorationInfoView == null!!!!!!");
            return;
        }

        final DecorationResourceInfoView resInfoView = DecorationFileManager.getInstance().getDecorationResourceInfo(decorationInfoView);
        if (resInfoView == null) {
            Logger.d(TAG, "createItem decorationResourceInfoView == null!!!!!");
            GlobalConfigManager.getInstance().revisionUpdator.decorationRevisionUpdator.updateAsync();
            return;
        } else if (!DecorationFileManager.getInstance().checkResource(resInfoView)) {
            Logger.a(TAG, "createItem checkResource error!!!!!");
            return;
        }

        String type = decorationInfoView.getType();
        if (!"stamp".equals(type) && !"text".equals(type)) {
            Logger.d(TAG, "createItem type error!!!!!");
            return;
        }

        // Only the first info of a type creates a view; a second info of that type overwrites the
        // first item's content.
        PlacardItem item = itemsByType.get(type);
        if (item == null) {
            item = PlacardItemFactory.create(this, type);
            if (item == null) {
                Logger.d(TAG, "createItem IPlacardItem == null");
                return;
            }
            item.attach(container);
            itemsByType.put(type, item);
        }

        item.update(decorationInfoView, resInfoView);
    }

    /**
     * Finds which type's item holds the given id, then removes and detaches that item. An id no
     * item holds leaves everything unchanged.
     */
    public void deleteItem(long decorationId) {
        Logger.a(TAG, "deleteItem id " + String.valueOf(decorationId));
        String placardType = null;

        // The scan stops at the first match; only one item per type exists, so at most two entries
        // are checked.
        for (Iterator<String> it = itemsByType.keySet().iterator(); it.hasNext(); ) {
            String type = it.next();
            PlacardItem item = itemsByType.get(type);
            if (item != null && item.getInfo() != null && item.getInfo().getDecorationId() == decorationId) {
                placardType = type;
                break;
            }
        }

        if (placardType == null) {
            return;
        }

        PlacardItem item = itemsByType.remove(placardType);
        if (item != null) {
            item.detach(container);
        }
    }

    /**
     * Text that is empty, or becomes empty after trim() and removal of the full-width space
     * literal, ends editing without a request. For example, "  " is trimmed to "" and only hides
     * the keyboard and calls onEditCancelled. Otherwise an EDIT update is sent for the tapped item
     * with its current style; with no tapped item nothing is sent.
     */
    public void onTextConfirmed(String text) {
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(text.trim().replace("　", ""))) {
            notifyEditFinished();
        } else {
            if (editingItem != null) {
                DecorationInfoView info = editingItem.getInfo();
                requestUpdatePlacard(info, text, info.getStyle(), PlacardUpdateType.EDIT);
            }
        }
    }

    /**
     * Hides the broadcast screen's keyboard, if that activity is shown, before telling the
     * listener the edit was cancelled.
     */
    private void notifyEditFinished() {
        if (isBroadcastActivity()) {
            ((BroadCastingMainActivity) activity).commentInput.hideKeyboard();
        }
        if (listener != null) {
            listener.onEditCancelled();
        }
    }

    /**
     * In the broadcast activity, a drag with the flag true hides the guest layout and saves its
     * previous visibility in autoStart; a drag with the flag false brings the guest layout back
     * only if it was visible then. The placard draft text is cleared either way.
     */
    @Override
    public final void onChildMoved(View view, boolean dragInsideAvailableRect) {
        if (isBroadcastActivity()) {
            BroadCastingMainActivity mainActivity = (BroadCastingMainActivity) activity;
            if (dragInsideAvailableRect) {
                mainActivity.autoStart = mainActivity.isGuestLayoutVisible();
                mainActivity.setGuestLayoutVisible(false);
            } else {
                if (mainActivity.autoStart) {
                    mainActivity.setGuestLayoutVisible(true);
                } else {
                    mainActivity.setGuestLayoutVisible(false);
                }
            }
            ((BroadCastingMainActivity) activity).commentInput.placardDraft = "";
        }
        if (listener != null) {
            listener.onDragFinished(dragInsideAvailableRect);
        }
        // Only a drag with the flag false sends the new position to the server; with the flag true
        // no move update is sent from here.
        if (!dragInsideAvailableRect) {
            onItemDragged(view);
        }
    }

    /**
     * Removes the item from the screen before the delete request is sent, and records its id in
     * deletingIds so update responses received meanwhile do not draw it again. DeleteCallback
     * removes the id and, unless the server answers 404, draws the item again on failure.
     */
    @Override
    public final void onChildDropped(View view) {
        Object object = view.getTag();
        Logger.a(TAG, "onDeleteView view " + String.valueOf(view));
        Logger.a(TAG, "onDeleteView object " + String.valueOf(object));
        if (object != null && object instanceof PlacardItem) {
            PlacardItem item = (PlacardItem) object;

            deleteItem(item.getInfo().getDecorationId());

            DecorationInfoView decorationInfoView = item.getInfo();
            DecorationIdRequest request = new DecorationIdRequest(String.valueOf(decorationInfoView.getDecorationId()));
            deletingIds.add(request.getDecorationId());
            DeleteCallback subscriber = new DeleteCallback(this, activity, request, decorationInfoView);
            AuthRequestManager.getInstance().requestWithRefresh(LineCastApp.getService(P7DecorationApi.class).delete(request), subscriber, false);
        }
    }

    /**
     * Turns the view's translation into the ratio of its center to the container size. For
     * example, with width 200, translationX 100 and container width 1000, xRatio is (100 + 100) /
     * 1000 = 0.2. In a right-to-left container the translation is negated and the ratio flipped,
     * so translationX -100 gives 1 - (100 + 100) / 1000 = 0.8. yRatio is computed the same way
     * without the flip.
     */
    private void onItemDragged(final View view) {
        if (view == null)
            return;

        int width = view.getWidth();
        int height = view.getHeight();
        float totalLeft = view.getTranslationX();
        float totalTop = view.getTranslationY();
        int surfaceWidth = container.getWidth();
        int surfaceHeight = container.getHeight();

        Object object = view.getTag();
        if (object != null && object instanceof PlacardItem) {
            PlacardItem item = (PlacardItem) object;
            DecorationInfoView decorationInfoView = item.getInfo();
            String xRatio = String.valueOf(((totalLeft + (width / 2f)) / (surfaceWidth)));
            if (ViewLayoutUtils.isViewRtl(container))
                xRatio = String.valueOf(1f - ((-totalLeft + (width / 2f)) / (surfaceWidth)));
            String yRatio = String.valueOf(((totalTop + (height / 2f)) / (surfaceHeight)));
            DecorationStyleView style = new DecorationStyleView(xRatio, yRatio);
            // The current title is resent unchanged; only the style differs in a MOVE update.
            requestUpdatePlacard(decorationInfoView, decorationInfoView.getTitle(), style, PlacardUpdateType.MOVE);
        }
    }

    final boolean isBroadcastActivity() {
        if (activity == null) {
            return false;
        }
        return activity instanceof BroadCastingMainActivity;
    }

    /**
     * A tap sends the item's current position as a MOVE update, the same as a finished drag.
     */
    @Override
    public final void onChildSelected(final View view) {
        Object object = view.getTag();
        Logger.a(TAG, "onClickView view " + String.valueOf(view));
        Logger.a(TAG, "onClickView object " + String.valueOf(object));
        onItemDragged(view);
    }

    /**
     * Returns the info carried by the data, or null when the data or its info is null.
     */
    public static DecorationInfoView getDecorationInfo(DecorationData data) {
        if (data == null)
            return null;

        DecorationInfoView decorationInfoView = data.getDecorationInfo();
        if (decorationInfoView == null) {
            return null;
        }

        return decorationInfoView;
    }

    /**
     * A failed checkResource is only logged and registration goes on; it stops only when no
     * resource info is found for the resource id. In that case an async revision update starts and
     * a toast asks the user to restart the stream.
     */
    public void requestRegisterPlacardItem(final DecorationResourceInfoView resInfoView) {
        if (resInfoView == null) {
            Logger.d(TAG, "requestRegisterPlacardItem decorationResourceInfoView == null");
            return;
        }

        if (!DecorationFileManager.getInstance().checkResource(resInfoView)) {
            Logger.a(TAG, "requestRegisterPlacardItem download decoration resource!!!!");
        }

        DecorationResourceInfoView decorationResourceInfoView = DecorationFileManager.getInstance().getDecorationResourceInfoById(resInfoView.getResourceId());

        if (decorationResourceInfoView == null) {
            Logger.d(TAG, "requestRegisterPlacardItem resInfoView == null!!!!!");
            GlobalConfigManager.getInstance().revisionUpdator.decorationRevisionUpdator.updateAsync();
            UiUtil.showToastResource(R.string.liveglobal_chat_toast_restartstreamforstamps);
            return;
        }

        // 位置の計算
        PlacardPositioner positioner = new PlacardPositioner(resInfoView, container);
        // A center ratio of zero or less falls back to 0.5, the vertical middle; x is always
        // "0.5", the horizontal middle.
        float positionYRatio = positioner.centerYRatio; // 中心の位置
        positionYRatio = positionYRatio <= 0 ? 0.5f : positionYRatio;
        final DecorationStyleView style = new DecorationStyleView("0.5", String.valueOf(positionYRatio));

        // 登録リクエストを発行
        final DecorationRegistrationRequest request = new DecorationRegistrationRequest(this.streamId, resInfoView.getResourceId(), resInfoView.getDefaultTitle(), style, resInfoView.getType());

        DecorationService.register(request, new LifecycleObservedApiSubscriber(activity) {
            @Override
            public void onResult(Object result) {
                ResultContainer container = (ResultContainer) result;
                if (container != null) {
                    DecorationInfoView decorationInfoView = (DecorationInfoView) container.getResult();
                    if (decorationInfoView != null) {
                        // The old item of this type is removed first, so createItem builds and
                        // attaches a new item instead of updating the old one.
                        PlacardManager.this.closePlacardView(decorationInfoView.getType());
                        PlacardManager.this.createItem(decorationInfoView);
                    }
                }
            }

            @Override
            public void handleUnhandledError(Throwable e) {
                UiUtil.showToast(PlacardItemFactory.getToastMessage(e, null, resInfoView, PlacardOperation.REGISTER, null));
            }
        });
    }

    /**
     * Sends one update at a time. While one is in flight, a text request is copied into
     * pendingTextInfo with its content as title and, for MOVE, its style; later EDITs replace only
     * the title and later MOVEs only the style. A stamp request keeps the copy's title and takes
     * only MOVE styles. Each response sends at most one pending copy, text before stamp, so with
     * both queued the stamp copy goes after the next response.
     */
    private void requestUpdatePlacard(final DecorationInfoView info, final String content, final DecorationStyleView style, final PlacardUpdateType updateType) {
        if (this.updating) {
            if (info.getType().equals("text")) {
                if (this.pendingTextInfo == null) {
                    this.pendingTextInfo = info.clone();
                    this.pendingTextInfo.setTitle(content);
                    if (updateType.equals(PlacardUpdateType.MOVE)) {
                        this.pendingTextInfo.setStyle(style);
                    }
                } else {
                    if (updateType.equals(PlacardUpdateType.EDIT)) {
                        this.pendingTextInfo.setTitle(content);
                        // Returning here skips the pendingAction assignment, so the pending text
                        // copy keeps the action recorded earlier.
                        return;
                    }
                    if (updateType.equals(PlacardUpdateType.MOVE)) {
                        this.pendingTextInfo.setStyle(style);
                    }
                }
            } else {
                if (this.pendingStampInfo == null) {
                    this.pendingStampInfo = info.clone();
                    if (updateType.equals(PlacardUpdateType.MOVE)) {
                        this.pendingStampInfo.setStyle(style);
                    }
                } else if (updateType.equals(PlacardUpdateType.MOVE)) {
                    this.pendingStampInfo.setStyle(style);
                }
            }
            this.pendingAction = updateType;
            return;
        }
        this.updating = true;

        // The id is the String.valueOf form, matching the keys in deletingIds.
        final DecorationUpdateRequest request = new DecorationUpdateRequest(String.valueOf(info.getDecorationId()), content, style);

        DecorationService.update(request, new LifecycleObservedApiSubscriber(PlacardManager.this.activity) {
            @Override
            public void onResult(Object result) {
                ResultContainer container = (ResultContainer) result;
                // The flag is cleared before any pending copy is sent, or the recursive call would
                // queue that copy again instead of sending it.
                clearUpdating();
                boolean processed = false;
                if (PlacardManager.this.pendingTextInfo != null) {
                    PlacardManager.this.requestUpdatePlacard(PlacardManager.this.pendingTextInfo, PlacardManager.this.pendingTextInfo.getTitle(), PlacardManager.this.pendingTextInfo.getStyle(), PlacardManager.this.pendingAction);
                    // Cleared after the call; with updating false the call does not write the
                    // pending fields, so only the copy just sent is dropped.
                    PlacardManager.this.pendingTextInfo = null;
                    processed = true;
                }
                if (!processed && PlacardManager.this.pendingStampInfo != null) {
                    PlacardManager.this.requestUpdatePlacard(PlacardManager.this.pendingStampInfo, PlacardManager.this.pendingStampInfo.getTitle(), PlacardManager.this.pendingStampInfo.getStyle(), PlacardManager.this.pendingAction);
                    PlacardManager.this.pendingStampInfo = null;
                    processed = true;
                }
                // Only when nothing was pending is the server result drawn, so the final state
                // reflects the last request instead of each step.
                if (!processed) {
                    // An item whose delete is still in flight is not drawn again from this
                    // response.
                    if (!PlacardManager.this.deletingIds.contains(request.getDecorationId())) {
                        PlacardManager.this.createItem((DecorationInfoView) container.getResult());
                    }
                    if (updateType.equals(PlacardUpdateType.EDIT)) {
                        if (PlacardManager.this.isBroadcastActivity()) {
                            ((BroadCastingMainActivity) PlacardManager.this.activity).commentInput.updatePlacard(true, "");
                        }
                        if (PlacardManager.this.listener != null) {
                            PlacardManager.this.listener.onPlacardUpdated(true, "");
                        }
                    }
                }
            }

            // Shared by both response paths so that later updates can be sent again.
            private void clearUpdating() {
                PlacardManager.this.updating = false;
            }

            @Override
            public void handleUnhandledError(Throwable e) {
                clearUpdating();
                // A 404 means the decoration no longer exists, so the local item is removed. No
                // toast is shown, and pending copies are not sent on this path.
                if (e instanceof BaseResponse && ((BaseResponse) e).code == 404) {
                    // item has been deleted
                    PlacardManager.this.deleteItem(info.getDecorationId());
                } else {
                    boolean processed = false;
                    if (PlacardManager.this.pendingTextInfo != null) {
                        PlacardManager.this.requestUpdatePlacard(PlacardManager.this.pendingTextInfo, PlacardManager.this.pendingTextInfo.getTitle(), PlacardManager.this.pendingTextInfo.getStyle(), PlacardManager.this.pendingAction);
                        PlacardManager.this.pendingTextInfo = null;
                        processed = true;
                    }
                    if (!processed && PlacardManager.this.pendingStampInfo != null) {
                        PlacardManager.this.requestUpdatePlacard(PlacardManager.this.pendingStampInfo, PlacardManager.this.pendingStampInfo.getTitle(), PlacardManager.this.pendingStampInfo.getStyle(), PlacardManager.this.pendingAction);
                        PlacardManager.this.pendingStampInfo = null;
                        processed = true;
                    }

                    if (!processed) {
                        // A failed move with nothing pending puts the item back at its recorded
                        // position, found by decoration id among the current items.
                        if (updateType.equals(PlacardUpdateType.MOVE)) {
                            long id = info.getDecorationId();
                            PlacardItem item = null;
                            for (Iterator<PlacardItem> it = itemsByType.values().iterator(); it.hasNext(); ) {
                                PlacardItem candidate = it.next();
                                if (candidate != null && candidate.getInfo() != null && candidate.getInfo().getDecorationId() == id) {
                                    item = candidate;
                                    break;
                                }
                            }

                            if (item != null) {
                                item.recoverItemPosition();
                            }
                        }
                        if (updateType.equals(PlacardUpdateType.EDIT)) {
                            // 400エラーの場合は現在の内容を空として通知する
                            String oldContent = content;
                            if (e instanceof BaseResponse) {
                                BaseResponse errorResponse = (BaseResponse) e;
                                // A 400 answer is reported as empty old content rather than the
                                // rejected text.
                                if (errorResponse.code == 400) {
                                    oldContent = "";
                                }
                            }

                            if (PlacardManager.this.isBroadcastActivity()) {
                                ((BroadCastingMainActivity) PlacardManager.this.activity).commentInput.updatePlacard(false, oldContent);
                            }
                            if (PlacardManager.this.listener != null) {
                                PlacardManager.this.listener.onPlacardUpdated(false, oldContent);
                            }
                        }
                    }
                    // The error toast is shown for every failure except 404, even when a pending
                    // copy was just sent.
                    UiUtil.showToast(PlacardItemFactory.getToastMessage(e, info, null, PlacardOperation.UPDATE, updateType));
                }
            }
        });
    }

    /**
     * Replaces every item with the server's current list for the stream. A second call while one
     * is running, or a call with an empty streamId, does nothing. An error only clears the running
     * flag and keeps the current items.
     */
    public void requestSyncInfo() {
        Logger.a("dragon_debug_sync", "requestSyncInfoPlacardItem");
        // 同期処理の多重実行を防ぐ
        if (syncRunning) {
            Logger.a("dragon_debug_sync", "requestSyncInfoPlacardItem break syncRunning " + syncRunning);
            return;
        }

        if (TextUtils.isEmpty(this.streamId)) {
            Logger.a("dragon_debug_sync", "requestSyncInfoPlacardItem streamId is null, skip this method ");
            return;
        }
        syncRunning = true;
        PlayerService.syncInfo(this.streamId, new BaseContextSubscriber(PlacardManager.this.activity) {
            @Override
            public void onSuccess(Object result) {
                ResultContainer container = (ResultContainer) result;
                clearSyncRunning();

                if (container != null) {
                    DecorationInfoListView decorationInfoListView = (DecorationInfoListView) container.getResult();
                    if (decorationInfoListView != null) {
                        ArrayList<DecorationInfoView> infoList = decorationInfoListView.getDecorationList();

                        // A null list leaves the items as they are, while an empty list clears
                        // them all.
                        if (infoList != null) {
                            PlacardManager.this.clearItems();

                            for (DecorationInfoView item : infoList) {
                                PlacardManager.this.createItem(item);
                            }
                        }
                    }
                }
            }

            private void clearSyncRunning() {
                PlacardManager.this.syncRunning = false;
            }

            @Override
            public void onError(Throwable throwable) {
                clearSyncRunning();
            }
        });
    }

    /**
     * Removes and detaches the item of the given type; an empty or null type, or a type with no
     * item, changes nothing.
     */
    public void closePlacardView(String itemType) {
        Logger.a(TAG, "closePlacardView type : " + String.valueOf(itemType));

        if (TextUtils.isEmpty(itemType)) {
            Logger.d(TAG, "closePlacardView type is null!!!!!");
            return;
        }

        PlacardItem item = itemsByType.remove(itemType);
        if (item != null) {
            Logger.a(TAG, "closePlacardView detach from " + container);

            item.detach(container);
        }
    }

    /**
     * Each item detaches from the current container before the map is emptied.
     */
    public void clearItems() {
        for (PlacardItem item : itemsByType.values()) {
            if (item != null)
                item.detach(container);
        }
        itemsByType.clear();
    }

    @Override
    public void update(Observable observable, Object data) {
        Logger.a(TAG, "update resource file");

        if (!selected) {
            Logger.a(TAG, "update resource file break. not selected");
            return;
        }

        requestSyncInfo();
    }

    public void show() {
        if (container != null) {
            if (container.getVisibility() != View.VISIBLE) {
                container.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * INVISIBLE hides the container but keeps its space in the layout.
     */
    public void hide() {
        if (container != null) {
            if (container.getVisibility() == View.VISIBLE) {
                container.setVisibility(View.INVISIBLE);
            }
        }
    }

    /** Whether any placard item is attached. */
    public boolean hasItems() {
        return !itemsByType.isEmpty();
    }
}
