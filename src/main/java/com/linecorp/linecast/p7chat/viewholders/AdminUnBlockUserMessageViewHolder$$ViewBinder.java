/*
 * Finds the message TextView by id in the row and stores it in the holder. The lookup fails if the
 * row has no view with that id.
 */
package com.linecorp.linecast.p7chat.viewholders;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.linecorp.live.R;

public class AdminUnBlockUserMessageViewHolder$$ViewBinder<T extends AdminUnBlockUserMessageViewHolder>
        implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(ButterKnife.Finder finder, T holder, Object source) {
        holder.message = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.message, "field 'message'"),
                R.id.message, "field 'message'");
    }

    @Override
    public void unbind(T holder) {
        // Clearing the field lets the holder drop its view reference.
        holder.message = null;
    }
}
