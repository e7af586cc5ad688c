/*
 * Fills one recycler row with a streamer's profile header, using a StreamerHomeView: name, VIP
 * badge, streamer and viewer levels, gem count, introduction, badges, social icons and ruby, fan
 * and follower counts. The listing framework builds LocalViewHolder from the layout named in the
 * marker annotation. bind copies the model into that holder's views, then attaches click listeners
 * that reach other screens through the hosting fragment. When no streamer is present, bind shows a
 * placeholder, disables the counters and returns before any listener is set. The Instagram and
 * YouTube URLs are instance state: bind clears them, loadSocialUrls fills them from the profile
 * list, and the icon listeners read them only when tapped.
 */
package com.linecorp.linecast.ui.streamerpage;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.p7model.SnsUserProfileView;
import com.linecorp.linecast.apiclient.p7model.StreamerHomeView;
import com.linecorp.linecast.apiclient.p7model.StreamerView;
import com.linecorp.linecast.apiclient.p7model.enums.SnsType;
import com.linecorp.linecast.apiclient.p7model.enums.UserType;
import com.linecorp.linecast.ui.P7BaseFragment;
import com.linecorp.linecast.ui.PageNavigator;
import com.linecorp.linecast.ui.common.component.ImageSpanTextView;
import com.linecorp.linecast.ui.common.component.LevelTextView;
import com.linecorp.linecast.ui.common.UserInfoViews;
import com.linecorp.linecast.ui.common.listing.ItemView;
import com.linecorp.linecast.ui.common.listing.RecyclerItemViewMarker;
import com.linecorp.linecast.ui.common.UiUtil;
import com.linecorp.linecast.ui.common.NoticeUrls;
import com.linecorp.linecast.ui.setting.P7WebViewActivity;
import com.linecorp.linecast.ui.userpage.gem.GemFragment;
import com.linecorp.linecast.ui.userpage.userlevel.LevelType;
import com.linecorp.linecast.ui.userpage.userlevel.UserStreamerLevelFragment;
import com.linecorp.linecast.ui.userpage.vip.VipSubscriptionActivity;
import com.linecorp.linecast.util.CountFormatter;
import com.linecorp.linecast.util.ViewLayoutUtils;
import com.linecorp.linecast.util.LoginHelper;
import com.linecorp.linecast.widget.GemView;
import com.linecorp.linecast.widget.TextViewCompat;
import com.linecorp.live.R;

/**
 * The marker ties this item to its layout and holder class, and bind casts its holder to
 * LocalViewHolder on that basis.
 */
@RecyclerItemViewMarker(layoutId = R.layout.streamer_info_item, holderClass = StreamerInfoItem.LocalViewHolder.class)
public final class StreamerInfoItem implements ItemView {
    /**
     * Id of the viewed user; used to open rankings and follower lists, to decide whether level
     * taps navigate, and as the value in social-click analytics.
     */
    String userId;
    P7BaseFragment fragment;
    /**
     * Both URLs are cleared at the start of each populated bind and refilled by loadSocialUrls. A
     * type with no profile entry keeps null until its icon is tapped.
     */
    String instagramUrl;
    String youtubeUrl;

