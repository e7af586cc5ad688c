/*
 * Renders a finished two-option debate poll into a recycled row, showing the question, both option
 * names, the finish time, the participant count and a split bar with percentages. bind does all
 * the work. It casts the holder to DebatePollViewHolder, whose synthetic view accessors resolve
 * through containerView.
 */
package com.linecorp.linecast.ui.common.listing.itemview

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.linecorp.linecast.apiclient.p7model.DebatePollInfoView
import com.linecorp.linecast.ui.common.listing.ItemView
import com.linecorp.linecast.ui.common.listing.RecyclerItemViewMarker
import com.linecorp.linecast.util.CountFormatter
import com.linecorp.linecast.util.date.DateFormats
import com.linecorp.live.R
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_player_multiguest_debate_history.*
import java.util.Date
import kotlin.math.ceil
import kotlin.math.floor

@RecyclerItemViewMarker(
    layoutId = R.layout.item_player_multiguest_debate_history,
    holderClass = DebatePollItem.DebatePollViewHolder::class
)
class DebatePollItem(
    private val pollInfo: DebatePollInfoView
) : ItemView<RecyclerView.ViewHolder> {

    class DebatePollViewHolder(override val containerView: View) :
        RecyclerView.ViewHolder(containerView), LayoutContainer

    override fun bind(holder: RecyclerView.ViewHolder) {
        // The cast throws if another holder class is passed in. The annotation above names
        // DebatePollViewHolder as the holder for this layout.
        holder as DebatePollViewHolder
        val domain = pollInfo
        holder.subject.text = domain.question
        // options must hold at least two entries. Index 0 is always option A and index 1 is option
        // B, and any further options are ignored.
        holder.optionA.text = domain.options[0].name
        holder.optionB.text = domain.options[1].name
        // finishedTime is wrapped in Date, so it is read as epoch milliseconds.
        holder.endTime.text = holder.itemView.context.getString(R.string.liveglobal_poll_desc_endedtime, DateFormats.shortDateTimeFormat().format(Date(domain.finishedTime)))
        // The raw vote count picks the plural form, and the formatted value is the number shown.
        holder.participatedCount.text = holder.itemView.resources
                .getQuantityString(
                    R.plurals.liveglobal_poll_desc_participatedusers,
                    domain.getVotedCount(),
                    CountFormatter.formatCount(domain.getVotedCount().toLong())
                )

        // Until the viewer has voted, the bar sits at 50 whatever the counts are. With 2 and 1
        // votes, p_a is 66.67, which is rounded up to 67 and leaves B 33. With 1 and 2 votes, p_a
        // is 33.33, which is floored to 33 and leaves B 67.
        val slide = if (domain.getHasBeenVoted()) {
            // The leading option's share is rounded up, the trailing one's down
            val p_a = (domain.options[0].count * 100f) / (domain.options[0].count + domain.options[1].count)
            if (p_a >= 50) ceil(p_a).toInt() else floor(p_a).toInt()
        } else 50
        // B takes the remainder, so the two labels always add up to 100.
        val p_b = 100 - slide
        holder.debateProgress.progress = slide
        holder.percentA.text = slide.toString() + "%"
        holder.percentB.text = p_b.toString() + "%"
    }
}
