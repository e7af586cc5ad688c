/*
 * Shows a frameless decoration menu dialog pinned to the bottom of the screen and reports what the
 * user does as DecorateMenuEvent values on the default EventBus. The companion show() dismisses
 * any instance already under the tag, then adds a new one holding the given panel state, which
 * onCreateView binds to the layout with the fragment as the item listener. Creating the view posts
 * Show, and a dismissal posts Close unless it came from picking items two to four. Those items
 * close the menu and post their own sub-menu event instead, while item one posts ShowStamp and
 * leaves the menu open.
 */
package com.linecorp.linecast.p7creator2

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
import com.linecorp.linecast.databinding.FragmentDecorateMenu2Binding
import com.linecorp.linecast.util.SystemUiUtils
import com.linecorp.live.R
import org.greenrobot.eventbus.EventBus

class BroadCastingDecorateMenuFragment : DialogFragment(), ItemEventListener {

    enum class DecorateMenuEvent {
        ShowStamp,
        ShowSticker,
        ShowFilter,
        ShowVoice,
        Show,
        Close
    }

    /**
     * Set only by show() before the fragment is added; nothing here restores it if the fragment is
     * created some other way.
     */
    internal var decorateMenuViewmodel: PanelVisibilityState? = null

    /**
     * Decides whether onDismiss posts Close; starts true and is cleared only by
     * dismissBeforShowSubMenu.
     */
    private var showMenuPageWhenCloseSelf = true


    /**
     * Clears the flag before dismissing, so this dismissal does not post Close and the caller can
     * post a sub-menu event instead.
     */
    fun dismissBeforShowSubMenu() {
        showMenuPageWhenCloseSelf = false
        dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // No frame with the dialog theme; the background is made transparent later in
        // onCreateView.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.P7DecorateDialogStyle)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_decorate_menu2, container, false)
        val binding = DataBindingUtil.bind<FragmentDecorateMenu2Binding>(view)

        val dialog = dialog!!
        // The feature request must come before the dialog's content is set, which DialogFragment
        // does after this method returns.
        dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        SystemUiUtils.applyImmersiveToDialog(dialog)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // bind gives null when the view is not a data binding layout, and then the view model and
        // listener are not set.
        if (binding != null) {
            binding!!.setViewModel(decorateMenuViewmodel)
            binding!!.setListener(this)
        }
        // Posted on every view creation, so each time the menu is shown.
        EventBus.getDefault().post(DecorateMenuEvent.Show)


        return view
    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog
        val window = dialog!!.window
        val windowParams = window!!.attributes
        // A dim amount of zero leaves the screen behind the dialog undimmed; the attributes are
        // assigned back so the change is applied.
        windowParams.dimAmount = 0.0f
        window.attributes = windowParams
        // Full width, content height, anchored to the bottom edge.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        window.setGravity(Gravity.BOTTOM)
        dialog.setCanceledOnTouchOutside(true)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        if (showMenuPageWhenCloseSelf) {
            EventBus.getDefault().post(DecorateMenuEvent.Close)
        }
    }

    companion object {
        private val DIALOG_TAG_DECORATE_MENU = "dialog_decorate_menu"

        fun show(manager: FragmentManager,
                 decorateMenuViewmodel: PanelVisibilityState) {

            // Dismissing the old instance runs its onDismiss, which posts Close if its flag is
            // still set.
            findFragment(manager)?.dismissAllowingStateLoss()

            BroadCastingDecorateMenuFragment()
                    .apply {
                        this.decorateMenuViewmodel = decorateMenuViewmodel
                    }
                    .let {
                        // Allowing state loss keeps the commit from throwing when called after the
                        // host's state has been saved.
                        manager.beginTransaction()
                                .add(it, DIALOG_TAG_DECORATE_MENU)
                                .commitAllowingStateLoss()
                    }
        }

        fun findFragment(manager: FragmentManager): BroadCastingDecorateMenuFragment? {
            return manager.findFragmentByTag(DIALOG_TAG_DECORATE_MENU) as BroadCastingDecorateMenuFragment?
        }
    }

    /**
     * Item one does not dismiss the menu, so no Close is posted.
     */
    override fun itemOneEvent(type: PanelVisibilityState.ItemType2?) {
        EventBus.getDefault().post(DecorateMenuEvent.ShowStamp)
    }

    override fun itemTwoEvent(type: PanelVisibilityState.ItemType2?) {
        // Dismisses first so Close is suppressed, then posts the sticker event.
        dismissBeforShowSubMenu()
        EventBus.getDefault().post(DecorateMenuEvent.ShowSticker)
    }

    override fun itemThreeEvent(type: PanelVisibilityState.ItemType2?) {
        dismissBeforShowSubMenu()
        EventBus.getDefault().post(DecorateMenuEvent.ShowFilter)
    }

    override fun itemFourEvent(type: PanelVisibilityState.ItemType2?) {
        dismissBeforShowSubMenu()
        EventBus.getDefault().post(DecorateMenuEvent.ShowVoice)
    }
}
