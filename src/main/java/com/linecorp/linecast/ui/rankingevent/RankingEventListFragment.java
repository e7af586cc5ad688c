/*
 * Shows ranking events in a two-column grid, grouped into titled sections built from one main
 * response, with more finished events paged in through a cursor. loadFirst rebuilds the whole list
 * and takes nextCursor and hasNext from the paginated container, and loadNext appends finished
 * events fetched with that cursor. Item clicks travel over a private bus created in onCreate and
 * open the event detail page. A join event posted by the detail fragment on the default bus either
 * finishes the activity, when opened from the recorder, or reloads the list. isLoading, shared
 * with the parent class, keeps a second load from starting while one is running.
 */
package com.linecorp.linecast.ui.rankingevent;

import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.api.P7StreamerRankingEventApi;
import com.linecorp.linecast.apiclient.callback.LifecycleObservedApiSubscriber;
import com.linecorp.linecast.apiclient.p7model.PaginationContainer;
import com.linecorp.linecast.apiclient.p7model.RankingEventMainView;
import com.linecorp.linecast.apiclient.p7model.RankingEventTinyInfoView;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiservice.AuthRequestManager;
import com.linecorp.linecast.network.error.ErrorMapper;
import com.linecorp.linecast.ui.common.ItemLoadFragment;
import com.linecorp.linecast.ui.common.UiUtil;
import com.linecorp.linecast.ui.common.listing.ItemView;
import com.linecorp.linecast.ui.common.listing.itemview.EmptyViewItem;
import com.linecorp.linecast.ui.common.listing.itemview.RankingListEventItem;
import com.linecorp.linecast.ui.common.listing.itemview.RankingListFinishedEventItem;
import com.linecorp.linecast.ui.common.listing.itemview.SimpleTextItem;
import com.linecorp.linecast.ui.PageNavigator;
import com.linecorp.linecast.util.DisplayUtil;
import com.linecorp.live.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class RankingEventListFragment extends ItemLoadFragment {
    /**
     * Argument key for the flag read in onCreate; when true, a join closes the hosting activity
     * instead of reloading the list.
     */
    public static final String ARG_FROM_RECORDER = "arg_from_recorder";

    @Bind(R.id.toolbar)
    Toolbar toolbar;

    /**
     * Cursor for the next page of finished events, where null means there is no further page;
     * loadFirst clears it, and the main response or each loadNext result sets it again.
     */
    private String nextCursor;
    @NonNull
    private EventBus uiEventBus;
    /**
     * Copied from the arguments in onCreate; it is forwarded to the detail page and decides how a
     * join is handled.
     */
    private boolean fromRecorder;

    // region item view event handlers
    private Object itemEventBus = new Object() {
        @Subscribe
        public final void onRankingEventItemClick(final RankingListEventItem.EventClickEvent event) {
            // Opens the detail page for the clicked event with the session's user id, then logs
            // the click with the item's section label and the event id as a string under key 4.
            PageNavigator.openRankingEventDetail(getActivity(),
                    LineCastApp.getSession().getUserId(), event.eventInfo.getId(), fromRecorder);
            LineCastApp.getEventTracker().logActionWithPairs("EventsListPage", "Event_Click", event.label, new Pair<>(4, "" + event.eventInfo.getId()));
        }

        @Subscribe
        public final void onRankingFinishedEventItemClick(final RankingListFinishedEventItem.FinishedEventClickEvent event) {
            PageNavigator.openRankingEventDetail(getActivity(),
                    LineCastApp.getSession().getUserId(), event.eventInfo.getId(), fromRecorder);
            LineCastApp.getEventTracker().logActionWithPairs("EventsListPage", "Event_Click", event.label, new Pair<>(4, "" + event.eventInfo.getId()));
        }
    };

    private Object fragmentEventBus = new Object() {
        @Subscribe
        public final void onRankingEventDetailFragmentEvent(final RankingEventDetailFragment.RankingEventChangedEvent event) {
            // Only JOIN changes are acted on; every other action is ignored.
            if (event.eventType == RankingEventDetailFragment.RankingEventChangedEvent.EventAction.JOIN) {
                if (fromRecorder) {
                    // Opened from the recorder, the activity closes; otherwise the list reloads
                    // from the first page.
                    getActivity().finish();
                } else {
                    onRefresh();
                }
            }
        }
    };
    // endregion

    public static RankingEventListFragment newInstance() {
        // Default entry point for a list not opened from the recorder.
        return newInstance(false);
    }

    public static RankingEventListFragment newInstance(boolean fromRecorder) {
        // The flag goes into the arguments bundle, which Android restores with the fragment, so
        // onCreate can read it after recreation.
        Bundle args = new Bundle();
        args.putBoolean(ARG_FROM_RECORDER, fromRecorder);
        RankingEventListFragment fragment = new RankingEventListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.common_recyclerview_fragment;
    }

    @Override
    public LinearLayoutManager createLayoutManager() {
        // Finished-event items take one of the two spans so they sit in pairs, and every other
        // item spans the full width. Example: titles and finished items [title, finished,
        // finished] give spans 2, 1, 1, so the title is one row and the two events share the next.
        // Positions at or past the item count return 1 without reading the list.
        final GridLayoutManager.SpanSizeLookup spanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
            @Override
            public final int getSpanSize (int position){
                if (adapter.getItemCount () <= position) {
                    return 1;
                }
                return adapter.items.get(position) instanceof RankingListFinishedEventItem ? 1 : 2;
            }
        };
        GridLayoutManager glm = new GridLayoutManager(getContext(), 2);
        glm.setSpanSizeLookup(spanSizeLookup);
        return glm;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A new bus for each fragment instance keeps its items' clicks separate from those of any
        // other instance.
        uiEventBus = new EventBus();
        uiEventBus.register(itemEventBus);

        EventBus.getDefault().register(fragmentEventBus);

        // Relies on the arguments bundle that newInstance always sets.
        fromRecorder = getArguments().getBoolean(ARG_FROM_RECORDER);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);

        // The host is cast to AppCompatActivity so the bound toolbar can become its action bar
        // with a back arrow and the events title.
        AppCompatActivity appCompatActivity = (AppCompatActivity) getActivity();
        appCompatActivity.setSupportActionBar(toolbar);
        ActionBar actionBar = appCompatActivity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.live_actionbar_back);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setTitle(getString(R.string.liveglobal_events_title_events));
        }
        // Lets the fragment take part in options menu callbacks, which include presses of the
        // home-as-up button.
        this.setHasOptionsMenu(true);

        // Only on the first creation: when the view is recreated over a filled adapter, nothing is
        // reloaded.
        initItemDecoration();
        if (adapter.getItemCount() == 0) {
            loadFirst();
        }

        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        // A start that happens while the app is in the background is not logged as a page view.
        if (!LineCastApp.getProcessLifecycle().isInBackground()) {
            LineCastApp.getEventTracker().logPage("EventsListPage");
        }
    }

    private void initItemDecoration() {
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // A child that is being removed can report position -1, so that case and any
                // out-of-range position get no offsets.
                final int position = parent.getChildAdapterPosition(view);
                if (position < 0 || adapter.getItemCount() <= position) {
                    return;
                }

                final int spacing = DisplayUtil.dpToPx(4.5f);
                ItemView itemView = adapter.items.get(position);
                // Only the half-width finished-event items get horizontal spacing; full-width
                // items keep zero offsets.
                if (itemView instanceof RankingListFinishedEventItem) {
                    // pad the outer edge of the item's column
                    int spanIndex = ((GridLayoutManager.LayoutParams) view.getLayoutParams()).getSpanIndex();
                    // The layout params cast holds because createLayoutManager returns a
                    // GridLayoutManager. In left-to-right layouts span 0 is the left column and
                    // gets left spacing, while span 1 gets right spacing. In right-to-left layouts
                    // span 0 lies on the right and gets right spacing. Example: left-to-right with
                    // spanIndex 1 sets right to 4.5dp and returns.
                    final boolean isRtl = DisplayUtil.isRtl(getContext());
                    if (isRtl) {
                        if (spanIndex == 0) {
                            outRect.right = spacing;
                            return;
                        }
                    } else {
                        if (spanIndex != 0) {
                            outRect.right = spacing;
                            return;
                        }
                    }
                    outRect.left = spacing;
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Both unregistrations mirror onCreate; the default bus would otherwise keep holding this
        // destroyed fragment and still deliver join events to it.
        uiEventBus.unregister(itemEventBus);

        EventBus.getDefault().unregister(fragmentEventBus);

        super.onDestroy();
    }

    // region Loading Data
    @Override
    public void loadFirst() {
        // Skips the load while another is running or when there is no loadingViewChanger to show
        // progress with.
        if (isLoading || loadingViewChanger == null) {
            return;
        }

        isLoading = true;
        // Paging starts over: the cursor and hasNext stay cleared until the main response supplies
        // them again.
        nextCursor = null;
        hasNext = false;

        // already have items => do not need to hide views
        if (adapter.getItemCount() == 0) {
            loadingViewChanger.showProgress();
        } else {
            // The current list stays visible under the swipe indicator, which is started only if a
            // pull gesture has not already started it.
            if (swipeRefreshLayout != null && !swipeRefreshLayout.isRefreshing()) {
                setRefreshing(true);
            }
        }

        final LifecycleObservedApiSubscriber apiSubscriber = new LifecycleObservedApiSubscriber(this) {
            @Override
            public final void onResult(Object response) {
                RankingEventMainView result = (RankingEventMainView) response;
                // Loading is marked finished before parsing, so it is also cleared when the result
                // is null.
                finishLoading();

                ArrayList<ItemView> items = new ArrayList<>();

                // A null result or section list yields an empty list, which still replaces the
                // adapter's items.
                if (result != null && result.getResult() != null) {
                    for (final RankingEventMainView.ItemContainer holder : result.getResult()) {
                        // Each container becomes a section: a title item followed by its events.
                        // Plain containers produce full-width event items.
                        if (holder instanceof RankingEventMainView.RankingEventContainer) {
                            RankingEventMainView.RankingEventContainer container = (RankingEventMainView.RankingEventContainer) holder;
                            List<RankingEventTinyInfoView> events = container.getData();
                            if (events != null && events.size() > 0) {
                                items.add(createTitleView(container.getTitle()));
                                for (RankingEventTinyInfoView eventInfo : events) {
                                    RankingListEventItem rankingListEventItem = new RankingListEventItem(eventInfo, uiEventBus);
                                    // The schedule is hidden only for events the user has joined.
                                    rankingListEventItem.showSchedule = container.getType() != RankingEventMainView.EventType.joinedEvents;
                                    rankingListEventItem.label = getContainerTitle(container.getType());
                                    items.add(rankingListEventItem);
                                }
                            } else if (container.getType() == RankingEventMainView.EventType.ongoingEvents) {
                                final EmptyViewItem emptyViewItem = EmptyViewItem.create(getString(R.string.liveglobal_currentevents_desc_noevents));
                                emptyViewItem.height = 82;
                                items.add(createTitleView(container.getTitle()));
                                items.add(emptyViewItem);
                            }
                        } else if (holder instanceof RankingEventMainView.PaginationRankingEventContainer) {
                            RankingEventMainView.PaginationRankingEventContainer container = (RankingEventMainView.PaginationRankingEventContainer) holder;
                            List<RankingEventTinyInfoView> events = container.getData().getData();
                            if (events != null && events.size() > 0) {
                                items.add(createTitleView(container.getTitle()));
                                for (RankingEventTinyInfoView event : events) {
                                    RankingListFinishedEventItem item = new RankingListFinishedEventItem(event, uiEventBus);
                                    item.label = getContainerTitle(container.getType());
                                    items.add(item);
                                }
                            }
                            nextCursor = container.getData().getNext();
                            hasNext = nextCursor != null;
                        }
                    }
                }

                // setItems replaces the whole list, so a reload also drops pages appended earlier
                // by loadNext.
                adapter.setItems(items);
                // The view may already be gone when the response arrives, so the content is
                // switched only while it exists.
                if (getView() != null) {
                    loadingViewChanger.showContent();
                }
            }

            private void finishLoading() {
                isLoading = false;
                setRefreshing(false);
            }

            // On error the adapter keeps its items, and if the view exists an error state with a
            // reload action is shown.
            @Override
            public final void handleUnhandledError(final Throwable e) {
                finishLoading();

                if (getView() != null) {
                    loadingViewChanger.showError(ErrorMapper.iconForError(e),
                            ErrorMapper.messageForError(e),
                            R.string.common_reload);
                }
            }
        };
        AuthRequestManager.getInstance().requestWithRefresh(LineCastApp.getService(P7StreamerRankingEventApi.class).getMain(), apiSubscriber, false);
    }

    @Override
    public void loadNext() {
        // Only a load already in flight blocks paging here.
        if (isLoading) {
            return;
        }
        isLoading = true;
        // Shows progress while the existing items remain; finishLoading hides it again on success
        // or error.
        loadingViewChanger.showProgress();

        final String cursor = nextCursor;
        final LifecycleObservedApiSubscriber apiSubscriber = new LifecycleObservedApiSubscriber(this) {
            @Override
            public final void onResult(Object response) {
                ResultContainer container = (ResultContainer) response;
                finishLoading();

                PaginationContainer<RankingEventTinyInfoView> result = (PaginationContainer<RankingEventTinyInfoView>) container.getResult();
                // A missing or empty page ends paging: the cursor is cleared, hasNext becomes
                // false, and nothing is appended.
                if (result == null || result.getData() == null || result.getData().isEmpty()) {
                    nextCursor = null;
                    hasNext = false;
                    loadingViewChanger.showContent();
                    return;
                }

                ArrayList<ItemView> items = new ArrayList<>();
                List<RankingEventTinyInfoView> events = result.getData();
                if (events != null && events.size() > 0) {
                    for (RankingEventTinyInfoView eventInfo : events) {
                        RankingListFinishedEventItem item = new RankingListFinishedEventItem(eventInfo, uiEventBus);
                        // Items added by paging carry the same finished-events label as the first
                        // page.
                        item.label = getContainerTitle(RankingEventMainView.EventType.finishedEvents);
                        items.add(item);
                    }
                }
                // The new items go after the existing ones, and the span lookup places them two to
                // a row like those of the first page.
                adapter.appendItems(items);

                // The cursor advances to this page's next value, and null ends paging.
                nextCursor = result.getNext();
                hasNext = nextCursor != null;
                loadingViewChanger.showContent();
            }

            @Override
            public final void handleUnhandledError(final Throwable e) {
                // On error the cursor is left unchanged, so a later loadNext asks for the same
                // page again; the message is shown as a toast.
                finishLoading();
                UiUtil.showToastResource(ErrorMapper.messageForError(e));
            }

            // Besides clearing the loading state, it hides the progress shown when the request
            // started.
            private void finishLoading() {
                isLoading = false;
                setRefreshing(false);
                loadingViewChanger.hideProgress();
            }
        };
        AuthRequestManager.getInstance().requestWithRefresh(LineCastApp.getService(P7StreamerRankingEventApi.class).getFinishedEventList(cursor), apiSubscriber, false);
    }
    // endregion

    private String getContainerTitle(RankingEventMainView.EventType type) {
        // These fixed English labels are only used in click tracking; any other type gives a null
        // label.
        switch (type) {
            case joinedEvents: return "Participating";
            case ongoingEvents: return "Current";
            case upcomingEvents: return "Upcoming";
            case finishedEvents: return "Previous";
            default: return null;
        }
    }

    private SimpleTextItem createTitleView(final String text) {
        // Section title item whose label is restyled when it is styled: drawables removed, black
        // bold text at size 15, and small top and large bottom padding.
        SimpleTextItem item = SimpleTextItem.Companion.create(text, null);
        item.textStyleChanger = new SimpleTextItem.TextStyleChanger() {
            @Override
            public final void changeTextStyle(TextView label) {
                label.setCompoundDrawables(null, null, null, null);
                label.setTextColor(Color.BLACK);
                label.setTextSize(15);
                label.setPadding(DisplayUtil.dpToPx(0.5f), DisplayUtil.dpToPx(1.5f), 0, DisplayUtil.dpToPx(16.5f));
                // The relative call, made last, puts the 0.5dp padding on the start side, which is
                // the right side in right-to-left layouts.
                label.setPaddingRelative(DisplayUtil.dpToPx(0.5f), DisplayUtil.dpToPx(1.5f), 0, DisplayUtil.dpToPx(16.5f));
                // Keeps the label's current typeface family and only adds bold.
                label.setTypeface(label.getTypeface(), Typeface.BOLD);
            }
        };
        return item;
    }
}
