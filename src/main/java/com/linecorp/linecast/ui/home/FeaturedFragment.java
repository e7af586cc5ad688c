/*
 * Shows a home tab that fetches one featured-content response and flattens its sections into a
 * six-span grid of item views, then autoplays video as the list scrolls. loadFirst requests the
 * data, and its subscriber hands the result to createList, which puts the items in the adapter.
 * The span lookup and ItemSpacingDecoration both read adapter.items by position, so each span size
 * and inset depends on the item's type. Item views get a private EventBus, and the @Subscribe
 * handlers turn the click events on it into navigation and analytics calls. The fragment also
 * listens on the default bus so that a successful login reloads the list.
 */
package com.linecorp.linecast.ui.home;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.util.Pair;
import androidx.core.widget.TextViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.api.P7HomeApi;
import com.linecorp.linecast.apiclient.callback.LifecycleObservedApiSubscriber;
import com.linecorp.linecast.apiclient.p7model.Banner;
import com.linecorp.linecast.apiclient.p7model.FeaturedHighLightView;
import com.linecorp.linecast.apiclient.p7model.FeaturedMagazineView;
import com.linecorp.linecast.apiclient.p7model.FeaturedScheduleView;
import com.linecorp.linecast.apiclient.p7model.P7MainFeaturedResponse;
import com.linecorp.linecast.apiclient.p7model.P7Stream;
import com.linecorp.linecast.apiclient.p7model.StreamView;
import com.linecorp.linecast.apiclient.p7model.StreamerRankingView;
import com.linecorp.linecast.apiclient.p7model.StreamerView;
import com.linecorp.linecast.apiservice.AuthRequestManager;
import com.linecorp.linecast.events.LoginEvent;
import com.linecorp.linecast.logging.Logger;
import com.linecorp.linecast.network.error.ErrorMapper;
import com.linecorp.linecast.ui.NotificationBadgeManager;
import com.linecorp.linecast.ui.PageNavigator;
import com.linecorp.linecast.ui.UriRouter;
import com.linecorp.linecast.ui.common.ItemLoadFragment;
import com.linecorp.linecast.ui.common.IabUrlHandler;
import com.linecorp.linecast.ui.common.listing.AutoPlayScrollListener;
import com.linecorp.linecast.ui.common.listing.ItemView;
import com.linecorp.linecast.ui.common.listing.itemview.FeaturedHighlightItem;
import com.linecorp.linecast.ui.common.listing.itemview.FeaturedMagazineItem;
import com.linecorp.linecast.ui.common.listing.itemview.FeaturedScheduleItem;
import com.linecorp.linecast.ui.common.listing.itemview.FeaturedUserChoiceItem;
import com.linecorp.linecast.ui.common.listing.itemview.HomeBannersItem;
import com.linecorp.linecast.ui.common.listing.itemview.HomeStreamItem;
import com.linecorp.linecast.ui.common.listing.itemview.HorizontalRecyclerItem;
import com.linecorp.linecast.ui.common.listing.itemview.SearchStreamerItem;
import com.linecorp.linecast.ui.common.listing.itemview.SimpleTextItem;
import com.linecorp.linecast.ui.common.listing.itemview.StreamItem;
import com.linecorp.linecast.util.DisplayUtil;
import com.linecorp.linecast.util.FragmentUtils;
import com.linecorp.linecast.util.IntentUtils2;
import com.linecorp.live.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class FeaturedFragment extends ItemLoadFragment implements AppBarStateListener {
    /**
     * Log tag used only when no activity can play a highlight video.
     */
    private static final String TAG = DiscoverFragment.class.getSimpleName();
    /**
     * Private bus that is passed to every item built in createList; the click handlers below
     * receive their events through it, so clicks never go out on the app-wide default bus.
     */
    private EventBus uiEventBus = new EventBus();
    /**
     * Starts and stops inline video playback for the recycler; it is attached in onCreateView and
     * detached in onDestroyView.
     */
    private AutoPlayScrollListener autoPlayController = new AutoPlayScrollListener();

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The superclass inflates getLayoutId() and sets up recyclerView, adapter and the loading
        // views, so those fields can only be used after this call.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        recyclerView.addItemDecoration(new ItemSpacingDecoration());

        // Autoplay needs the player that the parent HomeFragment owns; under any other parent the
        // controller stays unattached.
        if (getParentFragment() instanceof HomeFragment) {
            autoPlayController.attach(recyclerView, ((HomeFragment) getParentFragment()).getAutoPlayVideoPlayerFeatured(), true);
        }

        // Registration is paired with unregistration in onDestroyView; registering the same
        // subscriber twice makes greenrobot EventBus throw, so a recreated view must not skip the
        // matching unregister.
        uiEventBus.register(this);
        // On the default bus only onLoginEvent has a matching event type; because it is sticky, a
        // login event that was posted sticky earlier is delivered right here during registration.
        EventBus.getDefault().register(this);

        // The adapter can outlive the view, so a recreated view that still has items shows them
        // without fetching again.
        if (adapter.getItemCount() == 0) {
            loadFirst();
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only a fragment that is visible to the user starts autoplay; an off-screen page in a
        // pager also gets onResume.
        if (getUserVisibleHint()) {
            autoPlayController.playOnLayout();
        }
    }

    @Override
    public void onRefresh() {
        // Refreshes the notification badge on every pull-to-refresh, before the superclass
        // continues the refresh.
        NotificationBadgeManager.getInstance().refresh();
        super.onRefresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Playback stops on every pause, whether or not the fragment is visible; onResume restarts
        // it.
        autoPlayController.stopPlayback();
    }

    @Override
    public void onDestroyView() {
        // Detaches the autoplay controller before the view and its recycler are torn down.
        autoPlayController.detach();

        uiEventBus.unregister(this);
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onStateChanged(AppBarStateListener.AppBarState appBarState) {
        // A hidden app bar stops playback; every other state, for example expanded or collapsed,
        // asks the controller to play again once layout is done.
        if (appBarState == AppBarStateListener.AppBarState.HIDDEN) {
            autoPlayController.stopPlayback();
        } else {
            autoPlayController.playOnLayout();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_featured;
    }

    @Override
    public LinearLayoutManager createLayoutManager() {
        // A six-column grid lets full-width rows, two-per-row and three-per-row cells share one
        // list, because 6 divides by both 2 and 3.
        GridLayoutManager manager = new GridLayoutManager(getContext(), 6);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The position indexes adapter.items directly, so the lookup is only valid while
                // the list the layout manager sees is the same list as adapter.items.
                ItemView item = adapter.items.get(position);
                if (item instanceof HomeStreamItem) {
                    // Stream cells take 3 of 6 spans, giving two per row; user-choice cells take
                    // 2, giving three per row; every other item fills the row.
                    return 3;
                } else if (item instanceof FeaturedUserChoiceItem) {
                    return 2;
                } else {
                    return 6;
                }
            }
        });
        return manager;
    }

    @Override
    public void loadFirst() {
        // Ignores any call made while a request is still running, for example a login reload that
        // arrives during a pull-to-refresh.
        if (isLoading) {
            return;
        }
        isLoading = true;
        // The featured response is never paged, so no follow-up load is offered.
        hasNext = false;

        // An empty list shows the full-screen progress view; a list that already has content keeps
        // it on screen and shows the swipe spinner instead, unless the spinner is already on.
        if (adapter.getItemCount() == 0) {
            loadingViewChanger.hideError();
            loadingViewChanger.showProgress();
        } else if (swipeRefreshLayout != null && !swipeRefreshLayout.isRefreshing()) {
            setRefreshing(true);
        }

        // Stops playback before the items are replaced, so no player stays bound to a view that is
        // about to be rebound.
        autoPlayController.stopPlayback();

        LifecycleObservedApiSubscriber<P7MainFeaturedResponse> subscriber = new LifecycleObservedApiSubscriber<P7MainFeaturedResponse>(getActivity()) {

            @Override
            public final void onResult(P7MainFeaturedResponse result) {
                // Clears isLoading and the spinner first, so any later step that fails still
                // leaves the fragment able to load again.
                finishLoading();

                ArrayList<ItemView> itemViewList = createList(result.getResult());
                adapter.setItems(itemViewList);
                // The adapter's items have just been replaced, so the animated-image views tracked
                // for the old items are dropped.
                recyclerApngManager.clearViews();

                hasNext = false;
                // A response whose sections are all missing or empty yields no items and shows the
                // empty-broadcast view with a reload button.
                if (adapter.getItemCount() == 0) {
                    loadingViewChanger.showError(R.drawable.img_live_zero_cast, R.string.channel_cast_no_broadcast, R.string.common_reload);
                } else {
                    loadingViewChanger.showContent();
                    if (getUserVisibleHint()) {
                        autoPlayController.playOnLayout();
                    }
                }
            }

            private void finishLoading() {
                isLoading = false;
                setRefreshing(false);
            }

            @Override
            public final void handleUnhandledError(Throwable error) {
                finishLoading();
                // Shows the error screen with an icon and message chosen by ErrorMapper for this
                // error type; this happens even when the list already holds content from an
                // earlier load.
                loadingViewChanger.showError(ErrorMapper.iconForError(error),
                    ErrorMapper.messageForError(error),
                    R.string.common_reload);
            }
        };
        // Sends the featured request through the auth manager, which delivers the result or the
        // error to the subscriber above.
        AuthRequestManager.getInstance()
            .requestWithRefresh(LineCastApp.getService(P7HomeApi.class).getFeaturedMain(),
                subscriber, false);
    }

    /**
     * Turns the response sections into items in the order the server sent them. A section whose
     * data is null or empty adds nothing, not even its title. Container types not checked below
     * are skipped.
     */
    private ArrayList<ItemView> createList(List<? extends P7MainFeaturedResponse.FeaturedItemContainer> collection) {
        ArrayList<ItemView> list = new ArrayList<>();
        if (collection != null) {
            for (P7MainFeaturedResponse.FeaturedItemContainer item : collection) {
                if (item instanceof P7MainFeaturedResponse.FeaturedMagazineContainer) {
                    List<FeaturedMagazineView> mz = ((P7MainFeaturedResponse.FeaturedMagazineContainer) item).getData();
                    if (mz != null && !mz.isEmpty()) {
                        // A magazine section becomes one full-width item that holds all of its
                        // entries.
                        list.add(new FeaturedMagazineItem(mz, uiEventBus));
                    }
                } else if (item instanceof P7MainFeaturedResponse.FeaturedCelebrityContainer) {
                    List<StreamerView> list1 = ((P7MainFeaturedResponse.FeaturedCelebrityContainer) item).getData();
                    if (list1 != null && !list1.isEmpty()) {
                        // Every titled section starts with a SimpleTextItem; its style changer
                        // removes the compound drawables and sets the featured title style. It
                        // also sets the padding, and only the top value, in dp, differs from one
                        // section to the next.
                        SimpleTextItem titleItem = SimpleTextItem.Companion.create(item.getTitle(), null);
                        titleItem.textStyleChanger = new SimpleTextItem.TextStyleChanger() {
                            @Override
                            public void changeTextStyle(TextView textView) {
                                textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                                TextViewCompat.setTextAppearance(textView, R.style.text_feature_title);
                                textView.setPadding(DisplayUtil.dpToPx(5.5f), DisplayUtil.dpToPx(16), 0, 0);
                                // Sets the same values relative, so that 5.5dp lands on the start
                                // side; in a right-to-left layout that is the right edge.
                                textView.setPaddingRelative(DisplayUtil.dpToPx(5.5f), DisplayUtil.dpToPx(16), 0, 0);
                            }
                        };
                        list.add(titleItem);
                        ArrayList<ItemView> selectChannels = new ArrayList<>();
                        for (StreamerView streamer : list1) {
                            // Celebrities are collected into one HorizontalRecyclerItem, so they
                            // take a single full-width grid row and are not laid out one per cell.
                            selectChannels.add(new SearchStreamerItem(streamer, recyclerApngManager, uiEventBus));
                        }
                        if (!selectChannels.isEmpty()) {
                            list.add(new HorizontalRecyclerItem(selectChannels, (String) null));
                        }
                    }
                } else if (item instanceof P7MainFeaturedResponse.FeaturedScheduleContainer) {
                    List<FeaturedScheduleView> list1 = ((P7MainFeaturedResponse.FeaturedScheduleContainer) item).getData();
                    if (list1 != null && !list1.isEmpty()) {
                        // The schedule section, like the magazine section, is one item with no
                        // separate title.
                        list.add(new FeaturedScheduleItem(list1, uiEventBus));
                    }
                } else if (item instanceof P7MainFeaturedResponse.FeaturedHighlightContainer) {
                    List<FeaturedHighLightView> list1 = ((P7MainFeaturedResponse.FeaturedHighlightContainer) item).getData();
                    if (list1 != null && !list1.isEmpty()) {
                        SimpleTextItem titleItem = SimpleTextItem.Companion.create(item.getTitle(), null);
                        titleItem.textStyleChanger = new SimpleTextItem.TextStyleChanger() {
                            @Override
                            public void changeTextStyle(TextView textView) {
                                textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                                TextViewCompat.setTextAppearance(textView, R.style.text_feature_title);
                                textView.setPadding(DisplayUtil.dpToPx(5.5f), DisplayUtil.dpToPx(17), 0, 0);
                                textView.setPaddingRelative(DisplayUtil.dpToPx(5.5f), DisplayUtil.dpToPx(17), 0, 0);
                            }
                        };
                        list.add(titleItem);
                        for (FeaturedHighLightView highLightView : list1) {
                            // Each highlight is its own full-width row, because
                            // FeaturedHighlightItem falls through to the six-span case.
                            list.add(new FeaturedHighlightItem(highLightView, uiEventBus));
                        }
                    }
                } else if (item instanceof P7MainFeaturedResponse.FeaturedBannerContainer) {
                    List<Banner> list1 = ((P7MainFeaturedResponse.FeaturedBannerContainer) item).getData();
                    if (list1 != null && !list1.isEmpty()) {
                        // The banner item gets 28dp and 7dp values in pixels, converted here for
                        // the current screen density.
                        list.add(new HomeBannersItem(list1, DisplayUtil.dpToPx(28), DisplayUtil.dpToPx(7), uiEventBus));
                    }
                } else if (item instanceof P7MainFeaturedResponse.FeaturedUserChoiceContainer) {
                    List<StreamerRankingView> list1 = ((P7MainFeaturedResponse.FeaturedUserChoiceContainer) item).getData();
                    if (list1 != null && !list1.isEmpty()) {
                        SimpleTextItem titleItem = SimpleTextItem.Companion.create(item.getTitle(), null);
                        titleItem.textStyleChanger = new SimpleTextItem.TextStyleChanger() {
                            @Override
                            public void changeTextStyle(TextView textView) {
                                textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                                TextViewCompat.setTextAppearance(textView, R.style.text_feature_title);
                                // This title also resets any top margin to 0; calling
                                // setLayoutParams again makes the changed margin apply, which
                                // editing the params object alone does not do.
                                if (textView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                                    ((ViewGroup.MarginLayoutParams) textView.getLayoutParams()).topMargin = 0;
                                    textView.setLayoutParams(textView.getLayoutParams());
                                }
                                textView.setPadding(DisplayUtil.dpToPx(5.5f), DisplayUtil.dpToPx(28), 0, 0);
                                textView.setPaddingRelative(DisplayUtil.dpToPx(5.5f), DisplayUtil.dpToPx(28), 0, 0);
                            }
                        };
                        list.add(titleItem);
                        for (StreamerRankingView streamer : list1) {
                            // Each ranked streamer takes 2 spans, so three sit on a row, and
                            // ItemSpacingDecoration insets them by column.
                            list.add(new FeaturedUserChoiceItem(streamer, recyclerApngManager, uiEventBus));
                        }
                    }
                } else if (item instanceof P7MainFeaturedResponse.FeaturedLiveContainer) {
                    List<StreamView> list1 = ((P7MainFeaturedResponse.FeaturedLiveContainer) item).getData();
                    if (list1 != null && !list1.isEmpty()) {
                        SimpleTextItem titleItem = SimpleTextItem.Companion.create(item.getTitle(), null);
                        titleItem.textStyleChanger = new SimpleTextItem.TextStyleChanger() {
                            @Override
                            public void changeTextStyle(TextView textView) {
                                textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                                TextViewCompat.setTextAppearance(textView, R.style.text_feature_title);
                                textView.setPadding(DisplayUtil.dpToPx(5.5f), DisplayUtil.dpToPx(15), 0, DisplayUtil.dpToPx(9));
                                textView.setPaddingRelative(DisplayUtil.dpToPx(5.5f), DisplayUtil.dpToPx(15), 0, DisplayUtil.dpToPx(9));
                            }
                        };
                        list.add(titleItem);
                        for (StreamView streamer : list1) {
                            // Live streams become HomeStreamItems that take 3 spans each;
                            // getLiveStreams later collects them as the playlist.
                            list.add(new HomeStreamItem(streamer, recyclerApngManager, uiEventBus));
                        }
                    }
                } else if (item instanceof P7MainFeaturedResponse.FeaturedArchiveContainer) {
                    List<StreamView> list1 = ((P7MainFeaturedResponse.FeaturedArchiveContainer) item).getData();
                    if (list1 != null && !list1.isEmpty()) {
                        SimpleTextItem titleItem = SimpleTextItem.Companion.create(item.getTitle(), null);
                        titleItem.textStyleChanger = new SimpleTextItem.TextStyleChanger() {
                            @Override
                            public void changeTextStyle(TextView textView) {
                                textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                                TextViewCompat.setTextAppearance(textView, R.style.text_feature_title);
                                textView.setPadding(DisplayUtil.dpToPx(5.5f), DisplayUtil.dpToPx(15.5f), 0, DisplayUtil.dpToPx(4));
                                textView.setPaddingRelative(DisplayUtil.dpToPx(5.5f), DisplayUtil.dpToPx(15.5f), 0, DisplayUtil.dpToPx(4));
                            }
                        };
                        list.add(titleItem);
                        for (StreamView streamer : list1) {
                            // Archive streams are full-width StreamItems; getArchiveStreams
                            // collects them as the playlist.
                            list.add(StreamItem.create(streamer, recyclerApngManager, uiEventBus));
                        }
                    }
                }
            }
        }

        return list;
    }

    @Subscribe
    public void onFeaturedMagazineItemEvent(FeaturedMagazineItem.MagazineClickEvent event) {
        if (event.magazine != null) {
            // A streamer who is on air is played live right away; otherwise the streamer's profile
            // page opens.
            if (event.magazine.getStreamerView().isOnAir()) {
                PageNavigator.playOnAirUser(getActivity(), event.magazine.getStreamerView(), "Home");
            } else {
                PageNavigator.openStreamerPage(getActivity(), event.magazine.getStreamerView().getId());
            }

            // Builds the analytics action from live state and magazine id; for example, an on-air
            // streamer in magazine 12 gives "User_Live_12", and an offline one gives "User_12".
            String act =
                    (event.magazine.getStreamerView().isOnAir() ? "User_Live" : "User")
                            + "_" + event.magazine.getId();
            LineCastApp.getEventTracker().logActionWithPairs("Featured", "Magazin_Click", act,
                    new Pair<Integer, String>(2, LineCastApp.getSession().getUserId()));
        }
    }

    @Subscribe
    public void onSearchStreamerItemEvent(SearchStreamerItem.StreamerClickEvent event) {
        if (event.streamer != null) {
            if (event.streamer.isOnAir()) {
                // Clicks on celebrity items pass "Search" as the source label; the other sections
                // pass "Home".
                PageNavigator.playOnAirUser(getActivity(), event.streamer, "Search");
            } else {
                PageNavigator.openStreamerPage(getActivity(), event.streamer.getId());
            }

            // No item id is added here, so the action is just "User_Live" or "User".
            String act = (event.streamer.isOnAir()? "User_Live" : "User");
            LineCastApp.getEventTracker().logActionWithPairs("Featured", "FeaturedCelebrities_Click", act,
                    new Pair<Integer, String>(2, LineCastApp.getSession().getUserId()));
        }
    }

    @Subscribe
    public void onFeaturedScheduleItemEvent(FeaturedScheduleItem.ScheduleClickEvent event) {
        if (event.schedule != null) {
            if (event.schedule.getStreamerView().isOnAir()) {
                PageNavigator.playOnAirUser(getActivity(), event.schedule.getStreamerView(), "Home");
            } else {
                PageNavigator.openStreamerPage(getActivity(), event.schedule.getStreamerView().getId());
            }

            LineCastApp.getEventTracker().logActionWithPairs("Featured", "Schedule_Click",
                (event.schedule.getStreamerView().isOnAir() ? "User_Live" : "User"),
                new Pair<Integer, String>(2, LineCastApp.getSession().getUserId()));
        }
    }

    @Subscribe
    public void onFeaturedHighlightItemEvent(FeaturedHighlightItem.ItemSelection event) {
        // A mode of 0 means no click target, so the event is ignored.
        if (event.highlight != null && event.mode != 0) {
            switch (event.mode) {
                case FeaturedHighlightItem.ItemSelection.ClickTarget.ITEM:
                    // A bookmarked highlight goes through playStreamWithOptions with a 0L start
                    // value and a true flag; any other highlight plays its StreamView directly.
                    if (event.highlight.getStreamView().isBookmark()) {
                        PageNavigator.playStreamWithOptions(getActivity(),
                            event.highlight.getStreamView().getStreamId(), 0L, true,
                            "Home");
                    } else {
                        PageNavigator.playStreamView(getActivity(), event.highlight.getStreamView(), "Home");
                    }
                    int i = event.highlight.getId();
                    List<Pair<Integer, String>> extraList = new ArrayList<>();
                    extraList.add(new Pair<Integer, String>(2, LineCastApp.getSession().getUserId()));
                    extraList.add(new Pair<Integer, String>(1, event.highlight.getStreamView().getStreamId()));
                    // The action carries the highlight id; for example, highlight 7 logs
                    // "Archive_7", with the user id and stream id as extras 2 and 1.
                    LineCastApp.getEventTracker().logActionFull("Featured", "Highlight_Stream_Click",
                        "Archive_" + i, null, extraList);
                    break;
                case FeaturedHighlightItem.ItemSelection.ClickTarget.PROFILE:
                    PageNavigator.openStreamerPage(getActivity(), event.highlight.getStreamView().getStreamer().getId());
                    // Reuses i from the ITEM case; Java scopes a local declared in one switch case
                    // to all later cases, so it is assigned here, not declared again.
                    i = event.highlight.getId();
                    LineCastApp.getEventTracker().logActionWithPairs("Featured", "Highlight_User_Click", "User_" + i,
                        new Pair<Integer, String>(2, LineCastApp.getSession().getUserId()));
                    break;
                case FeaturedHighlightItem.ItemSelection.ClickTarget.FULL_PLAYER:
                    try {
                        // Hands the highlight's video URL to any external app that can view video;
                        // setDataAndType is needed because setting the data or the type alone
                        // clears the other.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(event.highlight.getVideoUrl()));
                        intent.setDataAndType(Uri.parse(event.highlight.getVideoUrl()), "video/*");
                        startActivity(intent);
                        // Analytics is logged only after startActivity returns, so a failed launch
                        // records nothing.
                        List<Pair<Integer, String>> eventExtraList = new ArrayList<>();
                        eventExtraList.add(new Pair<Integer, String>(2, LineCastApp.getSession().getUserId()));
                        eventExtraList.add(new Pair<Integer, String>(1, event.highlight.getStreamView().getStreamId()));
                        LineCastApp.getEventTracker().logActionFull("Featured", "Highlight_Click", "" + event.highlight.getId(), null, eventExtraList);
                    } catch (ActivityNotFoundException e) {
                        // If no installed app can play video, the click only writes a log line and
                        // the user sees nothing.
                        Logger.log(TAG, "No video playable activity found");
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Subscribe
    public void onHomeBannersItemEvent(HomeBannersItem.BannerClickEvent event) {
        if (event.banner == null) {
            return;
        }
        // The banner link is offered to each handler in turn, and the first one that claims it
        // ends the chain: app navigation, then an in-app-billing URL check, then a check for the
        // app's own scheme.
        if (PageNavigator.handleUri(getActivity(), Uri.parse(event.banner.getLinkUrl()))) {
            return;
        }
        if (IabUrlHandler.handleIabUrl(getActivity(), event.banner.getTitle(), event.banner.getLinkUrl())) {
            return;
        }
        // A link in the app's own scheme that no earlier handler took is dropped, not opened in a
        // browser.
        if (new UriRouter(Uri.parse(event.banner.getLinkUrl())).isAppScheme()) {
            return;
        }

        // Only links that no earlier handler claimed reach the generic URL opener.
        IntentUtils2.openUrl(getActivity(), event.banner.getLinkUrl());
    }

    @Subscribe
    public void onFeaturedUserChoiceItemEvent(FeaturedUserChoiceItem.ClickEvent event) {
        if (event.streamer != null) {
            if (event.streamer.isOnAir()) {
                PageNavigator.playOnAirUser(getActivity(), event.streamer, "Home");
            } else {
                PageNavigator.openStreamerPage(getActivity(), event.streamer.getId());
            }

            String act = event.streamer.isOnAir() ? "User_Live" : "User";
            LineCastApp.getEventTracker().logActionWithPairs("Featured", "UserChoice_Click", act,
                    new Pair<Integer, String>(2, LineCastApp.getSession().getUserId()));
        }
    }

    /**
     * Collects the streams of every live stream item, in adapter order, so playback can move
     * through the other live streams in the grid.
     */
    private ArrayList<P7Stream> getLiveStreams() {
        ArrayList<P7Stream> list = new ArrayList<>();
        for (ItemView itemView : adapter.items) {
            if (itemView instanceof HomeStreamItem) {
                list.add(((HomeStreamItem) itemView).stream);
            }
        }
        return list;
    }

    @Subscribe
    public void onHomeStreamItemEvent(HomeStreamItem.StreamClickEvent event) {
        if (event.stream != null) {
            PageNavigator.playStream(getActivity(), getLiveStreams(), event.stream,
                "Home");

            List<Pair<Integer, String>> extraList = new ArrayList<>();
            extraList.add(new Pair<>(2, LineCastApp.getSession().getUserId()));
            extraList.add(new Pair<>(1, event.stream.getStreamId()));

            // A stream that joined a ranking event or has an ongoing pledge logs twice, once as
            // "Live_Badge" and once as "Live"; any other stream logs only "Live".
            if (event.stream.isJoinedRankingEvent() || event.stream.isOngoingPledge()) {
                LineCastApp.getEventTracker().logActionFull("Featured", "Stream_Click", "Live_Badge", null, extraList);
            }
            LineCastApp.getEventTracker().logActionFull("Featured", "Stream_Click", "Live", null, extraList);
        }
    }

    /**
     * Collects the streams of every archive item, in adapter order, as the playlist for archive
     * playback.
     */
    private ArrayList<P7Stream> getArchiveStreams() {
        ArrayList<P7Stream> list = new ArrayList<>();
        for (ItemView itemView : adapter.items) {
            if (itemView instanceof StreamItem) {
                list.add(((StreamItem) itemView).stream);
            }
        }
        return list;
    }

    @Subscribe
    public void onStreamItemEvent(StreamItem.ClickEvent event) {
        // A click needs both a stream and a target; an event missing either is ignored.
        if (event.stream != null && event.type != null) {
            if (event.type == StreamItem.ClickEvent.ClickTarget.Click) {
                PageNavigator.playStream(getActivity(), getArchiveStreams(), event.stream,
                    "Home");

                List<Pair<Integer, String>> extraList = new ArrayList<>();
                extraList.add(new Pair<>(2, LineCastApp.getSession().getUserId()));
                extraList.add(new Pair<>(1, event.stream.getStreamId()));

                // Bookmarked archives also log an extra "Archive_Badge" entry before the plain
                // "Archive" entry.
                if (event.stream.isBookmark()) {
                    LineCastApp.getEventTracker().logActionFull("Featured", "Stream_Click", "Archive_Badge", null, extraList);
                }
                LineCastApp.getEventTracker().logActionFull("Featured", "Stream_Click", "Archive", null, extraList);
            } else if (event.type == StreamItem.ClickEvent.ClickTarget.Streamer) {
                // A click on the streamer part of an archive item opens the profile; it logs
                // nothing and does not start playback.
                PageNavigator.openStreamerPage(getActivity(), event.stream.getStreamer().getId());
            }
        }
    }

    @Subscribe(sticky = true)
    public void onLoginEvent(LoginEvent event) {
        // Failed logins are ignored; only a successful one reloads the list with the new session.
        if (!event.isLoginSuccess()) {
            return;
        }

        // Reloads only while the fragment is active; loadFirst's own guard drops the call if a
        // load is already running.
        if (FragmentUtils.isActive(this)) {
            loadFirst();
        }
    }

    /**
     * Adds horizontal insets to the multi-column cells by their span index, so the outer edges of
     * each row get more space than the gap between cells. Full-width items get no offsets.
     */
    private final class ItemSpacingDecoration extends RecyclerView.ItemDecoration {
        @Override
        public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int childAdapterPosition = parent.getChildAdapterPosition(view);
            // A view that has no adapter position, such as one being removed, gets no offset,
            // since it cannot be matched to an item.
            if (childAdapterPosition == RecyclerView.NO_POSITION) {
                return;
            }

            ItemView item = adapter.items.get(childAdapterPosition);
            if (item instanceof HomeStreamItem) {
                // Stream cells take 3 spans, so spanIndex is 0 or 3.
                int spanIndex = ((GridLayoutManager.LayoutParams) view.getLayoutParams()).getSpanIndex();
                int space = DisplayUtil.dpToPx(5);

                // Left to right, span 0 is the left column and gets 5dp on the left, and span 3
                // gets 5dp on the right. In right-to-left the grid mirrors, so span 0 sits on the
                // right and gets its 5dp on the right.
                if (!DisplayUtil.isRtl(getContext())) {
                    if (spanIndex != 0) {
                        outRect.right = space;
                    } else {
                        outRect.left = space;
                    }
                } else {
                    if (spanIndex == 0){
                        outRect.right = space;
                    } else {
                        outRect.left = space;
                    }
                }
            } else if (item instanceof FeaturedUserChoiceItem) {
                // User-choice cells take 2 spans, so spanIndex is 0, 2 or 4.
                int spanIndex = ((GridLayoutManager.LayoutParams) view.getLayoutParams()).getSpanIndex();
                int space = DisplayUtil.dpToPx(10.5f);

                // Left to right, span 0 gets 10.5dp on the left and span 4 gets 10.5dp on the
                // right. The middle cell, span 2, gets 5dp on both sides.
                if (!DisplayUtil.isRtl(getContext())) {
                    if (spanIndex == 0) {
                        outRect.left = space;
                    } else if (spanIndex != 2) {
                        outRect.right = space;
                    } else {
                        outRect.right = outRect.left = DisplayUtil.dpToPx(5);
                    }
                } else {
                    // Right-to-left mirrors the same rule: span 0 gets 10.5dp on the right, span 4
                    // gets it on the left, and span 2 still gets 5dp on each side.
                    if (spanIndex == 0) {
                        outRect.right = space;
                    } else if (spanIndex != 2) {
                        outRect.left = space;
                    } else {
                        space = DisplayUtil.dpToPx(5);
                        outRect.right = space;
                        outRect.left = space;
                    }
                }
            }
        }
    }
}
