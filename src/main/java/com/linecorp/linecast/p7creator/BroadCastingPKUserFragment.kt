/*
 * Shows a bottom-anchored dialog for a running PK match, with the given streamer's name and
 * profile image. `show` attaches at most one instance under TAG and passes the streamer and match
 * id as arguments. `onCreate` reads those arguments back, `onActivityCreated` styles the window,
 * and `bindView` then wires the buttons. The about panel and the main panel swap visibility. The
 * end button hides both panels and asks for confirmation. Surrender closes the match on the server
 * and then dismisses, while cancel dismisses at once.
 */
package com.linecorp.linecast.p7creator

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.linecorp.linecast.LineCastApp
import com.linecorp.linecast.R.id as ViewIds
import com.linecorp.linecast.apiclient.callback.LifecycleObservedApiSubscriber
import com.linecorp.linecast.apiclient.p7model.PKMatchIdRequest
import com.linecorp.linecast.apiclient.p7model.PKStreamView.PKStreamerTinyView
import com.linecorp.linecast.apiservice.PkService
import com.linecorp.linecast.logging.Logger
import com.linecorp.linecast.network.error.ErrorMapper
import com.linecorp.linecast.network.obs.ImageSize
import com.linecorp.linecast.ui.common.LabeledRunnable
import com.linecorp.linecast.ui.common.UiUtil
import com.linecorp.linecast.util.SystemUiUtils
import com.linecorp.live.R

class BroadCastingPKUserFragment : DialogFragment() {

    companion object {

        const val TAG = "BroadCastingPKUserFragment"
        private const val ARG_STREAMER = "arg.streamer"
        private const val ARG_MATCH_ID = "arg.matchId"

        @JvmStatic
        fun show(streamer: PKStreamerTinyView, matchId: String, manager: FragmentManager) {
            // A second call while an instance is attached only logs and returns, so the first
            // streamer and match id stay on screen.
            if (findFragment(manager) != null) {
                Logger.log(TAG, "Already $TAG")
                return
            }
            // `commitAllowingStateLoss` lets the add run even after the host has saved its state,
            // but then the dialog is not part of the saved state and will not come back on
            // restore.
            manager.beginTransaction().setCustomAnimations(R.anim.popup_enter, R.anim.popup_exit)
                .add(
                    BroadCastingPKUserFragment().apply {
                        arguments = Bundle().apply {
                            putSerializable(ARG_STREAMER, streamer)
                            putString(ARG_MATCH_ID, matchId)
                        }
                    },
                    TAG
                )
                .commitAllowingStateLoss()
        }

        @JvmStatic
        fun close(manager: FragmentManager) {
            // Does nothing when no instance is attached under TAG.
            findFragment(manager)?.dismissAllowingStateLoss()
        }

        private fun findFragment(manager: FragmentManager): BroadCastingPKUserFragment? {
            // Returns null when nothing has the tag or the tagged fragment is another type.
            return manager.findFragmentByTag(TAG) as? BroadCastingPKUserFragment
        }
    }

    /**
     * Both fields are filled in `onCreate` from the arguments bundle that `show` builds, so an
     * instance made without that bundle cannot initialise them.
     */
    private lateinit var streamer: PKStreamerTinyView
    private lateinit var matchId: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The arguments bundle is restored with the fragment, so these fields are repopulated
        // after recreation as well.
        streamer = arguments?.getSerializable(ARG_STREAMER) as PKStreamerTinyView
        matchId = arguments?.getString(ARG_MATCH_ID) as String
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_broad_casting_pk_user, container, false)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window?.attributes?.windowAnimations = R.style.Animation_BottomDialog
        // Drops the title bar, so only the inflated layout fills the dialog.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The window exists by now because `onCreateDialog` has already run.
        dialog?.window?.run {
            // The flag value and the mask are both FULLSCREEN, so only that bit changes and
            // FULLSCREEN is applied.
            setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
            setGravity(Gravity.BOTTOM or Gravity.CENTER)
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // Makes the window full width and only as tall as its content, with the area behind
            // dimmed to 0.4.
            attributes = attributes?.apply {
                width = WindowManager.LayoutParams.MATCH_PARENT
                height = WindowManager.LayoutParams.WRAP_CONTENT
                dimAmount = 0.4f
            }
        }
        SystemUiUtils.applyImmersiveToDialog(dialog)

        // `bindView` relies on `requireView()`, which is valid here because `onCreateView` has
        // already returned the layout.
        bindView()
    }

    private fun bindView() {
        requireView().findViewById<TextView>(ViewIds.userName).text = streamer.name
        // Loads the image at ProfileS size with the library defaults.
        ImageSize.ProfileS.loadWithDefaults(requireView().findViewById(ViewIds.profileImage), streamer.profileImageUrl, true)

        requireView().findViewById<TextView>(ViewIds.description).setOnClickListener {
            // The tap is logged to the event tracker before the panel switches.
            LineCastApp.getEventTracker().logAction("PK_Recorder", "AboutPK_Click")
            showAboutPopup()
        }
        requireView().findViewById<FrameLayout>(ViewIds.aboutCloseContatiner).setOnClickListener {
            hideAboutPopup()
        }
        requireView().findViewById<Button>(ViewIds.endBtn).setOnClickListener {
            // Both panels are hidden so that only the confirmation shows over the transparent,
            // dimmed window. Either choice ends with this dialog dismissed, so the hidden panels
            // are never shown again.
            hideAllView()

            UiUtil.askOkCancelWithButtons(
                context,
                getString(R.string.liveglobal_battle_popupdesc_confirmsurrender),
                object : LabeledRunnable(getString(R.string.liveglobal_battle_popupbutton_surrender)) {
                    override fun run() {
                        closeMatch()
                    }
                },
                object : LabeledRunnable(getString(R.string.common_cancel)) {
                    override fun run() {
                        dismissAllowingStateLoss()
                    }
                }
            )
        }
    }

    /**
     * Swaps the main panel for the about panel and scrolls it back to the top, so it always opens
     * at its start.
     */
    private fun showAboutPopup() {
        requireView().findViewById<ConstraintLayout>(ViewIds.mainContainer).visibility = View.GONE
        requireView().findViewById<FrameLayout>(ViewIds.aboutLayout).visibility = View.VISIBLE
        requireView().findViewById<ScrollView>(ViewIds.aboutScrollView).scrollTo(0, 0)
    }

    /**
     * Restores the main panel and hides the about panel, reversing `showAboutPopup`.
     */
    private fun hideAboutPopup() {
        requireView().findViewById<ConstraintLayout>(ViewIds.mainContainer).visibility = View.VISIBLE
        requireView().findViewById<FrameLayout>(ViewIds.aboutLayout).visibility = View.GONE
    }

    private fun hideAllView() {
        requireView().findViewById<FrameLayout>(ViewIds.aboutLayout).visibility = View.GONE
        requireView().findViewById<ConstraintLayout>(ViewIds.mainContainer).visibility = View.GONE
    }

    private fun closeMatch() {
        // The subscriber is tied to this fragment's lifecycle. The result body is ignored, and
        // success dismisses the dialog.
        PkService.closeMatch2(PKMatchIdRequest(matchId), object : LifecycleObservedApiSubscriber<Any?>(this) {
            override fun onResult(result: Any?) {
                dismissAllowingStateLoss()
            }

            override fun handleUnhandledError(e: Throwable?) {
                // An error not handled elsewhere is mapped to a message and shown as a toast, and
                // the dialog is still dismissed.
                UiUtil.showToastResource(ErrorMapper.messageForError(e))
                dismissAllowingStateLoss()
            }
        })
    }
}
