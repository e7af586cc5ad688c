/*
 * Shows the signed-in user's own streams as a paged list with a help row on top, and lets the user
 * play, share or delete each stream. loadData fetches pages by cursor for the session user id and
 * turns each stream into a UserPageStreamItem that posts to a private event bus. It then either
 * replaces or appends the adapter's items. isLoading and nextCursor are shared state: they keep
 * one request in flight and tell the next call where to resume. Item clicks arrive on the private
 * bus, while refresh, scroll-to-top and bookmark events arrive on the default bus, and both
 * registrations last from onCreateView to onDestroyView.
 */
package com.linecorp.linecast.ui.userpage;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.api.P7StreamApi;
import com.linecorp.linecast.apiclient.callback.LifecycleObservedApiSubscriber;
import com.linecorp.linecast.apiclient.p7model.P7Stream;
import com.linecorp.linecast.apiclient.p7model.PaginationContainer;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiclient.p7model.ShareUrl;
import com.linecorp.linecast.apiclient.p7model.StreamIdRequest;
import com.linecorp.linecast.apiclient.p7model.StreamView;
import com.linecorp.linecast.apiservice.AuthRequestManager;
import com.linecorp.linecast.apiservice.P7UserService;
import com.linecorp.linecast.apiservice.StreamService;
import com.linecorp.linecast.config2.GlobalConfigManager;
import com.linecorp.linecast.network.error.ErrorMapper;
import com.linecorp.linecast.ui.PageNavigator;
import com.linecorp.linecast.ui.common.LabeledRunnable;
import com.linecorp.linecast.ui.common.LoadingViewChanger;
import com.linecorp.linecast.ui.common.NoticeUrls;
import com.linecorp.linecast.ui.common.UiUtil;
import com.linecorp.linecast.ui.common.UserPageItemLoadFragment;
import com.linecorp.linecast.ui.common.listing.ItemView;
import com.linecorp.linecast.ui.common.listing.PageCursor;
import com.linecorp.linecast.ui.common.listing.itemview.SimpleTextItem;
import com.linecorp.linecast.ui.common.listing.itemview.UserPageStreamItem;
import com.linecorp.linecast.ui.p7player.bookmark.BookmarkUpdate;
import com.linecorp.linecast.ui.setting.P7WebViewActivity;
import com.linecorp.linecast.ui.userpage.flags.LegacyMarker;
import com.linecorp.linecast.ui.userpage.flags.PlaceholderMarker;
import com.linecorp.linecast.util.IntentUtils;
import com.linecorp.linecast.util.ShareUtils;
import com.linecorp.linecast.widget.ErrorView;
import com.linecorp.live.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Acts as the error view's reload listener, so the reload button restarts paging from the first
 * page.
 */
public class MyStreamFragment extends UserPageItemLoadFragment implements ErrorView.ReloadListener {
    /**
     * Private bus created in onCreate; stream items and the help row are given this bus, and
     * uiEventListener handles their click events here instead of on the default bus.
     */
    @NonNull
    EventBus uiEventBus;

