/*
 * Hosts a sliding-up panel with three child lists (stickers, filters, voice effects) behind a tab
 * strip, and turns their clicks into calls on the camera effect service and the live service.
 * Child lists post click events on a private EventBus that this fragment subscribes to. Outward
 * changes (tab switches, selections, show and hide) go to the default EventBus as FragmentEvent,
 * with TabState posted sticky. Sticker downloads report back through the StickerDownloadListener
 * callbacks, which redraw the affected rows and start one queued download at a time. While a PK
 * sticker is applied, user sticker choices are held in pendingSticker until restoreStickerFromPK,
 * and the chosen voice effect also decides whether microphone audio is routed to the earphone.
 */
package com.linecorp.linecast.p7creator2

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothHeadset
import android.bluetooth.BluetoothProfile
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.google.android.material.tabs.TabLayout
import com.linecorp.linecast.R as LinecastR
import com.linecorp.linecast.apiclient.p7model.SendVoiceEffectRequest
import com.linecorp.linecast.apiservice.VoiceEffectService
import com.linecorp.linecast.logging.Logger
import com.linecorp.linecast.p7creator.filtersticker.FilterType
import com.linecorp.linecast.p7creator.filtersticker.FilterListFragment
import com.linecorp.linecast.p7creator.filtersticker.FilterStickerPack
import com.linecorp.linecast.p7creator.filtersticker.FilterPlaceholder
import com.linecorp.linecast.p7creator.filtersticker.StickerListFragment
import com.linecorp.linecast.p7creator.filtersticker.TabState
import com.linecorp.linecast.util.FragmentUtils
import com.linecorp.linecast.p7creator.pk.CreatorPrefs
import com.linecorp.linecast.p7creator.pk.TimeFormatter
import com.linecorp.linecast.prototype.VoiceEffectListFragment
import com.linecorp.linecast.prototype.VoiceEffectPrefs
import com.linecorp.linecast.ui.P7BaseFragment
import com.linecorp.linecast.ui.common.UiUtil
import com.linecorp.linecast.util.DisplayUtil
import com.linecorp.linecast.util.image.CircleBorderTransformation
import com.linecorp.linecast.util.image.ImageLoader
import com.linecorp.live.R
import com.linecorp.yuki.base.android.DebugLog
import com.linecorp.yuki.camera.effect.android.CommonCameraEffectService
import com.linecorp.yuki.camera.effect.android.StickerDownloadListener
import com.linecorp.yuki.camera.effect.android.model.StickerItem
import com.linecorp.yuki.content.android.sticker.YukiSticker
import com.linecorp.yuki.live.android.YukiLiveService
import com.linecorp.yuki.live.android.audio.AudioEngine
import com.sothree.slidinguppanel.SlidingUpPanelLayout
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState
import java.lang.ref.WeakReference
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Registers itself with the camera effect service as the sticker download listener, and with the
 * sliding layout as the panel slide listener, so download progress and panel movement both arrive
 * as callbacks on this class.
 */
class BroadCastingFilterStickerFragment : P7BaseFragment(), StickerDownloadListener, SlidingUpPanelLayout.PanelSlideListener {

    /**
     * Resolves the weak reference on every access, so it returns null both before
     * setYukiLiveService is called and after the service object has been collected; every caller
     * has to handle null at any time.
     */
    private val yukiLiveService: YukiLiveService?
        get() = if (_yukiLiveService != null) _yukiLiveService!!.get() else null

    /**
     * Gives back the live service's camera effect service only when it is a
     * CommonCameraEffectService; a missing live service or any other implementation yields null,
     * and then the sticker and filter calls made through it do nothing.
     */
    private val yukiCameraEffectService: CommonCameraEffectService?
        get() {
            val yukiLiveService = yukiLiveService ?: return null

            val yukiCameraEffectService = yukiLiveService.cameraEffectService
            return if (yukiCameraEffectService is CommonCameraEffectService) {
                yukiCameraEffectService
            } else null
        }

    /**
     * Null until setYukiLiveService runs; the WeakReference means this fragment does not keep the
     * service reachable on its own.
     */
    private var _yukiLiveService: WeakReference<YukiLiveService?>? = null
    /**
     * The three child lists are assigned in initFragments during onActivityCreated; reading them
     * earlier throws, which is why setYukiLiveService and selectFilter check isInitialized first.
     */
    private lateinit var stickerListFragment: StickerListFragment
    private lateinit var filterListFragment: FilterListFragment
    private lateinit var voiceEffectListFragment: VoiceEffectListFragment
    /**
     * Shared with all three child lists through setEventBus; this fragment registers on it in
     * onActivityCreated and unregisters in onDestroyView, so click events only arrive while the
     * view exists.
     */
    private val uiEventBus = EventBus()
    /**
     * Last sticker reported through onChangedFaceSticker; onStickerClick compares against it to
     * detect a tap on the active sticker, and during PK mode it can hold the lookup sticker whose
     * id equals a pack priority.
     */
    private var currentSelectSticker: StickerItem? = null
    /**
     * Sticker id to reapply once PK mode ends; written by applyPKSticker and by selectSticker
     * while hasPKSticker is true, then consumed and cleared in restoreStickerFromPK.
     */
    private var pendingSticker: Int? = null
    /**
     * Written only by onCancelFaceSticker; applyPKSticker clears it before applying a pack and
     * reads it afterwards to decide on its single retry.
     */
    private var canceledStickerId: Int? = null
    /**
     * Ids whose download could not be started in download(); being a HashSet, a repeated id is
     * stored once and the order in which downloadNextIfNeeded picks ids is not the order they were
     * added.
     */
    private val downloadQueue = HashSet<Int>()
    /**
     * Unseen sticker ids collected in onDownloadedStickers and handed to markUserSeen whenever the
     * sticker list is shown.
     */
    private val newStickerIds = ArrayList<Int>()
    /**
     * Non-null while the filter label animation runs; selectFilterWithAnimation ignores new
     * requests until the animation's end callback sets it back to null.
     */
    private var slidingAnimation: Animation? = null

    /**
     * Set just before a programmatic tab selection; onTabReselected reposts the tab event only
     * when it is true, so opening the layout onto the already-current tab still notifies
     * listeners, and both tab callbacks reset it afterwards.
     */
    private var isTabSelectedByPreview: Boolean = false

    /**
     * Views found inside each tab's custom view in initView; they stay null when a tab or its
     * custom view is missing, which is why every use goes through a safe call.
     */
    private var stickerIcon: ImageView? = null
    private var filterIcon: ImageView? = null
    private var voiceIcon: ImageView? = null
    private var stickerNewIcon: ImageView? = null
    private var voiceNewIcon: ImageView? = null
    private var stickerBottomIcon: ImageView? = null
    private var filterBottomIcon: ImageView? = null
    private var voiceBttomIcon: ImageView? = null

    /**
     * True between applyPKSticker and restoreStickerFromPK; while set, selectSticker only records
     * and highlights the choice without applying it to the camera.
     */
    private var hasPKSticker: Boolean = false
    /**
     * Keeps the headphone toast to one appearance per fragment instance.
     */
    private var shownVoiceToast: Boolean = false

    /**
     * Registered in onResume and unregistered in onPause, so headset broadcasts are only handled
     * while the fragment is resumed.
     */
    private var microPhoneSetReceiver: MicPhoneSetReceiver? = null
    /**
     * Updated only by headset plug broadcasts; feeds the earphone routing decision in
     * updateYukiliveServiceMicroPhone.
     */
    private var isMicPhoneLinked: Boolean = false
    /**
     * Set through setTestRecord; while true the earphone routing is always switched off.
     */
    private var isTestRecorder: Boolean = false

    /**
     * When null or empty, sendVoiceNotify sends nothing.
     */
    var streamId: String? = null

