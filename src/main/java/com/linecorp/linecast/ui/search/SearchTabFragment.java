/*
 * Shows the search tab's landing list: a search box that only opens the full search screen, and
 * for each category returned by SearchService.fetchMain a title row followed by a horizontal row
 * of streams, with streams from blocked streamers left out. Rows are built with a private
 * EventBus, and the anonymous eventSubscriber object, passed to that bus in onCreateView, turns
 * their click events into navigation and tracking calls. The fragment itself is passed to the
 * default bus so bookmark updates reach the horizontal rows' adapters. The a(...) calls in
 * onCreateView are matched by c(...) calls on the same objects in onDestroyView, and reload uses
 * the inherited loading flag so only one fetch runs at a time.
 */
package com.linecorp.linecast.ui.search;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.widget.TextViewCompat;
import androidx.fragment.app.Fragment;

import butterknife.Bind;

import com.google.android.material.appbar.AppBarLayout;
import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.callback.ApiCallback3;
import com.linecorp.linecast.apiclient.p7model.CategoryStreamsView;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiclient.p7model.SearchMainView;
import com.linecorp.linecast.apiclient.p7model.StreamView;
import com.linecorp.linecast.apiservice.SearchService;
import com.linecorp.linecast.log.AppLogger;
import com.linecorp.linecast.network.error.ErrorMessages;
import com.linecorp.linecast.p7chat.ViewerBlockListManager;
import com.linecorp.linecast.ui.AppNavigator;
import com.linecorp.linecast.ui.SingleFragmentActivity;
import com.linecorp.linecast.ui.common.Converter;
import com.linecorp.linecast.ui.common.ItemLoadFragment;
import com.linecorp.linecast.ui.common.listing.ItemData;
import com.linecorp.linecast.ui.common.listing.ListItem;
import com.linecorp.linecast.ui.common.listing.itemview.HorizontalRecyclerItem;
import com.linecorp.linecast.ui.common.listing.itemview.SearchNewStreamItem;
import com.linecorp.linecast.ui.common.listing.itemview.SimpleTwoTextItem;
import com.linecorp.linecast.ui.common.listing.itemview.StreamItem;
import com.linecorp.linecast.ui.p7player.bookmark.BookmarkUpdate;
import com.linecorp.linecast.util.DisplayUtils;
import com.linecorp.live.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SearchTabFragment extends ItemLoadFragment {

    @Bind(R.id.appbar)
    AppBarLayout appbar;
    @Bind(R.id.search_edit_text)
    EditText searchEditText;

    /**
     * Kept apart from the default EventBus.getDefault() instance; every SimpleTwoTextItem and
     * SearchNewStreamItem built in reload receives this one, and eventSubscriber is the object
     * handed to it.
     */
    private EventBus eventBus;

    public static SearchTabFragment newInstance() {
        return new SearchTabFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate so it already exists when onCreateView runs and stays the same
        // instance when the view is rebuilt.
        eventBus = new EventBus();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // Both calls are repeated on every view creation and undone in onDestroyView, so they stay
        // balanced when the view is torn down and rebuilt while the fragment lives on.
        eventBus.register(this.eventSubscriber);
        EventBus.getDefault().register(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // removes the app bar shadow
            appbar.setOutlineProvider(null);
        }
        // Not focusable, so a tap never brings up the keyboard here; the click opens
        // SearchFragment in its own SingleFragmentActivity instead.
        searchEditText.setFocusable(false);
        searchEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                final Fragment fragment = SearchFragment.newInstance();
                SingleFragmentActivity.start(SearchTabFragment.this.getActivity(), fragment);
                // Passing 0 for both animations turns off the activity transition, so the new
                // search screen appears without a slide.
                SearchTabFragment.this.getActivity().overridePendingTransition(0, 0);
            }
        });

        // listModel belongs to the fragment, not the view, so a rebuilt view keeps the rows it
        // already had and only an empty list triggers a fetch.
        if (this.listModel.getItemCount() == 0) {
            this.reload();
        }
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Only tracked when the tab is actually shown and the process lifecycle does not ask to
        // skip tracking; a hidden tab is tracked later by onHiddenChanged.
        if (isVisible() && !LineCastApp.getProcessLifecycle().isInBackground()) {
            LineCastApp.getEventTracker().logPage("Search");
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Runs whenever the tab is shown again, without the skip check made in onStart.
            LineCastApp.getEventTracker().logPage("Search");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume through the child fragment manager, so any dialog it shows is
        // tied to this fragment.
        LineCastApp.getReviewController().showIfReady(this.getChildFragmentManager());
    }

    @Override
    public void onDestroyView() {
        // Undoes the two a(...) calls from onCreateView before the parent tears the view down.
        eventBus.unregister(this.eventSubscriber);
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.fragment_search_tab;
    }

    /**
     * A separate object, so its handlers receive only what is posted on the private eventBus,
     * while the fragment's own onBookmarkUpdateEvent listens on the default bus.
     */
    private Object eventSubscriber = new Object() {
        @Subscribe
        public final void onReplayStreamItemEvent(StreamItem.StreamItemEvent event) {
            if (event.action == StreamItem.StreamItemEvent.Action.Click) {
                // The playlist is every StreamItem at the top level of listModel, in list order;
                // mapNotNull drops all other row types, such as title rows and horizontal rows.
                AppNavigator.playStreamInList(SearchTabFragment.this.getActivity(),
                        mapNotNull(SearchTabFragment.this.listModel.items, new Converter<ListItem, StreamView>() {
                            @Override
                            public final StreamView convert(ListItem item) {
                                if (item instanceof StreamItem) {
                                    return ((StreamItem) item).stream;
                                }
                                return null;
                            }
                        }), event.stream, "Search");

                if (event.itemData != null) {
                    // Positions are zero-based, so the item at position 0 is logged as rank "1".
                    LineCastApp.getEventTracker().logActionWithTarget("Search", "ReplayCountTopVideoStream",
                            String.valueOf(event.itemData.position + 1));
                }
            } else if (event.action == StreamItem.StreamItemEvent.Action.Streamer) {
                // The Streamer action skips playback and opens the streamer's page; the tracking
                // label is the streamer ID instead of a rank.
                String streamerId = event.stream.getStreamer().getId();
                AppNavigator.openStreamerPage(SearchTabFragment.this.getActivity(), streamerId);
                if (event.itemData != null) {
                    LineCastApp.getEventTracker().logActionWithTarget("Search", "ReplayCountTopVideoStreamer", streamerId);
                }
            }
        }

        @Subscribe
        public final void onHorizontalStreamItemEvent(SearchNewStreamItem.StreamClickEvent event) {
            if (event.target == SearchNewStreamItem.StreamClickEvent.ClickTarget.STREAM) {
                // Stays null when the event has no itemData or the parent row is not a
                // HorizontalRecyclerItem, and is then passed to playStreamInList as null.
                ArrayList<StreamView> allStreams = null;
                if (event.itemData != null) {
                    // parentPosition is resultItems.size() when the row's streams were built,
                    // which is the index the row takes once added; the first category's title is
                    // at 0 and its row at 1.
                    ListItem listItem = SearchTabFragment.this.listModel.items.get(event.itemData.parentPosition);
                    if (listItem instanceof HorizontalRecyclerItem) {
                        // The playlist is limited to the streams in the tapped row, in row order.
                        allStreams = mapNotNull(((HorizontalRecyclerItem) listItem).items, new Converter<ListItem, StreamView>() {
                            @Override
                            public final StreamView convert(ListItem o) {
                                if (o instanceof SearchNewStreamItem) {
                                    return ((SearchNewStreamItem) o).stream;
                                }
                                return null;
                            }
                        });
                    }
                }
                AppNavigator.playStreamInList(SearchTabFragment.this.getActivity(), allStreams, event.stream, "Search");
            } else if (event.target == SearchNewStreamItem.StreamClickEvent.ClickTarget.STREAMER) {
                AppNavigator.openStreamerPage(SearchTabFragment.this.getActivity(), event.stream.getStreamer().getId());
            }

            // Navigation above happens even without itemData; only the tracking below needs it.
            if (event.itemData == null) {
                return;
            }
            // For listType 1, a stream tap is logged under the stream's category name; any target
            // other than STREAM falls into the else branches and logs the streamer ID.
            if (event.itemData.listType == 0) {
                if (event.target == SearchNewStreamItem.StreamClickEvent.ClickTarget.STREAM) {
                    LineCastApp.getEventTracker().logActionWithTarget("Search", "NewStreamsOfStream",
                            String.valueOf(event.itemData.position + 1));
                } else {
                    LineCastApp.getEventTracker().logActionWithTarget("Search", "NewStreamsOfStreamer",
                            event.stream.getStreamer().getId());
                }
            } else if (event.itemData.listType == 1) {
                if (event.target == SearchNewStreamItem.StreamClickEvent.ClickTarget.STREAM) {
                    LineCastApp.getEventTracker().logActionWithTarget("Search", event.stream.getCategoryName(),
                            String.valueOf(event.itemData.position + 1));
                } else {
                    LineCastApp.getEventTracker().logActionWithTarget("Search", "CategoryNameOfStreamer",
                            event.stream.getStreamer().getId());
                }
            }
        }

        @Subscribe
        public final void onCategorySubTitleItemEvent(SimpleTwoTextItem.SimpleTwoTextEvent event) {
            if (event.action == SimpleTwoTextItem.SimpleTwoTextEvent.Action.CLICK) {
                // Only rows built in reload carry a CategoryStreamsView payload; clicks on any
                // other SimpleTwoTextItem are ignored.
                if (event.data == null || !(event.data instanceof CategoryStreamsView)) {
                    return;
                }
                CategoryStreamsView data = (CategoryStreamsView) event.data;
                AppNavigator.openCategory(SearchTabFragment.this.getActivity(), data.getDefaultName(), data.getId(), data.getName());
                // Logged under the category's name with "See more" as the label.
                LineCastApp.getEventTracker().logActionWithTarget("Search", data.getName(), "See more");
            }
        }
    };

    @Override
    public final void reload() {
        // A second call while a fetch is running is dropped rather than queued.
        if (loading) {
            return;
        }

        loading = true;
        // The first load shows the full-screen loading view; later reloads keep the rows visible
        // and show the refresh spinner.
        if (listModel.getItemCount() == 0) {
            loadingChanger.showLoading();
        } else {
            setRefreshing(true);
        }

        SearchService.fetchMain(new ApiCallback3(this) {
            @Override
            public final void onSuccess(Object o) {
                ResultContainer resultContainer = (ResultContainer) o;
                // Runs before the result is checked, so the loading flag and both indicators are
                // reset even when the result is null; a null view leaves the list untouched.
                finishLoading();
                SearchMainView view = (SearchMainView) resultContainer.getResult();

                if (view != null) {
                    // Built from scratch and handed to setItems at the end, so each reload
                    // replaces every row.
                    ArrayList<ListItem> resultItems = new ArrayList<>();

                    List<CategoryStreamsView> categoryStreamViews = view.getCategoryStreamViews();
                    if (categoryStreamViews != null && categoryStreamViews.size() > 0) {
                        for (CategoryStreamsView categoryStreamsView : categoryStreamViews) {
                            ArrayList<ListItem> viewList = new ArrayList<>();
                            List<StreamView> streams = categoryStreamsView.getStreams();

                            String seeMore = SearchTabFragment.this.getString(R.string.linelivede_search_button_seemore);
                            // A category with ID 0 gets an empty "see more" text, but its title
                            // row still carries the category as payload.
                            if (categoryStreamsView.getId() == 0) {
                                seeMore = "";
                            }
                            SimpleTwoTextItem titleItem = new SimpleTwoTextItem<>(categoryStreamsView.getName(),
                                    seeMore, categoryStreamsView, SearchTabFragment.this.eventBus);
                            // Clears drawables, applies the title style, then pads 5.5dp at the
                            // start and 14dp at the bottom; setPaddingRelative follows setPadding
                            // so the start side is right in right-to-left layouts.
                            titleItem.styler = new SimpleTwoTextItem.TextStyler() {
                                @Override
                                public final void decorate(TextView view) {
                                    view.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                                    TextViewCompat.setTextAppearance(view, R.style.text_search_title);
                                    view.setPadding(DisplayUtils.dpToPx(5.5F), 0, 0, DisplayUtils.dpToPx(14.0F));
                                    view.setPaddingRelative(DisplayUtils.dpToPx(5.5F), 0, 0, DisplayUtils.dpToPx(14.0F));
                                }
                            };
                            // Added before its streams are checked, and removed at the end if
                            // every stream turns out to be blocked.
                            resultItems.add(titleItem);

                            for (int streamNo = 0, size = streams.size(); streamNo < size; streamNo++) {
                                StreamView stream = streams.get(streamNo);
                                SearchNewStreamItem item = new SearchNewStreamItem(
                                        stream, false, -1, SearchTabFragment.this.eventBus);
                                // streamNo counts every stream, blocked ones included, so a gap
                                // can appear: if stream 1 is blocked, the kept items have
                                // positions 0 and 2.
                                item.itemData = new ItemData(1, streamNo, resultItems.size());

                                // stream 필터링
                                if (ViewerBlockListManager.getInstance().isBlocked(stream.getStreamer().getId())) {
                                    AppLogger.debug("SearchTabFragment", "blocked StreamView:" + stream.getStreamer().getId());
                                } else {
                                    viewList.add(item);
                                }
                            }

                            // Without this the list would show a category title with no row
                            // beneath it; removing it also keeps later parentPosition values equal
                            // to their rows' real indexes.
                            if (viewList.isEmpty()) {
                                resultItems.remove(titleItem);
                            } else {
                                HorizontalRecyclerItem recyclerItem = new HorizontalRecyclerItem(viewList);
                                resultItems.add(recyclerItem);
                            }
                        }
                    }

                    SearchTabFragment.this.listModel.setItems(resultItems);

                    // Shown when every category was missing, empty or fully blocked; the empty
                    // view offers a reload button.
                    if (SearchTabFragment.this.listModel.getItemCount() == 0) {
                        SearchTabFragment.this.loadingChanger.showEmptyView(R.drawable.img_live_zero_cast,
                                R.string.discover_search_no_result, R.string.common_reload);
                    } else {
                        SearchTabFragment.this.loadingChanger.showContent();
                    }
                }
            }

            @Override
            public final void onFailure(Throwable e) {
                finishLoading();
                // The empty view is shown even if rows from an earlier load are still in the list,
                // with image and text picked from the error.
                SearchTabFragment.this.loadingChanger.showEmptyView(
                        ErrorMessages.imageResForError(e),
                        ErrorMessages.stringResForError(e),
                        R.string.common_reload);
            }

            // Resets both indicators, since either the loading view or the refresh spinner may
            // have been turned on in reload.
            private void finishLoading() {
                SearchTabFragment.this.loading = false;
                SearchTabFragment.this.loadingChanger.hideLoading();
                SearchTabFragment.this.setRefreshing(false);
            }
        });
    }

    @Override
    public final void refreshView() {
        super.refreshView();
        // Expands the app bar so the search box is visible again after the list is refreshed.
        appbar.setExpanded(true);
    }

    @Subscribe
    @SuppressWarnings("unused")
    public void onBookmarkUpdateEvent(BookmarkUpdate event) {
        // Only HorizontalRecyclerItem rows hold stream cards with their own adapter, so only their
        // adapters are passed the update.
        for (ListItem listItem : listModel.items) {
            if (listItem instanceof HorizontalRecyclerItem) {
                BookmarkUpdate.updateStream(((HorizontalRecyclerItem) listItem).adapter, event);
            }
        }
    }

    /**
     * Keeps input order and drops null results; an empty list gives an empty result, and a null
     * list throws NullPointerException in the for-each loop.
     */
    private static <T, S> ArrayList<S> mapNotNull(ArrayList<T> list, Converter<T, S> converter) {
        ArrayList<S> accu = new ArrayList<>();
        for (T t : list) {
            S s = converter.convert(t);
            if (s != null) {
                accu.add(s);
            }
        }
        return accu;
    }
}
