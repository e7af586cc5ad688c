/*
 * Row for one guest-stream applicant, bound into item_applicant_guest: a snapshot image and the
 * viewer's avatar, name and viewer level. bind looks up the viewer's position in the
 * ActiveViewerManager. It then installs two click listeners, one on the snapshot and one on the
 * user area. Each posts an ApplicantEvent on the EventBus carrying the applicant, the action kind,
 * the item's rank and that position.
 */
package com.linecorp.linecast.ui.common.listing.itemview;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.linecorp.linecast.apiclient.p7model.GuestStreamApplicantView;
import com.linecorp.linecast.apiclient.p7model.UserView;
import com.linecorp.linecast.network.obs.ImageSize;
import com.linecorp.linecast.p7chat.ActiveViewerManager;
import com.linecorp.linecast.ui.common.component.LevelTextView;
import com.linecorp.linecast.ui.common.listing.ItemView;
import com.linecorp.linecast.ui.common.listing.RecyclerItemViewMarker;
import com.linecorp.live.R;

import org.greenrobot.eventbus.EventBus;

@RecyclerItemViewMarker(layoutId = R.layout.item_applicant_guest, holderClass = ApplicantGuestItem.LocalViewHolder.class)
public final class ApplicantGuestItem implements ItemView<ApplicantGuestItem.LocalViewHolder> {

    public GuestStreamApplicantView applicant;
    private boolean highlighted;

    EventBus eventBus;
    private ActiveViewerManager viewerIndex;

    /**
     * -1 when the item is built with the four-argument constructor, which passes -1 to the full
     * one.
     */
    int rank;

    public ApplicantGuestItem(GuestStreamApplicantView applicant, boolean highlighted, EventBus eventBus, ActiveViewerManager viewerIndex) {
        this(applicant, highlighted, eventBus, -1, viewerIndex);
    }

    public ApplicantGuestItem(GuestStreamApplicantView applicant, boolean highlighted, EventBus eventBus, int rank, ActiveViewerManager viewerIndex) {
        this.applicant = applicant;
        this.highlighted = highlighted;
        this.eventBus = eventBus;
        this.rank = rank;
        this.viewerIndex = viewerIndex;
    }

    @Override
    public void bind(ApplicantGuestItem.LocalViewHolder holder) {

        UserView user = applicant.getViewer();

        ImageSize.GuestL.loadWithDefaults(holder.snapShotImageView, applicant.getImageUrl(), false);

        // Computed once per bind and captured by both listeners. With no manager it is 0, so taps
        // report position 0.
        final int position = viewerIndex != null ? viewerIndex.getRank(applicant.getViewer().getId()) : 0;
        ImageSize.ProfileS.loadWithDefaults(holder.profileImage, user.getProfileImageUrl(), true);
        holder.userName.setText(user.getName());
        holder.level.setLevel(LevelTextView.LevelType.VIEWER, user.getUserLevel());

        holder.snapShotImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                eventBus.post(ApplicantEvent.create(applicant, ApplicantEvent.ActionKind.SNAPSHOT, rank, position));
            }
        });

        holder.userLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                eventBus.post(ApplicantEvent.create(applicant, ApplicantEvent.ActionKind.PROFILE, rank, position));
            }
        });
    }

    /**
     * ButterKnife.bind fills these fields in the constructor, using the matching ViewBinder.
     */
    public static class LocalViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.snapshot_image) ImageView snapShotImageView;

        @Bind(R.id.layout_user) View userLayer;
        @Bind(R.id.profile_image) ImageView profileImage;
        @Bind(R.id.user_name) TextView userName;
        @Bind(R.id.level) LevelTextView level;

        public LocalViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    /**
     * action is one of the ActionKind values, rank comes from the item, and position comes from
     * ActiveViewerManager.getRank at bind time.
     */
    public static final class ApplicantEvent {
        public final GuestStreamApplicantView applicant;
        public final int action;
        public final int rank;
        public final int position;

        private ApplicantEvent(GuestStreamApplicantView applicant, int action, int rank, int position) {
            this.applicant = applicant;
            this.action = action;
            this.rank = rank;
            this.position = position;
        }

        /**
         * The constructor is private, so ApplicantGuestItem builds its events through this
         * factory.
         */
        protected static ApplicantEvent create(GuestStreamApplicantView applicant, int action, int rank, int position) {
            return new ApplicantEvent(applicant, action, rank, position);
        }

        /**
         * Plain int codes: SNAPSHOT 1 marks a tap on the snapshot image, PROFILE 2 a tap on the
         * user area.
         */
        public static final class ActionKind {
            private ActionKind() {}
            public static final int SNAPSHOT = 1;
            public static final int PROFILE = 2;
        }
    }
}
