/*
 * Header item of a streamer page list: a swipeable pager of profile photos, plus an on-air badge
 * and a ranking-event banner. The constructor and updateData feed photos into bannerAdapter, and
 * bind wires the holder's pager, badge, banner and indicator from homeView. The adapter calls back
 * into create() for each page, so this item is both the list item and its pager's page factory.
 * Taps are not handled here: they become ProfilePhotoEvent posts on the injected EventBus, or
 * navigation and tracking for the live badge. The shared pageSettled flag, set by
 * pageChangeListener and reset by updateData, decides which page selections are logged as user
 * swipes.
 */
package com.linecorp.linecast.ui.streamerpage;

import android.graphics.drawable.Drawable;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.booking.rtlviewpager.ExtentionRtlViewPager;
import com.apng.core.ApngDrawable;
import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.p7model.ObsInfo;
import com.linecorp.linecast.apiclient.p7model.RankingEventStatView;
import com.linecorp.linecast.apiclient.p7model.StreamView;
import com.linecorp.linecast.apiclient.p7model.StreamerHomeView;
import com.linecorp.linecast.apiclient.p7model.enums.LiveMode;
import com.linecorp.linecast.network.obs.ImageSize;
import com.linecorp.linecast.ui.PageNavigator;
import com.linecorp.linecast.ui.common.listing.ItemView;
import com.linecorp.linecast.ui.common.listing.RecyclerItemViewApngManager;
import com.linecorp.linecast.ui.common.listing.RecyclerItemViewMarker;
import com.linecorp.linecast.ui.common.pager.RecyclePagerAdapter;
import com.linecorp.linecast.util.ApngHelper;
import com.linecorp.linecast.util.ViewLayoutUtils;
import com.linecorp.linecast.util.apnghelper.IApngPlayer;
import com.linecorp.live.R;
import com.viewpagerindicator.IconPageIndicator;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * The marker pairs this item with its layout and holder class, so bind receives a LocalViewHolder
 * inflated from item_streamer_profile_pager.
 */
@RecyclerItemViewMarker(
        layoutId = R.layout.item_streamer_profile_pager,
        holderClass = StreamerProfileListItem.LocalViewHolder.class)
public final class StreamerProfileListItem implements ItemView, RecyclePagerAdapter.HolderFactory {
    /**
     * Passes this item as the HolderFactory, so every pager page is built by create() below.
     */
    private RecyclePagerAdapter<ObsInfo> bannerAdapter = new RecyclePagerAdapter<>(this, R.drawable.circle_indicator_streamer_page);
    public StreamView stream;
    /**
     * Holds the raw list as given, which may be null or empty even while the adapter shows a
     * placeholder page; page binding checks it to decide whether to load an image and what to put
     * in the gallery event.
     */
    List<ObsInfo> photos = new ArrayList<>();
    StreamerHomeView homeView;
    StreamerPageEndFragment fragment;
    RecyclerItemViewApngManager apngManager;
    EventBus eventBus;
    /**
     * Starts true and is cleared by any scroll-state change, so only selections that follow a
     * scroll are logged as swipes.
     */
    boolean pageSettled = true;

