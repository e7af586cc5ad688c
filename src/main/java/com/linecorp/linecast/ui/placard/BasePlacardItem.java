/*
 * Keeps a placard view anchored in its root container at the center point stored in its decoration
 * style. A subclass supplies itemView. attach registers a layout listener on the root so that a
 * horizontal change in the root's bounds re-applies the stored center through recoverItemPosition,
 * and detach removes that listener. update brings the item to the front, moves it when the center
 * changes, stores the new resource and info, and tags itemView with this item. Positioning happens
 * only when the root is a FloatLayout and itemView is set.
 */
package com.linecorp.linecast.ui.placard;

import android.view.View;
import android.view.ViewGroup;

import com.linecorp.linecast.apiclient.p7model.DecorationInfoView;
import com.linecorp.linecast.apiclient.p7model.DecorationResourceInfoView;
import com.linecorp.linecast.apiclient.p7model.DecorationStyleView;
import com.linecorp.linecast.logging.Logger;
import com.linecorp.linecast.widget.FloatLayout;

public abstract class BasePlacardItem implements PlacardItem {
    /**
     * Read in update: when the editor is not editable, a new center is applied at once instead of
     * only after the item's next layout change.
     */
    protected final PlacardManager editor;
    protected DecorationInfoView info;
    /**
     * Keeps its last value when update receives a null resource.
     */
    protected DecorationResourceInfoView resource = null;
    protected ViewGroup rootView;
    protected View itemView;
    /**
     * A single instance is kept so that detach removes the same object that attach added.
     */
    private View.OnLayoutChangeListener layoutListener
            = (v, l, t, r, b, oldLeft, oldTop, oldRight, oldBottom) ->
                    onLayoutChanged(v, l, t, r, b, oldLeft, oldTop, oldRight, oldBottom);

    private void onLayoutChanged(View view, int l, int t, int r, int b,
                                 int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Only left or right changes count, so a root that changes only vertically leaves the item
        // where it is. For example, the root's right edge moving from 1080 to 1920 re-applies the
        // center.
        if (l != oldLeft || r != oldRight) {
            recoverItemPosition();
        }
    }

    public BasePlacardItem(PlacardManager placardEditor) {
        editor = placardEditor;
    }

    @Override
    public final DecorationInfoView getInfo() {
        return info;
    }

    @Override
    public final void recoverItemPosition() {
        // Without a style there is no center to restore, so the call logs and returns.
        if (info == null || info.getStyle() == null) {
            Logger.warn("BasePlacardItem", "recoverItemPosition decorationInfoView == null || " +
                    "decorationInfoView.getStyle() == null!!!");
            return;
        }

        DecorationStyleView style = info.getStyle();
        // Coordinates are applied only through FloatLayout.setPosition, so any other root type
        // leaves the item untouched.
        if (rootView != null && rootView instanceof FloatLayout && itemView != null) {
            FloatLayout rootFloatLayout = (FloatLayout) rootView;
            rootFloatLayout.setPosition(itemView, Float.valueOf(style.getCenterX()),
                    Float.valueOf(style.getCenterY()));
            Logger.debug("BasePlacardItem", "recoverItemPosition style " + style);
        }
    }

    @Override
    public void attach(ViewGroup attachedRootView) {
        rootView = attachedRootView;
        if (rootView != null) {
            rootView.addOnLayoutChangeListener(layoutListener);
        }
    }

    @Override
    public void detach(ViewGroup attachedRootView) {
        // Removes the listener from the root stored by attach, not from the argument, and keeps
        // that root reference.
        if (rootView != null) {
            rootView.removeOnLayoutChangeListener(layoutListener);
        }
    }

    @Override
    public void update(DecorationInfoView decorationInfoView, DecorationResourceInfoView decorationResourceInfoView) {
        // A missing root or view only logs here. The rest of update still runs.
        if (rootView == null || itemView == null) {
            Logger.warn("BasePlacardItem", "updateLayerOrder rootView == null || itemView == null !!!");
        } else {
            int totalCount = rootView.getChildCount();
            int index = rootView.indexOfChild(itemView);
            // bringChildToFront is skipped when the item is not a child, is the only child, or is
            // already last, which is the topmost. For example, with 3 children and the item at
            // index 2, nothing changes.
            if (index >= 0 && totalCount > 1 && index != totalCount - 1) {
                rootView.bringChildToFront(itemView);
            }
        }

        // The old style must be read before info is replaced at the end of update so that the old
        // and new centers can be compared.
        DecorationStyleView oldStyle = info == null ? null : info.getStyle();
        if (decorationInfoView != null) {
            DecorationStyleView newStyle = decorationInfoView.getStyle();
            Logger.debug("BasePlacardItem", "updateItemPosition oldStyle " + oldStyle);
            Logger.debug("BasePlacardItem", "updateItemPosition newStyle " + newStyle);
            // A move is needed when there was no previous style or when either center coordinate
            // differs.
            if ((oldStyle == null ||
                    oldStyle.getCenterX() != newStyle.getCenterX() ||
                    oldStyle.getCenterY() != newStyle.getCenterY()) &&
                    rootView != null &&
                    rootView instanceof FloatLayout &&
                    itemView != null) {
                final FloatLayout rootFloatLayout = (FloatLayout) rootView;
                final float centerX = Float.valueOf(newStyle.getCenterX());
                final float centerY = Float.valueOf(newStyle.getCenterY());
                // In non-editable mode the position is set immediately. In both modes it is set
                // again after itemView's next bounds change.
                if (null != editor && !editor.editable) {
                    rootFloatLayout.setPosition(itemView, centerX, centerY);
                }
                // One-shot listener: the first layout that changes itemView's bounds sets the
                // captured center and then removes the listener. Layouts with unchanged bounds
                // leave it registered.
                itemView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int
                            oldRight, int oldBottom) {
                        if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
                            Logger.debug("BasePlacardItem", "updateItemPosition onLayoutChange ");
                            if (rootView != null) {
                                ((FloatLayout) rootView).setPosition(itemView, centerX, centerY);
                            }
                            if (itemView != null) {
                                itemView.removeOnLayoutChangeListener(this);
                            }
                        }
                    }
                });
            }
        }

        if (decorationResourceInfoView != null) {
            resource = decorationResourceInfoView;
        }

        // info is replaced even by null, after which recoverItemPosition returns early.
        info = decorationInfoView;
        // Lets code that holds only the view find its placard item.
        this.itemView.setTag(this);
    }
}
