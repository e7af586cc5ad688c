/*
 * Rows whose shown cell is updated on every timer tick.
 */
package com.linecorp.linecast.ui.userpage.shop;

import androidx.recyclerview.widget.RecyclerView;

public interface HolderRefreshable {
  void refreshHolder(RecyclerView.ViewHolder holder);
}
