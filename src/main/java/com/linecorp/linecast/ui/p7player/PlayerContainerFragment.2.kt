/*
 * Hosts a vertically swiped, looping pager of stream pages plus a single child PlayerFragment that
 * plays whichever page is selected. Each pager page is only a PlayerLoadingView that shows the
 * stream's cover and a loading state, tagged with its stream id. The real player sits in
 * playerContainer and is shifted with translationY during a swipe so it moves with the page.
 * Launch options travel as PlayArguments: newInstance writes them into the Bundle, onCreate
 * rebuilds them into the view model once, and each page selection updates them and hands a fresh
 * copy to the player through loadStream.
 */
package com.linecorp.linecast.ui.p7player

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager
import com.linecorp.linecast.LineCastApp
import com.linecorp.linecast.apiclient.p7model.P7Stream
import com.linecorp.linecast.apiclient.p7model.P7StreamView
import com.linecorp.linecast.apiclient.p7model.ProgramView
import com.linecorp.linecast.apiclient.p7model.enums.LiveMode
import com.linecorp.linecast.logging.Logger
import com.linecorp.linecast.p7chat.ChatBadgeFactory
import com.linecorp.linecast.ui.ActivityResultListener
import com.linecorp.linecast.ui.BackPressHandler
import com.linecorp.linecast.ui.KeyboardHideable
import com.linecorp.linecast.ui.P7BaseFragment
import com.linecorp.linecast.ui.PageNavigator
import com.linecorp.linecast.ui.TransitionAnimations
import com.linecorp.linecast.ui.common.pager.CustomVerticalLoopViePager
import com.linecorp.linecast.ui.common.pager.RecyclePagerAdapter
import com.linecorp.linecast.ui.common.tooltip.condition.TooltipCondition
import com.linecorp.linecast.ui.p7player.viewmodel.PlayerContainerViewModel
import com.linecorp.linecast.ui.p7player.event.AnalyticsEvent
import com.linecorp.linecast.ui.p7player.pip.MiniPlayerTag
import com.linecorp.linecast.ui.p7player.pip.PlayerPredicate
import com.linecorp.linecast.ui.p7player.pip.StorePlayerData
import com.linecorp.linecast.util.DisplayUtil
import com.linecorp.linecast.util.FragmentUtils
import com.linecorp.linecast.util.KeyboardDetector
import com.linecorp.linecast.util.SystemUiUtils
import com.linecorp.linecast.util.review.ReviewTrigger
import com.linecorp.live.R
import kotlinx.android.synthetic.main.fragment_player_container.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Back presses, activity results and keyboard hiding are forwarded to the selected PlayerFragment;
 * with none selected each returns false or does nothing.
 */
class PlayerContainerFragment : P7BaseFragment(), BackPressHandler, ActivityResultListener, KeyboardHideable, TransitionAnimations, MiniPlayerTag {

    /**
     * Mutable holder of launch options. The instance kept in the view model is read and edited by
     * page selection, initSelection and the event handler, while loadStream builds a separate
     * instance for each selection.
     */
    class PlayArguments {

        /**
         * Single stream to play when no list is given; onCreate turns it into a one-page pager
         * list.
         */
        var stream: P7Stream? = null
        /**
         * Ordered pager list; a play-info event can replace one of its entries in place at the
         * same index.
         */
        var streams: ArrayList<P7Stream>? = null
        var program: ProgramView? = null

        /**
         * Id of the stream to start on; initSelection matches it against streams, and it alone is
         * enough to build a one-page list.
         */
        var streamId: String? = null
        var programId: String? = null
        /**
         * Copied into the player's arguments only when the loaded stream has no remembered archive
         * position and its id matches the stream recorded here.
         */
        var startPosition: Long = 0
        var playHighlight: Boolean = false
        var previousScreenName: String? = null
        /**
         * Key into pkMap. When the mapped stream exists, it is loaded instead of the selected
         * page's stream, and this field is then cleared so later selections play normally.
         */
        var inviteeAsHost: String? = null
        /**
         * Keyed by stream id. initSelection compares each value's streamId with streamId to find
         * the page that pairs with the launch stream.
         */
        var pkMap: HashMap<String, P7Stream>? = null

        /**
         * When true, the next loadStream hides every loading page instead of showing covers, then
         * clears this flag so only that load is affected.
         */
        var fromPip: Boolean = false

