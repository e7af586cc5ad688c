/*
 * A bottom-anchored dialog with no frame and a transparent background that shows four decoration
 * items. It gets its listener in onAttach, from the parent fragment or else the activity, and the
 * listener supplies the view model that is bound in onCreateView. The fourth item opens the voice
 * tab, the second and third open the sticker and filter tabs, and the first only closes the menu.
 * The showMenuPageWhenCloseSelf flag decides whether a dismissal calls showMenuPage. Item handlers
 * clear it before dismissing, so only outside taps and other dismissals return to the menu page.
 */
package com.linecorp.linecast.p7creator

import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.linecorp.linecast.config2.GlobalConfigManager
import com.linecorp.linecast.databinding.FragmentDecorateMenuBinding
import com.linecorp.linecast.prototype.VoiceEffectPrefs
import com.linecorp.linecast.util.SystemUiUtils
import com.linecorp.live.R

/**
 * Bottom dialog menu that opens the stamp, sticker, filter and voice decoration pages.
 */
class BroadCastingDecorateMenuFragment:DialogFragment(), ItemEventListener {

    /**
     * Set from the listener in onCreateView, so reading it before that, for example through
     * updateReddot, throws.
     */
    lateinit var decorateMenuViewmodel: ItemState
    /**
     * Stays uninitialized if neither the parent fragment nor the activity implements the
     * interface, so later use throws.
     */
    lateinit var decorateMenuPageListener: DecorateMenuPageListener
    var showMenuPageWhenCloseSelf = true

    interface DecorateMenuPageListener {
        fun openMenuPage2(tabType: BroadCastingFilterStickerFragment.TabType)

        fun showMenuPage()

        fun isStampMenuEnabled(): kotlin.Boolean

        fun provideViewmodel(): ItemState
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        val parentFragment = parentFragment
        // The parent fragment is checked first and wins when both it and the activity implement
        // the listener.
        if (parentFragment is DecorateMenuPageListener) {
            decorateMenuPageListener = parentFragment
        } else if (activity is DecorateMenuPageListener) {
            decorateMenuPageListener = activity as DecorateMenuPageListener
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style must be set here, before the dialog is created.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.P7DecorateDialogStyle)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_decorate_menu, container, false)
        val binding = DataBindingUtil.bind<FragmentDecorateMenuBinding>(view)

        val dialog = dialog!!
        // Window features must be requested before the dialog's content view is set, which
        // DialogFragment does after onCreateView.
        dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)

        SystemUiUtils.applyImmersiveToDialog(dialog)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // Relies on onAttach having found a listener.
        decorateMenuViewmodel = decorateMenuPageListener.provideViewmodel()
        binding?.let {
            it.viewModel = decorateMenuViewmodel
            it.eventListener = this
        }

        updateReddot()
        return view
    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog!!
        val window = dialog.window!!
        val wlp = window.attributes

        // A dim amount of zero leaves the screen behind the menu uncovered.
        wlp.dimAmount = 0.0f
        window.attributes = wlp
        // Full width and its own height, pinned to the bottom edge.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        window.setGravity(Gravity.BOTTOM)
        dialog.setCanceledOnTouchOutside(true)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        if (showMenuPageWhenCloseSelf) {
            decorateMenuPageListener.showMenuPage()
        }
    }

    override fun itemOneEvent(kind: ItemState.ItemKind) {
        // While the stamp menu is disabled, the click is ignored and the dialog stays open.
        if (!decorateMenuPageListener.isStampMenuEnabled()) {
            return
        }

        // Throws if the LiveData has no value yet. The red dot flags are cleared only while the
        // dot is visible.
        if (decorateMenuViewmodel.visibleLiveData.value!!) {
            decorateMenuViewmodel.visibleLiveData.value = false

            GlobalConfigManager.getInstance().revisionUpdator.decorationRevisionUpdator.redDotFlag.cachedValue = false
        }

        showMenuPageWhenCloseSelf = false
        this.dismiss()
    }

    override fun itemTwoEvent(kind: ItemState.ItemKind) {
        openMenuPage(BroadCastingFilterStickerFragment.TabType.STICKER)
    }

    override fun itemThreeEvent(kind: ItemState.ItemKind) {
        openMenuPage(BroadCastingFilterStickerFragment.TabType.FILTER)
    }

    override fun itemFourEvent(kind: ItemState.ItemKind) {
        openMenuPage(BroadCastingFilterStickerFragment.TabType.VOICE)
    }

    fun openMenuPage(tabType: BroadCastingFilterStickerFragment.TabType) {
        // The flag is cleared before dismiss because dismiss triggers onDismiss, which would
        // otherwise also call showMenuPage.
        showMenuPageWhenCloseSelf = false
        this.decorateMenuPageListener.openMenuPage2(tabType)

        this.dismiss()
    }

    fun updateReddot() {
        // True while the voice effect prefix has not been shown yet.
        decorateMenuViewmodel.isEnabled.set(canShowVoiceRedDot())
    }

    private fun canShowVoiceRedDot(): kotlin.Boolean {
        return !VoiceEffectPrefs.isVoiceEffectPrefixShown()
    }

    companion object {
        private var DIALOG_TAG_DECORATE_MENU = "dialog_decorate_menu"

        fun show(manager: FragmentManager) {
            // Any existing instance with the tag is dismissed first, so only one menu is added at
            // a time.
            findFragment(manager)?.dismissAllowingStateLoss()

            val fragment = BroadCastingDecorateMenuFragment()
            manager
                    .beginTransaction()
                    .add(fragment, DIALOG_TAG_DECORATE_MENU)
                    .commitAllowingStateLoss()
        }

        fun findFragment(manager: FragmentManager): BroadCastingDecorateMenuFragment? {
            // The cast throws if a fragment of another type holds this tag.
            return manager.findFragmentByTag(DIALOG_TAG_DECORATE_MENU) as BroadCastingDecorateMenuFragment?
        }
    }
}
