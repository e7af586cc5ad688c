/*
 * Fills the three view fields of a user-level row holder and clears them again. bind finds each
 * view by id, requires it and casts it to the field type. unbind nulls the same three fields. The
 * level view uses the same item_level_icon id as the streamer-level row but lands in
 * itemUserLevelIcon.
 */
package com.linecorp.linecast.ui.userpage;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.linecorp.linecast.ui.common.component.LevelTextView;
import com.linecorp.live.R;

public class UserInfoListUserLevelItem$LocalViewHolder$$ViewBinder<T extends UserInfoListUserLevelItem.LocalViewHolder>
        implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder,
                     final T holder, Object o) {
        // A missing id or a view of the wrong type makes findRequiredView or castView throw with
        // the field description in the message.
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
        holder.itemUserLevelIcon = (LevelTextView)
                finder.castView(
                        (View) finder.findRequiredView((Object) o,
                                R.id.item_level_icon, "field \'itemUserLevelIcon\'"),
                        R.id.item_level_icon,
                        "field \'itemUserLevelIcon\'");
    }

    @Override
    public void unbind(T holder) {
        holder.itemName = null;
        holder.itemIcon = null;
        holder.itemUserLevelIcon = null;
    }
}
