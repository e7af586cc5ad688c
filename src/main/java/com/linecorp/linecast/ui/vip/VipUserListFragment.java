/*
 * Shows a horizontal list of VIP users in an overlay that closes itself on a background tap, on
 * back press, or after it navigates anywhere. newInstance packs the arguments, and onCreate reads
 * them and turns the users into VipUserItem rows before any view exists. onCreateView then
 * attaches those rows to the RecyclerView. Item clicks travel over a private EventBus that is
 * registered only between onResume and onPause, and they open a profile through the parent
 * PlayerFragment or the hosting BroadCastingMainActivity. VIP status is shared with
 * VipDialogController by writing its status and userInfo fields, first in onCreate and again in
 * updateUi after reloadData fetches fresh info.
 */
package com.linecorp.linecast.ui.vip;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.linecorp.linecast.apiclient.p7model.BlockRequest;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiclient.p7model.VIPUserInfoView;
import com.linecorp.linecast.apiclient.p7model.enums.VipStatus;
import com.linecorp.linecast.apiservice.VipService;
import com.linecorp.linecast.network.error.ErrorMapper;
import com.linecorp.linecast.p7chat.model.data.User;
import com.linecorp.linecast.p7creator.BroadCastingMainActivity;
import com.linecorp.linecast.p7creator.event.QueryItem;
import com.linecorp.linecast.ui.BackPressHandler;
import com.linecorp.linecast.ui.P7BaseFragment;
import com.linecorp.linecast.ui.PageNavigator;
import com.linecorp.linecast.ui.common.UiUtil;
import com.linecorp.linecast.ui.common.listing.ItemView;
import com.linecorp.linecast.ui.common.listing.ListingAdapter2;
import com.linecorp.linecast.ui.common.listing.itemview.VipUserItem;
import com.linecorp.linecast.ui.p7player.PlayerFragment;
import com.linecorp.linecast.ui.p7player.event.AnalyticsEvent;
import com.linecorp.linecast.ui.userpage.vip.VipDialogController;
import com.linecorp.linecast.ui.userpage.vip.VipSubscriptionActivity;
import com.linecorp.linecast.util.LoginHelper;
import com.linecorp.live.R;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.SingleSubscriber;

public class VipUserListFragment extends P7BaseFragment implements BackPressHandler, VipDialogController.DialogListener {
    /**
     * Filled by initData in onCreate and handed to the adapter in init, so the rows are already
     * present when the adapter is first attached.
     */
    private final ArrayList<ItemView> vipItems = new ArrayList<>();
    private ListingAdapter2 adapter = new ListingAdapter2();
    /**
     * A private bus instance rather than the default one; each VipUserItem gets it, so only this
     * fragment's own rows reach onClickItem.
     */
    private EventBus eventBus;
    private String baseUrl;

    @Bind(R.id.recycler_view)
    protected RecyclerView recyclerView;

    @Bind(R.id.fragment_vip_layout)
    protected View rootView;

    @Bind(R.id.vipContain)
    protected View vipContainer;

    private VipDialogController vipPurchaseManager;
    private VIPUserInfoView vipUserInfoView;
    /**
     * The true default only survives when getArguments() is null; an empty argument bundle makes
     * getBoolean return false.
     */
    private boolean showComplexUi = true;
    private boolean isArchived = false;

    @Bind(R.id.vipTapView)
    TextView vipTabView;

