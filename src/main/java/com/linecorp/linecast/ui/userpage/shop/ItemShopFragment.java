/*
 * Shows the item shop as a tabbed pager of categories: loadData requests the shop's main view,
 * updateData turns each category into item views kept in maps keyed by category name, and the
 * pager's list fragments pull those lists back through onFetchData and ask for reloads through
 * onRefresh. Item views post click events to a private EventBus that this fragment subscribes to
 * only between onResume and onPause. Those clicks and the inventory button log analytics before
 * opening a page or prompting for login. Whether any categories are cached decides if loading and
 * errors take over the whole screen or stay out of the way.
 */
package com.linecorp.linecast.ui.userpage.shop;

import android.content.Context;
import android.os.Bundle;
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
import androidx.core.util.Pair;
import androidx.viewpager.widget.ViewPager;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.api.P7ItemShopApi;
import com.linecorp.linecast.apiclient.callback.LifecycleObservedApiSubscriber;
import com.linecorp.linecast.apiclient.caller.HeaderResponse;
import com.linecorp.linecast.apiclient.p7model.ItemShopCategoryView;
import com.linecorp.linecast.apiclient.p7model.ItemShopMainView;
import com.linecorp.linecast.apiclient.p7model.PackageView;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiclient.p7model.enums.PackageType;
import com.linecorp.linecast.apiclient.p7model.enums.SaleStatus;
import com.linecorp.linecast.apiclient.p7model.extension.PackageViewExtensionKt;
import com.linecorp.linecast.apiservice.AuthRequestManager;
import com.linecorp.linecast.network.error.ErrorMapper;
import com.linecorp.linecast.ui.P7BaseFragment;
import com.linecorp.linecast.ui.PageNavigator;
import com.linecorp.linecast.ui.common.LoadingViewChanger;
import com.linecorp.linecast.ui.common.component.CustomTabLayout;
import com.linecorp.linecast.ui.common.listing.ItemView;
import com.linecorp.linecast.ui.common.UiUtil;
import com.linecorp.linecast.ui.userpage.MyInventoryFragment;
import com.linecorp.linecast.util.LoginHelper;
import com.linecorp.linecast.widget.ErrorView;
import com.linecorp.live.R;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ItemShopFragment extends P7BaseFragment
        implements ItemShopListFragment.ItemShopInteraction, ErrorView.ReloadListener {
    private static final String TAG = "ItemShopFragment";

    @Bind(R.id.toolbar)
    protected Toolbar toolbar;
    @Bind(R.id.badgeView)
    protected View badgeView;
    @Bind(R.id.itemPaper)
    protected ViewPager viewPager;
    @Bind(R.id.filterTabLayout)
    protected CustomTabLayout customTabLayout;
    @Bind(R.id.appbar)
    protected AppBarLayout appBarLayout;

    /**
     * Created in onCreateView and released in onDestroyView; loadData, which onStart calls, uses
     * it to switch between progress, content and error views.
     */
    @NonNull
    private LoadingViewChanger loadingViewChanger;

    private ItemShopPagerAdapter pagerAdapter;
    private EventBus eventBus;
    /**
     * Category name to its item views, rebuilt on each successful load and read by onFetchData.
     * Its size also tells whether any data is on screen, which picks full-screen progress and
     * errors over a toast.
     */
    private HashMap<String, ArrayList<ItemView>> categoryHashMap = new HashMap<>();
    /**
     * Category name to category id, used only to report which category tab was clicked.
     */
    private HashMap<String, Long> categoryItems = new HashMap<>();
    /**
     * Category ids in server order from the last load; updateData compares them with the previous
     * order to decide whether the pager must be rebuilt.
     */
    private final ArrayList<Long> categoryIds = new ArrayList<>();
    /**
     * True until the first tab selection after onStart, so that selection is not logged as a
     * click.
     */
    private boolean isFirstEnter = true;
    /**
     * The arguments are an empty bundle; nothing is read from them.
     */
    public static ItemShopFragment newInstance() {
        ItemShopFragment fragment = new ItemShopFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        eventBus = new EventBus();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_item_shop, container, false);
        ButterKnife.bind(this, view);
        loadingViewChanger = new LoadingViewChanger();
        loadingViewChanger.bindViews(view, view.findViewById(R.id.contentLayout), this);

        // setOutlineProvider exists only from API 21; clearing it removes the app bar's elevation
        // shadow.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            appBarLayout.setOutlineProvider(null);
        }
        customTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Skip tracking for the first selection after the page starts
                if (isFirstEnter){
                    isFirstEnter = false;
                }else {
                    // If the tab text is not a key in categoryItems, the concatenation logs the
                    // string null as the target.
                    LineCastApp.getEventTracker().logActionWithTarget("ShopListPage", "Category_Click", categoryItems.get(tab.getText().toString()) + "");
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        return view;
    }

    @Override public void onStart() {
        super.onStart();
        // Reset on every start so the next tab selection after returning to the page is not
        // logged.
        isFirstEnter = true;
        // The page view is logged only while the app is in the foreground.
        if (!LineCastApp.getProcessLifecycle().isInBackground()) {
            LineCastApp.getEventTracker().logPage("MyPage - Shop");
        }
        // Reloads on every start; with categories already cached, the old content stays visible
        // while the request runs.
        loadData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only while resumed, so events posted by item views at other times reach no
        // subscriber here.
        eventBus.register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        eventBus.unregister(this);
    }

    @Override public void onDestroyView() {
        super.onDestroyView();
        loadingViewChanger.release();
        // Unbinding clears the bound view fields, so no view may be touched until onCreateView
        // binds again; the category maps are kept.
        ButterKnife.unbind(this);
    }

    @Override public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClickReloadButton() {
        loadData();
    }

    /**
     * Logs the click even for logged-out users, then either prompts for login or opens the detail
     * page with the package id and the id the item view carries.
     */
    @Subscribe public void onItemClick(ItemShopItem.ItemClickEvent event) {
        sendGaEvent(event.packageView, event.itemId);
        if (!LoginHelper.isLoggedIn()) {
            LoginHelper.showLoginPopup(getContext());
            return;
        }
        PageNavigator.onDeprecated_navigateToFragment(getActivity(), ItemShopDetailFragment.newInstance(event.packageView.getId(), event.itemId));
    }

    /**
     * Same flow for SET packages; ItemShopSpecialItem carries its id in the timestamp field, which
     * addItemData fills with the category id.
     */
    @Subscribe public void onItemClick(ItemShopSpecialItem.PackageClickEvent event) {
        sendGaEvent(event.packageView, event.timestamp);
        if (!LoginHelper.isLoggedIn()) {
            LoginHelper.showLoginPopup(getContext());
            return;
        }
        PageNavigator.onDeprecated_navigateToFragment(getActivity(), ItemShopDetailFragment.newInstance(event.packageView.getId(), event.timestamp));
    }

    @OnClick(R.id.backIcon) public void onClickBack(View view) {
        getActivity().onBackPressed();
    }

    /**
     * The click is logged before the login check, so taps by logged-out users are counted too.
     */
    @OnClick(R.id.inventoryView) public void onClickInventory(View view) {
        LineCastApp.getEventTracker().logAction("ShopListPage", "Items_Click");
        if (!LoginHelper.isLoggedIn()) {
            LoginHelper.showLoginPopup(getContext());
            return;
        }
        PageNavigator.onDeprecated_navigateToFragment(getActivity(), MyInventoryFragment.newInstance());
    }

    /**
     * Builds the event value as id_price with an optional _discount, using the sale price unless
     * it is 0. For id 12, sale price 0, price 300 and no discount the value is 12_300; with sale
     * price 250 and discount string D it is 12_250_D. Custom dimensions 5 and 6 carry the user id
     * and the package id.
     */
    private void sendGaEvent(PackageView packageView, long itemId) {
        String discount = PackageViewExtensionKt.getDiscountStringForGa(packageView, getContext());
        String eventValue = itemId + "_" + ((packageView.getSalePrice() == 0
                ? packageView.getPrice()
                : packageView.getSalePrice())
                + (discount == null ? "" : "_" + discount));
        List<Pair<Integer, String>> customDimensions = new ArrayList<>();
        customDimensions.add(new Pair<>(5, LineCastApp.getSession().getUserId()));
        customDimensions.add(new Pair<>(6, packageView.getId() + ""));

        String saleStatus = getSaleStatus(packageView.getSaleStatus());
        LineCastApp.getEventTracker().logActionFull("ShopListPage", "Package_Click_" + saleStatus, eventValue, null, customDimensions);
    }

    /**
     * Maps a sale status to the suffix of the tracked action name; any other status gives an empty
     * suffix, so the action is just Package_Click_.
     */
    private String getSaleStatus(SaleStatus saleStatus) {
        String retString = "";
        switch (saleStatus) {
            case WAIT_FOR_SALE:
                retString = "WaitForSale";
                break;
            case ON_SALE:
                retString = "OnSale";
                break;
            case SOLD_OUT:
                retString = "SoldOut";
                break;
            default:
                break;
        }
        return retString;
    }

    /**
     * Compares two id lists element by element, treating two null entries as equal, but returns
     * false when either list itself is null.
     */
    private boolean equalList(List<Long> list1, List<Long> list2) {
        if (list1 != null && list2 != null) {
            if (list1.size() != list2.size()) {
                return false;
            } else {
                for (int i = 0; i < list1.size(); i++) {
                    Long first = list1.get(i);
                    if (first == null ? list2.get(i) != null : !first.equals(list2.get(i))) {
                        return false;
                    }
                }
                return true;
            }
        } else {
            return false;
        }
    }

    private void updateData(ItemShopMainView itemShopMainView) {
        // Returns early when the response or its category list is null, leaving the previous data
        // and tabs in place.
        if (itemShopMainView == null) {
            return;
        }
        final ArrayList<ItemShopCategoryView> categoryList = itemShopMainView.getCategoryList();
        if (categoryList == null) {
            return;
        }

        // Copies the previous ids before clearing so the new order can be compared with the old
        // one.
        final ArrayList<Long> categoryLongs = new ArrayList<>(categoryIds.size());
        for (Long l : categoryIds) {
            categoryLongs.add(l);
        }
        categoryHashMap.clear();
        categoryItems.clear();
        categoryIds.clear();
        // If two categories share a name, the later one replaces the earlier in both maps while
        // categoryIds keeps both ids.
        for (ItemShopCategoryView d : categoryList) {
            addItemData(d);
        }

        // A new adapter and tab setup are made on the first load or when the category ids or their
        // order changed; otherwise the existing adapter gets the new categories so the current
        // page is kept. The tab custom views are replaced in both branches.
        if (pagerAdapter == null || !equalList(categoryLongs, categoryIds)) {
            pagerAdapter = new ItemShopPagerAdapter(getChildFragmentManager());
            pagerAdapter.setCategories(categoryList);
            viewPager.setAdapter(pagerAdapter);
            customTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
            customTabLayout.setSmoothScrollingEnabled(false);
            customTabLayout.setupWithViewPager(viewPager);
            updateTabLayout();
        } else {
            pagerAdapter.setCategories(categoryList);
            updateTabLayout();
        }
        if (itemShopMainView.isInventoryNotification()) {
            badgeView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the badge's space in the layout.
            badgeView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Before layout the tab text's width is 0, so it is measured with unspecified specs (0, 0) to
     * get its natural width. The underline takes that width, a 2dp height and a 10dp top margin.
     */
    private void setBottomLineWidth(TextView tabTextView, ImageView bottomLine) {
        int width = tabTextView.getWidth();
        if (width == 0) {
            tabTextView.measure(0, 0);
            width = tabTextView.getMeasuredWidth();
        }
        LinearLayout.LayoutParams parames = new LinearLayout.LayoutParams(width, UiUtil.dipToPixelsInt(2));
        parames.topMargin = UiUtil.dipToPixelsInt(10);
        parames.gravity = Gravity.CENTER;
        bottomLine.setLayoutParams(parames);
    }

    /**
     * Replaces each tab's view with a custom title and underline, so it must run after
     * setupWithViewPager has created the tabs.
     */
    private void updateTabLayout() {
        int selectedPosition = customTabLayout.getSelectedTabPosition();
        for(int i=0; i< customTabLayout.getTabCount(); i++) {
            customTabLayout.getTabAt(i).setCustomView(getCustomTabView(getActivity(), i, selectedPosition));
        }
    }

    /**
     * The title is copied from the tab's existing text, so a tab must already exist at position.
     */
    public View getCustomTabView(Context context, int position, int selectPosition) {
        View v = LayoutInflater.from(context).inflate(R.layout.tab_text_inventory_custom, null);

        TextView tab_text = (TextView)v.findViewById(R.id.title);
        final ImageView bottom_line = (ImageView) v.findViewById(R.id.bottom_line);
        CharSequence title = customTabLayout.getTabAt(position).getText();
        tab_text.setText(title);
        setBottomLineWidth(tab_text, bottom_line);
        return v;
    }

    /**
     * Null categories and null packages are skipped. SET packages become ItemShopSpecialItem and
     * all others ItemShopItem; each shares this fragment's event bus and is tagged with the
     * category id.
     */
    private void addItemData(ItemShopCategoryView d) {
        if (d == null) return;
        List<PackageView> items = d.getPackageList();
        ArrayList<ItemView> itemViews = new ArrayList<>();
        if (items != null) {
            for (PackageView item : items) {
                ItemView itemView;
                if (item != null) {
                    if (item.getPackageType() != null && item.getPackageType() == PackageType.SET) {
                        ItemShopSpecialItem itemShopSpecialItem = new ItemShopSpecialItem(item, eventBus);
                        itemShopSpecialItem.timestamp = d.getCategoryId();
                        itemView = itemShopSpecialItem;
                    } else {
                        ItemShopItem itemShopItem = new ItemShopItem(item, eventBus);
                        itemShopItem.itemId = d.getCategoryId();
                        itemView = itemShopItem;
                    }
                    itemViews.add(itemView);
                }
            }
        }

        categoryHashMap.put(d.getCategoryName(), itemViews);
        categoryItems.put(d.getCategoryName(), d.getCategoryId());
        categoryIds.add(d.getCategoryId());
    }

    private void loadData() {
        loadData(null);
    }

    private void loadData(final ItemShopListFragment fragment) {
        // Full-screen progress only when nothing is cached; a reload over existing data keeps the
        // content visible.
        if (categoryHashMap.size() <= 0) {
            loadingViewChanger.hideContent();
            loadingViewChanger.showProgress();
        }
        LifecycleObservedApiSubscriber<ResultContainer<ItemShopMainView>> subscriber = new LifecycleObservedApiSubscriber<ResultContainer<ItemShopMainView>>(this) {

            @Override public void onResult(ResultContainer<ItemShopMainView> result) {
                // Any response other than HTTP 200 leaves the data unchanged, but the content view
                // is still shown.
                if (result != null && result.getCode() == HttpURLConnection.HTTP_OK) {
                    updateData(result.getResult());
                }
                loadingViewChanger.showContent();
                // Every outcome stops the refresh indicator of the list fragment that asked; plain
                // loads pass null.
                if (fragment != null) {
                    fragment.setRefreshing(false);
                }
            }

            @Override public boolean onForbidden(HeaderResponse header) {
                boolean handled = super.onForbidden(header);
                // The error screen replaces the content only when nothing is cached.
                if (categoryHashMap.size() <= 0) {
                    loadingViewChanger.showError(ErrorMapper.iconForError(header),
                            ErrorMapper.messageForError(header), R.string.common_reload);
                }
                if (fragment != null) {
                    fragment.setRefreshing(false);
                }
                return handled;
            }

            @Override public void handleUnhandledError(Throwable error) {
                super.handleUnhandledError(error);
                // With data on screen the error is only a toast; otherwise the error view with a
                // reload button replaces the content.
                if (categoryHashMap.size() > 0) {
                    UiUtil.showToastResource(ErrorMapper.messageForError(error));
                } else {
                    loadingViewChanger.showError(ErrorMapper.iconForError(error),
                            ErrorMapper.messageForError(error), R.string.common_reload);
                }
                if (fragment != null) {
                    fragment.setRefreshing(false);
                }
            }
        };
        // The subscriber is tied to this fragment's lifecycle through its constructor argument.
        AuthRequestManager.getInstance().requestWithRefresh(
                LineCastApp.getService(P7ItemShopApi.class).getMain(), subscriber, false);
    }

    /**
     * Called by a list fragment that wants a refresh; the whole shop is reloaded, not just that
     * category.
     */
    @Override
    public void onRefresh(ItemShopListFragment fragment) {
        loadData(fragment);
    }


    /**
     * Returns null for a title that has no category.
     */
    @Override
    public ArrayList<ItemView> onFetchData(String title) {
        return categoryHashMap.get(title);
    }
}
