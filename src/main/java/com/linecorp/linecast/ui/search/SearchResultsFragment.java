/*
 * Hosts two result tabs, a name search and a display-ID search, each a
 * SearchResultStreamersFragment inside a pager, and steers which tab is shown. The keyword arrives
 * in the arguments and is written into a StreamerSearchViewModel owned by the parent fragment, so
 * onAttach must obtain that view model before onCreate stores the query. Page changes are reported
 * to the parent through PageSelectListener. While started, the fragment listens on the EventBus
 * for login events and for the children's result counts, and jumps to the display-ID tab when the
 * name search found nothing but the ID search found results.
 */
package com.linecorp.linecast.ui.search;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.booking.rtlviewpager.RtlViewPager;
import com.google.android.material.tabs.TabLayout;
import com.linecorp.linecast.apiclient.p7model.P7SearchResponse;
import com.linecorp.linecast.apiclient.p7model.enums.SearchType;
import com.linecorp.linecast.events.LoginEvent;
import com.linecorp.linecast.logging.Logger;
import com.linecorp.linecast.ui.P7BaseFragment;
import com.linecorp.linecast.ui.ScrollToTopable;
import com.linecorp.linecast.ui.common.LoadingViewChanger;
import com.linecorp.linecast.ui.common.pager.TabPagerAdapter;
import com.linecorp.linecast.ui.common.pager.TabSelectionListeners;
import com.linecorp.linecast.widget.ErrorView;
import com.linecorp.live.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SearchResultsFragment extends P7BaseFragment implements ErrorView.ReloadListener {

    private static final String ARG_KEYWORD = "arg_keyword";
    /**
     * Holds the tab's position, which onCreate turns back into a SearchTab by indexing values(),
     * so positions must follow the enum's declaration order.
     */
    private static final String ARG_TAB = "arg_tab";
    @Bind(R.id.root)
    LinearLayout root;
    @Bind(R.id.content_view)
    LinearLayout contentView;
    @Bind(R.id.viewpager)
    RtlViewPager viewPager;
    @Bind(R.id.tabs)
    TabLayout tabLayout;
    /**
     * Current tab; null until onCreate reads the arguments, then replaced on every page change.
     */
    private SearchTab tab = null;
    private StreamerSearchViewModel searchViewModel;
    private List<SearchResultsListener> searchResultsListeners;
    private PageSelectListener listener;
    private LoadingViewChanger loadingViewChanger;

    /**
     * -1 means that search type has not reported yet; tryToDisplayIdPage needs a name count of
     * exactly 0 and a display-ID count above 0, so an unreported count never causes a switch.
     */
    private int nameResultCount = -1;
    private int displayIdResultCount = -1;

    public static SearchResultsFragment newInstance(String keyword, SearchTab tab) {
        SearchResultsFragment fragment = new SearchResultsFragment();
        Bundle arg = new Bundle();
        arg.putString(ARG_KEYWORD, keyword);
        arg.putInt(ARG_TAB, tab.position);
        fragment.setArguments(arg);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        Fragment parent = getParentFragment();
        if (parent != null) {
            // Scoping the view model to the parent makes this fragment share one instance with the
            // parent and anything else that uses the parent as owner.
            searchViewModel = new ViewModelProvider(parent).get(StreamerSearchViewModel.class);
        }
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arg = getArguments();
        if (arg != null) {
            searchViewModel.query = arg.getString(ARG_KEYWORD, "");
            tab = SearchTab.values()[arg.getInt(ARG_TAB)];
        }

        try {
            // A null parent casts without error and leaves listener null, which onPageSelected
            // checks before calling it.
            listener = (PageSelectListener) getParentFragment();
        }
        catch (ClassCastException e) {
            throw new ClassCastException(getParentFragment().toString() + " must implement OnPageSelectionListener");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_result, container, false);
        ButterKnife.bind(this, view);

        loadingViewChanger = new LoadingViewChanger();
        loadingViewChanger.bindViews(view, contentView, this);

        // Tabs, the first search and the tab listeners are set up only while the inflated
        // TabLayout has no tabs, so they are never added twice to the same layout.
        if (tabLayout.getTabCount() == 0) {
            setTabs();
            search();
            TabSelectionListeners.addTabListeners(tabLayout);
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Events arrive only between onStart and onStop; because onLoginEvent is sticky,
        // registering also replays the last LoginEvent posted before the fragment started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClickReloadButton() {
        search();
    }

    @Subscribe(sticky = true)
    public void onLoginEvent(LoginEvent event) {
        if (!event.isLoginSuccess()) {
            return;
        }

        if (tab != null && tab == SearchTab.UserName) {
            search();
        }
    }

    /**
     * Reads the keyword from the shared view model and puts the loading changer into its content
     * state.
     */
    private void search() {
        String keyword = searchViewModel.query;

        loadingViewChanger.showContent();

        if (keyword != null && !TextUtils.isEmpty(keyword)) {
            return;
        }
    }

    /**
     * Hands the event to each non-null listener, then picks a page if a response is present.
     * Example: 3 stream views and 0 streamer views select UserId (pager item 1); any other mix
     * goes to UserName (item 0). The listener list must already exist, which setTabs ensures.
     */
    private void notifySearchResultListeners(SearchResultsEvent event) {
        for (SearchResultsListener searchResultsListener : searchResultsListeners) {
            if (searchResultsListener != null) {
                searchResultsListener.onSearch(event);
            }
        }
        if (event.response != null) {
            // only streams were found: switch to the user ID tab
            P7SearchResponse.Result result = event.response.getResult();
            if (!result.getStreamViews().getData().isEmpty() && result.getStreamerViews().getData().isEmpty()) {
                selectTab(SearchTab.UserId);
                viewPager.setCurrentItem(SearchTab.UserId.position);
            } else {
                viewPager.setCurrentItem(SearchTab.UserName.position);
            }
        }
    }

    /**
     * Uses its own index mapping (UserName to 1, UserId to 0) rather than SearchTab.position, and
     * returns quietly for a null tab, an unbound layout or an absent tab.
     */
    private void selectTab(SearchTab tab) {
        if (tab == null) {
            return;
        }

        if (tabLayout == null) {
            return;
        }

        int position;
        if (tab == SearchTab.UserName) {
            position = 1;
        } else if (tab == SearchTab.UserId) {
            position = 0;
        } else {
            return;
        }
        TabLayout.Tab tabItem = tabLayout.getTabAt(position);
        if (tabItem != null) {
            tabItem.select();
        }
    }

    /**
     * The list is created in setTabs, so listeners can be added only after onCreateView has run.
     */
    public void addSearchResultsListener(SearchResultsListener searchResultsListener) {
        searchResultsListeners.add(searchResultsListener);
    }

    public void removeSearchResultsListener(SearchResultsListener searchResultsListener) {
        searchResultsListeners.remove(searchResultsListener);
    }

    private void setTabs() {
        // Pages are added name first, then display ID, matching SearchTab positions 0 and 1.
        TabPagerAdapter tabAdapter = new TabPagerAdapter(getActivity(), getChildFragmentManager());

        Bundle nameFragmentArg = new Bundle();
        nameFragmentArg.putSerializable("SearchType", SearchType.NAME);
        Bundle idFragmentArg = new Bundle();
        idFragmentArg.putSerializable("SearchType", SearchType.DISPLAY_ID);
        tabAdapter.addTab(SearchResultStreamersFragment.class, nameFragmentArg, getString(R.string.settings_profile_name));
        tabAdapter.addTab(SearchResultStreamersFragment.class, idFragmentArg, getString(R.string.liveglobal_profile_desc_userid));

        viewPager.setAdapter(tabAdapter);
        // With two tabs the limit is 1, so the page that is off screen stays alive instead of
        // being torn down.
        viewPager.setOffscreenPageLimit(SearchTab.values().length - 1);
        tabLayout.setupWithViewPager(viewPager);
        // tab must already be set from the arguments in onCreate, or this dereference fails.
        viewPager.setCurrentItem(tab.position);
        // Passes selections on to the pager; a reselect scrolls to the top only when the
        // reselected tab is the current one.
        tabLayout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {
            @Override
            public final void onTabSelected(TabLayout.Tab tab) {
                super.onTabSelected(tab);
            }

            @Override
            public final void onTabUnselected(TabLayout.Tab tab) {
                super.onTabUnselected(tab);
            }

            @Override
            public final void onTabReselected(TabLayout.Tab tab) {
                super.onTabReselected(tab);

                // in case of reselecting non current fragment, do nothing
                if (tab.getPosition() != SearchResultsFragment.this.tab.position) {
                    return;
                }

                scrollCurrentPageToTop();
            }
        });

        // Swaps each tab's default view for the adapter's view at that index; this must follow
        // setupWithViewPager, which creates the tabs from the adapter.
        int count = tabLayout.getTabCount();
        for (int i = 0; i < count; ++i) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            tab.setCustomView(tabAdapter.createTabView(i));
        }

        // Listeners for search results
        searchResultsListeners = new ArrayList<>();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public final void onPageSelected(int position) {
                // The page index selects the SearchTab directly, so pager order and enum order
                // must agree.
                tab = SearchTab.values()[position];
                if (listener != null) {
                    listener.onPageSelect(tab);
                }
            }

            @Override
            public final void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onDestroyView() {
        // The loading changer and the tab listeners are released while the views are still bound;
        // after ButterKnife.unbind the view fields are null.
        loadingViewChanger.release();
        TabSelectionListeners.clearTabListeners(tabLayout);
        ButterKnife.unbind(this);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * A null adapter means setTabs has not run; only a page fragment that implements
     * ScrollToTopable is scrolled.
     */
    private void scrollCurrentPageToTop() {
        TabPagerAdapter tabPagerAdapter = (TabPagerAdapter) viewPager.getAdapter();
        if (tabPagerAdapter == null) {
            return;
        }

        Fragment fragment = tabPagerAdapter.getFragment(viewPager, tab.position);
        if (fragment instanceof ScrollToTopable) {
            ((ScrollToTopable) fragment).scrollToTop();
        }
    }

    @Subscribe
    public void onSearchEvent(SearchResultStreamersFragment.SearchCompletedEvent event) {
        switch (event.searchType) {
            case NAME:
                nameResultCount = event.itemCount;
                break;
            case DISPLAY_ID:
                displayIdResultCount = event.itemCount;
                break;
            default:
                break;
        }

        tryToDisplayIdPage();
    }

    private void tryToDisplayIdPage() {
        Logger.logInfo("SearchResultsFragment", "tryToDisplayIdPage" +
                " nameResultCount " + nameResultCount +
                " displayIdResultCount " + displayIdResultCount);
        if (nameResultCount == 0 && displayIdResultCount > 0) {
            selectTab(SearchTab.UserId);
            viewPager.setCurrentItem(SearchTab.UserId.position);
        }
    }

    /**
     * position is both the pager page and the value stored under ARG_TAB.
     */
    public enum SearchTab {
        UserName(0), UserId(1);
        final int position;

        SearchTab(final int position) {
            this.position = position;
        }

    }

    /**
     * response may be null, and notifySearchResultListeners checks for that before reading it.
     */
    public static final class SearchResultsEvent {
        String keyword;
        P7SearchResponse response;
    }

    public interface SearchResultsListener {
        void onSearch(SearchResultsEvent event);

    }

    public interface PageSelectListener {
        void onPageSelect(SearchTab selectedTab);
    }
}
