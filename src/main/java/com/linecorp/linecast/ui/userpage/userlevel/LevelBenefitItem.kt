/*
 * Renders one page of level benefits as a grid. Each bind turns the group's non-null privileges
 * into LevelBenefitItem2 cells for a nested RecyclerView, and shows an expand toggle only when
 * there are more than nine. The grid's adapter and layout manager belong to the item, so they
 * survive rebinds, and boundList remembers which list last held the manager so it can be handed
 * over. Tapping the toggle flips expanded, spins the arrow and posts an ExpandToggleEvent carrying
 * this item on the default EventBus.
 */
package com.linecorp.linecast.ui.userpage.userlevel

import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.linecorp.linecast.apiclient.p7model.LevelInfoView
import com.linecorp.linecast.level.LevelPrivilegeGroup
import com.linecorp.linecast.ui.common.message.AdapterItem
import com.linecorp.linecast.ui.common.message.ItemListAdapter
import com.linecorp.linecast.ui.common.message.ItemViewHolder
import com.linecorp.live.R
import org.greenrobot.eventbus.EventBus

class LevelBenefitItem(
    private val context: Context,
    val benefitSource: LevelPrivilegeGroup,
    private val levelInfo: LevelInfoView?
) :
    AdapterItem("key", R.layout.item_level_benefit_page) {
    val adapter = ItemListAdapter()
    /**
     * There is one manager per item, and a LayoutManager can be attached to only one RecyclerView
     * at a time, which is why bind detaches it from the previous list before reattaching it.
     */
    private val layoutManager = BlockScrollGridLayoutManager(context)
    private var boundList: RecyclerView? = null
    var expanded = false

    override fun bind(b: ItemViewHolder, position: Int) {
        super.bind(b, position)
        // Null entries in levelPrivileges are skipped, and a null list gives an empty grid with
        // the toggle hidden.
        val list = arrayListOf<LevelBenefitItem2>()
        benefitSource.levelPrivileges?.forEach {
            it?.let {
                list.add(LevelBenefitItem2(it, this.benefitSource, levelInfo))
            }
        }
        adapter.setItems(list)
        b.findView<View>(R.id.benefitRecyclerView)?.let {
            (it as RecyclerView).adapter = adapter
            if (it.layoutManager !== layoutManager) {
                // The last list lets the manager go, unless it has since taken another page's
                // manager
                if (boundList?.layoutManager === layoutManager) boundList?.layoutManager = null
                it.layoutManager = layoutManager
            }
            boundList = it
        }

        val clickView = b.findView<View>(R.id.clickView)
        val moreIcon = b.findView<View>(R.id.moreView)

        // With nine or fewer benefits (for example exactly 9) the toggle and arrow are hidden and
        // no click listener is set here. With 10 or more, both are shown and wired up.
        if (list.size <= 9) {
            clickView.visibility = View.GONE
            moreIcon.visibility = View.GONE
            return
        }
        clickView.visibility = View.VISIBLE
        moreIcon.visibility = View.VISIBLE

        clickView.setOnClickListener {
            // Each tap flips expanded and rotates the arrow over 500 ms, from 0 to 180 degrees
            // when opening and from 180 back to 0 when closing, so its angle follows the state.
            if (expanded) {
                expanded = false
                ObjectAnimator.ofFloat(b.findView<ImageView>(R.id.moreView), "rotation", 180f, 0f).apply {
                    duration = 500
                }.start()
                EventBus.getDefault().post(ExpandToggleEvent(this))
            } else {
                expanded = true
                ObjectAnimator.ofFloat(b.findView<ImageView>(R.id.moreView), "rotation", 0f, 180f).apply {
                    duration = 500
                }.start()
                EventBus.getDefault().post(ExpandToggleEvent(this))
            }
        }
    }

    class ExpandToggleEvent(private val page: LevelBenefitItem)
}