        /**
         * Keeps stream and streamId in step, and returns this so a fresh instance can be built in
         * one expression, as loadStream does.
         */
        fun selectStream(stream: P7Stream): PlayArguments {
            this.stream = stream
            this.streamId = stream.streamId
            return this
        }

        /**
         * One setter per field, used by onCreate to rebuild the arguments from the Bundle.
         */
        companion object {

            fun setStartPosition(a: PlayArguments, startPosition: Long) {
                a.startPosition = startPosition
            }

            fun setStream(a: PlayArguments, stream: P7Stream?) {
                a.stream = stream
            }

            fun setProgram(a: PlayArguments, program: ProgramView?) {
                a.program = program
            }

            fun setStreamId(a: PlayArguments, streamId: String?) {
                a.streamId = streamId
            }

            fun setStreams(a: PlayArguments, streams: ArrayList<P7Stream>?) {
                a.streams = streams
            }

            fun setPkMap(a: PlayArguments, pkMap: HashMap<String, P7Stream>?) {
                a.pkMap = pkMap
            }

            fun setPlayHighlight(a: PlayArguments, playHighlight: Boolean) {
                a.playHighlight = playHighlight
            }

            fun setPreviousScreenName(a: PlayArguments, previousScreenName: String?) {
                a.previousScreenName = previousScreenName
            }

            fun setInviteeAsHost(a: PlayArguments, inviteeAsHost: String?) {
                a.inviteeAsHost = inviteeAsHost
            }

            fun setProgramId(a: PlayArguments, programId: String?) {
                a.programId = programId
            }

            fun setFromPip(a: PlayArguments, fromPip: Boolean) {
                a.fromPip = fromPip
            }

        }

    }

    /**
     * Pager page for one stream. Its tag is set to the stream id so tryGetCurrentLoadingViews can
     * pick out the pages of one stream among the pager's children.
     */
    inner class PlayerViewHolder(itemView: View): RecyclePagerAdapter.PageHolder<P7Stream>(itemView) {

        private val loadingView: PlayerLoadingView
            get() = view as PlayerLoadingView

        override fun bind(stream: P7Stream) {
            loadingView.setCloseListener(BackButtonListener(this))
            loadingView.setLoading(stream.coverImageUrl)
            loadingView.tag = stream.streamId
        }

        override fun onRecycle() {
            super.onRecycle()
            // Clearing the tag stops a recycled page from matching its former stream, and
            // showLoading resets it for its next binding.
            loadingView.tag = null
            loadingView.showLoading()
        }

    }

    var channelId: String? = null
        private set
    var programId: String? = null
        private set

    var lastControlVisible: Boolean? = null
    /**
     * Created at the end of onCreate, started in onResume, stopped in onPause and read by
     * isShownSoftKeyboard.
     */
    var keyboardDetector: KeyboardDetector? = null

    /**
     * Read from the shared arguments; null until onCreate has stored them.
     */
    protected val previousScreenName: String?
        get() {
            if (viewModel.containerListener != null) {
                return viewModel.containerListener!!.previousScreenName
            }
            return null
        }

    private lateinit var viewModel: PlayerContainerViewModel
    /**
     * Last scroll state reported by the pager. The tooltip checker is true only while this is
     * idle, and onPageSelected flags the player when a selection arrives while settling.
     */
    private var pagerState = 0

    val checker: TooltipCondition
        get() = viewPagerStateChecker

    /**
     * The one player reused for every page, found in initFragment; no page owns a player of its
     * own.
     */
    private var selectedPlayerFragment: PlayerFragment? = null

    val playerFragment: PlayerFragment?
        get() = selectedPlayerFragment

    /** property 'playArguments', 'isShownSoftKeyboard' 를 다른 프래그먼트에서 접근할 때 사용 */
    var playArguments: PlayArguments?
        get() = viewModel.containerListener
        set(p) {
            // Replaces the view model's arguments; onCreate rebuilds them from the Bundle only
            // while the view model holds none.
            viewModel.containerListener = p
        }

    /**
     * Every page holder wraps a new PlayerLoadingView; the item and view type are not used to
     * create it.
     */
    private val streamsViewPagerAdapter = RecyclePagerAdapter<P7Stream>(object : RecyclePagerAdapter.HolderFactory<P7Stream> {
        override fun create(group: ViewGroup, o: P7Stream, viewType: Int): RecyclePagerAdapter.PageHolder<P7Stream> {
            return PlayerViewHolder(PlayerLoadingView(group.context))
        }
    }, 0)
    /**
     * Playback positions in ms of non-live streams the user swiped away from, keyed by stream id.
     * loadStream resumes from them ahead of the launch start position. They live only as long as
     * this fragment instance.
     */
    private val archiveStreamPositions = HashMap<String, Long>()

