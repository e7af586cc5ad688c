/*
 * Drives the screen shown before going live, where the streamer sets the title, category, cover
 * image, live mode, seat type, access policy, archiving and Twitter sharing. The settings live in
 * an activity-scoped BroadcastingMainViewModel. The fragment writes user choices into it and
 * redraws itself through LiveData observers, plus one direct update pass at start-up. Button
 * presses the host must act on are posted as PreviewAction values on the default EventBus. In
 * turn, the fragment subscribes to events from the category, ongoing-selection and pledge-register
 * child screens. Views are looked up through requireView() on every use, so these methods must
 * only run while the view exists, which is why EventBus registration spans onActivityCreated to
 * onDestroyView.
 */
package com.linecorp.linecast.p7creator2

import android.app.Activity
import android.app.Dialog
import android.content.ContentResolver
import android.content.Intent
import android.database.Cursor
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.text.InputFilter
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.IdRes
import androidx.annotation.StringRes
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.linecorp.linecast.LineCastApp
import com.linecorp.linecast.ViewIds
import com.linecorp.linecast.apiclient.p7model.Category
import com.linecorp.linecast.apiclient.p7model.EquipItemView
import com.linecorp.linecast.apiclient.p7model.PledgeInfoView
import com.linecorp.linecast.apiclient.p7model.RankingEventInfoView
import com.linecorp.linecast.apiclient.p7model.StreamerTinyView
import com.linecorp.linecast.apiclient.p7model.enums.AccessPolicy
import com.linecorp.linecast.apiclient.p7model.enums.Gender
import com.linecorp.linecast.apiclient.p7model.enums.LiveMode
import com.linecorp.linecast.apiclient.p7model.enums.MultiAudioSeatType
import com.linecorp.linecast.apiclient.p7model.enums.SnsType
import com.linecorp.linecast.apiclient.p7model.enums.StreamerType
import com.linecorp.linecast.logging.Logger
import com.linecorp.linecast.network.obs.ImageSize
import com.linecorp.linecast.p7creator.event.QueryItem
import com.linecorp.linecast.p7creator.ui.StreamSettingDialog
import com.linecorp.linecast.sns.SnsUtil
import com.linecorp.linecast.ui.P7BaseFragment
import com.linecorp.linecast.ui.PageNavigator
import com.linecorp.linecast.ui.auth.TwitterLoginActivity
import com.linecorp.linecast.ui.common.FastClickGuard
import com.linecorp.linecast.ui.common.LabeledRunnable
import com.linecorp.linecast.ui.common.UiUtil
import com.linecorp.linecast.ui.common.component.ImageSpanTextView
import com.linecorp.linecast.ui.common.pager.ClipViewPager
import com.linecorp.linecast.ui.common.pager.RecyclePagerAdapter
import com.linecorp.linecast.ui.p7player.pledge.PledgeRegisterFragment
import com.linecorp.linecast.ui.setting.profile.CropImagePickupActivity
import com.linecorp.linecast.util.DisplayUtil
import com.linecorp.linecast.util.ExportFileUtils
import com.linecorp.linecast.util.KeyboardDetector
import com.linecorp.linecast.util.KeyboardUtils
import com.linecorp.linecast.util.ViewLayoutUtils
import com.linecorp.linecast.util.ViewUtil
import com.linecorp.linecast.util.image.ImageLoader
import com.linecorp.linecast.widget.RoundedCornerLayout
import com.linecorp.linecast.widget.ToggleButtonCompat
import com.linecorp.live.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import java.io.File
import java.io.IOException

class BroadCastingPreviewFragment : P7BaseFragment() {

    /**
     * Held only while the cover option dialog is open; showCoverImageOptionDialog uses it to
     * refuse a second dialog, and the dismiss listener sets it back to null.
     */
    internal var coverImageOptionDialog: Dialog? = null
    /**
     * Pager adapter for the three live-mode pages; assigned in initView and filled later by
     * initLiveMode, so it must not be read before initView runs.
     */
    private lateinit var modeViewPagerAdapter: RecyclePagerAdapter<Any>
    /**
     * Last soft-keyboard state seen by onKeyboardEvent, used to drop repeated events that report
     * the same state; it starts as hidden.
     */
    private var lastKeyBoardIsShowing = false

    /**
     * Child fragment that owns the category picker; bound by initFragments before any view update
     * calls into it.
     */
    private lateinit var categoryFragment: BroadCastingCategoryFragment
    /**
     * Builds the item views for modeViewPagerAdapter.
     */
    private val pnrItemViewCreator = LiveModePagerFactory()

    /**
     * Looked up again on each access from the host activity, so the fragment shares one instance
     * with everything else scoped to that activity; it is null whenever the fragment is not
     * attached, which is why every use goes through ?.
     */
    private val viewModel: BroadcastingMainViewModel?
        get() = activity?.let { ViewModelProviders.of(it).get(BroadcastingMainViewModel::class.java) }

