/*
 * Shows stickers in a four-column grid whose first cell is always an empty sticker. Tapping a cell
 * posts a StickerSelectedEvent with that item on the injected EventBus. A normal cell shows its
 * thumbnail, a new badge unless its id is stored in the shared StickerManager's first_launch_ids
 * or used_ids sets, and a download state taken from the camera effect service and the sticker's
 * progress. onCreateView sets up the shared StickerManager, and binding reads from it. Item lists
 * come in through replaceItems and the selection through setSelectedStickerId; neither redraws the
 * grid itself.
 */
package com.linecorp.linecast.p7creator.filtersticker;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.linecorp.linecast.logging.Logger;
import com.linecorp.linecast.ui.P7BaseFragment;
import com.linecorp.linecast.util.image.ImageLoader;
import com.linecorp.live.R;
import com.linecorp.yuki.camera.effect.android.CommonCameraEffectService;
import com.linecorp.yuki.camera.effect.android.model.StickerItem;
import com.linecorp.yuki.content.android.sticker.YukiSticker;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class StickerListFragment extends P7BaseFragment {

    private static final String TAG = "StickerListFragment";

    /**
     * Set through setEventBus; the click handler posts on it, so it must be set before any cell is
     * tapped.
     */
    EventBus eventBus;

    /**
     * May be null; isDownloaded then reports false for every sticker.
     */
    @Nullable
    private CommonCameraEffectService yukiCameraEffectService;

    public void setEventBus(EventBus eventBus) {
        this.eventBus = eventBus;
    }

    public void setYukiCameraEffectService(@Nullable CommonCameraEffectService yukiCameraEffectService) {
        this.yukiCameraEffectService = yukiCameraEffectService;
    }

    private RecyclerView recyclerView;

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    private StickerAdapter adapter;

    public StickerAdapter getAdapter() {
        return adapter;
    }

    private StickerManager stickerManager;

    public StickerManager getStickerManager() {
        return stickerManager;
    }

    /**
     * Starts at the empty sticker's id, so cell 0 is highlighted until another id is set.
     */
    private int selectedStickerId = YukiSticker.getEmptySticker().getStickerId();

    public int getSelectedStickerId() {
        return selectedStickerId;
    }

    public void setSelectedStickerId(int selectedStickerId) {
        this.selectedStickerId = selectedStickerId;
    }

    private boolean isDownloaded(StickerItem item) {
        // Without a service no sticker counts as downloaded, so the cell falls through to the
        // downloading or download-icon state.
        if (yukiCameraEffectService == null) return false;
        return yukiCameraEffectService.getStickerService().isStickerDownloaded(item.stickerId);
    }

    private boolean isDownloading(StickerItem item) {
        // Only a progress above zero counts as downloading; zero or less shows the download icon.
        return item.sticker.getProgress() > 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sticker_recycler_view, container, false);

        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4, GridLayoutManager.VERTICAL, false));
        adapter = new StickerAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        FragmentActivity activity = getActivity();
        // The first fragment to run creates the shared manager from its activity; later fragments
        // reuse that instance and the preferences it opened.
        if (StickerManager.instance == null) {
            StickerManager.instance = new StickerManager(activity);
        }
        // Assigned before the view is returned, so it is set by the time onBindViewHolder reads
        // its preferences.
        stickerManager = StickerManager.instance;

        return view;
    }

    public static final class StickerViewHolder extends RecyclerView.ViewHolder {

        private final ImageView image;

        private final View newBadge;

        private final View downloadIcon;

        private final View downloadingIndicator;

        private StickerViewHolder(View itemView) {
            super(itemView);

            image = itemView.findViewById(R.id.sticker_image);
            newBadge = itemView.findViewById(R.id.sticker_new);
            downloadIcon = itemView.findViewById(R.id.sticker_download);
            downloadingIndicator = itemView.findViewById(R.id.sticker_downloading);
        }
    }

    public final class StickerAdapter extends RecyclerView.Adapter {

        private final Context context;

        private final LayoutInflater inflater;

        /**
         * Index 0 always holds the empty sticker, both after construction and after replaceItems;
         * getItemViewType and the fallback in getItemByStickerId rely on this.
         */
        final List<StickerItem> items;

        StickerAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            items = new ArrayList<>();
            // The list is never empty, even before any real items arrive.
            items.add(new StickerItem(YukiSticker.getEmptySticker(), true, true));
        }

        /**
         * Copies the given list rather than keeping it, and sends no change notification, so the
         * grid shows the new items only after the caller notifies the adapter.
         */
        public final void replaceItems(List<StickerItem> items) {
            this.items.clear();
            this.items.addAll(items);
            // Passing [A, B] gives [empty, A, B]; if the given list already holds the empty
            // sticker it appears twice.
            this.items.add(0, new StickerItem(YukiSticker.getEmptySticker(), true, true)); // index 0 is Empty Item!
        }

        /**
         * Matches on stickerId rather than identity and returns the first match, or -1 if none,
         * e.g. B in [empty, A, B] gives 2.
         */
        public final int indexOfSticker(StickerItem item) {
            for (int i = 0; i < items.size(); i++) {
                if (item.stickerId == items.get(i).stickerId)
                    return i;
            }
            return -1;
        }

        /**
         * Never returns null: an unknown id is logged and the empty item at index 0 is returned
         * instead.
         */
        public final StickerItem getItemByStickerId(int stickerId) {
            for (StickerItem item : items) {
                if (item.stickerId == stickerId) {
                    return item;
                }
            }
            Logger.log(TAG, "getItemByStickerId() unknown sticker id " + stickerId);
            return items.get(0); // fallback to Empty Item
        }

        /**
         * Looks the item up with List.indexOf, so matching uses StickerItem.equals rather than the
         * stickerId comparison used above; an item not in the list is ignored without notifying.
         */
        public final void removeItem(StickerItem item) {
            int i = items.indexOf(item);
            if (i == -1) {
                return;
            }

            items.remove(i);
            notifyItemRemoved(i);
        }

        @Override
        public final int getItemCount() {
            return items.size();
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
            return new StickerViewHolder(inflater.inflate(R.layout.sticker_item, parent, false));
        }

        /**
         * Only position 0 gets type 0; both types inflate the same layout and differ only in how
         * they are bound.
         */
        @Override
        public final int getItemViewType(int position) {
            if (position == 0) {
                return 0;
            }
            return 1;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
            StickerViewHolder holder = (StickerViewHolder) viewHolder;
            int itemViewType = getItemViewType(position);
            StickerItem item = items.get(position);
            // Each branch sets all three overlay views explicitly, so nothing left over from an
            // earlier bind of a recycled holder stays visible.
            if (itemViewType == 0) { // Empty Item
                holder.image.setImageResource(R.drawable.img_live_recorder_mask_original);
                holder.newBadge.setVisibility(View.GONE);
                holder.downloadIcon.setVisibility(View.GONE);
                holder.downloadingIndicator.setVisibility(View.GONE);
            } else if (itemViewType == 1) { // Normal Item
                ImageLoader.load(item.thumbnailUrl, 0, 0, ImageLoader.ScaleType.FitCenter, null, null, holder.image);

                // Both preference sets are read again on every bind; ids are stored as strings, so
                // sticker 42 is looked up as "42". The badge shows only when the id is in neither
                // set.
                boolean isFirstLaunch = stickerManager.preferences.getStringSet("first_launch_ids", new HashSet<String>()).contains(String.valueOf(item.stickerId));
                boolean isUsed = stickerManager.preferences.getStringSet("used_ids", new HashSet<String>()).contains(String.valueOf(item.stickerId));
                holder.newBadge.setVisibility((!isFirstLaunch && !isUsed) ? View.VISIBLE : View.GONE);

                // Downloaded takes priority over progress; otherwise a positive progress shows the
                // spinner, and anything else shows the download icon.
                if (isDownloaded(item)) {
                    holder.downloadIcon.setVisibility(View.GONE);
                    holder.downloadingIndicator.setVisibility(View.GONE);
                } else if (isDownloading(item)) {
                    holder.downloadIcon.setVisibility(View.GONE);
                    holder.downloadingIndicator.setVisibility(View.VISIBLE);
                } else {
                    holder.downloadIcon.setVisibility(View.VISIBLE);
                    holder.downloadingIndicator.setVisibility(View.GONE);
                }
            }

            // Applies to both item types, so the empty cell is highlighted when its id is
            // selected.
            holder.itemView.setSelected(item.stickerId == selectedStickerId);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // Reads the position at click time; a holder no longer in the adapter, e.g.
                    // right after removeItem, gives NO_POSITION and the click is dropped.
                    int adapterPosition = holder.getAdapterPosition();
                    if (adapterPosition == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // Posts whatever item sits at the current position, not necessarily the one
                    // that was bound.
                    eventBus.post(new StickerSelectedEvent(items.get(adapterPosition)));
                }
            });
        }
    }

    public static final class StickerSelectedEvent {
        public StickerItem sticker;

        public final StickerItem getSticker() {
            return sticker;
        }

        public StickerSelectedEvent(StickerItem sticker) {
            this.sticker = sticker;
        }
    }
}
