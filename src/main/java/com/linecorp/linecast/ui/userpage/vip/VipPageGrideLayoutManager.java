package com.linecorp.linecast.ui.userpage.vip;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * It only keeps the recycler from the last measure pass. The constructor passes a null context and
 * a span count of 1.
 */
public class VipPageGrideLayoutManager extends GridLayoutManager {
    private RecyclerView.Recycler recycler = null;

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        super.onMeasure(recycler, state, widthSpec, heightSpec);
        this.recycler = recycler;
    }

    protected VipPageGrideLayoutManager() {
        super(null, 1);
    }
}
