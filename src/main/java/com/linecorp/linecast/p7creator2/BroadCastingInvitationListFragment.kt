/*
 * Lists the viewers of one category as invitation rows: a loader chosen by type fetches pages, and
 * blocked viewers are dropped before display. The parent BroadCastingInvitationFragment owns the
 * UI event bus and the checked and invited maps. Every row shares those instances, and
 * updateListData redraws the rows when this tab becomes visible. loadFirst and loadNext both go
 * through the isLoading guard, and finishLoading clears it on success and on error. Between
 * onStart and onStop, a completed block triggers a reload from the first page.
 */
package com.linecorp.linecast.p7creator2

import android.os.Bundle
import com.linecorp.linecast.LineCastApp
import com.linecorp.linecast.apiclient.p7model.ResultContainer
import com.linecorp.linecast.apiclient.p7model.UserView
import com.linecorp.linecast.logging.Logger
import com.linecorp.linecast.network.error.ErrorMapper
import com.linecorp.linecast.p7chat.BlockListManager
import com.linecorp.linecast.p7chat.ViewerBlockListManager
import com.linecorp.linecast.p7creator.loader.BaseLoader
import com.linecorp.linecast.p7creator.loader.LoaderFactory
import com.linecorp.linecast.p7creator.loader.LoadCallback
import com.linecorp.linecast.ui.common.ItemLoadFragment
import com.linecorp.linecast.ui.common.listing.ItemView
import com.linecorp.linecast.ui.common.listing.itemview.InvitationViewerItem
import com.linecorp.live.R
import org.greenrobot.eventbus.EventBus

class BroadCastingInvitationListFragment : ItemLoadFragment() {
    private lateinit var uiEventBus: EventBus
    /**
     * These maps are shared with the parent window and handed to every row; this fragment never
     * reads or writes them itself.
     */
    private lateinit var checkedViewersMap: HashMap<String, UserView>
    private lateinit var invitedViewersMap: HashMap<String, UserView>

    /**
     * Picks the loader and the empty-list text; it is an empty string if the argument is missing
     * after recreation.
     */
    private var type = ""
    private lateinit var baseDataLoader : BaseLoader

    companion object {
        private const val TAG = "BroadCastingInvitationListFragment"

        /**
         * The type also goes into the arguments, so a fragment recreated by the system gets it
         * back; onCreate then takes the bus and the maps from the invitation window.
         */
        fun newInstance(type: String, uiEventBus: EventBus, checkedViewersMap: HashMap<String, UserView>, invitedViewersMap: HashMap<String, UserView>): BroadCastingInvitationListFragment {
            val fragment = BroadCastingInvitationListFragment()
            fragment.arguments = Bundle().apply { putString("type", type) }
            fragment.type = type
            fragment.uiEventBus = uiEventBus
            fragment.checkedViewersMap = checkedViewersMap
            fragment.invitedViewersMap = invitedViewersMap
            return fragment
        }
    }

    /**
     * Read from the current session on every access, never cached.
     */
    private val streamerId: String
        get() = LineCastApp.getSession().userId

    // Reloads the list after a user has been blocked
    private val blockListener = object : BlockListManager.BlockListener {

        override fun onCompletedBlock(userId: String, container: ResultContainer<*>?) {
            Logger.debug(TAG, "onCompletedBlock $type")
            // loadFirst returns early while a load is running, so a block that completes during
            // loading does not start a second reload.
            loadFirst()
        }

        override fun onFailedBlock(error: Throwable) {}

        override fun onCompletedUnBlock(userId: String, container: ResultContainer<*>?) {}


        override fun onFailedUnBlock(error: Throwable) {}
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After newInstance the fields are already set and this is skipped. After the system
        // recreates the fragment they are uninitialized, so they come from the parent, and the
        // cast throws if the parent is of another type.
        if (!::uiEventBus.isInitialized) {
            val window = parentFragment as BroadCastingInvitationFragment
            type = arguments?.getString("type") ?: ""
            uiEventBus = window.uiEventBus
            checkedViewersMap = window.checkedViewersMap
            invitedViewersMap = window.invitedViewersMap
        }
        // A new loader is created on every onCreate, so paging state starts fresh after
        // recreation.
        baseDataLoader = LoaderFactory.create(type)
    }

