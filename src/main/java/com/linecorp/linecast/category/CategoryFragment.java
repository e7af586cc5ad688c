/*
 * Shows categories as scrollable tabs over a pager and opens on the category named in its
 * arguments. onCreateView binds the views, creates an auto-play video player, links the tabs to
 * the pager and starts loadCategoryList. The fetched response goes through createCategoryList,
 * which passes category lists to updateCategoryTabs. updateCategoryTabs fills the adapter, builds
 * custom tab views, selects the requested tab and scrolls it to the left edge.
 * requestSelectedCategory links loading and tab building and is cleared once the tabs are built.
 * onDestroyView releases the player, the loading views and the tab listeners.
 */
package com.linecorp.linecast.category;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.TextViewCompat;
import androidx.viewpager.widget.ViewPager;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.booking.rtlviewpager.RtlViewPager;
import com.google.android.material.tabs.TabLayout;
import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.callback.LifecycleObservedApiSubscriber;
import com.linecorp.linecast.apiclient.p7model.Category;
import com.linecorp.linecast.apiclient.p7model.CategoryView;
import com.linecorp.linecast.apiclient.p7model.P7MainResponse;
import com.linecorp.linecast.apiservice.CategoryService;
import com.linecorp.linecast.logging.Logger;
import com.linecorp.linecast.network.error.ErrorMapper;
import com.linecorp.linecast.player.LiveVideoPlayerService;
import com.linecorp.linecast.player.PlayerLogBundleFactory;
import com.linecorp.linecast.player.PlayerProvider;
import com.linecorp.linecast.ui.P7BaseFragment;
import com.linecorp.linecast.ui.common.LoadingViewChanger;
import com.linecorp.linecast.ui.common.pager.TabSelectionListeners;
import com.linecorp.linecast.widget.ErrorView;
import com.linecorp.live.R;
import com.linecorp.videoplayer.VideoPlayer;
import com.linecorp.videoplayer.service.RemoteVideoPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * カテゴリ一覧をタブで表示する画面
 */
public class CategoryFragment extends P7BaseFragment implements ErrorView.ReloadListener {

    private static final String TAG = "CategoryFragment";

    /**
     * These are argument keys written by newInstance and read back in onCreate and
     * loadCategoryList.
     */
    private static final String DEFAULT_NAME = "categoryDefaultName";
    private static final String NAME = "categoryName";
    private static final String ID = "categoryId";
    /**
     * This is set in onCreate only when the name is non-empty. It is matched against fetched
     * categories by name, while its id selects what to fetch.
     */
    private Category requestSelectedCategory;//開いたときに選択するカテゴリ

    /**
     * Returns null before onCreateView runs bindPlayer, and again after onDestroyView runs
     * unbindPlayer.
     */
    public VideoPlayer getAutoPlayVideoPlayer() {
        return autoPlayVideoPlayer;
    }


    /**
     * Stores the default name, display name and id. A null or empty name leaves onCreate with no
     * selection, and loadCategoryList later builds it from these same arguments.
     */
    public static CategoryFragment newInstance(String sourceCategoryName, int sourceCategoryId, String name) {
        CategoryFragment categoryFragment = new CategoryFragment();
        Bundle args = new Bundle();
        args.putString(DEFAULT_NAME, sourceCategoryName);
        args.putString(NAME, name);
        args.putInt(ID, sourceCategoryId);
        categoryFragment.setArguments(args);
        return categoryFragment;
    }

    @Bind(R.id.toolbar)
    protected Toolbar toolbar;

    @Bind(R.id.contentLayout)
    protected RelativeLayout contentLayout;

    @Bind(R.id.categoryTabLayout)
    protected TabLayout contentTabLayout;//カテゴリ一覧が入る

    @Bind(R.id.categoryViewPager)
    protected RtlViewPager categoryViewPager;

    @NonNull
    private LoadingViewChanger loadingViewChanger = new LoadingViewChanger();

    /**
     * Created in bindPlayer and dropped in unbindPlayer. The null check in bindPlayer stops a
     * repeated onCreateView from making a second player while one is held.
     */
    private VideoPlayer autoPlayVideoPlayer;