    public static class LocalViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.streamer_info)
        ViewGroup profileAreaView;

        @Bind(R.id.streamer_name)
        ImageSpanTextView streamerNameView;

        @Bind(R.id.vip_badge)
        ImageView vipBadge;

        @Bind(R.id.streamer_level)
        LevelTextView streamerLevelView;

        @Bind(R.id.divider)
        View levelDivider;

        @Bind(R.id.user_level)
        LevelTextView userLevelView;

        @Bind(R.id.introduction)
        TextViewCompat introductionView;

        @Bind(R.id.official_badge)
        LevelTextView officialBadge;

        @Bind(R.id.divider_official)
        View officialBadgeDivider;

        @Bind(R.id.gender_badge)
        TextView genderBadge;

        @Bind(R.id.divider_gender)
        View genderDivider;

        @Bind(R.id.country_badge)
        ImageView countryBadge;

        @Bind(R.id.country_text)
        TextView countryText;

        @Bind(R.id.divider_country)
        View countryDivider;

        @Bind(R.id.social_icon_container)
        ViewGroup socialIconContainer;

        @Bind(R.id.instagram_icon)
        ImageView instagramIcon;

        @Bind(R.id.youtube_icon)
        ImageView youtubeIcon;

        @Bind(R.id.bottom_line_container)
        ViewGroup bottomLineGroup;

        @Bind(R.id.ruby_container)
        ViewGroup rubyContainer;
        @Bind(R.id.ruby_count)
        TextView rubyCountView;

        @Bind(R.id.fan_container)
        ViewGroup fanContainer;
        @Bind(R.id.fan_count)
        TextView fanCountView;

        @Bind(R.id.follower_container)
        ViewGroup followerContainer;
        @Bind(R.id.follower_count)
        TextView followerCountView;

        @Bind(R.id.display_id)
        TextView displayIdView;

        @Bind(R.id.empty_text)
        TextView emptyTextView;

        @Bind(R.id.gemCount)
        GemView gemView;

        public LocalViewHolder(final View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    private StreamerInfoItem(String userId, @NonNull StreamerHomeView streamerHome, P7BaseFragment fragment) {
        this.userId = userId;
        this.streamerHome = streamerHome;
        this.fragment = fragment;
    }

    public static StreamerInfoItem create(String userId, @NonNull StreamerHomeView streamerHome, P7BaseFragment fragment) {
        return new StreamerInfoItem(userId, streamerHome, fragment);
    }

    @Override
    public void bind(RecyclerView.ViewHolder viewHolder_) {
        final LocalViewHolder viewHolder = (LocalViewHolder) viewHolder_;

        // No streamer data: show the empty placeholder and disable the counters.
        if (streamerHome == null || streamerHome.getStreamer() == null) {
            // Only these six views are hidden; profileAreaView, the badges, the gem view and the
            // social icons keep whatever state the holder already had.
            UiUtil.setViewsVisibility(View.INVISIBLE, viewHolder.streamerLevelView, viewHolder.levelDivider,
                    viewHolder.userLevelView, viewHolder.introductionView, viewHolder.streamerNameView, viewHolder.displayIdView);
            UiUtil.setViewsVisibility(View.VISIBLE, viewHolder.emptyTextView);

            // bind returns before setting listeners here, so these disabled flags matter to
            // listeners left on a reused holder by an earlier populated bind; the ruby listener,
            // for one, returns when its count view is disabled.
            viewHolder.rubyCountView.setEnabled(false);
            viewHolder.fanCountView.setEnabled(false);
            viewHolder.followerCountView.setEnabled(false);
            viewHolder.rubyCountView.setText("-");
            viewHolder.fanCountView.setText("-");
            viewHolder.followerCountView.setText("-");
            return;
        }
        if (streamerHome != null && streamerHome.getStreamer() != null) {
            // loadSocialUrls assigns a URL only when a matching entry exists, so without this
            // reset a link from an earlier bind of this item would survive a later model that
            // lacks it.
            instagramUrl = null;
            youtubeUrl = null;

            viewHolder.profileAreaView.setVisibility(View.VISIBLE);
            // The introduction is not in this list because its visibility depends on whether a
            // description exists, decided below.
            UiUtil.setViewsVisibility(View.VISIBLE, viewHolder.streamerLevelView, viewHolder.levelDivider,
                    viewHolder.userLevelView, viewHolder.streamerNameView, viewHolder.displayIdView);
            UiUtil.setViewsVisibility(View.GONE, viewHolder.emptyTextView);
            viewHolder.rubyCountView.setEnabled(true);
            viewHolder.fanCountView.setEnabled(true);
            viewHolder.followerCountView.setEnabled(true);
            StreamerView streamer = streamerHome.getStreamer();

            viewHolder.vipBadge.setVisibility(streamer.isVipUser() ? View.VISIBLE : View.GONE);

            viewHolder.streamerNameView.setText(ViewLayoutUtils.wrapLtr(streamer.getName()));

            // The same level number is drawn with the CELEB style for celebrities and the STREAMER
            // style otherwise.
            viewHolder.streamerLevelView.setLevel(streamer.isCelebrity() ? LevelTextView.LevelType.CELEB : LevelTextView.LevelType.STREAMER, streamer.getStreamerLevel());

            viewHolder.userLevelView.setLevel(LevelTextView.LevelType.VIEWER, streamer.getUserLevel());
            // The level number is appended after a space: a user level of 12 shows the localized
            // level label followed by " 12".
            viewHolder.userLevelView.setText(fragment.getString(R.string.userpage_userlevel_level) + " " + streamer.getUserLevel());

            // The gem view is only made visible here when the count is positive; a count of zero
            // or less hides it.
            if (streamerHome.getCurrentGemCount() > 0) {
                viewHolder.gemView.setVisibility(View.VISIBLE);
                viewHolder.gemView.setGemCount(streamerHome.getCurrentGemCount());
            } else {
                viewHolder.gemView.setVisibility(View.GONE);
            }

            // isEmpty treats both null and "" as no description, so either case hides the view
            // instead of showing a blank line.
            if (TextUtils.isEmpty(streamer.getDescription())) {
                viewHolder.introductionView.setVisibility(View.GONE);
            } else {
                viewHolder.introductionView.setText(streamer.getDescription());
                viewHolder.introductionView.setVisibility(View.VISIBLE);
            }
            UserType userType = streamerHome.getStreamer().getUserType();
            // A null user type leaves the official badge and its divider as they were; only a
            // known type switches them.
            if (userType != null) {

                viewHolder.officialBadge.setVisibility(userType.equals(UserType.OA) ? View.VISIBLE : View.GONE);
                viewHolder.officialBadgeDivider.setVisibility(userType.equals(UserType.OA) ? View.VISIBLE : View.GONE);
            }

            // The bottom line group is hidden while the streamer is on air and shown otherwise.
            if (streamerHome.getStreamer().isOnAir()) {
                viewHolder.bottomLineGroup.setVisibility(View.GONE);
            } else {
                viewHolder.bottomLineGroup.setVisibility(View.VISIBLE);
            }

            // Each count goes through CountFormatter rather than being shown raw.
            viewHolder.rubyCountView.setText(CountFormatter.formatCount(streamer.getRubyCount()));
            viewHolder.fanCountView.setText(CountFormatter.formatCount(streamer.getFanCount()));
            viewHolder.followerCountView.setText(CountFormatter.formatCount(streamer.getFollowerCount()));

            viewHolder.displayIdView.setText(streamerHome.getStreamer().getDisplayId());

            UserInfoViews.Helpers.bindGender(viewHolder.genderBadge,
                    streamerHome.getStreamer().getGender(), streamerHome.getStreamer().getBirthday());
            // The helper decides the badge's visibility from gender and birthday; the divider
            // copies it so a hidden badge leaves no stray divider.
            viewHolder.genderDivider.setVisibility(viewHolder.genderBadge.getVisibility());

            UserInfoViews.Helpers.bindFlag(viewHolder.countryBadge, viewHolder.countryText,
                    streamerHome.getStreamer().getCountry());
            // Likewise, the country divider follows the flag badge's visibility as set by
            // bindFlag.
            viewHolder.countryDivider.setVisibility(viewHolder.countryBadge.getVisibility());

            // A null or empty profile list hides both icons and their container.
            if (streamerHome.getSnsUserProfileList() != null && streamerHome.getSnsUserProfileList().size() != 0) {
                // URLs are loaded before the icons are shown, so any visible icon already has its
                // link when tapped.
                loadSocialUrls();
                // Both icons start hidden so that only the types found in the loop below become
                // visible.
                viewHolder.instagramIcon.setVisibility(View.GONE);
                viewHolder.youtubeIcon.setVisibility(View.GONE);
                // This screen event is sent once per bind, whatever the number of profile entries.
                LineCastApp.getEventTracker().logPage("UserPage(Social)");
                for (SnsUserProfileView snsUserProfileView : streamerHome.getSnsUserProfileList()) {
                    // The container is shown as soon as any entry exists, even one of another
                    // type, in which case both icons stay hidden inside it.
                    viewHolder.socialIconContainer.setVisibility(View.VISIBLE);
                    // The profile's type is a string, so it is matched against the enum's toString
                    // form.
                    if (snsUserProfileView.getSnsType().equals(SnsType.INSTAGRAM.toString())) {
                        viewHolder.instagramIcon.setVisibility(View.VISIBLE);
                    } else if (snsUserProfileView.getSnsType().equals(SnsType.YOUTUBE.toString())) {
                        viewHolder.youtubeIcon.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                viewHolder.instagramIcon.setVisibility(View.GONE);
                viewHolder.youtubeIcon.setVisibility(View.GONE);
                viewHolder.socialIconContainer.setVisibility(View.GONE);
            }

        }

        // Tapping the introduction copies its text to the clipboard.
        viewHolder.introductionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A hidden introduction has nothing to copy, so the tap is ignored.
                if (viewHolder.introductionView.getVisibility() == View.GONE) {
                    return;
                }

                // The clip is stored as plain text with the label "text-copy", and a toast
                // confirms the copy.
                ClipboardManager ClipMan = (ClipboardManager) fragment.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipMan.setPrimaryClip(ClipData.newPlainText("text-copy", viewHolder.introductionView.getText()));
                UiUtil.showToast(fragment.getString(R.string.liveglobal_common_toast_copied));
            }
        });

        viewHolder.rubyContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Gated on the ruby count view's enabled flag, which the placeholder branch
                // clears.
                if (!viewHolder.rubyCountView.isEnabled()) {
                    return;
                }
                PageNavigator.openFanRanking(fragment.getActivity(), userId);
                LineCastApp.getEventTracker().logAction("UserPage", "Rubies_Click");
            }
        });

        viewHolder.fanContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!viewHolder.fanContainer.isEnabled()) {
                    return;
                }
                // Ruby and fan taps open the same fan ranking for userId; only the logged action
                // name differs.
                PageNavigator.openFanRanking(fragment.getActivity(), userId);
                LineCastApp.getEventTracker().logAction("UserPage", "Fans_Click");
            }
        });
        viewHolder.followerContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!viewHolder.followerContainer.isEnabled()) {
                    return;
                }
                // Opens the follower list of the viewed user, not of the current user.
                PageNavigator.openFollowerList(fragment.getActivity(), userId);
                LineCastApp.getEventTracker().logAction("UserPage", "Followers_Click");
            }
        });

        viewHolder.instagramIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored URL gets language and country parameters added before the web view
                // opens; the event records the service name along with userId.
                fragment.getActivity().startActivity(P7WebViewActivity.createIntent(fragment.getContext(), SnsType.INSTAGRAM.toString(), NoticeUrls.addLangCountryParams(instagramUrl, null)));
                LineCastApp.getEventTracker().logActionWithAndroidPairs("UserPage", "Social_Click", "Instagram", new Pair<Integer, String>(2, userId));
            }
        });

        viewHolder.youtubeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as the Instagram icon, using youtubeUrl and the YouTube type name as
                // the page title argument.
                fragment.getActivity().startActivity(P7WebViewActivity.createIntent(fragment.getContext(), SnsType.YOUTUBE.toString(), NoticeUrls.addLangCountryParams(youtubeUrl, null)));
                LineCastApp.getEventTracker().logActionWithAndroidPairs("UserPage", "Social_Click", "YouTube", new Pair<Integer, String>(2, userId));
            }
        });

        viewHolder.vipBadge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logged-out users get the login popup instead, and no VIP action is logged.
                if (!LoginHelper.isLoggedIn()) {
                    LoginHelper.showLoginPopup(fragment.getContext());
                    return;
                }
                LineCastApp.getEventTracker().logAction("UserPage", "VIP_Click");
                fragment.getActivity().startActivity(VipSubscriptionActivity.createIntent(fragment.getActivity()));
            }
        });

        viewHolder.streamerLevelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Level taps navigate only when the page belongs to the signed-in user; on anyone
                // else's page they do nothing.
                if (fragment != null && LineCastApp.isCurrentUser(userId)) {
                    // The conditional always yields LevelType.STREAMER here, and its twin in the
                    // viewer-level listener always yields LevelType.USER.
                    PageNavigator.onDeprecated_navigateToFragment(fragment.getActivity(),
                            UserStreamerLevelFragment.Companion.newInstance((false ? LevelType.USER : LevelType.STREAMER)));
                }
            }
        });

        viewHolder.userLevelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fragment != null && LineCastApp.isCurrentUser(userId)) {
                    PageNavigator.onDeprecated_navigateToFragment(fragment.getActivity(),
                            UserStreamerLevelFragment.Companion.newInstance((true ? LevelType.USER : LevelType.STREAMER)));
                }
            }
        });

        viewHolder.gemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a fragment there is no activity to navigate from, so the tap is dropped
                // before anything is logged.
                if (fragment == null) {
                    return;
                }
                LineCastApp.getEventTracker().logAction("UserPage", "Gems_Click");
                PageNavigator.onDeprecated_navigateToFragment(fragment.getActivity(), GemFragment.newInstance());
            }
        });
    }

    /**
     * The model read by bind and loadSocialUrls; it is set only in the constructor, so every bind
     * of this item shows the same data.
     */
    private StreamerHomeView streamerHome;

    /**
     * Walks the profile list and keeps the link of the last entry for each type: with two
     * Instagram entries, the second entry's URL wins. It expects a non-null list, which bind
     * checks before calling it.
     */
    private void loadSocialUrls() {
        for (SnsUserProfileView snsUserProfileView : streamerHome.getSnsUserProfileList()) {
            if (snsUserProfileView.getSnsType().equals(SnsType.INSTAGRAM.toString())) {
                instagramUrl = snsUserProfileView.getLinkUrl();
            } else if (snsUserProfileView.getSnsType().equals(SnsType.YOUTUBE.toString())) {
                youtubeUrl = snsUserProfileView.getLinkUrl();
            }
        }
    }

}
