/*
 * Shows a full-screen dialog with one ranking event's title, date range and two tabbed pages: the
 * ranking list and the description list. show fetches the event info first and adds the fragment
 * only once the fetch succeeds. It uses the TAG lookup and the static isShowing flag to avoid a
 * second fetch or a second dialog. onCreateView builds the pager from the fetched result, and
 * itemViewCreator picks a page holder by comparing each page object with the result's two lists by
 * identity.
 */
package com.linecorp.linecast.ui.p7player.pnr;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.tabs.TabLayout;
import com.linecorp.linecast.apiclient.callback.BaseApiSubscriber;
import com.linecorp.linecast.apiclient.p7model.RankingEventInfoView;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiclient.p7model.ServerTime;
import com.linecorp.linecast.apiclient.p7model.UserView;
import com.linecorp.linecast.apiservice.RankingEventService;
import com.linecorp.linecast.config2.GlobalConfigManager;
import com.linecorp.linecast.network.error.ErrorMapper;
import com.linecorp.linecast.ui.common.listing.RecyclerItemViewApngManager;
import com.linecorp.linecast.ui.common.UiUtil;
import com.linecorp.linecast.ui.common.pager.RecyclePagerAdapter;
import com.linecorp.linecast.util.SystemUiUtils;
import com.linecorp.linecast.util.date.DateFormats;
import com.linecorp.live.R;

import java.util.ArrayList;

public class RankingEventOngoingDialogFragment extends DialogFragment implements RecyclePagerAdapter.TitleProvider {
    public static final String TAG = "RankingEventOngoingDialogFragment";

    @Bind(androidx.media.R.id.title) TextView title;
    @Bind(R.id.period) TextView period;
    @Bind(R.id.tab_layout) TabLayout tabLayout;
    @Bind(R.id.view_pager) ViewPager viewPager;
    private RecyclePagerAdapter<Object> viewPagerAdapter;

    private UserView streamer;
    private long eventId;
    /**
     * show sets this before adding the fragment. It stays null when the system recreates the
     * fragment through the empty constructor, and onCreateView then builds no pages.
     */
    private ResultContainer<RankingEventInfoView> rankingEventResult;