    /**
     * Only its toggleC value is touched here, set to false on a visit to the voice tab.
     */
    var decorateMenuViewModel: PanelVisibilityState? = null

    /**
     * Last effect that passed the checks in selectVoiceEffect; comparing the new effect with it
     * makes the voice notify request go out only on a switch between no effect and some effect,
     * and the microphone routing reads it too.
     */
    var lastVoiceType: String = VoiceEffectListFragment.NONE_SELECT_EFFECT
        private set

    /**
     * Tab positions are matched against FilterSection ordinals, which holds because initView adds
     * each tab at its section's ordinal. commitNow applies the hide and show synchronously, so the
     * matching child list is already visible when the tab events are posted.
     */
    private val onTabSelectedListener = object : TabLayout.OnTabSelectedListener {
        override fun onTabSelected(tab: TabLayout.Tab) {
            val t = childFragmentManager.beginTransaction()
            when (tab.position) {
                FilterSection.STICKER.ordinal -> {
                    t.hide(filterListFragment).show(stickerListFragment).hide(voiceEffectListFragment).commitNow()
                    stickerBottomIcon?.visibility = View.VISIBLE
                    stickerNewIcon?.visibility = View.GONE
                    // Opening the sticker list counts as the user having seen the new stickers
                    // collected in onDownloadedStickers.
                    stickerListFragment.stickerManager.markUserSeen(newStickerIds)
                    EventBus.getDefault().post(FragmentEvent(FragmentEvent.Type.StickerTabSelected))
                    // Posted sticky so subscribers that register later still get the current list;
                    // the filter branch posts no TabState, so the last sticky value stays in place
                    // while filters are shown.
                    EventBus.getDefault().postSticky(TabState(TabState.Tab.STICKLIST))
                }
                FilterSection.FILTER.ordinal -> {
                    t.hide(stickerListFragment).show(filterListFragment).hide(voiceEffectListFragment).commitNow()
                    filterBottomIcon?.visibility = View.VISIBLE
                    EventBus.getDefault().post(FragmentEvent(FragmentEvent.Type.FilterTabSelected))
                }
                FilterSection.VOICE.ordinal -> {
                    t.hide(stickerListFragment).hide(filterListFragment).show(voiceEffectListFragment).commitNow()
                    voiceNewIcon?.visibility = View.GONE
                    voiceBttomIcon?.visibility = View.VISIBLE
                    // The first visit to the voice tab records the red dot as seen, so
                    // canShowVoiceEffectRedDot returns false from then on.
                    updateShownVoiceEffectHistory()
                    EventBus.getDefault().postSticky(TabState(TabState.Tab.VOICELIST))
                    EventBus.getDefault().post(FragmentEvent(FragmentEvent.Type.VoiceTabSelected))
                }
                else -> {
                }
            }
            // Reset after every selection so a later user reselect is not mistaken for a
            // programmatic one.
            isTabSelectedByPreview = false
        }

        // INVISIBLE rather than GONE keeps the indicator's space, so the tab content does not
        // shift when the selection moves.
        override fun onTabUnselected(tab: TabLayout.Tab) {
            when (tab.position) {
                FilterSection.STICKER.ordinal -> stickerBottomIcon?.visibility = View.INVISIBLE
                FilterSection.FILTER.ordinal -> filterBottomIcon?.visibility = View.INVISIBLE
                FilterSection.VOICE.ordinal -> voiceBttomIcon?.visibility = View.INVISIBLE
                else -> {
                }
            }
        }

        // A reselect by the user only refreshes the indicators; the tab event is reposted only
        // when showFilterStickerLayout selected the tab that was already current.
        override fun onTabReselected(tab: TabLayout.Tab) {
            when (tab.position) {
                FilterSection.STICKER.ordinal -> {
                    stickerBottomIcon?.visibility = View.VISIBLE
                    stickerNewIcon?.visibility = View.GONE
                    if (isTabSelectedByPreview) {
                        EventBus.getDefault().post(FragmentEvent(FragmentEvent.Type.StickerTabSelected))
                    }
                }
                FilterSection.FILTER.ordinal -> {
                    filterBottomIcon?.visibility = View.VISIBLE
                    if (isTabSelectedByPreview) {
                        EventBus.getDefault().post(FragmentEvent(FragmentEvent.Type.FilterTabSelected))
                    }
                }
                FilterSection.VOICE.ordinal -> {
                    voiceNewIcon?.visibility = View.GONE
                    voiceBttomIcon?.visibility = View.VISIBLE
                    if (isTabSelectedByPreview) {
                        EventBus.getDefault().post(FragmentEvent(FragmentEvent.Type.VoiceTabSelected))
                    }
                }
                else -> {
                }
            }
            isTabSelectedByPreview = false
        }
    }

    /**
     * The first three ordinals are the tab positions used by initView and the tab listener; NONE
     * has no tab and, in showFilterStickerLayout, means keep whatever tab is current.
     */
    enum class FilterSection {
        STICKER,
        FILTER,
        VOICE
        ,NONE
    }

    /**
     * Even a null service is wrapped, so the getter then yields null. If the child lists already
     * exist, the camera effect service is pushed into the sticker list and this fragment becomes
     * its download listener; otherwise initFragments does both later.
     */
    fun setYukiLiveService(service: YukiLiveService?) {
        _yukiLiveService = WeakReference(service)
        if (::stickerListFragment.isInitialized) {
            stickerListFragment.setYukiCameraEffectService(yukiCameraEffectService)
            yukiCameraEffectService?.setStickerDownloadListener(this)
        }
    }

