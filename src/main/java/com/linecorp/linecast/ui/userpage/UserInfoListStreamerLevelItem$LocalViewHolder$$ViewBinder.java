/*
 * Fills the three view fields of a streamer-level row holder from a view source and clears them
 * again. bind looks up each view by its id, requires it to exist and casts it to the field's type.
 * unbind sets the same three fields to null so the holder no longer refers to the row's views.
 */
package com.linecorp.linecast.ui.userpage;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.linecorp.linecast.ui.common.component.LevelTextView;
import com.linecorp.live.R;

public class UserInfoListStreamerLevelItem$LocalViewHolder$$ViewBinder<T extends UserInfoListStreamerLevelItem.LocalViewHolder>
        implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder,
                     T holder, Object o) {
        // findRequiredView throws when the id is missing and castView throws when the view has the
        // wrong type. Both use the field description string in the message, so a layout change
        // fails naming the field.
        holder.itemName = (TextView)
                finder.castView(
                        (View) finder.findRequiredView((Object) o,
                                R.id.item_name, "field \'itemName\'"),
                        R.id.item_name,
                        "field \'itemName\'");
        holder.itemIcon = (ImageView)
                finder.castView(
                        (View) finder.findRequiredView((Object) o,
                                R.id.user_item_icon, "field \'itemIcon\'"),
                        R.id.user_item_icon,
                        "field \'itemIcon\'");
        holder.itemStreamerLevelIcon = (LevelTextView)
                finder.castView(
                        (View) finder.findRequiredView((Object) o,
                                R.id.item_level_icon, "field \'itemStreamerLevelIcon\'"),
                        R.id.item_level_icon,
                        "field \'itemStreamerLevelIcon\'");
    }

    @Override
    public void unbind(T holder) {
        // These are the same three fields bind assigned, so after unbind none of the holder's view
        // references remain.
        holder.itemName = null;
        holder.itemIcon = null;
        holder.itemStreamerLevelIcon = null;
    }
}
