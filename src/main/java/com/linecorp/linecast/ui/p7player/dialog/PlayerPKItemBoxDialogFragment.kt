/*
 * Shows a full-screen dialog that offers one PK game item at a price passed in through arguments,
 * and buys it for the viewer. The companion `show` stores the values in arguments, `onCreate`
 * copies them into fields, and `onActivityCreated` binds the views and starts the coin balance
 * fetch. The buy button checks the cached balance when one has arrived and otherwise sends the
 * purchase request. Outcomes are logged, posted to EventBus as `PKItemPurchaseEvent` or
 * `OpenCoinPageEvent`, or shown as follow-up dialogs. Two flags stop overlapping balance and
 * purchase requests.
 */
package com.linecorp.linecast.ui.p7player.dialog

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.util.Pair
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

import com.linecorp.linecast.LineCastApp
import com.linecorp.linecast.apiclient.caller.BaseResponse
import com.linecorp.linecast.apiclient.callback.LifecycleObservedApiSubscriber
import com.linecorp.linecast.apiclient.p7model.BillingBalance
import com.linecorp.linecast.apiclient.p7model.PurchasePKGameItemRequest
import com.linecorp.linecast.apiclient.p7model.ResultContainer
import com.linecorp.linecast.apiservice.BillingService
import com.linecorp.linecast.apiservice.PkService
import com.linecorp.linecast.config2.GlobalConfigManager
import com.linecorp.linecast.network.error.ErrorMapper
import com.linecorp.linecast.ui.common.LabeledRunnable
import com.linecorp.linecast.ui.common.UiUtil
import com.linecorp.live.R

import org.greenrobot.eventbus.EventBus

class PlayerPKItemBoxDialogFragment : DialogFragment() {
    /**
     * True only while a balance fetch is pending, so `updateCoins` never starts a second one.
     */
    private var isCoinLoading: Boolean = false
    /**
     * Stays null until the balance fetch succeeds; while it is null the buy button skips the local
     * coin check and lets the server reply decide.
     */
    private var billingBalance: BillingBalance? = null
    /**
     * Set before the purchase request and cleared in every callback, so repeated taps send only
     * one request at a time.
     */
    private var isPurchasingPKGameItem = false

    /**
     * Defaults that stay in place when arguments are missing.
     */
    private var itemPrice = 0
    private var pkGameId = ""
    private var streamId = ""
    private var streamerName: String? = null
    private var streamerId = ""

    /**
     * `isWaitSuccess` is true after a successful purchase and false after a code 400 reply;
     * `currentTime` is the server time when the event is posted.
     */
    data class PKItemPurchaseEvent(
        val isWaitSuccess: Boolean,
        val currentTime: Long
    )

    /**
     * Posted when the user picks the charge action in the not-enough-coin dialog.
     */
    class OpenCoinPageEvent()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        /**
         * With null arguments every field keeps its default; a missing string key yields "" except
         * for `streamerName`, which may stay null.
         */
        arguments?.run {
            itemPrice = getInt(ARG_PK_ITEM_BOX_PRICE)
            pkGameId = getString(ARG_PK_GAME_ID, "")
            streamId = getString(ARG_STREAM_ID, "")
            streamerName = getString(ARG_STREAMER_NAME)
            streamerId = getString(ARG_STREAMER_ID, "")
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_fragment_pk_item_box, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Makes the window transparent and full-screen with a 0.7 dim behind it.
        dialog?.window?.run {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            attributes?.run {
                width = WindowManager.LayoutParams.MATCH_PARENT
                height = WindowManager.LayoutParams.MATCH_PARENT
                dimAmount = 0.7f
                setAttributes(this)
            }
        }
        // `view` is set here because `onCreateView` has already returned the inflated layout.
        view!!.findViewById<AppCompatTextView>(com.linecorp.linecast.R.id.price).text = itemPrice.toString()
        view!!.findViewById<AppCompatTextView>(com.linecorp.linecast.R.id.description).text = getString(R.string.liveglobal_battlecratepopup_desc_showyoursupport, streamerName)

        view!!.findViewById<FrameLayout>(com.linecorp.linecast.R.id.buttonClose).setOnClickListener {
            dismissAllowingStateLoss()
        }
        view!!.findViewById<AppCompatTextView>(com.linecorp.linecast.R.id.button).setOnClickListener {
            // Example: price 100 and total 80 logs the failure, shows the not-enough-coin dialog
            // and dismisses without any request; price 100 and total 120 falls through to the
            // purchase.
            billingBalance?.run {
                if (itemPrice > total) {
                    LineCastApp.getEventTracker().logActionFull("PK_Player", "LuckyBoxPopup_Click", "Fail_NotEnoughCoin", null, mutableListOf(Pair(1, streamId),
                            Pair(2, streamerId), Pair(5, LineCastApp.getSession().userId)))
                    // The follow-up dialog uses this fragment's context, so it is requested before
                    // dismissing.
                    showNotEnoughCoinDialog()
                    dismissAllowingStateLoss()
                    return@setOnClickListener
                }
            }
            purchasePKGameItem()
        }
        // Starts after the listeners are set; taps before it finishes go straight to the server.
        updateCoins()
    }

