/*
 * Shows a frameless, bottom-anchored dialog whose sliding-up panel lists poll choices, text stamps
 * and image stamps in a grid. A tap on one of them is handed back to the hosting broadcasting
 * activity. loadData builds the items once and appends them to itemAdapter. Each item posts its
 * clicks on the fragment's own targetEventBus, which is registered in onCreateView and
 * unregistered in onDestroyView. The @Subscribe handlers then register the chosen decoration or
 * open a poll window, and afterwards dismiss the dialog. Panel slides and state changes resize the
 * list's bottom margin to fit the visible panel, and the scroll distance is saved to the shared
 * view model on hide and replayed on the next open.
 */
package com.linecorp.linecast.p7creator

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
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.linecorp.linecast.ViewIds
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
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelSlideListener
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Acts as its own PanelSlideListener, so slide offsets and state changes feed straight into the
 * list-margin logic below.
 */
class BroadCastingStampMenuFragment : DialogFragment(), PanelSlideListener {

    lateinit var viewModel: PKCreatorViewModel
    /**
     * Running sum of vertical scroll deltas since the panel last expanded. It is reset to 0 on
     * EXPANDED and copied into viewModel.selectedCount by hideWindow, so a reopened menu can
     * scroll back by the same amount.
     */
    var currentScrollDistance: Int = 0

