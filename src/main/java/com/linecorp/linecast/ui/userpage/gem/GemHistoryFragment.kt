/*
 * Lists the user's gems in a two-column grid that is rebuilt whenever gem storage reports a
 * change. The fragment is its own coroutine scope on the main dispatcher, and each gem cell
 * receives that context. The storage listener lives from onViewCreated to onDestroyView, which
 * also cancels running child coroutines. onDestroy cancels the job itself.
 */
package com.linecorp.linecast.ui.userpage.gem

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.linecorp.linecast.LineCastApp
import com.linecorp.linecast.config2.GlobalConfigManager
import com.linecorp.linecast.gemmembership.GemMembershipStatus
import com.linecorp.linecast.ui.P7BaseFragment
import com.linecorp.linecast.ui.common.listing.ItemView
import com.linecorp.linecast.ui.common.listing.ListingAdapter2
import com.linecorp.live.R
import kotlin.coroutines.CoroutineContext
import kotlinx.android.synthetic.main.fragment_gem_history.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.cancelChildren

class GemHistoryFragment : P7BaseFragment(), CoroutineScope {

    /**
     * A SupervisorJob keeps one failing child coroutine from cancelling its siblings.
     */
    private val job: CompletableJob = SupervisorJob()

    override val coroutineContext: CoroutineContext = Dispatchers.Main.plus(job)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_gem_history, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val layoutManager = GridLayoutManager(context, 2)
        layoutManager.spanSizeLookup = GemSpanSizeLookup()
        recyclerView.layoutManager = layoutManager

        LineCastApp.getStorage().addListener(gemDataObserver)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        recyclerView.adapter = null
        // cancelChildren leaves the job active, so a recreated view can launch work again. Final
        // cancellation waits for onDestroy.
        job.cancelChildren()

        LineCastApp.getStorage().removeListener(gemDataObserver)
    }

    override fun onDestroy() {
        super.onDestroy()
        job.cancel()
    }

    private val gemDataObserver = object : GemMembershipStatus.GemMembershipListener {
        override fun onChanged() {
            val gemMembershipBenefitView = GlobalConfigManager.getInstance().gemBenefit

            // With no benefit config, the notice keeps whatever visibility it already had.
            gemMembershipBenefitView?.let {
                if (it.gemCount > 0) {
                    benefitNoti.visibility = View.VISIBLE
                    // gemCount selects the plural form and fills the first placeholder. The month
                    // text fills the second.
                    benefitNoti.text = resources.getQuantityString(R.plurals.liveglobal_gems_desc_noticebar, it.gemCount, it.gemCount,
                        it.getMonth(benefitNoti))
                } else {
                    benefitNoti.visibility = View.GONE
                }
            }

            // make data
            val adapter = ListingAdapter2()
            val items = arrayListOf<ItemView<*>>()

            val gemCount = LineCastApp.getStorage().gemCount
            // The header is added only while a view exists. The span lookup assumes it sits at
            // position 0, so without it every later cell shifts by one.
            view?.let {
                items.add(GemHistoryMonthYearItem(LineCastApp.getStorage().formatMonthName(it)))
            }
            val maxCount = GlobalConfigManager.getInstance().gemMembershipMeta.maxGemCount
            if (maxCount > 0) {
                // Gem i lands at position i after the header. i % 3 picks the class: 1 gives
                // GemHistoryLeftItem, 2 gives GemHistoryRightItem, 0 gives GemHistoryItem.
                for (i in 1..maxCount) {
                    when (i % 3) {
                        0 -> items.add(GemHistoryItem(i, gemCount, coroutineContext))
                        1 -> items.add(GemHistoryLeftItem(i, gemCount, coroutineContext))
                        2 -> items.add(GemHistoryRightItem(i, gemCount, coroutineContext))
                    }
                }
            }
            // With maxCount 0 or less, the list holds only the header and this bottom item.
            items.add(GemHistoryBottomItem())

            adapter.setItems(items)
            recyclerView.adapter = adapter
        }
    }

    class GemSpanSizeLookup : GridLayoutManager.SpanSizeLookup() {
        /**
         * Position 0 and every position 3k+1 span both columns, and the rest take one column each.
         * For example, 1 and 4 are full rows, while 2 with 3 and 5 with 6 share rows.
         */
        override fun getSpanSize(position: Int): Int {
            return when {
                position == 0 -> 2
                position % 3 == 1 -> 2
                else -> 1
            }
        }
    }
}
