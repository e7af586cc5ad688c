/*
 * Builds a full-screen dialog of debug settings from values loaded through DebugPreferences.
 * onCreate reads the debug type and the current values, and onCreateView turns them into a flat
 * list of category headers, each followed by its setting items, which feeds
 * DebugPreferencesAdapter. A TabLayout gets one tab per header in the list shown, and choosing a
 * tab scrolls the RecyclerView to that category. Typing in the toolbar search view swaps the
 * adapter's list for a filtered one and rebuilds the tabs from it. The done menu item writes back
 * only the values that differ from those loaded, then dismisses the dialog.
 */
package com.linecorp.linecast.yuki.debugging.debug;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.linecorp.live.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Keep
public class DebugContainerPreferencesFragment extends DialogFragment {
    private static final String TAG = "DebugContainerPreferencesFragment";
    /**
     * Arguments key for the debug type; onCreate falls back to DEBUG_TYPE_CAMERA when the key is
     * absent.
     */
    public static final String PARAM_DEBUG_TYPE = "param.debug.type";

    /**
     * DEBUG_TYPE_LIVE adds nine live-only categories (ids 0 to 8) ahead of the common ones; any
     * other value shows only the common categories.
     */
    public static final int DEBUG_TYPE_CAMERA = 0;
    public static final int DEBUG_TYPE_LIVE = 1;

    private RecyclerView recyclerView;
    private Toolbar toolBar;
    private TabLayout tabLayout;

    private DebugPreferencesAdapter preferenceItemAdapter;
    /**
     * Full list in display order, where each CategoryItem is directly followed by its ValueItems.
     * A filtered list holds these same item objects, so a value changed on an item in a filtered
     * list is also seen here by saveProperties.
     */
    private List<PreferenceItem> preferenceItems;


    private DebugPreferences debugPreferences;


    private int debugType = DEBUG_TYPE_CAMERA;

    /**
     * Values as loaded in onCreate. createPreferenceItems seeds each item from this map, and
     * saveProperties compares against it to find what changed.
     */
    private Map<String, String> loadedPropertyMap = null;

    /**
     * Null until the search text first changes. After that it holds the list the adapter shows, so
     * scrollCategory uses positions that match the screen.
     */
    private List<PreferenceItem> filteredPreferenceItems;


    /**
     * The debug type is stored in the arguments bundle rather than a field, so it is still there
     * when the framework recreates the fragment.
     */
    public static DebugContainerPreferencesFragment newInstance(int debugType) {
        DebugContainerPreferencesFragment fragment = new DebugContainerPreferencesFragment();

        Bundle args = new Bundle();
        args.putInt(PARAM_DEBUG_TYPE, debugType);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run before the dialog is created, which is why it is called in onCreate.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.YukiDebugPreferencesTheme);

        Bundle bundle = getArguments();
        // Missing arguments give 0, which is the same value as DEBUG_TYPE_CAMERA.
        this.debugType = (bundle != null) ? bundle.getInt(PARAM_DEBUG_TYPE, DEBUG_TYPE_CAMERA) : 0;

        this.debugPreferences = new DebugPreferences(getContext());

