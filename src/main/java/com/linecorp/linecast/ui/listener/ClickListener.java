/*
 * Each instance binds one index, and onClick forwards that index with the clicked view to a shared
 * ItemClickListener, so one callback can serve many rows.
 */
package com.linecorp.linecast.ui.listener;

import android.view.View;

/**
 * 리스트 항목의 클릭 이벤트시 인덱스값을 같이 전달
 */
public final class ClickListener implements View.OnClickListener {

    public interface ItemClickListener {
        void onItemClick(int index, View view);
    }

    final ItemClickListener listener;
    final int index;

    public ClickListener(ItemClickListener listener, int index) {
        this.listener = listener;
        this.index = index;
    }

    @Override
    public final void onClick(View view) {
        listener.onItemClick(index, view);
    }

}
