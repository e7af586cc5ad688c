/*
 * Lets a list item refresh an already bound RecyclerView holder in place.
 */
package com.linecorp.linecast.ui.userpage.shop;

import androidx.recyclerview.widget.RecyclerView;

public interface Rebindable {
    void rebind(RecyclerView.ViewHolder holder);
}
