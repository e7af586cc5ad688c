/*
 * Shows the user's inventory: a horizontal strip of three equipped slots (entrance, frame, chat
 * message) above a tabbed pager of owned items filtered by type. onCreateView binds views and
 * builds slots, tabs and the equipped list; onResume calls loadData, whose success path hands the
 * item list to updateData, which joins each item with its metadata from the global config and
 * rebuilds the slots and per-type lists that getData serves. Item taps arrive as events on a bus
 * private to this fragment and go to requestChangeStatus. That method flips the local status at
 * once, sends the equip or unequip call, and rebuilds from the server's reply.
 */
package com.linecorp.linecast.ui.userpage;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.LongSparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.booking.rtlviewpager.RtlViewPager;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.reflect.TypeToken;
import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.api.P7InventoryApi;
import com.linecorp.linecast.apiclient.callback.LifecycleObservedApiSubscriber;
import com.linecorp.linecast.apiclient.p7model.InventoryImageAssetMetaView;
import com.linecorp.linecast.apiclient.p7model.ItemMetaListView;
import com.linecorp.linecast.apiclient.p7model.ItemMetaView;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiclient.p7model.UserItemListView;
import com.linecorp.linecast.apiclient.p7model.UserItemRequest;
import com.linecorp.linecast.apiclient.p7model.UserItemView;
import com.linecorp.linecast.apiclient.p7model.enums.ItemType;
import com.linecorp.linecast.apiservice.AuthRequestManager;
import com.linecorp.linecast.apiservice.InventoryService;
import com.linecorp.linecast.config2.GlobalConfigManager;
import com.linecorp.linecast.logging.Logger;
import com.linecorp.linecast.network.error.ErrorMapper;
import com.linecorp.linecast.ui.P7BaseFragment;
import com.linecorp.linecast.ui.common.LoadingViewChanger;
import com.linecorp.linecast.ui.common.UiUtil;
import com.linecorp.linecast.ui.common.listing.ItemView;
import com.linecorp.linecast.ui.common.listing.ListingAdapter2;
import com.linecorp.linecast.ui.common.listing.itemview.EquipItem;
import com.linecorp.linecast.ui.common.listing.itemview.EquippedItem;
import com.linecorp.linecast.util.JsonUtils;
import com.linecorp.linecast.util.ViewLayoutUtils;
import com.linecorp.linecast.widget.ErrorView;
import com.linecorp.live.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.SingleSubscriber;

/***
 *  my inventory
 */
