/*
 * Shows a bottom-anchored dialog for one streamer in a PK match, with their name and profile
 * image, an About panel and a surrender button. The companion's showDialog puts the streamer and
 * match id into the fragment's arguments, and onCreate reads them back. Instances must therefore
 * come from showDialog. Surrendering hides both panels and asks for confirmation. Only then does
 * closeMatch call PkService.closeMatch2, and the dialog is dismissed whatever the result.
 */
package com.linecorp.linecast.p7creator2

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
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.linecorp.linecast.LineCastApp
import com.linecorp.linecast.ViewIds
import com.linecorp.linecast.apiclient.callback.LifecycleObservedApiSubscriber
import com.linecorp.linecast.apiclient.p7model.PKMatchIdRequest
import com.linecorp.linecast.apiclient.p7model.PKStreamView
import com.linecorp.linecast.apiservice.PkService
import com.linecorp.linecast.logging.Logger
import com.linecorp.linecast.network.error.ErrorMapper
import com.linecorp.linecast.network.obs.ImageSize
import com.linecorp.linecast.ui.common.LabeledRunnable
import com.linecorp.linecast.ui.common.UiUtil
import com.linecorp.linecast.util.SystemUiUtils
import com.linecorp.live.R

class BroadCastingPKUserFragment : DialogFragment() {
    /**
     * Both lateinit fields are set in onCreate and later read by bindView and closeMatch, so they
     * are ready before any view work.
     */
    private lateinit var streamer: PKStreamView.PKStreamerTinyView
    private lateinit var matchId: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both casts throw if the arguments are missing, because a null cannot be cast to a
        // non-null type.
        streamer = arguments?.getSerializable(ARG_STREAMER) as PKStreamView.PKStreamerTinyView
        matchId = arguments?.getString(ARG_MATCH_ID) as String
    }

    companion object {
        @JvmStatic
        fun show(streamer: PKStreamView.PKStreamerTinyView, matchId: String, fm: FragmentManager) {
            // show and close only forward to showDialog and closeDialog.
            BroadCastingPKUserFragment.showDialog(streamer, matchId, fm)
        }

        @JvmStatic
        fun close(fm: FragmentManager) {
            BroadCastingPKUserFragment.closeDialog(fm)
        }

        @JvmStatic
        fun showDialog(streamer: PKStreamView.PKStreamerTinyView, matchId: String, fm: FragmentManager) {
            // When a fragment under TAG is already found, a second dialog is not added; only a
            // warning is logged.
            if (findDialog(fm) != null) {
                Logger.w(TAG, "Already BroadCastingPKUserFragment")
                return
            }

            val ft = fm.beginTransaction()
                    .setCustomAnimations(R.anim.popup_enter, R.anim.popup_exit)
            val dialog = BroadCastingPKUserFragment()

            val args = Bundle()
            args.putSerializable(ARG_STREAMER, streamer)
            args.putString(ARG_MATCH_ID, matchId)
            dialog.arguments = args

            // commitAllowingStateLoss lets the add run even after the host has saved its state,
            // but the transaction can be lost if that state is restored.
            ft.add(dialog, TAG)
                    .commitAllowingStateLoss()
        }

        @JvmStatic
        fun closeDialog(fm: FragmentManager) {
            // When no dialog is found, nothing happens.
            findDialog(fm)?.dismissAllowingStateLoss()
        }

        private fun findDialog(fm: FragmentManager): BroadCastingPKUserFragment? {
            val fragment = fm.findFragmentByTag(TAG)
            // The type check returns null if some other fragment holds the same tag.
            if (fragment is BroadCastingPKUserFragment) {
                return fragment
            }
            return null
        }

        const val TAG = "BroadCastingPKUserFragment"
        private const val ARG_MATCH_ID = "arg.matchId"
        private const val ARG_STREAMER = "arg.streamer"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_broad_casting_pk_user, container, false)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // requestWindowFeature runs here, before the dialog's content is set when it is shown,
        // which that call requires.
        dialog.window?.attributes?.windowAnimations = R.style.Animation_BottomDialog
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Window setup runs once the dialog has its window. Full screen, bottom gravity, a
        // transparent background, full width, wrapped height, and a 0.4 dim behind the dialog.
        dialog?.window?.apply {
            setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
            setGravity(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL)
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            attributes = attributes?.apply {
                width = WindowManager.LayoutParams.MATCH_PARENT
                height = WindowManager.LayoutParams.WRAP_CONTENT
                dimAmount = 0.4f
            }
        }
        SystemUiUtils.applyImmersiveToDialog(dialog)
        bindView()
    }

    private fun bindView() {
        // INVISIBLE keeps the close container's layout space while it is hidden on the main panel.
        requireView().findViewById<FrameLayout>(ViewIds.aboutCloseContatiner).visibility = View.INVISIBLE
        requireView().findViewById<TextView>(ViewIds.userName).text = streamer.name
        ImageSize.ProfileS.loadWithDefaults(requireView().findViewById<ImageView>(ViewIds.profileImage), streamer.profileImageUrl, true)
        // Tapping the description logs a tracking action, then swaps the main panel for the About
        // panel.
        requireView().findViewById<TextView>(ViewIds.description).setOnClickListener {
            LineCastApp.getEventTracker().logAction("PK_Recorder", "AboutPK_Click")
            showAboutPopup()
        }
        requireView().findViewById<FrameLayout>(ViewIds.aboutCloseContatiner).setOnClickListener {
            dismissAllowingStateLoss()
        }
        // Both panels are hidden first, so only the confirmation shows. Surrender runs closeMatch,
        // and cancel dismisses the dialog.
        requireView().findViewById<Button>(ViewIds.endBtn).setOnClickListener {
            hideAllView()
            UiUtil.showInformWithCallbacks(context, getString(R.string.liveglobal_battle_popupdesc_confirmsurrender),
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

    private fun showAboutPopup() {
        requireView().findViewById<ConstraintLayout>(ViewIds.mainContainer).visibility = View.GONE
        requireView().findViewById<FrameLayout>(ViewIds.aboutLayout).visibility = View.VISIBLE
        // Scrolling to 0,0 makes the About text open from the top every time, even after an
        // earlier scroll.
        requireView().findViewById<ScrollView>(ViewIds.aboutScrollView).scrollTo(0, 0)
    }

    @Suppress("unused")
    private fun hideAboutPopup() {
        requireView().findViewById<ConstraintLayout>(ViewIds.mainContainer).visibility = View.VISIBLE
        requireView().findViewById<FrameLayout>(ViewIds.aboutLayout).visibility = View.GONE
    }

    /**
     * Leaves the dialog window showing no panel while the confirmation popup is up.
     */
    private fun hideAllView() {
        requireView().findViewById<FrameLayout>(ViewIds.aboutLayout).visibility = View.GONE
        requireView().findViewById<ConstraintLayout>(ViewIds.mainContainer).visibility = View.GONE
    }

    private fun closeMatch() {
        // The subscriber is tied to this fragment's lifecycle. On error, it shows a toast from
        // ErrorMapper and then dismisses. On success, it dismisses.
        PkService.closeMatch2(PKMatchIdRequest(matchId), object : LifecycleObservedApiSubscriber<Any>(this) {
            override fun handleUnhandledError(exception: Throwable) {
                UiUtil.showToastResource(ErrorMapper.messageForError(exception))
                dismissAllowingStateLoss()
            }

            override fun onResult(unused: Any) {
                dismissAllowingStateLoss()
            }
        })
    }
}