    /**
     * The span-size lookup and ItemOffsetDecoration also read this adapter's item list by
     * position, so they always see the same order that loadData appended.
     */
    val itemAdapter: ListingAdapter2 = ListingAdapter2()
    /**
     * Stays null unless the host is BroadCastingMainActivity; while null, onCreatePollItemEvent
     * ignores poll taps.
     */
    var pollWindowManager: PollWindowManager? = null
    var requestShowOtherMenu: Boolean = false
    /**
     * A separate bus instance rather than the default one, so item clicks created with it reach
     * only this fragment; chosen stamps are re-posted on the default bus afterwards.
     */
    var targetEventBus: EventBus = EventBus()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.P7PollDialogStyle)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The title feature is requested here, before the layout is inflated and attached, because
        // window features must be requested before content is added.
        val dialog = dialog!!
        dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        SystemUiUtils.applyImmersiveToDialog(dialog)
        SystemUiUtils.makeStatusBarTransparent(this)

        // subscribe to the item events posted on the fragment's own bus
        targetEventBus.register(this)

        // Scoped to the activity, so selectedCount, isLoading and isFinished outlive this dialog
        // and are shared with the host.
        viewModel = ViewModelProviders.of(activity!!).get(PKCreatorViewModel::class.java)
        pollWindowManager = if (activity is BroadCastingMainActivity)
            (activity as BroadCastingMainActivity).getPollWindow()
        else
            null
        return LayoutInflater.from(context).inflate(R.layout.fragment_broadcasting_stamp_menu, container, false)
    }

    override fun onStart() {
        super.onStart()
        val window = dialog!!.window!!
        val attributes = window.attributes
        // A dim amount of 0 leaves the broadcast behind the dialog undimmed; the window then fills
        // the screen and anchors its content to the bottom.
        attributes.dimAmount = 0f
        window.attributes = attributes
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        window.setGravity(Gravity.BOTTOM)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs on every kind of dismissal: isLoading takes the value of itemState.isReady and
        // isFinished becomes true, so observers of the shared view model learn the menu closed.
        viewModel.isLoading.value = viewModel.itemState.isReady
        viewModel.isFinished.value = true
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // stop receiving item events
        targetEventBus.unregister(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Tapping the drag handle toggles between COLLAPSED and EXPANDED; panels in any other
        // state, such as mid-drag or anchored, are left unchanged.
        requireView().findViewById<FrameLayout>(ViewIds.Id.drag_direction_container).setOnClickListener {
            if (requireView().findViewById<SlidingUpPanelLayout>(ViewIds.Id.sliding_layout).getPanelState() == PanelState.COLLAPSED) {
                requireView().findViewById<SlidingUpPanelLayout>(ViewIds.Id.sliding_layout).setPanelState(PanelState.EXPANDED)
            } else if (requireView().findViewById<SlidingUpPanelLayout>(ViewIds.Id.sliding_layout).getPanelState() == PanelState.EXPANDED) {
                requireView().findViewById<SlidingUpPanelLayout>(ViewIds.Id.sliding_layout).setPanelState(PanelState.COLLAPSED)
            }
        }
        // A tap on the faded area outside the panel collapses an expanded panel and then dismisses
        // the dialog in every case.
        requireView().findViewById<SlidingUpPanelLayout>(ViewIds.Id.sliding_layout).setFadeOnClickListener {
            if (requireView().findViewById<SlidingUpPanelLayout>(ViewIds.Id.sliding_layout).getPanelState() == PanelState.EXPANDED) {
                requireView().findViewById<SlidingUpPanelLayout>(ViewIds.Id.sliding_layout).setPanelState(PanelState.COLLAPSED)
            }
            hideWindow()
        }
        // Taps on the main content dismiss the dialog only while the panel is collapsed; in any
        // other state they are ignored.
        requireView().findViewById<RelativeLayout>(ViewIds.Id.main_content).setOnClickListener {
            if (requireView().findViewById<SlidingUpPanelLayout>(ViewIds.Id.sliding_layout).getPanelState() != PanelState.COLLAPSED) {
                return@setOnClickListener
            }
            hideWindow()
        }
        requireView().findViewById<SlidingUpPanelLayout>(ViewIds.Id.sliding_layout).setDragView(requireView().findViewById<FrameLayout>(ViewIds.Id.drag_direction_container))
        // listen for panel slides and state changes
        requireView().findViewById<SlidingUpPanelLayout>(ViewIds.Id.sliding_layout).addPanelSlideListener(this)
        // With a transparent covered fade colour, no tint is drawn over content the panel covers.
        requireView().findViewById<SlidingUpPanelLayout>(ViewIds.Id.sliding_layout).setCoveredFadeColor(Color.TRANSPARENT)
        requireView().findViewById<RecyclerView>(ViewIds.Id.recycler_view).adapter = itemAdapter

        requireView().findViewById<RecyclerView>(ViewIds.Id.recycler_view).addItemDecoration(ItemOffsetDecoration())
        requireView().findViewById<RecyclerView>(ViewIds.Id.recycler_view).layoutManager = createLayoutManager()

        // The collapsed margin depends on dragView's measured height, so this waits for a layout
        // pass where that height is nonzero. It returns early while the height is still 0 and
        // removes itself after the first real measurement, so the setup runs once.
        val globalLayout = object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val topViewHeight = requireView().findViewById<LinearLayout>(ViewIds.Id.dragView).height
                if (topViewHeight == 0) {
                    return
                }

                (requireView().findViewById<android.view.View>(ViewIds.Id.sliding_layout).viewTreeObserver as ViewTreeObserver).removeOnGlobalLayoutListener(this)
                updateRecycleViewMargin(PanelState.COLLAPSED)
                // The runnable is posted so the scroll happens after the relayout caused by the
                // margin change. For example, if the user had scrolled 480 px before closing, the
                // list scrolls 480 px again; a saved value of 0 skips it.
                Handler(Looper.getMainLooper()).post(object : Runnable {
                    override fun run() {
                        if (viewModel.selectedCount == 0) {
                            return
                        }
                        requireView().findViewById<RecyclerView>(ViewIds.Id.recycler_view).scrollBy(0, viewModel.selectedCount)
                    }
                })
            }
        }

        // Both directions are summed, so scrolls of +300 and then -100 leave currentScrollDistance
        // at 200.
        requireView().findViewById<RecyclerView>(ViewIds.Id.recycler_view).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (dy == 0) {
                    return
                }
                currentScrollDistance += dy
            }
        })

        (requireView().findViewById<android.view.View>(ViewIds.Id.sliding_layout).viewTreeObserver as ViewTreeObserver).addOnGlobalLayoutListener(globalLayout)

        loadData()
    }


    fun hideWindow() {
        // The scroll distance is saved before dismiss because dismissing triggers onDismiss and
        // tears the view down.
        viewModel.selectedCount = currentScrollDistance
        this.dismiss()
    }

    /**
     * EXPANDED clears the margin and restarts the scroll count. COLLAPSED sets the margin to
     * dragView height minus panel height, e.g. 900 - 300 = 600 px, keeping the list's end above
     * the part hidden below the collapsed panel. Other states keep the current margin but still
     * request a layout.
     */
    private fun updateRecycleViewMargin(panelState: PanelState) {
        val recyclerViewLayoutParams = requireView().findViewById<RecyclerView>(ViewIds.Id.recycler_view).getLayoutParams() as LinearLayout.LayoutParams

        if (panelState == PanelState.EXPANDED) {
            recyclerViewLayoutParams.bottomMargin = UiUtil.dipToPixelsInt(0)
            this.currentScrollDistance = 0
        } else if (panelState == PanelState.COLLAPSED) {
            val topViewHeight = requireView().findViewById<LinearLayout>(ViewIds.Id.dragView).height
            val dragViewHeight = requireView().findViewById<SlidingUpPanelLayout>(ViewIds.Id.sliding_layout).getPanelHeight()
            recyclerViewLayoutParams.bottomMargin = topViewHeight - dragViewHeight
        }
        requireView().findViewById<RecyclerView>(ViewIds.Id.recycler_view).requestLayout()
    }

    /**
     * Interpolates linearly between the collapsed margin and zero. An offset of 0 gives the full
     * difference and 1 gives 0, so with a 600 px difference an offset of 0.5 gives 300 px.
     */
    override fun onPanelSlide(panel: View, slideOffset: Float) {
        val recyclerViewLayoutParams = (requireView().findViewById<View>(ViewIds.Id.recycler_view) as RecyclerView).getLayoutParams() as LinearLayout.LayoutParams
        val topViewHeight = (requireView().findViewById<LinearLayout>(ViewIds.Id.dragView)).getHeight()
        val dragViewHeight = (requireView().findViewById<SlidingUpPanelLayout>(ViewIds.Id.sliding_layout)).getPanelHeight()
        recyclerViewLayoutParams.bottomMargin = ((topViewHeight - dragViewHeight) * (1f - slideOffset)).toInt()
        requireView().findViewById<View>(ViewIds.Id.recycler_view).requestLayout()
    }

    override fun onPanelStateChanged(panel: View, previousState: PanelState, newState: PanelState) {
        updateRecycleViewMargin(newState)
    }

    /**
     * Builds sections in a fixed order: polls, then text stamps from a freshly built list, then
     * image stamps. Image stamps come from the activity's cached list, or from a freshly built
     * list that is then cached. Each section gets a header only when it has entries.
     */
    private fun loadData() {
        val itemViews = ArrayList<ItemView<*>>()
        val pollsArray = addPollMenuViews()
        var decorationList: DecorationResourceInfoViewList? = GlobalConfigManager
                .getInstance()
                .getRevisionUpdator()
                .getDecorationRevisionUpdator()
                .buildDecorationList()
        if (decorationList != null && decorationList.getDecorationList() != null) {
            pollsArray.addAll(addTextStampViews(devideDecorationResourceInfoViewList(decorationList)))
        }

        // Reuses the list the activity holds so later opens skip rebuilding it; a null result
        // triggers a build whose result is stored back, even if that result is null.
        decorationList = BroadCastingMainActivity.getDecorationList(activity)
        if (decorationList == null) {
            decorationList = GlobalConfigManager.getInstance().getRevisionUpdator().getDecorationRevisionUpdator().buildDecorationList()
            BroadCastingMainActivity.setDecorationList(activity, decorationList)
        }
        if (decorationList != null && decorationList.getDecorationList() != null) {
            pollsArray.addAll(addImageStampViews(devideDecorationResourceInfoViewList(decorationList)))
        }
        itemAdapter.appendItems(pollsArray)
    }

    private fun addPollMenuViews(): ArrayList<ItemView<*>> {
        val pollsArray = ArrayList<ItemView<*>>()

        val enabledPolls = ArrayList<PollType>()

        enabledPolls.add(PollType.SINGLE_OPTION)
        enabledPolls.add(PollType.HEART)
        enabledPolls.add(PollType.MULTI_OPTION)

        // All three poll types are always added, so this section and its header are never empty.
        for (enabledPoll in enabledPolls) {
            pollsArray.add(PollMenuItem.create(enabledPoll, targetEventBus))
        }

        if (!pollsArray.isEmpty()) {
            val msg = getString(R.string.liveglobal_stampmenu_desc_polls)
            pollsArray.add(0, SimpleTextWithLineItem(msg))
        }
        return pollsArray
    }

    /**
     * Copies the entries into a new ArrayList. The !! relies on the caller having checked
     * getDecorationList for null first.
     */
    private fun devideDecorationResourceInfoViewList(decorationResourceInfoViewList: DecorationResourceInfoViewList): ArrayList<DecorationResourceInfoView> {
        val returnViewList = ArrayList<DecorationResourceInfoView>()
        for (decorationResourceInfoView in decorationResourceInfoViewList.getDecorationList()!!) {
            returnViewList.add(decorationResourceInfoView)
        }
        return returnViewList
    }

    /**
     * Only entries whose type is exactly "text" become option tiles; entries of any other type are
     * skipped here.
     */
    private fun addTextStampViews(decorationResourceInfoViewList: List<DecorationResourceInfoView>): ArrayList<ItemView<*>> {
        val pollsArray = ArrayList<ItemView<*>>()
        for (decorationResourceInfoView in decorationResourceInfoViewList) {
            if (decorationResourceInfoView.getType() == "text") {
                pollsArray.add(PlacardOptionsItem.create(decorationResourceInfoView, targetEventBus))
            }
        }

        if (!pollsArray.isEmpty()) {
            val msg = getString(R.string.liveglobal_stampmenu_desc_text)
            pollsArray.add(0, SimpleTextWithLineItem(msg))
        }
        return pollsArray
    }

    /**
     * Only entries of type "stamp" become tiles. Each tile receives the size of the whole list
     * passed in, which includes entries of every type, not just the count of stamps.
     */
    private fun addImageStampViews(decorationResourceInfoViewList: List<DecorationResourceInfoView>): ArrayList<ItemView<*>> {
        val pollsArray = ArrayList<ItemView<*>>()
        for (decorationResourceInfoView in decorationResourceInfoViewList) {
            if (decorationResourceInfoView.getType() == "stamp") {
                pollsArray.add(PlacardOptionStampItem.create(decorationResourceInfoView, decorationResourceInfoViewList.size, targetEventBus))
            }
        }

        if (!pollsArray.isEmpty()) {
            val msg = getString(R.string.liveglobal_stampmenu_desc_emoticons)
            pollsArray.add(0, SimpleTextWithLineItem(msg))
        }
        return pollsArray
    }

    /**
     * Screens at least 360 dp wide use 3 columns, where every tile takes one column and headers
     * span all three. Narrower screens use 6 columns: poll and image tiles take 2 (three per row),
     * text tiles take 3 (two per row) and headers take all 6. For example, 1080 px at 3x density
     * is exactly 360 dp and gets 3 columns.
     */
    fun createLayoutManager(): androidx.recyclerview.widget.LinearLayoutManager {
        val gridLayoutManager: androidx.recyclerview.widget.LinearLayoutManager = if (UiUtil.getScreenWidth() - UiUtil.dipToPixelsInt(360) >= 0) {
            val glm = androidx.recyclerview.widget.GridLayoutManager(getContext(), 3)
            glm.setSpanSizeLookup(object : androidx.recyclerview.widget.GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    return if (itemAdapter.getItems()[position] is PlacardOptionStampItem ||
                            itemAdapter.getItems()[position] is PollMenuItem ||
                            itemAdapter.getItems()[position] is PlacardOptionsItem) {
                        1
                    } else {
                        3
                    }
                }
            })
            glm
        } else {
            val rlm = androidx.recyclerview.widget.GridLayoutManager(getContext(), 6)
            rlm.setSpanSizeLookup(object : androidx.recyclerview.widget.GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    return if (itemAdapter.getItems()[position] is PlacardOptionStampItem || itemAdapter.getItems()[position] is PollMenuItem) {
                        2
                    } else if (itemAdapter.getItems()[position] is PlacardOptionsItem) {
                        3
                    } else {
                        6
                    }
                }
            })
            rlm
        }
        return gridLayoutManager
    }

    /**
     * The decoration is registered only when the host is BroadCastingMainActivity, but the dialog
     * is hidden in either case.
     */
    private fun sendDecorationResourceInfoView(decorationResourceInfoView: DecorationResourceInfoView) {
        if (activity is BroadCastingMainActivity) {
            (activity as BroadCastingMainActivity).registerDecoration(decorationResourceInfoView)
        }
        hideWindow()
    }

    /**
     * Ignores a null event or one without a decoration. Otherwise it registers the decoration,
     * hides the menu, and announces a TEXT StampEvent with the resource id on the default bus for
     * listeners outside this fragment.
     */
    @Subscribe
    fun onPlacardTextOptionsItemEvent(optionClickEvent: PlacardOptionsItem.OptionClickEvent?) {
        if (optionClickEvent == null || optionClickEvent.decoration == null) {
            return
        }
        sendDecorationResourceInfoView(optionClickEvent.decoration)
        // post the selection on the default bus
        EventBus.getDefault().post(StampEvent(StampEvent.StampEventType.TEXT, optionClickEvent.decoration.getResourceId()))
    }

    /**
     * Same flow as the text handler, but it announces a STAMP StampEvent.
     */
    @Subscribe
    fun onPlacardStampOptionsItemEvent(stampClickEvent: PlacardOptionStampItem.StampClickEvent?) {
        if (stampClickEvent == null || stampClickEvent.decoration == null) {
            return
        }
        sendDecorationResourceInfoView(stampClickEvent.decoration)
        // post the selection on the default bus
        EventBus.getDefault().post(StampEvent(StampEvent.StampEventType.STAMP, stampClickEvent.decoration.getResourceId()))
    }

    /**
     * Returns without dismissing when there is no poll manager, or when the host already has a
     * current poll; in that case it shows a toast and keeps the menu open. Otherwise it posts the
     * matching selection message on the manager's bus when that bus exists, opens the poll window
     * with the type's key and "CREATE", then hides the menu.
     */
    @Subscribe
    fun onCreatePollItemEvent(pollTypeEvent: PollMenuItem.PollTypeEvent) {
        if (pollWindowManager == null) {
            return
        }

        if (activity is BroadCastingMainActivity) {
            val activity = activity as BroadCastingMainActivity
            // This check asks the activity for its poll window again rather than using the
            // pollWindowManager field.
            if (activity.getPollWindow().hasCurrentPoll()) {
                UiUtil.showToast(getString(R.string.liveglobal_chat_toast_deleteexistingpolls))
                return
            }
        }

        when (pollTypeEvent.type) {
            PollType.SINGLE_OPTION -> {
                if (pollWindowManager?.getEventBus() != null) {
                    pollWindowManager?.getEventBus()?.post(PollWindowManager.PollMessage(PollWindowManager.PollMessage.MessageType.YES_NO_POLL_SELECTED))
                }
                pollWindowManager?.showPollWindow("yesno", "CREATE")
            }

            PollType.HEART -> {
                if (pollWindowManager?.getEventBus() != null) {
                    pollWindowManager?.getEventBus()?.post(PollWindowManager.PollMessage(PollWindowManager.PollMessage.MessageType.LIKE_POLL_SELECTED))
                }
                pollWindowManager?.showPollWindow("like", "CREATE")
                requestShowOtherMenu = true
            }

            PollType.MULTI_OPTION -> {
                if (pollWindowManager?.getEventBus() != null) {
                    pollWindowManager?.getEventBus()?.post(PollWindowManager.PollMessage(PollWindowManager.PollMessage.MessageType.GENERAL_POLL_SELECTED))
                }
                pollWindowManager?.showPollWindow("general", "CREATE")
            }

            else -> {
            }
        }

        hideWindow()
    }

    /**
     * Adds 2.5 dp of side padding and 20 dp below section headers only; tiles get no extra offset.
     */
    inner class ItemOffsetDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val itemPosition = parent.getChildAdapterPosition(view)
            val itemView = itemAdapter.getItems()[itemPosition]
            if (itemView is SimpleTextWithLineItem) {
                val offsetPixels = UiUtil.dipToPixels(2.5f)
                outRect.right = offsetPixels
                outRect.left = offsetPixels
                outRect.bottom = UiUtil.dipToPixelsInt(20)
            }
        }
    }

    /**
     * type holds one of the StampEventType constants; within this class only TEXT and STAMP are
     * posted.
     */
    class StampEvent(@JvmField val type: Int, @JvmField val resourceId: String?) {

        object StampEventType {
            const val DEFAULT = 1
            const val TEXT = 2
            const val OTHER = 3
            const val STAMP = 4
        }
    }

    companion object {
        const val DIALOG_STAMP_MENU = "dialog_stamp_menu"

        /**
         * Returns the shown instance only if it was added under DIALOG_STAMP_MENU; otherwise it
         * returns null.
         */
        fun findByTag(manager: androidx.fragment.app.FragmentManager): BroadCastingStampMenuFragment? {
            return manager.findFragmentByTag(DIALOG_STAMP_MENU) as BroadCastingStampMenuFragment?
        }
    }
}