    /**
     * Every argument is stored only when items is non-empty. For example, an empty list gives an
     * empty bundle, and onCreate then reads users null, baseUrl "", showComplexUi false and
     * isArchived false, with no VIP info.
     */
    public static VipUserListFragment newInstance(ArrayList<User> items, final VIPUserInfoView vipUserInfoView, String url, boolean showComplexUi, boolean isArchived) {
        final VipUserListFragment fragment = new VipUserListFragment();

        final Bundle args = new Bundle();
        if(items != null && items.size() > 0) {
            args.putSerializable("users", items);
            args.putSerializable("vip_info", vipUserInfoView);
            args.putString("base_url", url);
            args.putBoolean("show_complex_ui", showComplexUi);
            args.putBoolean("is_archived", isArchived);
        }

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        eventBus = new EventBus();
        vipPurchaseManager = VipDialogController.getInstance(this, getContext());


        ArrayList<User> users = null;
        final Bundle args = getArguments();
        if (args != null) {
            users = (ArrayList<User>) args.getSerializable("users");
            vipUserInfoView = (VIPUserInfoView) args.getSerializable("vip_info");
            // baseUrl must be read before initData below, because each VipUserItem is built with
            // it.
            baseUrl = args.getString("base_url", "");
            showComplexUi = args.getBoolean("show_complex_ui");
            isArchived = args.getBoolean("is_archived");
        } else {
            users = new ArrayList<>(2);
        }

        // Without VIP info, the controller keeps whatever status and userInfo it already held.
        if (vipUserInfoView != null) {
            vipPurchaseManager.status = vipUserInfoView.getStatus();
            vipPurchaseManager.userInfo = vipUserInfoView;
        }

        initData(users);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.fragment_vip_list, container, false);

