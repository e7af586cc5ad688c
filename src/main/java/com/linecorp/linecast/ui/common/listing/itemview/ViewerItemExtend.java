/*
 * Renders one streamer row in a notification settings list: name, level, profile image and a
 * switch for live push notifications. bind fills a LocalViewHolder from the
 * StreamerPushSettingView given to the constructor. It hides the rank and score views, which this
 * layout shares with viewer rows. Tapping the switch posts a NotifySettingEvent on the event bus,
 * and the item never changes the setting itself.
 */
package com.linecorp.linecast.ui.common.listing.itemview;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.p7model.StreamerPushSettingView;
import com.linecorp.linecast.apiclient.p7model.StreamerTinyView;
import com.linecorp.linecast.network.obs.ImageSize;
import com.linecorp.linecast.ui.common.component.LevelTextView;
import com.linecorp.linecast.ui.common.listing.ItemView;
import com.linecorp.linecast.ui.common.listing.RecyclerItemViewMarker;
import com.linecorp.live.R;

import org.greenrobot.eventbus.EventBus;

@RecyclerItemViewMarker(layoutId = R.layout.item_notification_stream, holderClass = ViewerItemExtend.LocalViewHolder.class)
public final class ViewerItemExtend implements ItemView {

    StreamerPushSettingView pushSetting;

    EventBus eventBus;

    /**
     * Carries the setting and the switch that was tapped, so a subscriber can read the setting and
     * reach the switch.
     */
    public static final class NotifySettingEvent {
        public StreamerPushSettingView setting;
        public SwitchCompat notifySwitch;

        public NotifySettingEvent(StreamerPushSettingView setting, SwitchCompat notifySwitch) {
            this.setting = setting;
            this.notifySwitch = notifySwitch;
        }
    }

    @Override
    public final void bind(RecyclerView.ViewHolder holder) {
        final LocalViewHolder holder1 = (LocalViewHolder) holder;
        StreamerTinyView streamerView = pushSetting.getStreamer();
        holder1.userName.setText(streamerView.getName());
        // Celebrity streamers get the CELEB level style and others get STREAMER; both use the
        // streamer level.
        holder1.level.setLevel(streamerView.isCelebrity() ? LevelTextView.LevelType.CELEB : LevelTextView.LevelType.STREAMER, streamerView.getStreamerLevel());

        ImageSize.ProfileM.loadWithDefaults(holder1.profileImageView, streamerView.getProfileImageUrl(), true);

        // Rank and score views are always hidden here, since this row has no ranking.
        holder1.profileLeftMargin.setVisibility(View.VISIBLE);
        holder1.rankBadgeContainer.setVisibility(View.GONE);
        holder1.rankingScore.setVisibility(View.GONE);
        holder1.rankingDivider.setVisibility(View.GONE);

        // The checked state comes from the stored setting on each bind, before the current-user
        // check, so a recycled switch never keeps an older row's state.
        holder1.notifyButton.setChecked(pushSetting.isLivePushSetting());

        // The current user's own row hides the switch and sets no listeners.
        if (LineCastApp.isCurrentUser(streamerView.getId())) {
            holder1.notifyButton.setVisibility(View.GONE);
        } else {
            holder1.notifyButton.setVisibility(View.VISIBLE);
            holder1.notifyButton.setClickable(true);
            holder1.notifyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Posts without a null check, so this item needs a non-null event bus whenever
                    // the switch can be shown.
                    eventBus.post(new NotifySettingEvent(pushSetting, holder1.notifyButton));
                }
            });
            // Consume move events so the switch cannot be dragged
            holder1.notifyButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return motionEvent.getActionMasked() == MotionEvent.ACTION_MOVE;
                }
            });
        }
    }

    public ViewerItemExtend(StreamerPushSettingView pushSetting, EventBus eventBus) {
        this.pushSetting = pushSetting;
        this.eventBus = eventBus;
    }

    /**
     * Holds the row views bound by ButterKnife from item_notification_stream; liveBadge may be
     * null.
     */
    public static class LocalViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.rank_badge_container)
        View rankBadgeContainer;

        @Bind(R.id.profile_left_margin)
        View profileLeftMargin;

        @Bind(R.id.profile_image)
        ImageView profileImageView;

        @Bind(R.id.user_name)
        TextView userName;

        @Bind(R.id.level)
        LevelTextView level;

        @Bind(R.id.divider_between_level_and_ranking_score)
        View rankingDivider;

        @Bind(R.id.ranking_score)
        TextView rankingScore;

        @Bind(R.id.btn_notify)
        SwitchCompat notifyButton;

        @Nullable @Bind(R.id.live_badge)
        View liveBadge;

        public LocalViewHolder(View itemView) {
            super(itemView);

            ButterKnife.bind(this, itemView);
        }
    }

}
