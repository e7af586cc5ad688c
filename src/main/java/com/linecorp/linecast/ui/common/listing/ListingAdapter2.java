/*
 * RecyclerView adapter over ItemView entries, where each entry's class carries a
 * RecyclerItemViewMarker naming its layout and holder class. getItemViewType reads the marker,
 * returns the layout id as the view type and records the holder class. onCreateViewHolder then
 * inflates that layout and builds the holder by reflection, and onBindViewHolder passes the holder
 * back to the entry's bind. Each mutator changes the list and sends a change notification.
 */
package com.linecorp.linecast.ui.common.listing;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.linecorp.linecast.logging.Logger;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;

public final class ListingAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public ArrayList<ItemView> items = new ArrayList<>();

    public final ArrayList<ItemView> getItems() {
        return items;
    }

    public final void setItems(ArrayList<ItemView> items) {
        // The given list itself becomes the backing list, so later edits the caller makes to it
        // reach the adapter without any notification.
        this.items = items;
        this.notifyDataSetChanged();
    }

    public final void appendItems(ArrayList<ItemView> items) {
        this.items.addAll(items);
        this.notifyDataSetChanged();
    }

    public final void insertItems(int index, ArrayList<ItemView> items) {
        this.items.addAll(index, items);
        this.notifyDataSetChanged();
    }

    public final void insertItem(int index, ItemView item) {
        // An index equal to the size appends: with 3 items, index 3 adds a fourth item and index 4
        // is ignored.
        if (index < 0 || index > getItemCount()) {
            return;
        }
        items.add(index, item);
        this.notifyItemInserted(index);
    }

    public final void removeItem(ItemView item) {
        // An item that is not in the list gives -1, which removeItemAt ignores.
        int index = items.indexOf(item);
        removeItemAt(index);
    }

    public final void removeItemAt(int index) {
        if (index < 0 || index >= getItemCount()) {
            return;
        }
        items.remove(index);
        this.notifyItemRemoved(index);
    }

    public final void clearItems() {
        items.clear();
        this.notifyDataSetChanged();
    }

    // layout id -> view holder class, filled while view types are resolved
    private HashMap<Integer, Class<? extends RecyclerView.ViewHolder>> viewTypes = new HashMap<>();

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final int getItemViewType(int position) {
        ItemView itemView = items.get(position);
        RecyclerItemViewMarker marker = itemView.getClass().getAnnotation(RecyclerItemViewMarker.class);
        if (marker == null) {
            Logger.error("Add RecyclerItemViewMarker annotation to item view = " + itemView.getClass().getName());
            throw new RuntimeException("Add RecyclerItemViewMarker annotation to item view = " + itemView.getClass().getName());
        }
        // the layout id doubles as the view type
        int layoutId = marker.layoutId();
        // The first holder class seen for a layout id is kept, so a second marker with the same
        // layout id but another holder class still gets the first one.
        if (!this.viewTypes.containsKey(layoutId)) {
            this.viewTypes.put(layoutId, marker.holderClass());
        }

        return layoutId;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // RecyclerView asks getItemViewType for a position before it creates a holder of that
        // type, so by then the map holds the entry.
        if (!this.viewTypes.containsKey(viewType)) {
            throw new RuntimeException("Add RecyclerItemViewMarker annotation to item view. layoutId= " + viewType);
        }

        return createViewHolder(parent, viewType, this.viewTypes.get(viewType));
    }

    @Override
    @SuppressWarnings("unchecked")
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemView view = items.get(position);
        view.bind(holder);
    }

    // instantiates the holder through its (View) constructor
    private static RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int layoutId, Class<? extends RecyclerView.ViewHolder> viewHolderClass) {
        // getConstructor finds only a public constructor taking a View. Any inflate or reflection
        // failure is rethrown as a RuntimeException that names the class and the layout id.
        try {
            View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
            Constructor<? extends RecyclerView.ViewHolder> constructor = viewHolderClass.getConstructor(View.class);
            return constructor.newInstance(view);
        } catch (Exception e) {
            Logger.error(e);
            throw new RuntimeException("Failed to create view holder " + viewHolderClass.getName() + " for layoutId= " + layoutId, e);
        }
    }
}