    public static class LocalViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.profile_pager)
        ExtentionRtlViewPager pager;
        @Bind(R.id.pager_indicator)
        IconPageIndicator indicator;
        @Bind(R.id.live_onair)
        ImageView liveView;
        @Bind(R.id.ranking_event_container)
        ViewGroup rankingEventContainer;
        @Bind(R.id.ranking_event_text)
        TextView rankingEventText;

        public LocalViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    public StreamerProfileListItem(List<ObsInfo> photos, final StreamerHomeView homeView, StreamerPageEndFragment fragment, RecyclerItemViewApngManager apngManager, EventBus eventBus) {
        // A null or empty list still gives the pager one page, the placeholder from
        // emptyPhotoList, so the pager never has zero items.
        if (photos == null || photos.size() == 0) {
            bannerAdapter.setItems(emptyPhotoList());
        } else {
            bannerAdapter.setItems(photos);
        }
        this.fragment = fragment;
        this.homeView = homeView;
        this.photos = photos;
        this.apngManager = apngManager;
        this.eventBus = eventBus;
        if (homeView == null) {
            return;
        }

    }

    /**
     * Uses the same placeholder rule as the constructor and resets pageSettled, so a page
     * selection with no scroll before it is not logged as a swipe.
     */
    public void updateData(List<ObsInfo> photos, final StreamerHomeView homeView) {
        if (photos == null || photos.size() == 0) {
            bannerAdapter.setItems(emptyPhotoList());
        } else {
            bannerAdapter.setItems(photos);
        }
        this.homeView = homeView;
        this.photos = photos;
        this.pageSettled = true;
    }

    /**
     * The placeholder holds empty strings and nulls; create() loads no image for it because photos
     * is empty.
     */
    private static List<ObsInfo> emptyPhotoList(){
        final List<ObsInfo> photos = new ArrayList<>();
        photos.add(new ObsInfo("", "", "", null, null));
        return photos;
    }

    @Override
    public void bind(final RecyclerView.ViewHolder holder) {
        // The marker's holderClass makes LocalViewHolder the only holder type this item expects.
        final LocalViewHolder viewHolder = (LocalViewHolder) holder;

        // Holders get rebound, so the listener is removed first; otherwise each bind would add
        // another copy and one swipe would be logged several times.
        viewHolder.pager.removeOnPageChangeListener(pageChangeListener);

        // Without a streamer only the adapter is set: the badge, ranking banner and indicator keep
        // their previous state and no swipe listener is attached.
        if (homeView == null || homeView.getStreamer() == null) {
            viewHolder.pager.setAdapter(bannerAdapter);
            return;
        }

        if (homeView.getStreamer().isOnAir()) {
            viewHolder.liveView.setVisibility(View.VISIBLE);

            Boolean isRtl = ViewLayoutUtils.isViewRtl(viewHolder.itemView);
            // RTL layouts get a mirrored badge asset.
            String liveURL = isRtl ? "video_badge_rtl_new_with_bg.png" : "video_badge_new_with_bg.png";
            if (homeView != null && homeView.getStreamer() != null && homeView.getStreamer().getOnAirStreamProp() != null) {
                // AUDIO and MULTI_AUDIO streams switch to the audio badge, keeping the RTL choice.
                if (homeView.getStreamer().getOnAirStreamProp().getLiveMode().equals(LiveMode.AUDIO)
                        || homeView.getStreamer().getOnAirStreamProp().getLiveMode().equals(LiveMode.MULTI_AUDIO)
                        ){
                    liveURL = isRtl ? "audio_badge_rtl_new_with_bg.png" : "audio_badge_new_with_bg.png";
                }
            }

            // The listener registers the loaded APNG with apngManager, unregisters it on a frame
            // callback, and starts its animation once loading completes.
            ApngHelper.launchFromUrl(apngManager, liveURL, viewHolder.liveView.getContext(), "StreamerProfileListItem", viewHolder.liveView,
                    new IApngPlayer.NoOpApngAnimationListener() {
                        @Override
                        public void onLoaded(Drawable drawable) {
                            if (drawable instanceof ApngDrawable) {
                                apngManager.register((ApngDrawable) drawable);
                            }
                        }

                        @Override
                        public void onFrame(Drawable drawable) {
                            if (drawable instanceof ApngDrawable) {
                                apngManager.unregister((ApngDrawable) drawable);
                            }
                        }

                        @Override
                        public IApngPlayer.ApngAnimationListener.LoadCompleteAction onLoadComplete(Drawable drawable) {
                            if (drawable instanceof ApngDrawable) {
                                ((ApngDrawable) drawable).start();
                            }

                            return IApngPlayer.ApngAnimationListener.LoadCompleteAction.Done;
                        }
                    });
        } else {
            viewHolder.liveView.setVisibility(View.GONE);
        }

        // The banner shows only when a ranking stat exists and the page is not the current user's
        // own.
        final RankingEventStatView streamerEventStat = homeView.getStreamerEventStat();
        if (streamerEventStat == null) {
            viewHolder.rankingEventContainer.setVisibility(View.GONE);
        } else {
            if (!LineCastApp.isCurrentUser(homeView.getStreamer().getId())) {
                viewHolder.rankingEventContainer.setVisibility(View.VISIBLE);
                viewHolder.rankingEventText.setText(
                        viewHolder.rankingEventText.getContext().getString(
                                R.string.liveglobal_startstream_desc_streamerrankinfo, streamerEventStat.getRankPositionText()));
                viewHolder.rankingEventContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (eventBus != null) {
                            // Ranking events carry position 0 and no URL list; only the stat's
                            // event id is meaningful.
                            eventBus.post(ProfilePhotoEvent.create(ProfilePhotoEvent.ProfilePhotoEventType.RANKING_EVENT, 0, null, streamerEventStat.getEventId()));
                        }
                    }
                });
            } else {
                viewHolder.rankingEventContainer.setVisibility(View.GONE);
            }
        }

        // The adapter is set before the listener is added, so any selection caused by setAdapter
        // is not logged.
        viewHolder.pager.setAdapter(bannerAdapter);
        viewHolder.pager.addOnPageChangeListener(pageChangeListener);

        // Navigation requires on-air stream properties, while tracking depends on the public
        // stream field set outside this class; either may happen without the other.
        viewHolder.liveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (homeView != null && homeView.getStreamer() != null && homeView.getStreamer().getOnAirStreamProp() != null) {
                    PageNavigator.playOnAirUser(fragment.getActivity(), homeView.getStreamer(), null);
                }
                if (stream != null && stream.getStreamId() != null && stream.getStreamer() != null) {
                    LineCastApp.getEventTracker().logActionWithAndroidPairs(
                            "UserPage", "Stream_Click", "Live_Badge",
                            Pair.create(1, stream.getStreamId()),
                            Pair.create(2, stream.getStreamer().getId()));
                }
            }
        });

        viewHolder.indicator.setViewPager(viewHolder.pager);
        // The indicator shows only when there is more than one page, so a single photo or the
        // placeholder has no dots.
        viewHolder.indicator.setVisibility(bannerAdapter.getCount() > 1 ? View.VISIBLE : View.GONE);
        viewHolder.indicator.notifyDataSetChanged();

    }

    @Override
    public RecyclePagerAdapter.PageHolder create(final ViewGroup parent, final Object item, int position) {
        final View pageView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_streamer_profile_discover, parent, false);
        return new RecyclePagerAdapter.PageHolder(pageView) {
            @Override
            public void bind(Object item) {
                final ObsInfo info = (ObsInfo) item;
                // The image view is looked up again on every bind.
                ImageView bannerImage = (ImageView) pageView.findViewById(R.id.banner_image);
                // Loading is skipped when photos is empty, so the placeholder page stays blank.
                if (photos != null && photos.size() > 0) {
                    ImageSize.ProfileL.loadWithDefaults(bannerImage, info.getImageUrl(), false);
                }

                // click event
                if (homeView != null && homeView.getStreamer() != null) {
                    // The tap handler is installed only when a streamer is known, as in bind.
                    pageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // position of the tapped photo in the list, 0 if it is not found
                            String imageUrl = info.getImageUrl();
                            int selected = 0;
                            if (imageUrl != null && photos != null && photos.size() > 0) {
                                // The loop does not stop at the first match, so with duplicate
                                // URLs the last one wins: for photos [a, b, a], tapping a gives 2.
                                for (int i = 0; i < photos.size(); i++) {
                                    if (imageUrl.equals(photos.get(i).getImageUrl())) {
                                        selected = i;
                                    }
                                }
                            }
                            // The gallery gets every URL in list order; if photos is null the list
                            // is empty.
                            ArrayList<String> imageUrls = new ArrayList<>();
                            if (photos != null) {
                                for (int i = 0; i < photos.size(); i++) {
                                    imageUrls.add(photos.get(i).getImageUrl());
                                }
                            }
                            if (eventBus != null) {
                                eventBus.post(ProfilePhotoEvent.create(
                                        ProfilePhotoEvent.ProfilePhotoEventType.PHOTO_GALLERY, selected, imageUrls, -1L));
                            }
                        }
                    });
                }
            }
        };
    }

    /**
     * Scrolling the pager moves it through scroll states before selecting a page, which clears
     * pageSettled and lets onPageSelected log the swipe.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            // A selection with no scroll-state change since the last one is not logged.
            if (!pageSettled) {
                LineCastApp.getEventTracker().logActionWithTarget("UserPage", "ProfilePhotos_Swipe", null);
            }
            pageSettled = true;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Any state, including going idle, clears the flag.
            pageSettled = false;
        }
    };

    /**
     * Carries a tap from this item to EventBus subscribers; type is a ProfilePhotoEventType
     * constant and decides which other fields are used.
     */
    public static final class ProfilePhotoEvent {
        public final int type;
        public final int position;
        public final ArrayList<String> imageUrls;
        public final long eventId;

        private ProfilePhotoEvent(
                int type, int position, ArrayList<String> imageUrls, long eventId) {
            this.type = type;
            this.position = position;
            this.imageUrls = imageUrls;
            this.eventId = eventId;
        }

        /**
         * The only way to build an event, since the constructor is private.
         */
        protected static ProfilePhotoEvent create(
                int type, int position, ArrayList<String> imageUrls, long eventId) {
            return new ProfilePhotoEvent(type, position, imageUrls, eventId);
        }

        @Override
        public String toString() {
            // imageUrls is null for ranking events, which prints as "null".
            return "item : " + imageUrls;
        }

        /**
         * Integer constants for ProfilePhotoEvent.type: RANKING_EVENT fills eventId, and
         * PHOTO_GALLERY fills position and imageUrls.
         */
        public static final class ProfilePhotoEventType {
            public static final int RANKING_EVENT = 1;
            public static final int PHOTO_GALLERY = 2;
            private static final int[] VALUES = {RANKING_EVENT, PHOTO_GALLERY};

            protected ProfilePhotoEventType() {
            }
        }
    }
}
