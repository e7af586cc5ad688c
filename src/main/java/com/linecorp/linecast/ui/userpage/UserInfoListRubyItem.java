/*
 * Fills the ruby row with an icon, a name, and the ruby amount as text formatted by
 * CountFormatter. A badge drawable is placed next to the amount on the side that suits the view's
 * text direction. A tap posts a RUBY holder on the EventBus and logs a tracking action. info and
 * eventBus are package-visible, and nothing in this class assigns them, so both must be set before
 * bind and before a tap.
 */
package com.linecorp.linecast.ui.userpage;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.ui.common.FastClickGuard;
import com.linecorp.linecast.ui.common.listing.ItemView;
import com.linecorp.linecast.ui.common.listing.RecyclerItemViewMarker;
import com.linecorp.linecast.util.CountFormatter;
import com.linecorp.linecast.util.ViewLayoutUtils;
import com.linecorp.live.R;

import org.greenrobot.eventbus.EventBus;

@RecyclerItemViewMarker(
        layoutId = R.layout.user_info_list_ruby_item,
        holderClass = UserInfoListRubyItem.LocalViewHolder.class
)
public final class UserInfoListRubyItem implements ItemView {

    UserPageMenuItem info;

    EventBus eventBus;

    /**
     * Set by no code in this class. bind takes the badge drawable from the row's own resources,
     * not from this field.
     */
    private MyPageEndNewFragment fragment;

    @Override
    public final void bind(RecyclerView.ViewHolder holder) {
        final LocalViewHolder viewHolder = ((LocalViewHolder) holder);
        // On return, the recycled holder keeps its old amount, badge and listener.
        if (info == null || info.type == null) {
            return;
        }
        final Resources res = viewHolder.itemIcon.getResources();
        viewHolder.itemIcon.setBackground(res.getDrawable(info.iconResId));
        viewHolder.itemName.setText(info.name);
        // The amount passes through CountFormatter before display; the row never shows the raw
        // number.
        viewHolder.rubyCoinView.setText(CountFormatter.formatCount(info.amount));

        // The badge is fetched on every bind, using the row's own resources.
        Drawable rubyBadge = res.getDrawable(R.drawable.ic_ranking_ruby_badge_01);
        // setCompoundDrawables draws nothing until bounds are set; a badge with a 24x24 minimum
        // size gets bounds (0, 0, 24, 24).
        rubyBadge.setBounds(0, 0, rubyBadge.getMinimumWidth(), rubyBadge.getMinimumHeight());
        // The badge goes on the trailing side of the text in right-to-left layouts
        if(ViewLayoutUtils.isViewRtl(viewHolder.rubyCoinView)){
            // setCompoundDrawables takes absolute left, top, right and bottom slots, not start and
            // end, so the slot is picked here by hand.
            viewHolder.rubyCoinView.setCompoundDrawables(null, null, rubyBadge, null);
        }else{
            viewHolder.rubyCoinView.setCompoundDrawables(rubyBadge, null, null, null);
        }

        // A new listener replaces any earlier one, so a recycled holder acts for the item bound
        // last.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Ignores a tap that follows another too quickly; nothing is posted or logged.
                if (FastClickGuard.isFastClick()) {
                    return;
                }
                // Only a RUBY item posts; the action is tracked for any type.
                if (info.type.equals(MyPageEndNewFragment.MyPageItemType.RUBY)) {
                    eventBus.post(UserPageItemBuilder.UserPageItemHolder.of(MyPageEndNewFragment.MyPageItemType.RUBY, v));
                }

                LineCastApp.getEventTracker().logAction("MyPage","Ruby");
            }
        });
    }

    /**
     * ButterKnife.bind finds the views once, in the constructor.
     */
    public static class LocalViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.user_item_icon)
        ImageView itemIcon;

        @Bind(R.id.item_name)
        TextView itemName;

        @Bind(R.id.ruby_coin_view)
        TextView rubyCoinView;

        public LocalViewHolder(View itemView) {
            super(itemView);

            ButterKnife.bind(this, itemView);
        }
    }
}
