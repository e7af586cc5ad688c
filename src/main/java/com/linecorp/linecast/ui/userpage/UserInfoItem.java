/*
 * Fills the profile header row of a user page from a UserHome record and wires its tappable areas.
 * The constructor copies the record's profile image URLs into a list, and bind later writes the
 * name, icons, first profile image, counts, levels, balances and badges into a LocalViewHolder.
 * Taps either open another screen directly, or post an Action or a UserPageItemHolder to the
 * shared EventBus for a subscriber elsewhere to handle, and most taps also log an event.
 * loadProfileImage swaps the displayed picture afterwards by finding the image view through the
 * RecyclerView instead of through a holder.
 */
package com.linecorp.linecast.ui.userpage;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.p7model.ObsInfo;
import com.linecorp.linecast.apiclient.p7model.StreamerView;
import com.linecorp.linecast.apiclient.p7model.UserHome;
import com.linecorp.linecast.level.StreamerLevel;
import com.linecorp.linecast.network.obs.ImageSize;
import com.linecorp.linecast.ui.PageNavigator;
import com.linecorp.linecast.ui.common.FastClickGuard;
import com.linecorp.linecast.ui.common.component.ImageSpanTextView;
import com.linecorp.linecast.ui.common.component.LevelTextView;
import com.linecorp.linecast.ui.common.listing.ItemView;
import com.linecorp.linecast.ui.common.listing.RecyclerItemViewMarker;
import com.linecorp.linecast.ui.setting.profile.ProfileEditFragment;
import com.linecorp.linecast.ui.setting.profile.ProfileMultipleImageEditFragment;
import com.linecorp.linecast.util.CountFormatter;
import com.linecorp.linecast.util.ViewLayoutUtils;
import com.linecorp.linecast.util.image.CircleBorderTransformation;
import com.linecorp.linecast.util.image.ImageLoader;
import com.linecorp.live.R;

import jp.quatenex.common.android.notice.NoticeSdk;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