    /**
     * A new adapter is created in each onCreateView. updateCategoryTabs replaces its category list
     * and attaches it to the pager.
     */
    private CategoryPagerAdapter adapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        if (arguments != null) {
            String defaultName = arguments.getString(DEFAULT_NAME);
            String name = arguments.getString(NAME);
            int id = arguments.getInt(ID);
            if (name != null && name.length() > 0) {
                // A selection is made here only when the name is non-empty. Otherwise the field
                // stays null until loadCategoryList fills it.
                requestSelectedCategory = new Category(defaultName, new Long(id), name);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_category_layout, container, false);
        // Binding must come before the toolbar and tab calls below, which use the fields that
        // ButterKnife fills.
        ButterKnife.bind(this, view);
        bindPlayer();

        toolbar.setTitle(R.string.home_category);
        toolbar.setNavigationIcon(R.drawable.live_actionbar_back);
        toolbar.setNavigationOnClickListener(v -> getActivity().onBackPressed());

        contentTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        contentTabLayout.setSmoothScrollingEnabled(false);
        // With this link in place, setting the adapter in updateCategoryTabs creates one tab per
        // page, so getTabAt there finds the tabs.
        contentTabLayout.setupWithViewPager(categoryViewPager, true);

        // The fragment is passed as the reload listener, so the error view's button reaches
        // onClickReloadButton.
        loadingViewChanger.bindViews(view, contentLayout, this);
        // The adapter must exist before the fetch returns, because updateCategoryTabs returns
        // early without it.
        adapter = new CategoryPagerAdapter(getFragmentManager());
        loadCategoryList();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The page view is logged only while the process is in the foreground.
        if (!LineCastApp.getProcessLifecycle().isInBackground()) {
            LineCastApp.getEventTracker().logPage("CategoryPage");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The player and the loading views are released with the view, because onCreateView
        // creates or binds them again.
        unbindPlayer();
        loadingViewChanger.release();

        // This pairs with the addTabListeners call made in updateCategoryTabs.
        TabSelectionListeners.clearTabListeners(contentTabLayout);
    }

    @Override
    public void onClickReloadButton() {//再読み込みでカテゴリ一覧を読み込み
        loadCategoryList();
    }

    private void bindPlayer() {
        Logger.debug(TAG, "bindPlayer");
        // Only a RemoteVideoPlayer binds a service. The logging arguments are attached once, when
        // the player is created.
        if (autoPlayVideoPlayer == null) {
            autoPlayVideoPlayer = PlayerProvider.createPlayer(getActivity(), LiveVideoPlayerService.class);
            if (autoPlayVideoPlayer instanceof RemoteVideoPlayer) {
                ((RemoteVideoPlayer) autoPlayVideoPlayer).bindService();

            }
            autoPlayVideoPlayer.setArguments(PlayerLogBundleFactory.createLogArguments(getContext()));
        }
    }

    private void unbindPlayer() {
        Logger.debug(TAG, "unbindPlayer");
        if (autoPlayVideoPlayer != null) {
            // Only a remote player holds a service binding that needs releasing.
            if (autoPlayVideoPlayer instanceof RemoteVideoPlayer) {
                ((RemoteVideoPlayer) autoPlayVideoPlayer).unbindService();
            }
            autoPlayVideoPlayer = null;
        }
    }

    //カテゴリ一覧を読み込み
    private void loadCategoryList() {
        // Prevents a second fetch while one is in progress, for example a reload tap while
        // progress is showing.
        if (loadingViewChanger.isProgressShowing()) {
            Logger.debug(TAG, "loadCategoryList isProgress!!");
            return;
        }

        loadingViewChanger.showProgress();

        // updateCategoryTabs clears requestSelectedCategory at the end, and an empty name never sets
        // it, so it is rebuilt from the arguments here when missing.
        if (requestSelectedCategory == null) {
            Bundle arguments = getArguments();
            requestSelectedCategory = new Category(arguments.getString(DEFAULT_NAME), new Long(arguments.getInt(ID)), arguments.getString(NAME));
        }
        // The id is sent as a string, so id 12 becomes "12". The subscriber is tied to the
        // activity's lifecycle.
        CategoryService.fetchMain("" + requestSelectedCategory.getId(), new LifecycleObservedApiSubscriber<P7MainResponse>(getActivity()) {
            @Override
            public void onResult(P7MainResponse p7MainResponse) {
                // Progress is hidden first on every result, so a later loadCategoryList is not
                // blocked by the progress guard.
                loadingViewChanger.hideProgress();

                // A null body or result shows the error view so the user can reload.
                if (p7MainResponse == null || p7MainResponse.getResult() == null) {
                    Logger.warn(TAG, "onSuccessWithValidLifecycle p7MainResponse == null || p7MainResponse.getResult() == null!!");
                    handleUnhandledError(new IllegalStateException("empty category response"));
                    return;
                }

                List<P7MainResponse.HomeItemContainer> containers = p7MainResponse.getResult();
                // Content is shown even when no category container was found, which leaves the tab
                // area empty.
                createCategoryList(containers);
                loadingViewChanger.showContent();
            }

            @Override
            public void handleUnhandledError(Throwable e) {
                // Maps the error to an icon and a message and offers a reload button, which leads
                // back to onClickReloadButton.
                loadingViewChanger.showError(ErrorMapper.iconForError(e), ErrorMapper.messageForError(e), R.string.common_reload);
            }
        });
    }

    /**
     * カテゴリー一覧を表示
     */
    public void updateCategoryTabs(List<Category> list) {
        // Each early return leaves the adapter, the tabs and requestSelectedCategory unchanged, so
        // a later call can still apply the selection.
        if (list == null || list.size() <= 0) {
            Logger.debug(TAG, "updateCategoryTabs list == null || list.size() <= 0 !!!");
            return;
        }

        if (adapter == null) {
            Logger.debug(TAG, "updateCategoryTabs adapter == null!!!");
            return;
        }

        if (requestSelectedCategory == null) {
            Logger.debug(TAG, "updateCategoryTabs requestSelectedCategory == null!!!");
            return;
        }

        Logger.debug(TAG, "updateCategoryTabs " + list);

        // Categories are matched by name, and with no match the first tab (index 0) is selected.
        // For example, with names A, B and C and B requested, the index is 1.
        int updateCurrentItem = 0;
        for (int i = 0, len = list.size(); i < len; i++) {
            Category category = list.get(i);
            if (category != null && category.getName() != null && category.getName().equals(requestSelectedCategory.getName())) {
                updateCurrentItem = i;
                break;
            }
        }

        if (list != null) {
            adapter.categories = list;
            adapter.notifyDataSetChanged();
        }

        categoryViewPager.setAdapter(adapter);
        categoryViewPager.setOffscreenPageLimit(2);//前後2ページを保持する

        // The tab count comes from the adapter. getTabAt relies on the tab layout holding one tab
        // per page, through the pager link made in onCreateView.
        final int tabCount = adapter.getCount();
        for (int i = 0; i < tabCount; ++i) {
            TabLayout.Tab tab = contentTabLayout.getTabAt(i);

            View tabItem = LayoutInflater.from(getActivity()).inflate(R.layout.tab_text_item, null);
            TextView textView = (TextView) tabItem.findViewById(R.id.title);
            // Only the initially chosen tab gets the selected style here. This method does not
            // restyle tabs when the selection changes later.
            if (i == updateCurrentItem) {
                TextViewCompat.setTextAppearance(textView, R.style.text_tab_btn);
            } else {
                TextViewCompat.setTextAppearance(textView, R.style.text_tab_btn_not_selected);
            }
            textView.setText(adapter.categories.get(i).getName());

            tab.setCustomView(tabItem);
        }

        TabSelectionListeners.addTabListeners(contentTabLayout);

        // Switches to the page without animation, so the pager does not scroll through the pages
        // in between.
        categoryViewPager.setCurrentItem(updateCurrentItem, false);

        LineCastApp.getEventTracker().logAction("Category page", "Category tab");

        // The logged page name uses the category's default name, not its display name.
        LineCastApp.getEventTracker().logPage("CategoryPage - " + adapter.getDefaultNameAt(updateCurrentItem));

        //タブ選択時の動作
        contentTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                categoryViewPager.setCurrentItem(tab.getPosition(), false);
                LineCastApp.getEventTracker().logAction("Category page", "Category tab");
                LineCastApp.getEventTracker().logPage("CategoryPage - " + adapter.getDefaultNameAt(tab.getPosition()));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

        });

