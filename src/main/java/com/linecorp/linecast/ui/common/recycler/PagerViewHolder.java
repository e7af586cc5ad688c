/*
 * Holds a LoopPager and its IconPageIndicator for a recycler row, binding both from the row view
 * through ButterKnife and turning on boundary caching for the pager.
 */
package com.linecorp.linecast.ui.common.recycler;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.linecorp.live.R;
import com.pager.widget.LoopPager;
import com.viewpagerindicator.IconPageIndicator;

public class PagerViewHolder extends RecyclerView.ViewHolder {
    @Bind(R.id.pager) LoopPager pager;
    @Bind(R.id.pager_indicator) IconPageIndicator indicator;

    public PagerViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        pager.setBoundaryCaching(true);
    }
}
