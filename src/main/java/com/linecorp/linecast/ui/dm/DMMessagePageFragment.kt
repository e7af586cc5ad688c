/*
 * Runs a one-to-one message room: it creates a ChatListViewModel, binds it to the layout, and
 * turns the view model's LiveData results into AdapterItems held in one ItemListAdapter. Those
 * results are the first page, polled messages, older pages and send results. Sending text, an
 * image or a gift first appends a pending item to the adapter and then asks the view model to send
 * it. The send-result observer fills in the server message and moves the item into its place by
 * chatSn. The gift panel, the soft keyboard and the loading layout's height are coordinated
 * through showGiftContainer, pendingRefresh and keyboard events on EventBus. Polling is restarted
 * in onStart and stopped in onStop.
 */
package com.linecorp.linecast.ui.dm

import android.app.Activity
import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import android.util.Pair
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.linecorp.live.R
import com.linecorp.linecast.LineCastApp
import com.linecorp.linecast.apiclient.caller.BaseResponse
import com.linecorp.linecast.apiclient.callback.LifecycleObservedApiSubscriber
import com.linecorp.linecast.apiclient.p7model.BillingBalance
import com.linecorp.linecast.apiclient.p7model.BlockRequest
import com.linecorp.linecast.apiclient.p7model.DirectMessageView
import com.linecorp.linecast.apiclient.p7model.GiftView
import com.linecorp.linecast.apiclient.p7model.GiftViewBase
import com.linecorp.linecast.apiclient.p7model.ResultContainer
import com.linecorp.linecast.config2.GlobalConfigManager
import com.linecorp.linecast.databinding.DmRoomBinding
import com.linecorp.linecast.events.coin.CoinBalanceUpdatedEvent
import com.linecorp.linecast.messageboard.popup.MenuPopup
import com.linecorp.linecast.messageboard.popup.Popup
import com.linecorp.linecast.messageboard.task.CallbackTask
import com.linecorp.linecast.p7chat.BlockListManager
import com.linecorp.linecast.p7chat.ViewerBlockListManager
import com.linecorp.linecast.p7creator.pk.BroadcastNetworkChecker
import com.linecorp.linecast.ui.BackPressHandler
import com.linecorp.linecast.ui.PageNavigator
import com.linecorp.linecast.ui.common.LabeledRunnable
import com.linecorp.linecast.ui.common.UiUtil
import com.linecorp.linecast.ui.common.component.InterruptFrameLayout
import com.linecorp.linecast.ui.common.listing.itemview.GiftItemBinder
import com.linecorp.linecast.ui.common.message.AdapterItem
import com.linecorp.linecast.ui.common.message.ItemListAdapter
import com.linecorp.linecast.ui.dm.callback.ChatRoomClickListener
import com.linecorp.linecast.ui.dm.callback.ItemEventListener
import com.linecorp.linecast.ui.dm.callback.MenuListener
import com.linecorp.linecast.ui.dm.chat.DirectMessageItem
import com.linecorp.linecast.ui.dm.chat.DmPrivateGiftItem
import com.linecorp.linecast.ui.dm.chat.DmPrivateTextItem
import com.linecorp.linecast.ui.dm.chat.DmUnsupportedTextItem
import com.linecorp.linecast.ui.dm.chat.ExpiredMessageItem
import com.linecorp.linecast.ui.dm.chat.ImageChatItem
import com.linecorp.linecast.ui.dm.chat.LoadableItem
import com.linecorp.linecast.ui.dm.chat.MessageIdentity
import com.linecorp.linecast.ui.dm.chat.OfficialTextChatItem
import com.linecorp.linecast.ui.dm.chat.ProfileHeaderItem
import com.linecorp.linecast.ui.dm.chatlist.ActionBarViewState
import com.linecorp.linecast.ui.dm.chatlist.ChatListViewModel
import com.linecorp.linecast.ui.dm.chatlist.GiftViewModel
import com.linecorp.linecast.ui.dm.chatlist.UploadResult
import com.linecorp.linecast.ui.dm.repository.DirectMessageRepository
import com.linecorp.linecast.ui.dm.support.DateHeaderDecoration
import com.linecorp.linecast.ui.poll.windows.SingleLineInputFilter
import com.linecorp.linecast.ui.dm.support.KeyboardVisibilityListener
import com.linecorp.linecast.ui.dm.support.MessageSpacingDecoration
import com.linecorp.linecast.ui.userpage.vip.VipSubscriptionActivity
import com.linecorp.linecast.util.DisplayUtil
import com.linecorp.linecast.util.FragmentUtils
import com.linecorp.linecast.util.KeyboardDetector
import com.linecorp.linecast.util.KeyboardUtils
import com.linecorp.linecast.util.ViewLayoutUtils

import com.bumptech.glide.Glide
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget

import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import java.io.Serializable

/**
 * Implements the block listener and back-press handling, plus the click callbacks used by the
 * header, the input bar, the message items and the long-press menu, so all of them route back into
 * this fragment.
 */
