/*
 * Renders the summary header of an ongoing pledge: its progress icon, a "current / target" amount
 * line with a coloured separator and target, and the viewer's own contribution, which may be
 * hidden. The pledge and the hide flag are fixed at construction. myContribution is a public field
 * that callers can change between binds, and bind reads it each time it runs.
 */
package com.linecorp.linecast.ui.common.listing.itemview;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.linecorp.linecast.apiclient.p7model.PledgeInfoView;
import com.linecorp.linecast.ui.common.listing.ItemView;
import com.linecorp.linecast.ui.common.listing.RecyclerItemViewMarker;
import com.linecorp.linecast.ui.p7player.pledge.StaticPledgeProgressView;
import com.linecorp.linecast.util.CountFormatter;
import com.linecorp.live.R;

@RecyclerItemViewMarker(layoutId = R.layout.item_pledge_ongoing_top, holderClass = PledgeOngoingFanTop.LocalViewHolder.class)
public final class PledgeOngoingFanTop implements ItemView {

    private PledgeInfoView pledgeInfo;
    private boolean hideContribution;

    /**
     * Read on every bind, so a new value appears only after the row is bound again. It starts at 0
     * and is shown as CountFormatter formats zero.
     */
    public long myContribution = 0;

    @Override
    public final void bind(RecyclerView.ViewHolder holder) {
        LocalViewHolder viewHolder = (LocalViewHolder) holder;

        // This hides or shows the container. The flag is fixed at construction.
        if (hideContribution) {
            viewHolder.myContributionContainer.setVisibility(View.GONE);
        } else {
            viewHolder.myContributionContainer.setVisibility(View.VISIBLE);
        }

        viewHolder.pledgeIcon.setPledgeInfo(pledgeInfo);

        {
            // The current amount is formatted once and its length is reused as the span boundary,
            // so the spans line up with the text actually built.
            final String current = CountFormatter.formatCount(pledgeInfo.getCurrentAmount());
            final String currentTotal = current + " / " + CountFormatter.formatCount(pledgeInfo.getTargetAmount());
            SpannableStringBuilder ssb = new SpannableStringBuilder(currentTotal);
            @ColorInt int dotsColor = viewHolder.itemView.getResources().getColor(R.color.black15);
            @ColorInt int rubyColor = viewHolder.itemView.getResources().getColor(R.color.grey22);
            // Span offsets: if the formatted current amount is 4 characters long, the separator "
            // / " covers indices 4 to 7 and the target runs from 7 to the end. The current amount
            // keeps the TextView's own colour.
            ssb.setSpan(new ForegroundColorSpan(dotsColor), current.length(), current.length() + " / ".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.setSpan(new ForegroundColorSpan(rubyColor), current.length() + " / ".length(), currentTotal.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            viewHolder.rubyCurrentTotal.setText(ssb);
        }

        // The value is written whether or not its container is hidden.
        viewHolder.myContributionValue.setText(CountFormatter.formatCount(myContribution));
    }

    public PledgeOngoingFanTop(PledgeInfoView pledgeInfo, boolean hideContribution) {
        this.pledgeInfo = pledgeInfo;
        this.hideContribution = hideContribution;
    }

    public static class LocalViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.pledge_icon)
        StaticPledgeProgressView pledgeIcon;

        @Bind(R.id.ruby_current_total)
        TextView rubyCurrentTotal;

        @Bind(R.id.my_contribution_container)
        View myContributionContainer;

        @Bind(R.id.my_contribution_text)
        TextView myContributionValue;

        public LocalViewHolder(View view){
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
