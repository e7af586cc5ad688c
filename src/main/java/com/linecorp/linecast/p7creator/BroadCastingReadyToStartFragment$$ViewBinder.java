/*
 * Connects the four TextView fields of BroadCastingReadyToStartFragment to their views in an
 * inflated layout, and clears them again. bind looks each id up in the source view and casts the
 * result to TextView. unbind sets every field back to null.
 */
package com.linecorp.linecast.p7creator;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.linecorp.live.R;

public class BroadCastingReadyToStartFragment$$ViewBinder<T extends BroadCastingReadyToStartFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, T target, Object source) {
        // findRequiredView fails when the id is absent from the source, and the description string
        // names the field in that error.
        target.recordCountdownText = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.record_countdown_remain_time, "field 'recordCountdownText'"), R.id.record_countdown_remain_time, "field 'recordCountdownText'");
        target.loadingSubtextChannelText1 = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.loading_subtext_channel_text1, "field 'loadingSubtextChannelText1'"), R.id.loading_subtext_channel_text1, "field 'loadingSubtextChannelText1'");
        target.loadingSubtextChannelText2 = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.loading_subtext_channel_text2, "field 'loadingSubtextChannelText2'"), R.id.loading_subtext_channel_text2, "field 'loadingSubtextChannelText2'");
        target.loadingSubtextChannelText3 = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.loading_subtext_channel_text3, "field 'loadingSubtextChannelText3'"), R.id.loading_subtext_channel_text3, "field 'loadingSubtextChannelText3'");
    }

    @Override
    public void unbind(T target) {
        // Dropping the references means the fragment no longer holds views after unbind; any later
        // use of these fields throws a NullPointerException.
        target.recordCountdownText = null;
        target.loadingSubtextChannelText1 = null;
        target.loadingSubtextChannelText2 = null;
        target.loadingSubtextChannelText3 = null;
    }
}
