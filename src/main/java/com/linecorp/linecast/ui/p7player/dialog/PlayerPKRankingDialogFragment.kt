/*
 * A bottom-anchored, full-width dialog that shows a PK ranking: its total points, the ranked users
 * or an empty message, and the streamer's name. The companion show packs the ranking and name into
 * the arguments, and onCreate reads them back, dismissing the dialog when the ranking is missing.
 * onActivityCreated styles the window and fills the views. A private EventBus is handed to every
 * list item, and ranking click events arriving on it are reposted to the default bus for listeners
 * outside the dialog.
 */
package com.linecorp.linecast.ui.p7player.dialog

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
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.text.BidiFormatter
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.linecorp.linecast.AppResources.ViewIds
import com.linecorp.linecast.apiclient.p7model.PKRankingView
import com.linecorp.linecast.logging.Logger
import com.linecorp.linecast.ui.common.listing.ItemView
import com.linecorp.linecast.ui.common.listing.ListingAdapter2
import com.linecorp.linecast.ui.common.listing.itemview.PkRankingItem
import com.linecorp.linecast.util.ClickableTextUtils
import com.linecorp.linecast.util.CountFormatter
import com.linecorp.linecast.util.SystemUiUtils
import com.linecorp.linecast.util.ViewLayoutUtils
import com.linecorp.live.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class PlayerPKRankingDialogFragment : DialogFragment() {

    private var pkRankingView: PKRankingView? = null
    private var streamerName: String? = null
    /**
     * Only this fragment and the items built from it share this bus, so item clicks stay local
     * until onFanRankingItemEvent relays them.
     */
    private val eventBus = EventBus()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The safe cast yields null when the argument is absent or of another type, which leads to
        // the dismissal below.
        pkRankingView = arguments?.getSerializable(ARG_PK_RANKING_INFO) as? PKRankingView
        streamerName = arguments?.getString(ARG_STREAMER_NAME)
        if (pkRankingView == null) {
            Logger.log(TAG, "There is no pkRankingView")
            // dismissAllowingStateLoss lets the removal go through even if the fragment state was
            // already saved.
            dismissAllowingStateLoss()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Registration is tied to the view and undone in onDestroyView; registering the same
        // subscriber twice on greenrobot EventBus throws.
        eventBus.register(this)
        return inflater.inflate(R.layout.dialog_fragment_player_pk_ranking, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val win = getDialog()?.window
        val params = win?.attributes

        if (win != null) {
            win.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
            win.setGravity(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL)
            win.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }

        if (params != null) {
            params.width = WindowManager.LayoutParams.MATCH_PARENT
            params.height = WindowManager.LayoutParams.WRAP_CONTENT
            params.dimAmount = 0.4f
        }

        // Writing the edited params back through setAttributes makes the window apply the new
        // width, height and dim amount.
        win?.setAttributes(params)

        // Runs after the flags and attributes above are set on the dialog window.
        SystemUiUtils.applyImmersiveToDialog(getDialog())

        // With no ranking nothing here is filled, leaving the layout's default texts and list.
        pkRankingView?.let {
            view!!.findViewById<AppCompatTextView>(ViewIds.totalPKPoint).text = CountFormatter.formatMillions(it.totalPKPoint)
            // A null list counts as empty, so the empty text shows and the list is hidden.
            if (it.userPKRankingViews.isNullOrEmpty()) {
                view!!.findViewById<AppCompatTextView>(ViewIds.emptyText).visibility = View.VISIBLE
                view!!.findViewById<RecyclerView>(ViewIds.recyclerView).visibility = View.GONE
            } else {
                view!!.findViewById<AppCompatTextView>(ViewIds.emptyText).visibility = View.GONE
                view!!.findViewById<RecyclerView>(ViewIds.recyclerView).visibility = View.VISIBLE
            }

            val items = arrayListOf<ItemView<*>>()
            // Items get their zero-based position, so the first ranked user is built with index 0.
            it.userPKRankingViews?.forEachIndexed { index, item ->
                items.add(PkRankingItem(index, item, eventBus))
            }
            val adapter = ListingAdapter2().apply { setItems(items) }
            view!!.findViewById<RecyclerView>(ViewIds.recyclerView).adapter = adapter
        }

        // A null name clears the name view through the trailing run instead of keeping the layout
        // text.
        streamerName?.let { streamerName ->
            // Long names are cut and wrapped for the text direction of the name view
            if (ClickableTextUtils.countCharacters(streamerName) > 11) {
                // The formatter's base direction follows the name view's own layout direction.
                val bidi = BidiFormatter.getInstance(ViewLayoutUtils.isViewRtl(view!!.findViewById<AppCompatTextView>(ViewIds.name)))

                view!!.findViewById<AppCompatTextView>(ViewIds.name).text =
                    "${streamerName.subSequence(0, ClickableTextUtils.findCharacterBoundary(streamerName))}..."
                        .run(bidi::unicodeWrap)

            } else {
                view!!.findViewById<AppCompatTextView>(ViewIds.name).text = streamerName
            }
        } ?: run { view!!.findViewById<AppCompatTextView>(ViewIds.name).text = "" }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        eventBus.unregister(this)
    }

    @Subscribe
    fun onFanRankingItemEvent(event: PkRankingItem.RankingClickEvent) {
        // Reposting on the default bus passes the click to subscribers outside this dialog, which
        // never see the private bus.
        EventBus.getDefault().post(event)
    }

    companion object {
        private val TAG = PlayerPKRankingDialogFragment::class.simpleName
        private const val ARG_PK_RANKING_INFO = "arg_pk_ranking_info"
        private const val ARG_STREAMER_NAME = "arg_streamer_name"

        @JvmStatic
        fun show(manager: FragmentManager, pkRankingView: PKRankingView, streamerName: String?, tag: String?) {
            val f = PlayerPKRankingDialogFragment()
            val args = Bundle()
            args.putSerializable(ARG_PK_RANKING_INFO, pkRankingView)
            args.putString(ARG_STREAMER_NAME, streamerName)
            f.arguments = args
            f.show(manager, tag)
        }
    }
}
