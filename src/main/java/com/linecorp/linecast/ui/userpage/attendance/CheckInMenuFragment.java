/*
 * Shows the daily attendance rewards as day tiles and lets the user claim today's reward by
 * tapping a tile. onCreateView binds the views and calls loadData, which fetches the attendance
 * state through AuthRequestManager; on success it calls initView, which rebuilds the tiles through
 * initItemView. A tile tap calls checkIn, whose success opens CheckInItemDialogFragment for
 * today's reward and reloads through loadData. The isloading and isUpdatingUI flags are shared
 * across these callbacks, and each successful load posts a CheckInMenuEvent that the hosting page
 * or dialog uses to restyle itself.
 */
package com.linecorp.linecast.ui.userpage.attendance;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.api.P7AttendanceApi;
import com.linecorp.linecast.apiclient.p7model.AttendanceView;
import com.linecorp.linecast.apiclient.p7model.DayReward;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiservice.AuthRequestManager;
import com.linecorp.linecast.network.error.ErrorMapper;
import com.linecorp.linecast.ui.common.LoadingViewChanger;
import com.linecorp.linecast.widget.ErrorView;
import com.linecorp.live.R;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

import rx.SingleSubscriber;

public class CheckInMenuFragment extends DialogFragment implements
        ErrorView.ReloadListener {
    private static final String ARG_CHECK_IN_TYPE = "arg_check_in_type";

    private boolean isPopupType = false;
    /**
     * Set while a loadData request is in flight, so a second call (the reload button or a check-in
     * success) returns early instead of starting another request.
     */
    private boolean isloading = false;
    private boolean alreadyAttended = false;
    /**
     * Set by checkIn's success handler just before it reloads; while it is set, loadData skips
     * hiding the content and showing progress, so the current tiles stay on screen during that
     * reload.
     */
    private boolean isUpdatingUI = false;
    /**
     * Today's unclaimed reward as of the last initView; checkIn's success handler reads its type,
     * amount and VIP flag for the reward dialog. initView does not clear it, so it keeps an
     * earlier value when a later load has no unclaimed day.
     */
    private DayReward unCheckInDayItem = null;

    @Bind(R.id.check_in_page_top)
    ImageView checkInPageImage;
    @Bind(R.id.check_in_page_intro)
    TextView checkInPageContent;
    @Bind(R.id.item_first_group)
    LinearLayout checkInPageFirstItemGroup;
    @Bind(R.id.item_last_group)
    LinearLayout checkInPageLastItemGroup;
    @Bind(R.id.item_content)
    ViewGroup loadGroup;
    @Bind(R.id.check_in_page)
    ViewGroup rootView;
    @Bind(R.id.container)
    ViewGroup containers;

    @Bind(R.id.scroll_view)
    ScrollView scrollView;

    /**
     * Created in onCreateView and bound to containers with this fragment as its
     * ErrorView.ReloadListener; loadData and its callbacks switch it between progress, content and
     * error.
     */
    @NonNull
    private LoadingViewChanger loadingViewChanger;

    /**
     * Types are compared by their toString() names against DayReward.getRewardType(); initItemView
     * draws any type other than COIN as experience.
     */
    public enum RewardType {
        EXP, COIN,
    }

    /**
     * Popup mode (true) is used by CheckInPageDialogFragment and blocks scrolling; page mode
     * (false) is used by CheckInPageFragment.
     */
    public static CheckInMenuFragment newInstance(boolean isPopup) {
        Bundle args = new Bundle();
        args.putBoolean(ARG_CHECK_IN_TYPE, isPopup);
        CheckInMenuFragment fragment = new CheckInMenuFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments, the fragment stays in page mode.
        if (args != null) {
            isPopupType = args.getBoolean(ARG_CHECK_IN_TYPE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this the bound views are null, so callbacks that arrive later check getView()
        // before building tiles.
        ButterKnife.unbind(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_check_in_menu, container, false);
        ButterKnife.bind(this, view);
        // The changer must exist before loadData, which immediately hides the content and shows
        // progress through it.
        loadingViewChanger = new LoadingViewChanger();
        loadingViewChanger.bindViews(view, containers, this);
        loadData();

        // Scrolling is blocked when shown as a popup
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (isPopupType) {
                    // Consuming the event keeps it away from the ScrollView's own touch handling;
                    // returning false lets it scroll as usual.
                    return true;
                }
                return false;
            }
        });
        return view;
    }

    private void initView(AttendanceView attendanceView) {
        // Both groups are emptied first because initView runs again after every check-in reload,
        // and appending would duplicate the tiles.
        checkInPageFirstItemGroup.removeAllViews();
        checkInPageLastItemGroup.removeAllViews();

        ArrayList<DayReward> rewards = attendanceView.getDayRewards();
        int attendedDayCount = attendanceView.getAttendedDayCount();
        // Stored before the tiles are built because initItemView reads it to decide whether tiles
        // get a click listener.
        alreadyAttended = attendanceView.isAlreadyAttended();
        if (alreadyAttended) {
            checkInPageContent.setText(R.string.checkin_description_already);
        }
        // attendedDayCount is used as a 0-based index of today's reward, so there is one only
        // while it is below rewards.size(). For example, with 3 days attended, index 3 (the fourth
        // reward) is the item to claim.
        if (rewards != null && attendedDayCount < rewards.size()
                && rewards.get(attendedDayCount) != null) {
            unCheckInDayItem = rewards.get(attendedDayCount);
        }

        // Tiles 1 to 4 go into the first group and the rest into the second, so 7 rewards split 4
        // and 3. day is passed 1-based, so with attendedDayCount 3, days 1 to 3 are drawn as
        // checked.
        for (int i = 0; rewards != null && i < rewards.size(); i++) {
            final View itemView = initItemView(i + 1, attendedDayCount, rewards.get(i),
                    attendedDayCount < rewards.size() ? rewards.get(attendedDayCount) : null,
                    rewards.get(i).isVipUser());
            if (i < 4) {
                checkInPageFirstItemGroup.addView(itemView);
            } else {
                checkInPageLastItemGroup.addView(itemView);
            }
        }

        if (!isUpdatingUI) {
            loadingViewChanger.showContent();
        }
    }

    /**
     * Inflates one tile for a 1-based day. Coin rewards get the coin icon, a plural string chosen
     * by the amount and yellow text; every other type gets the exp icon, the exp string and green
     * text. The click listener that calls checkIn is added only while today is not yet attended,
     * so after attending no tile responds.
     */
    private View initItemView(int day, int todayIdx, DayReward reward, DayReward todayReward,
                              boolean isVipUser) {
        // Inflating against rootView with attachToRoot false gives the tile layout params from
        // that parent without adding it; initView adds it to one of the groups.
        View view = LayoutInflater.from(this.getContext()).inflate(
                R.layout.check_in_item_view, rootView, false);

        TextView checkInItemTitle = (TextView) view.findViewById(R.id.check_in_item_title);
        ImageView checkInItemIcon = (ImageView) view.findViewById(R.id.check_in_item_icon);
        TextView checkInItemContent = (TextView) view.findViewById(R.id.check_in_item_content);
        ViewGroup checkedBg = (ViewGroup) view.findViewById(R.id.checked_bg);
        TextView vipBox = (TextView) view.findViewById(R.id.item_vip_text);

        // Example: with todayIdx 3, days 1, 2 and 3 get the half-transparent overlay, and day 4,
        // today's reward, does not.
        if (day <= todayIdx) {
            checkedBg.setVisibility(View.VISIBLE);
            checkedBg.setAlpha(0.5f);
        } else {
            checkedBg.setVisibility(View.GONE);
        }

        vipBox.setVisibility(View.VISIBLE);
        if (vipBox.getVisibility() == View.VISIBLE) {
            vipBox.setText("VIP" + " + " + reward.getExtraAmountForVIP());
        }

        checkInItemTitle.setText("D" + reward.getDay());
        checkInItemTitle.setTextColor(getResources().getColor(R.color.check_in_item_title_gray));
        if (reward.getRewardType().equals(RewardType.COIN.toString())) {
            checkInItemIcon.setImageResource(R.drawable.img_check_in_coin_02);
            int amount = reward.getCommonAmount();
            // getQuantityString picks the plural form from amount and also formats amount into the
            // text.
            checkInItemContent.setText(getResources().getQuantityString(
                        R.plurals.liveglobal_checkin_desc_coin, amount, amount));
            checkInItemContent.setTextColor(getResources().getColor(R.color.check_in_item_color_yellow));
        } else {
            checkInItemIcon.setImageResource(R.drawable.img_check_in_exp_02);
            checkInItemContent.setText(getString(R.string.liveglobal_checkin_desc_exp, "" + reward.getCommonAmount()));
            checkInItemContent.setTextColor(getResources().getColor(R.color.check_in_item_color_green));
        }

        if (!alreadyAttended) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    checkIn();
                }
            });
        }
        return view;
    }

    private void loadData() {
        if (isloading) {
            return;
        }
        isloading = true;
        if (!isUpdatingUI) {
            loadingViewChanger.hideContent();
            loadingViewChanger.showProgress();
        }
        SingleSubscriber callback = new SingleSubscriber() {
            @Override
            public void onSuccess(Object result) {
                ResultContainer container = (ResultContainer) result;
                // The flags are cleared before the view check, so a response that arrives after
                // the view is gone still lets the next loadData run.
                resetLoadingState();
                // Posted on every successful load, even without a view, with shouldDismiss false
                // and showCloseButton true: the dialog host reveals its close button and the page
                // host switches to its completed colors.
                EventBus.getDefault().post(CheckInMenuEvent.create(false, true));
                if (getView() == null) {
                    return;
                }
                // A missing container or result never reaches initView, so the progress view stays
                // up, unless the load followed a check-in and the content was never hidden.
                if (container != null && container.getResult() != null) {
                    AttendanceView attendanceView = (AttendanceView) container.getResult();
                    initView(attendanceView);
                }
            }

            @Override
            public void onError(Throwable e) {
                resetLoadingState();
                // Content is shown again before the error is laid over it, since loadData hid it
                // at the start.
                loadingViewChanger.showContent();
                loadingViewChanger.showError(ErrorMapper.iconForError(e),
                        ErrorMapper.messageForError(e), R.string.common_reload);
            }

            private void resetLoadingState() {
                isloading = false;
                isUpdatingUI = false;
            }
        };
        AuthRequestManager.getInstance().requestWithRefresh(LineCastApp.getService(
                P7AttendanceApi.class).getMain(),
                callback, false);
    }

    /**
     * The check-in response itself is not read; the reward shown comes from unCheckInDayItem,
     * captured by the last initView.
     */
    private void checkIn() {
        SingleSubscriber callback = new SingleSubscriber() {
            @Override
            public void onSuccess(Object result) {
                if (getView() == null) {
                    return;
                }
                // Set before loadData so the reload keeps the current tiles visible instead of
                // showing progress.
                isUpdatingUI = true;
                // The boolean argument is true for EXP rewards and false for every other type.
                CheckInItemDialogFragment
                        .show(CheckInMenuFragment.this,
                                unCheckInDayItem.getRewardType().
                                        equals(RewardType.EXP.toString()),
                                unCheckInDayItem.getAmount(),
                                isPopupType,
                                unCheckInDayItem.isVipUser()
                        );
                // The reload fetches the new attendance state, so once the server reports the day
                // as attended, the tiles are rebuilt with that day checked and without click
                // listeners.
                loadData();
            }

            @Override
            public void onError(Throwable e) {
                // Failures only show a message; the loading flags are untouched because checkIn
                // does not set them.
                LineCastApp.getConfig().showRes(ErrorMapper.messageForError(e), 0);
            }
        };
        AuthRequestManager.getInstance().requestWithRefresh(LineCastApp.getService(
                P7AttendanceApi.class).checkIn(), callback, false);
    }

    @Override
    public void onClickReloadButton() {
        loadData();
    }

    /**
     * Broadcast through the default EventBus to the hosting fragments. position is always 0, since
     * the only constructor sets it that way.
     */
    public static final class CheckInMenuEvent {
        public final boolean shouldDismiss;
        public final int position;
        public final boolean showCloseButton;

        private CheckInMenuEvent(boolean shouldDismiss, boolean showCloseButton) {
            this.shouldDismiss = shouldDismiss;
            this.position = 0;
            this.showCloseButton = showCloseButton;
        }

        protected static CheckInMenuEvent create(boolean shouldDismiss, boolean showCloseButton) {
            return new CheckInMenuEvent(shouldDismiss, showCloseButton);
        }
    }
}
