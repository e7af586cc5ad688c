/*
 * Shows the search tab: a tapped search box that opens the full search screen, then a country
 * picker, a debate banner, a strip of category tabs and the stream list of the selected tab.
 * `loadFirst` fetches the main contents into the activity-scoped view model, and observers on its
 * LiveData rebuild the whole list or swap one tab's items in place. Per-tab item lists live in
 * `tabItemsMap`; the entry under `TAB_TRENDING` holds the tab strip, whose adapter index anchors
 * every insert and remove below it. Item clicks arrive as events on a private EventBus, and
 * blocked streamers are pruned on resume.
 */
package com.linecorp.linecast.ui.search

import android.os.Bundle
import android.text.TextUtils
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout
import com.linecorp.linecast.LineCastApp
import com.linecorp.linecast.apiclient.p7model.Category
import com.linecorp.linecast.apiclient.p7model.P7Stream
import com.linecorp.linecast.apiclient.p7model.ResultContainer
import com.linecorp.linecast.apiclient.p7model.SearchCategoryStreamView
import com.linecorp.linecast.apiclient.p7model.SearchMainContentsView
import com.linecorp.linecast.config2.GlobalConfigManager
import com.linecorp.linecast.network.error.ErrorMapper
import com.linecorp.linecast.p7chat.ViewerBlockListManager
import com.linecorp.linecast.ui.PageNavigator
import com.linecorp.linecast.ui.SingleFragmentActivity
import com.linecorp.linecast.util.DisplayUtil as DisplayUtils
import com.linecorp.linecast.ui.common.ItemLoadFragment
import com.linecorp.linecast.ui.common.listing.ItemView as ListingItem
import com.linecorp.linecast.ui.common.listing.itemview.FilterTabItem as CategoryTabItem
import com.linecorp.linecast.ui.common.listing.itemview.CountryPickerItemView as CountryListItem
import com.linecorp.linecast.ui.common.listing.itemview.SearchDebateBannerItem as DebateBannerItem
import com.linecorp.linecast.ui.common.listing.itemview.EmptyViewItem
import com.linecorp.linecast.ui.common.listing.itemview.HorizontalRecyclerItem
import com.linecorp.linecast.ui.common.listing.itemview.ProgressItemBinder as ProgressViewItem
import com.linecorp.linecast.ui.common.listing.itemview.ReloadItemView as ReloadViewItem
import com.linecorp.linecast.ui.common.listing.itemview.SimpleTwoTextItem
import com.linecorp.linecast.ui.common.listing.itemview.SearchLiveItemView as TrendingLiveItem
import com.linecorp.linecast.ui.countrypicker.Country
import com.linecorp.linecast.ui.countrypicker.CountryPickerAllDisplayCountryFragment
import com.linecorp.linecast.ui.countrypicker.CountryPickerCategoryCountryFragment
import com.linecorp.linecast.util.FragmentUtils
import com.linecorp.linecast.widget.ErrorView
import com.linecorp.live.R
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import java.util.ArrayList
import java.util.Locale

/**
 * List fragment whose item list, selected tab and per-tab lists are kept in the activity's
 * SearchViewModel rather than in the fragment.
 */
class SearchTabFragment : ItemLoadFragment() {
    var searchEditText: EditText? = null
    var appbar: AppBarLayout? = null