    private fun purchasePKGameItem() {
        if (isPurchasingPKGameItem) {
            return
        }

        // Tracking properties keyed by numeric property ids
        val properties = mutableListOf(Pair(1, streamId),
                Pair(2, streamerId), Pair(5, LineCastApp.getSession().userId))

        // Callbacks below run in place of any return value, so the flag is reset in each of them.
        isPurchasingPKGameItem = true
        PkService
                .purchaseGameItem(PurchasePKGameItemRequest(pkGameId, streamId),
                        object : LifecycleObservedApiSubscriber<ResultContainer<*>>(this) {
                            override fun onResult(result: ResultContainer<*>?) {
                                isPurchasingPKGameItem = false

                                LineCastApp.getEventTracker().logActionFull("PK_Player", "LuckyBoxPopup_Click", "Success_ToPurchase", null, properties)

                                // Other screens learn of the purchase through this event, stamped
                                // with the server time.
                                EventBus.getDefault().post(PKItemPurchaseEvent(true, GlobalConfigManager.getInstance().serverTime2))
                                dismissAllowingStateLoss()
                            }

                            override fun handleUnhandledError(e: Throwable) {
                                isPurchasingPKGameItem = false

                                // Code 400 reports a failed purchase through the event, code 450
                                // means too few coins, and any other error only shows a toast and
                                // keeps the dialog open for a retry.
                                if ((e as? BaseResponse)?.code == 400) {
                                    EventBus.getDefault().post(PKItemPurchaseEvent(false, GlobalConfigManager.getInstance().serverTime2))
                                    dismissAllowingStateLoss()
                                } else if ((e as? BaseResponse)?.code == 450) {
                                    LineCastApp.getEventTracker().logActionFull("PK_Player", "LuckyBoxPopup_Click", "Fail_NotEnoughCoin", null, properties)
                                    showNotEnoughCoinDialog()
                                    dismissAllowingStateLoss()
                                } else {
                                    UiUtil.showToastResource(ErrorMapper.messageForError(e))
                                }
                            }

                            // Logs a timeout, shows the expired-time dialog and closes this one.
                            override fun onExpired(): Boolean {
                                isPurchasingPKGameItem = false

                                LineCastApp.getEventTracker().logActionFull("PK_Player", "LuckyBoxPopup_Click", "Fail_TimeOut", null, properties)
                                showExpiredPurchaseTimeDialog()
                                dismissAllowingStateLoss()
                                return true
                            }

                        })
    }

    private fun updateCoins() {
        // A fetch already in flight makes further calls no-ops.
        if (isCoinLoading) {
            return
        }

        isCoinLoading = true
        BillingService.fetchCoinBalance(object : LifecycleObservedApiSubscriber<ResultContainer<BillingBalance>>(activity) {
            override fun onResult(result: ResultContainer<BillingBalance>?) {
                // Stores the fetched balance, which the buy button reads for its local price
                // check.
                result as ResultContainer<*>
                isCoinLoading = false
                billingBalance = result.result as BillingBalance
            }

            // On failure `billingBalance` keeps its last value, so the button may rely on the
            // server check alone.
            override fun handleUnhandledError(e: Throwable) {
                isCoinLoading = false
            }
        })
    }

    private fun showNotEnoughCoinDialog() {
        // Offers a charge action that leads to `moveToCoinPage`, and a close action.
        UiUtil.showInformWithCallbacks(context, getString(R.string.player_gift_shortage),
                object : LabeledRunnable(getString(R.string.player_gift_livecoin_charge)) {
                    override fun run() {
                        moveToCoinPage()
                    }
                }, LabeledRunnable.closeAction()
        )
    }

    private fun showExpiredPurchaseTimeDialog() {
        // No title and no callback: a message with only a Close button.
        UiUtil.askOkWithTitle(context, null, getString(R.string.liveglobal_battle_popupdesc_purchasetimeexpired), getString(R.string.common_close), null)
    }

    private fun moveToCoinPage() {
        // Opening the coin page is left to whichever subscriber handles this event.
        EventBus.getDefault().post(OpenCoinPageEvent())
    }

    companion object {
        private const val ARG_PK_ITEM_BOX_PRICE = "arg_pk_item_box_price"
        private const val ARG_PK_GAME_ID = "arg_pk_game_id"
        private const val ARG_STREAM_ID = "arg_stream_id"
        private const val ARG_STREAMER_NAME = "arg_streamer_name"
        private const val ARG_STREAMER_ID = "arg_streamer_id"

        /**
         * Entry point: values go into the arguments bundle so that they survive fragment
         * recreation and are read back in `onCreate`.
         */
        @JvmStatic
        fun show(
            manager: FragmentManager,
            tag: String,
            itemPrice: Int,
            pkGameId: String,
            streamId: String,
            streamerName: String?,
            streamerId: String
        ) {
            PlayerPKItemBoxDialogFragment().run {
                arguments = Bundle().apply {
                    putInt(ARG_PK_ITEM_BOX_PRICE, itemPrice)
                    putString(ARG_PK_GAME_ID, pkGameId)
                    putString(ARG_STREAM_ID, streamId)
                    putString(ARG_STREAMER_NAME, streamerName)
                    putString(ARG_STREAMER_ID, streamerId)
                }
                show(manager, tag)
            }
        }
    }
}
