/*
 * Connects the thirteen view fields of a PledgeListHistoryItem holder to views in its inflated
 * layout, and later drops them. bind does one lookup per field: findRequiredView searches source
 * for the id and fails when it is absent. castView then converts the found view to the field's
 * declared type. The quoted field name is passed along so a failure can name the field. unbind
 * nulls the same thirteen fields, so a recycled or detached holder keeps no view references.
 */
package com.linecorp.linecast.ui.common.listing.itemview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.linecorp.linecast.ui.p7player.pledge.StaticPledgeProgressView;
import com.linecorp.live.R;

public class PledgeListHistoryItem$LocalViewHolder$$ViewBinder<T extends PledgeListHistoryItem.LocalViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, T target, Object source) {
        target.period = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.period, "field 'period'"), R.id.period, "field 'period'");
        // The progress view is found under the id pledge_icon; the layout must put a
        // StaticPledgeProgressView at that id or the cast fails.
        target.pledgeProgressView = (StaticPledgeProgressView) finder.castView((View) finder.findRequiredView(source, R.id.pledge_icon, "field 'pledgeProgressView'"), R.id.pledge_icon, "field 'pledgeProgressView'");
        target.passedTime = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.passed_time, "field 'passedTime'"), R.id.passed_time, "field 'passedTime'");
        // Only title is looked up through androidx.media's R instead of the app's R, matching the
        // @Bind annotation on the holder field.
        target.title = (TextView) finder.castView((View) finder.findRequiredView(source, androidx.media.R.id.title, "field 'title'"), androidx.media.R.id.title, "field 'title'");
        target.earned_ruby = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.earned_ruby, "field 'earned_ruby'"), R.id.earned_ruby, "field 'earned_ruby'");
        target.goal_ruby = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.goal_ruby, "field 'goal_ruby'"), R.id.goal_ruby, "field 'goal_ruby'");
        target.profileImageContainer = (ViewGroup) finder.castView((View) finder.findRequiredView(source, R.id.profile_image_container, "field 'profileImageContainer'"), R.id.profile_image_container, "field 'profileImageContainer'");
        // The three ranking containers and three profile images are bound as separate fields here;
        // the holder pairs them into RankingSlot entries only after this bind has finished.
        target.rankingContainer1 = (ViewGroup) finder.castView((View) finder.findRequiredView(source, R.id.ranking_container1, "field 'rankingContainer1'"), R.id.ranking_container1, "field 'rankingContainer1'");
        target.rankingContainer2 = (ViewGroup) finder.castView((View) finder.findRequiredView(source, R.id.ranking_container2, "field 'rankingContainer2'"), R.id.ranking_container2, "field 'rankingContainer2'");
        target.rankingContainer3 = (ViewGroup) finder.castView((View) finder.findRequiredView(source, R.id.ranking_container3, "field 'rankingContainer3'"), R.id.ranking_container3, "field 'rankingContainer3'");
        target.ranking1Profile = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.ranking_1_profile, "field 'ranking1Profile'"), R.id.ranking_1_profile, "field 'ranking1Profile'");
        target.ranking2Profile = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.ranking_2_profile, "field 'ranking2Profile'"), R.id.ranking_2_profile, "field 'ranking2Profile'");
        target.ranking3Profile = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.ranking_3_profile, "field 'ranking3Profile'"), R.id.ranking_3_profile, "field 'ranking3Profile'");
    }

    @Override
    public void unbind(T target) {
        target.period = null;
        target.pledgeProgressView = null;
        target.passedTime = null;
        target.title = null;
        target.earned_ruby = null;
        target.goal_ruby = null;
        target.profileImageContainer = null;
        target.rankingContainer1 = null;
        target.rankingContainer2 = null;
        target.rankingContainer3 = null;
        target.ranking1Profile = null;
        target.ranking2Profile = null;
        target.ranking3Profile = null;
    }
}