    private val pageChangedListener = object : ViewPager.OnPageChangeListener {
        // -1 means no page has been selected yet.
        private var lastPosition = -1

        // Moves the player so it tracks the page being dragged. If position equals the selected
        // page, the drag is toward the next page: with height 2000 and offset 0.25 the player
        // moves to -500. Otherwise position is the page above: offset 0.75 gives (1 - 0.75) * 2000
        // = 500, moving the player down.
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            val y: Float = if (lastPosition == position) {
                -positionOffset * playerViewPager.height
            } else {
                (1.0f - positionOffset) * playerViewPager.height
            }
            playerContainer.translationY = y
        }

        override fun onPageSelected(position: Int) {
            // Resets the offset so the player sits exactly over the newly selected page.
            playerContainer.translationY = 0f
            val previousStream = if (lastPosition == -1) null else streamsViewPagerAdapter.getItem(lastPosition)
            // Leaving a non-live stream saves the player's position so that swiping back resumes
            // there; live streams are not saved.
            if (previousStream != null && !previousStream.onAir) {
                if (selectedPlayerFragment != null) {
                    val playerPositionMs = selectedPlayerFragment!!.playerController?.currentPosition
                    if (playerPositionMs != null) {
                        archiveStreamPositions[previousStream.streamId] = playerPositionMs
                    }
                }
            }
            // The first selection, made while lastPosition is still -1, posts no analytics event;
            // only later page changes do.
            if (previousStream != null) {
                EventBus.getDefault().post(AnalyticsEvent("FindNextStream", null, null))
            }
            lastPosition = position
            val currentStream = streamsViewPagerAdapter.getItem(position)
            // Assumes onCreate stored the arguments; the selected page becomes their current
            // stream.
            val listener = viewModel.containerListener!!
            listener.selectStream(currentStream)
            var pkStream: P7Stream? = null
            // A pending inviteeAsHost, set by initSelection or the launch arguments, swaps in the
            // paired stream from pkMap for this one load. It is cleared only when a mapped stream
            // is found.
            if (listener.inviteeAsHost != null && listener.pkMap != null) {
                pkStream = listener.pkMap!![listener.inviteeAsHost!!]
                if (pkStream != null) {
                    listener.inviteeAsHost = null
                }
            }
            if (pagerState == ViewPager.SCROLL_STATE_SETTLING) {
                selectedPlayerFragment!!.initValueWhenSelectFromViewPager = true
            }
            // Loading views are looked up by the page's own stream id even when the pk stream is
            // loaded, so the selected page's cover is the one that changes.
            loadStream(pkStream ?: currentStream, tryGetCurrentLoadingViews(currentStream.streamId))
        }