        // Loaded once, before onCreateView builds the items from it.
        loadedPropertyMap = debugPreferences.getDefaultValues();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.debug_container_preferences_fragment, container, false);
        toolBar = rootView.findViewById(R.id.toolbar);
        tabLayout = rootView.findViewById(R.id.tab_layout);
        recyclerView = rootView.findViewById(R.id.recycler_view);

        // For example, type 1 gives "Debug(LIVE)" and any other value gives "Debug(CAMERA)".
        toolBar.setTitle("Debug" + ((debugType == DEBUG_TYPE_LIVE) ? "(LIVE)" : "(CAMERA)"));

        // The menu must be inflated before setupSearchView runs, because that method looks up
        // menu_search in this menu.
        toolBar.inflateMenu(R.menu.debug_top_menu);
        toolBar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int id = item.getItemId();
                // Done saves changed values first and then dismisses. Returning true marks the
                // click as handled; any other item returns false.
                if (id == R.id.menu_done) {
                    saveProperties();
                    dismiss();

                    getActivity();
                    return true;
                }

                return false;
            }
        });

        setupSearchView();

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(linearLayoutManager);

        // Items can be built only after onCreate has set loadedPropertyMap. This same list backs
        // the adapter, the tabs and saveProperties.
        preferenceItems = createPreferenceItems();
        preferenceItemAdapter = new DebugPreferencesAdapter(getContext(), preferenceItems);

        recyclerView.setAdapter(preferenceItemAdapter);

        // The tabs start from the full list; the search listener later rebuilds them from each
        // filtered list.
        setupTab(tabLayout, preferenceItems);

        return rootView;
    }

    /**
     * Returns a flat list in which each CategoryItem is immediately followed by its ValueItems;
     * scrollCategory, the search filter and setupTab all rely on that order. Each value is looked
     * up in loadedPropMap by the item's key, so a key missing from the map leaves the value null.
     */
    private List<PreferenceItem> createPreferenceItems() {

        List<PreferenceItem> customItemList = new ArrayList<>();



        final Map<String, String> loadedPropMap = loadedPropertyMap;

        // Common categories are numbered after the live-only ones
        int nextCategoryId = 0;

        // Live only
        if (debugType == DEBUG_TYPE_LIVE) {
            // Live categories use the fixed ids 0 to 8. Ids must stay distinct, because tabs and
            // scrolling find a category by its id.
            PreferenceItem.CategoryItem custom = new PreferenceItem.CategoryItem(0, "Custom Setting");
            customItemList.add(custom);
            {
                // The first argument is the item type. In this list, type 1 items carry a
                // clickListener, type 3 an options array, type 5 a range, and types 2 and 4 only a
                // key and a value.
                PreferenceItem.ValueItem item = new PreferenceItem.ValueItem(2, custom.categoryId, "use custom encode preset");
                item.key = "use.custom.encode.preset";
                item.value = loadedPropMap.get("use.custom.encode.preset");
                customItemList.add(item);
            }

            PreferenceItem.CategoryItem broadcast = new PreferenceItem.CategoryItem(1, "Broadcast");
            customItemList.add(broadcast);
            {
                PreferenceItem.ValueItem item = new PreferenceItem.ValueItem(2, broadcast.categoryId, "Landscape Broadcasting");
                item.key = "broadcast.landscape";
                item.value = loadedPropMap.get("broadcast.landscape");
                customItemList.add(item);
            }
            {
                PreferenceItem.ValueItem item = new PreferenceItem.ValueItem(2, broadcast.categoryId, "Enable Adaptive Bitrate Publishing");
                item.key = "broadcast.adaptive_bitrate_publishing.enabled";
                item.value = loadedPropMap.get("broadcast.adaptive_bitrate_publishing.enabled");
                customItemList.add(item);
            }
            {
                PreferenceItem.ValueItem item = new PreferenceItem.ValueItem(4, broadcast.categoryId, "Set address");
                item.key = "broadcast.address";
                item.value = loadedPropMap.get("broadcast.address");
                customItemList.add(item);
            }

            PreferenceItem.CategoryItem audioBitrate = new PreferenceItem.CategoryItem(2, "Broadcast\nBitrate - Audio");
            customItemList.add(audioBitrate);
            {
                // The title is empty, so the category header is the only label for this option
                // list.
                PreferenceItem.ValueItem item = new PreferenceItem.ValueItem(3, audioBitrate.categoryId, "");
                item.options = DebugPreferences.PresetOptions.audioBitrateLabels;
                item.key = "broadcast.bitrate.audio";
                item.value = loadedPropMap.get("broadcast.bitrate.audio");
                customItemList.add(item);
            }

            PreferenceItem.CategoryItem videoBitrate = new PreferenceItem.CategoryItem(3, "Broadcast\nBitrate - Video");
            customItemList.add(videoBitrate);
            {
                // setRange(2000, 50) gives max 2000 and step 50. collabo.bitrate.video uses the
                // same range.
                PreferenceItem.ValueItem item = new PreferenceItem.ValueItem(5, videoBitrate.categoryId, "").setRange(2000, 50);
                item.key = "broadcast.bitrate.video";
                item.value = loadedPropMap.get("broadcast.bitrate.video");
                customItemList.add(item);
            }

            {
                PreferenceItem.CategoryItem broadcastQuality = new PreferenceItem.CategoryItem(4, "Broadcast\nQuality");
                customItemList.add(broadcastQuality);

                PreferenceItem.ValueItem item = new PreferenceItem.ValueItem(3, broadcastQuality.categoryId, "");
                item.options = DebugPreferences.PresetOptions.resolutionLabels;
                item.key = "broadcast.quality";
                item.value = loadedPropMap.get("broadcast.quality");

                customItemList.add(item);
            }

            {
                PreferenceItem.CategoryItem streamingFps = new PreferenceItem.CategoryItem(5, "Broadcast\nStreaming Fps");
                customItemList.add(streamingFps);

                // Range with max 30 and step 1; collabo.streaming.fps uses the same values.
                PreferenceItem.ValueItem item = new PreferenceItem.ValueItem(5, streamingFps.categoryId, "").setRange(30, 1);
                item.key = "broadcast.streaming.fps";
                item.value = loadedPropMap.get("broadcast.streaming.fps");

                customItemList.add(item);
            }

            {
                PreferenceItem.CategoryItem broadcastRecording = new PreferenceItem.CategoryItem(6, "Broadcast Recording");
                customItemList.add(broadcastRecording);
                {
                    PreferenceItem.ValueItem item = new PreferenceItem.ValueItem(2, broadcastRecording.categoryId, "Record to file");
                    item.key = "broadcast.debug.record.enabled";
                    item.value = loadedPropMap.get("broadcast.debug.record.enabled");
                    customItemList.add(item);
                }
                {
                    // This action item has no key, so saveProperties skips it.
                    PreferenceItem.ValueItem item = new PreferenceItem.ValueItem(1, broadcastRecording.categoryId, "Clear files");
                    item.clickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getActivity();
                        }
                    };
                    customItemList.add(item);
                }
            }
            {
                PreferenceItem.CategoryItem videoEncoderSetting = new PreferenceItem.CategoryItem(7, "Video Encoder\nSetting");
                customItemList.add(videoEncoderSetting);
                {
                    PreferenceItem.ValueItem item = new PreferenceItem.ValueItem(4, videoEncoderSetting.categoryId, "IntervalMs");
                    item.key = "video.encoder.intervalMs";
                    item.value = loadedPropMap.get("video.encoder.intervalMs");
                    customItemList.add(item);
                }
                {
                    PreferenceItem.ValueItem item = new PreferenceItem.ValueItem(2, videoEncoderSetting.categoryId, "Use Baseline Profile");
                    item.key = "video.encoder.baseline_profile.enabled";
                    item.value = loadedPropMap.get("video.encoder.baseline_profile.enabled");
                    customItemList.add(item);
                }
            }

            {
                // Collabo
                PreferenceItem.CategoryItem collabo = new PreferenceItem.CategoryItem(8, "Collabo");
                customItemList.add(collabo);

                {
                    PreferenceItem.ValueItem item = new PreferenceItem.ValueItem(4, collabo.categoryId, "Collabo addr");
                    item.key = "collabo.address";
                    item.value = loadedPropMap.get("collabo.address");
                    customItemList.add(item);
                }
                // Adds four items, "Channel #0" to "Channel #3", with keys from
                // ChannelAddressKeys.keyFor(0) to keyFor(3).
                for (int i = 0; i < 4; i++) {
                    PreferenceItem.ValueItem item = new PreferenceItem.ValueItem(4, collabo.categoryId, "Channel #" + String.valueOf(i));
                    item.key = DebugPreferences.ChannelAddressKeys.keyFor(i);
                    item.value = loadedPropMap.get(DebugPreferences.ChannelAddressKeys.keyFor(i));
                    customItemList.add(item);
                }
                {
                    PreferenceItem.ValueItem item = new PreferenceItem.ValueItem(3, collabo.categoryId, "");
                    item.options = DebugPreferences.PresetOptions.resolutionLabels;
                    item.key = "collabo.quality";
                    item.value = loadedPropMap.get("collabo.quality");

                    customItemList.add(item);
                }
                {
                    PreferenceItem.ValueItem item = new PreferenceItem.ValueItem(5, collabo.categoryId, "").setRange(2000, 50);
                    item.key = "collabo.bitrate.video";
                    item.value = loadedPropMap.get("collabo.bitrate.video");
                    customItemList.add(item);
                }
                {
                    PreferenceItem.ValueItem item = new PreferenceItem.ValueItem(5, collabo.categoryId, "").setRange(30, 1);
                    item.key = "collabo.streaming.fps";
                    item.value = loadedPropMap.get("collabo.streaming.fps");
                    customItemList.add(item);
                }
            }
            // The live categories used ids 0 to 8, so the nine common categories get 9 to 17
            // (FlipEncoding 9 through Debug 17). For the camera type, the same categories get 0 to
            // 8.
            nextCategoryId = 9;
        }

        // Common
        {
            PreferenceItem.CategoryItem flipEncoding = new PreferenceItem.CategoryItem(nextCategoryId++, "FlipEncoding");
            customItemList.add(flipEncoding);
            {
                PreferenceItem.ValueItem item = new PreferenceItem.ValueItem(2, flipEncoding.categoryId, "On(Camera)/Off(Live)");
                item.key = "flipEncoding.enabled";
                item.value = loadedPropMap.get("flipEncoding.enabled");

                customItemList.add(item);
            }

            PreferenceItem.CategoryItem generalCategory = new PreferenceItem.CategoryItem(nextCategoryId++, "General");
            customItemList.add(generalCategory);
            {
                PreferenceItem.ValueItem item = new PreferenceItem.ValueItem(2, generalCategory.categoryId, "Show Debug View");
                item.key = "general.debugView.enabled";
                item.value = loadedPropMap.get("general.debugView.enabled");
                customItemList.add(item);
            }

            PreferenceItem.CategoryItem logCategory = new PreferenceItem.CategoryItem(nextCategoryId++, "Log");
            customItemList.add(logCategory);
            {
                PreferenceItem.ValueItem item = new PreferenceItem.ValueItem(2, logCategory.categoryId, "Enable Log");
                item.key = "log.enabled";
                item.value = loadedPropMap.get("log.enabled");
                customItemList.add(item);
            }
            {
                PreferenceItem.ValueItem item = new PreferenceItem.ValueItem(4, logCategory.categoryId, "Log Level");
                item.key = "log.level";
                item.value = loadedPropMap.get("log.level");
                customItemList.add(item);
            }
            {
                PreferenceItem.ValueItem item = new PreferenceItem.ValueItem(4, logCategory.categoryId, "Set address");
                item.key = "log.address";
                item.value = loadedPropMap.get("log.address");
                customItemList.add(item);
            }
            {
                PreferenceItem.CategoryItem logType = new PreferenceItem.CategoryItem(nextCategoryId++, "Log Type");
                customItemList.add(logType);
                {
                    PreferenceItem.ValueItem item = new PreferenceItem.ValueItem(3, logType.categoryId, "");
                    item.options = DebugPreferences.PresetOptions.logTypes;
                    item.key = "log.type";
                    item.value = loadedPropMap.get("log.type");
                    customItemList.add(item);
                }
            }

            {
                PreferenceItem.CategoryItem sticker = new PreferenceItem.CategoryItem(nextCategoryId++, "Sticker");
                customItemList.add(sticker);
                {
                    // Keyless action item, so saveProperties skips it.
                    PreferenceItem.ValueItem item = new PreferenceItem.ValueItem(1, sticker.categoryId, "Clear Thumbnails");
                    item.clickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getActivity();
                        }
                    };
                    customItemList.add(item);
                }
            }
            {
                PreferenceItem.CategoryItem sticker = new PreferenceItem.CategoryItem(nextCategoryId++, "Sticker\nServerZone(CMS)");
                customItemList.add(sticker);
                {
                    PreferenceItem.ValueItem item = new PreferenceItem.ValueItem(3, sticker.categoryId, "");
                    item.options = DebugPreferences.PresetOptions.serverZones;
                    item.key = "sticker.server.zone";
                    item.value = loadedPropMap.get("sticker.server.zone");
                    customItemList.add(item);
                }
            }
            {
                PreferenceItem.CategoryItem service = new PreferenceItem.CategoryItem(nextCategoryId++, "Sticker\nService");
                customItemList.add(service);
                {
                    PreferenceItem.ValueItem item = new PreferenceItem.ValueItem(3, service.categoryId, "");
                    item.options = DebugPreferences.PresetOptions.stickerServices;
                    item.key = "sticker.service";
                    item.value = loadedPropMap.get("sticker.service");
                    customItemList.add(item);
                }
            }

            {
                // DLKit
                PreferenceItem.CategoryItem dlkit = new PreferenceItem.CategoryItem(nextCategoryId++, "DLKit");
                customItemList.add(dlkit);

                {
                    PreferenceItem.ValueItem item = new PreferenceItem.ValueItem(2, dlkit.categoryId, "segmentation enabled");
                    item.key = "debug.dlkit.segmentation.enabled";
                    item.value = loadedPropMap.get("debug.dlkit.segmentation.enabled");
                    customItemList.add(item);
                }
                {
                    PreferenceItem.ValueItem item = new PreferenceItem.ValueItem(2, dlkit.categoryId, "segmentation async enabled");
                    item.key = "debug.dlkit.seg.async.enabled";
                    item.value = loadedPropMap.get("debug.dlkit.seg.async.enabled");
                    customItemList.add(item);
                }
            }

            {
                // Debug
                PreferenceItem.CategoryItem dlkit = new PreferenceItem.CategoryItem(nextCategoryId, "Debug");
                // The Debug header takes nextCategoryId without incrementing it, since no category
                // follows.
                customItemList.add(dlkit);

                {
                    PreferenceItem.ValueItem item = new PreferenceItem.ValueItem(2, dlkit.categoryId, "Debug Sticker");
                    item.key = "debug.sticker.enabled";
                    item.value = loadedPropMap.get("debug.sticker.enabled");
                    customItemList.add(item);
                }
                {
                    PreferenceItem.ValueItem item = new PreferenceItem.ValueItem(2, dlkit.categoryId, "Debug time display");
                    item.key = "debug.timeinfo.display";
                    item.value = loadedPropMap.get("debug.timeinfo.display");
                    customItemList.add(item);
                }
            }
        }

        return customItemList;
    }

    /**
     * Rebuilds the tabs from scratch for the given list: one tab per CategoryItem, tagged with its
     * categoryId so the listener can pass that id to scrollCategory. A null or empty list gets a
     * single "None" tab tagged 0xFFFF and no listener.
     */
    private void setupTab(@NonNull TabLayout tabLayout, List<PreferenceItem> items) {
        boolean hasCategory = false;

        // Removing the old tabs first lets this run on every search change without duplicating
        // tabs.
        tabLayout.removeAllTabs();
        tabLayout.setFocusable(true);
        tabLayout.setFocusableInTouchMode(true);


        // A non-empty list built by createPreferenceItems or the search filter always starts with
        // a header, so it always yields at least one tab.
        if (items == null || items.size() == 0) {
            hasCategory = false;
        } else {
            hasCategory = true;

            for (PreferenceItem item : items) {
                if (item.type == 0) {
                    tabLayout.addTab(tabLayout.newTab().setText(item.title).setTag(item.categoryId));
                }
            }
        }

        if (!hasCategory) {
            tabLayout.addTab(tabLayout.newTab().setText("None").setTag(0xFFFF));
            tabLayout.clearOnTabSelectedListeners();
        } else {

            // Listeners are cleared before one is added, so each rebuild leaves exactly one
            // listener.
            tabLayout.clearOnTabSelectedListeners();
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    // The tag is the boxed categoryId set when the tab was added; the cast unboxes
                    // it.
                    int categoryId = (int) tab.getTag();
                    scrollCategory(categoryId);

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                    // Reselecting the current tab repeats the scroll, for example after the user
                    // has scrolled away by hand.
                    int categoryId = (int) tab.getTag();
                    scrollCategory(categoryId);
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }
            });
        }
    }


    /**
     * Finds the header position of categoryId and the position of that category's last item in the
     * list now shown, then smooth-scrolls. If the header is at or below the first visible row, it
     * scrolls down to the last item; otherwise it scrolls up to the header. For example, with the
     * header at 5 and items at 6 to 8: if the first visible row is 0 the target is 8, and if it is
     * 10 the target is 5.
     */
    private void scrollCategory(int categoryId) {
        List<PreferenceItem> target = (filteredPreferenceItems != null) ? filteredPreferenceItems : preferenceItems;

        // Both lists are null only before onCreateView has built the items.
        if (target == null) {
            return;
        }

        int categoryFound = -1;
        int categoryLast = -1;

        int index = 0;
        for (PreferenceItem item : target) {
            if(item.type == 0) {
                if (item.categoryId == categoryId) {
                    categoryFound = index;
                } else if (categoryFound != -1) {
                    // The next header ends the found category, so the loop stops there.
                    break;
                }

            } else {
                if (categoryFound != -1) {
                    categoryLast = index;
                }
            }

            index++;
        }

        // An id that is not in the list, or a category with no items, leaves an index at -1, and
        // nothing scrolls.
        if (categoryFound == -1 || categoryLast == -1) {
            return;
        }

        LinearLayoutManager layoutManager = ((LinearLayoutManager) recyclerView.getLayoutManager());
        int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();

        recyclerView.smoothScrollToPosition((categoryFound >= firstVisiblePosition) ? categoryLast : categoryFound);
    }

    /**
     * Depends on debug_top_menu already being inflated into the toolbar, since the search item and
     * its SearchView action view come from that menu.
     */
    private void setupSearchView() {
        MenuItem item = toolBar.getMenu().findItem(R.id.menu_search);
        SearchView searchView = (SearchView) item.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (preferenceItemAdapter == null || preferenceItems == null || tabLayout == null) {
                    return false;
                }

                List<PreferenceItem> filteredItems;

                // Blank text restores the full list, and filteredPreferenceItems then refers to
                // that same list.
                if (newText == null || newText.trim().length() == 0) {
                    filteredItems = preferenceItems;
                } else {
                    filteredItems = new ArrayList<>();

                    // Only category titles are matched. A header whose title contains the query is
                    // kept together with all its items, and items under other headers are dropped
                    // even if their own titles match. The query is lowercased but not trimmed, so
                    // spaces around it count. For example, "rate" keeps both "Broadcast\nBitrate"
                    // categories and their items.
                    String query = newText.toLowerCase();

                    boolean categoryFound = false;

                    for (PreferenceItem item : preferenceItems) {
                        if (item.type == 0) {
                            // A header without a title matches nothing, and its items are dropped
                            // with it.
                            if (item.title == null) {
                                categoryFound = false;
                                continue;
                            }

                            if (item.title.toLowerCase().contains(query)) {
                                filteredItems.add(item);
                                categoryFound = true;
                            } else {
                                categoryFound = false;
                            }

                        } else {
                            if (categoryFound) {
                                filteredItems.add(item);
                            }
                        }
                    }
                }

                // The adapter's items field is replaced directly, so notifyDataSetChanged is
                // needed to redraw the rows.
                preferenceItemAdapter.items = filteredItems;
                preferenceItemAdapter.notifyDataSetChanged();

                // Stored so that tab clicks scroll by positions in the shown list; the tabs are
                // then rebuilt to match it.
                filteredPreferenceItems = filteredItems;

                setupTab(tabLayout, filteredItems);
                return false;
            }
        });

    }

    /**
     * Collects keyed items whose value differs from the loaded one, writes them in a single
     * savePreferences call, and returns the changed keys in HashMap iteration order. Returns null
     * when nothing changed or when the items were never built.
     */
    private String[] saveProperties() {
        if (preferenceItems == null) {
            return null;
        }

        Map<String, String> loadedValueMap = loadedPropertyMap;
        Map<String, String> savePropertyMap = new HashMap<>();

        PreferenceItem.ValueItem item;
        for (PreferenceItem preferenceItem : preferenceItems) {
            if (preferenceItem.type == 0) {
                continue;
            }

            // Every non-header item from createPreferenceItems is a ValueItem, so this cast holds
            // for that list.
            item = (PreferenceItem.ValueItem) preferenceItem;

            String key = item.key;

            // Keyless action items, such as "Clear files", are skipped.
            if (TextUtils.isEmpty(key)) {
                continue;
            }

            if (loadedValueMap != null) {
                String loadedValue = loadedValueMap.get(key);

                // A null value is not saved when a loaded map exists. For example, loaded "false"
                // and current "true" is saved, while equal strings are not.
                if (item.value != null && !item.value.equals(loadedValue)) {
                    savePropertyMap.put(key, item.value);
                }
            } else {
                // Without a loaded map, every keyed item is saved, including ones whose value is
                // null.
                savePropertyMap.put(key, item.value);
            }


        }

        String[] changedProperties = null;

        // When nothing differs, no write happens and the method returns null.
        if (savePropertyMap.size() > 0) {
            debugPreferences.savePreferences(savePropertyMap);
            changedProperties = new String[savePropertyMap.size()];
            int i = 0;
            for (String key : savePropertyMap.keySet()) {
                changedProperties[i++] = key;
            }
        }

        return changedProperties;
    }
}