class DMMessagePageFragment : Fragment(), BlockListManager.BlockListener, BackPressHandler,
    ChatRoomClickListener, ItemEventListener, MenuListener {

    /**
     * Built with a plain constructor in onCreateView rather than through ViewModelProviders, so
     * each new view gets a fresh instance; all room state, including the polling and keyboard
     * flags, lives in its LiveData and observable fields.
     */
    lateinit var chatListViewModel: ChatListViewModel
    lateinit var keyboardDetector: KeyboardDetector
    /**
     * Activity-scoped, so it is shared with the gift container fragment; its balance LiveData is
     * checked before a gift send and lowered locally after a successful one, both times inside
     * synchronized on the same LiveData object.
     */
    lateinit var dmGiftContainerViewModel: GiftViewModel

    internal var dataBinding: DmRoomBinding? = null
    /**
     * Created on the first gift tap and then reused, with its gift and labels overwritten for each
     * later tap.
     */
    private var dmPrivateGiftAnimationPreviewManager: GiftAnimationPreviewManager? = null
    /**
     * Set only in initAdapter and only when the list's layout manager is a LinearLayoutManager;
     * while null, the auto-scroll checks and the older-page trigger through it quietly do nothing.
     */
    internal var linearLayoutManager: LinearLayoutManager? = null
    private var reportDialog: Dialog? = null
    /**
     * The single adapter for the fragment's lifetime; the merge, reorder, insert-older and delete
     * logic below all work on its item positions.
     */
    private val adapter: ItemListAdapter = ItemListAdapter()
    /**
     * Holds the last long-press menu so it can be dismissed before a new one is built, when
     * refreshing turns false, and when one of its options is chosen.
     */
    internal var itemMenu: Popup? = null
    /**
     * Becomes true when the room's chat id equals the configured support user id and a gem benefit
     * config exists; updateBenefitNoti reads it to show the notice bar.
     */
    internal var isEnableCsBenefit = false
    /**
     * Set when a gift send starts and cleared on success or when a gift error is handled; while it
     * is true, further gift taps are ignored so only one purchase is in flight.
     */
    internal var isOngoingPurchase = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registers for block and unblock results; the listener is removed again in onDestroy.
        ViewerBlockListManager.getInstance().addListener(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dm_chat_fragment, container, false)
        // Registers the @Subscribe methods below for keyboard state, coin balance and gift click
        // events; unregistering happens in onDestroy.
        EventBus.getDefault().register(this)

        chatListViewModel = ChatListViewModel()
        // Each LiveData first gets a nested observer from ChatListViewModel bound to the view
        // model itself; the fragment adds its own observers on several of the same LiveData
        // further down, and both run on each emission.
        with(chatListViewModel) {
            chatId.observe(viewLifecycleOwner, ChatListViewModel.SearchQueryObserver(this))
            isBlocked.observe(viewLifecycleOwner, ChatListViewModel.StateObserver(this))
            messageListData.observe(viewLifecycleOwner, ChatListViewModel.ResultObserver(this))
            loadError.observe(viewLifecycleOwner, ChatListViewModel.ErrorObserver(this))
            pollResult.observe(viewLifecycleOwner, ChatListViewModel.ListIndexObserver(this))
            pollError.observe(viewLifecycleOwner, ChatListViewModel.PollObserver(this))
            olderMessages.observe(viewLifecycleOwner, ChatListViewModel.LoadMoreObserver(this))
            olderLoadError.observe(viewLifecycleOwner, ChatListViewModel.LoadErrorObserver(this))
        }
        // Needs the fragment to be attached, since activity is force-unwrapped to scope the shared
        // GiftViewModel.
        dmGiftContainerViewModel = ViewModelProviders.of(activity!!).get(GiftViewModel::class.java)
        dataBinding = DataBindingUtil.bind(view)
        dataBinding?.apply {
            setEventHandler(this@DMMessagePageFragment)
            setRoomViewModel(this@DMMessagePageFragment)
            setHeaderModel(chatListViewModel)
            // The input field also gets key and text listeners below, so send-state, Enter-to-send
            // and the filter all act on the same EditText.
            searchInput.filters = arrayOf<InputFilter>(SingleLineInputFilter())
            searchInput.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    // Enables sending for any non-empty text, including whitespace only;
                    // onClickSendTextButton trims later and drops the message if nothing is left.
                    chatListViewModel.canSend.set(s != null && s.isNotEmpty())
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                    // do nothing
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // do nothing
                }
            })
            searchInput.setOnKeyListener(object : View.OnKeyListener {
                override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
                    // Reacts only to the key-up of Enter, so one press sends once; the key-down
                    // and other keys return false and reach the field as usual.
                    if (event.action == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER) {
                        onClickSendTextButton(v)
                        return true
                    }
                    return false
                }
            })
            // Any touch that ends or is cancelled over the interrupt layout closes the gift panel
            // and the keyboard; other actions return early, and the listener does not consume the
            // event.
            interruptLayout.interruptTouchEventListener = (object : InterruptFrameLayout.TouchEventListener {
                override fun onInterceptTouch(event: MotionEvent?) {
                    when (event?.actionMasked) {
                        MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                            chatListViewModel.showGiftContainer.value = false
                            tryToHideKeyboard()
                        }
                        else -> return
                    }
                }
            })
        }
        // Is given the default EventBus, on which onKeyboardEvent listens for SoftKeyboardState;
        // it is started in onResume and stopped in onStop.
        keyboardDetector = KeyboardDetector(activity, true, EventBus.getDefault())
        chatListViewModel.pageState.showHeader.set(false)
        chatListViewModel.pageState.tintColor.set(ContextCompat.getColor(LineCastApp.getInstance(), R.color.white94))
        chatListViewModel.canSend.set(false)
        // The start value must be set, because several places read showGiftContainer.value with a
        // force-unwrap and would throw on null.
        chatListViewModel.showGiftContainer.value = false
        chatListViewModel.showGiftContainer.observe(viewLifecycleOwner, Observer {
            changeGiftContainerLayout(it)
        })

        initAdapter()

        // Also adds a KeyboardVisibilityListener to the loading layout, built from the activity
        // and the view model, so layout changes there report to the view model.
        dataBinding?.loadingLayout?.apply { addOnLayoutChangeListener(KeyboardVisibilityListener(getActivity()!!, chatListViewModel)) }

        // On each chat id, copies the block state from the block list manager and, for the support
        // account only, prepares the benefit notice text.
        chatListViewModel.chatId.observe(viewLifecycleOwner, Observer { chatId: String ->
            chatListViewModel.isBlocked.value = ViewerBlockListManager.getInstance().isBlocked(chatId)

            // A compareTo of zero means the chat id is exactly the configured support user id.
            if (GlobalConfigManager.getInstance().csUserId.compareTo(chatId) == 0) {
                val csBenefit = GlobalConfigManager.getInstance().gemBenefit
                if (csBenefit != null) {
                    isEnableCsBenefit = true
                    if (csBenefit.csHotline) {
                        // Quantity 1 is fixed, so the singular plural form is always chosen;
                        // gemCount only fills the format argument. The hotline flag picks which of
                        // the two texts is used.
                        val benefitNoti = requireView().findViewById(com.linecorp.linecast.R.id.benefitNoti) as TextView
                        benefitNoti.text = resources.getQuantityString(R.plurals.liveglobal_csofficialaccount_desc_noticebar1,
                                1,
                                csBenefit.gemCount)
                    } else {
                        val benefitNoti = requireView().findViewById(com.linecorp.linecast.R.id.benefitNoti) as TextView
                        benefitNoti.text = resources.getQuantityString(R.plurals.liveglobal_csofficialaccount_desc_noticebar2,
                                1,
                                csBenefit.gemCount)
                    }
                }
                // Called here because the flag may be set only now, after onViewCreated has
                // already run its own check.
                updateBenefitNoti()
            }
        })
        chatListViewModel.refreshing.observe(viewLifecycleOwner, Observer { refreshing ->
            val inputText = dataBinding?.searchInput?.text.toString()
            // isEmpty is forced false while the gift panel is open, follows refreshing when the
            // input is empty, and is true whenever text is typed. For example, with "hi" typed it
            // stays true whatever refreshing is.
            if (chatListViewModel.showGiftContainer.value!!) {
                chatListViewModel.isEmpty.set(false)
            } else if (TextUtils.isEmpty(inputText)) {
                chatListViewModel.isEmpty.set(refreshing)
            } else {
                chatListViewModel.isEmpty.set(true)
            }
            // Any open long-press menu is dismissed when refreshing turns false.
            if (!refreshing) {
                itemMenu?.dismiss()
            }
        })
        // Builds the first page: the header title, avatar and enabled state from the user details,
        // an optional profile header cell, then one cell per message, appended and scrolled to the
        // last one.
        chatListViewModel.messageListData.observe(viewLifecycleOwner, Observer { result ->
            val cells = arrayListOf<AdapterItem>()

            // The "OA" user type gets its own page log and a 14dp badge drawable on the title.
            if (result.userDetailView?.userType == "OA") {
                LineCastApp.getEventTracker().logPage("MessagePage(Official)")

                val drawable = activity?.getDrawable(R.drawable.dm_chat_oa_badge)
                drawable?.setBounds(0, 0, DisplayUtil.dpToPx(14f), DisplayUtil.dpToPx(14f))
                // The badge goes on the left in right-to-left layouts and on the right otherwise,
                // so it always sits at the trailing end of the name.
                if (ViewLayoutUtils.isViewRtl(dataBinding?.menuBinding?.titleText)) {
                    dataBinding?.menuBinding?.titleText?.setCompoundDrawables(drawable, null, null, null)
                } else {
                    dataBinding?.menuBinding?.titleText?.setCompoundDrawables(null, null, drawable, null)
                }
                dataBinding?.menuBinding?.titleText?.compoundDrawablePadding = DisplayUtil.dpToPx(3f)
            }

            // Deleted users show a generic unknown-profile string; others show their name wrapped
            // for left-to-right display, or an empty title when the name is null.
            chatListViewModel.pageState.title.set(if (result.userDetailView?.userStatus.equals("DELETED"))
                getString(R.string.settings_profile_unknown) else
                ViewLayoutUtils.wrapLtr(result.userDetailView?.userName) ?: "")
            // With no profile image URL, the NONE action bar mode's name string is stored instead.
            chatListViewModel.pageState.profileImage.set(result.userDetailView?.userProfileImage
                    ?: ActionBarViewState.ActionBarMode.NONE.name)
            chatListViewModel.isDeleted.set(result.userDetailView?.userStatus == "DELETED")
            // The header is enabled only for a live, non-"OA" user.
            chatListViewModel.pageState.enabled.set(!chatListViewModel.isDeleted.get() && result.userDetailView?.userType != "OA")

            // Non-"OA" rooms start with a profile header cell; the older-page observer relies on
            // this by inserting at index 1 so the header stays first.
            if ((result.userDetailView?.userType ?: "") != "OA") {
                cells.add(ProfileHeaderItem())
            }

            result.directMessageList?.forEach {
                cells.add(generateItemData(it))
            }

            adapter.appendItems(cells)
            dataBinding?.messageList?.scrollToPosition(adapter.itemCount - 1)
        })
        // Merges polled messages into the list by chatSn: it walks both lists from the end and
        // inserts each new message just after the nearest existing message with a smaller chatSn.
        chatListViewModel.pollResult.observe(viewLifecycleOwner, Observer { result ->
            if (result.directMessageList.isNullOrEmpty()) {
                return@Observer
            }

            val cells = arrayListOf<AdapterItem>()

            result.directMessageList?.forEach {
                cells.add(generateItemData(it))
            }

            // If latest item is visible before receiving new message, then keep showing the latest item position.
            val isAutoScrollEnabled = linearLayoutManager?.findLastVisibleItemPosition() == (adapter.itemCount - 1)

            // Walking starts at the newest end of both lists; items with a negative chatSn, such
            // as pending sends, never match and are just stepped over.
            val adapterList = adapter.items
            var currentIndex = adapterList.size - 1
            var newIndex = cells.size - 1

            // Example with existing chatSn [header, 5, 7] and polled [6, 8]: 8 > 7 inserts 8 after
            // 7; then 6 is not greater than 7, so the walk moves to 5, and 6 > 5 inserts 6 after
            // 5, giving [header, 5, 6, 7, 8].
            while (currentIndex >= 0 && newIndex >= 0) {
                val current = adapterList[currentIndex]
                val new = cells[newIndex]

                if (current is MessageIdentity && current.chatSn >= 0 && new is MessageIdentity && new.chatSn >= 0 && new.chatSn > current.chatSn) {
                    newIndex -= 1
                    if ((currentIndex + 1) >= 0) {
                        adapter.insertItems(currentIndex + 1, arrayListOf(new))
                    } else {
                        adapter.appendItems(arrayListOf(new))
                    }
                    continue
                }

                currentIndex -= 1
            }

            // A list without a numbered message (empty, or only the profile header) gives the merge
            // loop nothing to compare against, so every polled item is appended as is.
            if (adapterList.none { it is MessageIdentity && it.chatSn >= 0 }) {
                // In that case the merge loop inserted nothing, so the whole polled batch goes to
                // the end.
                adapter.appendItems(cells)
            }
            // The scroll uses the position captured before the merge, so a user reading older
            // messages is not pulled down.
            if (isAutoScrollEnabled) {
                dataBinding?.messageList?.scrollToPosition(adapter.itemCount - 1)
            }
        })
        // Older pages arrive from the scroll listener's load request and go above the current
        // content, after the profile header when the room has one.
        chatListViewModel.olderMessages.observe(viewLifecycleOwner, Observer {
            val cells = arrayListOf<AdapterItem>()
            it.directMessageList?.forEach { item -> cells.add(generateItemData(item)) }

            // Index 1 keeps the profile header of a non-"OA" room on top; an empty adapter or an
            // "OA" room inserts at 0.
            if (it.userDetailView?.userType != "OA" && adapter.itemCount > 0) {
                adapter.insertItems(1, cells)
            } else {
                adapter.insertItems(0, cells)
            }
        })
        // Handles the outcome of a text, image or gift send. A failure turns the pending item into
        // a retry state, and a success swaps in the server message and moves the item to its
        // chatSn order.
        chatListViewModel.sendResult.observe(viewLifecycleOwner, Observer<UploadResult> { result: UploadResult ->

            if (result.error != null) {
                // On failure, a loadable item stops its spinner and offers retry; only gift items
                // go on to error handling, and only while no toast from the app config is showing.
                val error = result.error
                val sendable = result.sendable

                if (sendable is LoadableItem) {
                    sendable.hideLoading()
                    sendable.showRetry()
                }

                val toastUtils = LineCastApp.getConfig()

                if (!toastUtils.isShowing && sendable is DmPrivateGiftItem) {
                    isOngoingPurchase = false
                    // An uncertified network gets its own toast; otherwise only a BaseResponse
                    // error reaches the code-specific popups.
                    if (!BroadcastNetworkChecker.isCertified(activity!!)) {
                        LineCastApp.getConfig().showResShort(R.string.preview_error_cms_certification)
                    } else if (error is BaseResponse) {
                        showPurchaseGiftErrorPopup(error, sendable)
                    }
                }
                return@Observer
            } else {
                (result.sendable as? LoadableItem)?.hideLoading()

                // On success, each item type takes the returned message, updates its own fields
                // and rebinds through its view holder if it is still bound.
                when (val sendable = result.sendable) {
                    is DmPrivateTextItem -> {
                        result.message?.let { message ->
                            sendable.directMessage = message
                            sendable.text = message.getMsgText()
                            sendable.viewHolder?.apply { sendable.bind(this, this.adapterPosition) }
                        }
                    }
                    is ImageChatItem -> {
                        result.message?.let { value ->
                            sendable.directMessage = value
                            sendable.imageBody = value.getDirectMessageImageBodyView()
                            sendable.imageUrl = sendable.imageBody?.imageUrl ?: ""
                            sendable.viewHolder?.apply { sendable.bind(this, this.adapterPosition) }
                        }
                    }
                    is DmPrivateGiftItem -> {
                        result.message?.let { value ->
                            sendable.directMessage = value
                            sendable.gift = LineCastApp.getGiftManager().getGiftView(value.getPrivateGiftItemId()) as GiftView
                            // The gift comes from the app's gift manager by the message's private
                            // gift item id and is cast to GiftView.
                            sendable.viewHolder?.apply { sendable.bind(this, this.adapterPosition) }
                        }
                        // The purchase lock is released whether or not a message came back.
                        isOngoingPurchase = false
                        // Lowers the cached balance by the gift price under the same lock as
                        // onPrivateGiftItemEvent, then reassigns the value so observers see it;
                        // for example, 100 coins minus a 30-coin gift leaves 70.
                        synchronized(dmGiftContainerViewModel.balance) {
                            val balance = dmGiftContainerViewModel.balance.value as BillingBalance
                            balance.total = balance.total - sendable.gift.price
                            dmGiftContainerViewModel.balance.value = balance
                        }

                        sendGiftEvent(sendable.gift)
                    }
                }

                // Despite its name, newSn will hold the adapter index of the confirmed item, found
                // by its new chatSn; newSnPosition is where that item should go.
                var newSn: Int? = null
                var newSnPosition: Int? = null
                var sn: Int? = result.message?.chatSn

                if (result.message != null && sn != null) {
                    val list = adapter.items
                    // Searches from the end, since a just-sent item is usually near the bottom.
                    for (i in list.size - 1 downTo 0) {
                        val item = list[i]

                        if (item is MessageIdentity && item.chatSn == sn) {
                            newSn = i
                            break
                        }
                    }
                }

                if (newSn != null) {
                    val list = adapter.items
                    // The target is one past the newest item, counted from the end, whose
                    // non-negative chatSn is below the confirmed one.
                    for (index in list.size - 1 downTo 0) {
                        val item = list[index]
                        if (item is MessageIdentity && item.chatSn >= 0 && item.chatSn < (sn
                                ?: Int.MAX_VALUE)) {
                            newSnPosition = index + 1
                            break
                        }
                    }

                    newSnPosition?.let {
                        // Example: [header, 5, 9, 7] with the confirmed 7 at index 3 gives a
                        // target of 2, so it moves to [header, 5, 7, 9]. With [header, 9, 5, 7]
                        // and 9 at index 1, the target is 4; it is inserted at 3 because removing
                        // first shrinks the list by one.
                        if (it > newSn!!) {
                            adapter.items.add(it - 1, adapter.items.removeAt(newSn!!))
                        } else if (it < newSn!!) {
                            adapter.items.add(it, adapter.items.removeAt(newSn!!))
                        }
                        // The whole list is refreshed and scrolled to the target, even when the
                        // item is already in place.
                        adapter.notifyDataSetChanged()
                        dataBinding?.messageList?.scrollToPosition(it)
                    }
                }
            }
        })
        // Each latestTime emission scrolls to the bottom, whatever the value.
        chatListViewModel.latestTime.observe(viewLifecycleOwner, Observer {
            linearLayoutManager?.scrollToPosition(adapter.itemCount - 1)
        })
        // isReady also goes to GiftAnimationPreviewManager and is checked in handleOnBackPressed,
        // so the avatar frame and the gift preview share this flag.
        chatListViewModel.isReady.observe(viewLifecycleOwner, Observer { it ->
            dataBinding?.avatarFrame?.apply { visibility = if (it) View.VISIBLE else View.GONE }
        })
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Shows the notice again if the flag is already true when this view is built, e.g. when
        // the fragment instance outlives an earlier view.
        updateBenefitNoti()
    }

    /**
     * Only ever makes the notice visible; nothing here hides it again.
     */
    private fun updateBenefitNoti() {
        if (isEnableCsBenefit) {
            val benefitNoti = requireView().findViewById(com.linecorp.linecast.R.id.benefitNoti) as TextView
            benefitNoti.visibility = View.VISIBLE
        }
    }

    /**
     * Builds the gift purchase tracking label from image type, price, name, sale and VIP flags.
     * For example, an animated 30-coin gift named Rose, not on sale and VIP-only gives "Animation
     * Basic_30_Rose_NoSale_Vip".
     */
    private fun sendGiftEvent(gift: GiftView) {
        val sbTracking = StringBuilder()
        val imageType = gift.assets.imageType

        if (imageType.equals(GiftViewBase.ITEM_TYPE_NOR, ignoreCase = true)) {
            sbTracking.append("Static").append(" ").append("Basic")
        } else if (imageType.equals(GiftViewBase.ITEM_TYPE_ANI, ignoreCase = true)) {
            sbTracking.append("Animation").append(" ").append("Basic")
        } else {
            sbTracking.append("Animation").append(" ").append("Big")
        }
        sbTracking.append("_").append(gift.price)
        sbTracking.append("_").append(gift.name)
        sbTracking.append("_")
        // A null item type and any type other than sale give "NoSale"; the comparison ignores
        // case.
        if (gift.giftItemType != null && gift.giftItemType.equals(GiftView.GIFT_ITEM_TYPE_SALE, ignoreCase = true)) {
            sbTracking.append("Sale")
        } else {
            sbTracking.append("NoSale")
        }
        sbTracking.append(if (gift.isVip) "_Vip" else "")

        // Sends the label together with the current user id and the chat id as numbered pairs.
        LineCastApp.getEventTracker().logActionWithAndroidPairs("MessagePage", "Gift_Purchase", sbTracking.toString(),
                Pair(5, LineCastApp.getSession().userId),
                Pair(7, chatListViewModel.chatId.value))
    }

    /**
     * The refreshing LiveData is used as the keyboard-shown flag throughout this fragment; while
     * it is unset, the keyboard counts as hidden.
     */
    private fun isShowingKeyboard(): Boolean = chatListViewModel.refreshing.value ?: false

    override fun onStart() {
        super.onStart()
        // Page views are logged only while the app is in the foreground; a searchKeyword of
        // "UserPage" selects a different page name.
        if (!LineCastApp.getProcessLifecycle().isInBackground) {
            if (chatListViewModel.searchKeyword != null) {
                if (chatListViewModel.searchKeyword.equals("UserPage"))
                    LineCastApp.getEventTracker().logPage("UserPage - Message")
                else
                    LineCastApp.getEventTracker().logPage("MessagePage")
            } else
                LineCastApp.getEventTracker().logPage("MessagePage")
        }
        // Restarts polling only after the first page has loaded and only when polling is not
        // already marked as running, starting from the last known chatSn or -1.
        if (chatListViewModel.messageListData.value != null && chatListViewModel.retrying.value != true) {
            chatListViewModel.retrying.value = true
            val latestIndex = chatListViewModel.lastChatSn.value ?: -1
            chatListViewModel.schedulePoll(latestIndex)
        }
    }

    override fun onResume() {
        super.onResume()
        keyboardDetector.start()
    }

    override fun onStop() {
        // Runs when retrying is true or still unset, then marks it false and removes pending
        // messages with what = 100 from the poll handler.
        if (chatListViewModel.retrying.value != false) {
            chatListViewModel.retrying.value = false
            chatListViewModel.pollHandler.removeMessages(100)
        }
        keyboardDetector.stop()
        super.onStop()
    }

    override fun onDestroyView() {
        getDMGiftContainerFragment()?.let {
            childFragmentManager.beginTransaction().remove(it)
        }
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()

        EventBus.getDefault().unregister(this)
        ViewerBlockListManager.getInstance().removeListener(this)
    }

    /**
     * Back first closes the gift panel, then a showing gift preview; returning false lets the host
     * handle back as usual.
     */
    override fun handleOnBackPressed(): Boolean {
        if (chatListViewModel.showGiftContainer.value!!) {
            chatListViewModel.showGiftContainer.value = false
            return true
        } else if (chatListViewModel.isReady.value != null && chatListViewModel.isReady.value!!) {
            dmPrivateGiftAnimationPreviewManager?.dismiss()
            return true
        }
        return false
    }

    @Subscribe
    fun onKeyboardEvent(event: KeyboardDetector.SoftKeyboardState) {
        // Resizes the loading layout to follow the keyboard and hands over between keyboard and
        // gift panel, so the two are never open together.
        dataBinding?.loadingLayout?.layoutParams?.apply {
            // When the keyboard opens, the gift panel closes and the layout takes the reported
            // keyboard height.
            val newHeight = if (event.showing) {
                if (chatListViewModel.showGiftContainer.value!!) {
                    chatListViewModel.showGiftContainer.value = false
                }
                event.height
            } else {
                // When the keyboard closes, a gift panel that was requested while it was open is
                // shown now; -1 is ViewGroup.LayoutParams.MATCH_PARENT.
                if (chatListViewModel.pendingRefresh) {
                    chatListViewModel.showGiftContainer.value = true
                    chatListViewModel.pendingRefresh = false
                }
                -1
            }
            // Layout params are reassigned only on a real change, which is what makes the view lay
            // out again.
            if (newHeight != this.height) {
                this.height = newHeight
                dataBinding?.loadingLayout?.layoutParams = this
            }
        }
    }

    /**
     * Being sticky, this also receives the last posted balance event right after registering, so
     * the gift container can load the balance at once.
     */
    @Subscribe(sticky = true)
    fun onUpdatedMyCoinBalance(event: CoinBalanceUpdatedEvent) {
        getDMGiftContainerFragment()?.loadBalanceCoin()
    }

    @Subscribe
    fun onPrivateGiftItemEvent(event: GiftItemBinder.GiftClickEvent) {
        // With no balance known yet, the tap only triggers a balance load and is dropped; the user
        // has to tap again.
        if (dmGiftContainerViewModel.balance.value == null) {
            getDMGiftContainerFragment()?.loadBalanceCoin()
            return
        }

        synchronized(dmGiftContainerViewModel.balance) {
            val balance: BillingBalance = dmGiftContainerViewModel.balance.value!!
            // Example: a balance of 20 and a 30-coin gift shows the coin shortage popup and sends
            // nothing.
            if (event.gift.price > balance.total) {
                showGiftCoinNotEnoughPopup()
                return
            }
        }

        // A second gift tap while a purchase is in flight is ignored.
        if (isOngoingPurchase) {
            return
        }

        isOngoingPurchase = true
        // The pending gift item appears in the list right away; onClickRetry and the sendResult
        // observer later act on this same object.
        var privateGiftItem = DmPrivateGiftItem(event.gift.itemId, this)
        adapter.appendItems(arrayListOf(privateGiftItem))
        dataBinding?.messageList?.scrollToPosition(adapter.itemCount - 1)
        chatListViewModel.sendAttachment(event.gift.itemId, privateGiftItem)
    }

    private fun showPurchaseGiftErrorPopup(error: BaseResponse, sendable: DmPrivateGiftItem) {
        // Code 488 removes the pending gift from the list and shows the VIP popup; code 450 shows
        // the coin shortage popup; any other code leaves the item in its retry state.
        when (error.code) {
            488 -> {
                deleteItem(sendable)
                showNotVipPopup()
                return
            }
            450 -> {
                showGiftCoinNotEnoughPopup()
                return
            }
            else -> return
        }
    }

    /**
     * Both buttons log their choice; the charge button also opens the coin list.
     */
    fun showGiftCoinNotEnoughPopup() {
        UiUtil.askOkCancelWithButtons(context, getString(R.string.player_gift_shortage),
                object : LabeledRunnable(getString(R.string.player_gift_livecoin_charge)) {
                    override fun run() {
                        LineCastApp.getEventTracker().logActionWithTarget("MessagePage", "Gift_Purchase", "PurchaseMore_Popup_Purchase")
                        PageNavigator.openCoinList(activity!!)
                    }
                }, object : LabeledRunnable(getString(R.string.common_cancel)) {
            override fun run() {
                LineCastApp.getEventTracker().logActionWithTarget("MessagePage", "Gift_Purchase", "PurchaseMore_Popup_Cancel")
            }
        }).show()
    }

    /**
     * The learn-more button opens the VIP subscription screen; the cancel side is handled by
     * NotVipCancelAction.
     */
    fun showNotVipPopup() {
        UiUtil.askOkCancelWithButtons(context, getString(R.string.liveglobal_stream_popupdesc_viponlygift),
                object : LabeledRunnable(R.string.liveglobal_stream_popupbutton_learnmore) {
                    override fun run() {
                        activity!!.startActivity(VipSubscriptionActivity.createIntent(activity!!))
                    }
                }, NotVipCancelAction()).show()
    }

    /**
     * Runs a two-step image flow: the picker result is sent to SendImagePreviewActivity, and its
     * OK result sends the first path; cancelling the preview reopens the picker.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            PICK_IMAGE_FROM_GALLERY -> if (resultCode == Activity.RESULT_OK) {
                // A result without a URI ends here without sending anything.
                val uri = data?.data ?: return

                // On API 21 keep read and write access to the picked document.
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
                    activity?.contentResolver?.takePersistableUriPermission(uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }
                // Only the single picked URI is passed on, as a serializable list under
                // "path_list".
                val paths = ArrayList<String>()
                paths.add(uri.toString())
                val intent = Intent()
                intent.setClass(context!!, SendImagePreviewActivity::class.java)
                intent.putExtra("path_list", paths as Serializable)
                startActivityForResult(intent, SEND_IMAGE_PREVIEW)
            }
            SEND_IMAGE_PREVIEW -> if (resultCode == Activity.RESULT_OK) {
                sendImage(data?.getStringArrayListExtra("path_list"))
            } else {
                pickImageFromGallery()
            }
            else -> {
                // do nothing
            }
        }
    }

    /**
     * Block results for other users are ignored; the toast appears only when no back stack entry
     * sits above and the fragment is resumed.
     */
    override fun onCompletedBlock(userId: String?, container: ResultContainer<*>?) {
        if (userId.equals(chatListViewModel.chatId.value)) {
            chatListViewModel.isBlocked.value = true
            if ((activity?.supportFragmentManager?.backStackEntryCount ?: 0) == 0 && isResumed) {
                UiUtil.showToastResource(R.string.userpage_block_remove_done)
            }
        }
    }

    override fun onFailedBlock(error: Throwable?) {
        // do nothing
    }

    /**
     * Mirrors onCompletedBlock for unblocking, with its own toast under the same conditions.
     */
    override fun onCompletedUnBlock(userId: String?, container: ResultContainer<*>?) {
        if (userId.equals(chatListViewModel.chatId.value)) {
            chatListViewModel.isBlocked.value = false
            if ((activity?.supportFragmentManager?.backStackEntryCount ?: 0) == 0 && isResumed) {
                UiUtil.showToastResource(R.string.linelivede_unblockuser_toast_unblocked)
            }
        }
    }

    override fun onFailedUnBlock(error: Throwable?) {
        // do nothing
    }

    override fun backEvent(view: View) {
        activity?.finish()
    }

    /**
     * Hides the keyboard and closes the gift panel before opening settings, passing empty strings
     * when the chat id or user name is unknown.
     */
    override fun menuItemEvent1(view: View) {
        tryToHideKeyboard()
        chatListViewModel.viewModelScope.launch {
            chatListViewModel.showGiftContainer.value = false
        }
        DMSettingFragment.open(this, chatListViewModel.chatId.value ?: "",
                chatListViewModel.messageListData.value?.userDetailView?.userName ?: "",
                chatListViewModel.isOfficialAccount.get(),
                chatListViewModel.isMuted.get()
        )
    }

    override fun menuItemEvent2(view: View) {
    }

    /**
     * Deleted users have no profile page to open.
     */
    override fun profileEvent(view: View) {
        if (chatListViewModel.isDeleted.get()) {
            return
        }
        chatListViewModel.showGiftContainer.value = false
        PageNavigator.openStreamerPage(activity!!, chatListViewModel.chatId.value ?: "")
    }

    /**
     * Focuses the field and shows the keyboard explicitly, rather than relying on the tap alone.
     */
    override fun onClickEditText(view: View) {
        dataBinding!!.searchInput.requestFocus()
        KeyboardUtils.showKeyboardForView(context, dataBinding!!.searchInput)
    }

    override fun onPause() {
        super.onPause()
        if (isShowingKeyboard()) {
            tryToHideKeyboard()
        }
    }

    /**
     * Toggles the gift panel based on its current visibility.
     */
    override fun onClickSendGiftButton(view: View) {
        if (dataBinding!!.root.findViewById<View>(R.id.gift_container).visibility == View.VISIBLE) {
            chatListViewModel.showGiftContainer.value = false
            return
        }

        LineCastApp.getEventTracker().logActionWithTarget("MessagePage", "Gift_Click", "Icon")

        // With the keyboard up, the panel is only requested through pendingRefresh;
        // onKeyboardEvent opens it once the keyboard has closed.
        if (isShowingKeyboard()) {
            chatListViewModel.pendingRefresh = true
            tryToHideKeyboard()
        } else {
            chatListViewModel.showGiftContainer.value = true
        }
    }

    /**
     * The container fragment is added once under a fixed tag; later shows reuse it through
     * unpateReddotAndCoinItem.
     */
    fun changeGiftContainerLayout(showGiftContainer: Boolean) {
        if (showGiftContainer) {
            if (getDMGiftContainerFragment() == null) {
                childFragmentManager.beginTransaction().add(R.id.gift_container, DMGiftContainerFragment.newInstance(), "DMGiftContainerFragment").commit()
            } else {
                getDMGiftContainerFragment()?.unpateReddotAndCoinItem()
            }

            if (isShowingKeyboard()) {
                tryToHideKeyboard()
            }

            chatListViewModel.isEmpty.set(false)
        }

        // The menu icon's activated state and the container's visibility follow the flag both when
        // opening and when closing.
        dataBinding?.menuIcon?.setActivated(showGiftContainer)
        dataBinding!!.root.findViewById<View>(R.id.gift_container).visibility = if (showGiftContainer) View.VISIBLE else View.GONE
    }

    /**
     * Finds the container by its tag; returns null until changeGiftContainerLayout has added it.
     */
    fun getDMGiftContainerFragment(): DMGiftContainerFragment? {
        childFragmentManager.findFragmentByTag("DMGiftContainerFragment")
                ?.let { return it as DMGiftContainerFragment }

        return null
    }

    override fun onClickSendTextButton(view: View) {
        LineCastApp.getEventTracker().logActionWithTarget("MessagePage", "Send_Click", "Text")

        val inputText = dataBinding?.searchInput?.editableText.toString()
        // Trims the ends and turns newlines into spaces, so "  hi\nthere " becomes "hi there";
        // text that trims to nothing sends nothing.
        val trimmedText: String = inputText.trim().replace("\n", " ")
        if (!TextUtils.isEmpty(trimmedText)) {
            val item = DmPrivateTextItem(trimmedText, this)
            adapter.appendItems(arrayListOf(item))
            dataBinding?.messageList?.scrollToPosition(adapter.itemCount - 1)
            chatListViewModel.sendMessage(trimmedText, item)
        }
        // The field is cleared even when nothing was sent.
        dataBinding?.searchInput?.setText("")
    }

    override fun onClickSendImageButton(view: View) {
        LineCastApp.getEventTracker().logActionWithTarget("MessagePage", "Send_Click", "Photo")
        // Closes the gift panel before leaving for the image picker.
        chatListViewModel.showGiftContainer.value = false
        pickImageFromGallery()
    }

    override fun onClickUnblock(view: View) {
        // Passes the current isVisible flag, which decides between the unblock and block dialogs.
        showBlockOrUnblockDialog(chatListViewModel.isVisible.get())
    }

    /**
     * Calls the repository's blockUser for this chat id and clears needAccept once a result
     * arrives.
     */
    override fun onClickAccept(view: View) {
        LineCastApp.getEventTracker().logAction("MessagePage", "Accept_Click")
        DirectMessageRepository.blockUser(chatListViewModel.chatId.value
                ?: "", object : LifecycleObservedApiSubscriber<ResultContainer<Any>>(this@DMMessagePageFragment) {
            override fun onResult(result: ResultContainer<Any>?) {
                chatListViewModel.needAccept.set(false)
            }
        })
    }

    /**
     * Shows a one-entry option dialog whose label and action depend on isVisible.
     */
    override fun onClickManage(view: View) {
        val isVisible = chatListViewModel.isVisible.get()
        val title = if (isVisible) R.string.userpage_unblock else R.string.userpage_block
        UiUtil.showOptionDialog(context, object : LabeledRunnable(title) {
            override fun run() = showBlockOrUnblockDialog(isVisible)
        }).show()
    }

    /**
     * When isVisible is true it asks to unblock, with the user name filled in twice; otherwise it
     * asks to block. The outcome comes back through onCompletedBlock or onCompletedUnBlock.
     */
    fun showBlockOrUnblockDialog(isVisible: Boolean): Unit {
        val userName = ViewLayoutUtils.wrapLtr(
                chatListViewModel.messageListData.value?.userDetailView?.userName)
        val message = if (isVisible)
            getString(R.string.liveglobal_usermessage_popupdesc_unblockuser, userName, userName)
        else
            getString(R.string.liveglobal_usermessagesettings_popupdesc_blockuser)
        UiUtil.askOkCancelWithButtons(context, message, object : LabeledRunnable(getString(if (isVisible) R.string.userpage_unblock else R.string.userpage_block)) {
            override fun run() {
                if (isVisible) {
                    ViewerBlockListManager.getInstance().unblockUser(BlockRequest(chatListViewModel.chatId.value
                            ?: "", null))
                } else {
                    ViewerBlockListManager.getInstance().blockUser(activity, BlockRequest(chatListViewModel.chatId.value
                            ?: "", null))
                }
            }
        }, object : LabeledRunnable(getString(R.string.common_cancel)) {
            override fun run() {
            }
        }
        )
    }

    /**
     * Calls the repository's unblockUser with the chat id and the last chatSn, or Int.MAX_VALUE
     * when that is unknown, and closes the screen once a result arrives.
     */
    override fun onClickDeleteChatRoom(view: View) {
        DirectMessageRepository.unblockUser(chatListViewModel.chatId.value
                ?: "", chatListViewModel.lastChatSn.value
                ?: Int.MAX_VALUE, object : LifecycleObservedApiSubscriber<ResultContainer<Any>>(this@DMMessagePageFragment) {
            override fun onResult(result: ResultContainer<Any>?) {
                activity?.finish()
            }
        })
    }

    /**
     * Tapping an image opens a gallery of every image in the list, in list order, starting at the
     * tapped one.
     */
    override fun onClickItem(view: View, item: AdapterItem) {
        if (item is ImageChatItem) {
            val cellList = adapter.items
            val paths = ArrayList<String>()
            var seekPosition = 0
            for (cell in cellList) {
                if (cell is ImageChatItem) {
                    // A local path is preferred over the URL, and images with neither are skipped.
                    // Example: A has a URL, B has nothing, C is tapped; the paths are [A, C] and
                    // seekPosition is 1.
                    val path = if (TextUtils.isEmpty(cell.localImagePath)) cell.imageUrl else cell.localImagePath

                    if (!TextUtils.isEmpty(path)) {
                        paths.add(path)

                        if (cell == item) {
                            seekPosition = paths.size - 1
                        }
                    }
                }
            }
            val intent = Intent()
            intent.setClass(context!!, ImagePreviewActivity::class.java)
            intent.putStringArrayListExtra("path_list", paths)
            intent.putExtra("seek_position", seekPosition)
            startActivity(intent)
        }

        // Tapping a gift plays its preview. The title, sender name and avatar are swapped
        // depending on whether the gift was sent by the current user.
        if (item is DmPrivateGiftItem) {
            var title = if (item.isMine) LineCastApp.getSession().userName else chatListViewModel.pageState.title.get().orEmpty()
            var senderName = if (item.isMine) chatListViewModel.pageState.title.get().orEmpty() else LineCastApp.getSession().userName
            var profileUrl = if (item.isMine) LineCastApp.getSession().profileImageUrl else chatListViewModel.pageState.profileImage.get().orEmpty()

            if (dmPrivateGiftAnimationPreviewManager == null) {
                // Create new manager.
                dmPrivateGiftAnimationPreviewManager = GiftAnimationPreviewManager(item.gift,
                        title, senderName, profileUrl, chatListViewModel.isReady, childFragmentManager)
            } else {
                // Use same manager.
                with(dmPrivateGiftAnimationPreviewManager!!) {
                    this.gift = item.gift
                    this.title = title
                    this.message = senderName
                    this.senderName = profileUrl
                }
            }
            dmPrivateGiftAnimationPreviewManager?.apply {
                // Remove fragment first.
                fragmentManager.findFragmentByTag("DMPrivateGiftAnimationPreviewManager")?.let { fragmentManager.beginTransaction().remove(it).commit() }

                // Static gifts show no preview; big gifts get the full-screen fragment and
                // animated ones the small fragment, both under the same tag so the next tap can
                // remove them.
                if (!gift.assets.imageType.equals(GiftViewBase.ITEM_TYPE_NOR, ignoreCase = true)) {
                    // Show when not static gift.
                    visibleLiveData.value = true
                    if (gift.imageType.equals(GiftViewBase.ITEM_TYPE_BIG)) {
                        var fullFragment = DMPrivateGiftFullScreenFragment(this)
                        fragmentManager.beginTransaction().add(containerId, fullFragment, "DMPrivateGiftAnimationPreviewManager").commit()
                    }
                    if (gift.imageType.equals(GiftViewBase.ITEM_TYPE_ANI)) {
                        var smallFragment = DMPrivateGiftSmallScreenFragment(this)
                        fragmentManager.beginTransaction().add(containerId, smallFragment, "DMPrivateGiftAnimationPreviewManager").commit()
                    }
                }
            }
        }
    }

    override fun onLongClickItem(view: View, item: AdapterItem): Boolean {
        showItemMenu(view, item)
        return true
    }

    /**
     * After confirmation, re-sends the failed item by its type, reusing the same item so the send
     * result updates it in place; other item types do nothing.
     */
    override fun onClickRetry(view: View, item: AdapterItem) {
        UiUtil.askOkCancelWithButtons(context,
                getString(R.string.liveglobal_usermessage_popupdesc_retrysendingmessage),
                object : LabeledRunnable(getString(R.string.common_retry)) {
                    override fun run() {
                        when (item) {
                            is ImageChatItem -> {
                                // The image is decoded again from its local path at its original
                                // size, and the upload starts only once the bitmap is ready.
                                Glide.with(activity).load(item.localImagePath)
                                        .asBitmap()
                                        .override(item.originalWidth.toInt(), item.originalHeight.toInt())
                                        .into(object : SimpleTarget<Bitmap>() {
                                            override fun onResourceReady(resource: Bitmap, glideAnimation: GlideAnimation<in Bitmap>?) {
                                                chatListViewModel.uploadImage(resource, item.originalWidth.toInt(), item.originalHeight.toInt(), item)
                                            }
                                        })
                            }
                            is DmPrivateTextItem -> chatListViewModel.sendMessage(item.text ?: "", item)
                            is DmPrivateGiftItem -> chatListViewModel.sendAttachment(item.gift.itemId, item)
                        }
                    }
                }, object : LabeledRunnable(getString(R.string.common_cancel)) {
            override fun run() {}
        }
        )
    }

    override fun onUpdateApp(view: View, item: AdapterItem) {
        jp.quatenex.common.android.notice.NoticeManager.requestAppInfo(object : jp.quatenex.common.android.notice.NoticeCallback<jp.quatenex.common.android.notice.appinfo.model.AppInfoData> {
            override fun onResult(success: Boolean, result: jp.quatenex.common.android.notice.model.NoticeCallbackResult<jp.quatenex.common.android.notice.appinfo.model.AppInfoData>) {
                // Nothing is done if the activity is gone by the time the app info arrives.
                if (!FragmentUtils.isActivityAlive(activity)) {
                    return
                }

                if (success) {
                    val appInfoData = result.getData() ?: return

                    var intent = Intent(Intent.ACTION_VIEW)

                    // Tries the market app link first and the browser link second, starting each
                    // only if some activity can handle the intent.
                    if (!TextUtils.isEmpty(appInfoData.marketAppLink)) {
                        intent.data = Uri.parse(appInfoData.marketAppLink)
                    }

                    if (activity?.packageManager != null && intent.resolveActivity(activity?.packageManager!!) != null) {
                        activity?.startActivity(intent)
                        return
                    }

                    if (!TextUtils.isEmpty(appInfoData.marketBrowserLink)) {
                        intent.data = Uri.parse(appInfoData.marketBrowserLink)
                    }

                    if (activity?.packageManager != null && intent.resolveActivity(activity?.packageManager!!) != null) {
                        activity?.startActivity(intent)
                        return
                    }
                }
            }
        })
    }

    override fun onGo(view: View, item: AdapterItem) {
        if (item is OfficialTextChatItem) {
            LineCastApp.getEventTracker().logActionWithTarget("MessagePage(Official)", "Link_Click", item.officialBody.notificationId)
            var uri = Uri.parse(item.officialBody.targetUrl)

            // URIs with no scheme or a non-http scheme go to the in-app handler; http and https
            // URIs open through ACTION_VIEW.
            if (TextUtils.isEmpty(uri.scheme) || !uri.scheme.startsWith("http")) {
                PageNavigator.handleUri(activity, uri)
            } else {
                activity?.startActivity(Intent(Intent.ACTION_VIEW, uri))
            }
        }
    }

    /**
     * Wires the list: this adapter, a bottom-anchored layout, spacing and date header decorations,
     * and a scroll listener that loads older pages.
     */
    private fun initAdapter() {
        dataBinding?.messageList?.adapter = adapter
        if (dataBinding?.messageList?.layoutManager is LinearLayoutManager) {
            linearLayoutManager = dataBinding?.messageList?.layoutManager as LinearLayoutManager
            // stackFromEnd keeps a short conversation at the bottom of the screen, next to the
            // input bar.
            linearLayoutManager?.stackFromEnd = true
        }
        dataBinding?.messageList?.addItemDecoration(MessageSpacingDecoration())
        dataBinding?.messageList?.addItemDecoration(DateHeaderDecoration())
        dataBinding?.messageList?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Older messages load once the first visible position drops below 5, and only when
                // no load is running, more pages exist and the oldest chatSn is non-negative.
                val firstVisibleElement = linearLayoutManager?.findFirstVisibleItemPosition() ?: return

                if (firstVisibleElement < 5) {
                    // Load older messages when the list nears its top.
                    if (!chatListViewModel.loadingMore && chatListViewModel.hasMore
                            && chatListViewModel.oldestChatSn >= 0) {
                        // loadingMore is set before the request so further scroll events do not
                        // start a second load; results arrive in olderMessages or olderLoadError.
                        chatListViewModel.loadingMore = true
                        DirectMessageRepository.loadPreviousMessages(
                                chatListViewModel.chatId.value ?: "",
                                chatListViewModel.oldestChatSn,
                                chatListViewModel.olderMessages,
                                chatListViewModel.olderLoadError)
                    }
                }
            }
        })
    }

    /**
     * Maps each server messageType to an item class; any unknown type becomes an
     * unsupported-message item.
     */
    private fun generateItemData(it: DirectMessageView): AdapterItem = when (it.messageType) {
        "TEXT" -> DmPrivateTextItem(it, this)
        "IMAGE" -> ImageChatItem(it, this)
        "PRIVATE_GIFT" -> DmPrivateGiftItem(it, this)
        "OA" -> OfficialTextChatItem(it, this)
        "DELETE_EXPIRED" -> ExpiredMessageItem(it)
        else -> DmUnsupportedTextItem(it, this)
    }

    private fun pickImageFromGallery() {
        val intent = Intent()
        // API 21 uses ACTION_OPEN_DOCUMENT, which matches the persistable permission taken in
        // onActivityResult; other versions use ACTION_GET_CONTENT.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
            intent.action = Intent.ACTION_OPEN_DOCUMENT
        } else {
            intent.action = Intent.ACTION_GET_CONTENT
        }
        // Asks for local, openable images only.
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.type = "image/*"
        startActivityForResult(intent, PICK_IMAGE_FROM_GALLERY)
    }

    private fun sendImage(paths: List<String>?) {
        // Only the first path is sent; a null or empty list sends nothing.
        var path = paths?.getOrNull(0)

        if (path != null) {
            processImageAndSend(path)
        }
    }

    /**
     * Builds the long-press menu from the item's flags; values 0, 1 and 2 map to delete, copy and
     * report. Items that are not DirectMessageItem, or that qualify for no option, get no menu.
     */
    private fun showItemMenu(view: View, item: AdapterItem) {
        itemMenu?.dismiss()

        var builder = MenuPopup.MenuBuilder()

        if (item is DirectMessageItem) {
            if (item.isSelectable) {
                // isSelectable adds delete, but only when neither side is an official account.
                if (!chatListViewModel.isOfficialAccount.get() && !chatListViewModel.hostIsOfficialAccount.get()) {
                    builder.addItem(MenuPopup.MenuItem(getString(R.string.liveglobal_chat_tapandholdoption_delete), 0))
                }
            }

            // isAvatarVisible adds copy.
            if (item.isAvatarVisible) {
                builder.addItem(MenuPopup.MenuItem(getString(R.string.liveglobal_chat_tapandholdoption_copy), 1))
            }

            // isDeletable adds report, but only when the account is not official and not deleted.
            if (item.isDeletable) {
                if (!(chatListViewModel.isOfficialAccount.get()) && !(chatListViewModel.isDeleted.get())) {
                    builder.addItem(MenuPopup.MenuItem(getString(R.string.liveglobal_chat_tapandholdoption_report), 2))
                }
            }

            // System messages anchor the menu on the left, others on the right.
            if (item.isSystemMessage) {
                builder.alignLeft()
            } else {
                builder.alignRight()
            }

            // Disable background when anchor is at the end of screen.
            val lastCompletelyVisiblePos = linearLayoutManager?.findLastCompletelyVisibleItemPosition() ?: -1
            val viewHolderPos = item.viewHolder?.adapterPosition ?: -1
            // The background is disabled when the item sits at or below the last fully visible
            // row.
            if (lastCompletelyVisiblePos != -1 && viewHolderPos != -1
                    && viewHolderPos >= lastCompletelyVisiblePos) {
                builder.disableBackground()
            }
        }

        // The menu is built only when at least one option was added.
        if (builder.hasItems()) {
            itemMenu = builder.anchor(view)
                    .itemClickListener(object : MenuPopup.OnMenuItemClickListener {
                        override fun onMenuItemClick(menuItem: MenuPopup.MenuItem) {
                            itemMenu?.dismiss()
                            when (menuItem.value) {
                                0 -> {
                                    deleteItem(item)
                                }
                                1 -> {
                                    copyItem(item)
                                }
                                2 -> {
                                    reportItem(item)
                                }
                                else -> {
                                    // do nothing
                                }
                            }
                        }
                    })
                    .build()
        }
    }

    private fun deleteItem(item: AdapterItem) {
        item.viewHolder?.apply {
            // An item that is no longer bound to a view holder is not removed.
            adapter.removeItemAt(this.adapterPosition)

            if (item is MessageIdentity) {
                // Only items that already have a server chatSn trigger a repository call, with
                // results going to apiResult and apiError; items at -1 are removed from the list
                // only.
                item.takeIf { it.chatSn != -1 }?.apply {
                    DirectMessageRepository.loadFriendChatSn(chatListViewModel.chatId.value
                            ?: "", this.chatSn, chatListViewModel.apiResult, chatListViewModel.apiError)
                }
            }
        }
    }

    private fun copyItem(item: AdapterItem) {
        // Only official and private text items have copyable text; any other item puts an empty
        // string on the clipboard.
        val text = when (item) {
            is OfficialTextChatItem -> item.officialBody.message ?: ""
            is DmPrivateTextItem -> item.text
            else -> ""
        }
        val clipboardManager: ClipboardManager? = context?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The same text is used as both the clip label and its content.
        val clip = ClipData.newPlainText(text, text)
        clipboardManager?.primaryClip = clip
        UiUtil.showToastResource(R.string.liveglobal_common_toast_copied)
    }

    private fun reportItem(item: AdapterItem) {
        val listener = { code: String? -> reportMessage(code, item) }

        // Each reason carries its code to reportMessage; the cancel entry carries null, which
        // reports nothing.
        reportDialog = UiUtil.showOptionDialog(context,
                CallbackTask(R.string.liveglobal_reportmessage_button_pornography, "RR01", listener),
                CallbackTask(R.string.liveglobal_reportmessage_button_harassment, "RR02", listener),
                CallbackTask(R.string.liveglobal_reportmessage_button_selfharm, "RR03", listener),
                CallbackTask(R.string.liveglobal_reportmessage_button_violence, "RR04", listener),
                CallbackTask(R.string.common_report_reason_rr05, "RR05", listener),
                CallbackTask(R.string.liveglobal_reportmessage_button_scam, "RR06", listener),
                CallbackTask(R.string.liveglobal_reportmessage_button_rightsinfringement, "RR07", listener),
                CallbackTask(R.string.liveglobal_reportmessage_button_other, "RR99", listener),
                CallbackTask(R.string.linelivede_deleteaccount_button_cancel, null, listener)
        )
    }

    private fun reportMessage(rrCode: String?, item: AdapterItem) {
        // Reports only when a code was chosen and the item is a MessageIdentity, using its chatSn.
        rrCode?.let {
            item.takeIf { it is MessageIdentity }?.apply {
                it.let {
                    DirectMessageRepository.reportMessage(chatListViewModel.chatId.value
                            ?: "", (item as MessageIdentity).chatSn, it)
                }
            }
        }
    }

    /**
     * Works out a scaled size from the image bounds, loads the bitmap at that size, and then
     * appends an image item and uploads it.
     */
    private fun processImageAndSend(path: String) {
        var onResourceReady = { bitmap: Bitmap ->
            val item = ImageChatItem(path, bitmap.width, bitmap.height, this)
            adapter.appendItems(arrayListOf(item))
            dataBinding?.messageList?.scrollToPosition(adapter.itemCount - 1)
            chatListViewModel.uploadImage(bitmap, bitmap.width, bitmap.height, item)
        }

        val inputStream = activity?.contentResolver?.openInputStream(Uri.parse(path))

        inputStream.use {
            with(BitmapFactory.Options()) {
                // inJustDecodeBounds fills only outWidth and outHeight and allocates no pixels;
                // Glide decodes the image itself later from the path.
                inJustDecodeBounds = true
                BitmapFactory.decodeStream(inputStream, null, this)

                var w = outWidth
                var h = outHeight

                // Scale the size down so that neither side exceeds 960 pixels.
                val maxWidth: Int = 960
                val maxHeight: Int = 960

                // Example: 1920x1080 gives min(960/1920, 960/1080) = 0.5, so 960x540; images
                // within 960 on both sides keep their size.
                if (w > maxWidth || h > maxHeight) {
                    val minScale = minOf(maxWidth.toFloat() / w,
                            maxHeight.toFloat() / h)
                    w = (w * minScale).toInt()
                    h = (h * minScale).toInt()
                }

                // ImageLoadTarget receives the scaled size and the callback, which appends the
                // item, scrolls to it and starts the upload.
                Glide.with(activity).load(path)
                        .asBitmap()
                        .centerCrop()
                        .into(ImageLoadTarget(w, h, w, h, this@DMMessagePageFragment, path, onResourceReady))
            }
        }
    }

    /**
     * Hides the keyboard only while refreshing says it is shown.
     */
    private fun tryToHideKeyboard() {
        if (isShowingKeyboard()) {
            KeyboardUtils.hideKeyboardFromView(context, dataBinding!!.searchInput)
        }
    }

    companion object {
        const val TAG = "DMMessagePageFragment"
        /**
         * Request codes that tell the two onActivityResult flows apart: the image picker and the
         * send preview.
         */
        const val PICK_IMAGE_FROM_GALLERY = 1000
        const val SEND_IMAGE_PREVIEW = 1001
    }
}