    override fun onStart() {
        super.onStart()
        // The listener is registered only while the fragment is started, so blocks made while it
        // is stopped cause no reload.
        ViewerBlockListManager.getInstance().addListener(blockListener)
    }

    override fun onStop() {
        super.onStop()
        ViewerBlockListManager.getInstance().removeListener(blockListener)
    }
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        loadFirst()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            // Redraws the rows without fetching, so they reflect the shared maps that other tabs
            // may have changed.
            updateListData()
        }
    }

    /**
     * Any type other than recent, followers or fans falls back to the base class text.
     */
    override fun getZeroTextResourceId(): Int {
        if ("recent" == type) {
            return R.string.liveglobal_privateinvite_desc_norecentviewers
        } else if ("followers" == type) {
            return R.string.liveglobal_privateinvite_desc_nofollowers
        } else if ("fans" == type) {
            return R.string.liveglobal_privateinvite_desc_nofans
        }
        return super.getZeroTextResourceId()
    }

    /**
     * Does nothing if the adapter does not exist yet; otherwise it reloads only when the list has
     * no rows.
     */
    fun tryLoadDataIfEmpty() {
        if (adapter != null) {
            if (adapter.itemCount <= 0) {
                loadFirst()
            }
        }
    }

    override fun loadFirst() {
        // Only one request runs at a time; the flag is cleared only in finishLoading.
        if (isLoading) {
            return
        }
        isLoading = true
        loadData(true)
    }

    override fun loadNext() {
        if (isLoading) {
            return
        }
        isLoading = true
        loadData(false)
    }


    private fun loadData(refresh: Boolean) {
        if (refresh) {
            // The loader is reset and hasNext is set to false so that no next page is asked for
            // while the first page is loading.
            baseDataLoader.reset()
            hasNext = false
            setRefreshing(false)
        } else {
            // A next-page load shows the progress view instead of resetting anything.
            loadingViewChanger.showProgress()
        }
        baseDataLoader.load(this, streamerId, object : LoadCallback {
            override fun onSuccess(viewers: List<UserView>?) {
                // finishLoading runs before the null check, so a null result still clears
                // isLoading and leaves the list unchanged.
                finishLoading()
                if (viewers == null) {
                    return
                }
                val responseList = ArrayList<ItemView<*>>()
                for (item in viewers) {
                    // Blocked viewers are left out of the list
                    if (ViewerBlockListManager.getInstance().isBlocked(item.id)) {
                        Logger.debug(TAG, "filterList blocked item.getId():" + item.id)
                        continue
                    }
                    // Every row gets the same bus and maps, so a selection made in one row is seen
                    // by all of them.
                    val itemView = InvitationViewerItem(item, uiEventBus, checkedViewersMap, invitedViewersMap)
                    responseList.add(itemView)
                }

                // A refresh replaces all rows, while a next page appends them; for example, 20
                // viewers with 2 blocked add 18 rows.
                if (refresh) {
                    adapter.items = responseList
                } else {
                    adapter.appendItems(responseList)
                }

                // Read from the loader after each page and used to decide whether more pages
                // remain.
                hasNext = baseDataLoader.hasNext()
                loadingViewChanger.showContent()
            }

            override fun onError(e: Throwable?) {
                finishLoading()
                // The rows already in the adapter are kept; the error view offers a reload button.
                loadingViewChanger.showError(ErrorMapper.iconForError(e), ErrorMapper.messageForError(e),
                        R.string.common_reload)
            }
        })
    }

    private fun finishLoading() {
        isLoading = false
        setRefreshing(false)
        loadingViewChanger.hideProgress()
    }

    fun updateListData() {
        // The adapter can still be null if the visibility hint arrives before the view is created.
        adapter?.notifyDataSetChanged()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_invitation_list
    }
}