    /**
     * Page objects are matched with ==, so each page must be the exact list instance that
     * initItems took from rankingEventResult. An equal but different list falls into the exception
     * branch.
     */
    private RecyclePagerAdapter.HolderFactory<Object> itemViewCreator = new RecyclePagerAdapter.HolderFactory<Object>() {
        @Override
        public RecyclePagerAdapter.PageHolder<Object> create(ViewGroup parent, Object dataObj, int position) {
            View itemView = null;
            if (dataObj == rankingEventResult.getResult().getRankingList()) {
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_ranking_event_rankings_ongoing, parent, false);
                UserView streamer = RankingEventOngoingDialogFragment.this.streamer;
                RankingEventInfoView rankingEventInfoView = rankingEventResult.getResult();
                GlobalConfigManager.getInstance().getServerTime2();
                RecyclerItemViewApngManager glideManager = recyclerApngManager;
                return new RankingEventOngoingRankingListViewHolder(itemView, streamer, rankingEventInfoView, glideManager);
            } else if (dataObj == rankingEventResult.getResult().getDescriptionList()) {
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_ranking_event_descriptions_ongoing, parent, false);
                return new RankingEventOngoingDescriptionListViewHolder(itemView);
            } else {
                throw new RuntimeException("Invalid object:" + dataObj.toString());
            }
        }
    };
    private RecyclerItemViewApngManager recyclerApngManager;
    /**
     * This flag is static, so it is shared by all instances. It is true from the start of a fetch
     * until that fetch's success or error callback, and show returns early during that window.
     */
    private static boolean isShowing;

    public RankingEventOngoingDialogFragment() {
        // Use required empty public constructor
    }

    public static void show(FragmentManager manager, final UserView streamer, final long eventId) {
        // Returns early if the dialog is already added. The check is repeated in onSuccess because
        // the fragment manager can change while the request is pending.
        if (manager.findFragmentByTag(TAG) != null) {
            return;
        }
        if (isShowing) {
            return;
        }
        isShowing = true;
        RankingEventService.getInfo3(streamer.getId(), eventId, new BaseApiSubscriber() {
            @Override
            public final void onSuccess(Object result) {
                ResultContainer rankingEventResult = (ResultContainer) result;
                // isShowing is cleared before the recheck, so later show calls can go ahead even
                // if this result is discarded.
                isShowing = false;
                if (manager.findFragmentByTag(TAG) != null) {
                    return;
                }
                RankingEventOngoingDialogFragment dialogFragment = new RankingEventOngoingDialogFragment();
                dialogFragment.streamer = streamer;
                dialogFragment.eventId = eventId;
                dialogFragment.rankingEventResult = rankingEventResult;
                // commitAllowingStateLoss lets the add go through even if the callback arrives
                // after the host has saved its state. The cost is that the transaction may not
                // survive a state restore.
                manager.beginTransaction().setCustomAnimations(R.anim.popup_enter, R.anim.popup_exit)
                        .add(dialogFragment, TAG)
                        .commitAllowingStateLoss();
            }

            @Override
            public final void handleUnhandledError(Throwable throwable) {
                isShowing = false;
                // On failure nothing is added. The error is mapped to a message resource and shown
                // as a toast.
                UiUtil.showToastResource(ErrorMapper.messageForError(throwable));
            }
        });
    }

    /**
     * Does nothing when no fragment with TAG is present, so callers can invoke it without checking
     * first.
     */
    public static void close(FragmentManager manager) {
        RankingEventOngoingDialogFragment dialogFragment = (RankingEventOngoingDialogFragment) manager.findFragmentByTag(TAG);
        if (dialogFragment == null)
            return;
        dialogFragment.dismissAllowingStateLoss();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ranking_event_detail_ongoing, container, false);

        ButterKnife.bind(this, view);

        // Created before initItems so that the ranking-list holder built by itemViewCreator
        // receives a non-null manager. The manager is tied to this fragment's lifecycle.
        recyclerApngManager = new RecyclerItemViewApngManager(getLifecycle());

        if (rankingEventResult != null) {
            initItems(rankingEventResult);
        }
        return view;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        // Window features have to be requested before the dialog's content is set, so this runs
        // right after the dialog is built.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // ColorDrawable(0) makes the window background fully transparent. The dim behind the
        // dialog is removed later, in onActivityCreated.
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        // Outside taps do not cancel the dialog. It is dismissed instead by the close and
        // background click handlers.
        dialog.setCanceledOnTouchOutside(false);

        SystemUiUtils.applyImmersiveToDialog(dialog);

        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Window window = getDialog().getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // These attributes are set once the dialog exists, to remove the dim and stretch the
        // window to the full width and height.
        layoutParams.dimAmount = 0.f;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);
    }

    @Override
    public void onDestroyView() {
        // Unbinding nulls the four view fields, so title, period, tabLayout and viewPager must not
        // be used after this point.
        ButterKnife.unbind(this);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @OnClick(R.id.close)
    void onClickClose() {
        dismissAllowingStateLoss();
    }

    @OnClick(R.id.background)
    void onClickBackground() {
        dismissAllowingStateLoss();
    }

    @OnClick(R.id.content)
    void onClickContent() {
    }

    /**
     * The views must be bound first. This fills the header, then builds exactly two pages in a
     * fixed order, the ranking list at 0 and the descriptions at 1, which is the order getTitle
     * assumes.
     */
    private void initItems(ResultContainer<RankingEventInfoView> rankingEventResult) {
        RankingEventInfoView rankingEventInfoView = rankingEventResult.getResult();

        title.setText(rankingEventInfoView.getEventInfo().getTitle());
        ServerTime periodServerTime = rankingEventInfoView.getEventInfo().getEventScheduleTimeInfo();
        period.setText(DateFormats.formatRange(periodServerTime.getStartTime(), periodServerTime.getEndTime(), true));

        ArrayList<Object> tabPageList = new ArrayList<>();
        tabPageList.add(rankingEventInfoView.getRankingList());
        tabPageList.add(rankingEventInfoView.getDescriptionList());

        viewPagerAdapter = new RecyclePagerAdapter<>(itemViewCreator, 0);
        viewPagerAdapter.setItems(tabPageList);
        viewPagerAdapter.titleProvider = this;
        viewPager.setAdapter(viewPagerAdapter);
        tabLayout.setupWithViewPager(viewPager);

        // With no rankings the pager opens on the descriptions tab at position 1. Otherwise it
        // stays on the ranking page.
        if (rankingEventInfoView.getRankingList().isEmpty()) {
            viewPager.setCurrentItem(1);
        }
    }

    @Override
    public CharSequence getTitle(int position) {
        switch (position) {
            case 0:
                return getString(R.string.gnb_ranking);
            case 1:
                return getString(R.string.liveglobal_events_tab_details);
            default:
                return null;
        }
    }
}
