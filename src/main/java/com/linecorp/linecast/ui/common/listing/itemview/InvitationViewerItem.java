/*
 * Shows one user in an invitation list with a status icon and turns taps into InvitationEvents on
 * the event bus. The two maps are keyed by user id and held by reference, so bind and the click
 * listener read whatever they contain at that moment; this item never changes them. Building an
 * item for a UserFollowingView also stores its following flag in the app data store.
 */
package com.linecorp.linecast.ui.common.listing.itemview;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.p7model.UserFollowingView;
import com.linecorp.linecast.apiclient.p7model.UserView;
import com.linecorp.linecast.network.obs.ImageSize;
import com.linecorp.linecast.ui.common.component.LevelTextView;
import com.linecorp.linecast.ui.common.listing.ItemView;
import com.linecorp.linecast.ui.common.listing.RecyclerItemViewMarker;
import com.linecorp.live.R;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;

@RecyclerItemViewMarker(
        holderClass = InvitationViewerItem.LocalViewHolder.class,
        layoutId = R.layout.item_invitation_viewer
)
public final class InvitationViewerItem implements ItemView {

    /**
     * Posted on each tap; action is one of the Action values, and selected is true only for a user
     * in neither map.
     */
    public static final class InvitationEvent {
        public final UserView user;
        public final int action;
        public final boolean selected;

        public InvitationEvent(UserView user, int action, boolean selected) {
            this.user = user;
            this.action = action;
            this.selected = selected;
        }
    }

    // Int-valued enumeration of the actions carried by InvitationEvent
    public static final class Action {
        public static final int ADD = 1;
        public static final int REMOVE = 2;
        private static final int[] VALUES = {ADD, REMOVE};

        /**
         * Returns a copy, so callers cannot change the shared array.
         */
        public static int[] values() {
            return VALUES.clone();
        }

        protected Action() {}
    }

    public static class LocalViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.profile_image) ImageView profileImageView;
        @Bind(R.id.user_name) TextView userName;
        @Bind(R.id.level) LevelTextView level;
        @Bind(R.id.invitation_status) ImageView invitationStatus;

        public LocalViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    /**
     * The item's user; its id is the key looked up in both maps.
     */
    UserView user;
    HashMap<String, UserView> focusedUsers;
    HashMap<String, UserView> checkedUsers;
    EventBus eventBus;

    public InvitationViewerItem(UserView user, EventBus eventBus, HashMap<String, UserView> checkedUsers, HashMap<String, UserView> focusedUsers) {
        this.user = user;
        this.eventBus = eventBus;
        this.checkedUsers = checkedUsers;
        this.focusedUsers = focusedUsers;

        // As a side effect of construction, the following state is saved under the user id before
        // any bind.
        if (user instanceof UserFollowingView) {
            LineCastApp.getDataStore().setFlag(user.getId(), ((UserFollowingView) user).getFollowing());
        }
    }

    @Override
    public void bind(RecyclerView.ViewHolder holder) {
        final LocalViewHolder holderM = (LocalViewHolder) holder;
        // The tap tests focused before checked, while the icon below tests checked first: a user
        // in both maps shows the checked icon, yet a tap posts REMOVE.
        holderM.itemView.setOnClickListener(v -> {
            if (focusedUsers.containsKey(user.getId())) {
                eventBus.post(new InvitationEvent(user, Action.REMOVE, false));
            } else if (checkedUsers.containsKey(user.getId())) {
                eventBus.post(new InvitationEvent(user, Action.ADD, false));
            } else {
                eventBus.post(new InvitationEvent(user, Action.ADD, true));
            }
        });
        holderM.userName.setText(user.getName());
        holderM.level.setLevel(LevelTextView.LevelType.VIEWER_LARGE, user.getUserLevel());
        // The icon shows checked, focused or normal, in that order of precedence.
        if (checkedUsers.containsKey(user.getId())) {
            holderM.invitationStatus.setImageResource(R.drawable.img_live_invitation_check_checked);
        } else if (focusedUsers.containsKey(user.getId())) {
            holderM.invitationStatus.setImageResource(R.drawable.img_live_invitation_check_focused);
        } else {
            holderM.invitationStatus.setImageResource(R.drawable.img_live_invitation_check_normal);
        }
        ImageSize.ProfileM.loadWithDefaults(holderM.profileImageView, user.getProfileImageUrl(), true);
    }
}