    /**
     * The layout has to contain the child fragments with ids sticker_list, filter_list and
     * voice_effect_list, because initFragments casts each lookup result and a missing one throws.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_broad_casting_sticker, container, false)
    }

    /**
     * Order matters: the private bus is registered, then the child lists are found and wired to
     * it, then initView sets up tabs and panel listeners that call into those child lists.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        uiEventBus.register(this)

        initFragments()
        initView()
    }

    /**
     * Tabs are added at explicit positions equal to the section ordinals, and the listener is
     * attached only at the end, so the automatic selection of the first added tab posts no events.
     * The custom tab layout supplies item_icon and bottom_icon, while android.R.id.icon holds the
     * drawable given through setIcon, used here as the new-content dot.
     */
    private fun initView() {
        val tabLayout = view!!.findViewById<TabLayout>(LinecastR.id.tabs)
        tabLayout.addTab(
                tabLayout.newTab().setCustomView(R.layout.tab_text_with_new_icon_item).setText(getString(R.string.liveglobal_startstream_tab_stickers)).setIcon(R.drawable.live_common_notification), FilterSection.STICKER.ordinal)
        // The filter tab gets no setIcon, so it has no new-content dot and filterNewIcon does not
        // exist.
        tabLayout.addTab(tabLayout.newTab().setCustomView(R.layout.tab_text_with_new_icon_item).setText(getString(R.string.liveglobal_startstream_tab_filters)), FilterSection.FILTER.ordinal)
        tabLayout.addTab(tabLayout.newTab().setCustomView(R.layout.tab_text_with_new_icon_item).setText(getString(R.string.liveglobal_startstream_tab_voice)).setIcon(R.drawable.live_common_notification), FilterSection.VOICE.ordinal)
        var customView = tabLayout.getTabAt(FilterSection.STICKER.ordinal)?.customView
        if (customView != null) {
            stickerNewIcon = customView.findViewById<ImageView>(android.R.id.icon)
            stickerIcon = customView.findViewById<ImageView>(R.id.item_icon)
            stickerBottomIcon = customView.findViewById<ImageView>(R.id.bottom_icon)
        }

        customView = tabLayout.getTabAt(FilterSection.FILTER.ordinal)?.customView
        if (customView != null) {
            filterIcon = customView.findViewById<ImageView>(R.id.item_icon)
            filterBottomIcon = customView.findViewById<ImageView>(R.id.bottom_icon)
        }

        customView = tabLayout.getTabAt(FilterSection.VOICE.ordinal)?.customView
        if (customView != null) {
            voiceNewIcon = customView.findViewById<ImageView>(android.R.id.icon)
            voiceIcon = customView.findViewById<ImageView>(R.id.item_icon)
            voiceBttomIcon = customView.findViewById<ImageView>(R.id.bottom_icon)
        }

        // These backgrounds react to the selected state, which the three isSelected lines below
        // set to match the sticker list being shown first.
        stickerIcon?.setBackgroundResource(R.drawable.layer_sticker_selection)
        filterIcon?.setBackgroundResource(R.drawable.layer_filter_selection)
        voiceIcon?.setBackgroundResource(R.drawable.layer_voice_selection)

        stickerBottomIcon?.visibility = View.VISIBLE
        filterBottomIcon?.visibility = View.VISIBLE
        voiceBttomIcon?.visibility = View.VISIBLE
        // The sticker dot starts hidden and becomes visible only in onDownloadedStickers when
        // unseen stickers are found.
        stickerNewIcon?.visibility = View.INVISIBLE

        // The voice dot is shown until the voice tab has been visited once, as recorded through
        // VoiceEffectPrefs.
        if (canShowVoiceEffectRedDot())
            voiceNewIcon?.visibility = View.VISIBLE
        else
            voiceNewIcon?.visibility = View.GONE

        stickerIcon?.isSelected = true
        filterIcon?.isSelected = false
        voiceIcon?.isSelected = false
        tabLayout.addOnTabSelectedListener(onTabSelectedListener)

        // The drag container acts both as the drag handle and, through PanelToggleClickListener,
        // as a tap target; a transparent covered fade colour keeps the content under an expanded
        // panel from being dimmed.
        val slideContainer = view!!.findViewById<SlidingUpPanelLayout>(LinecastR.id.sliding_layout)
        val dragContainer = view!!.findViewById<FrameLayout>(LinecastR.id.drag_direction_container)
        val cameraContainer = view!!.findViewById<RelativeLayout>(LinecastR.id.main_content)
        slideContainer.addPanelSlideListener(this)
        slideContainer.setDragView(view!!.findViewById<FrameLayout>(LinecastR.id.drag_direction_container))
        slideContainer.setCoveredFadeColor(Color.TRANSPARENT)

        // Tapping the faded area first collapses an expanded panel and then closes the whole
        // layout through processOnBack.
        slideContainer.setFadeOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (slideContainer.panelState == SlidingUpPanelLayout.PanelState.EXPANDED)
                    slideContainer.panelState = SlidingUpPanelLayout.PanelState.COLLAPSED
                processOnBack()
            }
        })
        dragContainer.setOnClickListener(PanelToggleClickListener(slideContainer))
        // A tap on the camera area closes the layout only when the panel is already collapsed;
        // while it is expanded or moving the tap is ignored.
        cameraContainer.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (slideContainer.panelState != SlidingUpPanelLayout.PanelState.COLLAPSED)
                    return
                processOnBack()
            }
        })

        val dragView = view!!.findViewById<LinearLayout>(LinecastR.id.dragView)
        // Recomputes the collapsed bottom margin whenever the control bar's height changes. A zero
        // height is skipped: with a panel height of 100 it would give a margin of minus 100.
        dragView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(view: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                val height = bottom - top
                if (height != oldBottom - oldTop) {
                    Logger.debug(TAG, "dragView heightChanged: $height")
                    if (height > 0) {
                        updateDragViewMargin(SlidingUpPanelLayout.PanelState.COLLAPSED)
                    }
                }
            }
        })
    }

    /**
     * The initial transaction shows the sticker list to match the sticker tab being first; it is
     * committed asynchronously, unlike the commitNow used on tab switches. requestStickerInfoAsync
     * starts the sticker load whose result comes back through onDownloadedStickers.
     */
    private fun initFragments() {
        stickerListFragment = childFragmentManager.findFragmentById(R.id.sticker_list) as StickerListFragment
        filterListFragment = childFragmentManager.findFragmentById(R.id.filter_list) as FilterListFragment
        voiceEffectListFragment = childFragmentManager.findFragmentById(R.id.voice_effect_list) as VoiceEffectListFragment
        stickerListFragment.setEventBus(uiEventBus)
        filterListFragment.setEventBus(uiEventBus)
        voiceEffectListFragment.setEventBus(uiEventBus)

        childFragmentManager.beginTransaction().hide(filterListFragment).show(stickerListFragment).hide(voiceEffectListFragment)
                .commitAllowingStateLoss()

        stickerListFragment.setYukiCameraEffectService(yukiCameraEffectService)
        yukiCameraEffectService?.setStickerDownloadListener(this)

        val stickerService = yukiCameraEffectService?.stickerService
        stickerService?.requestStickerInfoAsync()
    }

    /**
     * Listens for wired headset plugs and Bluetooth headset connection changes; the receiver is
     * stored so onPause can unregister the same instance, and nothing is registered without a
     * context.
     */
    private fun initMicroPhoneState() {
        microPhoneSetReceiver = MicPhoneSetReceiver()
        val intents = IntentFilter()
        intents.addAction(Intent.ACTION_HEADSET_PLUG)
        intents.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)
        if (context != null)
            context!!.registerReceiver(microPhoneSetReceiver, intents)

    }

    /**
     * Returns true until the voice effect prefix has been recorded as shown.
     */
    private fun canShowVoiceEffectRedDot(): Boolean {
        val shownPrefix = VoiceEffectPrefs.isVoiceEffectPrefixShown()
        if (!shownPrefix) {
            return true
        }
        return false
    }

    /**
     * Called on entering the voice tab; it records the red dot as seen and, when a view model with
     * toggleC is present, sets that value to false.
     */
    private fun updateShownVoiceEffectHistory() {
        VoiceEffectPrefs.markVoiceEffectPrefixShown()

        if (decorateMenuViewModel != null && decorateMenuViewModel!!.toggleC != null) {
            decorateMenuViewModel!!.toggleC!!.value = false
        }
    }

    /**
     * The receiver is set to null after unregistering, so a second pause without a resume does not
     * try to unregister it again.
     */
    override fun onPause() {
        if (microPhoneSetReceiver != null && context != null) {
            context!!.unregisterReceiver(microPhoneSetReceiver)
        }
        microPhoneSetReceiver = null
        super.onPause()
    }

    /**
     * On every resume the headset receiver is registered again and the voice list's current effect
     * is reapplied, which recomputes earphone routing and resets the live service's effect type.
     */
    override fun onResume() {
        initMicroPhoneState()

        val effect = voiceEffectListFragment.selectedEffect
        selectVoiceEffect(effect)

        super.onResume()
    }

    /**
     * Detaches everything set up in onActivityCreated: the private bus, the tab listeners, the
     * download listener and the sticker list's service, so later service callbacks no longer reach
     * this fragment once its view is gone.
     */
    override fun onDestroyView() {
        uiEventBus.unregister(this)
        val tabs = view!!.findViewById<TabLayout>(LinecastR.id.tabs)
        tabs.clearOnTabSelectedListeners()

        val yukiService = yukiCameraEffectService
        yukiService?.setStickerDownloadListener(null)
        stickerListFragment.setYukiCameraEffectService(null)

        super.onDestroyView()
    }

    override fun onDownloadStart(stickerId: Int) {}

    /**
     * Progress goes back to 0 so isDownloading turns false and the row redraws as finished, then
     * one queued download is started; the sticker id is expected to be present in the adapter.
     */
    override fun onDownloadEnded(stickerId: Int, code: Int, url: String) {
        Logger.debug(TAG, "onDownloadEnded $stickerId code $code url $url")
        val item = stickerListFragment.adapter.getItemByStickerId(stickerId)
        item!!.sticker.progress = 0
        updateStickerItem(item)
        downloadNextIfNeeded()
    }

    /**
     * A progress of 0 is skipped so it cannot clear the value 1 that download() sets as an
     * in-progress marker before real progress arrives.
     */
    override fun onDownloadProgress(stickerId: Int, progress: Int, url: String) {
        if (progress == 0) return
        val item = stickerListFragment.adapter.getItemByStickerId(stickerId)
        item!!.sticker.progress = progress
        updateStickerItem(item)
    }

    override fun onStickerNotFound(stickerId: Int) {}
    override fun onRequestStickerInfoFailed(stickerId: Int) {}

    /**
     * Recorded so applyPKSticker can tell that a sticker was cancelled while it was applying a
     * pack.
     */
    override fun onCancelFaceSticker(stickerId: Int) {
        Logger.debug(TAG, "onCancelFaceSticker: $stickerId")
        canceledStickerId = stickerId
    }

    /**
     * Runs when sticker info arrives. Expired stickers that were never downloaded are dropped, the
     * remaining ids are seeded and checked for unseen ones, and any unseen ids show the sticker
     * dot, post a sticky FilterPlaceholder and are kept for markUserSeen before the adapter gets
     * the whole list.
     */
    override fun onDownloadedStickers() {
        Logger.debug(TAG, "onDownloadedStickers")
        // valid stickers only
        val stickers = getValidStickers(getSortedStickers())
        stickerListFragment.stickerManager.seedFirstLaunchIds(stickers)

        val newStickers = stickerListFragment.stickerManager.getUnseenIds(stickers)
        if (!newStickers.isEmpty()) {
            EventBus.getDefault().postSticky(FilterPlaceholder())
            stickerNewIcon?.visibility = View.VISIBLE
            newStickerIds.addAll(newStickers)
        }

        stickerListFragment.adapter.replaceItems(stickers)
        stickerListFragment.adapter.notifyDataSetChanged()
    }

    /**
     * The list container's bottom margin shrinks linearly with the slide. With a control bar
     * height of 300 and a panel height of 100, offset 0 gives 200, offset 0.5 gives 100 and offset
     * 1 gives 0, the same end values updateDragViewMargin uses.
     */
    override fun onPanelSlide(panel: View, slideOffset: Float) {
        val f = view!!.findViewById<FrameLayout>(LinecastR.id.fragment_container)
        val lp = f.getLayoutParams() as LinearLayout.LayoutParams
        val dragView = view!!.findViewById<LinearLayout>(LinecastR.id.dragView)
        val controlBarHeight = dragView.height
        val s = view!!.findViewById<SlidingUpPanelLayout>(LinecastR.id.sliding_layout)

        lp.bottomMargin = ((controlBarHeight - s.panelHeight) * (1.0f - slideOffset)).toInt()

        view!!.findViewById<FrameLayout>(LinecastR.id.fragment_container).requestLayout()
    }

    /**
     * Snaps the margin at the end states; updateDragViewMargin changes nothing for other states,
     * so they keep the last value from onPanelSlide.
     */
    override fun onPanelStateChanged(view: View, previousState: PanelState, newState: PanelState) {
        updateDragViewMargin(newState)
    }

    /**
     * An empty sticker list triggers a new info request and reports false, so the caller does not
     * open the layout until onDownloadedStickers has filled the adapter.
     */
    private fun isStickerModuleAvailable(): Boolean {
        if (stickerListFragment.adapter.itemCount == 0) {
            yukiCameraEffectService?.stickerService?.requestStickerInfoAsync()
            return false
        }
        return true
    }

    /**
     * A null sticker maps to id -1. PK pack stickers return early so the list highlight stays on
     * the user's own choice; for any other sticker the previously highlighted row and the new row
     * are both rebound.
     */
    fun onChangedFaceSticker(sticker: StickerItem?) {
        Logger.debug(TAG, "onChangedFaceSticker: $sticker")
        currentSelectSticker = sticker
        val stickerId = sticker?.stickerId ?: -1
        if (FilterStickerPack.containsId(stickerId))
            return // do not bother about lookup

        val previousItem = stickerListFragment.adapter.getItemByStickerId(stickerListFragment.selectedStickerId)
        stickerListFragment.selectedStickerId = stickerId

        updateStickerItem(previousItem)
        updateStickerItem(sticker)
    }

    /**
     * Reached through the private bus when a sticker row is tapped; the Suppress annotation is
     * there because the method is only called by EventBus through its Subscribe annotation.
     */
    @Suppress("unused")
    @Subscribe
    fun onStickerClickEvent(event: StickerListFragment.StickerSelectedEvent) {
        Logger.debug(TAG, "onStickerClickEvent: $event")
        onStickerClick(event.sticker)
    }

    @Suppress("unused")
    @Subscribe
    fun onFilterClickEvent(event: FilterListFragment.FilterSelectedEvent) {
        Logger.debug(TAG, "onFilterClickEvent: $event")
        selectFilterWithAnimation(event.position)
        slideToSmallPanel()
    }

    @Suppress("unused")
    @Subscribe
    fun onVoiceEffectClickEvent(event: VoiceEffectListFragment.EffectEvent) {
        Logger.debug(TAG, "onVoiceEffectClickEvent: $event")
        selectVoiceEffect(event.effectName)
        if (event.effectName != null) {
            EventBus.getDefault().post(FragmentEvent(FragmentEvent.Type.VoiceSelected, event.effectName))
        }
        if (!event.isSelected)
            slideToSmallPanel()
    }

    /**
     * Only an expanded panel is collapsed; a panel that is collapsed or still moving is left
     * alone.
     */
    private fun slideToSmallPanel() {
        val s = view!!.findViewById<SlidingUpPanelLayout>(LinecastR.id.sliding_layout)
        if (s.panelState == SlidingUpPanelLayout.PanelState.EXPANDED)
            view!!.findViewById<SlidingUpPanelLayout>(LinecastR.id.sliding_layout).panelState = SlidingUpPanelLayout.PanelState.COLLAPSED
    }

    /**
     * For each category, selectCategory is called before reading faceStickerModels, and only
     * models whose id appears in that category's id list are kept. The HashSet keeps an id from
     * being added twice: with categories A holding 1 and 2 and B holding 2 and 3, sticker 2 is
     * taken once under A. Within a category the order follows faceStickerModels, not the
     * category's id list.
     */
    private fun getSortedStickers(): MutableList<StickerItem> {
        // sort stickers by categories
        val service = yukiCameraEffectService
        if (service != null) {
            if (!service.stickerCategories.isNullOrEmpty()) {
                val stickers = ArrayList<StickerItem>()
                val stickerMap = HashSet<Int>()
                service.stickerCategories.forEach { category ->
                    service.selectCategory(category)
                    val categoryIds = category.stickerIds
                    service.faceStickerModels.forEach { sticker ->
                        if (categoryIds.indexOf(sticker.stickerId) != -1 && !stickerMap.contains(sticker.stickerId)) {
                            stickers.add(sticker)
                            stickerMap.add(sticker.stickerId)
                        }
                    }
                }
                return stickers
            } else if (service.faceStickerModels != null) {
                return service.faceStickerModels
            }
        }
        return ArrayList<StickerItem>()
    }

    /**
     * Removes entries from the given list in place. A sticker is removed only when its expireAt is
     * positive, earlier than the cached timestamp, and it is not downloaded. With now at 1000,
     * expireAt 900 and no download means removal, expireAt 0 means no expiry, and an expired but
     * downloaded sticker stays so onStickerClick can offer the delete popup.
     */
    private fun getValidStickers(stickers: MutableList<StickerItem>): List<StickerItem> {
        val now = CreatorPrefs.getCachedTimestamp()
        val stickerIterator = stickers.iterator()
        while (stickerIterator.hasNext()) {
            val sticker = stickerIterator.next()
            val expire = sticker.sticker.expireAt > 0 && sticker.sticker.expireAt < now
            if (expire && !isDownloaded(sticker)) {
                // expire time is over and not downloaded, remove it
                stickerIterator.remove()
            }
        }
        return stickers
    }

    /**
     * Returns true only when the layout was showing and got hidden, so the caller can treat the
     * back press as handled.
     */
    fun processOnBack(): Boolean {
        if (isFilterStickerShowing) {
            hideFilterStickerLayout()
            return true
        }
        return false
    }

    fun getSelectedStickerIdx(item: StickerItem): Int {
        return stickerListFragment.adapter.indexOfSticker(item)
    }

    /**
     * Returns early when the fragment is unavailable, already showing, or asked for withoutSticker
     * before stickers are loaded. With withoutSticker false the layout opens in a voice-only form:
     * the voice tab is selected, the tab strip is hidden and the audio tab container is shown. The
     * type then picks the tab, and the selector and panel are made visible before Show is posted.
     */
    fun showFilterStickerLayout(type: FilterSection?, withoutSticker: Boolean) {
        if (!FragmentUtils.isAvailable(this)) {
            return
        }
        if (isFilterStickerShowing) {
            // already shown
            return
        }
        if (withoutSticker && !isStickerModuleAvailable()) {
            return
        }

        if (!withoutSticker) {
            isTabSelectedByPreview = true
            view!!.findViewById<TabLayout>(LinecastR.id.tabs).getTabAt(FilterSection.VOICE.ordinal)?.select()
            view!!.findViewById<TabLayout>(LinecastR.id.tabs).visibility = View.GONE
            view!!.findViewById<RelativeLayout>(LinecastR.id.audio_tab_container).visibility = View.VISIBLE
        }

        if (type != null) {
            when (type) {
                // NONE selects no tab, so no tab callback runs; when the sticker list is the
                // visible one, the same indicator, dot and seen-marking updates the sticker tab
                // selection would make are applied here directly.
                FilterSection.NONE -> {
                    if (stickerListFragment.isVisible) {
                        stickerIcon?.isSelected = true
                        stickerNewIcon?.visibility = View.GONE
                        if (canShowVoiceEffectRedDot())
                            voiceNewIcon?.visibility = View.VISIBLE
                        else
                            voiceNewIcon?.visibility = View.GONE
                        stickerListFragment.stickerManager.markUserSeen(newStickerIds)
                        EventBus.getDefault().postSticky(TabState(TabState.Tab.STICKLIST))
                    }
                }
                FilterSection.STICKER -> {
                    isTabSelectedByPreview = true
                    view!!.findViewById<TabLayout>(LinecastR.id.tabs).getTabAt(FilterSection.STICKER.ordinal)?.select()
                    EventBus.getDefault().postSticky(TabState(TabState.Tab.STICKLIST))
                }
                FilterSection.FILTER -> {
                    isTabSelectedByPreview = true
                    view!!.findViewById<TabLayout>(LinecastR.id.tabs).getTabAt(FilterSection.FILTER.ordinal)?.select()
                }
                // In the voice-only form the voice tab was already selected above, so VOICE only
                // selects it again when withoutSticker is true.
                FilterSection.VOICE -> if (withoutSticker) {
                    isTabSelectedByPreview = true
                    view!!.findViewById<TabLayout>(LinecastR.id.tabs).getTabAt(FilterSection.VOICE.ordinal)?.select()
                    EventBus.getDefault().postSticky(TabState(TabState.Tab.VOICELIST))
                }
            }
        }

        view!!.findViewById<LinearLayout>(LinecastR.id.sticker_filter_selector).visibility = View.VISIBLE
        view!!.findViewById<SlidingUpPanelLayout>(LinecastR.id.sliding_layout).visibility = View.VISIBLE

        EventBus.getDefault().post(FragmentEvent(FragmentEvent.Type.Show))
    }

    /**
     * Besides hiding the selector and panel it collapses the panel and dismisses the reverse text
     * guide and both popups, so none of them remains when the layout reopens; the filter label is
     * hidden too in case its animation is still running.
     */
    private fun hideFilterStickerLayout() {
        if (!FragmentUtils.isAvailable(this)) {
            return
        }
        if (!isFilterStickerShowing) {
            // already hidden
            return
        }
        view!!.findViewById<LinearLayout>(LinecastR.id.sticker_filter_selector).visibility = View.GONE
        view!!.findViewById<TextView>(LinecastR.id.sliding_text_view).visibility = View.INVISIBLE
        view!!.findViewById<SlidingUpPanelLayout>(LinecastR.id.sliding_layout).visibility = View.INVISIBLE
        slideToSmallPanel()
        hideReverseTextGuide()
        hideDeleteStickerPopup()
        hideEventStickerPopup()

        EventBus.getDefault().post(FragmentEvent(FragmentEvent.Type.Hide))
    }

    /**
     * Reads the selector's visibility, so it depends on showFilterStickerLayout and
     * hideFilterStickerLayout being the ones that change it; it needs the fragment's view to
     * exist.
     */
    val isFilterStickerShowing: Boolean
        get() {
            val view = view!!.findViewById<LinearLayout>(LinecastR.id.sticker_filter_selector)
            return if (view != null) {
                view.visibility == View.VISIBLE
            } else
                false
        }


    /**
     * Decides what a tap does. A sticker that is downloading is ignored. Tapping the active
     * sticker switches to the empty sticker unless it already is the empty one. The empty or a
     * downloaded sticker is applied, or gets the delete popup if expired. Anything else is
     * downloaded, with EVENT stickers first asking through the event popup.
     */
    private fun onStickerClick(stickerItem: StickerItem?) {
        hideDeleteStickerPopup()
        hideEventStickerPopup()
        if (isDownloading(stickerItem!!)) return
        val isEmptySticker = stickerItem.sticker.stickerId == YukiSticker.getEmptySticker().stickerId
        val isDownloaded = isDownloaded(stickerItem)
        val isExpiredSticker = stickerItem.sticker.expireAt > 0 && stickerItem.sticker.expireAt < CreatorPrefs.getCachedTimestamp()

        val stickerId = stickerItem.stickerId

        if (currentSelectSticker != null && stickerId == currentSelectSticker!!.stickerId) {
            if (!isEmptySticker) {
                selectSticker(YukiSticker.getEmptySticker().stickerId)
                slideToSmallPanel()
            }
            // ignore
        } else if (isEmptySticker || isDownloaded) {
            if (isExpiredSticker) {
                showDeleteStickerPopup(stickerItem)
            } else {
                selectSticker(stickerItem.stickerId)
                slideToSmallPanel()
                if (!isEmptySticker) {
                    // Only real stickers are marked used; the empty sticker never is.
                    stickerListFragment.stickerManager.markUsed(stickerItem.stickerId)
                }
            }
        } else {
            // download sticker
            if (TextUtils.equals(stickerItem.sticker.subType, "EVENT")) {
                showEventStickerPopup(stickerItem)
            } else {
                download(stickerItem)
            }
        }
    }

    /**
     * Kept as one field so hideReverseTextGuide can remove the exact Runnable that
     * showReverseTextGuide posted.
     */
    private val reverseTextHideRunnable = Runnable { view!!.findViewById<RelativeLayout>(LinecastR.id.reverse_text_guide_message_lay)?.let { it.visibility = View.GONE } }

    /**
     * The guide hides itself 5000 ms after being shown unless hideReverseTextGuide removes the
     * pending Runnable first.
     */
    private fun showReverseTextGuide() {
        view!!.findViewById<RelativeLayout>(LinecastR.id.reverse_text_guide_message_lay).visibility = View.VISIBLE
        view!!.findViewById<RelativeLayout>(LinecastR.id.reverse_text_guide_message_lay).postDelayed(reverseTextHideRunnable, 5000)
    }

    private fun hideReverseTextGuide() {
        view!!.findViewById<RelativeLayout>(LinecastR.id.reverse_text_guide_message_lay).removeCallbacks(reverseTextHideRunnable)
        view!!.findViewById<RelativeLayout>(LinecastR.id.reverse_text_guide_message_lay).visibility = View.GONE
    }

    /**
     * Offered for an expired sticker that is still downloaded, showing its expiry time. The delete
     * button removes the sticker from the sticker service when one exists and always from the
     * adapter; the listeners are set on every show so they capture the current item.
     */
    private fun showDeleteStickerPopup(item: StickerItem) {
        view!!.findViewById<RelativeLayout>(LinecastR.id.delete_sticker_pop_root).visibility = View.VISIBLE
        view!!.findViewById<TextView>(LinecastR.id.delete_sticker_pop_desc).text = getString(R.string.preview_sticker_eventsticker_todownload_limit_android, TimeFormatter.formatDate("yyyy/MM/dd hh:mm a", item.sticker.expireAt))


        view!!.findViewById<ImageButton>(LinecastR.id.delete_sticker_pop_close).setOnClickListener { hideDeleteStickerPopup() }

        view!!.findViewById<LinearLayout>(LinecastR.id.delete_sticker_pop_btn).setOnClickListener {
            val service = yukiCameraEffectService
            if (service != null && service.stickerService != null) service.stickerService!!.removeSticker(item.stickerId)
            stickerListFragment.adapter.removeItem(item)
            hideDeleteStickerPopup()
        }
    }

    /**
     * Clearing the listeners drops the item captured by the last showDeleteStickerPopup.
     */
    private fun hideDeleteStickerPopup() {
        view!!.findViewById<RelativeLayout>(LinecastR.id.delete_sticker_pop_root).visibility = View.GONE
        view!!.findViewById<ImageButton>(LinecastR.id.delete_sticker_pop_close).setOnClickListener(null)
        view!!.findViewById<LinearLayout>(LinecastR.id.delete_sticker_pop_btn).setOnClickListener(null)
    }

    /**
     * Fills the popup from the sticker: a circular thumbnail, the title, the description only when
     * it is not empty, and the download deadline only when expireAt is positive. Its download
     * button goes through the normal download path and closes the popup.
     */
    private fun showEventStickerPopup(item: StickerItem) {
        view!!.findViewById<RelativeLayout>(LinecastR.id.event_sticker_pop_root).visibility = View.VISIBLE

        ImageLoader.load(item.thumbnailUrl, 0, 0, ImageLoader.ScaleType.FitCenter,
                CircleBorderTransformation(context), null, view!!.findViewById<ImageView>(LinecastR.id.event_sticker_pop_image))


        view!!.findViewById<TextView>(LinecastR.id.event_sticker_pop_desc1).text = item.sticker.title

        if (!TextUtils.isEmpty(item.sticker.desc)) {
            view!!.findViewById<TextView>(LinecastR.id.event_sticker_pop_desc2).text = item.sticker.desc
            view!!.findViewById<TextView>(LinecastR.id.event_sticker_pop_desc2).visibility = View.VISIBLE
        } else
            view!!.findViewById<TextView>(LinecastR.id.event_sticker_pop_desc2).visibility = View.GONE

        if (item.sticker.expireAt > 0) {
            view!!.findViewById<TextView>(LinecastR.id.event_sticker_pop_desc3).text = getString(R.string.preview_sticker_eventsticker_todownload_limit_android, TimeFormatter.formatDate("yyyy/MM/dd hh:mm a", item.sticker.expireAt))
            view!!.findViewById<TextView>(LinecastR.id.event_sticker_pop_desc3).visibility = View.VISIBLE
        } else
            view!!.findViewById<TextView>(LinecastR.id.event_sticker_pop_desc3).visibility = View.GONE

        view!!.findViewById<ImageButton>(LinecastR.id.event_sticker_pop_close).setOnClickListener { hideEventStickerPopup() }

        view!!.findViewById<LinearLayout>(LinecastR.id.event_sticker_pop_download_btn).setOnClickListener {
            download(item)
            hideEventStickerPopup()
        }
    }

    /**
     * Glide.clear cancels any pending thumbnail load for the popup image before the popup is
     * hidden.
     */
    private fun hideEventStickerPopup() {
        Glide.clear(view!!.findViewById<ImageView>(LinecastR.id.event_sticker_pop_image))
        view!!.findViewById<RelativeLayout>(LinecastR.id.event_sticker_pop_root).visibility = View.GONE
        view!!.findViewById<ImageButton>(LinecastR.id.event_sticker_pop_close).setOnClickListener(null)
        view!!.findViewById<LinearLayout>(LinecastR.id.event_sticker_pop_download_btn).setOnClickListener(null)
    }

    /**
     * A null or empty sticker is treated as position 0. Only visible rows are checked, and only
     * the row whose adapter position matches is rebound; rows off screen are bound normally when
     * they scroll into view.
     */
    private fun updateStickerItem(item: StickerItem?) {
        val position = if (item != null && item.stickerId != YukiSticker.getEmptySticker().stickerId) stickerListFragment.adapter.indexOfSticker(item) else 0
        val recyclerView = stickerListFragment.recyclerView
        val count = recyclerView.childCount
        for (i in 0 until count) {
            val viewHolder = stickerListFragment.recyclerView.getChildViewHolder(stickerListFragment.recyclerView.getChildAt(i)) as StickerListFragment.StickerViewHolder
            if (viewHolder.adapterPosition == position) {
                stickerListFragment.adapter.bindViewHolder(viewHolder, position)
            }
        }
    }

    /**
     * Whatever the service answers, progress is set to 1 so the row shows as downloading and
     * further taps are ignored. An id that could not be started, including when there is no
     * service, waits in downloadQueue until another download ends.
     */
    private fun download(item: StickerItem) {
        val yukiCameraEffectService = yukiCameraEffectService
        val success = yukiCameraEffectService?.stickerService?.downloadStickerAsync(item.stickerId) ?: false
        if (!success) {
            //pending
            downloadQueue.add(item.stickerId)
        }
        item.sticker.progress = 1
        updateStickerItem(item)
    }

    /**
     * Starts one queued id per finished download, picked by HashSet iteration order, and removes
     * it from the queue without checking whether this start succeeded.
     */
    private fun downloadNextIfNeeded() {
        if (downloadQueue.isEmpty()) {
            return
        }
        val stickerId = downloadQueue.iterator().next()
        val yukiCameraEffectService = yukiCameraEffectService
        yukiCameraEffectService?.stickerService?.downloadStickerAsync(stickerId)

        downloadQueue.remove(stickerId)
    }

    /**
     * Without a camera effect service or sticker service every sticker counts as not downloaded.
     */
    private fun isDownloaded(item: StickerItem): Boolean {
        val yukiCameraEffectService = yukiCameraEffectService
        return yukiCameraEffectService?.stickerService?.isStickerDownloaded(item.stickerId) ?: false
    }

    /**
     * Progress is 1 from download(), then the service's values from onDownloadProgress, and back
     * to 0 in onDownloadEnded.
     */
    private fun isDownloading(item: StickerItem): Boolean {
        return item.sticker.progress > 0
    }

    /**
     * skipEvent is true, so applying the default filter posts no FilterSelected event.
     */
    fun selectDefaultFilter() {
        selectFilter(FilterType.defaultFilter, true)
    }

    /**
     * Matches the label exactly against FILTERS; an unknown label changes nothing.
     */
    fun selectFilter(type: String) {
        for (filter in FilterListFragment.FILTERS) {
            if (TextUtils.equals(filter.label, type)) {
                selectFilter(filter)
                return
            }
        }
    }

    private fun selectFilter(filter: FilterType) {
        selectFilter(filter, false)
    }

    /**
     * When the filter list exists it takes the new selection and, if the selection or the service
     * is missing, the method stops before applying anything. Otherwise the list is redrawn and
     * scrolled to the filter, the service applies it by its index in FILTERS, and FilterSelected
     * is posted unless skipEvent is set.
     */
    private fun selectFilter(filter: FilterType, skipEvent: Boolean) {
        if (!FragmentUtils.isAvailable(this)) {
            return
        }
        if (::filterListFragment.isInitialized) {
            filterListFragment.selectedFilter = filter

            if (filterListFragment.selectedFilter == null || yukiCameraEffectService == null) {
                return
            }

            filterListFragment.recyclerView.adapter?.notifyDataSetChanged()
            filterListFragment.recyclerView.smoothScrollToPosition(FilterListFragment.FILTERS.indexOf(filter))

        }
        yukiCameraEffectService?.applyFilter(FilterListFragment.FILTERS.indexOf(filter), true)
        if (!skipEvent) {
            EventBus.getDefault().post(FragmentEvent(FragmentEvent.Type.FilterSelected, filter))
        }
    }

    /**
     * rightFromLeft steps to the previous filter in left-to-right layouts and to the next one in
     * right-to-left layouts. There is no wraparound: with five filters, stepping back from index 0
     * or forward from index 4 does nothing.
     */
    fun flingFilter(rightFromLeft: Boolean) {
        val rightFromLeft2 = if (DisplayUtil.isRtl(context)) !rightFromLeft else rightFromLeft
        val idx = FilterListFragment.FILTERS.indexOf(filterListFragment.selectedFilter)
        val pos = if (rightFromLeft2) idx - 1 else idx + 1
        if (pos < 0 || pos >= FilterListFragment.FILTERS.size) return
        selectFilterWithAnimation(pos)
    }

    /**
     * Ignores requests while a label animation is running or when the position is already
     * selected. The filter is applied first, then its label is shown at full opacity and animated,
     * and the end callback hides the label and clears slidingAnimation.
     */
    private fun selectFilterWithAnimation(position: Int) {
        if (position < 0 || position > FilterListFragment.FILTERS.size) return
        if (slidingAnimation != null) return

        val selected = FilterListFragment.FILTERS.indexOf(filterListFragment.selectedFilter)
        if (position == selected)
            return

        val filter = FilterListFragment.FILTERS[position]
        selectFilter(filter)

        // In left-to-right layouts a position at or after the current one uses
        // slide_left_from_right_ani and an earlier one slide_right_from_left_ani; right-to-left
        // layouts swap the test to position < selected.
        val from = if (if (DisplayUtil.isRtl(context)) position < selected else position >= selected) R.anim.slide_left_from_right_ani else R.anim.slide_right_from_left_ani

        val animation = AnimationUtils.loadAnimation(activity, from)
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                slidingAnimation = null
                view!!.findViewById<TextView>(LinecastR.id.sliding_text_view)?.let {
                    it.alpha = 0f
                }
                view!!.findViewById<TextView>(LinecastR.id.sliding_text_view)?.let {
                    it.visibility = View.INVISIBLE
                }
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })

        view!!.findViewById<TextView>(LinecastR.id.sliding_text_view).setText(filterListFragment.selectedFilter.labelRes)
        view!!.findViewById<TextView>(LinecastR.id.sliding_text_view).alpha = 1f
        view!!.findViewById<TextView>(LinecastR.id.sliding_text_view).visibility = View.VISIBLE
        view!!.findViewById<TextView>(LinecastR.id.sliding_text_view).startAnimation(animation)
        slidingAnimation = animation
    }

    /**
     * Applies a sticker by id, or only records it while PK mode is active. In the normal path the
     * empty id clears the face sticker first, then each category is selected and scanned until a
     * model with the id is found and applied. Finally the reverse text guide is shown when the
     * camera is mirrored and the sticker contains letters, and hidden otherwise.
     */
    fun selectSticker(stickerId: Int) {
        if (!FragmentUtils.isAvailable(this)) {
            return
        }
        if (hasPKSticker) {
            // In PK mode the choice is only stored and the highlight moved; restoreStickerFromPK
            // applies it later.
            pendingSticker = stickerId
            val previousItem = stickerListFragment.adapter.getItemByStickerId(stickerListFragment.selectedStickerId)
            val nextItem = stickerListFragment.adapter.getItemByStickerId(stickerId)
            stickerListFragment.selectedStickerId = stickerId
            updateStickerItem(previousItem)
            updateStickerItem(nextItem)
            if (currentSelectSticker != null) {
                // currentSelectSticker holds the lookup here, and its stickerId is compared
                // against the LOSER pack's priority. A lookup sticker's id therefore matches its
                // pack priority, the same value passed to applyAssetSticker.
                if (currentSelectSticker!!.stickerId == FilterStickerPack.LOSER.priority) {
                    UiUtil.showToast(getString(R.string.liveglobal_chat_toast_cantinsertstamprightnow))
                }
            }

            return
        }

        if (stickerId == YukiSticker.getEmptySticker().stickerId) {
            yukiCameraEffectService?.setFaceSticker(null)
        }

        // With an empty list nothing more is done; for the empty id the face sticker was already
        // cleared above.
        if (stickerListFragment.adapter.itemCount == 0)
            return
        val selectedItem = stickerListFragment.adapter.getItemByStickerId(stickerId)

        var isSelectedSticker = false

        val service = yukiCameraEffectService
        if (service != null && service.stickerCategories != null) {
            for (category in service.stickerCategories) {
                service.selectCategory(category)
                for (sticker in service.faceStickerModels) {
                    if (sticker.stickerId != stickerId)
                        continue
                    // Stickers with adjustable distortion are applied at an intensity of 0.25; the
                    // item looked up from the adapter is expected to exist once a matching model
                    // is found.
                    if (selectedItem!!.isAdjustableDistortion) {
                        sticker.sticker.intensity = 0.25f
                    }
                    service.setFaceSticker(sticker)
                    isSelectedSticker = true
                    break
                }
                if (isSelectedSticker) break
            }
        }
        if (yukiCameraEffectService != null && yukiCameraEffectService!!.isMirrored && selectedItem!!.sticker.isLetterPresent) {
            showReverseTextGuide()
        } else {
            hideReverseTextGuide()
        }

    }

    /**
     * Applying the pack that is already the active lookup returns early. pendingSticker is
     * captured only on entering PK mode, so switching between packs keeps the user's original
     * sticker; if the current sticker is itself a pack lookup, the empty sticker is stored
     * instead.
     */
    fun applyPKSticker(pack: FilterStickerPack) {
        if (!FragmentUtils.isAvailable(this)) {
            return
        }
        if (hasPKSticker && currentSelectSticker != null && currentSelectSticker!!.stickerId == pack.priority)
            return // no need to apply same sticker as lookup twice
        hasPKSticker = true
        if (pendingSticker == null) {
            val stickerId = if (currentSelectSticker != null) currentSelectSticker!!.stickerId else -1
            // target to show when lookup stop
            pendingSticker = if (FilterStickerPack.containsId(stickerId)) YukiSticker.getEmptySticker().stickerId else stickerId
        }

        // Cleared before applying so that a non-null value afterwards can only come from
        // onCancelFaceSticker firing during this applyAssetSticker call; that is the sole condition for
        // the one retry below.
        canceledStickerId = null // not canceled before
        val applied = yukiCameraEffectService?.applyAssetSticker(pack.assetPath, pack.priority) ?: false
        if (!applied && canceledStickerId != null) {
            // retry when a sticker was canceled through onCancelFaceSticker
            yukiCameraEffectService?.applyAssetSticker(pack.assetPath, pack.priority)
        }
    }

    /**
     * hasPKSticker is cleared before calling selectSticker so the call takes the normal apply path
     * rather than storing the id again; pendingSticker is then cleared even when it was null.
     */
    fun restoreStickerFromPK() {
        if (hasPKSticker) {
            hasPKSticker = false
            if (pendingSticker != null) {
                selectSticker(pendingSticker!!)
            }
            pendingSticker = null
        }
    }

    /**
     * Effects not in VOICE_EFFECTS, including the empty string, are ignored. Routing and the live
     * service's effect type are updated inside a try, and a failure is only logged, so the list
     * selection and lastVoiceType still change. Notifications go out only on transitions: none to
     * an effect sends true, one effect to another sends nothing, and an effect back to none sends
     * false.
     */
    fun selectVoiceEffect(effect: String) {
        if (!FragmentUtils.isAvailable(this)) {
            return
        }
        if (effect.isEmpty() || !VoiceEffectListFragment.VOICE_EFFECTS.contains(effect))
            return
        // using headset when selecting voice effect
        if (!shownVoiceToast && effect != VoiceEffectListFragment.NONE_SELECT_EFFECT) {
            UiUtil.showToast(getString(R.string.liveglobal_chat_toast_useheadphonesforvoiceeffect))
            shownVoiceToast = true
        }
        try {
            updateYukiliveServiceMicroPhone(isMicPhoneLinked, effect != VoiceEffectListFragment.NONE_SELECT_EFFECT, isTestRecorder)

            val yukiLiveService = yukiLiveService
            yukiLiveService?.setVoiceEffectType(effect)
        } catch (e: Exception) {
            DebugLog.logError(TAG, "voice effect fail")
            Logger.error(e, "voice effect fail - detail")
        }

        voiceEffectListFragment.selectedEffect = effect
        voiceEffectListFragment.recyclerView.adapter?.notifyDataSetChanged()

        if (effect == VoiceEffectListFragment.NONE_SELECT_EFFECT && lastVoiceType != VoiceEffectListFragment.NONE_SELECT_EFFECT) {
            sendVoiceNotify(false)
        } else if (effect != VoiceEffectListFragment.NONE_SELECT_EFFECT && lastVoiceType == VoiceEffectListFragment.NONE_SELECT_EFFECT) {
            sendVoiceNotify(true)
        }
        lastVoiceType = effect
    }

    /**
     * Sends the notify request only when a stream id is set; the EmptySubscriber means its result
     * is not handled.
     */
    fun sendVoiceNotify(choosenEffect: Boolean) {
        if (streamId.isNullOrEmpty()) {
            // Not streaming
            return
        }
        VoiceEffectService.voiceNotify(SendVoiceEffectRequest(streamId!!, choosenEffect), EmptySubscriber())
    }

    /**
     * EXPANDED gives a margin of 0 and COLLAPSED gives the control bar height minus the panel
     * height; any other state leaves the margin as it was but still requests a layout.
     */
    private fun updateDragViewMargin(state: PanelState) {
        val f = view!!.findViewById<FrameLayout>(LinecastR.id.fragment_container)
        val lp = f.getLayoutParams() as LinearLayout.LayoutParams
        if (state == PanelState.EXPANDED) {
            lp.bottomMargin = 0
        } else if (state == PanelState.COLLAPSED) {
            val dragView = view!!.findViewById<LinearLayout>(LinecastR.id.dragView)
            val controlBarHeight = dragView.height
            val s = view!!.findViewById<SlidingUpPanelLayout>(LinecastR.id.sliding_layout)

            lp.bottomMargin = controlBarHeight - s.panelHeight
        }

        view!!.findViewById<FrameLayout>(LinecastR.id.fragment_container).requestLayout()
    }

    /**
     * Reapplies earphone routing from the stored headset state, the last voice effect and the test
     * recorder flag.
     */
    fun updateYukiLiveServiceMicState() {
        updateYukiliveServiceMicroPhone(isMicPhoneLinked, lastVoiceType != VoiceEffectListFragment.NONE_SELECT_EFFECT, isTestRecorder)
    }

    /**
     * Routes the microphone to the earphone only when a headset is linked, an effect is active and
     * no test recording runs. The engine is toggled only when its current state differs, so
     * repeated calls with the same inputs do nothing; without a live service nothing happens.
     */
    private fun updateYukiliveServiceMicroPhone(isMicPhoneLinked: Boolean, haveVoiceEffect: Boolean, isTestRecorder: Boolean) {
        val yukiLiveService = yukiLiveService
        if (yukiLiveService == null) return

        if (isMicPhoneLinked && haveVoiceEffect && !isTestRecorder) {
            if (!AudioEngine.getInstance().isMic2Earphone) {
                if (yukiLiveService != null) {
                    yukiLiveService!!.enableMic2Earphone(true)
                }
            }
        } else {
            if (AudioEngine.getInstance().isMic2Earphone) {
                if (yukiLiveService != null) {
                    yukiLiveService!!.enableMic2Earphone(false)
                }
            }
        }
    }

    /**
     * Only headset plug broadcasts update isMicPhoneLinked; a Bluetooth connection change reaches
     * the last line and reapplies routing with the value already stored.
     */
    inner class MicPhoneSetReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            if (Intent.ACTION_HEADSET_PLUG == intent.action) {
                val bluetooth = BluetoothAdapter.getDefaultAdapter()
                val a2dp: Boolean
                // A connected Bluetooth headset profile counts as a linked microphone.
                if (bluetooth.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED) {
                    a2dp = true
                } else {
                    bluetooth.getProfileConnectionState(BluetoothProfile.HEADSET)
                    a2dp = false
                }

                // wired headset plugged in
                val headset = intent.hasExtra("state") && intent.getIntExtra("state", 0) != 0 && intent.getIntExtra("state", 0) == 1
                val bluetoothheadset = false

                this@BroadCastingFilterStickerFragment.isMicPhoneLinked = a2dp || headset || bluetoothheadset
            }
            updateYukiliveServiceMicroPhone(this@BroadCastingFilterStickerFragment.isMicPhoneLinked, lastVoiceType != VoiceEffectListFragment.NONE_SELECT_EFFECT, this@BroadCastingFilterStickerFragment.isTestRecorder)
        }

    }

    /**
     * Starting a test recording forces routing off by passing linked as false; ending it reapplies
     * the list's current effect, which recomputes routing from the stored headset state.
     */
    fun setTestRecord(testRecorder: Boolean) {
        isTestRecorder = testRecorder
        if (testRecorder) {
            updateYukiliveServiceMicroPhone(false, lastVoiceType != VoiceEffectListFragment.NONE_SELECT_EFFECT, true)
        } else {
            val currentEffect = voiceEffectListFragment.selectedEffect
            selectVoiceEffect(currentEffect)
        }
    }

    /**
     * Posted on the default EventBus to report tab switches, selections and visibility changes;
     * param carries the selected FilterType or voice effect name when there is one. JvmOverloads
     * gives Java callers a constructor taking only the type.
     */
    class FragmentEvent @JvmOverloads
    constructor(val type: Type, val param: Any? = null) {

        enum class Type {
            FilterTabSelected,
            StickerTabSelected,
            VoiceTabSelected,
            FilterSelected,
            VoiceSelected,
            Show, Hide
        }

        // Two events are equal when both type and param are equal, so separately created events
        // with the same content compare equal.
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is BroadCastingFilterStickerFragment.FragmentEvent) return false
            val that = other as FragmentEvent?

            return type == that!!.type && param == that.param
        }

        // Combines the same two fields used by equals, with a null param counting as 0, so equal
        // events have equal hash codes.
        override fun hashCode(): Int {
            var result = type.hashCode()
            result = 31 * result + (param?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "FragmentEvent(type=$type, param=$param)"
        }
    }

    companion object {
        /**
         * Tag passed to Logger and DebugLog by this fragment.
         */
        const val TAG = "BroadCastingFilterStickerFragment"
    }
}
