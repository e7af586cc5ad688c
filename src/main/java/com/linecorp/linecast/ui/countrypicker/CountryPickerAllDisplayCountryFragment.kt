/*
 * Shows a list of countries to pick from and opens a country's category page when one is selected.
 * On activity creation it registers a listener on its own EventBus, sets up the toolbar and starts
 * a load through the activity-scoped CountryPickerViewModel. The coroutine hands a Result to a
 * callback, which rebuilds the view model's pinnedCountries as main countries, then the other
 * countries sorted, then an "others" entry, and shows them as one picker item that holds the bus.
 * A CountrySelectedEvent on that bus is logged and turns into navigation. The isLoading flag stops
 * loads from overlapping.
 */
package com.linecorp.linecast.ui.countrypicker

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProviders
import androidx.lifecycle.viewModelScope
import com.linecorp.linecast.LineCastApp
import com.linecorp.linecast.apiclient.p7model.ResultContainer
import com.linecorp.linecast.apiclient.p7model.SearchCountryView
import com.linecorp.linecast.network.error.ErrorMapper
import com.linecorp.linecast.ui.PageNavigator
import com.linecorp.linecast.ui.common.ItemLoadFragment
import com.linecorp.linecast.ui.common.listing.ItemView
import com.linecorp.linecast.ui.common.listing.itemview.CountryPickerItemView
import com.linecorp.linecast.ui.common.listing.itemview.EmptyTextItemView
import com.linecorp.live.R
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import java.util.Locale

class CountryPickerAllDisplayCountryFragment : ItemLoadFragment() {
    /**
     * Set in onActivityCreated before the first load; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var OTHER_COUNTRY: String
    /**
     * A separate bus rather than the default one, so only this fragment's listener gets the picker
     * item's events.
     */
    val eventBus = EventBus()

    val uiEventListener = object {
        @Subscribe
        fun onSelectCountryItemEvent(event: CountryPickerItemView.CountrySelectedEvent) {
            // An event whose country has no name is ignored: nothing is logged and there is no
            // navigation.
            if (event.country.getName() == null) {
                return
            }
            LineCastApp.getEventTracker().logActionWithTarget("Search", "Country_Click", event.country.locale)
            PageNavigator.onDeprecated_navigateToFragment(
                    activity,
                    CountryPickerCategoryCountryFragment.newInstance(event.country.locale)
            )
        }
    }

