/*
 * Shows a full-screen, bottom-aligned dialog holding a sliding-up panel whose grid lists poll
 * types, text stamps and image stamps. loadData builds the rows once per view and hands them to
 * ListingAdapter2. Item clicks arrive on a private EventBus, which is registered in onCreateView
 * and unregistered in onDestroyView. Stamp picks are reposted to the default bus as
 * StampSelectedEvent, and poll picks go to pollWindowManager. The list's bottom margin follows the
 * panel slide, and the net scroll distance is saved to the activity's view model as pollCount on
 * hide, then replayed on the next opening.
 */
package com.linecorp.linecast.p7creator2

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.Window
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.linecorp.linecast.AppResources.ViewIds
import com.linecorp.linecast.apiclient.p7model.DecorationResourceInfoView
import com.linecorp.linecast.apiclient.p7model.DecorationResourceInfoViewList
import com.linecorp.linecast.config2.GlobalConfigManager
import com.linecorp.linecast.ui.common.UiUtil
import com.linecorp.linecast.ui.common.listing.ItemView
import com.linecorp.linecast.ui.common.listing.ListingAdapter2
import com.linecorp.linecast.ui.common.listing.itemview.SimpleTextWithLineItem
import com.linecorp.linecast.ui.placard.PlacardOptionStampItem
import com.linecorp.linecast.ui.placard.PlacardOptionsItem
import com.linecorp.linecast.ui.poll.windows.PollMenuItem
import com.linecorp.linecast.ui.poll.windows.PollType
import com.linecorp.linecast.ui.poll.windows.PollWindowManager
import com.linecorp.linecast.util.SystemUiUtils
import com.linecorp.live.R
import com.sothree.slidinguppanel.SlidingUpPanelLayout

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class BroadCastingStampMenuFragment : DialogFragment(), SlidingUpPanelLayout.PanelSlideListener {
    /**
     * Must be assigned by whoever shows this dialog before a poll item is tapped, otherwise
     * onCreatePollItemEvent throws UninitializedPropertyAccessException.
     */
    lateinit var pollWindowManager: PollWindowManager
    private val itemAdapter: ListingAdapter2 = ListingAdapter2()
    /**
     * A separate bus instance rather than the default one, so click events from this menu's items
     * reach only this fragment; it is passed to every item created in the add*Views methods.
     */
    private val targetEventBus: EventBus = EventBus()
    private var requestShowOtherMenu = false
    /**
     * Net vertical scroll in pixels, summed from onScrolled deltas; reset to 0 whenever the panel
     * reaches EXPANDED and copied into pollCount by hideWindow.
     */
    private var currentScrollDistance = 0

    /**
     * Scoped to the activity, so the fragment shares one instance with the activity; returns null
     * once detached, and callers then skip their view model work.
     */
    private fun getViewModel(): BroadcastingMainViewModel? {
        return activity?.let { ViewModelProviders.of(it).get(BroadcastingMainViewModel::class.java) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.P7PollDialogStyle)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Window features must be requested before the dialog's content is set, which is why this
        // runs here; dialog!! throws if the fragment is not being shown as a dialog.
        dialog!!.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        SystemUiUtils.applyImmersiveToDialog(dialog)
        SystemUiUtils.makeStatusBarTransparent(this)
        // Paired with unregister in onDestroyView; a second register on the same bus without
        // unregistering would make EventBus throw.
        targetEventBus.register(this)
        return LayoutInflater.from(context).inflate(R.layout.fragment_broadcasting_stamp_menu, container, false)
    }

    override fun onStart() {
        super.onStart()
        val dialogWindow = dialog!!.window!!
        val layoutParams = dialogWindow.attributes
        // Removes the dim behind the dialog, and the MATCH_PARENT size with BOTTOM gravity lets
        // the sliding layout fill the screen.
        layoutParams.dimAmount = 0.0f
        dialogWindow.attributes = layoutParams
        dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        dialogWindow.setGravity(Gravity.BOTTOM)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Skipped when detached; otherwise copies the controller's combined state into
        // loadingState and marks processing.
        val viewModel = getViewModel() ?: return
        viewModel.loadingState.value = viewModel.liveModeController.combinedState.value
        viewModel.isProcessing.value = true
    }

    override fun onDestroyView() {
        super.onDestroyView()
        targetEventBus.unregister(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Tapping the handle toggles only between COLLAPSED and EXPANDED; in any other state, such
        // as DRAGGING, the tap does nothing.
        requireView().findViewById<FrameLayout>(ViewIds.drag_direction_container).setOnClickListener {
            if (requireView().findViewById<SlidingUpPanelLayout>(ViewIds.sliding_layout).panelState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                requireView().findViewById<SlidingUpPanelLayout>(ViewIds.sliding_layout).panelState = SlidingUpPanelLayout.PanelState.EXPANDED
            } else if (requireView().findViewById<SlidingUpPanelLayout>(ViewIds.sliding_layout).panelState == SlidingUpPanelLayout.PanelState.EXPANDED) {
                requireView().findViewById<SlidingUpPanelLayout>(ViewIds.sliding_layout).panelState = SlidingUpPanelLayout.PanelState.COLLAPSED
            }
        }
        // A tap on the faded area collapses an expanded panel and then closes the dialog in either
        // case.
        requireView().findViewById<SlidingUpPanelLayout>(ViewIds.sliding_layout).setFadeOnClickListener {
            if (requireView().findViewById<SlidingUpPanelLayout>(ViewIds.sliding_layout).panelState == SlidingUpPanelLayout.PanelState.EXPANDED) {
                requireView().findViewById<SlidingUpPanelLayout>(ViewIds.sliding_layout).panelState = SlidingUpPanelLayout.PanelState.COLLAPSED
            }
            hideWindow()
        }
        requireView().findViewById<RelativeLayout>(ViewIds.main_content).setOnClickListener {
            // While the panel is expanded or moving, taps on the content are ignored; only a
            // collapsed panel closes on tap.
            if (requireView().findViewById<SlidingUpPanelLayout>(ViewIds.sliding_layout).panelState != SlidingUpPanelLayout.PanelState.COLLAPSED) {
                return@setOnClickListener
            }
            hideWindow()
        }
        // Only the handle container starts a drag, so touches on the grid scroll the list instead
        // of moving the panel.
        requireView().findViewById<SlidingUpPanelLayout>(ViewIds.sliding_layout).setDragView(requireView().findViewById<FrameLayout>(ViewIds.drag_direction_container))
        requireView().findViewById<SlidingUpPanelLayout>(ViewIds.sliding_layout).addPanelSlideListener(this)
        requireView().findViewById<SlidingUpPanelLayout>(ViewIds.sliding_layout).coveredFadeColor = Color.TRANSPARENT
        requireView().findViewById<RecyclerView>(ViewIds.recycler_view).adapter = itemAdapter
        requireView().findViewById<RecyclerView>(ViewIds.recycler_view).addItemDecoration(StampItemDecoration())
        requireView().findViewById<RecyclerView>(ViewIds.recycler_view).layoutManager = createLayoutManager()
        // Waits until the drag view has a height, then restores the previously saved scroll position.
        val layoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                if (requireView().findViewById<LinearLayout>(ViewIds.dragView).height == 0) {
                    return
                }
                // Removed after the first layout with a non-zero height, so the margin setup and
                // scroll restore run once per view.
                requireView().findViewById<SlidingUpPanelLayout>(ViewIds.sliding_layout).viewTreeObserver.removeOnGlobalLayoutListener(this)
                updateRecycleViewMargin(SlidingUpPanelLayout.PanelState.COLLAPSED)
                // Posted instead of run inline, so scrollBy happens after the current layout pass
                // has applied the new margin.
                Handler(Looper.getMainLooper()).post(object : Runnable {
                    override fun run() {
                        val viewModel = getViewModel() ?: return
                        // pollCount is the pixel distance saved by hideWindow; for example,
                        // scrolling down 120 then up 40 saves 80, and the next opening scrolls
                        // down 80.
                        if (viewModel.pollCount != 0) {
                            requireView().findViewById<RecyclerView>(ViewIds.recycler_view).scrollBy(0, viewModel.pollCount)
                        }
                    }
                })
            }
        }
        requireView().findViewById<RecyclerView>(ViewIds.recycler_view).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (dy == 0) return
                // dy is positive downward and negative upward, so the sum is the net offset from
                // the starting position.
                currentScrollDistance += dy
            }
        })
        requireView().findViewById<SlidingUpPanelLayout>(ViewIds.sliding_layout).viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
        loadData()
    }

    fun hideWindow() {
        // Saved before dismiss so that the next instance can restore the position in its layout
        // listener.
        getViewModel()?.run { pollCount = currentScrollDistance }
        dismiss()
    }

    /**
     * EXPANDED sets a zero margin and restarts the scroll count; COLLAPSED reserves dragView
     * height minus panel height, e.g. 900 − 300 = 600 px; null or other states leave the margin
     * unchanged.
     */
    private fun updateRecycleViewMargin(state: SlidingUpPanelLayout.PanelState?) {
        val listParams = requireView().findViewById<RecyclerView>(ViewIds.recycler_view).layoutParams as LinearLayout.LayoutParams
        if (state == SlidingUpPanelLayout.PanelState.EXPANDED) {
            listParams.bottomMargin = UiUtil.dipToPixelsInt(0)
            currentScrollDistance = 0
        } else if (state == SlidingUpPanelLayout.PanelState.COLLAPSED) {
            listParams.bottomMargin = requireView().findViewById<LinearLayout>(ViewIds.dragView).getHeight() - requireView().findViewById<SlidingUpPanelLayout>(ViewIds.sliding_layout).getPanelHeight()
        }
        requireView().findViewById<RecyclerView>(ViewIds.recycler_view).requestLayout()
    }

    override fun onPanelSlide(panel: View?, slideOffset: Float) {
        val listParams = requireView().findViewById<RecyclerView>(ViewIds.recycler_view).layoutParams as LinearLayout.LayoutParams
        // Linear between the two end states: slideOffset 0 gives the full collapsed margin and 1
        // gives 0, e.g. 600 × (1 − 0.25) = 450 px at a quarter open.
        listParams.bottomMargin = ((requireView().findViewById<LinearLayout>(ViewIds.dragView).getHeight() - requireView().findViewById<SlidingUpPanelLayout>(ViewIds.sliding_layout).getPanelHeight()) * (1.0f - slideOffset)).toInt()
        requireView().findViewById<RecyclerView>(ViewIds.recycler_view).requestLayout()
    }

    override fun onPanelStateChanged(panel: View?,
                                     previousState: SlidingUpPanelLayout.PanelState?,
                                     newState: SlidingUpPanelLayout.PanelState?) {
        updateRecycleViewMargin(newState)
    }

    /**
     * Rows end up ordered as poll section, text section, then image section; the span lookup and
     * the item decoration read these positions back from the adapter.
     */
    private fun loadData() {
        val items = addPollMenuViews()
        val globalConfigManager = GlobalConfigManager.getInstance()
        val globalRevisionUpdator = globalConfigManager.revisionUpdator
        val decorationRevisionUpdater = globalRevisionUpdator.decorationRevisionUpdator
        val decorationResourceInfoViewList = decorationRevisionUpdater.buildDecorationList()
        // Needed because devideDecorationResourceInfoViewList dereferences decorationList with !!;
        // text stamps come from a freshly built list on every call.
        if (decorationResourceInfoViewList.decorationList != null) {
            items.addAll(addTextStampViews(devideDecorationResourceInfoViewList(decorationResourceInfoViewList)))
        }
        // Image stamps use a list that is kept across fragment instances.
        if (Companion.decorationResourceInfoViewList == null) {
            val globalConfigManager = GlobalConfigManager.getInstance()
            val globalRevisionUpdator = globalConfigManager.revisionUpdator
            val decorationRevisionUpdater = globalRevisionUpdator.decorationRevisionUpdator
            Companion.decorationResourceInfoViewList = decorationRevisionUpdater.buildDecorationList()
        }
        // Both checks guard the !! below; the cached list is built on the first call and then
        // reused by later instances.
        if (Companion.decorationResourceInfoViewList != null && Companion.decorationResourceInfoViewList?.decorationList != null) {
            items.addAll(addImageStampViews(devideDecorationResourceInfoViewList(Companion.decorationResourceInfoViewList!!)))
        }
        itemAdapter.appendItems(items)
    }

    /**
     * The three poll types are fixed here and each gets an item bound to the private bus; the
     * section header is inserted at index 0 so it precedes them.
     */
    private fun addPollMenuViews(): ArrayList<ItemView<*>> {
        val items = ArrayList<ItemView<*>>()
        val allowedTypes = ArrayList<PollType>()
        allowedTypes.add(PollType.SINGLE_OPTION)
        allowedTypes.add(PollType.HEART)
        allowedTypes.add(PollType.MULTI_OPTION)
        for (item in allowedTypes) {
            items.add(PollMenuItem.create(item, targetEventBus))
        }
        if (!items.isEmpty()) {
            val sectionItemView = SimpleTextWithLineItem(getString(R.string.liveglobal_stampmenu_desc_polls))
            items.add(0, sectionItemView)
        }
        return items
    }

    /**
     * Copies the entries into a new ArrayList; a null decorationList throws, so callers check it
     * first.
     */
    private fun devideDecorationResourceInfoViewList(decorationResourceInfoViewList: DecorationResourceInfoViewList): ArrayList<DecorationResourceInfoView> {
        val resourceList = ArrayList<DecorationResourceInfoView>()
        for (item in decorationResourceInfoViewList.decorationList!!) {
            resourceList.add(item)
        }
        return resourceList
    }

    private fun addTextStampViews(resourceList: List<DecorationResourceInfoView>): ArrayList<ItemView<*>> {
        val items = ArrayList<ItemView<*>>()
        for (resource in resourceList) {
            // Only entries whose type equals "text" become rows; a header is added only when at
            // least one matched.
            if (resource.type == "text") items.add(PlacardOptionsItem.create(resource, targetEventBus))
        }
        if (!items.isEmpty()) {
            val sectionItemView = SimpleTextWithLineItem(
                    getString(R.string.liveglobal_stampmenu_desc_text))
            items.add(0, sectionItemView)
        }
        return items
    }

    private fun addImageStampViews(resourceList: List<DecorationResourceInfoView>): ArrayList<ItemView<*>> {
        val items = ArrayList<ItemView<*>>()
        for (resource in resourceList) {
            // Only "stamp" entries become rows, but each receives the size of the whole list, with
            // text entries included in that count.
            if (resource.type == "stamp") items.add(PlacardOptionStampItem.create(resource, resourceList.size, targetEventBus))
        }
        if (!items.isEmpty()) {
            items.add(0, SimpleTextWithLineItem(getString(R.string.liveglobal_stampmenu_desc_emoticons)))
        }
        return items
    }

    /**
     * Screens at least 360 dp wide get 3 columns, with each poll or stamp in one column and
     * headers across all 3; narrower screens get 6 columns, with polls and image stamps at 2
     * (three per row), text options at 3 (two per row) and headers at 6.
     */
    fun createLayoutManager(): LinearLayoutManager {
        val layoutManager: GridLayoutManager
        val spanSizeLookup: GridLayoutManager.SpanSizeLookup
        if (UiUtil.getScreenWidth() - UiUtil.dipToPixelsInt(360) >= 0) {
            layoutManager = GridLayoutManager(context, 3)
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    // Indexes the adapter's list directly, so span sizes depend on adapter
                    // positions matching that list's order.
                    val item = itemAdapter.items[position]
                    return if (item is PlacardOptionStampItem || item is PollMenuItem || item is PlacardOptionsItem) 1 else 3
                }
            }
        } else {
            layoutManager = GridLayoutManager(context, 6)
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    val item = itemAdapter.items[position]
                    return when (item) {
                        is PlacardOptionStampItem, is PollMenuItem -> 2
                        is PlacardOptionsItem -> 3
                        else -> 6
                    }
                }
            }
        }
        layoutManager.spanSizeLookup = spanSizeLookup
        return layoutManager
    }

    @Subscribe
    fun onPlacardTextOptionsItemEvent(event: PlacardOptionsItem.OptionClickEvent) {
        // A click without a decoration is ignored and the menu stays open; otherwise the choice
        // goes to the default bus for listeners outside this fragment.
        if (event.decoration != null) {
            EventBus.getDefault().post(StampSelectedEvent(StampSelectedEvent.EventType.TEXT, event.decoration))
            hideWindow()
        }
    }

    @Subscribe
    fun onPlacardStampOptionsItemEvent(event: PlacardOptionStampItem.StampClickEvent) {
        if (event.decoration != null) {
            EventBus.getDefault().post(StampSelectedEvent(StampSelectedEvent.EventType.STAMP, event.decoration))
            hideWindow()
        }
    }

    @Subscribe
    fun onCreatePollItemEvent(event: PollMenuItem.PollTypeEvent) {
        // An existing poll blocks creation: a toast is shown and the menu stays open.
        if (pollWindowManager.hasCurrentPoll()) {
            UiUtil.showToast(getString(R.string.liveglobal_chat_toast_deleteexistingpolls))
            return
        }
        // Each type posts its selection message on the poll manager's bus, which is skipped if
        // that bus is null, then opens the poll window in CREATE mode with a matching key.
        when (event.type) {
            PollType.HEART -> {
                pollWindowManager.eventBus?.post(PollWindowManager.PollMessage(PollWindowManager.PollMessage.MessageType.LIKE_POLL_SELECTED))
                pollWindowManager.showPollWindow("like", "CREATE")
                requestShowOtherMenu = true
            }

            PollType.SINGLE_OPTION -> {
                pollWindowManager.eventBus?.post(PollWindowManager.PollMessage(PollWindowManager.PollMessage.MessageType.YES_NO_POLL_SELECTED))
                pollWindowManager.showPollWindow("yesno", "CREATE")
            }

            PollType.MULTI_OPTION -> {
                pollWindowManager.eventBus?.post(PollWindowManager.PollMessage(PollWindowManager.PollMessage.MessageType.GENERAL_POLL_SELECTED))
                pollWindowManager.showPollWindow("general", "CREATE")
            }
            else -> {
            }
        }
        // Reached by every branch, including unmatched types, so the menu closes once the poll
        // request is handled.
        hideWindow()
    }


    /**
     * Header rows get 2.5 dp on each side and 20 dp below; every other row keeps zero offsets.
     */
    private inner class StampItemDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val position = parent.getChildAdapterPosition(view)
            val itemView = itemAdapter.items[position]
            if (itemView is SimpleTextWithLineItem) {
                run {
                    outRect.right = UiUtil.dipToPixels(2.5f)
                    outRect.left = outRect.right
                }
                outRect.bottom = UiUtil.dipToPixelsInt(20)
            }
        }
    }


    /**
     * type holds one of the EventType constants; this fragment posts only TEXT and STAMP.
     */
    class StampSelectedEvent(val type: Int, val decoration: DecorationResourceInfoView) {
        object EventType {
            const val ALL = 1
            const val TEXT = 2
            const val OTHER = 3
            const val STAMP = 4

            /**
             * Returns the constants in ascending numeric order.
             */
            fun values(): IntArray = intArrayOf(ALL, TEXT, OTHER, STAMP)
        }
    }

    companion object {
        /**
         * The tag findInstance looks up, so the dialog must be shown with this tag to be found.
         */
        const val DIALOG_STAMP_MENU = "dialog_stamp_menu"
        /**
         * Shared by all instances of the fragment: built on the first loadData that finds it null
         * and not reset anywhere in this class.
         */
        private var decorationResourceInfoViewList: DecorationResourceInfoViewList? = null

        /**
         * Returns null when no fragment carries the tag; the cast throws if a fragment of another
         * class was added under it.
         */
        fun findInstance(fm: FragmentManager): BroadCastingStampMenuFragment? {
            return fm.findFragmentByTag(DIALOG_STAMP_MENU) as BroadCastingStampMenuFragment?
        }
    }
}
