/*
 * Shows a full-screen dialog with an animated image and a caption for the outcome of a PK item
 * purchase. Callers go through the companion show. If a dialog already exists under the tag, show
 * pushes the new state into it; otherwise it creates a dialog only for states that have a result.
 * The state and the item live in plain fields that are set before the dialog is shown.
 * showAnimation reads them to pick an APNG asset and a string, runs from onActivityCreated, and
 * runs again on every accepted state change. Animation loads are launched on the main dispatcher
 * under a Job whose children are cancelled when the view is destroyed.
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
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.linecorp.linecast.AppResources.ViewIds
import com.linecorp.linecast.ui.player.pk.PkGameManager.PurchaseUiState
import com.linecorp.linecast.ui.player.pk.PkItem
import com.linecorp.linecast.util.ApngHelper
import com.linecorp.live.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

class PkPurchaseResultDialogFragment : DialogFragment(), CoroutineScope {

	companion object {
		private const val luckyBoxWaiting = "pk/item/7_loading_half.png"
		private const val luckyBoxFail = "pk/item/8_items_fail_half.png"

		// None and Purchasable have no result to show, so an open dialog is dismissed and no new one is shown.
		@JvmStatic
		fun show(manager: FragmentManager, status: PurchaseUiState?, pkGameItem: PkItem?, tag: String) {
			// Looking up by tag lets repeated calls update one dialog instead of stacking new
			// ones.
			val existingFragment = manager.findFragmentByTag(tag)
			if (existingFragment is PkPurchaseResultDialogFragment) {
				if (status == PurchaseUiState.None || status == PurchaseUiState.Purchasable) {
					existingFragment.dismissAllowingStateLoss()
				} else {
					existingFragment.changeStatus(status, pkGameItem)
				}
				return
			}

			if (!(status == PurchaseUiState.None || status == PurchaseUiState.Purchasable)) {
				val fragment = PkPurchaseResultDialogFragment()
				// These fields are set directly rather than through arguments, so a dialog
				// recreated by the framework starts with both of them null.
				fragment.status = status
				fragment.pkGameItem = pkGameItem
				fragment.show(manager, tag)
			}
		}

	}

	private var status: PurchaseUiState? = null

	private var pkGameItem: PkItem? = null

	/**
	 * Parent of every animation coroutine launched from showAnimation.
	 */
	private val job = Job()

	override val coroutineContext: CoroutineContext
		get() = Dispatchers.Main + job

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		// A null status means the instance was recreated without its state, so there is nothing to
		// show.
		if (status == null) {
			dismissAllowingStateLoss()
		}
	}

	override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
		return super.onCreateDialog(savedInstanceState).apply {
			setCanceledOnTouchOutside(false)
			requestWindowFeature(Window.FEATURE_NO_TITLE)
		}
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
							  savedInstanceState: Bundle?): View? {
		return inflater.inflate(R.layout.fragment_pk_purchase_result, container, false)
	}

	override fun onActivityCreated(savedInstanceState: Bundle?) {
		super.onActivityCreated(savedInstanceState)

		// The transparent background with MATCH_PARENT size lets the layout fill the screen, and
		// dimAmount 0.7 darkens the content behind it.
		dialog?.window?.let {
			it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
			it.attributes?.let { attributes ->
				attributes.width = ViewGroup.LayoutParams.MATCH_PARENT
				attributes.height = ViewGroup.LayoutParams.MATCH_PARENT
				attributes.dimAmount = 0.7f
				it.attributes = attributes
			}
		}

		view!!.findViewById<FrameLayout>(ViewIds.buttonClose).setOnClickListener {
			dismissAllowingStateLoss()
		}

		showAnimation()
	}

	override fun onDestroyView() {
		super.onDestroyView()
		// cancelChildren keeps the job itself active, so a view created later can still launch new
		// animations.
		job.cancelChildren()
	}

	private fun changeStatus(status: PurchaseUiState?, pkGameItem: PkItem?) {
		// Only the status is compared. For example, Success with DOUBLE_POINT followed by Success
		// with BLUR_BOMB returns here, and the first item stays on screen.
		if (this.status == status) {
			return
		}
		this.status = status
		this.pkGameItem = pkGameItem
		showAnimation()
	}

	private fun showAnimation() {
		val resultImageView = view!!.findViewById<AppCompatImageView?>(ViewIds.purchaseResultImg)
		val resultTextView = view!!.findViewById<AppCompatTextView>(ViewIds.purchaseResultText)
		// Without both views there is nothing to update, so the method returns before stopping or
		// starting anything.
		resultImageView ?: return
		resultTextView ?: return

		// Stops the previous animation before the next one starts, so two loads never compete for
		// the same image view.
		ApngHelper.stopView(resultImageView)
		val status = status ?: return
		when (status) {
			PurchaseUiState.None, PurchaseUiState.Purchasable -> {
				dismissAllowingStateLoss()
			}
			PurchaseUiState.Waiting -> {
				// The context is read when the coroutine runs, and it returns quietly if the
				// fragment has been detached by then.
				launch {
					val context = context ?: return@launch
					ApngHelper.playFromUrl("PkPurchaseResultDialogFragment",
							context, luckyBoxWaiting, resultImageView)
				}
				resultTextView.text = getString(R.string.liveglobal_battlecrate_desc_opening)
			}
			PurchaseUiState.Success -> {
				// A null item, or any item not listed here, falls through to the default asset and
				// the generic text.
				when (pkGameItem) {
					PkItem.DOUBLE_POINT -> {
						launch {
							val context = context ?: return@launch
							ApngHelper.playFromUrl("PkPurchaseResultDialogFragment",
									context, "pk/item/double_point/8_items_double_half.png", resultImageView)
						}
						resultTextView.text = getString(R.string.liveglobal_battleitem_desc_2xpoints)
					}
					PkItem.COLLECT_POINT -> {
						launch {
							val context = context ?: return@launch
							ApngHelper.playFromUrl("PkPurchaseResultDialogFragment",
									context, "pk/item/collect_point/8_items_500point_half.png", resultImageView)
						}
						resultTextView.text = getString(R.string.liveglobal_battleitem_desc_500points)
					}
					PkItem.DOWN_SIZE_BOMB -> {
						launch {
							val context = context ?: return@launch
							ApngHelper.playFromUrl("PkPurchaseResultDialogFragment",
									context, "pk/item/down_size/8_items_downsize_half.png", resultImageView)
						}
						resultTextView.text = getString(R.string.liveglobal_battleitem_desc_shrink)
					}
					PkItem.BLUR_BOMB -> {
						launch {
							val context = context ?: return@launch
							ApngHelper.playFromUrl("PkPurchaseResultDialogFragment",
									context, "pk/item/blur/8_items_paint_half.png", resultImageView)
						}
						resultTextView.text = getString(R.string.liveglobal_battleitem_desc_blur)
					}
					else -> {
						launch {
							val context = context ?: return@launch
							ApngHelper.playFromUrl("PkPurchaseResultDialogFragment",
									context, "pk/item/default/8_items_default_half.png", resultImageView)
						}
						resultTextView.text = getString(R.string.liveglobal_battleitem_desc_genericbattleitem)
					}
				}
			}
			PurchaseUiState.Fail -> {
				launch {
					val context = context ?: return@launch
					ApngHelper.playFromUrl("PkPurchaseResultDialogFragment",
							context, luckyBoxFail, resultImageView)
				}
				resultTextView.text = getString(R.string.liveglobal_battlecrate_desc_unabletoopen)
			}
			else -> {
			}
		}
	}

}
