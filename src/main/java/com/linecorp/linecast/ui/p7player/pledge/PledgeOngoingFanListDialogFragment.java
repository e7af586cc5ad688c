/*
 * Shows a full-screen dialog that lists the fans backing a pledge, paged through
 * PledgeService.loadOnairFanList. The static show() fetches the first page before adding the
 * fragment, and hands over the pledge, that page and two display flags through fields.
 * onCreateView then fills the header from the pledge and the list from the page, or fetches the
 * page again when none was handed over. Paging state (next cursor, hasNext, isLoading) is shared
 * by loadFirst, loadNext and the scroll listener, and isLoading keeps at most one of their
 * requests in flight. Item events raised on a private EventBus are forwarded to the default bus.
 */
package com.linecorp.linecast.ui.p7player.pledge;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.text.BidiFormatter;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.linecorp.linecast.apiclient.callback.BaseApiSubscriber;
import com.linecorp.linecast.apiclient.callback.LifecycleObservedApiSubscriber;
import com.linecorp.linecast.apiclient.p7model.PledgeFanInfoView;
import com.linecorp.linecast.apiclient.p7model.PledgeInfoView;
import com.linecorp.linecast.apiclient.p7model.PledgeOngoingFanListView;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiclient.p7model.enums.PledgeStatus;
import com.linecorp.linecast.apiservice.PledgeService;
import com.linecorp.linecast.config.FeatureFlags;
import com.linecorp.linecast.config2.GlobalConfigManager;
import com.linecorp.linecast.network.error.ErrorMapper;
import com.linecorp.linecast.ui.common.ListLoadingViewChanger;
import com.linecorp.linecast.ui.common.UiUtil;
import com.linecorp.linecast.ui.common.recycler.AdapterWrapper;
import com.linecorp.linecast.ui.common.listing.ItemView;
import com.linecorp.linecast.ui.common.listing.ListingAdapter2;
import com.linecorp.linecast.ui.common.listing.itemview.PledgeOngoingFanItem;
import com.linecorp.linecast.ui.common.listing.itemview.PledgeOngoingFanTop;
import com.linecorp.linecast.ui.common.listing.itemview.PledgeOngoingNullItem;
import com.linecorp.linecast.util.SystemUiUtils;
import com.linecorp.linecast.util.TimeFormatUtils;
import com.linecorp.linecast.util.date.DateFormats;
import com.linecorp.linecast.widget.ErrorView;
import com.linecorp.live.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PledgeOngoingFanListDialogFragment extends DialogFragment implements ErrorView.ReloadListener {
    public static final String TAG = "PledgeOngoingFanListDialogFragment";
    /**
     * Static, so it is shared by every caller of show(). It is set while the first page is being
     * fetched and cleared in both callbacks, which stops a second tap from starting a parallel
     * request before any fragment exists.
     */
    private static boolean isShowing;

    @Bind(R.id.status_ongoing)
    View statusOngoing;
    @Bind(R.id.status_failed)
    View statusFailed;
    @Bind(R.id.status_completed)
    TextView statusCompleted;
    @Bind(R.id.status_archived)
    TextView statusArchived;
    @Bind(R.id.period)
    TextView period;
    @Bind(androidx.media.R.id.title)
    TextView title;
    @Bind(R.id.recycler_view)
    RecyclerView recyclerView;

    /**
     * First page fetched by show(). It is null when the fragment was created any other way, and
     * then onCreateView calls loadFirst.
     */
    ResultContainer<PledgeOngoingFanListView> firstResult;

    protected ListingAdapter2 adapter;
    protected AdapterWrapper footerAdapter;
    protected LinearLayoutManager layoutManager;
    protected ListLoadingViewChanger loadingViewChanger;
    protected boolean hasNext = false;
    /**
     * Paging cursor returned by the server. It is passed to the next request and is null for the
     * first page.
     */
    private String next = null;
    protected boolean isLoading = false;
    private PledgeInfoView pledgeInfoView;
    private EventBus uiEventBus;
    private PledgeOngoingFanTop pledgeOngoingFanTop;
    private PledgeOngoingNullItem pledgeOngoingNullItem;

    /**
     * Both flags, like pledgeInfoView, are set only by show() and not read from arguments.
     */
    private boolean asStreamer;
    private boolean isArchived;

    /**
     * Returns without doing anything if a dialog is already added under TAG or a fetch is in
     * flight. On success the fragment is added with commitAllowingStateLoss, so it can be shown
     * even after the host's state is saved; on error only a toast appears.
     */
    public static void show(final FragmentManager manager, final PledgeInfoView pledgeInfo, final boolean asStreamer, final boolean isArchived) {
        if (manager.findFragmentByTag(TAG) != null) return;
        if (isShowing) return;
        isShowing = true;

        PledgeService.loadOnairFanList(
                pledgeInfo.getPledgeId(),
                null,
                getPageSize(),
                new BaseApiSubscriber<ResultContainer<PledgeOngoingFanListView>>() {
                    @Override
                    public void onSuccess(ResultContainer<PledgeOngoingFanListView> result) {
                        isShowing = false;
                        // Checked again because another fragment may have been added under TAG
                        // while the request was running.
                        if (manager.findFragmentByTag(TAG) != null) return;

                        PledgeOngoingFanListDialogFragment fragment = new PledgeOngoingFanListDialogFragment();

                        fragment.pledgeInfoView = pledgeInfo;
                        fragment.firstResult = result;

                        fragment.asStreamer = asStreamer;
                        fragment.isArchived = isArchived;

                        manager.beginTransaction()
                                .setCustomAnimations(R.anim.popup_enter, R.anim.popup_exit)
                                .add(fragment, TAG)
                                .commitAllowingStateLoss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        isShowing = false;
                        UiUtil.showToastResource(ErrorMapper.messageForError(e));
                    }
                });
    }

    /**
     * Dismisses the instance added under TAG, if there is one; nothing happens when none is
     * showing.
     */
    public static void close(final FragmentManager manager) {
        PledgeOngoingFanListDialogFragment instance = (PledgeOngoingFanListDialogFragment) manager.findFragmentByTag(PledgeOngoingFanListDialogFragment.TAG);
        if (instance != null) {
            instance.dismissAllowingStateLoss();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.adapter = new ListingAdapter2();
        // footerAdapter wraps adapter and is handed to the loading view changer, while the
        // recycler itself receives adapter.
        footerAdapter = new AdapterWrapper(adapter);
        uiEventBus = new EventBus();
        // A bus private to this fragment: PledgeOngoingFanItem rows post to it, and
        // onPledgeOngoingFanItemEvent relays their events.
        uiEventBus.register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pledge_ongoing_fanlist, container, false);
        // Binding must come first, because recyclerView, title and the status views are null until
        // then.
        ButterKnife.bind(this, view);

        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        loadingViewChanger = new ListLoadingViewChanger(0, 0);
        // This fragment is passed as the ReloadListener, so the error view's reload button ends up
        // in loadFirst.
        loadingViewChanger.attach(view, recyclerView, footerAdapter, this);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Loads the next page when the last visible row is exactly five rows before the
                // end or is the final row. Example: with 30 items, position 25 or 29 triggers it,
                // while positions 26 to 28 do not. hasNext and isLoading keep it from firing when
                // there is no cursor or a request is running.
                if (hasNext && !isLoading
                        && ((layoutManager.getItemCount() - 5 == layoutManager.findLastVisibleItemPosition())
                        || layoutManager.getItemCount() == layoutManager.findLastVisibleItemPosition() + 1)) {
                    loadNext();
                }
            }
        });

        if (pledgeInfoView == null) {
            // Recreated by the system without the pledge passed to show(), so nothing can be shown.
            dismissAllowingStateLoss();
            return view;
        }
        // initView must run before initFirstItems because it creates pledgeOngoingFanTop and
        // pledgeOngoingNullItem, which the first page's items reuse.
        initView();
        // firstResult is set only by show(). Without it the first page is fetched here.
        if (firstResult != null) {
            initFirstItems(firstResult);
        } else {
            loadFirst();
        }

        return view;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();

        // requestFeature has to be called before the window's content is set.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        window.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        // Outside taps don't cancel the dialog; the background view's click handler dismisses it
        // instead.
        dialog.setCanceledOnTouchOutside(false);

        SystemUiUtils.applyImmersiveToDialog(dialog);

        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Window window = getDialog().getWindow();

        WindowManager.LayoutParams params = window.getAttributes();
        // These attributes are applied once the dialog exists: no dimming behind it, and a window
        // that fills the screen in both directions.
        params.dimAmount = 0;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
    }

    @Override
    public void onDestroyView() {
        // The adapter is detached and the changer released before unbind, because unbind nulls
        // recyclerView.
        recyclerView.setAdapter(null);
        loadingViewChanger.release();
        ButterKnife.unbind(this);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Undoes the registration made in onCreate, then drops the bus reference.
        uiEventBus.unregister(this);
        uiEventBus = null;
        super.onDestroy();
    }

    @Override
    public void onClickReloadButton() {
        loadFirst();
    }

    @OnClick(R.id.close)
    void onClickClose () {
        dismissAllowingStateLoss();
    }

    @OnClick(R.id.background)
    void onClickBackground () {
        dismissAllowingStateLoss();
    }

    /**
     * Does nothing. Registering the listener makes the content view clickable, so its taps are
     * handled here.
     */
    @OnClick(R.id.content)
    void onClickContent () {
    }

    private void initView() {
        PledgeInfoView pledgeInfo = pledgeInfoView;

        // Archived pledges show their final outcome. When no final status is stored, it is
        // COMPLETED if the final amount reaches the target and FAILED otherwise. Example: a final
        // amount of 1000 against a target of 1000 gives COMPLETED, while 999 gives FAILED.
        if (isArchived) {
            PledgeStatus finalStatus = pledgeInfoView.getFinalStatus();
            if (finalStatus == null) {
                finalStatus = pledgeInfoView.getFinalAmount() >= pledgeInfoView.getTargetAmount()
                        ? PledgeStatus.COMPLETED : PledgeStatus.FAILED;
            }

            // The setters go to the object returned by copy(), not to pledgeInfoView. The header
            // and title then use that object, with the final amount as its current amount and the
            // final status.
            pledgeInfo = pledgeInfoView.copy();
            pledgeInfo.setCurrentAmount(pledgeInfoView.getFinalAmount());
            pledgeInfo.setStatus(finalStatus);

            statusArchived.setVisibility(View.VISIBLE);
            switch (finalStatus) {
                case FAILED:
                    statusArchived.setTextColor(getResources().getColor(R.color.grey30));
                    statusArchived.setBackgroundResource(R.drawable.pledge_bg_time_over);
                    break;
                case COMPLETED:
                    statusArchived.setTextColor(getResources().getColor(R.color.blue_08));
                    statusArchived.setBackgroundResource(R.drawable.pledge_bg_clear);
                    break;
            }
        } else {
            // Live pledges show one status view chosen by the current status; any other status
            // leaves all three views as the layout sets them.
            switch (pledgeInfoView.getStatus()) {
                case COMPLETED:
                    statusCompleted.setVisibility(View.VISIBLE);

                    long serverTime = GlobalConfigManager.getInstance().getServerTime2();
                    // The completion text appends the duration from getPassedTime, computed with
                    // the server time from GlobalConfigManager.
                    statusCompleted.setText(getString(R.string.liveglobal_missions_desc_complete) + " " + TimeFormatUtils.formatDurationOptions(pledgeInfo.getPassedTime(serverTime), true));
                    break;
                case FAILED:
                    statusFailed.setVisibility(View.VISIBLE);
                    break;
                case CREATED:
                    statusOngoing.setVisibility(View.VISIBLE);
                    break;
            }
        }

        pledgeOngoingFanTop = new PledgeOngoingFanTop(pledgeInfo, asStreamer);
        pledgeOngoingNullItem = new PledgeOngoingNullItem(asStreamer);

        title.setText(pledgeInfo.getTitle());

        String startTimeStr = DateFormats.monthDayTimeFormat().format(new Date(pledgeInfo.getPledgeTimeInfo().getStartTime()));
        String endTimeStr = DateFormats.monthDayTimeFormat().format(new Date(pledgeInfo.getPledgeTimeInfo().getEndTime()));

        BidiFormatter bidiFormatter = BidiFormatter.getInstance();
        // unicodeWrap keeps the "start ~ end" range in order when the surrounding text runs right
        // to left.
        period.setText(bidiFormatter.unicodeWrap(startTimeStr + " ~ " + endTimeStr));
    }

    /**
     * A flag value of zero or less sends no page size (null); otherwise the flag's value is used.
     */
    private static Integer getPageSize() {
        if (FeatureFlags.onAirFanListPageSize.getValue() > 0) {
            return FeatureFlags.onAirFanListPageSize.getValue();
        } else {
            return null;
        }
    }

    protected void loadFirst() {
        // Guard shared with loadNext: while any request runs, this call is ignored.
        if (isLoading) return;

        isLoading = true;
        loadingViewChanger.showProgress();

        // The cursor and hasNext are reset before the request, so it fetches the first page and
        // the scroll listener cannot page in the meantime.
        hasNext = false;
        next = null;

        PledgeService.loadOnairFanList(
                pledgeInfoView.getPledgeId(),
                next,
                getPageSize(),
                            new LifecycleObservedApiSubscriber<ResultContainer<PledgeOngoingFanListView>>(this) {
                                @Override
                                public void onResult(ResultContainer<PledgeOngoingFanListView> result) {
                                    finishLoading();
                                    initFirstItems(result);
                                }

                                @Override
                                public void handleUnhandledError(Throwable e) {
                                    finishLoading();
                                    // A failed first page replaces the list with the error view,
                                    // whose reload button retries through onClickReloadButton.
                                    loadingViewChanger.showError(ErrorMapper.iconForError(e), ErrorMapper.messageForError(e), 0);
                                }

                                private void finishLoading() {
                                    isLoading = false;
                                    loadingViewChanger.hideProgress();
                                }
                            });
    }

    /**
     * Replaces the whole list: the header row comes first, then either the empty-state row when
     * the page has no fans or one row per fan, numbered from zero.
     */
    private void initFirstItems(ResultContainer<PledgeOngoingFanListView> result) {
        ArrayList<ItemView> items = new ArrayList<>();

        PledgeOngoingFanListView realResult = result.getResult();
        List<PledgeFanInfoView> responseItems = realResult.getFanList().getData();

        if (pledgeOngoingFanTop != null) {
            // The header object is reused across loads; only its contribution value changes here.
            pledgeOngoingFanTop.myContribution = realResult.getMyContribution();

            items.add(0, pledgeOngoingFanTop);
        }

        next = realResult.getFanList().getNext();
        // An empty or null cursor ends paging.
        hasNext = !TextUtils.isEmpty(next);
        if (responseItems.size() <= 0) {
            items.add(pledgeOngoingNullItem);
        } else {
            for (int i = 0, l = responseItems.size(); i < l; i++) {
                items.add(
                        new PledgeOngoingFanItem(
                                i, responseItems.get(i), uiEventBus));
            }
        }

        adapter.setItems(items);
        adapter.notifyDataSetChanged();

        loadingViewChanger.showContent();
    }

    protected void loadNext() {
        if (isLoading) return;

        isLoading = true;
        loadingViewChanger.showProgress();

        PledgeService.loadOnairFanList(
                pledgeInfoView.getPledgeId(),
                next,
                getPageSize(),
                new LifecycleObservedApiSubscriber<ResultContainer<PledgeOngoingFanListView>>(this) {
                    @Override
                    public void onResult(ResultContainer<PledgeOngoingFanListView> result) {
                        finishLoading();

                        ArrayList<ItemView> items = new ArrayList<>();

                        PledgeOngoingFanListView realResult = result.getResult();
                        List<PledgeFanInfoView> responseItems = realResult.getFanList().getData();

                        // Continues the numbering after the rows already shown, using the item
                        // count minus the header row. Example: a header plus 20 fans gives 21
                        // items, so the new fans start at index 20.
                        int offset = adapter.getItemCount();
                        if (pledgeOngoingFanTop != null) offset -= 1;

                        for (int i = 0, l = responseItems.size(); i < l; i++) {
                            items.add(
                                    new PledgeOngoingFanItem(
                                            offset + i, responseItems.get(i), uiEventBus));
                        }

                        if (pledgeOngoingFanTop != null) {
                            pledgeOngoingFanTop.myContribution = realResult.getMyContribution();
                            // notifyDataSetChanged redraws the header with the new contribution,
                            // and appendItems then adds the new rows.
                            adapter.notifyDataSetChanged();
                        }

                        adapter.appendItems(items);

                        next = realResult.getFanList().getNext();
                        hasNext = !TextUtils.isEmpty(next);

                        loadingViewChanger.showContent();
                    }

                    @Override
                    public void handleUnhandledError(Throwable e) {
                        finishLoading();
                        // Unlike a first-page failure, a failed next page keeps the loaded rows
                        // and only shows a toast.
                        UiUtil.showToastResource(ErrorMapper.messageForError(e));
                    }

                    private void finishLoading() {
                        isLoading = false;
                        loadingViewChanger.hideProgress();
                    }
                });
    }

    /**
     * Relays a fan row event from the private bus to the default EventBus, so subscribers of the
     * default bus receive it.
     */
    @Subscribe
    public void onPledgeOngoingFanItemEvent(PledgeOngoingFanItem.PledgeFanItemEvent event) {
        EventBus.getDefault().post(event);
    }
}