    /**
     * Key of the default tab in `tabItemsMap` and the value `currentTabName` must still hold when
     * a main-contents result arrives; it also marks the tab built locally instead of fetched.
     */
    val DEFAULT_TAB_NAME = "Rising stars"
    /**
     * Single reload item reused for every failed tab fetch; only its error and payload change
     * between uses.
     */
    var reloadViewItem: ReloadViewItem? = null
    /**
     * One shared instance, so presence checks and removal by identity find it wherever it was
     * added.
     */
    var progressViewItem = ProgressViewItem()
    /**
     * Private bus that every list item created here posts click events to; it is created once per
     * fragment instance.
     */
    private var uiEventBus: EventBus? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created here rather than in onCreateView so the same bus outlives view recreation and
        // items keep posting to it.
        uiEventBus = EventBus()
    }

    @Suppress("DEPRECATION")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        searchEditText = view?.findViewById(R.id.search_edit_text)
        appbar = view?.findViewById(R.id.appbar)
        // onCreateView can run again for the same instance, so registration is guarded to avoid
        // registering the listener twice.
        if (uiEventBus?.isRegistered(uiEventListener) == false) {
            uiEventBus?.register(uiEventListener)
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            appbar!!.outlineProvider = null
        }
        // Not focusable, so a tap opens the search screen through the click listener instead of
        // raising the keyboard here; the zero transition suppresses the activity animation.
        searchEditText!!.isFocusable = false
        searchEditText!!.setOnClickListener {
            SingleFragmentActivity.launch(activity, SearchFragment.newInstanceHistory())
            activity!!.overridePendingTransition(0, 0)
        }
        // Items kept by the adapter across view recreation skip the network load.
        if (this.adapter.itemCount == 0) {
            this.loadFirst()
        }
        // A new main-contents value replaces every adapter item with a list rebuilt by
        // getSearchDataItems.
        searchPageViewMode?.mainContents?.observe(viewLifecycleOwner, Observer { searchData ->
            this@SearchTabFragment.adapter.setItems(this@SearchTabFragment.getSearchDataItems(searchData))
            if (view != null) {
                loadingViewChanger.showContent()
            }
        })

        // The list items in the view model are pushed into the view model's own adapter whenever
        // they change.
        searchPageViewMode?.listItems?.observe(viewLifecycleOwner,
                Observer { updatedItems -> searchPageViewMode?.listAdapter?.setItems(updatedItems as ArrayList<ListingItem<*>>) })

        // Selecting a tab, by tap or by reload request, flows through this LiveData into
        // getSelectedCategoryData.
        searchPageViewMode?.selectedTabLiveData?.observe(viewLifecycleOwner,
                Observer { category -> getSelectedCategoryData(category as CategoryTabItem?) })

        // Success stores the fetched streams under the requested tab, while failure stores a
        // reload item for it; either way updateSelectedTabData then removes the progress item and
        // shows that tab's stored list.
        searchPageViewMode?.categoryStreamsResult?.observe(viewLifecycleOwner, Observer {result ->
            if (result.isSuccess) {
                //fetch category success
                createTrendingLiveDataItems(searchPageViewMode?.requestedTab, "", result.getOrNull()?.result, false,null)
            }
            if (result.isFailure) {
                createTrendingLiveDataItems(searchPageViewMode?.requestedTab, "", null, true,result.exceptionOrNull())
            }
            updateSelectedTabData(searchPageViewMode?.requestedTab)
        })
        return view
    }

    override fun onStart() {
        super.onStart()
        // Logs the page only when the fragment is visible and the app is in the foreground.
        if (isVisible && !LineCastApp.getProcessLifecycle().isInBackground) {
            LineCastApp.getEventTracker().logPage("Search")
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Showing a hidden fragment does not call onStart, so the page view is logged here as
        // well.
        if (!hidden) {
            LineCastApp.getEventTracker().logPage("Search")
        }
    }

    override fun onResume() {
        super.onResume()
        // Prunes blocked or stale items each time the tab comes back.
        this.refreshIfNecessary()
        LineCastApp.getReviewController().showIfReady(childFragmentManager)
    }

    override fun scrollToTop() {
        super.scrollToTop()
        // Expands the app bar too, so the search box is visible again at the top.
        appbar!!.setExpanded(true)
    }

    override fun getLayoutId(): Int =
        R.layout.fragment_search_new_tab

    override fun loadFirst() {
        // A load already in flight makes repeated calls no-ops.
        if (isLoading) {
            return
        }
        isLoading = true
        // An empty list shows the full-screen progress; otherwise the pull-to-refresh indicator is
        // used.
        if (this.adapter.itemCount == 0) {
            loadingViewChanger.showProgress()
        } else {
            setRefreshing(true)
        }

        searchPageViewMode?.let {
            // Marks the default tab as current so a tab switched during the load makes this result
            // be dropped.
            it.currentTabName = DEFAULT_TAB_NAME
            with(it.viewModelScope) {
                launch(block = SearchCoroutine({ result ->
                    doOnTerminate()

                    // doOnTerminate has already run, so the loading state resets even when the
                    // result is dropped here.
                    if (!FragmentUtils.isAlive(this@SearchTabFragment)) return@SearchCoroutine
                    // Ignore the result when another tab was selected meanwhile
                    if (!searchPageViewMode?.currentTabName.equals(DEFAULT_TAB_NAME)) return@SearchCoroutine

                    if (result.isSuccess) {
                        // A result that is not a ResultContainer of SearchMainContentsView is
                        // ignored without showing content or error.
                        val contents = (result.getOrNull() as? ResultContainer<*>)?.result as? SearchMainContentsView
                                ?: return@SearchCoroutine
                        // Setting this value triggers the observer in onCreateView, which rebuilds
                        // the list.
                        searchPageViewMode?.mainContents?.value = contents
                    }
                    if (result.isFailure) {
                        loadingViewChanger.showError(ErrorMapper.iconForError(result.exceptionOrNull()), ErrorMapper.messageForError(result.exceptionOrNull()), R.string.common_reload)
                    }
                }))
            }
        }
    }

    /**
     * Runs first in the load callback on success and failure alike; the stored time is what
     * refreshIfNecessary compares against.
     */
    fun doOnTerminate() {
        isLoading = false
        loadingViewChanger.hideProgress()
        lastRefreshTime = System.currentTimeMillis()
        setRefreshing(false)
    }

    fun getSelectedCategoryData(tabItem: CategoryTabItem?) {
        // One category fetch at a time: a tap while a fetch is running is dropped.
        if (tabItem == null || searchPageViewMode?.isFetchingCategory == true) {
            return
        }

        searchPageViewMode?.isFetchingCategory = true
        updateTabProgressState(true)
        // A real category such as one named "Music" is fetched by id; the default tab, or a tab
        // without a category, is rebuilt from `lowLevelStreams` and swapped in right away.
        if (tabItem.category != null && !tabItem.category!!.defaultName.equals(DEFAULT_TAB_NAME)) {
            searchPageViewMode?.let {
                it.currentTabName = tabItem.category!!.defaultName
                // Kept so the categoryStreamsResult observer knows which tab the result belongs
                // to.
                it.requestedTab = tabItem

                with(it.viewModelScope) {
                    launch(block = FetchStreamsCoroutine(tabItem.category!!.id?.toInt(), SearchResultHandler(tabItem, this@SearchTabFragment)))
                }
            }
        } else {
            // No fetch is started, so the flag is cleared again at once.
            searchPageViewMode?.isFetchingCategory = false
            createTrendingLiveDataItems(null, DEFAULT_TAB_NAME, searchPageViewMode?.lowLevelStreams, false,null)
            updateSelectedTabData(tabItem)
        }

    }

    // Shows or hides the progress item below the category tabs
    fun updateTabProgressState(add: Boolean) {
        // Nothing happens until getSearchDataItems has stored the tab strip entry.
        val trendingList = searchPageViewMode?.tabItemsMap?.get(TAB_TRENDING) ?: return
        // Guards against a second progress item.
        if (add && this.adapter.items.contains(progressViewItem)) return
        // The tab's items are taken to follow the strip directly, so positions are computed from
        // the strip index plus one.
        val startPosition = this.adapter.items.indexOf(searchPageViewMode?.tabItemsMap?.get(TAB_TRENDING)?.first())
        if (add) {
            // The selected tab's items leave the list while the progress item is shown; without a
            // stored list for that tab the progress item is not added.
            val alternativeTrendingList = searchPageViewMode?.tabItemsMap?.get(searchPageViewMode?.selectedTab?.category?.defaultName)
            alternativeTrendingList?.let {
                if (this.adapter.items.containsAll(alternativeTrendingList)) {
                    this.adapter.items.removeAll(alternativeTrendingList)
                    this.adapter.notifyItemRangeRemoved(startPosition + 1, it.size)
                }
                this.adapter.items.add(progressViewItem)
                this.adapter.notifyItemRangeInserted(startPosition + 1, 1)
            }
        } else {
            if (this.adapter.items.contains(progressViewItem)) {
                this.adapter.items.remove(progressViewItem)
                this.adapter.notifyItemRangeRemoved(startPosition + 1, 1)
            }
        }
    }

    // Replaces the items of the previously selected tab with those of the given tab
    fun updateSelectedTabData(tabItem: CategoryTabItem?) {
        // A null tab or a tab without a category leaves the current selection untouched.
        val category = tabItem?.category ?: return
        // Runs before the tab's items are added so the progress item is gone by then.
        updateTabProgressState(false)
        searchPageViewMode?.let {
            it.selectedTab?.setSelected(false)
            val startPosition = adapter.items.indexOf(it.tabItemsMap?.get(TAB_TRENDING)?.first())
            // The previous tab's items are removed only when all of them are still in the adapter.
            val previousAlternative = it.tabItemsMap?.get(it.selectedTab?.category?.defaultName)
            previousAlternative?.let {
                if (it.size != 0 && this.adapter.items.containsAll(previousAlternative)) {
                    this.adapter.items.removeAll(previousAlternative)
                    this.adapter.notifyItemRangeRemoved(startPosition + 1, it.size)
                }
            }
            val newAlternatives = it.tabItemsMap?.get(category.defaultName)
            newAlternatives?.let {
                val blockedAlternatives = newAlternatives.filter {item->
                    item is TrendingLiveItem && ViewerBlockListManager.getInstance().isBlocked(item.searchCategoryStreamView?.streamView?.streamer?.id)
                }
                // Blocked streams are removed from the stored list itself, so the map entry stays
                // filtered for later swaps.
                newAlternatives.removeAll(blockedAlternatives)
                // When every stream was blocked or none existed, a 60dp empty-message item takes
                // their place.
                if (newAlternatives.size == 0) {
                    val emptyViewItem = EmptyViewItem.create(
                            getString(R.string.liveglobal_audiobroadcasthome_desc_nostreamsinprogress))
                    emptyViewItem.setHeight(DisplayUtils.dpToPx(60))
                    newAlternatives.add(emptyViewItem)
                }
                this.adapter.items.addAll(newAlternatives as Collection<ListingItem<*>>)
                this.adapter.notifyItemRangeInserted(startPosition + 1, newAlternatives.size)
            }
        }

        // Selection flags are updated after the swap, so the lookup above still used the previous
        // tab's name.
        tabItem.setSelected(true)
        searchPageViewMode?.selectedTab = tabItem
    }

    /**
     * Builds and stores, without touching the adapter, the item list for one tab under its
     * category name or else `tabName`.
     */
    fun createTrendingLiveDataItems(tabItem: CategoryTabItem?,
            tabName: String,
            alternativeTrending: ArrayList<SearchCategoryStreamView>?,
            reload: Boolean,
            error: Throwable?) {
        // With neither a tab nor a name there is no key to store under.
        if (tabItem == null && tabName.isEmpty()) {
            return
        }
        val data = ArrayList<ListingItem<*>>()
        val category = tabItem?.category
        if (!reload) {
            if (alternativeTrending != null && alternativeTrending.size > 0) {
                // The playback queue is reset only when new streams are given, then refilled with
                // the unblocked ones in list order.
                searchPageViewMode?.trendingStreams?.clear()
                val streamViewItems = alternativeTrending
                        .filter { !ViewerBlockListManager.getInstance().isBlocked(it.streamView!!.streamer!!.id) }
                streamViewItems.forEach {
                    data.add(TrendingLiveItem(it, uiEventBus,recyclerApngManager))
                    searchPageViewMode?.trendingStreams?.add(it.streamView!!)
                }
            }
            // Both an empty response and a fully blocked one end in the same placeholder item.
            if (data.size == 0) {
                val emptyViewItem = EmptyViewItem.create(
                        getString(R.string.liveglobal_audiobroadcasthome_desc_nostreamsinprogress))
                emptyViewItem.setHeight(DisplayUtils.dpToPx(60))
                data.add(emptyViewItem)
            }
        } else {
            if (reloadViewItem == null) {
                // Reload requires both a tab and an error; the tab becomes the payload posted back
                // when the user taps reload.
                this.reloadViewItem = ReloadViewItem(error!!, tabItem!!, uiEventBus)
            }
            reloadViewItem!!.error = error!!
            reloadViewItem!!.payload = tabItem!!
            // When the reused item is already bound to a view, its ErrorView is refreshed
            // directly, since only the stored fields changed.
            if (reloadViewItem!!.viewHolder != null && reloadViewItem!!.viewHolder!!.itemView != null) {
                reloadViewItem!!.viewHolder!!.itemView.findViewById<ErrorView>(
                        com.linecorp.linecast.R.id.error_container)?.showError(ErrorMapper.iconForError(reloadViewItem!!.error),
                        ErrorMapper.messageForError(reloadViewItem!!.error), R.string.common_reload)
            }
            data.add(reloadViewItem!!)
        }
        // Example: a tab with category defaultName "Music" stores under "Music"; a call with a
        // null tab and DEFAULT_TAB_NAME stores under that name.
        searchPageViewMode?.tabItemsMap?.set((if (category?.defaultName != null) category.defaultName else tabName)!!, data)
    }

    /**
     * Assembles the full list in order: country header and picker, debate banner, category tab
     * strip, then the default tab's streams. It also resets the selected tab to the default one
     * and refills the debate and default stream state in the view model.
     */
    fun getSearchDataItems(
            searchData: SearchMainContentsView): ArrayList<ListingItem<*>> {
        val multiListing = ArrayList<ListingItem<*>>()
        val countries = ArrayList<Country>()
        // The country section is built only when the privacy-policy flag is off and the response
        // lists countries.
        if (!GlobalConfigManager.getInstance().isUserPrivacyPolicyOn() && searchData.mainCountries!!.size != 0) {
            for (countryCode in searchData.mainCountries!!) {
                // A code such as "JP" looks up the drawable "flag_jp"; an empty code or a missing
                // drawable leaves icon 0.
                val icon = if (!TextUtils.isEmpty(countryCode as CharSequence?)) {
                    context!!.resources.getIdentifier(
                            "flag_" + countryCode.toLowerCase(Locale.ROOT),
                            "drawable", context!!.packageName)
                } else {
                    0
                }
                countries.add(
                        Country(Country.getCountryName(countryCode),
                                Country.normalizeName(Country.getCountryName(countryCode)), countryCode, icon))
            }
            if (countries.size != 0) {
                val seeMoreText = getString(R.string.linelivede_search_button_seemore)
                val simpleTwoTextItem = SimpleTwoTextItem.create<Any>(
                        getString(R.string.liveglobal_search_option_country), seeMoreText,
                        uiEventBus)
                simpleTwoTextItem.setTextStyler(createTextStyleForSimpleTwoTextItemTitle())
                multiListing.add(simpleTwoTextItem)
                multiListing.add(CountryListItem.create(countries, uiEventBus!!))
            }
        }

        // Debates
        val debateViews = searchData.debateViews!!
        searchPageViewMode?.debateStreams?.clear()
        // Remove debates whose streamer is blocked
        debateViews.removeAll { p ->
            ViewerBlockListManager.getInstance().isBlocked(p?.streamView?.streamer?.id)
        }
        if (debateViews.size != 0) {
            multiListing.add(DebateBannerItem(debateViews, recyclerApngManager, uiEventBus!!))
            for (debateView in debateViews) {
                if (debateView.streamView != null) {
                    searchPageViewMode?.debateStreams?.add(debateView.streamView!!)
                }
            }
        }

        // Kept so the default tab can be rebuilt locally when the user returns to it, and pruned
        // later by refreshLocalData.
        searchPageViewMode?.lowLevelStreams = searchData.lowLevelStreamViews
        // Creates the DEFAULT_TAB_NAME entry that the addAll at the end of this method reads.
        createTrendingLiveDataItems(null, DEFAULT_TAB_NAME, searchData.lowLevelStreamViews,
                false,null)

        val trendingItems = ArrayList<ListingItem<*>>()
        // A local category with id -1 stands for the default tab; its defaultName equal to
        // DEFAULT_TAB_NAME is what routes it away from a network fetch.
        val selectedCategory = Category(DEFAULT_TAB_NAME,
                (-1).toLong(),
                getString(R.string.liveglobal_search_header_trendingstreamers))
        val defaultTab = CategoryTabItem(selectedCategory, uiEventBus)
        defaultTab.setSelected(true)
        trendingItems.add(defaultTab)
        searchPageViewMode?.selectedTab = defaultTab
        searchData.categories!!.forEachIndexed { _, category ->
            trendingItems.add(CategoryTabItem(category, uiEventBus))
        }
        val stringCategory = getString(R.string.liveglobal_search_header_trendingstreams)
        val horizontalRecyclerItem = HorizontalRecyclerItem(trendingItems,
                stringCategory)
        // The first tab gets a 10dp gap and every later one 5dp.
        horizontalRecyclerItem.setDivider(HorizontalRecyclerItem.HorizontalDivider { _, position ->
            DisplayUtils.dpToPx(if (position == 0) 10f else 5f)
        })
        multiListing.add(horizontalRecyclerItem)


        //Add TRENDING_LIVE data
        val trendingList = arrayListOf<ListingItem<*>>()
        // The strip is stored as the single item of the TAB_TRENDING entry, so its adapter index
        // can be found later for position arithmetic.
        trendingList.add(horizontalRecyclerItem)
        searchPageViewMode?.tabItemsMap?.set(TAB_TRENDING, trendingList)


        multiListing.addAll(searchPageViewMode?.tabItemsMap?.get(DEFAULT_TAB_NAME)!!)

        return multiListing
    }

    private fun refreshIfNecessary() {
        // Refreshes after more than five minutes, 300000 ms, since the last load, or sooner when
        // the block list changed after that load.
        if (System.currentTimeMillis() - lastRefreshTime > 5 * 60 * 1000) {
            this.refreshLocalData()
        } else if (lastRefreshTime < ViewerBlockListManager.getInstance().getLastUpdateTime()) {
            this.refreshLocalData()
        }
    }

    // Removes items of streamers blocked since the last refresh
    private fun refreshLocalData() {
        // An empty list or one holding a single item has nothing to prune.
        if (this.adapter.items.size <= 1) {
            return
        }
        var isTrendingStreamsBlocked = false
        var isTrendingStreamersBlocked = false
        var trendingStreamsItem: TrendingLiveItem
        var trendingStreamerItem: DebateBannerItem? = null
        val trendingStreamList = arrayListOf<TrendingLiveItem>()
        val trendingStreamerList = arrayListOf<SearchCategoryStreamView>()
        // Read before any removal, so the banner position used below still refers to the list
        // before pruning.
        val searchPageIndex = this.adapter.items.indexOf(searchPageViewMode?.tabItemsMap?.get(TAB_TRENDING)?.first())
        for (item in this.adapter.items) {
            if (item is TrendingLiveItem && ViewerBlockListManager.getInstance()
                            .isBlocked(item.searchCategoryStreamView?.streamView?.streamer?.id)) {
                trendingStreamsItem = item
                trendingStreamList.add(trendingStreamsItem)
                isTrendingStreamsBlocked = true
            }
            if (item is DebateBannerItem) {
                // A non-null result from filterEndedDebates refills the debate playback queue from
                // its debates and marks the banner for the empty check.
                trendingStreamerItem = item.filterEndedDebates()
                trendingStreamerItem?.let { searchData ->
                    searchPageViewMode?.debateStreams?.clear()
                    searchData.debates?.forEach { searchDebateView ->
                        searchPageViewMode?.debateStreams?.add(searchDebateView.streamView as P7Stream)
                    }
                    isTrendingStreamersBlocked = true }
            }
        }
        if (isTrendingStreamsBlocked && trendingStreamList.size != 0) {
            // Re-applying the selected tab removes its stored list and re-adds it with blocked
            // streams filtered out.
            updateSelectedTabData(searchPageViewMode?.selectedTab)
            val p7item = searchPageViewMode?.trendingStreams
            for (liveData in trendingStreamList) {
                if (p7item?.contains(liveData.searchCategoryStreamView!!.streamView!!) == true) {
                    p7item.remove(liveData.searchCategoryStreamView!!.streamView!!)
                }
                // When another tab is showing, blocked items are also dropped from the default
                // tab's stored list, which was not re-filtered above.
                if (searchPageViewMode?.selectedTab?.category?.defaultName != DEFAULT_TAB_NAME && searchPageViewMode?.tabItemsMap?.get(DEFAULT_TAB_NAME)?.contains(liveData) == true) {
                    searchPageViewMode?.tabItemsMap?.get(DEFAULT_TAB_NAME)?.remove(liveData)
                }
            }
        }
        if (isTrendingStreamersBlocked) {
            // The banner leaves the list only when no debates remain.
            if (searchPageViewMode?.debateStreams?.size == 0) {
                this.adapter.items.remove(trendingStreamerItem)
                // This notifies removal of the one position just above the trending header, where
                // the banner item sat.
                this.adapter.notifyItemRangeRemoved(searchPageIndex - 1, 1)
            }
        }
        // Blocked streams are removed from the raw default-tab data so a later rebuild of that tab
        // excludes them.
        searchPageViewMode?.lowLevelStreams?.forEach { searchCategoryStreamView ->
            if (ViewerBlockListManager.getInstance().isBlocked(searchCategoryStreamView.streamView!!.streamer!!.id)) {
                trendingStreamerList.add(searchCategoryStreamView)
            }
        }
        if (trendingStreamerList.size != 0) {
            searchPageViewMode?.lowLevelStreams?.removeAll(trendingStreamerList)
        }

    }

    /**
     * Large bold primary text for the country section header.
     */
    private fun createTextStyleForSimpleTwoTextItemTitle(): SimpleTwoTextItem.TextStyler {
        return requireContext().let { context ->
            val textStyle = TextStyle(context)
            textStyle.setPrimaryTextSize(
                    context.resources.getDimensionPixelSize(
                            R.dimen.common_textsize_large))
            textStyle.setPrimaryTextStyle(android.graphics.Typeface.BOLD)
            textStyle
        }
    }

    /**
     * Evaluated once on first access; scoped to the host activity, so its state survives
     * recreation of this fragment's view.
     */
    internal val searchPageViewMode by lazy {
        activity?.let { activity ->
            ViewModelProviders.of(activity).get(SearchViewModel::class.java)
        }
    }

    /**
     * Receives click events posted by the list items on `uiEventBus`.
     */
    private val uiEventListener = object {

        @Subscribe
        fun onTrendingTabItemEvent(event: CategoryTabItem.TabClickEvent) {
            // Requires a selected tab, which getSearchDataItems sets; a tap on the tab already
            // selected is ignored.
            val tabItem = searchPageViewMode?.selectedTab ?: throw NullPointerException()
            if (tabItem.equals(event.tab)) {
                return
            }

            // Setting this value starts the tab switch through the selectedTabLiveData observer.
            searchPageViewMode?.selectedTabLiveData?.value = event.tab
            val category = event.tab.category
            if (category != null) {
                val defaultName = category.defaultName
                if (defaultName != null) {
                    LineCastApp.getEventTracker().logActionWithTarget("Search", "Category tab", defaultName)
                }

            }
            // Scroll the tapped tab to the center of its list
            val item = event.tab.holder?.itemView
            val parent = item?.parent as? RecyclerView
            if (item != null && item.width > 0 && parent != null && parent.width > 0) {
                // Example: parent width 1080, item width 200, item left 700 gives (1080 - 200) / 2
                // - 700 = -260, so scrolling by 260 moves the item's left edge to 440, centered.
                var offsetFromCenter = (parent.width - item.width) / 2
                offsetFromCenter -= item.left
                parent.smoothScrollBy(-offsetFromCenter, 0)
            }
        }

        @Subscribe
        fun onTrendingLiveItemEvent(event: TrendingLiveItem.StreamClickEvent) {
            // The trending streams list is passed as the playback queue, so it holds the unblocked
            // streams of the last filled tab.
            PageNavigator.playStream(activity, searchPageViewMode?.trendingStreams, event.stream, "Search")

            val category = searchPageViewMode?.selectedTabLiveData?.value?.category
            if (category != null) {
                val defaultName = category.defaultName
                if (defaultName != null) {
                    LineCastApp.getEventTracker().logActionWithTarget("Search", "Category_Stream",
                            defaultName)
                }
            }
        }

        @Subscribe
        fun onCountryRegionItemEvent(event: SimpleTwoTextItem.TypedEvent<kotlin.Any>) {
            PageNavigator.onDeprecated_navigateToFragment(activity, CountryPickerAllDisplayCountryFragment())
        }

        @Subscribe
        fun onSearchBannerItemEvent(event: DebateBannerItem.DebateItemClickEvent) {
            // The logged position is one-based, so the first banner item is "1".
            LineCastApp.getEventTracker().logActionWithAndroidPairs("Search", "Debate_Click",
                    (event.itemPosition + 1).toString(), Pair(1, event.item?.streamId), Pair(2, event.item?.streamer?.id))
            PageNavigator.playStream(activity, searchPageViewMode?.debateStreams, event.item, "Search")
        }

        @Subscribe
        fun onSelectCountryItemEvent(event: CountryListItem.CountrySelectedEvent) {
            // Selections without a name are neither logged nor navigated.
            if (event.country.getName() == null) {
                return
            }

            LineCastApp.getEventTracker().logActionWithTarget("Search", "Country_Click", event.country.getName())
            PageNavigator.onDeprecated_navigateToFragment(activity,
                    CountryPickerCategoryCountryFragment.newInstance(event.country.locale)
            )
        }

        @Subscribe
        fun onReloadItemEvent(event: ReloadViewItem.ReloadRequestEvent) {
            // Reposting the failed tab runs the fetch again through the selection observer, even
            // when that tab is already the selected one.
            if (event.payload == null) {
                return
            }
            searchPageViewMode?.selectedTabLiveData?.value = event.payload
        }
    }

    companion object {
        internal var TAG = "SearchTabFragment"

        /**
         * Map key of the entry holding the category tab strip, whose adapter index anchors the
         * positions of the tab items below it.
         */
        internal var TAB_TRENDING = "Trending Live"
    }
}
