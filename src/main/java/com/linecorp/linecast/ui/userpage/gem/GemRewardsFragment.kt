/*
 * Shows the user's gem membership status: current and next level, coin progress toward the next
 * level, a benefit notice, one row per coin-rebate tier, and customer-service and coin-per-gem
 * notices. All rendering lives in one listener that the fragment registers with app storage once
 * its view exists and removes when the view is destroyed. Each onChanged call reads storage and
 * the global config again and rewrites the views. A layout-change callback places the coin label
 * through a Guideline, and a coroutine in the fragment's scope plays an animated image. Two click
 * handlers open the coin list and a direct-message page to the customer-service account.
 */
package com.linecorp.linecast.ui.userpage.gem

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.Guideline
import androidx.core.text.BidiFormatter
import com.linecorp.linecast.LineCastApp
import com.linecorp.linecast.ViewIds
import com.linecorp.linecast.config2.GlobalConfigManager
import com.linecorp.linecast.gemmembership.GemMembershipStatus
import com.linecorp.linecast.ui.P7BaseFragment
import com.linecorp.linecast.ui.PageNavigator
import com.linecorp.linecast.ui.dm.DMMessagePageActivity
import com.linecorp.linecast.util.ApngHelper
import com.linecorp.linecast.util.CountFormatter
import com.linecorp.live.R
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import org.jetbrains.anko.sdk27.coroutines.onLayoutChange

/**
 * Implements CoroutineScope on the main dispatcher so APNG loading runs on the UI thread; the
 * SupervisorJob's children are cancelled in onDestroyView, so a failing child does not cancel its
 * siblings and nothing outlives the view.
 */
class GemRewardsFragment : P7BaseFragment(), CoroutineScope {
    private val job = SupervisorJob()
    override val coroutineContext: CoroutineContext = Dispatchers.Main + job

