/*
 * Binds PlayerRankingDialogFragment's view fields from an inflated root by id and wires the close
 * view to onClickClose. unbind sets all eight view fields back to null. ButterKnife.bind in the
 * fragment's onCreateDialog calls bind, and onDestroyView calls unbind.
 */
package com.linecorp.linecast.ui.p7player.dialog;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.linecorp.live.R;

public class PlayerRankingDialogFragment$$ViewBinder<T extends PlayerRankingDialogFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // findRequiredView fails when the id is missing from the layout, and the quoted text names
        // the field in that failure.
        target.playerRankingDescreption = (View) finder.findRequiredView(source, R.id.player_ranking_description, "field 'playerRankingDescreption'");
        // castView checks that the found view is a TextView and reports the same field name if the
        // cast fails.
        target.myRankingScore = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.my_ranking_score, "field 'myRankingScore'"), R.id.my_ranking_score, "field 'myRankingScore'");
        target.recyclerView = (RecyclerView) finder.castView((View) finder.findRequiredView(source, R.id.recycler_view, "field 'recyclerView'"), R.id.recycler_view, "field 'recyclerView'");
        target.sentGiftCountContainer = (View) finder.findRequiredView(source, R.id.sent_gift_count_container, "field 'sentGiftCountContainer'");
        target.noSentGiftTextView = (View) finder.findRequiredView(source, R.id.no_sent_gift_text, "field 'noSentGiftTextView'");
        target.emptyView = (View) finder.findRequiredView(source, R.id.empty_view, "field 'emptyView'");
        target.emptyText = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.empty_text, "field 'emptyText'"), R.id.empty_text, "field 'emptyText'");
        target.titleText = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.player_ranking_title, "field 'titleText'"), R.id.player_ranking_title, "field 'titleText'");
        ((View) finder.findRequiredView(source, R.id.close, "method 'onClickClose'")).setOnClickListener(new DebouncingOnClickListener() {
            // DebouncingOnClickListener drops rapid repeated taps, so close is not triggered twice
            // in quick succession.
            @Override
            public final void doClick(View p0) {
                target.onClickClose();
            }
        });
    }

    @Override
    public void unbind(T target) {
        // Only the fields are cleared. The click listener stays on the close view and keeps its
        // reference to the target until that view is discarded.
        target.playerRankingDescreption = null;
        target.myRankingScore = null;
        target.recyclerView = null;
        target.sentGiftCountContainer = null;
        target.noSentGiftTextView = null;
        target.emptyView = null;
        target.emptyText = null;
        target.titleText = null;
    }
}