        // Binding must come before init and the visibility setup, since they dereference the bound
        // views.
        ButterKnife.bind(this, view);
        init();
        initTabView();
        // This overwrites the visibility set by initTabView. The tab ends up visible only when
        // showComplexUi is true and isArchived is false.
        initBottomItemContainer();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (vipPurchaseManager != null) {
            // Any open purchase dialog is dismissed before the views are unbound.
            vipPurchaseManager.dismissDialog();
        }
        ButterKnife.unbind(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with unregister in onPause. Item clicks posted while the fragment is paused reach
        // no subscriber here.
        eventBus.register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        eventBus.unregister(this);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void init() {

        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter.setItems(vipItems);
        recyclerView.setAdapter(adapter);

        VipUserListFragment fragment = this;
        // Returning false leaves the touch unconsumed, so the rootView click listener that closes
        // the overlay still fires.
        rootView.setOnTouchListener( (v,ev) -> {
            // Keep the parent from intercepting touches while a gesture is in progress
            switch ( ev.getAction() ) {
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    fragment.rootView.getParent().requestDisallowInterceptTouchEvent(false);
                    break;
                case MotionEvent.ACTION_DOWN:
                    fragment.rootView.getParent().requestDisallowInterceptTouchEvent(true);
                    break;
            }
            return false;
        } );

    }

    private void initData(ArrayList<User> items) {
        // Null or empty input returns early and leaves vipItems untouched, without clearing it.
        // Null users inside the list are skipped one by one.
        if ( items == null || items.isEmpty() ) {
            return;
        }
        vipItems.clear();
        for ( User item : items ) {
            if ( item == null ) {
                continue;
            }
            vipItems.add(new VipUserItem(item, baseUrl, eventBus));
        }
    }

    private void initTabView() {
        vipTabView.setVisibility(showComplexUi ? View.VISIBLE : View.GONE);
    }

    private void initBottomItemContainer() {
        if (showComplexUi && !isArchived) {

            vipTabView.setVisibility((View.VISIBLE));
        } else {

            vipTabView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean handleOnBackPressed() {
        if (vipPurchaseManager != null) vipPurchaseManager.dismissDialog();
        // commitAllowingStateLoss lets the removal go through even after state is saved. Returning
        // true marks the back press as consumed.
        getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        return true;
    }

    public void setPurchaseUnavailable() {

    }

    @OnClick({R.id.fragment_vip_layout})
    protected void onClickBg(View v) {
        handleOnBackPressed();
    }

    @OnClick(R.id.vipTapView)
    protected void onClickVipTab(View v) {

        // A logged-out user gets the login popup, and the list stays open.
        if ( !LoginHelper.isLoggedIn() ) {
            LoginHelper.showLoginPopup(getContext());
            return;
        }

        EventBus.getDefault().post(new AnalyticsEvent("VipJoinedList_Detail", "VipPage", null));

        getActivity().startActivity(VipSubscriptionActivity.createIntent(getActivity()));

        // The player is stored before the overlay closes, but only when the parent is a
        // PlayerFragment.
        Fragment parentFragment = getParentFragment();
        if (parentFragment != null && parentFragment instanceof PlayerFragment) {
            ((PlayerFragment) parentFragment).storePlayer();
        }

        handleOnBackPressed();

    }

    /**
     * Gives vipContainer's on-screen bounds. It returns null when the view is not bound, that is
     * before onCreateView or after onDestroyView.
     */
    public Rect getGiftVisibleRect() {
        if (vipContainer != null) {
            Rect r = new Rect();
            vipContainer.getGlobalVisibleRect(r);
            return r;
        }

        return null;
    }

    public void enableBuyVip(boolean isEnable) {

    }

    @Subscribe
    public void onClickItem(VipUserItem.ClickEvent event) {

        if (event.item == null) {
            return;
        }
        Context con = getContext();
        Fragment parentFragment = getParentFragment();
        // A PlayerFragment parent takes precedence over the activity check. Both paths pass the
        // hashed id as a string, both as the profile id and inside the BlockRequest. The first
        // posts an AnalyticsEvent and the second a QueryItem.
        if (parentFragment != null && parentFragment instanceof PlayerFragment) {
            PlayerFragment p = (PlayerFragment) parentFragment;
            EventBus.getDefault().post(new AnalyticsEvent("UserPopup_Click", "VipJoinedList_VipViewer", null));
            p.loadViewerProfile(String.valueOf(event.item.getHashedId()), new BlockRequest(String.valueOf(event.item.getHashedId()), null));
        } else if (con != null && con instanceof BroadCastingMainActivity) {
            BroadCastingMainActivity activity = (BroadCastingMainActivity) con;
            EventBus.getDefault().post(new QueryItem("UserPopup_Click", "VipJoinedList_VipViewer", null));
            activity.showUserProfile(String.valueOf(event.item.getHashedId()), new BlockRequest(String.valueOf(event.item.getHashedId()), null));
        }
        // The click is re-posted on the default bus for subscribers outside this fragment. The
        // overlay then closes whichever branch ran, even if neither did.
        EventBus.getDefault().post(event);
        handleOnBackPressed();
    }

    public void updateUi(VIPUserInfoView vipUserInfoView) {
        if (vipUserInfoView != null) {
            this.vipUserInfoView = vipUserInfoView;
            // updateUi can run while no view exists, so the visibility refresh is skipped then,
            // but the controller fields are still updated.
            if (vipTabView != null) {
                initBottomItemContainer();
            }
            vipPurchaseManager.status = vipUserInfoView.getStatus();
            vipPurchaseManager.userInfo = vipUserInfoView;
        }
    }

    public void reloadData() {
        VipService.fetchUserInfo(new SingleSubscriber<ResultContainer<VIPUserInfoView>>() {
            @Override
            public void onSuccess(ResultContainer<VIPUserInfoView> obj) {
                // A successful call with a null result changes nothing. Errors become a toast
                // whose text ErrorMapper picks.
                if (obj.getResult() != null) {
                    VIPUserInfoView info = obj.getResult();
                    updateUi(info);
                }
            }

            @Override
            public void onError(Throwable error) {
                UiUtil.showToastResource(ErrorMapper.messageForError(error));
            }
        });

    }

    private boolean isRenewStage() {
        // Dereferences vipUserInfoView and its status, so it needs VIP info to have been set. It
        // is true only for ACTIVE or PROTECTED.
        return vipUserInfoView.getStatus().equals(VipStatus.ACTIVE) || vipUserInfoView.getStatus().equals(VipStatus.PROTECTED);
    }

    /**
     * Unlike onClickVipTab, opening the coin list leaves this overlay in place.
     */
    public void enterBillingCoinList() {
        Fragment parentFragment = getParentFragment();
        if (parentFragment != null && parentFragment instanceof PlayerFragment) {
            ((PlayerFragment) parentFragment).storePlayer();
        }
        PageNavigator.openCoinList(getActivity());
    }
}
