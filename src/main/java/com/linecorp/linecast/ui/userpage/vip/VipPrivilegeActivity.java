/*
 * Shows the VIP benefit list as scrollable tabs over a view pager, with a subscribe bar at the
 * bottom. onCreate reads the benefit list, user info and start tab from the extras written by
 * createIntent. It then indexes the items by id for getItem, builds the tab list (reversed under
 * right-to-left layout), attaches the pager adapter, sets custom tab icons, draws the subscribe
 * bar and starts billing setup. Later, billing callbacks and successful login events call
 * refreshUserInfo, which refetches the user info and redraws the subscribe bar;
 * subscriptionLoading keeps those fetches from overlapping. The EventBus registration lasts from
 * onCreate to onDestroy.
 */
package com.linecorp.linecast.ui.userpage.vip;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.tabs.TabLayout;
import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiclient.p7model.SubscriptionProductView;
import com.linecorp.linecast.apiclient.p7model.VIPUserInfoView;
import com.linecorp.linecast.apiclient.p7model.VipPrivilegeItemListView;
import com.linecorp.linecast.apiclient.p7model.VipPrivilegeItemView;
import com.linecorp.linecast.apiclient.p7model.enums.VipStatus;
import com.linecorp.linecast.apiservice.VipService;
import com.linecorp.linecast.events.LoginEvent;
import com.linecorp.linecast.logging.Logger;
import com.linecorp.linecast.ui.common.component.CustomTabLayout;
import com.linecorp.linecast.ui.common.UiUtil;
import com.linecorp.linecast.util.ViewLayoutUtils;
import com.linecorp.live.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.SingleSubscriber;

import jp.quatenex.common.android.billing.Config;

public class VipPrivilegeActivity extends AppCompatActivity implements VipPrivilegeListFragment.VipItemProvider, VipBillingHelper.BillingCallback {
    @Bind(R.id.toolbar)
    Toolbar toolbar;
    @Bind(R.id.tab_layout)
    CustomTabLayout tabLayout;
    @Bind(R.id.view_pager)
    VipRtlViewpager viewPager;
    @Bind(R.id.vip_bottom_item_group)
    ViewGroup bottomContainer;
    @Bind(R.id.item_buy_button)
    TextView vipSubscribeButton;
    @Bind(R.id.item_buy_price)
    TextView vipSubscribePrice;
    @Bind(R.id.view_line)
    View topLine;
    private VipStatus vipStatus;
    private VipPrivilegePagerAdapter pagerAdapter;
    private VIPUserInfoView userInfo;
    private ArrayList<VipPrivilegeTab> tabs;
    private int selectedIndex;
    public VipPrivilegeItemListView privilegeList;
    /**
     * Maps each item's getItemName() value to the item; a later item with the same value replaces
     * the earlier one.
     */
    private HashMap<Integer, VipPrivilegeItemView> itemsById = new HashMap<>();
    VipBillingHelper billingHelper = new VipBillingHelper();
    /**
     * True while a user info fetch is in flight; refreshUserInfo skips new fetches until the
     * callback clears it.
     */
    boolean subscriptionLoading = false;

    /**
     * The extra keys must match the ones onCreate reads back, and both views travel as
     * Serializable.
     */
    public static Intent createIntent(Activity activity, VipPrivilegeItemListView privilegeList, int selectedTab, VIPUserInfoView vipUserInfoView) {
        Intent intent = new Intent(activity, VipPrivilegeActivity.class);
        Bundle args = new Bundle();
        args.putSerializable("VipPrivilegeItemListView", privilegeList);
        args.putSerializable("VIPUserInfoView", vipUserInfoView);
        args.putInt("selectedIndex", selectedTab);
        intent.putExtras(args);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_detail_privilege);
        ButterKnife.bind(this);

        // Needed for onLoginEvent; onDestroy unregisters.
        EventBus.getDefault().register(this);

        // 设置Actionbar
        toolbar.setTitle(getString(R.string.liveglobal_vip_header_vipbenefits));
        toolbar.setNavigationIcon(R.drawable.live_actionbar_back);
        toolbar.setNavigationOnClickListener(v -> this.onNavigationClick(v));