    /**
     * Created and bound in onCreateView and released in onDestroyView; it switches between the
     * progress, content and error states around each request.
     */
    @NonNull
    LoadingViewChanger loadingViewChanger;
    private static final int STREAM_LIMIT = 20;
    private String streamerId;
    /**
     * Cursor for the next page; null asks for the first page, and it goes back to null when paging
     * ends or loadFirst resets it.
     */
    String nextCursor;
    /**
     * Holds the private-bus handlers in a separate object, because registering the fragment itself
     * would subscribe every one of its handlers on both buses.
     */
    private Object uiEventListener = new Object() {

        @Subscribe
        public final void onClickHelpVodLink(final SimpleTextItem.ItemClickEvent event) {
            // Only the click type of a help-row event opens the help page, with language and
            // country parameters added to the URL.
            if (event.itemType == SimpleTextItem.ItemClickEvent.ItemClickEventType.CLICK_TYPE) {
                IntentUtils.openUrl(getContext(), NoticeUrls.addLangCountryParams(getString(R.string.url_help_vod), null));
            }
        }

        @Subscribe
        public final void onMyStreamItemEvent(final UserPageStreamItem.StreamItemEvent event) {
            if (event.type == UserPageStreamItem.StreamItemEvent.EventType.Click) {
                // Playback gets every stream now in the list, in list order, with the tapped
                // stream as the one to start.
                PageNavigator.playStream(getActivity(), getStreams(), event.stream, "My Page");

                // The position is logged 1-based, so an item with offset 0 is logged as "1"; items
                // without a cursor still play but are not logged.
                if (event.listener != null) {
                    LineCastApp.getEventTracker().logActionWithTarget(
                            "MyPage",
                            "MyStreams",
                            String.valueOf(event.listener.offset + 1)
                    );
                }
            } else if (event.type == UserPageStreamItem.StreamItemEvent.EventType.More) {
                // Captured so the share and delete actions, which run later from the dialog, act
                // on the stream whose More button was tapped.
                final StreamView streamView = event.stream;
                UiUtil.showOptionDialog(
                        getContext(),
                        new LabeledRunnable(getString(R.string.common_share)) {
                            @Override
                            public final void run() {
                                // Fetches a share URL for the stream and passes it to
                                // ShareUtils.shareVideo with the streamer's name and the title; a
                                // failure only shows the mapped error message.
                                StreamService.getShareUrl2(streamView.getStreamId(), new LifecycleObservedApiSubscriber(getActivity()) {
                                    @Override
                                    public final void onResult(Object response) {
                                        ResultContainer<ShareUrl> urlResultContainer = (ResultContainer<ShareUrl>) response;
                                        ShareUtils.shareVideo(getContext(), streamView.getStreamer().getName(), streamView.getTitle(), urlResultContainer.getResult().getUrl());
                                    }

                                    @Override
                                    public final void handleUnhandledError(Throwable throwable) {
                                        LineCastApp.getConfig().showRes(ErrorMapper.messageForError(throwable), 0);
                                    }
                                });
                            }
                        },
                        new LabeledRunnable(getString(R.string.common_delete)) {
                            @Override
                            public final void run() {
                                // streams bound to a channel can only be removed through customer care
                                if (streamView.getChannelSnapshot() != null) {
                                    // Channel streams get a dialog whose first button opens the
                                    // customer care web form, with language and country
                                    // parameters, and no delete request is sent.
                                    String message = getString(R.string.liveglobal_deletechannelstreampopup_desc_contactus);
                                    UiUtil.showButtonDialog(
                                            getContext(),
                                            message,
                                            new LabeledRunnable(R.string.liveglobal_deletechannelstreampopup_button_contactus) {
                                                @Override
                                                public final void run() {
                                                    startActivity(
                                                            P7WebViewActivity.createIntent(
                                                                    getActivity(),
                                                                    getString(R.string.linelivede_settings_customercare_title),
                                                                    NoticeUrls.addLangCountryParams(
                                                                            GlobalConfigManager.getInstance().getTermsInfo().getCsFormUrl(),
                                                                            null
                                                                    )
                                                            )
                                                    );
                                                }
                                            },
                                            new LabeledRunnable(R.string.common_cancel) {
                                                @Override
                                                public void run() {
                                                    //do nothing
                                                }
                                            }
                                    );
                                } else {
                                    // Other streams are deleted only after the user confirms, and
                                    // the request is sent through
                                    // AuthRequestManager.requestWithRefresh.
                                    UiUtil.askOkCancel(
                                            getContext(),
                                            getString(R.string.mypage_stream_delete_popup),
                                            new Runnable() {
                                                @Override
                                                public void run() {
                                                    AuthRequestManager.getInstance().requestWithRefresh(
                                                            LineCastApp.getService(P7StreamApi.class).deleteStream(
                                                                    new StreamIdRequest(streamView.getStreamId())),
                                                            new LifecycleObservedApiSubscriber(getActivity()) {
                                                                @Override
                                                                public void onResult(Object result) {
                                                                    // Removes only the first stream item whose id
                                                                    // matches the deleted stream; the instanceof check
                                                                    // skips the help row.
                                                                    ArrayList<ItemView> items = adapter.items;
                                                                    int n = items.size();

                                                                    for (int i = 0; i < n; i++) {
                                                                        ItemView itemView = items.get(i);
                                                                        if (itemView instanceof UserPageStreamItem &&
                                                                                ((UserPageStreamItem) itemView).stream.getStreamId().equals(streamView.getStreamId())) {
                                                                            adapter.removeItemAt(i);
                                                                            break;
                                                                        }
                                                                    }
                                                                    // If only the help row is left, no streams remain,
                                                                    // so the list is cleared and showContentView shows
                                                                    // the empty-state help text instead of a lone help
                                                                    // row.
                                                                    if (adapter.getItemCount() == 1 && adapter.items.get(0) instanceof SimpleTextItem) {
                                                                        adapter.clearItems();
                                                                        showContentView();
                                                                    }
                                                                }

                                                                @Override
                                                                public void handleUnhandledError(Throwable throwable) {
                                                                    LineCastApp.getConfig().showRes(ErrorMapper.messageForError(throwable), 0);
                                                                }
                                                            },
                                                            false
                                                    );
                                                }
                                            }
                                    );
                                }
                            }
                        }
                );
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The private bus must exist before onCreateView registers uiEventListener and before
        // loadData hands it to new items.
        uiEventBus = new EventBus();
        // Lists are always loaded for the signed-in user's id, which is read once each time the
        // fragment is created.
        streamerId = LineCastApp.getSession().getUserId();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        // Both registrations are undone in onDestroyView, so events are handled only while a view
        // exists.
        uiEventBus.register(uiEventListener);

        EventBus.getDefault().register(this);

        loadingViewChanger = new LoadingViewChanger();
        loadingViewChanger.bindViews(rootView, rootView.findViewById(R.id.recycler_view), this);

        // Loads only when the adapter is empty; if the view is recreated while items are still
        // held, they are shown again with no new request.
        if (adapter.getItemCount() == 0) {
            loadFirst();
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        uiEventBus.unregister(uiEventListener);

        loadingViewChanger.release();
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void showContentView() {
        // With no items, the list is replaced by the clickable help text that opens the help page;
        // otherwise the list is shown and both text views are hidden.
        hideProgress();

        if (adapter.getItemCount() == 0) {
            simpleTextWithErrorView.setText(getString(R.string.mypage_help_vod));
            simpleTextWithErrorView.setVisibility(View.VISIBLE);
            simpleTextWithErrorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IntentUtils.openUrl(getContext(), NoticeUrls.addLangCountryParams(getString(R.string.url_help_vod), null));
                }
            });
            recyclerView.setVisibility(View.GONE);
            errorTextView.setVisibility(View.VISIBLE);
            simpleTextWithErrorView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            errorTextView.setVisibility(View.GONE);
            simpleTextWithErrorView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showErrorView(@StringRes int messageResId) {
        super.showErrorView(messageResId);

        // Hides the empty-state help text so it does not show alongside the error; the null check
        // skips this when the view is not set.
        if (simpleTextWithErrorView != null) {
            simpleTextWithErrorView.setVisibility(View.GONE);
        }
    }

    @Override
    public void loadFirst() {
        // Returns before touching nextCursor, so a request already in flight keeps the cursor it
        // will update.
        if (isLoading) return;
        nextCursor = null;
        loadData(true);
    }

    @Override
    public void loadNext() {
        // Continues from nextCursor; loadData's own isLoading check drops the call while another
        // request is running.
        loadData(false);
    }

    private void loadData(final boolean isFirstPage) {
        if (isLoading) return;

        // While the error view is up, no progress indicator is requested.
        if (!isErrorView()) {
            loadingViewChanger.showProgress();
        }

        // Set before the request and cleared by finishLoading on both success and error, so
        // loadFirst and loadNext ignore calls made in between.
        isLoading = true;

        P7UserService.getStreamList(streamerId, nextCursor, new LifecycleObservedApiSubscriber(this) {
            @Override
            public final void onResult(Object response) {
                ResultContainer result = (ResultContainer) response;
                finishLoading();
                loadingViewChanger.showContent();

                // The raw casts expect the result to be a PaginationContainer whose data list
                // holds StreamView items.
                List<StreamView> streams = ((PaginationContainer) result.getResult()).getData();

                // An empty or null page ends paging. On a first-page reload it also clears the
                // items already shown.
                if (streams == null || streams.isEmpty()) {
                    nextCursor = null;
                    hasNext = false;
                    if (isFirstPage) {
                        adapter.clearItems();
                    }

                } else {
                    ArrayList<ItemView> items = new ArrayList<>();
                    int n = streams.size();
                    // the help item occupies the first row, so offsets of later pages skip it
                    int start = isFirstPage ? 0 : adapter.getItemCount() - 1;
                    for (int i = 0; i < n; i++) {
                        UserPageStreamItem item = new UserPageStreamItem(streams.get(i), uiEventBus);
                        // Offset example: a first page of 20 streams plus the help row makes 21
                        // items, so the next page starts at 20 and its items get offsets 20 to 39.
                        item.listener = new PageCursor(start + i);
                        item.showMore = true;
                        items.add(item);
                    }

                    // The help row is added only when the first page has streams. An empty first
                    // page clears the adapter above, and showContentView picks the view.
                    if (isFirstPage) {
                        if (items.size() > 0) {
                            final SimpleTextItem helpItem = SimpleTextItem.Companion.create(getString(R.string.mypage_help_vod), uiEventBus);
                            helpItem.textStyleChanger = new SimpleTextItem.TextStyleChanger() {
                                @Override
                                public final void changeTextStyle(TextView textView) {
                                    // Clears the compound drawables and draws the help icon inline
                                    // instead. The first of two leading spaces becomes a
                                    // bottom-aligned ImageSpan sized to the drawable's intrinsic
                                    // bounds, and the second space leaves a gap before the text.
                                    textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

                                    Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.img_live_ic_channel_help_02);
                                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());

                                    SpannableString ss = new SpannableString("  " + textView.getText());
                                    ss.setSpan(new ImageSpan(drawable, DynamicDrawableSpan.ALIGN_BOTTOM), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                                    textView.setText(ss);
                                }
                            };

                            items.add(0, helpItem);
                        }

                        // A first page replaces all items, so a reload drops earlier pages; later
                        // pages are appended.
                        adapter.setItems(items);
                    } else {
                        adapter.appendItems(items);
                    }

                    // A null next cursor marks the last page and sets hasNext to false.
                    nextCursor = ((PaginationContainer) result.getResult()).getNext();
                    hasNext = nextCursor != null;
                }

                // Runs after every successful response, so an empty result switches to the help
                // text view.
                showContentView();
            }

            private void finishLoading() {
                isLoading = false;
            }

            @Override
            public final void handleUnhandledError(Throwable throwable) {
                finishLoading();
                // A failed first page shows the error view with a reload button; a failed later
                // page just returns to the content and keeps the existing items.
                if (isFirstPage) {
                    loadingViewChanger.showError(ErrorMapper.iconForError(throwable), ErrorMapper.messageForError(throwable), R.string.common_reload);
                } else {
                    loadingViewChanger.showContent();
                }
            }
        });
    }

    @Subscribe
    public void onRefreshMyPageEvent(LegacyMarker event) {
        loadFirst();
    }

    @Subscribe
    public void onScrollToTopEvent(PlaceholderMarker event) {
        // Only a fragment whose user-visible hint is set scrolls, so other pages that receive the
        // same default-bus event stay where they are.
        if (getUserVisibleHint()) {
            scrollToTop();
        }
    }

    @Subscribe
    public void onBookmarkUpdateEvent(BookmarkUpdate event) {
        // Applies the bookmark change to the matching items in the adapter.
        BookmarkUpdate.updateStream(adapter, event);
    }

    final ArrayList<P7Stream> getStreams() {
        // Builds a new list of the stream items' streams in adapter order, skipping the help row;
        // playback receives this list.
        ArrayList<ItemView> items = adapter.items;
        ArrayList<P7Stream> streams = new ArrayList<>();

        for (ItemView itemView : items) {
            if (itemView instanceof UserPageStreamItem) {
                streams.add(((UserPageStreamItem) itemView).stream);
            }
        }

        return streams;
    }

    @Override
    public void onClickReloadButton() {
        // Reloading always restarts from the first page and resets the cursor.
        loadFirst();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_common_userpage_recyclerview;
    }

    @Override
    public int getZeroTextResourceId() {
        return R.string.mypage_mystream_nothing;
    }

}
