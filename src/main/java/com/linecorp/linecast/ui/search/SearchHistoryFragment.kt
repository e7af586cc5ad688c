/*
 * Shows the user's streamer search history as a list and lets them clear it or turn auto-save on
 * and off. The list comes from a StreamerSearchViewModel shared with the parent fragment, and the
 * history and auto-save flag are stored in SearchHistoryStore. Row events arrive on a private
 * EventBus that is subscribed only while the fragment is resumed. Delete events and completed
 * blocks remove the row first, then the stored id. Other row events are reposted to the default
 * bus. Whether the list or a guide text is shown depends on both the auto-save flag and the
 * adapter's item count.
 */
package com.linecorp.linecast.ui.search

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.linecorp.linecast.ViewIds
import com.linecorp.linecast.apiclient.p7model.ResultContainer
import com.linecorp.linecast.apiclient.p7model.Status
import com.linecorp.linecast.apiclient.p7model.StreamerView
import com.linecorp.linecast.apiclient.p7model.WrappedResult
import com.linecorp.linecast.logging.Logger
import com.linecorp.linecast.p7chat.BlockListManager
import com.linecorp.linecast.p7chat.ViewerBlockListManager
import com.linecorp.linecast.ui.P7BaseFragment
import com.linecorp.linecast.ui.common.LabeledRunnable
import com.linecorp.linecast.ui.common.UiUtil
import com.linecorp.linecast.ui.common.listing.ItemView
import com.linecorp.linecast.ui.common.listing.ListingAdapter2
import com.linecorp.linecast.ui.common.listing.RecyclerItemViewApngManager
import com.linecorp.linecast.ui.common.listing.itemview.StreamerItemView
import com.linecorp.linecast.util.SearchHistoryStore
import com.linecorp.live.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class SearchHistoryFragment : P7BaseFragment(), BlockListManager.BlockListener {

    /**
     * Stays null when there is no parent fragment, in which case every searchViewModel?. call
     * below does nothing.
     */
    private var searchViewModel: StreamerSearchViewModel? = null

    private val adapter = ListingAdapter2()
    /**
     * Non-null from onCreate until onDestroy; the SUCCESS branch dereferences it with !!.
     */
    private var recyclerApngManager: RecyclerItemViewApngManager? = null

    /**
     * A private bus for row events, so they reach only this fragment and are forwarded selectively
     * in onSearchHistoryItemEvent.
     */
    private val uiEventBus = EventBus()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        parentFragment?.let {
            searchViewModel = ViewModelProvider(it).get(StreamerSearchViewModel::class.java)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        recyclerApngManager = RecyclerItemViewApngManager(lifecycle)
        // Paired with removeListener in onDestroy, so block callbacks can arrive while the view
        // does not exist; onCompletedBlock only touches the adapter and view model.
        ViewerBlockListManager.getInstance().addListener(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_search_history, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        // The streamers observer is registered on viewLifecycleOwner before the load is requested
        // below.
        initViewModel()
        searchViewModel?.loadStreamerIds(context!!)
    }

    override fun onResume() {
        super.onResume()
        uiEventBus.register(this)
    }

    override fun onPause() {
        super.onPause()
        uiEventBus.unregister(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        recyclerApngManager = null
        ViewerBlockListManager.getInstance().removeListener(this)
    }

    private fun initView() {
        requireView().findViewById<RecyclerView>(ViewIds.recycler_view).apply {
            layoutManager = LinearLayoutManager(this@SearchHistoryFragment.context)
        }
        requireView().findViewById<RecyclerView>(ViewIds.recycler_view).apply {
            adapter = this@SearchHistoryFragment.adapter
        }
        // Confirmation dialog; on confirm, both the view model's id list and the persisted history
        // are emptied, so memory and storage agree.
        requireView().findViewById<Button>(ViewIds.search_history_clear_all).setOnClickListener {
            UiUtil.showInformWithCallbacks(
                context,
                getString(R.string.search_clearall_popup),
                object : LabeledRunnable(getString(R.string.search_clearall_popup_clear)) {
                    override fun run() {
                        searchViewModel?.apply {
                            val ctx = this@SearchHistoryFragment.context!!
                            streamerIds.value = ArrayList()
                            SearchHistoryStore.saveSearchHistory(ctx, ArrayList<String>())
                        }
                    }

                },
                LabeledRunnable.cancelAction()
            )
        }
        requireView().findViewById<Button>(ViewIds.search_history_disable_auto_save).setOnClickListener {
            // Labels are picked from the flag at click time; for example, with auto-save on, the
            // dialog offers to disable it.
            val titleId =
                if (SearchHistoryStore.isAutoSaveEnabled(context)) R.string.search_autosave_popup_disable else R.string.search_autosave_popup_enable
            val buttonId =
                if (SearchHistoryStore.isAutoSaveEnabled(context)) R.string.search_autosave_btn_disable else R.string.search_autosave_btn_enable
            UiUtil.showInformWithCallbacks(
                context,
                getString(titleId),
                object : LabeledRunnable(getString(buttonId)) {
                    override fun run() {
                        // Flips the stored flag, then reloads ids; the streamers observer reads
                        // the flag again when that result arrives.
                        SearchHistoryStore.setAutoSave(context, !SearchHistoryStore.isAutoSaveEnabled(context))
                        searchViewModel?.apply {
                            loadStreamerIds(context!!)
                        }
                    }

                },
                LabeledRunnable.cancelAction()
            )
        }
        // The adapter is still empty here, so the guide text is shown until the first SUCCESS
        // result.
        updateUiVisibility()
    }

    private fun initViewModel() {
        searchViewModel?.streamers?.observe(viewLifecycleOwner, Observer { result: WrappedResult<List<StreamerView>>? ->
            if (result == null) {
                return@Observer
            }
            when (result.status!!) {
                // Loading leaves the current rows and visibility unchanged.
                Status.LOADING -> return@Observer
                Status.SUCCESS -> {
                    val newItems = ArrayList<ItemView<*>>()
                    // With auto-save off the list is emptied even when results contain streamers,
                    // which hides the history.
                    if (SearchHistoryStore.isAutoSaveEnabled(context)) {
                        // Only the final row gets true; with three streamers, only index 2 is
                        // flagged as last.
                        result.data?.forEachIndexed { index, streamerView ->
                            newItems.add(
                                StreamerItemView(
                                    streamerView,
                                    uiEventBus,
                                    recyclerApngManager!!,
                                    index == ((result.data?.size ?: 0) - 1)
                                )
                            )
                        }
                    }
                    adapter.setItems(newItems)
                    // The button text mirrors the current auto-save setting each time results
                    // arrive.
                    requireView().findViewById<Button>(ViewIds.search_history_disable_auto_save).apply {
                        text =
                            getString(if (SearchHistoryStore.isAutoSaveEnabled(this@SearchHistoryFragment.context)) R.string.search_autosave_no else R.string.search_autosave_yes)
                    }
                    updateUiVisibility()
                }
                // On error the existing rows are kept and only visibility is recomputed.
                Status.ERROR -> updateUiVisibility()
            }
        })
    }

    /**
     * Called only while resumed, because the private bus is registered in onResume and
     * unregistered in onPause.
     */
    @Subscribe
    fun onSearchHistoryItemEvent(event: StreamerItemView.SearchHistoryItemEvent) {
        Logger.log("SearchHistoryFragment", "onSearchHistoryItemEvent:$event")
        // Ignores events once the fragment is detached, since the view model calls below need a
        // context.
        if (context == null)
            return
        if (event.delete) {
            // The stored id is removed only if a matching row was found and removed from the
            // adapter.
            if (removeItem(event.streamer.id!!)) {
                searchViewModel?.apply {
                    removeStreamerId(context!!, event.streamer.id!!)
                }
            }
        }
        // other item events go on to the default bus
        else {
            EventBus.getDefault().post(event)
        }
    }

    private fun removeItem(streamerId: String): Boolean {
        // Searches from the end and yields the last StreamerItemView with this id, or -1 when
        // there is none or the item list is null.
        val position = adapter.items?.indexOfLast { it -> it is StreamerItemView && it.streamer.id == streamerId } ?: -1
        if (position < 0 || position >= adapter.items.size)
            return false
        adapter.removeItemAt(position)
        return true
    }

    /**
     * Shows the list, clear-all button and divider only when auto-save is on and at least one row
     * exists; otherwise it shows the guide text.
     */
    private fun updateUiVisibility() {
        if (SearchHistoryStore.isAutoSaveEnabled(context) && adapter.itemCount > 0) {
            UiUtil.setViewsVisibility(
                View.VISIBLE,
                requireView().findViewById<LinearLayout>(ViewIds.layout_search_history_content),
                requireView().findViewById<Button>(ViewIds.search_history_clear_all),
                requireView().findViewById<View>(ViewIds.search_history_menu_divider)
            )
            UiUtil.setViewsVisibility(
                View.GONE,
                requireView().findViewById<TextView>(ViewIds.layout_search_history_guide)
            )
        } else {
            UiUtil.setViewsVisibility(
                View.VISIBLE,
                requireView().findViewById<TextView>(ViewIds.layout_search_history_guide)
            )
            UiUtil.setViewsVisibility(
                View.GONE,
                requireView().findViewById<LinearLayout>(ViewIds.layout_search_history_content),
                requireView().findViewById<Button>(ViewIds.search_history_clear_all),
                requireView().findViewById<View>(ViewIds.search_history_menu_divider)
            )
            requireView().findViewById<TextView>(ViewIds.layout_search_history_guide).apply {
                // The guide says there is no history when auto-save is on, and explains that
                // saving is disabled when it is off.
                text =
                    getText(if (SearchHistoryStore.isAutoSaveEnabled(this@SearchHistoryFragment.context)) R.string.search_nohistory else R.string.search_autosave_disable_msg)
            }
        }
    }

    override fun onCompletedBlock(userId: String?, container: ResultContainer<*>?) {
        Logger.log("SearchHistoryFragment", "onCompletedBlock " + userId)
        // Remove blocked streamer id from search history
        if (removeItem(userId ?: "")) {
            searchViewModel?.apply {
                removeStreamerId(context!!, userId ?: "")
            }
        }
    }

    /**
     * Unblocking does not restore an entry; history only shrinks on block.
     */
    override fun onCompletedUnBlock(userId: String?, container: ResultContainer<*>?) {

    }

    override fun onFailedBlock(error: Throwable?) {

    }

    override fun onFailedUnBlock(error: Throwable?) {
    }
}