    /**
     * Label shown on the category button while no category is chosen.
     */
    private val categoryDefaultText: String
        get() = "+ " + getString(R.string.liveglobal_selectcategory_title_selectacategory)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_broad_casting_preview, container, false)
    }

    /**
     * Order matters: categoryFragment must be bound before initView and initViewMode, because the
     * live-mode and category updates they trigger call into it, and reading a lateinit before
     * assignment throws.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Paired with the unregister in onDestroyView, so the @Subscribe handlers, which all call
        // requireView(), only run while a view exists.
        EventBus.getDefault().register(this)

        initFragments()
        initView()
        initViewMode()
    }

    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    private fun initFragments() {
        // The non-null cast throws if the child manager holds no fragment with this tag, so the
        // layout must already have added it by this point.
        categoryFragment = childFragmentManager.findFragmentByTag(TAG_CATEGORY_FRAGMENT) as BroadCastingCategoryFragment
    }

    override fun onPause() {
        super.onPause()
        // Closes any open stream setting dialog when the screen leaves the foreground.
        dismissStreamSettingDialog()
    }

    /**
     * Handles two request codes. For Twitter linking, success stores the share setting and the
     * other listed result codes only show messages. For cover cropping, the returned URI becomes
     * the new cover.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, result: Intent?) {
        when (requestCode) {
            REQUEST_AUTH_SERVICE_TWITTER -> if (resultCode == Activity.RESULT_OK) {
                // Linking succeeded, so sharing is switched on and the checkbox and notice are
                // redrawn from the stored value.
                viewModel?.shareToTwitterSetting?.cachedValue = true
                updateShareViews()
                updateShareMessage()
            } else if (resultCode == 1) {
                LineCastApp.getConfig().showResShort(R.string.toast_connectionfailed)
                updateShareMessage()
            } else if (resultCode == 21) {
                updateShareMessage()
                UiUtil.showInform(context, getString(R.string.settings_account_connect_exist_fail))
            } else if (resultCode == 41) {
                UiUtil.showInform(context, getString(R.string.liveglobal_cantlinktwitterpopup_desc_logindifferent))
            }

            REQUEST_CROP -> if (resultCode == Activity.RESULT_OK) {
                if (result != null) {
                    val uri = result.data
                    if (uri != null) {
                        setCoverImage(uri.toString(), true)
                        // Clearing obsInfo keeps initCoverImage from preferring the earlier cover
                        // over the cropped image just stored in pendingStreamId.
                        viewModel?.obsInfo = null
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, result)
    }

    private fun initView() {
        // Pushes the content below the status bar by using the bar's height as the top margin.
        val statusHeight = DisplayUtil.getStatusBarHeight(context)
        val lp = requireView().findViewById<LinearLayout>(ViewIds.parent_lay).layoutParams as ViewGroup.MarginLayoutParams
        lp.topMargin = statusHeight
        requireView().findViewById<LinearLayout>(ViewIds.parent_lay).layoutParams = lp

        requireView().findViewById<ToggleButtonCompat>(ViewIds.category_selector_btn).setOnClickListener { onSelectCategoryClick() }

        requireView().findViewById<ImageView>(ViewIds.button_prev).setOnClickListener { EventBus.getDefault().post(PreviewAction.GoBack) }

        requireView().findViewById<ImageSpanTextView>(ViewIds.cast_title_txt).setSelected(true)
        requireView().findViewById<ImageSpanTextView>(ViewIds.cast_title_txt).setOnClickListener { setEditMode(true) }

        requireView().findViewById<EditText>(ViewIds.cast_title_edit_txt).let {
            // Caps the title length at the max_length integer resource.
            it.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(it.resources.getInteger(R.integer.max_length)))
            // Single-line mode keeps Enter from inserting a newline, so the keyboard offers Done;
            // turning off horizontal scrolling lets the title still wrap across the lines set
            // below.
            it.setSingleLine(true)
            it.setLines(4)
            it.setHorizontallyScrolling(false)
            it.imeOptions = EditorInfo.IME_ACTION_DONE
            // Done commits the edited text to the display view before leaving edit mode; other
            // actions return false so the default handling runs.
            it.setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    syncAndGetTitle()
                    setEditMode(false)
                    return@setOnEditorActionListener true
                }
                false
            }

            // One-shot listener: the first time the edit field's bounds really change, it calls
            // scheduleSyncReset(900), leaves edit mode and then removes itself, so later layout
            // passes are ignored.
            it.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                    if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
                        viewModel?.scheduleSyncReset(900)
                        setEditMode(false)
                        requireView().findViewById<EditText>(ViewIds.cast_title_edit_txt).removeOnLayoutChangeListener(this)
                    }
                }
            })
        }

        // Hides the access policy button when private-stream info exists but is not usable; with
        // no info at all the button stays visible.
        val privateStreamInfo = viewModel?.onAirVerifyInfo?.privateStreamInfo

        if (privateStreamInfo != null && !privateStreamInfo.isUsable) {
            requireView().findViewById<TextView>(ViewIds.access_policy_btn).visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(ViewIds.access_policy_btn).visibility = View.VISIBLE
        }

        requireView().findViewById<CheckBox>(ViewIds.twitter_btn).setOnClickListener { onClickTwitterButton() }
        requireView().findViewById<TextView>(ViewIds.archive_switch_view).setOnClickListener { showArchivingStatusMenu() }
        requireView().findViewById<TextView>(ViewIds.access_policy_btn).setOnClickListener { showStreamTypeMenu() }
        requireView().findViewById<TextView>(ViewIds.add_bnt_img_lay).setOnClickListener { showCoverImageOptionDialog() }
        requireView().findViewById<RoundedCornerLayout>(ViewIds.photo_img_lay).setOnClickListener { showCoverImageOptionDialog() }

        requireView().findViewById<TextView>(ViewIds.btn_test_recording).setOnClickListener { EventBus.getDefault().post(PreviewAction.StartTestRecording) }
        // The shutter posts Start only while recording is not on; a null value counts as not
        // recording.
        requireView().findViewById<Button>(ViewIds.btn_shutter).setOnClickListener {
            val isRecording = viewModel?.isRecordingOn?.value
            if (isRecording != true) EventBus.getDefault().post(PreviewAction.Start)
        }
        requireView().findViewById<FrameLayout>(ViewIds.btn_face_frame).setOnClickListener { EventBus.getDefault().post(PreviewAction.Sticker) }
        requireView().findViewById<ImageView>(ViewIds.btn_filter).setOnClickListener { EventBus.getDefault().post(PreviewAction.Filter) }

        modeViewPagerAdapter = RecyclePagerAdapter(pnrItemViewCreator, R.drawable.indicator_player_gift)

        requireView().findViewById<ClipViewPager>(ViewIds.mode_icon_viewpager).adapter = modeViewPagerAdapter
        // With three items, an offscreen limit of three keeps every mode page alive, so
        // updateViewPagerTextColor can reach positions 0 to 2.
        requireView().findViewById<ClipViewPager>(ViewIds.mode_icon_viewpager).setOffscreenPageLimit(3)
        requireView().findViewById<ClipViewPager>(ViewIds.mode_icon_viewpager).addOnPageChangeListener(ModePageChangeListener())

        // Touches outside the title edit container dismiss the keyboard.
        KeyboardUtils.setupHideKeyboardOnTouch(requireView(), requireView().findViewById<FrameLayout>(ViewIds.titleEditContainer))

        // Forwards touches on the whole mode strip to the pager, so swipes anywhere on the strip
        // change the mode.
        requireView().findViewById<LinearLayout>(ViewIds.mode_icon_container).setOnTouchListener { _, event ->
            requireView().findViewById<ClipViewPager>(ViewIds.mode_icon_viewpager).dispatchTouchEvent(event)
        }

        // Mode pages and the cover image are filled in after a 200 ms delay. The callback checks
        // view instead of calling requireView(), because the fragment's view may be gone by the
        // time it runs.
        requireView().findViewById<ClipViewPager>(ViewIds.mode_icon_viewpager).postDelayed({
            if (view?.findViewById<ClipViewPager>(ViewIds.mode_icon_viewpager) == null) {
                return@postDelayed
            }

            initLiveMode()
            initCoverImage()
        }, 200)

        (requireView().findViewById<RadioGroup>(ViewIds.multiGuestSeatTypeGroup)).setOnCheckedChangeListener { _, checkedId ->
            val seatType = when (checkedId) {
                // Maps the checked radio id to a seat type; any other id, including -1 when the
                // group is cleared, falls back to SEAT_TYPE_1.
                R.id.multiGuestSeatType1 -> MultiAudioSeatType.SEAT_TYPE_1
                R.id.multiGuestSeatType2 -> MultiAudioSeatType.SEAT_TYPE_2
                R.id.multiGuestSeatType3 -> MultiAudioSeatType.SEAT_TYPE_3
                else -> MultiAudioSeatType.SEAT_TYPE_1
            }

            // The value is written only on a real change. Together with the matching check in
            // updateMultiAudioSeatType, this stops the RadioGroup and the LiveData from updating
            // each other in a loop.
            viewModel?.run {
                if (multiAudioSeatType.value != seatType) {
                    multiAudioSeatType.value = seatType
                }
            }
        }
    }

    /**
     * Binds the view to the view model's LiveData with viewLifecycleOwner, so the observers are
     * dropped along with the view, then renders the current values at once.
     */
    private fun initViewMode() {
        viewModel?.category?.observe(viewLifecycleOwner, Observer { category -> updateSelectedCategory(category) })
        viewModel?.effectiveAccessPolicy?.observe(viewLifecycleOwner, Observer { accessPolicy -> updateAccessPolicy(accessPolicy) })
        viewModel?.effectiveLiveOnly?.observe(viewLifecycleOwner, Observer { liveOnly -> updateLiveOnly(liveOnly) })
        viewModel?.liveMode?.observe(viewLifecycleOwner, Observer { updateLiveMode() })
        // A change to either toggle re-evaluates the red dot.
        viewModel?.liveModeController?.toggleB?.observe(viewLifecycleOwner, Observer { updateReddotState() })
        viewModel?.liveModeController?.toggleC?.observe(viewLifecycleOwner, Observer { updateReddotState() })
        viewModel?.multiAudioSeatType?.observe(viewLifecycleOwner, Observer { seatType -> updateMultiAudioSeatType(seatType) })

        // A stored share-to-Twitter flag is reset when Twitter is not available, so the checkbox
        // never starts checked without a usable link.
        viewModel?.shareToTwitterSetting?.let {
            if (it.getCachedValue()) {
                LineCastApp.getPlayerManager()
                if (!SnsUtil.isAvailable(SnsType.TWITTER)) {
                    viewModel?.shareToTwitterSetting?.cachedValue = false
                }
            }
        }

        // The test recording button is made visible only here, and only when the verify info
        // carries a test stream setting; otherwise it keeps the visibility from the layout.
        val testStreamSetting = viewModel?.onAirVerifyInfo?.testStreamSetting
        if (testStreamSetting != null) {
            requireView().findViewById<TextView>(ViewIds.btn_test_recording).visibility = View.VISIBLE
        }

        // Renders the current values directly instead of waiting for the observers' first
        // delivery.
        updateShareViews()
        updateSelectedCategory(viewModel?.category?.value)
        updateAccessPolicy(viewModel?.effectiveAccessPolicy?.value)
        updateLiveOnly(viewModel?.effectiveLiveOnly?.value)
        updateMultiAudioSeatType(viewModel?.multiAudioSeatType?.value)
    }

    /**
     * Maps the seat type back to its radio button. Null and SEAT_TYPE_1 both select the first
     * button, and check is called only when the selection differs.
     */
    private fun updateMultiAudioSeatType(seatType: MultiAudioSeatType?) {
        @IdRes val checkedId = when (seatType) {
            MultiAudioSeatType.SEAT_TYPE_2 -> R.id.multiGuestSeatType2
            MultiAudioSeatType.SEAT_TYPE_3 -> R.id.multiGuestSeatType3
            else -> R.id.multiGuestSeatType1
        }
        if ((requireView().findViewById<RadioGroup>(ViewIds.multiGuestSeatTypeGroup)).checkedRadioButtonId != checkedId) {
            requireView().findViewById<RadioGroup>(ViewIds.multiGuestSeatTypeGroup).check(checkedId)
        }
    }

    /**
     * Picks the cover in priority order: the earlier image from obsInfo at CoverM size, then the
     * URI stored in pendingStreamId, then the session profile image. With none of these, the
     * add-image placeholder stays. No source is saved back, since saveImage is false.
     */
    private fun initCoverImage() {
        val lastCoverImageInfo = viewModel?.obsInfo
        if (lastCoverImageInfo != null) {
            Logger.log(TAG, "initCoverImage(lastCoverImageInfo)" + lastCoverImageInfo.toString())
            val prevCoverUri = ImageSize.CoverM.toUrl(lastCoverImageInfo.imageUrl)
            setCoverImage(prevCoverUri, false)
            return
        }

        val previousCoverImage = viewModel?.pendingStreamId ?: ""
        if (!TextUtils.isEmpty(previousCoverImage)) {
            Logger.log(TAG, "initCoverImage(previousCoverImage)$previousCoverImage")
            setCoverImage(previousCoverImage, false)
            return
        }

        val profileImageUrl = LineCastApp.getSession().profileImageUrl
        if (!TextUtils.isEmpty(profileImageUrl)) {
            Logger.log(TAG, "initCoverImage(profileImage)$profileImageUrl")
            setCoverImage(profileImageUrl, false)
            return
        }

        Logger.log(TAG, "initCoverImage(empty)")
    }

    /**
     * Mirrors the soft keyboard into title editing: showing it opens edit mode, and hiding it
     * commits and closes the title if the edit field is on screen. Events are ignored while the
     * pledge register screen is up, and repeats of the last state are dropped.
     */
    fun onKeyboardEvent(event: KeyboardDetector.SoftKeyboardState) {
        if (isPledgeRegisterFragmentShowing) {
            return
        }

        if (event.showing == lastKeyBoardIsShowing) {
            return
        }
        lastKeyBoardIsShowing = event.showing
        if (event.showing) {
            requireView().findViewById<EditText>(ViewIds.cast_title_edit_txt).setCursorVisible(true)
            setEditMode(true)
        } else {
            requireView().findViewById<EditText>(ViewIds.cast_title_edit_txt).setCursorVisible(false)
            // The commit is skipped when the edit field is already hidden, for example after Done
            // has already committed it.
            if (requireView().findViewById<EditText>(ViewIds.cast_title_edit_txt).getVisibility() == View.VISIBLE) {
                syncAndGetTitle()
                setEditMode(false)
            }
        }
    }

    val isCategoryShowing: Boolean
        get() = categoryFragment.isCategoryShowing()

    /**
     * True while a pledge register fragment is attached to this fragment's child manager.
     */
    val isPledgeRegisterFragmentShowing: Boolean
        get() = PledgeRegisterFragment.getCurrent(childFragmentManager) != null

    /**
     * Back handling for the host. It closes the category picker first, otherwise the pledge
     * register screen, and returns true when it consumed the press; false leaves back to the host.
     */
    fun processOnBack(): Boolean {
        if (isCategoryShowing) {
            categoryFragment.hideCategoryLayout()
            return true
        }

        if (isPledgeRegisterFragmentShowing) {
            closePledgeRegisterFragment()
            return true
        }

        return false
    }

    /**
     * Reopens the keyboard where it belongs: inside the pledge register screen if one is present,
     * otherwise in the title editor.
     */
    fun restoreKeyboard() {
        Logger.log(TAG, "restoreKeyboard()")
        val pledgeRegisterFragment = PledgeRegisterFragment.getCurrent(childFragmentManager) as? PledgeRegisterFragment
        if (pledgeRegisterFragment != null) {
            pledgeRegisterFragment.restoreKeyboard()
        } else {
            setEditMode(true)
        }
    }

    /**
     * The order VIDEO, AUDIO, MULTI_AUDIO fixes the page positions 0, 1 and 2 that the index below
     * and updateLiveMode's label updates rely on. For example, a stored MULTI_AUDIO selects page
     * 2, and a null mode selects page 0.
     */
    private fun initLiveMode() {
        val modes = ArrayList<LiveMode>()
        modes.add(LiveMode.VIDEO)
        modes.add(LiveMode.AUDIO)
        modes.add(LiveMode.MULTI_AUDIO)

        // The cast is needed because the adapter is typed for Any.
        modeViewPagerAdapter.setItems(modes as Collection<Any>)
        val viewPager = requireView().findViewById<ClipViewPager>(ViewIds.mode_icon_viewpager)
        val index = when (viewModel?.liveMode?.value) {
            LiveMode.AUDIO -> 1
            LiveMode.MULTI_AUDIO -> 2
            else -> 0
        }
        viewPager.currentItem = index
        // Applies the current mode now that the pager has its items, so the selected page label
        // and the mode-dependent controls are set.
        updateLiveMode()
    }

    /**
     * Moves the mode pager one page toward the left edge of the screen: in RTL that is the next
     * index, otherwise the previous one, clamped to 0..count-1. For example, in LTR at page 0 this
     * gives max(-1, 0) = 0, so nothing changes. Flings are ignored while recording.
     */
    fun flingToLeft() {
        val isRecording = viewModel?.isRecordingOn?.value
        if (isRecording == true) {
            return
        }
        val pager = requireView().findViewById<ClipViewPager>(ViewIds.mode_icon_viewpager)

        if (pager.visibility != View.VISIBLE) { // 비활성화 상태에서 swipe 대응
            return
        }
        val oldIndex = pager.currentItem
        val newIndex: Int
        if (ViewLayoutUtils.isViewRtl(pager)) {
            newIndex = Math.min(oldIndex + 1, modeViewPagerAdapter.count - 1)
        } else {
            newIndex = Math.max(oldIndex - 1, 0)
        }

        if (oldIndex != newIndex) {
            pager.currentItem = newIndex
        }
    }

    /**
     * Mirror of flingToLeft. For example, in LTR at page 2 of 3 this gives min(3, 2) = 2, so the
     * pager stays put; in RTL it steps back toward 0.
     */
    fun flingToRight() {
        val isRecording = viewModel?.isRecordingOn?.value
        if (isRecording == true) {
            return
        }

        val pager = requireView().findViewById<ClipViewPager>(ViewIds.mode_icon_viewpager)

        if (pager.visibility != View.VISIBLE) { // 비활성화 상태에서 swipe 대응
            return
        }

        val oldIndex = pager.currentItem
        val newIndex: Int
        if (ViewLayoutUtils.isViewRtl(pager)) {
            newIndex = Math.max(oldIndex - 1, 0)
        } else {
            newIndex = Math.min(oldIndex + 1, modeViewPagerAdapter.count - 1)
        }
        if (oldIndex != newIndex) {
            pager.currentItem = newIndex
        }
    }

    /**
     * Applies the current live mode. Both audio modes hide the sticker and filter buttons, with
     * INVISIBLE keeping their space. The matching page label is marked selected, and
     * chooseAudioMode gets true only for AUDIO; a null mode is treated like VIDEO.
     */
    private fun updateLiveMode() {
        val mode = viewModel?.liveMode?.value
        when (mode) {
            LiveMode.AUDIO -> {
                requireView().findViewById<FrameLayout>(ViewIds.btn_face_frame).setVisibility(View.INVISIBLE)
                requireView().findViewById<ImageView>(ViewIds.btn_filter).setVisibility(View.INVISIBLE)
                updateViewPagerTextColor(0, false)
                updateViewPagerTextColor(1, true)
                updateViewPagerTextColor(2, false)
                categoryFragment.chooseAudioMode(true)
            }

            LiveMode.MULTI_AUDIO -> {
                requireView().findViewById<FrameLayout>(ViewIds.btn_face_frame).setVisibility(View.INVISIBLE)
                requireView().findViewById<ImageView>(ViewIds.btn_filter).setVisibility(View.INVISIBLE)
                updateViewPagerTextColor(0, false)
                updateViewPagerTextColor(1, false)
                updateViewPagerTextColor(2, true)
                categoryFragment.chooseAudioMode(false)
            }

            else -> {
                requireView().findViewById<FrameLayout>(ViewIds.btn_face_frame).setVisibility(View.VISIBLE)
                requireView().findViewById<ImageView>(ViewIds.btn_filter).setVisibility(View.VISIBLE)
                updateViewPagerTextColor(0, true)
                updateViewPagerTextColor(1, false)
                updateViewPagerTextColor(2, false)
                categoryFragment.chooseAudioMode(false)
            }
        }

        // Multi-guest audio disables the access policy, archiving and test recording controls and
        // hides the test button at alpha 0. It also shows the seat type panel and its menu dot.
        // Every other mode reverses this.
        if (mode != LiveMode.MULTI_AUDIO) {
            requireView().findViewById<TextView>(ViewIds.access_policy_btn).isEnabled = true
            requireView().findViewById<TextView>(ViewIds.archive_switch_view).isEnabled = true
            requireView().findViewById<TextView>(ViewIds.btn_test_recording).isEnabled = true
            requireView().findViewById<TextView>(ViewIds.btn_test_recording).alpha = 1f

            requireView().findViewById<CardView>(ViewIds.multiAudioHeaderMenuDot).visibility = View.GONE
            requireView().findViewById<ConstraintLayout>(ViewIds.multiGuestSeatTypeSelectionPanel).visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(ViewIds.access_policy_btn).isEnabled = false
            requireView().findViewById<TextView>(ViewIds.archive_switch_view).isEnabled = false
            requireView().findViewById<TextView>(ViewIds.btn_test_recording).isEnabled = false
            requireView().findViewById<TextView>(ViewIds.btn_test_recording).alpha = 0.0f

            requireView().findViewById<CardView>(ViewIds.multiAudioHeaderMenuDot).visibility = View.VISIBLE
            requireView().findViewById<ConstraintLayout>(ViewIds.multiGuestSeatTypeSelectionPanel).visibility = View.VISIBLE
        }

    }

    /**
     * Marks one page's mode label as selected or not. Pages whose view the adapter cannot return,
     * or that lack a mode_value text, are skipped.
     */
    private fun updateViewPagerTextColor(position: Int, selected: Boolean) {
        val itemView = modeViewPagerAdapter.getViewAt(position) ?: return
        val textView = itemView.findViewById<TextView>(R.id.mode_value)
        if (textView != null) {
            textView.isSelected = selected
        }
    }

    /**
     * The category picker does not open while the pledge register screen is attached.
     */
    private fun onSelectCategoryClick() {
        if (PledgeRegisterFragment.getCurrent(childFragmentManager) != null) {
            return
        }

        categoryFragment.showCategoryLayout()
    }

    /**
     * Shows the new icon while either toggle is on; missing values count as off.
     */
    private fun updateReddotState() {
        val toggleBOn = viewModel?.liveModeController?.toggleB?.value ?: false
        val toggleCOn = viewModel?.liveModeController?.toggleC?.value ?: false
        if (toggleBOn || toggleCOn) {
            requireView().findViewById<ImageView>(ViewIds.new_icon).visibility = View.VISIBLE
        } else {
            requireView().findViewById<ImageView>(ViewIds.new_icon).visibility = View.GONE
        }
    }

    /**
     * Lets the host enable or block the filter, sticker and shutter buttons together.
     */
    fun setBottomMenuButtonClickable(clickable: Boolean) {
        requireView().findViewById<ImageView>(ViewIds.btn_filter).isClickable = clickable
        requireView().findViewById<FrameLayout>(ViewIds.btn_face_frame).isClickable = clickable
        requireView().findViewById<Button>(ViewIds.btn_shutter).isClickable = clickable
    }

    private val pledgeLayoutBottom: Int
        get() {
            val pledgeContainerRect = Rect()
            requireView().findViewById<FrameLayout>(ViewIds.pledge_container).getGlobalVisibleRect(pledgeContainerRect)
            return pledgeContainerRect.bottom
        }

    /**
     * Swaps between the display title and its edit field. Entering edit mode copies the text
     * without its span into the field, puts the cursor at the end, focuses the field and shows the
     * keyboard. Leaving saves nothing, so callers run syncAndGetTitle first when the edit should
     * be kept.
     */
    fun setEditMode(editable: Boolean) {
        if (editable) {
            requireView().findViewById<ImageSpanTextView>(ViewIds.cast_title_txt).visibility = View.GONE
            requireView().findViewById<EditText>(ViewIds.cast_title_edit_txt).setText(requireView().findViewById<ImageSpanTextView>(ViewIds.cast_title_txt).getTextWithoutSpan())
            requireView().findViewById<EditText>(ViewIds.cast_title_edit_txt).visibility = View.VISIBLE
            requireView().findViewById<EditText>(ViewIds.cast_title_edit_txt).setSelection(requireView().findViewById<EditText>(ViewIds.cast_title_edit_txt).length())
            requireView().findViewById<EditText>(ViewIds.cast_title_edit_txt).requestFocus()
            KeyboardUtils.showKeyboardForView(activity, requireView().findViewById<EditText>(ViewIds.cast_title_edit_txt))
        } else {
            KeyboardUtils.hideKeyboard(activity)
            requireView().findViewById<EditText>(ViewIds.cast_title_edit_txt).visibility = View.GONE
            requireView().findViewById<ImageSpanTextView>(ViewIds.cast_title_txt).visibility = View.VISIBLE
            requireView().findViewById<ImageSpanTextView>(ViewIds.cast_title_txt).requestFocus()
        }
    }

    /**
     * Uses INVISIBLE so the panel keeps its layout space while hidden.
     */
    fun setVisible(visible: Boolean) {
        requireView().findViewById<LinearLayout>(ViewIds.parent_lay).setVisibility(if (visible) View.VISIBLE else View.INVISIBLE)
    }

    /**
     * Commits the edit field to the display title and returns the trimmed text. Blank input clears
     * the display and returns an empty string. Text equal to the display text without its span is
     * returned untouched. Anything else replaces the display text and re-appends the default span.
     * For example, "  Night talk " is stored as "Night talk".
     */
    fun syncAndGetTitle(): String {
        val editTitle = requireView().findViewById<EditText>(ViewIds.cast_title_edit_txt).text.toString().trim()
        val txtTitle = requireView().findViewById<ImageSpanTextView>(ViewIds.cast_title_txt).getTextWithoutSpan().toString()
        if (TextUtils.isEmpty(editTitle)) {
            requireView().findViewById<ImageSpanTextView>(ViewIds.cast_title_txt).text = ""
            return ""
        }
        if (editTitle == txtTitle) {
            return editTitle
        }
        Logger.log(TAG, "checkAndSaveTitle:$editTitle")
        requireView().findViewById<ImageSpanTextView>(ViewIds.cast_title_txt).text = editTitle
        requireView().findViewById<ImageSpanTextView>(ViewIds.cast_title_txt).appendDefaultSpan()
        return editTitle
    }

    /**
     * A null category shows the default "+ " label in white on the normal background; a chosen one
     * shows its name in black on the checked background.
     */
    private fun updateSelectedCategory(category: Category?) {
        val textContent = category?.name ?: categoryDefaultText

        @ColorRes val textColor = if (category == null) R.color.white else R.color.black
        @DrawableRes val background = if (category == null) R.drawable.live_btn_bg_category_normal else R.drawable.live_btn_bg_category_check_normal
        (requireView().findViewById<ToggleButtonCompat>(ViewIds.category_selector_btn)).let {
            // Setting text, textOff and textOn to the same label keeps the toggle's check state
            // from swapping the caption.
            it.text = textContent
            it.textOff = textContent
            it.textOn = textContent
            it.setTextColor(ResourcesCompat.getColor(it.resources, textColor, activity?.theme))
            it.setBackgroundResource(background)
        }
    }

    /**
     * A null policy is treated as PUBLIC. Private streams hide the Twitter checkbox and the
     * archive switch. In MULTI_AUDIO the end icon is 0, which leaves no drawable beside the
     * disabled button.
     */
    private fun updateAccessPolicy(accessPolicy: AccessPolicy?) {
        val safeAccessPolicy = accessPolicy ?: AccessPolicy.PUBLIC
        @DrawableRes val dropdownIcon = when (viewModel?.liveMode?.value) {
            LiveMode.MULTI_AUDIO -> 0
            else -> R.drawable.img_recorder_settings_arrow_down
        }
        if (safeAccessPolicy == AccessPolicy.PUBLIC) {
            val public = getString(R.string.liveglobal_startstream_option_public)
            setStreamType(R.drawable.img_recorder_setting_public, dropdownIcon, public)
            (requireView().findViewById<CheckBox>(ViewIds.twitter_btn)).visibility = View.VISIBLE
            (requireView().findViewById<TextView>(ViewIds.archive_switch_view)).visibility = View.VISIBLE
        } else {
            val private_str = getString(R.string.liveglobal_startstream_option_private)
            setStreamType(R.drawable.img_recorder_setting_private, dropdownIcon, private_str)
            (requireView().findViewById<CheckBox>(ViewIds.twitter_btn)).visibility = View.GONE
            (requireView().findViewById<TextView>(ViewIds.archive_switch_view)).visibility = View.GONE
        }
    }

    /**
     * A null flag counts as archiving on. As in updateAccessPolicy, the drop-down arrow is left
     * out for MULTI_AUDIO.
     */
    private fun updateLiveOnly(liveOnly: Boolean?) {
        val safeLiveOnly = liveOnly ?: false
        val liveMode = viewModel?.liveMode?.value
        val dropdownIcon = if (liveMode === LiveMode.MULTI_AUDIO) 0 else R.drawable.img_recorder_settings_arrow_down

        if (safeLiveOnly) {
            setArchivingStatus(R.drawable.img_recorder_setting_archive_off, dropdownIcon, R.string.liveglobal_startstream_option_dontarchive)
        } else {
            setArchivingStatus(R.drawable.img_recorder_setting_archive_on, dropdownIcon, R.string.liveglobal_startstream_option_archive)
        }
    }

    /**
     * The checkbox has already toggled when this runs, so isChecked is the state the user asked
     * for.
     */
    private fun onClickTwitterButton() {
        KeyboardUtils.hideKeyboard(activity)
        val isChecked = requireView().findViewById<CheckBox>(ViewIds.twitter_btn).isChecked
        if (isChecked) {
            LineCastApp.getPlayerManager()
            // Checking without an available Twitter link reverts the box and disables it until the
            // user answers the prompt. Confirming starts the login, whose result comes back to
            // onActivityResult under REQUEST_AUTH_SERVICE_TWITTER; cancelling only re-enables the
            // box.
            if (!SnsUtil.isAvailable(SnsType.TWITTER)) {
                requireView().findViewById<CheckBox>(ViewIds.twitter_btn).isChecked = false
                requireView().findViewById<CheckBox>(ViewIds.twitter_btn).isEnabled = false

                UiUtil.askOkCancelWithButtons(
                        context,
                        getString(R.string.liveglobal_mustlinktwitterpopup_desc_linktopost),
                        object : LabeledRunnable(R.string.info_autopost_fb_connect_confirm) {
                            override fun run() {
                                requireView().findViewById<CheckBox>(ViewIds.twitter_btn).isEnabled = true
                                startActivityForResult(
                                        TwitterLoginActivity.createDefaultIntent(activity),
                                        REQUEST_AUTH_SERVICE_TWITTER)
                            }
                        },
                        object : LabeledRunnable(R.string.info_autopost_fb_connect_cancel) {
                            override fun run() {
                                requireView().findViewById<CheckBox>(ViewIds.twitter_btn).isEnabled = true
                            }
                        })

                return
            }
        }

        // Unchecking, or checking while Twitter is available, stores the choice and redraws the
        // checkbox and notice.
        viewModel?.shareToTwitterSetting?.cachedValue = isChecked
        updateShareViews()
        updateShareMessage()
    }

    /**
     * The checkbox always follows the stored setting, with null counting as off.
     */
    private fun updateShareViews() {
        requireView().findViewById<CheckBox>(ViewIds.twitter_btn).isChecked = viewModel?.shareToTwitterSetting?.getCachedValue() ?: false
    }

    /**
     * Shows the Twitter on or off notice under the share controls, resetting the anchor margins in
     * dp each time. On the first reveal, both views are made visible at alpha 0 before
     * ViewUtil.fadeIn runs on them.
     */
    private fun updateShareMessage() {
        val shareToTwitter = viewModel?.shareToTwitterSetting?.getCachedValue() ?: false

        val lp = requireView().findViewById<ImageView>(ViewIds.notice_anchor).layoutParams as ViewGroup.MarginLayoutParams
        lp.leftMargin = DisplayUtil.dpToPx(23.5f)
        lp.rightMargin = DisplayUtil.dpToPx(23.5f)
        lp.marginStart = DisplayUtil.dpToPx(23.5f)
        lp.marginEnd = DisplayUtil.dpToPx(23.5f)
        lp.topMargin = DisplayUtil.dpToPx(5f)
        requireView().findViewById<ImageView>(ViewIds.notice_anchor).layoutParams = lp

        requireView().findViewById<TextView>(ViewIds.share_message).setText(if (shareToTwitter)
            R.string.liveglobal_startstream_option_twitteron
        else
            R.string.liveglobal_startstream_option_twitteroff)

        if (requireView().findViewById<TextView>(ViewIds.share_message).visibility != View.VISIBLE &&
                requireView().findViewById<ImageView>(ViewIds.notice_anchor).visibility != View.VISIBLE) {
            requireView().findViewById<ImageView>(ViewIds.notice_anchor).alpha = 0f
            requireView().findViewById<TextView>(ViewIds.share_message).alpha = 0f
            requireView().findViewById<ImageView>(ViewIds.notice_anchor).visibility = View.VISIBLE
            requireView().findViewById<TextView>(ViewIds.share_message).visibility = View.VISIBLE
        }

        ViewUtil.fadeIn(requireView().findViewById<ImageView>(ViewIds.notice_anchor))
        ViewUtil.fadeIn(requireView().findViewById<TextView>(ViewIds.share_message))
    }

    // Uses the content's size as the image cache signature
    private fun getStringSignature(imageUri: Uri): com.bumptech.glide.signature.StringSignature {
        // Non-content URIs, such as web or file addresses, keep an empty version string.
        var version = ""

        val scheme = imageUri.scheme
        if (ContentResolver.SCHEME_CONTENT == scheme) {
            var cursor: Cursor? = null
            try {
                // Requires an attached fragment, since activity!! throws otherwise.
                cursor = activity!!.contentResolver.query(imageUri, null, null, null, null)
                if (cursor != null && cursor.moveToFirst()) {
                    val columnIndex = cursor.getColumnIndex(MediaStore.MediaColumns.SIZE)
                    // Providers without a size column leave the version empty.
                    if (columnIndex != -1) {
                        version = cursor.getString(columnIndex)
                    }
                }
            } finally {
                // The cursor is closed even when the query or the read throws.
                cursor?.close()
            }
        }

        return com.bumptech.glide.signature.StringSignature(version)
    }

    /**
     * Offers the take-photo, library and cancel options, with at most one dialog open at a time.
     */
    private fun showCoverImageOptionDialog() {
        if (coverImageOptionDialog != null) {
            return
        }

        val dialog = UiUtil.showOptionDialog(
                context,
                CoverImageOptionItem(R.string.info_edit_cover_edit_take),
                CoverImageOptionItem(R.string.info_edit_cover_edit_library),
                CoverImageOptionItem(R.string.preview_edit_cover_edit_cancel)
        )
        dialog.setOnDismissListener { coverImageOptionDialog = null }
        coverImageOptionDialog = dialog
    }

    /**
     * Replaces the add-image placeholder with the photo layout and loads uri into it, keyed by
     * getStringSignature. Only saveImage true, used for crop results, stores the URI in
     * pendingStreamId, which initCoverImage reads later.
     */
    private fun setCoverImage(uri: String, saveImage: Boolean) {
        requireView().findViewById<TextView>(ViewIds.add_bnt_img_lay).visibility = View.GONE
        requireView().findViewById<RoundedCornerLayout>(ViewIds.photo_img_lay).visibility = View.VISIBLE
        ImageLoader.load(uri, getStringSignature(Uri.parse(uri)), requireView().findViewById<ImageView>(ViewIds.photo_img))
        if (saveImage) {
            viewModel?.pendingStreamId = uri
        }
    }

    /**
     * An icon argument of 0 leaves that side without a drawable.
     */
    private fun setStreamType(@DrawableRes startIcon: Int, @DrawableRes endIcon: Int, text: String) {
        requireView().findViewById<TextView>(ViewIds.access_policy_btn).setCompoundDrawablesRelativeWithIntrinsicBounds(startIcon, 0, endIcon, 0)
        requireView().findViewById<TextView>(ViewIds.access_policy_btn).setText(text)
    }

    private fun setArchivingStatus(@DrawableRes startIcon: Int, @DrawableRes endIcon: Int, @StringRes text: Int) {
        requireView().findViewById<TextView>(ViewIds.archive_switch_view).setCompoundDrawablesRelativeWithIntrinsicBounds(startIcon, 0, endIcon, 0)
        requireView().findViewById<TextView>(ViewIds.archive_switch_view).setText(text)
    }

    private fun showStreamTypeMenu() {
        showStreamSettingDialog(0)
    }

    private fun showArchivingStatusMenu() {
        showStreamSettingDialog(1)
    }

    private fun isStreamSettingDialogShowing(): Boolean {
        val fragment = childFragmentManager.findFragmentByTag(DIALOG_STREAM_SETTING) as? DialogFragment
        if (fragment != null) {
            return fragment.showsDialog
        }

        return false
    }

    /**
     * Dismisses only when the tagged fragment is shown as a dialog.
     */
    private fun dismissStreamSettingDialog() {
        val dialog = childFragmentManager.findFragmentByTag(DIALOG_STREAM_SETTING) as? DialogFragment
        if (dialog != null && dialog.showsDialog) {
            dialog.dismiss()
        }
    }

    /**
     * typeFlags is 0 from showStreamTypeMenu and 1 from showArchivingStatusMenu, and the tag check
     * allows only one dialog at a time. The dialog starts with the current values: isPrivate is
     * true only for PRIVATE, and archiving counts as on when liveOnly is null.
     * commitAllowingStateLoss lets the add go through even after state has been saved.
     */
    private fun showStreamSettingDialog(typeFlags: Int) {
        if (childFragmentManager.findFragmentByTag(DIALOG_STREAM_SETTING) != null) {
            return
        }
        val isPrivate = viewModel?.effectiveAccessPolicy?.value == AccessPolicy.PRIVATE
        val isArchiveOn = !(viewModel?.effectiveLiveOnly?.value ?: false)
        val dialog = StreamSettingDialog.newInstance(typeFlags, isPrivate, isArchiveOn)
        dialog.setListener(streamSettingOnSelectedListener)
        childFragmentManager.beginTransaction().add(dialog, DIALOG_STREAM_SETTING).commitAllowingStateLoss()
    }

    /**
     * Writes the user's choices back to the view model; archiving on means liveOnly false, and off
     * means true. The buttons are redrawn by the observers registered in initViewMode when the
     * effective values change.
     */
    private val streamSettingOnSelectedListener = object : StreamSettingDialog.StreamSettingListener {
        override fun onPublicStreamTypeSelected() {
            viewModel?.setAccessPolicy(AccessPolicy.PUBLIC)
        }

        override fun onPrivateStreamTypeSelected() {
            viewModel?.setAccessPolicy(AccessPolicy.PRIVATE)
            LineCastApp.getConfig().show(getString(R.string.liveglobal_startstream_toast_privaterequiresinvite), Toast.LENGTH_SHORT, Gravity.CENTER)
        }

        override fun onArchivingOnSelected() {
            viewModel?.setLiveOnly(false)
        }

        override fun onArchivingOffSelected() {
            viewModel?.setLiveOnly(true)
        }
    }

    /**
     * Show hides the main panel behind the category area and Hide restores it; selecting or
     * clearing a category writes it to the view model.
     */
    @Subscribe
    fun onCategoryFragmentEvent(event: BroadCastingCategoryFragment.FragmentEvent) {
        Logger.log(TAG, "onCategoryFragmentEvent: " + event.toString())

        when (event.type) {
            BroadCastingCategoryFragment.FragmentEvent.EventType.Show -> onShowChildFragment(requireView().findViewById<FrameLayout>(ViewIds.container_category_area))
            BroadCastingCategoryFragment.FragmentEvent.EventType.Hide -> onHideChildFragment(requireView().findViewById<FrameLayout>(ViewIds.container_category_area))
            BroadCastingCategoryFragment.FragmentEvent.EventType.SelectCategory -> viewModel?.setCategory(event.category)
            BroadCastingCategoryFragment.FragmentEvent.EventType.DeSelectCategory -> viewModel?.setCategory(null)
        }
    }

    /**
     * Hides the keyboard, shows the child's container and hides the main panel while keeping its
     * space.
     */
    private fun onShowChildFragment(container: View) {
        KeyboardUtils.hideKeyboard(activity)
        container.visibility = View.VISIBLE

        requireView().findViewById<LinearLayout>(ViewIds.parent_lay).visibility = View.INVISIBLE
    }

    /**
     * Hides the child's container and brings the main panel back with a fade-in animation.
     */
    private fun onHideChildFragment(container: View) {
        container.visibility = View.INVISIBLE

        val anim = AnimationUtils.loadAnimation(context, R.anim.broadcasting_overlay_fade_in_anim)
        requireView().findViewById<LinearLayout>(ViewIds.parent_lay).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(ViewIds.parent_lay).animation = anim
    }

    /**
     * Ignored while the category picker is open. Register clicks pass through FastClickGuard, so a
     * quick double tap opens only one page.
     */
    @Subscribe
    fun onMissionSelectFragmentEvent(event: OngoingSelectionFragment.FragmentEvent) {
        Logger.log(TAG, "onMissionSelectFragmentEvent: " + event.toString())

        if (isCategoryShowing) {
            return
        }

        when (event.type) {
            OngoingSelectionFragment.FragmentEvent.FragmentEventType.ClickRegisterPledge -> {
                if (FastClickGuard.isFastClick()) {
                    return
                }
                showPledgeRegisterFragment()
            }

            OngoingSelectionFragment.FragmentEvent.FragmentEventType.ClickRegisterEvent -> {
                if (FastClickGuard.isFastClick()) {
                    return
                }
                showEventListPage()
            }

            OngoingSelectionFragment.FragmentEvent.FragmentEventType.ClickRankingEventItem -> {
                // event.item must be a RankingEventInfoView here; the cast throws otherwise.
                showEventDetailPage(event.item as RankingEventInfoView)
            }

            OngoingSelectionFragment.FragmentEvent.FragmentEventType.LongClickRankingEventItem -> {
                val me = StreamerTinyView(
                        LineCastApp.getSession().userId,
                        LineCastApp.getSession().userName,
                        LineCastApp.getSession().profileImageUrl,
                        "",
                        0,
                        0,
                        Gender.NONE,
                        "",
                        EquipItemView(0, 0, 0),
                        0,
                        false,
                        10,
                        StreamerType.PERSONAL,
                        "",
                        ""
                )
                (event.item as RankingEventInfoView).eventInfo
            }

            OngoingSelectionFragment.FragmentEvent.FragmentEventType.PledgeItemSelectionChanged -> {
                // A missing or non-pledge item sets cachedTimestamp to null.
                val pledgeInfo = event.item as? PledgeInfoView
                viewModel?.cachedTimestamp = pledgeInfo?.pledgeId
            }
            else -> {
            }
        }
    }

    /**
     * Only Close is acted on, and it closes the pledge register screen.
     */
    @Subscribe
    fun onMissionRegisterFragmentEvent(event: PledgeRegisterFragment.PledgeEvent) {
        when (event.type) {
            PledgeRegisterFragment.PledgeEvent.PledgeEventType.Close -> closePledgeRegisterFragment()
            else -> {
            }
        }
    }

    /**
     * The container is shown before the fragment is added into it.
     */
    private fun showPledgeRegisterFragment() {
        onShowChildFragment(requireView().findViewById<FrameLayout>(ViewIds.container_pledge_area))
        PledgeRegisterFragment.show(childFragmentManager, R.id.container_pledge_area)
    }

    /**
     * The fragment is removed before its container is hidden and the main panel returns.
     */
    private fun closePledgeRegisterFragment() {
        PledgeRegisterFragment.close(childFragmentManager)
        onHideChildFragment(requireView().findViewById<FrameLayout>(ViewIds.container_pledge_area))
    }

    private fun showEventListPage() {
        PageNavigator.openRankingEventList(activity)
    }

    /**
     * Opens the detail page for the event's id on behalf of the session user.
     */
    private fun showEventDetailPage(rankingEventInfoView: RankingEventInfoView) {
        PageNavigator.openRankingEvent(activity, LineCastApp.getSession().userId, rankingEventInfoView.eventInfo.id)
    }

    /**
     * Posted on the default EventBus for other subscribers. From its buttons this fragment posts
     * GoBack, StartTestRecording, Start, Sticker and Filter, and it subscribes to none of these
     * values itself.
     */
    enum class PreviewAction {
        GoBack,
        ShowYukiDebug,
        StartTestRecording,
        Start,
        Sticker,
        Filter,
        AudioMode,
        VideoMode,
        MultiGuestMode
    }

    /**
     * Option row in the cover dialog, keyed by its label resource. The take and library rows log a
     * query item, then start a crop picker that writes to a fresh thumbnail URI. Any other label,
     * such as cancel, does nothing here.
     */
    private inner class CoverImageOptionItem(@StringRes private val nameResId: Int) : LabeledRunnable(nameResId) {
        override fun run() {
            if (nameResId == R.string.info_edit_cover_edit_take) {
                val intent = CropImagePickupActivity.createCaptureIntent(requireActivity(), resolveThumbnailUri(), true)
                EventBus.getDefault().post(QueryItem("CoverImage_Select", "Camera", null))
                startActivityForResult(intent, REQUEST_CROP)
            } else if (nameResId == R.string.info_edit_cover_edit_library) {
                val intent = CropImagePickupActivity.createPickIntent(requireActivity(), resolveThumbnailUri(), true)
                EventBus.getDefault().post(QueryItem("CoverImage_Select", "Photo", null))
                startActivityForResult(intent, REQUEST_CROP)
            }
        }

        /**
         * Uses the export image file, or a file in the external cache when creating that fails.
         * Any old copy is deleted, so the picker gets a path with no leftover image.
         */
        private fun resolveThumbnailUri(): Uri {
            val pendingFile: File = try {
                ExportFileUtils.createExportImageFile(activity, PENDING_IMAGE_FILE)
            } catch (e: IOException) {
                File(activity?.externalCacheDir, PENDING_IMAGE_FILE)
            }

            if (pendingFile.exists()) {
                pendingFile.delete()
            }

            return ExportFileUtils.getExportUri(activity, pendingFile)
        }
    }

    companion object {
        var TAG = BroadCastingPreviewFragment::class.java.simpleName

        /**
         * Tag that initFragments uses to look up the category child fragment.
         */
        private val TAG_CATEGORY_FRAGMENT = "category_fragment"
        /**
         * Request codes that onActivityResult matches to tell Twitter linking apart from cover
         * cropping.
         */
        private val REQUEST_AUTH_SERVICE_TWITTER = 5
        private val REQUEST_CROP = 6
        /**
         * Tag for the stream setting dialog, used to find, guard and dismiss it.
         */
        private val DIALOG_STREAM_SETTING = "dialog_stream_setting"
        private val PENDING_IMAGE_FILE = "thumbnail.jpg"

        val BLOCK_PLAY_BUTTON_MSG = 101
    }
}
