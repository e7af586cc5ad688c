/*
 * Binds one benefit cell. It compares the viewer's level with the privilege's unlock level to
 * choose the active or inactive icon and a dark or light text colour. It then fills in the title
 * and an unlock-level subtitle, and posts a PrivilegeClickEvent with the privilege when the cell
 * is tapped.
 */
package com.linecorp.linecast.ui.userpage.userlevel

import android.graphics.Color
import android.widget.ImageView
import android.widget.TextView
import com.linecorp.linecast.LineCastApp
import com.linecorp.linecast.apiclient.p7model.LevelInfoView
import com.linecorp.linecast.apiclient.p7model.LevelPrivilegeView
import com.linecorp.linecast.level.LevelPrivilegeGroup
import com.linecorp.linecast.ui.common.message.AdapterItem
import com.linecorp.linecast.ui.common.message.ItemViewHolder
import com.linecorp.linecast.util.image.ImageLoader
import com.linecorp.live.R
import org.greenrobot.eventbus.EventBus

class LevelBenefitItem2(
    val privilege: LevelPrivilegeView,
    private val benefitSource: LevelPrivilegeGroup,
    private val levelInfo: LevelInfoView?
) : AdapterItem("key", R.layout.item_level_benefit) {

    override fun bind(holder: ItemViewHolder, position: Int) {
        super.bind(holder, position)
        // A missing level and a missing unlockLevel both count as 1. So with level 2 and
        // unlockLevel 3 the cell is greyed out with #bfbfbf, while a null unlockLevel leaves it
        // enabled for any level of 1 or more.
        val currentLevel = levelInfo?.level ?: 1
        val enabled = currentLevel >= (privilege.unlockLevel ?: 1)
        val color = if (enabled) Color.parseColor("#444444") else Color.parseColor("#bfbfbf")

        val itemIcon = holder.findView<ImageView>(R.id.itemIcon)
        ImageLoader.load(if (enabled) privilege.activatedIconUrl else privilege.deactivatedIconUrl, itemIcon)
        holder.findView<TextView>(R.id.itemMainTitle).apply {
            text = privilege.title
            setTextColor(color)
        }
        holder.findView<TextView>(R.id.itemSubTitle).apply {
            // The subtitle is the localized level string formatted with the unlock level.
            text = LineCastApp.getInstance().getString(R.string.liveglobal_mylevels_desc_level, privilege.unlockLevel ?: "")
            setTextColor(color)
        }
        holder.itemView.setOnClickListener {
            EventBus.getDefault().post(PrivilegeClickEvent(privilege))
        }

    }

    class PrivilegeClickEvent(val privilege: LevelPrivilegeView)
}
