/*
 * Looks up the four views of the pledge summary row, stores them in
 * PledgeOngoingFanTop.LocalViewHolder, and nulls them on unbind. The myContributionContainer
 * lookup skips castView because its field is a plain View and needs no narrowing.
 */
package com.linecorp.linecast.ui.common.listing.itemview;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.linecorp.linecast.ui.p7player.pledge.StaticPledgeProgressView;
import com.linecorp.live.R;

public class PledgeOngoingFanTop$LocalViewHolder$$ViewBinder<T extends PledgeOngoingFanTop.LocalViewHolder> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        // A missing id or a view of the wrong type fails here, and the error names the quoted
        // field. The id my_contribution_text fills the field myContributionValue.
        target.pledgeIcon = (StaticPledgeProgressView) finder.castView(
                (View) finder.findRequiredView(source, R.id.pledge_icon, "field 'pledgeIcon'"), R.id.pledge_icon, "field 'pledgeIcon'");
        target.rubyCurrentTotal = (TextView) finder.castView(
                (View) finder.findRequiredView(source, R.id.ruby_current_total, "field 'rubyCurrentTotal'"),
                R.id.ruby_current_total, "field 'rubyCurrentTotal'");
        target.myContributionContainer = (View) finder.findRequiredView(source, R.id.my_contribution_container, "field 'myContributionContainer'");
        target.myContributionValue = (TextView) finder.castView(
                (View) finder.findRequiredView(source, R.id.my_contribution_text, "field 'myContributionValue'"),
                R.id.my_contribution_text, "field 'myContributionValue'");
    }

    @Override
    public void unbind(T target) {
        // unbind clears exactly the four fields that bind set.
        target.pledgeIcon = null;
        target.rubyCurrentTotal = null;
        target.myContributionContainer = null;
        target.myContributionValue = null;
    }
}