    /**
     * Every view update sits in this one callback so the page can be redrawn on each storage
     * change; it captures the fragment, so it has to be removed when the view goes away.
     */
    private val gemDataObserver = object : GemMembershipStatus.GemMembershipListener {
        override fun onChanged() {
            val gemBenefit = GlobalConfigManager.getInstance().gemBenefit
            // With no benefit config the notice keeps whatever state it already had; a gem count
            // of zero or less hides it.
            if (gemBenefit != null) {
                if (gemBenefit.gemCount > 0) {
                    requireView().findViewById<TextView>(ViewIds.benefitNoti).visibility = View.VISIBLE
                    // gemCount picks the plural form and also fills the first format argument; the
                    // month text comes from the benefit itself.
                    requireView().findViewById<TextView>(ViewIds.benefitNoti).text = resources.getQuantityString(R.plurals.liveglobal_gems_desc_noticebar, gemBenefit.gemCount, gemBenefit.gemCount, gemBenefit.getMonth(requireView().findViewById(ViewIds.benefitNoti)))
                } else {
                    requireView().findViewById<TextView>(ViewIds.benefitNoti).visibility = View.GONE
                }
            }

            val gemCount = LineCastApp.getStorage().gemCount
            val maxCoin = LineCastApp.getStorage().maxCoin
            val minCoin = LineCastApp.getStorage().minCoin
            val usedCoin = LineCastApp.getStorage().usedCoinAmount

            // With gemCount 3, the current level and the bar's start label read 3 and the end
            // label reads 4.
            requireView().findViewById<TextView>(ViewIds.benefitMonth).text = LineCastApp.getStorage().formatMonthName(requireView().findViewById(ViewIds.benefitMonth))
            requireView().findViewById<TextView>(ViewIds.gemLevel).text = gemCount.toString()
            requireView().findViewById<TextView>(ViewIds.minLevel).text = gemCount.toString()
            requireView().findViewById<TextView>(ViewIds.maxLevel).text = (gemCount + 1).toString()

            // The bar is rebased to the level's range: with minCoin 1000, maxCoin 5000 and
            // usedCoin 2500, max becomes 4000 and progress 1500.
            requireView().findViewById<ProgressBar>(ViewIds.progress).max = maxCoin - minCoin
            requireView().findViewById<ProgressBar>(ViewIds.progress).progress = usedCoin - minCoin
            // The end label shows maxCoin - 1, so maxCoin 5000 reads as the formatted 4999, while
            // the current label shows usedCoin without the shift.
            requireView().findViewById<TextView>(ViewIds.maxCoinText).text = CountFormatter.formatCount((maxCoin - 1).toLong())
            requireView().findViewById<TextView>(ViewIds.currentCoinText).text = CountFormatter.formatCount(usedCoin.toLong())

            val gemMembershipMeta = GlobalConfigManager.getInstance().gemMembershipMeta

            // The non-null assertion throws if the config has no rebate list; count is used below
            // to spot the last row.
            val count = gemMembershipMeta.gemMembershipCoinRebate!!.size
            val formatter = BidiFormatter.getInstance()

            // onChanged runs when the listener is added and again after each refresh: the rows are rebuilt
            requireView().findViewById<LinearLayout>(ViewIds.rebateContainer).removeAllViews()
            for ((index, rebate) in gemMembershipMeta.gemMembershipCoinRebate!!.withIndex()) {
                val gemRebateView = GemRebateView(requireContext())
                // when takes the first matching branch, so with three tiers index 0 gets the
                // first-row setup, index 2 the last-row setup and index 1 the plain one; with a
                // single tier only the index 0 branch runs.
                when (index) {
                    0 -> {
                        // The top line is hidden on the first row and the bottom line on the last;
                        // INVISIBLE keeps their layout space so rows stay aligned.
                        gemRebateView.findCachedView(ViewIds.topLine)?.visibility = View.INVISIBLE
                        gemRebateView.findCachedView(ViewIds.gems)?.let {
                            it as TextView
                            // unicodeWrap isolates the text's direction so the number and label
                            // keep their order inside right-to-left text.
                            it.text = formatter.unicodeWrap(
                                    requireContext().getString(R.string.liveglobal_gems_desc_gems, rebate.gemCount.toString()))
                        }
                        gemRebateView.findCachedView(ViewIds.rebate)?.let {
                            it as TextView
                            it.text = formatter.unicodeWrap(
                                    requireContext().getString(R.string.liveglobal_gems_desc_bonusrate, rebate.coinRebatePercentage.toString()))
                        }
                    }
                    count - 1 -> {
                        gemRebateView.findCachedView(ViewIds.bottomLine)?.visibility = View.INVISIBLE
                        gemRebateView.findCachedView(ViewIds.gems)?.let {
                            it as TextView
                            it.text = formatter.unicodeWrap(
                                    requireContext().getString(R.string.liveglobal_gems_desc_gemsormore, rebate.gemCount.toString()))
                        }
                        gemRebateView.findCachedView(ViewIds.rebate)?.let {
                            it as TextView
                            it.text = formatter.unicodeWrap(
                                    requireContext().getString(R.string.liveglobal_gems_desc_bonusrate, rebate.coinRebatePercentage.toString()))
                        }
                    }
                    else -> {
                        gemRebateView.findCachedView(ViewIds.gems)?.let {
                            it as TextView
                            it.text = formatter.unicodeWrap(
                                    requireContext().getString(R.string.liveglobal_gems_desc_gems, rebate.gemCount.toString()))
                        }
                        gemRebateView.findCachedView(ViewIds.rebate)?.let {
                            it as TextView
                            it.text = formatter.unicodeWrap(
                                    requireContext().getString(R.string.liveglobal_gems_desc_bonusrate, rebate.coinRebatePercentage.toString()))
                        }
                    }
                }
                requireView().findViewById<LinearLayout>(ViewIds.rebateContainer).addView(gemRebateView)
            }
            requireView().findViewById<TextView>(ViewIds.gemsDescCustomerService).text =
                    resources.getString(R.string.liveglobal_gems_desc_customerservice, gemMembershipMeta.gemCountForCsHotline.toString())
            // coinPerGem is read from the global config again rather than from gemMembershipMeta
            // above, and is formatted like the coin counts.
            val coinPerGem = CountFormatter.formatCount(GlobalConfigManager.getInstance().gemMembershipMeta.coinPerGem.toLong())
            requireView().findViewById<TextView>(ViewIds.rewardNoti1).text = resources.getString(R.string.liveglobal_gems_desc_notice1, coinPerGem)
            requireView().findViewById<ProgressBar>(ViewIds.progress).onLayoutChange(Dispatchers.Main) { _, left, _, right, _, _, _, _, _ ->
                // Place the coin label over the current progress, kept inside the bar's bounds
                val barPosition = (requireView().findViewById<ProgressBar>(ViewIds.progress).measuredWidth *
                        (requireView().findViewById<ProgressBar>(ViewIds.progress).progress.toFloat() / requireView().findViewById<ProgressBar>(ViewIds.progress).max)).toInt()
                val halfViewWidth = requireView().findViewById<LinearLayout>(ViewIds.coinContainer).measuredWidth / 2
                val constrainedLeft = left + barPosition.coerceAtLeast(halfViewWidth)
                val constrainedRight = constrainedLeft.coerceAtMost(right - halfViewWidth)
                requireView().findViewById<Guideline>(ViewIds.guideline).setGuidelineBegin(constrainedRight)
            }
            // Started in this fragment's scope, so cancelling the job's children in onDestroyView
            // stops a pending load. context is checked because the fragment may already be detached.
            launch {
                context?.let {
                    ApngHelper.playFromUrl(
                            "GemRewardsFragment",
                            it,
                            "gem/rewards_x1_high.png",
                            requireView().findViewById<ImageView>(ViewIds.currentGemBG))
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_gem_rewards, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registered only after the view exists, because onChanged reads every view through
        // requireView(), which throws before onCreateView has returned a view.
        LineCastApp.getStorage().addListener(gemDataObserver)
        requireView().findViewById<LinearLayout>(ViewIds.coinPage).setOnClickListener {
            PageNavigator.openCoinList(activity)
        }
        requireView().findViewById<LinearLayout>(ViewIds.officialDm).setOnClickListener {
            // A null or empty csUserId makes the tap do nothing, and a null activity once the
            // fragment is detached also skips the launch.
            val csUserId = GlobalConfigManager.getInstance().csUserId
            if (!TextUtils.isEmpty(csUserId)) {
                activity?.also {
                    it.startActivity(DMMessagePageActivity.createIntent(it, csUserId, null))
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // cancelChildren stops pending loads but leaves the SupervisorJob active, so a view
        // created again for this fragment can still launch coroutines in the same scope.
        job.cancelChildren()
        // Removing the listener here matters because its callback calls requireView(), which
        // throws once the view is gone.
        LineCastApp.getStorage().removeListener(gemDataObserver)
    }
}
