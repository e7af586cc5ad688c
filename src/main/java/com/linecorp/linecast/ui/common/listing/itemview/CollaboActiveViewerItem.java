/*
 * Renders one candidate guest viewer in a collaboration list: a ranked profile frame, the name,
 * the viewer level, an optional ranking score and an action button. The button's text, color and
 * background come from a ViewerState. Items are built through create, which starts them in INVITE.
 * setViewerState later changes the state inside the same ViewerStateHolder, so a holder already
 * sent in a request sees the change. Clicks on the button or the row post an InviteRequest built
 * from the streamer, that holder, the item's position and an action kind, and subscribers handle
 * it.
 */
package com.linecorp.linecast.ui.common.listing.itemview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.linecorp.linecast.apiclient.p7model.RankingStreamerView;
import com.linecorp.linecast.apiclient.p7model.UserView;
import com.linecorp.linecast.network.obs.ImageSize;
import com.linecorp.linecast.p7chat.ActiveViewerManager;
import com.linecorp.linecast.ui.common.component.FrameThumbnail;
import com.linecorp.linecast.ui.common.component.LevelTextView;
import com.linecorp.linecast.ui.common.listing.ItemView;
import com.linecorp.linecast.ui.common.listing.RecyclerItemViewMarker;
import com.linecorp.linecast.util.CountFormatter;
import com.linecorp.live.R;

import org.greenrobot.eventbus.EventBus;

@RecyclerItemViewMarker(layoutId = R.layout.item_guest_viewer, holderClass = CollaboActiveViewerItem.LocalViewHolder.class)
public final class CollaboActiveViewerItem implements ItemView {

    @NonNull
    EventBus eventBus;

    @NonNull
    RankingStreamerView streamer;
    /**
     * Shared by reference with every InviteRequest this item posts. create sets it before any bind
     * can run.
     */
    @NonNull ViewerStateHolder state;

    int position;

    /**
     * Keyed by drawable resource id and owned by this item, so a drawable is reused across rebinds
     * of this item but not shared with other items.
     */
    private final SparseArray<Drawable> drawableCache = new SparseArray<>();

    private ActiveViewerManager chatSession;

    public static final class InviteRequest {

        /**
         * Integer action kinds used by bind: 1 for a click on the button, 2 for a click on the
         * row.
         */
        public static final class ActionKind {
            public static final int
                    inviteKind = 1,
                    acceptKind = 2;

            protected ActionKind() {}

            private static final int[] kindValues = {
                    inviteKind,
                    acceptKind
            };
        }

        public final UserView user;
        public final ViewerStateHolder state;
        public final int position;
        public final int sourceType;

        private InviteRequest(UserView user, ViewerStateHolder state, int position, int sourceType) {
            this.user = user;
            this.state = state;
            this.position = position;
            this.sourceType = sourceType;
        }

        /**
         * Static factory used by the click listeners in bind. It stores its four arguments
         * unchanged.
         */
        static InviteRequest create(UserView user, ViewerStateHolder state, int position,
                int sourceType) {
            return new InviteRequest(user, state, position, sourceType);
        }

    }

    /**
     * Leaves state unset. create is the only caller and sets the state right after.
     */
    private CollaboActiveViewerItem(@NonNull RankingStreamerView streamer, @NonNull EventBus eventBus, int position, ActiveViewerManager chatSession) {
        this.streamer = streamer;
        this.eventBus = eventBus;
        this.position = position;
        this.chatSession = chatSession;
    }

    public static CollaboActiveViewerItem create(@NonNull RankingStreamerView streamer, @NonNull EventBus eventBus, int position, ActiveViewerManager chatSession) {
        final CollaboActiveViewerItem item = new CollaboActiveViewerItem(streamer, eventBus, position, chatSession);
        // Sets INVITE as the starting state and creates the shared holder.
        item.setViewerState(ViewerState.INVITE);
        return item;
    }