@RecyclerItemViewMarker(
        layoutId = R.layout.user_info_item,
        holderClass = UserInfoItem.LocalViewHolder.class
)
public final class UserInfoItem implements ItemView {
    /**
     * The fields stay package-visible because the generated binder assigns them directly by name.
     */
    public static class LocalViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.user_name)
        ImageSpanTextView usernameView;
        @Bind(R.id.profile_image)
        ImageView profileImage;
        @Bind(R.id.following_count)
        TextView followingCount;
        @Bind(R.id.fan_count)
        TextView fanCount;
        @Bind(R.id.fan_container)
        View fanContainer;
        @Bind(R.id.following_container)
        View followingContainer;
        @Bind(R.id.follower_container)
        View followerContainer;
        @Bind(R.id.following_count_text)
        TextView followingUnit;
        @Bind(R.id.follower_count)
        TextView followerCount;
        @Bind(R.id.display_id)
        TextView displayIdView;
        @Bind(R.id.copy_box)
        TextView copyView;
        @Bind(R.id.edit_profile_icon)
        ImageView editProfileView;
        @Bind(R.id.item_streamer_level_icon)
        LevelTextView itemStreamerLevelIcon;
        @Bind(R.id.item_user_level_icon)
        LevelTextView itemUserLevelIcon;
        @Bind(R.id.level_container)
        ViewGroup itemUserLevelContainer;
        @Bind(R.id.coin_count)
        TextView coinView;
        @Bind(R.id.rubie_count)
        TextView rubieView;
        @Bind(R.id.first_purchase_view)
        ImageView firstPurchaseView;
        @Bind(R.id.vip_icon)
        ImageView vipIcon;
        @Bind(R.id.rubies_container)
        ViewGroup rubieContainer;
        @Bind(R.id.coins_container)
        ViewGroup coinContainer;
        @Bind(R.id.my_streamer_page_enter_container)
        ViewGroup enterMyStreamerPage;

        public LocalViewHolder(View root) {
            super(root);
            // Binding inside the constructor fills every field before the adapter can call bind on
            // this holder.
            ButterKnife.bind(this, root);
        }
    }

    /**
     * An event posted to the bus when the ID copy box, the profile image or the streamer-page
     * entry is tapped. Only create builds it, and value is always null, so subscribers can go by
     * type alone.
     */
    public static final class Action {
        public enum ActionType {
            IDCopy,
            IntroductionCopy,
            EnterMyStreamerPage
        }

        public final ActionType type;
        public final String value;

        private Action(ActionType type) {
            this.type = type;
            this.value = null;
        }

        protected static Action create(ActionType type) {
            return new Action(type);
        }
    }

    /**
     * Read again on every bind and inside some click listeners, so a replaced record shows at the
     * next bind.
     */
    UserHome userHome;

    /**
     * Supplies resources and the activity that navigation and string lookups need.
     */
    MyPageEndNewFragment fragment;

    EventBus eventBus;

    /**
     * Profile image URLs in the order the record lists them; bind shows only index 0.
     */
    public ArrayList<String> profileImageUrls = new ArrayList<>();

    /**
     * Used only by loadProfileImage, to reach the image view after binding.
     */
    private RecyclerView recyclerView;

    /**
     * Filling the URL list here means it is ready before the first bind reads it.
     */
    UserInfoItem(@NonNull UserHome userHome, RecyclerView recyclerView, MyPageEndNewFragment fragment, EventBus eventBus) {
        this.userHome = userHome;
        this.fragment = fragment;
        this.eventBus = eventBus;
        this.recyclerView = recyclerView;
        loadProfileImageUrls();
    }

    @Override
    public final void bind(RecyclerView.ViewHolder holder) {
        // The adapter must hand over a LocalViewHolder; any other holder type makes this cast
        // throw.
        final UserInfoItem.LocalViewHolder h = (UserInfoItem.LocalViewHolder) holder;

        final StreamerView streamer = userHome.getStreamer();

        // setText replaces the whole text, which drops spans from a previous bind, so the gender
        // icon and then the celebrity icon are appended afresh each time.
        h.usernameView.setText(ViewLayoutUtils.wrapLtr(streamer.getName()));
        switch (streamer.getGender()) {
            case MALE:
                h.usernameView.appendImageSpan(R.drawable.live_gender_male);
                break;
            case FEMALE:
                h.usernameView.appendImageSpan(R.drawable.live_gender_female);
                break;
            default:
                break;
        }
        if (streamer.isCelebrity()) {
            h.usernameView.appendImageSpan(StreamerLevel.CELEB.listIconRes);
        }
        // Stays null when the list is empty, which takes the default-loading branch below.
        String profileUrl = null;
        if (profileImageUrls != null && profileImageUrls.size() > 0) {
            profileUrl = profileImageUrls.get(0);
        }
        // Empty values and strings that match the web URL pattern load with the standard profile
        // settings. Any other non-empty string is loaded with the same placeholder and error
        // images plus a circle border.
        if (TextUtils.isEmpty(profileUrl) || Patterns.WEB_URL.matcher(profileUrl).matches()) {
            ImageSize.ProfileM.loadWithDefaults(h.profileImage, profileUrl, true);
        } else {
            ImageLoader.load(
                    profileUrl,
                    ImageSize.ProfileM.placeholderRes,
                    ImageSize.ProfileM.errorRes,
                    new CircleBorderTransformation(NoticeSdk.getContext()),
                    h.profileImage
            );
        }

        h.followingCount.setText(CountFormatter.formatCount(streamer.getFollowingCount()));
        // The count is clamped before the cast so a large value such as 3,000,000,000 becomes
        // 2,147,483,647 and still picks the plural form, instead of wrapping to a negative int.
        h.followingUnit.setText(fragment.getResources().getQuantityString(
                R.plurals.mypage_following_number,
                (int) Math.min(streamer.getFollowingCount(), Integer.MAX_VALUE)));
        h.fanCount.setText(CountFormatter.formatCount(streamer.getFanCount()));
        h.followerCount.setText(CountFormatter.formatCount(streamer.getFollowerCount()));
        h.displayIdView.setText(streamer.getDisplayId());
        h.itemStreamerLevelIcon.setLevel(LevelTextView.LevelType.STREAMER, userHome.getStreamer().getStreamerLevel());
        h.itemUserLevelIcon.setLevel(LevelTextView.LevelType.VIEWER_LARGE, userHome.getStreamer().getUserLevel());
        // The label and level are joined with one space, for example the label followed by " 12"
        // for level 12.
        h.itemUserLevelIcon.setText(h.itemUserLevelIcon.getResources().getString(R.string.userpage_userlevel_level) + " " + userHome.getStreamer().getUserLevel());
        h.rubieView.setText(CountFormatter.formatCount(userHome.getStreamer().getRubyCount()));
        Drawable rubieDrawable = fragment.getResources().getDrawable(R.drawable.ic_ranking_ruby_badge_01);
        // setCompoundDrawables draws nothing for a drawable without bounds, so the bounds are set
        // from its minimum size first.
        rubieDrawable.setBounds(0, 0, rubieDrawable.getMinimumWidth(), rubieDrawable.getMinimumHeight());
        // The icon goes on the right in a right-to-left layout and on the left otherwise, so it
        // always sits at the start side of the text.
        if (ViewLayoutUtils.isViewRtl(h.rubieView)) {
            h.rubieView.setCompoundDrawables(null, null, rubieDrawable, null);
        } else {
            h.rubieView.setCompoundDrawables(rubieDrawable, null, null, null);
        }
        // A null balance shows "-" and clears the coin icon, so a recycled view drops any icon
        // left from a previous bind.
        if (userHome.getCoinBalance() == null) {
            h.coinView.setText("-");
            h.coinView.setCompoundDrawables(null, null, null, null);
        } else {
            h.coinView.setText(CountFormatter.formatCount(userHome.getCoinBalance().getTotal()));
            Drawable coinDrawable = fragment.getResources().getDrawable(R.drawable.img_live_setting_ic_coin);
            coinDrawable.setBounds(0, 0, coinDrawable.getMinimumWidth(), coinDrawable.getMinimumWidth());
            if (ViewLayoutUtils.isViewRtl(h.coinView)) {
                h.coinView.setCompoundDrawables(null, null, coinDrawable, null);
            } else {
                h.coinView.setCompoundDrawables(coinDrawable, null, null, null);
            }
        }

        // Both branches set visibility, so a recycled row never keeps a badge from a previous
        // user.
        if (userHome.isPurchasableFirstProduct()) {
            h.firstPurchaseView.setVisibility(View.VISIBLE);
        } else {
            h.firstPurchaseView.setVisibility(View.GONE);
        }

        h.vipIcon.setVisibility(userHome.getStreamer().isVipUser() ? View.VISIBLE : View.GONE);
        // Listeners are set on each bind and replace whatever listener the recycled view held
        // before.
        h.usernameView.setOnClickListener(v -> PageNavigator.onDeprecated_navigateToFragment(fragment.getActivity(), new ProfileEditFragment()));
        h.editProfileView.setOnClickListener(v -> {
            PageNavigator.onDeprecated_navigateToFragment(
                    fragment.getActivity(),
                    ProfileMultipleImageEditFragment.newInstance(ProfileMultipleImageEditFragment.START_FROM_MY_PAGE));

            LineCastApp.getEventTracker().logAction("MyPage", "ProfilePhotos_Click");
        });
        // The profile image and the streamer-page entry post the same action, so one subscriber
        // handles both.
        h.profileImage.setOnClickListener(v -> eventBus.post(Action.create(Action.ActionType.EnterMyStreamerPage)));
        h.followingContainer.setOnClickListener(v -> {
            PageNavigator.openFollowingList(fragment.getActivity());
            LineCastApp.getEventTracker().logAction("MyPage", "Following");
        });
        h.followerContainer.setOnClickListener(v -> {
            PageNavigator.openFollowerList(fragment.getActivity(), LineCastApp.getSession().getUserId());
            LineCastApp.getEventTracker().logAction("MyPage", "Followers");
        });
        h.fanContainer.setOnClickListener(v -> {
            PageNavigator.openFanRanking(fragment.getActivity(), LineCastApp.getSession().getUserId());
            LineCastApp.getEventTracker().logAction("MyPage", "Fans");
        });
        h.copyView.setOnClickListener(v -> eventBus.post(Action.create(Action.ActionType.IDCopy)));

        h.itemUserLevelIcon.setOnClickListener(v -> {
            // Rapid repeat taps return here before anything is posted or logged, which keeps a
            // double tap from opening the target twice.
            if (FastClickGuard.isFastClick()) {
                return;
            }
            // The clicked view travels with the item type so the subscriber can act relative to
            // it.
            eventBus.post(UserPageItemBuilder.UserPageItemHolder.of(MyPageEndNewFragment.MyPageItemType.USER_LEVEL, v));
            LineCastApp.getEventTracker().logAction("MyPage", "Level_Click");
        });
        h.itemStreamerLevelIcon.setOnClickListener(v -> {
            if (FastClickGuard.isFastClick()) {
                return;
            }
            eventBus.post(UserPageItemBuilder.UserPageItemHolder.of(MyPageEndNewFragment.MyPageItemType.STREAMER_LEVEL, v));
            LineCastApp.getEventTracker().logAction("MyPage", "Level_Click");
        });
        h.coinContainer.setOnClickListener(v -> {
            if (FastClickGuard.isFastClick()) {
                return;
            }
            eventBus.post(UserPageItemBuilder.UserPageItemHolder.of(MyPageEndNewFragment.MyPageItemType.COIN, v));
            LineCastApp.getEventTracker().logAction("MyPage", "Coins_Click");
            // Reads the record at click time, so the extra first-charge log follows the current
            // value rather than the one at bind time.
            if (userHome.isPurchasableFirstProduct()) {
                LineCastApp.getEventTracker().logActionWithTarget("MyPage", "Coins_Click", "Badge_firstcharge");
            }
        });
        h.rubieContainer.setOnClickListener(v -> {
            if (FastClickGuard.isFastClick()) {
                return;
            }
            eventBus.post(UserPageItemBuilder.UserPageItemHolder.of(MyPageEndNewFragment.MyPageItemType.RUBY, v));
            LineCastApp.getEventTracker().logAction("MyPage", "Ruby");
        });
        h.enterMyStreamerPage.setOnClickListener(v -> eventBus.post(Action.create(Action.ActionType.EnterMyStreamerPage)));
        h.vipIcon.setOnClickListener(v -> {
            if (FastClickGuard.isFastClick()) {
                return;
            }
            eventBus.post(UserPageItemBuilder.UserPageItemHolder.of(MyPageEndNewFragment.MyPageItemType.VIP, v));
            LineCastApp.getEventTracker().logAction("MyPage", "VIP_Click");
        });
    }

    /**
     * Does nothing when the record has no image list or no entries, leaving the current URLs in
     * place. Otherwise it clears the list and copies every URL in the record's order, so the first
     * entry becomes the one bind displays.
     */
    final void loadProfileImageUrls() {
        if (userHome.getProfileImageInfoList() != null && userHome.getProfileImageInfoList().getProfileImageInfos() != null) {
            List<ObsInfo> infos = userHome.getProfileImageInfoList().getProfileImageInfos();
            if (this.profileImageUrls != null) {
                profileImageUrls.clear();
            }
            for (int i = 0; i < infos.size(); i++) {
                profileImageUrls.add(infos.get(i).getImageUrl());
            }
        }
    }

    /**
     * Loads a single URL into the profile image without going through bind, and does not change
     * profileImageUrls, so a later bind shows the stored first URL again. findViewById returns the
     * first view with this id under the RecyclerView.
     */
    public final void loadProfileImage(String imageUrl) {
        ImageView iv = recyclerView.findViewById(R.id.profile_image);
        // The test is the reverse of the one in bind, but the split is the same: non-empty strings
        // that are not web URLs get the circle-border loader, and everything else, including null,
        // gets the standard settings.
        if (!TextUtils.isEmpty(imageUrl) && !Patterns.WEB_URL.matcher(imageUrl).matches()) {
            ImageLoader.load(
                    imageUrl,
                    ImageSize.ProfileM.placeholderRes,
                    ImageSize.ProfileM.errorRes,
                    new CircleBorderTransformation(NoticeSdk.getContext()),
                    iv
            );
        } else {
            ImageSize.ProfileM.loadWithDefaults(iv, imageUrl, true);
        }
    }
}