        override fun onPageScrollStateChanged(state: Int) {
            pagerState = state
        }
    }

    private val viewPagerStateChecker = object : TooltipCondition {
        override fun check(): Boolean {
            return pagerState == ViewPager.SCROLL_STATE_IDLE
        }
    }

    /**
     * Registered in onResume and unregistered in onPause. After the user unlocks, the selected
     * player resumes, but only while this fragment is alive and the keyguard no longer locks the
     * screen.
     */
    private val keyGuardReceiver = object : ScreenStateReceiver() {
        override fun onUserPresent() {
            if (!FragmentUtils.isAlive(this@PlayerContainerFragment)) {
                return
            }

            if (!ScreenStateReceiver.isKeyguardLocked(activity)) {
                Logger.d("KeyGuardReceiver", "onUserPresent")
                if (selectedPlayerFragment != null) {
                    selectedPlayerFragment!!.resumePlay()
                }
            }
        }

        override fun onScreenOff() {
            Logger.d("KeyGuardReceiver", "onScreenOff")
        }
    }

    override fun enter(): Int {
        return R.anim.broadcasting_category_slide_in_anim
    }

    override fun exit(): Int {
        return R.anim.broadcasting_category_slide_out_anim
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProviders.of(this).get(PlayerContainerViewModel::class.java)

        var ps: List<P7Stream>? = null
        // The view model outlives configuration changes, so the Bundle is parsed only when the
        // view model holds no arguments yet.
        if (viewModel.containerListener == null) {
            val bundle = arguments
            // Without a Bundle there is nothing to play, so the screen navigates back and setup
            // stops here.
            if (bundle == null) {
                PageNavigator.navigateBack(activity)
                return
            }

            val a = PlayArguments()
            PlayArguments.setStream(a, bundle.getSerializable("arg_stream") as? P7Stream)
            PlayArguments.setStreams(a, bundle.getSerializable("arg_streams") as? ArrayList<P7Stream>)
            PlayArguments.setStreamId(a, bundle.getString("arg_stream_id"))
            PlayArguments.setProgram(a, bundle.getSerializable("arg_program") as? ProgramView)
            PlayArguments.setProgramId(a, bundle.getString("arg_program_id"))
            PlayArguments.setStartPosition(a, bundle.getLong("arg_start_position"))
            PlayArguments.setPlayHighlight(a, bundle.getBoolean("arg_play_highlight"))
            PlayArguments.setPreviousScreenName(a, bundle.getString("arg_previous_screen_name"))
            PlayArguments.setPkMap(a, bundle.getSerializable("arg_pk_map") as? HashMap<String, P7Stream>)
            PlayArguments.setInviteeAsHost(a, bundle.getString("arg_invitee_as_host"))
            PlayArguments.setFromPip(a, bundle.getBoolean("arg_from_pip"))

            viewModel.containerListener = a
            // The bundle is kept after it is copied into the view model, so a recreation with a
            // fresh view model can read the extras again.
        }

        val p = viewModel.containerListener
        if (p != null) {
            // The pager list comes from the full streams list, else the single stream, else a bare
            // P7StreamView built from streamId alone. For example, arguments holding only a
            // streamId give a one-page pager.
            ps = p.streams ?: p.stream?.let { listOf(it) }
            if (ps == null && p.streamId != null) {
                ps = listOf(P7StreamView(p.streamId!!))
            }
        }

        // With no list at all the fragment leaves, and the keyboard detector is never created.
        if (ps == null) {
            PageNavigator.navigateBack(activity)
            return
        }

        streamsViewPagerAdapter.setItems(ps)

        keyboardDetector = KeyboardDetector(activity, false, EventBus.getDefault())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_player_container, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // ADJUST_NOTHING keeps the soft keyboard from resizing the player layout.
        activity!!.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
        SystemUiUtils.setFullScreen(activity)
        // The navigation-bar listener is installed only on devices that have one.
        if (DisplayUtil.hasNavigationBar(activity)) {
            initNavigationBarEvent()
        }
        // initFragment must run first: initViewPager passes the found player as the touch skip
        // checker, and onPageSelected drives it.
        initFragment()
        initView()
        initViewModel()

        // Unregistered in onDestroyView, so bus events reach this fragment only while its view
        // exists.
        EventBus.getDefault().register(this)
    }

    private fun initFragment() {
        // The player is looked up in the inflated layout's container, not created here.
        selectedPlayerFragment = childFragmentManager.findFragmentById(R.id.playerContainer) as PlayerFragment
    }

    private fun initView() {
        initViewPager()
    }

    private fun initViewPager() {
        playerViewPager.adapter = streamsViewPagerAdapter
        playerViewPager.setOnPageChangeListener(pageChangedListener)
        playerViewPager.setTouchBehindView(playerContainer)
        // The player decides when touches should skip paging. With only one stream,
        // AlwaysSkipCheck replaces it.
        playerViewPager.setTouchEventSkipChecker(this.selectedPlayerFragment as CustomVerticalLoopViePager.PageChangeListener)
        if (streamsViewPagerAdapter.count == 1) playerViewPager.setTouchEventSkipChecker(AlwaysSkipCheck())

        // Posting defers the first selection until after the current message, giving the pager a
        // chance to attach its pages before onPageSelected looks them up.
        playerViewPager.postDelayed({ initSelection() }, 0)
    }

    /**
     * Picks the starting page. A stream whose id equals streamId wins, or one whose pkMap entry
     * has streamId as its host, which also sets inviteeAsHost. For example, streams [A, B], pkMap
     * {B -> H} and streamId H select index 1 and set inviteeAsHost to B; onPageSelected then loads
     * pkMap[B], which is H.
     */
    private fun initSelection() {
        val p = viewModel.containerListener ?: return

        var index = 0
        val streams = p.streams
        if (streams != null) {
            for (i in streams.indices) {
                val item = streams[i]

                // 최초 스트림을 기준
                if (item.streamId == p.streamId) {
                    index = i
                    break
                }

                // 최초 스트림이 pk host를 기준으로 들어왔을때. pk에 참여하는 host의 스트림이 views 속에 들어왔을때 초기 화면 scroll을 guest에 맞춰하기위함.
                if (p.pkMap != null) {
                    val pk = p.pkMap!![item.streamId]
                    val pkHostStreamId = pk!!.streamId
                    if (p.streamId == pkHostStreamId) {
                        p.inviteeAsHost = item.streamId
                        index = i
                        break
                    }
                }
            }
        }

        Logger.d(FRAGMENT_TAG, "initSelection: $index")
        // For the first page the listener is called directly instead of going through the pager.
        if (index == 0) {
            pageChangedListener.onPageSelected(0)
        } else {
            playerViewPager.setCurrentItem(index, false)
        }
    }

    private fun initNavigationBarEvent() {
        val window = activity!!.window
        val decorView = window.decorView
        // When the navigation bar is hidden, any page shifted partly upward is pushed a full
        // window height up. For example, with a decor height of 2000, a page at -300 moves to
        // -2000.
        decorView.setOnSystemUiVisibilityChangeListener { visibility ->
            if (visibility and View.SYSTEM_UI_FLAG_HIDE_NAVIGATION != 0) {
                val childCount = playerViewPager.childCount
                for (i in 0 until childCount) {
                    val view = playerViewPager.getChildAt(i)
                    val translationY = view.translationY
                    if (translationY < 0 && Math.abs(translationY) < decorView.height) {
                        view.translationY = (-decorView.height).toFloat()
                    }
                }
            }
        }
    }

    /**
     * Jumps without animation to the listed stream with this id and reports whether it was found.
     * Returns false when there are no arguments, no streams list or no match, so a launch with
     * only stream or streamId never matches.
     */
    fun moveStream(streamId: String): Boolean {
        val p = viewModel.containerListener ?: return false

        var index = -1
        val ps = p.streams
        if (ps != null) {
            for (i in ps.indices) {
                val s = ps[i]
                if (s.streamId.equals(streamId)) {
                    index = i
                    break
                }
            }
        }

        if (index >= 0) {
            playerViewPager.setCurrentItem(index, false)
            return true
        }

        return false
    }

    override fun onDestroyView() {
        // Stops the bus subscription and pager callbacks along with the view.
        EventBus.getDefault().unregister(this)

        playerViewPager.setOnPageChangeListener(null)
        playerViewPager.setOnLoopPageChageListener(null)
        playerViewPager.setTouchEventSkipChecker(null)

        LineCastApp.getReviewController().cancelTrigger(ReviewTrigger.LAUNCH)
        ChatBadgeFactory.resetInstance()
        super.onDestroyView()
    }

    override fun onPause() {
        // Each step here has its counterpart in onResume: the keyguard receiver is unregistered
        // and the keyboard detector stopped while paused.
        keyGuardReceiver.unregister(activity)

        keyboardDetector!!.stop()

        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        keyGuardReceiver.register(activity)
        keyboardDetector!!.showMeasureWindow()
    }

    override fun handleOnBackPressed(): Boolean {
        val preferenceUtils = LineCastApp.getSession()
        val playerFragment = playerFragment
        // True only when the selected player consumes the press; false leaves it to the host.
        return playerFragment != null && playerFragment.handleOnBackPressed()
    }

    fun isShownSoftKeyboard(): Boolean {
        return keyboardDetector!!.isKeyboardShowing
    }

    fun setViewPagerLocked(lock: Boolean) {
        // Locks or unlocks swiping between streams.
        playerViewPager.setSwipeLocked(lock)
    }

    /**
     * [KeyboardHideable] 의 base event
     */
    override fun hideKeyboard() {
        if (selectedPlayerFragment != null) {
            selectedPlayerFragment!!.hideInputViews()
        }
    }

    override fun deliverOnActivityResult(requestCode: Int, responseCode: Int, intent: Intent?): Boolean {
        return selectedPlayerFragment != null && selectedPlayerFragment!!.deliverOnActivityResult(requestCode, responseCode, intent)
    }

    @Subscribe
    fun onPlayerFragmentEvent(event: PlayerFragment.PlayInfoHolder) {
        // A play-info event carries a newer stream copy. It replaces the entry with the same id at
        // the same index, or becomes the selected stream when there is no list. Pages of that
        // stream that still lack a cover get one, and loading is hidden unless the stream is
        // multi-audio. A multi-audio event hides loading on its own.
        if (event.index == PlayerFragment.PlayInfoHolder.EventType.TYPE_PLAY_INFO) {
            val playInfo = event.playInfo
            if (playInfo != null) {
                // Replace selected item in view pager
                var foundPosition = -1
                val stream = playInfo.stream

                // run lets the single-selection case leave with return@run, skipping the list
                // search but still reaching the cover and loading updates below.
                run {
                    val p = viewModel.containerListener
                    val streams = p?.streams
                    if (streams == null || streams.isEmpty()) {
                        // Single selection
                        p?.selectStream(stream)
                        return@run
                    }

                    // Multiple selection
                    for (i in streams.indices) {
                        val s = streams[i]
                        if (s.streamId == stream.streamId) {
                            foundPosition = i
                            break
                        }
                    }

                    if (foundPosition >= 0) {
                        streams.removeAt(foundPosition)
                        streams.add(foundPosition, stream)
                    }
                }

                val loadingViews = tryGetCurrentLoadingViews(stream.streamId)
                for (loadingView in loadingViews) {
                    if (loadingView.getDrawable() == null) {
                        loadingView.setLoading(stream.coverImageUrl)
                    }
                }

                // Multi-audio streams keep their loading page until the separate multi-audio event
                // arrives.
                if (stream.liveMode != LiveMode.MULTI_AUDIO) {
                    hideLoading()
                }
            }
        } else if (event.index == PlayerFragment.PlayInfoHolder.EventType.TYPE_MULTI_AUDIO) {
            hideLoading()
        }
    }

    /**
     * Switches the single player to stream. It deselects the old stream and puts its pages back
     * into loading, decides how the new pages look, then gives the player fresh arguments with a
     * start position and selects it.
     */
    private fun loadStream(stream: P7Stream, loadingViews: List<PlayerLoadingView>) {
        val p = viewModel.containerListener

        if (selectedPlayerFragment == null) {
            return
        }

        val oldStreamId = selectedPlayerFragment!!.streamId
        if (oldStreamId != null) {
            selectedPlayerFragment!!.deSelect()
            resetLoading(oldStreamId)
        }

        var isShowingPip = false
        // findPlayer is used only to visit the stored pip players. The predicate always returns
        // false and just records whether any of them shows this stream.
        LineCastApp.getInstance().pipPlayer.findPlayer(object : PlayerPredicate {
            override fun accepts(playerData: StorePlayerData?): Boolean {
                isShowingPip = isShowingPip || streamIsShowingPip(playerData, stream.streamId)
                return false
            }
        })
        val fromPip = p?.fromPip == true

        // Arriving from pip, or a multi-audio stream already shown in pip, hides every child page
        // rather than only this stream's, and fromPip is cleared so it applies once.
        if (fromPip || stream.liveMode == LiveMode.MULTI_AUDIO && isShowingPip) {
            p?.fromPip = false
            val playerLoadingViews = ArrayList<PlayerLoadingView?>()
            for (j in 0 until playerViewPager.childCount) {
                playerLoadingViews.add(playerViewPager.getChildAt(j) as? PlayerLoadingView)
            }
            for (loadingView in playerLoadingViews) {
                loadingView?.hideLoading()
            }
        } else {
            for (loadingView in loadingViews) {
                loadingView.setLoading(stream.coverImageUrl)
            }
        }

        val args = PlayArguments().selectStream(stream)

        // calculate playArguments
        if (!archiveStreamPositions.containsKey(stream.streamId)) {
            if (p!!.stream != null) {
                if (p.streamId == args.streamId) {
                    args.startPosition = p.startPosition
                    args.playHighlight = p.playHighlight
                }
            }
        } else {
            val position = archiveStreamPositions[stream.streamId]
            args.startPosition = position!!
        }

        if (selectedPlayerFragment != null) {
            // The first matching page's cover drawable, if one is loaded, is given to the player
            // to show before its first frame, together with the cover URL.
            val drawableForFirstFrameHolder = loadingViews.firstOrNull()?.getDrawable()
            selectedPlayerFragment!!.showFirstFrameHolder(drawableForFirstFrameHolder, stream.coverImageUrl)
            selectedPlayerFragment!!.setPlayArguments(args)
            selectedPlayerFragment!!.select()
        }
    }

    /**
     * True only for a stored player whose arguments carry a non-empty stream id equal to
     * selectedStreamId.
     */
    private fun streamIsShowingPip(playerData: StorePlayerData?, selectedStreamId: String?): Boolean {
        return playerData != null &&
            playerData.playArguments != null && !TextUtils.isEmpty(playerData.playArguments!!.streamId) &&
            playerData.playArguments!!.streamId == selectedStreamId
    }

    /**
     * Collects the pager's attached child pages whose tag equals streamId, so the result can be
     * empty. A null streamId also matches pages whose tag was cleared on recycle.
     */
    private fun tryGetCurrentLoadingViews(streamId: String?): List<PlayerLoadingView> {
        val loadingViews = ArrayList<PlayerLoadingView?>()
        for (i in 0 until playerViewPager.childCount) {
            loadingViews.add(playerViewPager.getChildAt(i) as? PlayerLoadingView)
        }

        val streamLoadingViews = ArrayList<PlayerLoadingView?>()
        for (loadingView in loadingViews) {
            if (loadingView?.tag == streamId) {
                streamLoadingViews.add(loadingView)
            }
        }

        return streamLoadingViews.filterNotNull()
    }

    fun isLoading(): Boolean {
        // Judged by the loadingRoot view of the current stream's first attached page; false when
        // no such page or view is found.
        val loadingView = tryGetCurrentLoadingViews(streamsViewPagerAdapter.getItem(playerViewPager.currentItem).streamId)
            .firstOrNull()
        return loadingView?.findViewById<ConstraintLayout?>(R.id.loadingRoot)?.visibility == View.VISIBLE
    }

    fun hideLoading() {
        for (j in tryGetCurrentLoadingViews(streamsViewPagerAdapter.getItem(playerViewPager.currentItem).streamId)) {
            j.hideLoading()
        }
    }

    fun showLoading() {
        for (j in tryGetCurrentLoadingViews(streamsViewPagerAdapter.getItem(playerViewPager.currentItem).streamId)) {
            j.showLoading()
        }
    }

    /**
     * Puts the outgoing stream's pages back into loading so they show it again if swiped back to.
     */
    private fun resetLoading(streamId: String?) {
        for (loadingView in tryGetCurrentLoadingViews(streamId)) {
            loadingView.showLoading()
        }
    }

    private fun initViewModel() {
    }

    private fun updateProgramInfo() {
    }

    fun hasProgram() = false

    fun requestProgramInfo() {
    }

    fun requestProgramShare() {
    }

    companion object {
        /**
         * The class name, used as the log tag and exposed to Java callers as a plain field.
         */
        @JvmField
        val FRAGMENT_TAG: String = PlayerContainerFragment::class.java.name

        // detect scroll gesture
        private const val GESTURE_SCROLL_Y_THRESHOLD = 10
        private const val GESTURE_SCROLL_X_THRESHOLD = 40

        private const val RELATED_BROADCASTS_TUTORIAL_INITIAL_TIME_MILLIS = 500L
        private const val RELATED_BROADCASTS_TUTORIAL_SHOWING_TIME_MILLIS = 2000L

        private const val FLOW_VIEW_SHOWING_DURATION_MS = 1000

        private const val RELOAD_PLAYER_FRAGMENT_DURATION_MS = 500

        @JvmStatic
        fun newInstance(a: PlayArguments): PlayerContainerFragment {
            val fragment = PlayerContainerFragment()
            val bundle = Bundle()
            if (a.stream != null) {
                bundle.putSerializable("arg_stream", a.stream)
            }
            if (a.streams != null) {
                bundle.putSerializable("arg_streams", a.streams)
            }
            if (a.program != null) {
                bundle.putSerializable("arg_program", a.program)
            }
            bundle.putString("arg_program_id", a.programId)
            bundle.putString("arg_stream_id", a.streamId)
            bundle.putLong("arg_start_position", a.startPosition)
            bundle.putBoolean("arg_play_highlight", a.playHighlight)
            bundle.putString("arg_previous_screen_name", a.previousScreenName)
            bundle.putSerializable("arg_pk_map", a.pkMap)
            bundle.putString("arg_invitee_as_host", a.inviteeAsHost)
            bundle.putBoolean("arg_from_pip", a.fromPip)
            fragment.arguments = bundle
            return fragment
        }
    }
}