        moveSelectedTabToLeft();//選択したタブが一番左に

        // Once cleared, any further call in this load returns early at the null check above.
        // loadCategoryList rebuilds the selection from the arguments on the next load.
        requestSelectedCategory = null;
    }

    /**
     * Each category container with data calls updateCategoryTabs with its own list. The first
     * non-empty list builds the tabs and clears requestSelectedCategory, so later containers in
     * the same response return early.
     */
    private void createCategoryList(List<? extends P7MainResponse.HomeItemContainer> containers) {
        if (containers == null) {
            return;
        }
        for (P7MainResponse.HomeItemContainer homeItemContainer : containers) {

            if (!(homeItemContainer instanceof P7MainResponse.CategoryContainer)) {
                continue;
            }
            P7MainResponse.CategoryContainer categoryContainer = (P7MainResponse.CategoryContainer) homeItemContainer;
            if (categoryContainer == null || categoryContainer.getData() == null) {
                continue;
            }

            List<CategoryView> categoryViewList = categoryContainer.getData();
            List<Category> list = new ArrayList<>();

            for (CategoryView categoryView : categoryViewList) {
                // Each CategoryView is copied into a Category with the same default name, id and
                // name, in the same order.
                list.add(new Category(categoryView.getDefaultName(), new Long(categoryView.getId()), categoryView.getName()));
            }

            updateCategoryTabs(list);
        }
    }

    //選択されたタブを一番左に
    private void moveSelectedTabToLeft() {
        if (categoryViewPager == null) {
            Logger.warn(TAG, "moveSelectedTabToLeft categoryViewPager == null !!");
            return;
        }

        // The listener acts on the first onPageScrolled callback after it is added and then
        // removes itself, so the scroll happens once per tab build.
        categoryViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (categoryViewPager != null) {
                    categoryViewPager.removeOnPageChangeListener(this);//1回限り
                }

                if (contentTabLayout == null || contentTabLayout.getChildCount() <= 0) {
                    Logger.warn(TAG, "onPageScrolled contentTabLayout == null  || contentTabLayout.getChildCount() <= 0!!");
                    return;
                }

                // The tab layout's first child is the strip that holds one view per tab. Scrolling
                // to a tab's left edge puts that tab at the layout's left side.
                ViewGroup tabStrip = (ViewGroup) contentTabLayout.getChildAt(0);

                // Positions outside the strip's children are ignored, so getChildAt below never
                // receives an invalid index.
                if (position < 0 || position >= tabStrip.getChildCount()) {
                    return;
                }

                View child = tabStrip.getChildAt(position);
                int scrollPosition = child.getLeft();
                contentTabLayout.scrollTo(scrollPosition, 0);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }
}