        Intent intent = getIntent();
        if (intent != null) {
            userInfo = (VIPUserInfoView) intent.getSerializableExtra("VIPUserInfoView");
            this.selectedIndex = intent.getIntExtra("selectedIndex", 0);
            privilegeList = (VipPrivilegeItemListView) intent.getSerializableExtra("VipPrivilegeItemListView");
            vipStatus = userInfo.getStatus();
        }
        if (privilegeList != null && privilegeList.getVipPrivilegeItemViewList() != null) {
            List<VipPrivilegeItemView> list = privilegeList.getVipPrivilegeItemViewList();
            // Cleared first so the map holds only items from this list.
            itemsById.clear();
            for (VipPrivilegeItemView viewObj : list) {
                itemsById.put(viewObj.getItemName(), viewObj);
            }
        }

        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.setSmoothScrollingEnabled(false);
        tabLayout.setupWithViewPager(viewPager);

        // 设置标签页内容
        if (privilegeList != null && privilegeList.getVipPrivilegeItemViewList() != null) {
            if (tabs == null) {
                tabs = new ArrayList<>();
            }
            tabs.clear();
            List<VipPrivilegeItemView> items = privilegeList.getVipPrivilegeItemViewList();
            int len = items.size();
            for (int i = 0; i < len; i++) {
                // Under right-to-left layout the tabs are filled in reverse, so items A, B, C
                // become tabs C, B, A. Each tab's index takes the item's getItemName() value, and
                // its title stays empty.
                if (ViewLayoutUtils.isViewRtl(tabLayout)) {
                    tabs.add(i, new VipPrivilegeTab(items.get(len - 1 - i).getItemName(), "", (byte) 0));
                } else {
                    tabs.add(i, new VipPrivilegeTab(items.get(i).getItemName(), "", (byte) 0));
                }
            }

            // A new adapter receives the tab list by reference; an existing one is only told to
            // reload.
            if (pagerAdapter == null) {
                pagerAdapter = new VipPrivilegePagerAdapter(getSupportFragmentManager());
                pagerAdapter.tabs = tabs;
            } else {
                pagerAdapter.notifyDataSetChanged();
            }
            viewPager.setAdapter(pagerAdapter);
            viewPager.setCurrentItem(selectedIndex);
        }

        // Runs after the adapter is attached because it walks the tabs the TabLayout currently
        // holds.
        setupTabIcons();