    @Override
    public final void bind(RecyclerView.ViewHolder viewHolder) {

        final LocalViewHolder vh = (LocalViewHolder) viewHolder;

        // The rank comes from the chat session by streamer id, or is 0 when there is no session.
        int rank = chatSession != null ? chatSession.getRank(streamer.getId()) : 0;
        vh.profileContainer.showEquipItemRanked(FrameThumbnail.FrameSize.MEDIUM, ImageSize.ProfileS,
                streamer.getProfileImageUrl(),
                streamer.getEquipItem(), rank);

        vh.userNameView.setText(streamer.getName());
        vh.userLevel.setLevel(LevelTextView.LevelType.VIEWER, streamer.getUserLevel());
        // A score of 0 or less hides the score and its divider with INVISIBLE rather than GONE, so
        // they still take up their space in the row.
        if (streamer.getRankingScore() > 0) {
            vh.divider.setVisibility(View.VISIBLE);
            vh.rankingScoreView.setVisibility(View.VISIBLE);
            vh.rankingScoreView.setText(CountFormatter.formatCount(streamer.getRankingScore()));
        } else {
            vh.divider.setVisibility(View.INVISIBLE);
            vh.rankingScoreView.setVisibility(View.INVISIBLE);
        }
        // Text, color and background all come from the current ViewerState, so after
        // setViewerState the button changes only when the row is bound again.
        vh.inviteBox.setText(state.state.stringRes);
        vh.inviteBox.setBackgroundDrawable(getDrawableForState(vh.itemView.getContext(), state.getState()));
        vh.inviteBox.setTextColor(ContextCompat.getColor(vh.itemView.getContext(), state.state.colorRes));
        // The state field is read when the click happens, so the request carries the holder as it
        // is then.
        vh.inviteBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (eventBus != null) {
                    // The button posts action kind 1, inviteKind.
                    eventBus.post(InviteRequest.create(streamer, state, InviteRequest.ActionKind.inviteKind, position));
                }
            }
        });


        vh.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (eventBus != null) {
                    // A click elsewhere on the row posts kind 2, acceptKind, with the same
                    // streamer and holder.
                    eventBus.post(InviteRequest.create(streamer, state, InviteRequest.ActionKind.acceptKind, position));
                }
            }
        });
    }

    /**
     * Looks the resource id up in drawableCache and loads it only on a miss. For example, binding
     * INVITE twice loads guest_viewer_btn01 once. A null load is cached as null and is loaded
     * again on the next call.
     */
    private Drawable getDrawableForState(Context ctx, @NonNull ViewerState state) {
        @DrawableRes int res = state.drawableRes;
        Drawable dw = drawableCache.get(res);
        if (dw == null) {
            dw = ContextCompat.getDrawable(ctx, res);
            drawableCache.put(res, dw);
        }
        return dw;
    }

    /**
     * Each state gives the button's text, text color and background drawable, in that order.
     */
    public enum ViewerState {
        INVITE(R.string.liveglobal_guestinviterequests_button_invite, R.color.white, R.drawable.guest_viewer_btn01),
        INVITED(R.string.liveglobal_guestinviterequests_inactivebutton_invited, R.color.red_04, R.drawable.guest_viewer_btn02),
        DISCONNECT(R.string.liveglobal_guestinviterequests_button_disconnect, R.color.black, R.drawable.guest_viewer_btn03),
        ACCEPT(R.string.liveglobal_guestinviterequests_button_accept, R.color.white, R.drawable.guest_viewer_btn04),
        BLOCKED(R.string.userpage_block_remove_done, R.color.grey_08, R.drawable.guest_viewer_btn05);

        @StringRes
        final int stringRes;
        @ColorRes final int colorRes;
        @DrawableRes final int drawableRes;

        ViewerState(@StringRes int textRes, @ColorRes int colorRes, @DrawableRes int drawableRes) {
            this.stringRes = textRes;
            this.colorRes = colorRes;
            this.drawableRes = drawableRes;
        }
    }

    /**
     * Replaces the state inside the existing holder instead of making a new holder, so
     * InviteRequest objects already posted see the new value.
     */
    public void setViewerState(ViewerState newState) {
        // Only the first call, from create, builds the holder.
        if (state == null) {
            state = new ViewerStateHolder(newState);
        } else {
            this.state.state = newState;
        }
    }


    /**
     * A mutable box shared between the item and its posted requests, so either side can read or
     * change the current state.
     */
    public static final class ViewerStateHolder {
        public ViewerStateHolder(ViewerState state) {
            super();
            this.state = state;
        }

        /**
         * The INVITE initializer runs before the constructor body, which then replaces it with the
         * given state.
         */
        @NonNull public ViewerState state = ViewerState.INVITE;

        @NonNull
        public final ViewerState getState() {
            return state;
        }

        public final void setState(@NonNull ViewerState newState) {
            state = newState;
        }

    }


    /**
     * ButterKnife.bind in the constructor fills these fields through the matching ViewBinder.
     */
    public static class LocalViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.profile_container) FrameThumbnail profileContainer;
        @Bind(R.id.user_name) TextView userNameView;
        @Bind(R.id.level) LevelTextView userLevel;
        @Bind(R.id.ranking_score) TextView rankingScoreView;
        @Bind(R.id.divider_between_level_and_ranking_score) View divider;
        @Bind(R.id.request_button) TextView inviteBox;

        public LocalViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

}
