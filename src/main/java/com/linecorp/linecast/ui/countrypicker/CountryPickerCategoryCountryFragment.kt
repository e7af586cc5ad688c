/*
 * Row clicks reach this fragment only through its own EventBus instance, which every StreamItem
 * row receives when created. loadFirst, loadNext and the reload button all run the same full load.
 * The load runs as a coroutine in the activity-scoped CountryPickerViewModel. Its result fills the
 * view model's stream list, which a later row tap copies as the play queue, and also rebuilds the
 * adapter rows or shows the error view.
 */
package com.linecorp.linecast.ui.countrypicker

import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProviders
import androidx.lifecycle.viewModelScope
import com.linecorp.linecast.LineCastApp
import com.linecorp.linecast.apiclient.p7model.P7Stream
import com.linecorp.linecast.apiclient.p7model.ResultContainer
import com.linecorp.linecast.apiclient.p7model.SearchStreamView
import com.linecorp.linecast.network.error.ErrorMapper
import com.linecorp.linecast.ui.PageNavigator
import com.linecorp.linecast.ui.common.ItemLoadFragment
import com.linecorp.linecast.ui.common.listing.ItemView
import com.linecorp.linecast.ui.common.listing.itemview.EmptyTextItemView
import com.linecorp.linecast.ui.common.listing.itemview.StreamItem
import com.linecorp.live.R
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * The streams of one country, opened from the country lists. The country code comes in the
 * arguments; the streams load through RequestCoroutine in the activity's CountryPickerViewModel,
 * and a tap on a row plays that stream or opens its streamer's page.
 */
class CountryPickerCategoryCountryFragment : ItemLoadFragment() {
    /**
     * A private bus, not the default one, so the stream clicks of this list reach only this
     * fragment's listener.
     */
    val eventBus = EventBus()

    /**
     * A missing argument gives an empty country code instead of null.
     */
    private val countryCode: String by lazy { arguments?.getString(A_COUNTRY_CODE).orEmpty() }

    val uiEventListener = object {
        @Subscribe
        fun onStreamItemEvent(event: StreamItem.ClickEvent) {
            if (event.type == StreamItem.ClickEvent.ClickTarget.Click) {
                // Passes a copy of the view model's list as the play queue, or an empty list when
                // there is no view model.
                val streams = ArrayList<P7Stream>(countryPickerViewModel?.streams ?: listOf<P7Stream>())
                PageNavigator.playStream(activity, streams, event.stream, "Search - Country")
            } else if (event.type == StreamItem.ClickEvent.ClickTarget.Streamer) {
                // The return leaves the handler when the stream has no streamer or no id.
                PageNavigator.openStreamerPage(activity, event.stream.streamer?.id ?: return)
            }
        }
    }

    /**
     * Scoped to the activity, so other picker fragments share it. If the first access happens
     * while detached, the lazy value stays null for good.
     */
    private val countryPickerViewModel by lazy {
        activity?.let {
            ViewModelProviders.of(it).get(CountryPickerViewModel::class.java)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_country_picker_interest_all
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Registered before the first load and unregistered in onDestroyView.
        eventBus.register(uiEventListener)
        val toolbar = requireView().findViewById<Toolbar>(com.linecorp.linecast.R.id.toolbar)
        toolbar.title = Country.getCountryName(countryCode)
        toolbar.setNavigationIcon(R.drawable.live_actionbar_back)
        toolbar.setNavigationOnClickListener { activity?.finish() }
        loadFirst()
    }

    override fun onDestroyView() {
        eventBus.unregister(uiEventListener)
        super.onDestroyView()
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
        // The whole list comes in one response, so a load in flight makes further calls no-ops.
        if (isLoading) return
        val viewModel = countryPickerViewModel ?: return
        isLoading = true
        // An empty adapter shows the full progress view; a reload over existing rows shows the
        // refresh indicator.
        if (adapter.itemCount == 0) loadingViewChanger.showProgress() else setRefreshing(true)
        // The loading flag and both indicators are reset first, on success and on failure alike.
        val callback: (Result<ResultContainer<SearchStreamView>>) -> Unit = { result ->
            isLoading = false
            loadingViewChanger.hideProgress()
            setRefreshing(false)

            if (result.isSuccess) {
                // A null result or stream view counts as an empty list and leads to the no-result
                // row.
                val streams = result.getOrNull()?.result?.streamView.orEmpty()
                viewModel.streams.clear()
                viewModel.streams.addAll(streams)

                val items = ArrayList<ItemView<*>>()
                // The isAdded check guards getString, which needs an attached fragment. A detached
                // fragment gets no empty row.
                if (streams.isEmpty() && isAdded) {
                    items.add(EmptyTextItemView.EmptyTextFactory.create(getString(R.string.discover_search_no_result)))
                }
                for (stream in streams) {
                    items.add(StreamItem.create(stream, recyclerApngManager, eventBus))
                }
                adapter.setItems(items)
                // The content is switched to only while the fragment still has a view.
                if (view != null) {
                    loadingViewChanger.showContent()
                }
            }

            if (result.isFailure) {
                val error = result.exceptionOrNull()
                // The error's icon and message come from ErrorMapper. Its reload button calls
                // onClickReloadButton, which loads again.
                loadingViewChanger.showError(ErrorMapper.iconForError(error), ErrorMapper.messageForError(error), R.string.common_reload)
            }
        }
        // Runs in the view model's scope, so the callback can arrive after this view is gone; that
        // is why the isAdded and view checks above exist.
        viewModel.viewModelScope.launch(block = RequestCoroutine(countryCode, callback))
    }

    companion object {
        private const val A_COUNTRY_CODE = "countryCode"

        @JvmStatic
        fun newInstance(countryCode: String): CountryPickerCategoryCountryFragment {
            return CountryPickerCategoryCountryFragment().apply {
                arguments = Bundle().apply { putString(A_COUNTRY_CODE, countryCode) }
            }
        }
    }
}
