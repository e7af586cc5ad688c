/*
 * Finds the background view and the message TextView by id in the row and stores both in the
 * holder. Either lookup fails if its id is missing.
 */
package com.linecorp.linecast.p7chat.viewholders;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.linecorp.live.R;

public class EndGuestStreamMessageViewHolder$$ViewBinder<T extends EndGuestStreamMessageViewHolder>
        implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(ButterKnife.Finder finder, T holder, Object source) {
        holder.background = (View) finder.findRequiredView(source, R.id.background, "field 'background'");
        holder.message = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.message, "field 'message'"),
                R.id.message, "field 'message'");
    }

    @Override
    public void unbind(T holder) {
        // Both fields are cleared so the holder drops its view references.
        holder.background = null;
        holder.message = null;
    }
}