        updateSubscribeButton(userInfo);
        // refreshUserInfo fetches nothing until billingHelper.setupSucceeded is true.
        billingHelper.setup(this, this);
    }

    private void onNavigationClick(View v) {
        onBackPressed();
    }

    @Override
    public void onStart() {
        super.onStart();
        // A page view is tracked only when the process is not in the background.
        if (!LineCastApp.getProcessLifecycle().isInBackground()) {
            LineCastApp.getEventTracker().logPage("VipDetailPage");
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Attaches the mini player to the window's content root each time the activity resumes.
        LineCastApp.getInstance().getPipPlayer().showMiniPlayer((ViewGroup) findViewById(android.R.id.content));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the billing helper and ends the EventBus registration made in onCreate.
        billingHelper.dispose();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Holds one tab's index and title for the tab list given to the pager adapter.
     */
    public final class VipPrivilegeTab {
        public int index;
        public String title;

        /**
         * The byte argument is unused; this constructor just forwards to the private one.
         */
        VipPrivilegeTab(int index, String title, byte b) {
            this(index, title);
        }

        private VipPrivilegeTab(int index, String title) {
            this.index = index;
            this.title = title;
        }
    }

    /**
     * Replaces each tab's view with an inflated custom layout. The icon comes from the item at the
     * same position in the benefit list, and an icon resource of 0 falls back to the default tab
     * drawable.
     */
    private void setupTabIcons() {
        for (int i = 0; i < this.tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            View tabView = LayoutInflater.from(this).inflate(R.layout.tab_text_vip_privilege_custom, null);
            final ImageView imageView = (ImageView) tabView.findViewById(R.id.tab_icon);
            View bottomLine = tabView.findViewById(R.id.bottom_line);
            int resource = privilegeList.getVipPrivilegeItemViewList().get(i).getItemTabIcon();
            if (resource != 0) {
                imageView.setImageResource(resource);
            } else {
                imageView.setImageResource(R.drawable.vip_privilege_default_tab);
            }

            tab.setCustomView(tabView);
        }
    }

    private void updateSubscribeButton(VIPUserInfoView vipUserInfoView) {
        if (vipUserInfoView == null)
            return;

        // Only the first subscription product drives the bar; with no product, the whole bottom
        // container is hidden.
        List<SubscriptionProductView> products = vipUserInfoView.getSubscriptionProductViews();
        SubscriptionProductView firstProduct = products != null && !products.isEmpty()
                ? products.get(0) : null;
        if (firstProduct == null) {
            bottomContainer.setVisibility(View.GONE);
            return;
        }
        bottomContainer.setVisibility(View.VISIBLE);

        // The billing helper's price is preferred. When it has none, a dollar sign is prefixed to
        // getDefaultPrice, so a price per period of 500 shows as "$500".
        String price = billingHelper.getPrice(firstProduct.getProductId());
        if (TextUtils.isEmpty(price)) {
            price = "$" + getDefaultPrice();
        }
        // A positive free-trial day count switches both texts to the free-trial wording. Otherwise
        // the button reads purchase for a first subscription and renew for later ones.
        if (firstProduct.getFreeTrialDay() > 0) {
            vipSubscribeButton.setText(R.string.liveglobal_vip_button_startfreetrial);
            vipSubscribePrice.setText(getString(R.string.liveglobal_vip_desc_membershippricepostfreetrial, price));
        } else {
            vipSubscribeButton.setText(
                    vipUserInfoView.getFirstSubscribe()
                            ? R.string.liveglobal_vip_button_purchasemembership
                            : R.string.liveglobal_vip_button_renewvipmembership);
            vipSubscribePrice.setText(getString(R.string.liveglobal_vip_desc_membershipprice, price));
        }
    }

    @Override
    public final VipPrivilegeItemView getItem(int itemId) {
        // Returns null when no item has this id.
        return itemsById.get(itemId);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results whose request code equals Config.PURCHASE_TIMEOUT_MS are logged and passed
        // to the billing helper.
        if (requestCode == Config.PURCHASE_TIMEOUT_MS) {
            Logger.debug(String.valueOf(data));
            billingHelper.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Subscribe
    public void onLoginEvent(LoginEvent loginEvent) {
        // Failed logins change nothing; a successful one refetches the user info.
        if (!loginEvent.isLoginSuccess()) {
            return;
        }

        refreshUserInfo();
    }

    private String getDefaultPrice() {
        // Falls back to "350" when there is no user info, no product list, an empty list or a null
        // first product; otherwise it uses the first product's price per period. It reads the
        // userInfo field, not the view passed to updateSubscribeButton.
        return userInfo == null || userInfo.getSubscriptionProductViews() == null
            || userInfo.getSubscriptionProductViews().size() == 0 ? "350" : userInfo.getSubscriptionProductViews().get(0) == null ? "350" :
            String.valueOf(userInfo.getSubscriptionProductViews().get(0).getPricePerPeriod());
    }

    private void refreshUserInfo() {
        // Skips the call while a fetch is running or before billing setup has succeeded.
        if (subscriptionLoading || !billingHelper.setupSucceeded)
            return;

        subscriptionLoading = true;
        VipService.fetchUserInfo(new SingleSubscriber() {
            @Override
            public final void onError(Throwable throwable) {
                // Clearing the flag on both outcomes lets a later event start a new fetch.
                subscriptionLoading = false;
            }

            @Override
            public final void onSuccess(Object o) {
                ResultContainer resultContainer = (ResultContainer) o;
                subscriptionLoading = false;
                // An empty response leaves the current userInfo and bar as they are.
                if (resultContainer == null || resultContainer.getResult() == null) {
                    return;
                }
                userInfo = (VIPUserInfoView) resultContainer.getResult();
                updateSubscribeButton(userInfo);
            }
        });
    }

    @OnClick(R.id.buyContainer)
    protected void requestSubscribe() {
        // Passes the latest user info, which refreshUserInfo may have replaced since onCreate.
        billingHelper.requestSubscribe(this, userInfo);
    }

    @Override
    public final void onSetupFinished(boolean subscriptionsSupported) {
    }

    @Override
    public final void onPurchaseSucceeded() {
        refreshUserInfo();
        // The fetch started just above is asynchronous. The bar is first redrawn from a locally
        // built VIPUserInfoView, then drawn again from server data if that fetch succeeds.
        updateSubscribeButton(new VIPUserInfoView(null, null, null, null, null, null, 0, false, null, 0, true));
        UiUtil.askOk((Context) this, getString(R.string.liveglobal_vip_popupdesc_newvipmember), (String) null, (Runnable) null);
    }

    @Override
    public final void onPurchaseFailed() {
        // Failed purchases only show an OK dialog, and nothing is refetched.
        UiUtil.askOk((Context) this, getString(R.string.preview_error_cms_certification), (String) null, (Runnable) null);
    }
}