    /**
     * Scoped to the host activity, so pinnedCountries lives as long as the activity. Kotlin's lazy
     * keeps the first computed value, including a null from a detached fragment.
     */
    private val countryPickerViewModel by lazy {
        activity?.let {
            ViewModelProviders.of(it).get(CountryPickerViewModel::class.java)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_country_picker_interest_all
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Registered before loadFirst so the picker item's events are received. onDestroyView
        // undoes this.
        eventBus.register(uiEventListener)
        OTHER_COUNTRY = getString(R.string.liveglobal_searchoption_option_others)
        initView()
        loadFirst()
    }

    override fun onStart() {
        super.onStart()
        // Screen tracking is skipped while the app is in the background.
        if (!LineCastApp.getProcessLifecycle().isInBackground) LineCastApp.getEventTracker().logPage("Search - Country")
    }

    override fun onDestroyView() {
        eventBus.unregister(uiEventListener)
        super.onDestroyView()
    }

    fun initView() {
        requireView().findViewById<Toolbar>(com.linecorp.linecast.R.id.toolbar).title = getString(R.string.liveglobal_search_option_country)
        requireView().findViewById<Toolbar>(com.linecorp.linecast.R.id.toolbar).setNavigationIcon(R.drawable.live_actionbar_back)
        // Back finishes the whole activity instead of popping this fragment.
        requireView().findViewById<Toolbar>(com.linecorp.linecast.R.id.toolbar).setNavigationOnClickListener({
            activity!!.finish()
        })
    }

    override fun loadFirst() {
        loadData()
    }

    override fun loadNext() {
        loadData()
    }

    override fun onClickReloadButton() {
        loadData()
    }

    fun loadData() {
        // The flag is cleared only by doOnTerminate or by the detached-view branch of the
        // callback.
        if (isLoading) return
        isLoading = true
        val items = ArrayList<ItemView<*>>()
        val viewModel = countryPickerViewModel
        viewModel?.let {
            // With an empty adapter the full-screen progress is shown. Otherwise the refresh
            // indicator is used.
            if (adapter.itemCount == 0) loadingViewChanger.showProgress() else setRefreshing(true)
            val callback: (Result<ResultContainer<SearchCountryView>>) -> Unit = callback@{ result ->
                if (view == null || context == null) {
                    // The view or context is gone when the result arrives. Only the flag is reset,
                    // so a later load can run, and no views are touched.
                    isLoading = false
                    return@callback
                }
                doOnTerminate()

                if (result.isSuccess) {
                    // Clearing first keeps a repeated load from adding the same countries again.
                    countryPickerViewModel?.pinnedCountries?.clear()
                    result.getOrNull()
                            ?.result?.let { data ->
                                if (data.countries.orEmpty().size == 0 && data.mainCountries.orEmpty().size == 0) {
                                    // The picker item is still added after this message. With both
                                    // lists empty, the screen shows the message and a picker
                                    // holding only the "others" entry.
                                    items.add(EmptyTextItemView.EmptyTextFactory.create(getString(R.string.discover_search_no_result)))
                                }

                                // Flag drawables are named "flag_" followed by the lower-case country code
                                val mainListCountry: ArrayList<Country> = data.mainCountries.orEmpty()
                                        .mapIndexed { _, it ->
                                            val idMainFlag = if (!TextUtils.isEmpty(it)) (context!!.resources.getIdentifier("flag_" + it.toLowerCase(Locale.ROOT), "drawable", context!!.packageName)) else 0
                                            // For code "jp" this looks up drawable "flag_jp" and
                                            // stores code "JP". An empty code gets flag id 0, as
                                            // does a missing drawable.
                                            Country(Country.getCountryName(it), Country.normalizeName(Country.getCountryName(it)), it.toUpperCase(), idMainFlag)
                                        }
                                        .let {
                                            ArrayList<Country>(it)
                                        }

                                countryPickerViewModel?.pinnedCountries?.addAll(mainListCountry)

                                val listCountry: ArrayList<Country> = data.countries.orEmpty()
                                        .mapIndexed { _, it ->
                                            val idFlag = if (!TextUtils.isEmpty(it)) (context!!.resources.getIdentifier("flag_" + it.toLowerCase(Locale.ROOT), "drawable", context!!.packageName)) else 0
                                            Country(Country.getCountryName(it), Country.normalizeName(Country.getCountryName(it)), it.toUpperCase(), idFlag)
                                        }
                                        .let {
                                            ArrayList<Country>(it)
                                        }
                                // Main countries keep their received order. Only the remaining
                                // countries are sorted.
                                countryPickerViewModel?.pinnedCountries?.addAll(CountryListUtils.sortCountries(listCountry)!!)
                                // The localized "others" text serves as name, normalized name and
                                // code, with no flag.
                                countryPickerViewModel?.pinnedCountries?.add(Country(OTHER_COUNTRY, Country.normalizeName(OTHER_COUNTRY), OTHER_COUNTRY, 0))

                                items.add(CountryPickerItemView.CountryPickerFactory.create(viewModel.pinnedCountries, eventBus))
                            }

                    // If the result body is null, items stays empty and the list is cleared.
                    adapter.setItems(items)

                    if (view != null) {
                        loadingViewChanger.showContent()
                    }
                }

                if (result.isFailure) {
                    val error = result.exceptionOrNull()
                    // The reload button calls onClickReloadButton, which runs loadData again.
                    loadingViewChanger.showError(ErrorMapper.iconForError(error), ErrorMapper.messageForError(error), R.string.common_reload)
                }
            }
            // The coroutine runs in the view model's scope and can outlive this fragment's view,
            // which is why the callback checks view and context.
            viewModel.viewModelScope.launch(block = ResultDeliveryCoroutine(callback))
        }
    }

    /**
     * Runs before the success and failure branches, so the progress and refresh indicators are
     * hidden in both cases.
     */
    fun doOnTerminate() {
        isLoading = false
        loadingViewChanger.hideProgress()
        setRefreshing(false)
    }

    companion object
}