@SuppressWarnings("RedundantIfStatement")
public class MyInventoryFragment extends P7BaseFragment implements
        UnequippedListFragment.ListDataProvider,
        ErrorView.ReloadListener{
    private static final String TAG = "MyInventoryFragment";
    /**
     * Key of the all-items tab, used both as a TabInfo type and as a typeMapDate key; every item
     * kept by processResponseData is appended under it.
     */
    private String itemAll = "All";

    @Bind(R.id.toolbar)
    protected Toolbar toolbar;

    @Bind(R.id.equippedRecyclerView)
    protected RecyclerView equippedRecyclerView;
    protected ListingAdapter2 equippedAdapter;

    @Bind(R.id.filterTabLayout)
    protected TabLayout tabLayout;

    @Bind(R.id.unequippedPaper)
    protected RtlViewPager unequippedPaper;
    protected UnequippedPagerAdapter unequippedPaperAdapter;

    @Bind(R.id.appbar)
    protected AppBarLayout appBarLayout;

    /**
     * Set just before an equip or unequip call is sent and cleared by each of that call's three
     * callbacks; while true, requestChangeStatus sends nothing new.
     */
    public boolean isSendingRequest = false;

    private @NonNull EventBus uiEventBus;

    private final List<TabInfo> tabs = new ArrayList<>();
    /**
     * Always the three slot entries in the order entrance, frame, chat message; this same list
     * object is handed to equippedAdapter on each rebuild.
     */
    private final ArrayList<ItemView> equippedItems = new ArrayList<>();
    /**
     * Same slot objects keyed by ItemType name, so an item's type finds its slot; a type with no
     * slot, such as FLYING_MESSAGE, gets null.
     */
    private final HashMap<String, ItemView> equippedItemsMap = new HashMap<>();
    /**
     * Per-tab item lists keyed by tab type (itemAll or an ItemType name); a type with no items has
     * no key, so getData returns null for it.
     */
    private final HashMap<String, ArrayList<ItemView>> typeMapDate = new HashMap<>();
    /**
     * Looked up by item id in appendUnequipped so an existing entry is reused instead of building
     * a new one; cleared on every rebuild.
     */
    private final HashMap<String, UserItemEntry> equipItemDataHashMap = new HashMap<>();

    /**
     * Last reply holding an item list; null until the first such reply, which is how loadData
     * tells a first load from a refresh, and what onNotFound rebuilds from.
     */
    private UserItemListView userItemListView = null;

    /**
     * Created in onCreateView and released in onDestroyView; switches the screen between progress,
     * content and error, with this fragment passed as its reload listener.
     */
    private @NonNull LoadingViewChanger loadingViewChanger;

    public static MyInventoryFragment newInstance() {
        MyInventoryFragment fragment = new MyInventoryFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public MyInventoryFragment() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bus exists before onCreateView runs, so every item view built there can be given it.
        uiEventBus = new EventBus();
        uiEventBus.register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_inventory, container, false);
        // Must run before any use of toolbar, tabLayout, unequippedPaper or the other bound fields
        // below.
        ButterKnife.bind(this, view);

        this.loadingViewChanger = new LoadingViewChanger();
        this.loadingViewChanger.bindViews(view, view.findViewById(R.id.contentView), this);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        // Clearing the outline provider removes the app bar's elevation shadow, which is drawn
        // from the outline; setOutlineProvider exists only from API 21.
        if (Build.VERSION.SDK_INT >= 21) {
            appBarLayout.setOutlineProvider(null);
        }

        // initTabsData reads tabLayout's layout direction, so it needs the binding above;
        // initTabLayout links tabs to a pager with no adapter yet, and the adapter is installed
        // after the first successful load.
        initEquippedItems();
        initTabsData();
        initViewPaper();
        initTabLayout();
        initRecyclerView();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning to this screen refreshes it; progress replaces the
        // content only while no data has loaded yet.
        this.loadData();
    }

    @Override
    public void onDestroyView() {
        // Released while the bound views still exist, before unbind nulls them.
        this.loadingViewChanger.release();
        ButterKnife.unbind(this);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        uiEventBus.unregister(this);
    }

    @Override
    public void onClickReloadButton() {
        loadData();
    }

    /**
     * Builds three empty slots from their type alone and indexes them by type name; called again
     * on every updateData so a slot whose item is no longer equipped does not keep the old item.
     */
    private void initEquippedItems() {
        equippedItems.clear();
        equippedItemsMap.clear();
        EquippedItem entrance = new EquippedItem(new UserItemEntry(ItemType.ENTRANCE), uiEventBus);
        equippedItems.add(entrance);
        equippedItemsMap.put(ItemType.ENTRANCE.name(), entrance);

        EquippedItem frame = new EquippedItem(new UserItemEntry(ItemType.FRAME), uiEventBus);
        equippedItems.add(frame);
        equippedItemsMap.put(ItemType.FRAME.name(), frame);

        EquippedItem chatColor = new EquippedItem(new UserItemEntry(ItemType.CHAT_MESSAGE), uiEventBus);
        equippedItems.add(chatColor);
        equippedItemsMap.put(ItemType.CHAT_MESSAGE.name(), chatColor);
    }

    /**
     * Builds five tabs; in RTL the order is reversed, so All items sits at index 4 instead of 0
     * and Other (FLYING_MESSAGE) at 0 instead of 4.
     */
    private void initTabsData() {
        tabs.clear();
        //change index when layout is rtl
        if (ViewLayoutUtils.isViewRtl(tabLayout)) {
            tabs.add(0, new TabInfo(getString(R.string.liveglobal_myitems_tab_other), ItemType.FLYING_MESSAGE.name()));
            tabs.add(1, new TabInfo(getString(R.string.liveglobal_myitems_tab_chatcolors), ItemType.CHAT_MESSAGE.name()));
            tabs.add(2, new TabInfo(getString(R.string.liveglobal_myitems_tab_profileframes), ItemType.FRAME.name()));
            tabs.add(3, new TabInfo(getString(R.string.liveglobal_myitems_tab_grandentrances), ItemType.ENTRANCE.name()));
            tabs.add(4, new TabInfo(getString(R.string.liveglobal_myitems_tab_allitems), itemAll));
        } else {
            tabs.add(0, new TabInfo(getString(R.string.liveglobal_myitems_tab_allitems), itemAll));
            tabs.add(1, new TabInfo(getString(R.string.liveglobal_myitems_tab_grandentrances), ItemType.ENTRANCE.name()));
            tabs.add(2, new TabInfo(getString(R.string.liveglobal_myitems_tab_profileframes), ItemType.FRAME.name()));
            tabs.add(3, new TabInfo(getString(R.string.liveglobal_myitems_tab_chatcolors), ItemType.CHAT_MESSAGE.name()));
            tabs.add(4, new TabInfo(getString(R.string.liveglobal_myitems_tab_other), ItemType.FLYING_MESSAGE.name()));
        }
    }

    private void initRecyclerView() {
        equippedAdapter = new ListingAdapter2();
        equippedRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        equippedRecyclerView.setAdapter(equippedAdapter);
    }

    private void initViewPaper() {

    }

    private void initTabLayout() {
        // Scrollable mode lets the five tabs keep their natural width instead of being squeezed to
        // fit the screen.
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.setSmoothScrollingEnabled(false);
        tabLayout.setupWithViewPager(unequippedPaper);
    }

    /**
     * Sizes the underline to the tab text: a freshly inflated TextView has width 0, so it is
     * measured with an unspecified spec to get its natural width, e.g. 120 px text gives a 120 px
     * line, 2 dp tall, 10 dp below the text, centred.
     */
    private void setBottomLineWidth(TextView textView, ImageView bottomLineImageView) {
        int tabWidth = textView.getWidth();
        if (tabWidth == 0) {
            textView.measure(0, 0);
            tabWidth = textView.getMeasuredWidth();
        }
        LinearLayout.LayoutParams imageParam = new LinearLayout.LayoutParams(tabWidth, UiUtil.dipToPixelsInt(2));
        imageParam.topMargin = UiUtil.dipToPixelsInt(10);
        imageParam.gravity = Gravity.CENTER;
        bottomLineImageView.setLayoutParams(imageParam);
    }

    /**
     * Replaces each tab's custom view with a new one; called after the pager adapter is set or
     * notified, because the linked TabLayout then rebuilds its tabs from the adapter and drops
     * earlier custom views.
     */
    private void updateTabLayout() {
        int now = tabLayout.getSelectedTabPosition();
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            tabLayout.getTabAt(i).setCustomView(getCustomTabView(getActivity(), i, now));
        }
    }

    /**
     * Inflates the custom tab layout with no parent, copies the tab's current text into its title
     * and sizes the underline to match.
     */
    public View getCustomTabView(Context context, int position, int now) {
        View v = LayoutInflater.from(context).inflate(R.layout.tab_text_inventory_custom, null);
        TextView textView = (TextView) v.findViewById(androidx.media.R.id.title);
        ImageView imageView = (ImageView) v.findViewById(R.id.bottom_line);
        textView.setText(tabLayout.getTabAt(position).getText());

        setBottomLineWidth(textView, imageView);
        return v;
    }

    /**
     * On a first load the content is hidden behind progress; later loads leave the current content
     * visible while the request runs.
     */
    private void loadData() {
        if (userItemListView == null) {
            this.loadingViewChanger.hideContent();
            this.loadingViewChanger.showProgress();
        }

        AuthRequestManager.getInstance().requestWithRefresh(
                LineCastApp.getService(P7InventoryApi.class).getMain(),
                new SingleSubscriber() {

                    @Override
                    public void onSuccess(Object o) {
                        // A null view means the view was destroyed while the request ran, so the
                        // callback stops before touching released views.
                        if (getView() == null) {
                            return;
                        }
                        // The subscriber is raw, so the reply arrives as Object and is cast to the
                        // container holding the user item list.
                        ResultContainer<UserItemListView> result = (ResultContainer<UserItemListView>) o;
                        // Only a reply with a non-null item list updates the screen and swaps
                        // progress for content.
                        if (result.getResult() != null && result.getResult().getUserItemList() != null) {
                            userItemListView = result.getResult();
                            updateData(userItemListView.getUserItemList());
                            loadingViewChanger.hideProgress();
                            loadingViewChanger.showContent();
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        if (getView() == null) {
                            return;
                        }
                        // Shows the mapped icon and message with a reload button; pressing it
                        // reaches onClickReloadButton, which calls loadData again.
                        loadingViewChanger.showError(ErrorMapper.iconForError(error),
                                ErrorMapper.messageForError(error), R.string.common_reload);
                    }
                }, false);
    }

    private static int requestCount = 0;

    private void request(SingleSubscriber callback) {
        new FakeRequestTask().execute(callback);
    }

    /**
     * Label shown on a tab plus the type key its page's list is stored under in typeMapDate.
     */
    public static final class TabInfo implements Serializable {
        public String label;
        public String type;

        public TabInfo(String label, String type) {
            this.label = label;
            this.type = type;
        }
    }

    /**
     * The title is only logged; the stored list itself is returned, and each rebuild stores a new
     * list under the key, so a caller must ask again to see new data.
     */
    @Override
    public ArrayList<ItemView> getData(String title, String type) {
        Logger.debug(TAG, "getData title " + title + " type " + type);
        return typeMapDate.get(type);
    }

    private void clearEquipData() {
        typeMapDate.clear();
        equipItemDataHashMap.clear();
    }

    /**
     * Adds one EquipItem to the list for itemType, creating that list on first use; each call
     * wraps the same UserItemView, so an item listed under All and under its type shares one
     * status object.
     */
    private void appendUnequipped(String itemType, UserItemView userItem, ItemMetaView itemMeta, Object data) {
        ArrayList<ItemView> currentList = typeMapDate.get(itemType);
        if (currentList == null) {
            currentList = new ArrayList<>();
            typeMapDate.put(itemType, currentList);
        }
        UserItemEntry temp = equipItemDataHashMap.get(userItem.getItemId());
        if (temp == null) {
            temp = new UserItemEntry(itemMeta, userItem, data);
        }
        currentList.add(new EquipItem(temp, uiEventBus, MyInventoryFragment.this));
    }

    /**
     * Returns before touching any adapter if the items, the config data or its metadata list is
     * null. Otherwise an UNEQUIPPED FRAME item, for example, lands under All and FRAME, an
     * EQUIPPED one also fills the FRAME slot, and an item with any other status appears only under
     * All.
     */
    private void processResponseData(List<UserItemView> items) {
        if (items == null) {
            return;
        }

        final ItemMetaListView assets =
                (ItemMetaListView) GlobalConfigManager.getInstance().revisionUpdator.resourceRevisionUpdator.getData();
        if (assets == null) {
            return;
        }

        final List<ItemMetaView> itemAssets = assets.getItemMetaViewList();
        if (itemAssets == null) {
            return;
        }

        // Metadata indexed by item id; with duplicate ids the last entry wins.
        final LongSparseArray<ItemMetaView> assetItemMap = new LongSparseArray<>(itemAssets.size());

        for (ItemMetaView ia : itemAssets) {
            assetItemMap.put(ia.getItemId(), ia);
        }

        for (final UserItemView userItem : items) {
            // Null and expired items are dropped here, which is how an item marked expired in
            // onNotFound vanishes from every tab and slot.
            if (userItem == null || userItem.isExpired()) {
                continue;
            }

            final String equipStatus = userItem.getEquipStatus();
            if (equipStatus == null) {
                continue;
            }

            final ItemMetaView itemMeta = assetItemMap.get(userItem.getItemId());
            if (itemMeta == null) {
                continue;
            }

            // Converted once per item and shared by all entries built for it below.
            InventoryImageAssetMetaView data = getInventoryImageAssetMetaFromItem(itemMeta);

            appendUnequipped(itemAll, userItem, itemMeta, data);

            switch (equipStatus) {
                case "EQUIPPED":
                    // A type without a slot, such as FLYING_MESSAGE, finds null here, so only the
                    // lists change.
                    EquippedItem equippedItem = (EquippedItem) equippedItemsMap.get(itemMeta.getItemType().name());
                    if (equippedItem != null && equippedItem.userItem != null) {
                        equippedItem.userItem.meta = itemMeta;
                        equippedItem.userItem.userItem = userItem;
                        equippedItem.userItem.data = data;
                    }
                    // falls through: equipped items are also listed in their type tab
                case "UNEQUIPPED":
                case "UNDEFINED":
                    appendUnequipped(itemMeta.getItemType().name(), userItem, itemMeta, data);
                    break;
                default:
                    break;
            }
        }

        equippedAdapter.setItems(equippedItems);

        // The pager adapter is created on the first successful load for each pager view. Later
        // loads only notify it, so the current tab is kept.
        if (unequippedPaperAdapter == null || unequippedPaper.getAdapter() == null) {
            unequippedPaperAdapter = new UnequippedPagerAdapter(getChildFragmentManager(), getContext());
            unequippedPaperAdapter.tabs = tabs;
            unequippedPaper.setAdapter(unequippedPaperAdapter);
            // Page 0 is selected only when the adapter is first created.
            unequippedPaper.setCurrentItem(0);
        } else {
            unequippedPaperAdapter.notifyDataSetChanged();
        }

        // Runs after the adapter change so the rebuilt tabs get their custom views again.
        updateTabLayout();
    }

    /**
     * Converts the untyped metadata payload by serialising it to JSON and parsing it back as the
     * asset type; the anonymous TypeToken subclass carries that type to the parser.
     */
    private InventoryImageAssetMetaView getInventoryImageAssetMetaFromItem(@NonNull ItemMetaView itemMeta) {
        return (InventoryImageAssetMetaView) JsonUtils.fromJson(JsonUtils.toJson(itemMeta.getData()),
                new TypeToken<InventoryImageAssetMetaView>() {
                }.getType());
    }

    /**
     * Order matters: slots are reset and lists cleared before the rebuild, so nothing from the
     * previous reply survives.
     */
    private void updateData(List<UserItemView> items) {
        initEquippedItems();
        clearEquipData();
        processResponseData(items);
    }

    final class FakeRequestTask extends AsyncTask<SingleSubscriber, Integer, Void> {

        SingleSubscriber callback;

        @Override
        protected final Void doInBackground(SingleSubscriber... params) {
            callback = params[0];
            try {
                Thread.sleep(1000);
            } catch (Exception e) {

            }
            return null;
        }

        @Override
        protected final void onPostExecute(Void aVoid) {
            requestCount++;
            if (requestCount % 2 == 0) {
                callback.onError(new Throwable("call api error!!!"));
            } else {
                callback.onSuccess((Object) null);
            }

        }
    }


    private void requestChangeStatus(final UserItemEntry item) {
        // While an earlier call is in flight, no call is sent; only the item's local status is
        // flipped.
        if (isSendingRequest) {
            if (unequippedPaper != null) {
                setInventoryItemEquipState(item);
            }
            return;
        }
        final ItemType type;
        if (item.meta.getItemType() != null) {
            type = item.meta.getItemType();
        } else {
            type = null;
        }
        if (type != null && (type == ItemType.CHAT_MESSAGE || type == ItemType.FLYING_MESSAGE
                || type == ItemType.FRAME || type == ItemType.ENTRANCE)) {
        } else {
            UiUtil.showToast(getString(R.string.linelivede_generic_toast_pleaseupdate));
        }

        // the status is toggled before the request, so it already holds the requested state
        if (unequippedPaper != null) {
            setInventoryItemEquipState(item);
        }

        // Set before the call is sent; each of the three callbacks below clears it again.
        isSendingRequest = true;

        if (item != null && item.userItem != null) {
            final LifecycleObservedApiSubscriber<ResultContainer<UserItemListView>> subscriber =
                    new LifecycleObservedApiSubscriber<ResultContainer<UserItemListView>>(this) {
                        @Override
                        public void onResult(@NonNull ResultContainer<UserItemListView> result) {
                            // Rebuilds from the server's list, which replaces the optimistic local
                            // flip with the server's state.
                            isSendingRequest = false;
                            if (result.getResult() != null && result.getResult().getUserItemList() != null) {
                                userItemListView = result.getResult();
                                updateData(userItemListView.getUserItemList());
                            }
                        }

                        @Override
                        public boolean onNotFound() {
                            isSendingRequest = false;
                            if (userItemListView != null) {
                                // Marks the item expired and rebuilds from the cached reply;
                                // processResponseData then skips it everywhere.
                                item.userItem.setExpired(true);
                                UiUtil.showToast(getString(R.string.liveglobal_myitems_toast_itemhasexpired));
                                updateData(userItemListView.getUserItemList());
                            }
                            return true;
                        }

                        @Override
                        public void handleUnhandledError(Throwable error) {
                            isSendingRequest = false;
                            UiUtil.showToastResource(ErrorMapper.messageForError(error));
                            if (unequippedPaper != null) {
                                // Flips the status back, undoing the optimistic toggle made before
                                // the call.
                                setInventoryItemEquipState(item);
                            }
                        }
                    };

            UserItemView userItem = item.userItem;
            // The status was flipped above, so it names the target: an item that was EQUIPPED is
            // now UNEQUIPPED and gets the unequip call, and one that was UNEQUIPPED or UNDEFINED
            // is now EQUIPPED and gets the equip call.
            switch ((userItem).getEquipStatus()) {
                case "UNEQUIPPED":

                    AuthRequestManager.getInstance().requestWithRefresh(
                            LineCastApp.getService(P7InventoryApi.class).unequipItem(new UserItemRequest(userItem.getItemId())),
                            subscriber, false);

                    break;
                case "EQUIPPED":
                    InventoryService.equipItem(new UserItemRequest(userItem.getItemId()), subscriber);
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Any status other than EQUIPPED becomes EQUIPPED, e.g. UNDEFINED becomes EQUIPPED; then the
     * pager is notified and the tab views are rebuilt.
     */
    private void setInventoryItemEquipState(UserItemEntry item) {
        item.userItem.setEquipStatus(item.userItem.getEquipStatus().equals("EQUIPPED")
                ? "UNEQUIPPED" : "EQUIPPED");
        if (unequippedPaperAdapter != null) {
            unequippedPaperAdapter.notifyDataSetChanged();
        }
        updateTabLayout();
    }

    @Subscribe
    public void onEquipItemEvent(EquipItem.EquipSelectEvent itemEvent) {
        Logger.debug(TAG, "onEquipItemEvent");
        requestChangeStatus(itemEvent.item);
    }

    @Subscribe
    public void onEquippedItemEvent(EquippedItem.ItemSelection itemSelection) {
        Logger.debug(TAG, "onEquippedItemEvent");
        requestChangeStatus(itemSelection.item);
    }
}
