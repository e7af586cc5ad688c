/*
 * Shows one tab of a ranking event as a list: either the streamer ranking, with the first three
 * places in one large header item and the rest as rows, or the event's description entries. The
 * event data arrives in the fragment arguments and can be replaced by updateEventInfo, and each
 * time loadFirst rebuilds the whole list from it. Ranking items post their clicks on a private
 * EventBus that the fragment listens to while its view exists. A click opens the streamer's live
 * stream or page and logs the action, unless the screen was opened from the recorder.
 */
package com.linecorp.linecast.ui.rankingevent;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.util.Pair;

import butterknife.Bind;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.p7model.RankingEventDescriptionView;
import com.linecorp.linecast.apiclient.p7model.RankingEventInfoView;
import com.linecorp.linecast.apiclient.p7model.StreamerRankingView;
import com.linecorp.linecast.ui.PageNavigator;
import com.linecorp.linecast.ui.common.ItemLoadFragment;
import com.linecorp.linecast.ui.common.listing.ItemView;
import com.linecorp.linecast.ui.common.listing.itemview.EmptyViewItem;
import com.linecorp.linecast.ui.common.listing.itemview.RankingEventDetailItem;
import com.linecorp.linecast.ui.common.listing.itemview.RankingEventItem;
import com.linecorp.linecast.ui.common.listing.itemview.RankingEventLargeItem;
import com.linecorp.live.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class RankingEventFragment extends ItemLoadFragment {
    public static final String ARG_FROM_RECORDER = "arg_from_recorder";
    public static final String ARG_RANKING_INFO = "arg_ranking_info";
    public static final String ARG_Ranking_EVENT_ID = "arg_event_id";
    public static final String ARG_TAB_TYPE = "arg_tab_type";
    public static final String TAG = "RankingEventFragment";
    /**
     * Used only as an attribute in the click log; it stays 0 when the argument is absent.
     */
    private long eventId;
    private boolean fromRecorder;
    private RankingEventInfoView rankingEventInfoView;
    @Bind(R.id.simple_text)
    protected TextView simpleTextWithErrorView;
    /**
     * A per-fragment bus rather than the default one, handed to each ranking item, so their click
     * events reach only this fragment.
     */
    @NonNull
    private EventBus uiEventBus;
    private TabType tabType = TabType.RANKING;

    /**
     * onCreate picks a constant by its ordinal, not by value, so the declaration order must keep
     * matching each constant's value.
     */
    public enum TabType {
        RANKING(0, R.string.gnb_ranking),
        DESCRIPTION(1, R.string.liveglobal_events_tab_details);

        public final int titleResId;
        public final int value;

        TabType(int value, @StringRes int titleResId) {
            this.value = value;
            this.titleResId = titleResId;
        }
    }

    public RankingEventFragment() {
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_ranking_event;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.uiEventBus = new EventBus();
        Bundle bundle = getArguments();
        this.rankingEventInfoView = (RankingEventInfoView)bundle.getSerializable(ARG_RANKING_INFO);
        // A missing tab argument reads as 0 and gives RANKING; any number above 1 throws when
        // indexing values().
        this.tabType = TabType.values()[bundle.getInt("arg_tab_type")];
        this.fromRecorder = bundle.getBoolean(ARG_FROM_RECORDER, false);
        this.eventId = bundle.getLong(ARG_Ranking_EVENT_ID);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // loadFirst writes to simpleTextWithErrorView and the adapter, so it runs only after
        // super.onCreateView has built the view.
        loadFirst();
        // Registration is paired with the unregister in onDestroyView; greenrobot EventBus rejects
        // a second register of the same subscriber, so a recreated view would fail without it.
        this.uiEventBus.register(this);
        return v;
    }

    @Override
    public void onDestroyView() {
        this.uiEventBus.unregister(this);
        super.onDestroyView();
    }

    @Override
    public void loadFirst() {
        List<ItemView> items = new ArrayList();
        RankingEventLargeItem topItem;
        List<StreamerRankingView> rankingList;
        int i;
        if (this.tabType.equals(TabType.RANKING)) {
            topItem = null;
            rankingList = this.rankingEventInfoView.getRankingList();
            if (rankingList != null && rankingList.size() > 0) {
                int size = rankingList.size();
                for (i = 0; i < size; i++) {
                    if (i == 0) {
                        topItem = new RankingEventLargeItem(rankingList.get(0), this.rankingEventInfoView.getEventInfo().getScoreMetric(), this.rankingEventInfoView.getEventInfo().isFinished(), this.recyclerApngManager, this.uiEventBus);
                        items.add(topItem);
                    } else if (i == 1 || i == 2) {
                        // ranks 2 and 3 are shown inside the top item
                        topItem.setRanking(rankingList.get(i), i + 1);
                    } else {
                        items.add(new RankingEventItem(rankingList.get(i), this.rankingEventInfoView.getEventInfo().getScoreMetric(), i + 1, this.uiEventBus, this.recyclerApngManager));
                    }
                }
            }
        } else {
            List<RankingEventDescriptionView> descriptionList = this.rankingEventInfoView.getDescriptionList();
            if (descriptionList != null && descriptionList.size() > 0) {
                for (RankingEventDescriptionView rankingDescription : descriptionList) {
                    items.add(new RankingEventDetailItem(rankingDescription));
                }
            }
        }
        // An empty list shows the no-ranking message on either tab and adds no spacer, so the
        // adapter is set to an empty list.
        if (items.size() == 0) {
            this.simpleTextWithErrorView.setVisibility(View.VISIBLE);
            this.simpleTextWithErrorView.setText(getString(R.string.liveglobal_eventranking_desc_norankinginfo));
        } else {
            if (this.tabType.equals(TabType.RANKING)) {
                // A spacer of height 77 is added after the ranking rows only; the description tab
                // gets none.
                EmptyViewItem emptyViewItem = EmptyViewItem.create("");
                emptyViewItem.height = 77;
                items.add(emptyViewItem);
            }
            this.simpleTextWithErrorView.setVisibility(View.GONE);
        }
        this.adapter.setItems(new ArrayList<>(items));
        this.loadingViewChanger.showContent();
    }

    /**
     * Keeps the current tab type and rebuilds that tab's list in place.
     */
    public void updateEventInfo(RankingEventInfoView eventInfo) {
        this.rankingEventInfoView = eventInfo;
        loadFirst();
    }

    @Subscribe
    public void onRankingItemEvent(RankingEventItem.ClickEvent clickEvent) {
        navigate(clickEvent.streamer);
    }

    @Subscribe
    public void onRankingLargeItemEvent(RankingEventLargeItem.ClickEvent clickEvent) {
        navigate(clickEvent.streamer);
    }

    private void navigate(StreamerRankingView streamerRanking) {
        // Clicks from a screen opened by the recorder do nothing and are not logged.
        if (!this.fromRecorder) {
            if (streamerRanking.isOnAir()) {
                PageNavigator.playOnAirUser(getActivity(), streamerRanking, "Ranking");
            } else {
                PageNavigator.openStreamerPage(getActivity(), streamerRanking.getId());
            }
            List attrs = new ArrayList();
            attrs.add(new Pair(Integer.valueOf(4), this.eventId + ""));
            attrs.add(new Pair(Integer.valueOf(2), streamerRanking.getId()));
            // The action label tells apart a live streamer from one who is off air.
            LineCastApp.getEventTracker().logActionFull("EventDetailPage", "RankingUser_Click", streamerRanking.isOnAir() ? "User_Live" : "User", null, attrs);
        }
    }

    @Override
    public void loadNext() {
    }
}
