/*
 * Shows the VIP membership page: a grid holding a header image and eleven privilege cards, plus a
 * bottom bar that offers the subscription with its price. onCreate builds the fixed privilege list
 * and the grid, shows a progress view and starts billing setup. VipSubscriptionBilling then
 * reports back through onSetupFinished, onSuccess and onFailure. loadData fetches the user's VIP
 * info from VipService, but only once billing is available and no fetch is running; it keeps the
 * result in userInfo, fills the bottom bar and rewrites the complimentary flying message card with
 * the server count. Card taps arrive as events on a private EventBus and open
 * VipPrivilegeActivity, and login events trigger a reload.
 */
package com.linecorp.linecast.ui.userpage.vip;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiclient.p7model.SubscriptionProductView;
import com.linecorp.linecast.apiclient.p7model.VIPUserInfoView;
import com.linecorp.linecast.apiclient.p7model.VipPrivilegeItemListView;
import com.linecorp.linecast.apiclient.p7model.VipPrivilegeItemView;
import com.linecorp.linecast.apiclient.p7model.enums.VipStatus;
import com.linecorp.linecast.apiservice.VipService;
import com.linecorp.linecast.log.AppLogger;
import com.linecorp.linecast.ui.common.DialogHelper;
import com.linecorp.linecast.ui.common.LoadingViewChanger;
import com.linecorp.linecast.ui.common.listing.ListAdapter;
import com.linecorp.linecast.ui.common.listing.ListItem;
import com.linecorp.linecast.ui.common.listing.itemview.VipPageLargeItem;
import com.linecorp.linecast.ui.common.listing.itemview.VipPrivilegeItem;
import com.linecorp.linecast.util.DisplayUtils;
import com.linecorp.linecast.widget.ErrorView;
import com.linecorp.live.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.SingleSubscriber;

import com.linecorp.linecast.event.account.LoginEvent;
import com.linecorp.linecast.network.error.ErrorMessages;

import jp.quatenex.common.android.billing.purchase.PurchaseRequest;

public class VipSubscriptionActivity extends AppCompatActivity implements VipSubscriptionBilling.SubscriptionCallback, ErrorView.ErrorRetryListener {

    /**
     * Last VIP info returned by a successful fetch. It stays null until then, and while it is
     * null, privilege taps are ignored and getPriceText falls back to its fixed literal.
     */
    private VIPUserInfoView userInfo;

    public static Intent createIntent(Context context) {
        return new Intent(context, VipSubscriptionActivity.class);
    }

    @Bind(R.id.recycler_view) RecyclerView recyclerView;
    @Bind(R.id.recycler_view_container) ImageView recyclerViewContainer;
    @Bind(R.id.vip_bottom_item_group) ViewGroup bottomContainer;
    @Bind(R.id.main_content) ViewGroup mainContainer;
    @Bind(R.id.toolbar) Toolbar toolbar;
    @Bind(R.id.item_buy_button) TextView vipSubscribeView;
    @Bind(R.id.item_buy_price) TextView vipSubscribePrice;
    @Bind(R.id.view_line) View topLine;

    ListAdapter adapter = new ListAdapter();

    /**
     * Holds the eleven built-in privileges. Each entry's list index matches the index passed as
     * its third constructor argument, and that index is what click events report back as a
     * position.
     */
    private ArrayList<VipPrivilegeItemView> privilegeItems;

    private LoadingViewChanger loadingViewChanger;
    /**
     * The adapter's rows: one VipPageLargeItem header followed by one VipPrivilegeItem per
     * privilege. Rows are only appended, so bindPrivilegeItems must run only once, as it does in
     * onCreate.
     */
    private ArrayList<ListItem> listItems = new ArrayList<>();
    /**
     * True while a fetch is in flight. Both fetch callbacks reset it, so the flag is what keeps
     * onResume, login and retry from starting overlapping fetches.
     */
    private boolean isLoading = false;
    private VipStatus status = VipStatus.INACTIVE;
    VipSubscriptionBilling subscriptionManager;
    @NonNull
    private EventBus eventBus;
    private VipPrivilegeItemListView privilegeList;

    /**
     * The billing helper is created with the activity, so it exists before onCreate calls
     * setupBilling and before onDestroy releases it.
     */
    public VipSubscriptionActivity() {
        subscriptionManager = new VipSubscriptionBilling();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_vip_page);
        // Views must be bound before the toolbar, the recycler and the loading views are touched
        // below.
        ButterKnife.bind(this);
        // A private bus that is handed to every VipPrivilegeItem, so card clicks reach
        // onVipPrivilegeEvent without going through the app-wide bus. The activity is also
        // registered on the default bus, and both registrations are undone in onDestroy.
        eventBus = new EventBus();
        eventBus.register(this);

        EventBus.getDefault().register(this);

        toolbar.setTitle(getString(R.string.liveglobal_vip_desc_vip));
        toolbar.setNavigationIcon(R.drawable.live_actionbar_back);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        privilegeItems = new ArrayList<VipPrivilegeItemView>();
        // Entries 0 and 1 pass a png file name and a list holding 0 in place of a detail drawable.
        // The other entries pass null for the name and their own detail drawables.
        privilegeItems.add(0, new VipPrivilegeItemView(getString(R.string.liveglobal_vip_button_vipgrandentrance)
                , getString(R.string.liveglobal_vipbenefits_desc_vipgrandentrance), 0, R.drawable.vip_privilege_entrance, R.drawable.vip_privilege_entrance_tab, "vip_entrance_preview_detail.png", createResourceList(0)));
        privilegeItems.add(1, new VipPrivilegeItemView(getString(R.string.liveglobal_vip_button_vipprofileframes)
                , getString(R.string.liveglobal_vipbenefits_desc_vipprofileframes), 1, R.drawable.vip_privilege_frofile, R.drawable.vip_privilege_profile_tab, "vip_frame_preview_detail.png", createResourceList(0)));
        privilegeItems.add(2, new VipPrivilegeItemView(getString(R.string.liveglobal_vip_button_vipchatcolor)
                , getString(R.string.liveglobal_vipbenefits_desc_vipchatcolor), 2, R.drawable.vip_privilege_chat, R.drawable.vip_privilege_chat_tab, null, createResourceList(R.drawable.vip_privilege_chat_detail)));
        privilegeItems.add(3, new VipPrivilegeItemView(getString(R.string.liveglobal_vip_button_vipflyingmessage)
                , getString(R.string.liveglobal_vipbenefits_desc_vipflyingmessage), 3, R.drawable.vip_privilege_flying, R.drawable.vip_privilege_flying_tab, null, createResourceList(R.drawable.vip_privilege_flying_detail)));
        // The "5" here is only the first label. loadData replaces it with the count from the
        // server once user info arrives.
        privilegeItems.add(4, new VipPrivilegeItemView(getString(R.string.liveglobal_vip_button_complimentaryflyingmessages, "5")
                , getString(R.string.liveglobal_vipbenefits_desc_complimentaryflyingmessages, "5"), 4, R.drawable.vip_privilege_free_flying, R.drawable.vip_privilege_free_flying_tab, null, createResourceList(R.drawable.vip_privilege_free_flying_detail)));
        privilegeItems.add(5, new VipPrivilegeItemView(getString(R.string.liveglobal_vip_button_vipguestframe)
                , getString(R.string.liveglobal_vipbenefits_desc_vipguestframe), 5, R.drawable.vip_privilege_guestcall, R.drawable.vip_privilege_guestcall_tab, null, createResourceList(R.drawable.vip_privilege_guestcall_detail)));
        privilegeItems.add(6, new VipPrivilegeItemView(getString(R.string.liveglobal_vip_button_viplist)
                , getString(R.string.liveglobal_vipbenefits_desc_viplist), 6, R.drawable.vip_privilege_joinlist, R.drawable.vip_privilege_joinlist_tab, null, createResourceList(R.drawable.vip_privilege_joinlist_detail)));
        privilegeItems.add(7, new VipPrivilegeItemView(getString(R.string.liveglobal_vip_button_vipgifts)
                , getString(R.string.liveglobal_vipbenefits_desc_vipgifts), 7, R.drawable.vip_privilege_only, R.drawable.vip_privilege_only_tab, null, createResourceList(R.drawable.vip_privilege_gift_detail)));
        privilegeItems.add(8, new VipPrivilegeItemView(getString(R.string.liveglobal_vip_button_vipcheckin)
                , getString(R.string.liveglobal_vipbenefits_desc_vipcheckin), 8, R.drawable.vip_privilege_checkin, R.drawable.vip_privilege_checkin_tab, null, createResourceList(R.drawable.vip_privilege_checkin_detail)));
        // The badge privilege is the only entry with two detail images, so its list is built by
        // hand instead of through createResourceList.
        ArrayList<Integer> statusDetails = new ArrayList<>();
        statusDetails.add(R.drawable.vip_privilege_status_first_detail);
        statusDetails.add(R.drawable.vip_privilege_status_last_detail);
        privilegeItems.add(9, new VipPrivilegeItemView(getString(R.string.liveglobal_vip_button_vipbadge)
                , getString(R.string.liveglobal_vipbenefits_desc_vipbadge), 9, R.drawable.vip_privilege_status, R.drawable.vip_privilege_status_tab, null, statusDetails));
        privilegeItems.add(10, new VipPrivilegeItemView(getString(R.string.liveglobal_vip_button_vipchatbadge)
                , getString(R.string.liveglobal_vipbenefits_desc_vipchatbadge), 10, R.drawable.vip_privilege_chat_badge, R.drawable.vip_privilege_chat_badge_tab, null, createResourceList(R.drawable.vip_privilege_chat_badge_detail)));

        privilegeList = new VipPrivilegeItemListView(privilegeItems);

        VipPageGrideLayoutManager layoutManager = new VipPageGrideLayoutManager(this);
        // Privilege cards take one span and every other row takes two, so cards sit in pairs and
        // the header fills a whole row. VipItemDecoration also treats span index 0 and 1 as the
        // only columns.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                ListItem item = adapter.items.get(position);
                if (item instanceof VipPrivilegeItem) return 1;
                return 2;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new VipItemDecoration());
        // Moves the background image up by the list's scroll offset, so the background scrolls
        // together with the content.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The offset is rebuilt on every scroll event from the layout rather than summed
                // from dy. It starts at the top padding.
                int scrollY = layoutManager.getPaddingTop();

                int firstItem = layoutManager.findFirstVisibleItemPosition();
                if (firstItem >= 0 && firstItem < layoutManager.getItemCount()) {
                    // Sums the decorated height and vertical margins of each row above the first
                    // visible one. Views for those positions come from the layout manager's
                    // recycler field, are measured if they have no height yet, and are handed back
                    // afterwards.
                    for (int i = 0; i < firstItem; i++) {
                        View view = layoutManager.recycler.getViewForPosition(i);
                        if (view == null) continue;

                        if (view.getMeasuredHeight() <= 0) {
                            layoutManager.measureChildWithMargins(view, 0, 0);
                        }

                        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();

                        scrollY += lp.topMargin + layoutManager.getDecoratedMeasuredHeight(view) + lp.bottomMargin;

                        layoutManager.recycler.recycleView(view);
                    }
                    // Adds how far the first visible row has moved past its top margin. For
                    // example, with padding 10, one hidden row of height 200, a top margin of 0
                    // and a decorated top of -50, the offset is 10 + 200 + 50 = 260.
                    View firstView = layoutManager.findViewByPosition(firstItem);
                    scrollY += ((RecyclerView.LayoutParams) firstView.getLayoutParams()).topMargin;
                    scrollY -= layoutManager.getDecoratedTop(firstView);
                }

                recyclerViewContainer.setTranslationY(-scrollY);
            }
        });

        // The cards are bound before any fetch, so the grid shows right away, and the fetch later
        // only updates labels and the bottom bar.
        bindPrivilegeItems(privilegeList);
        if (loadingViewChanger == null) {
            loadingViewChanger = new LoadingViewChanger();
            loadingViewChanger.bindWithListener(findViewById(R.id.root_layout), findViewById(R.id.main_content), this);
        }
        // The progress view stays up until onSetupFinished or a fetch callback hides it.
        loadingViewChanger.showProgress();

        // Runs last because its result callback hides the progress view and starts the first
        // fetch.
        subscriptionManager.setupBilling(this, this);

    }

    @Override
    public void onStart() {
        // Attaches the mini player to the content root before the activity becomes visible.
        LineCastApp.getInstance().getPipPlayer().showMiniPlayer((ViewGroup) findViewById(android.R.id.content));
        super.onStart();

        // The screen is tracked only when the process is not marked as in the background.
        if (!LineCastApp.getProcessLifecycle().isInBackground()) {
            LineCastApp.getEventTracker().logPage("VipPage");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes on every resume. Before billing setup has finished, this returns early, and
        // onSetupFinished starts the fetch instead.
        loadData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        loadingViewChanger.unbind();
        subscriptionManager.release();
        eventBus.unregister(this);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Called by the loading view's retry action after a failed fetch.
     */
    @Override
    public void onRefresh() {
        loadData();
    }

    /**
     * Returns a new, modifiable list holding just one resource id.
     */
    private static ArrayList<Integer> createResourceList(int resId) {
        ArrayList<Integer> resources = new ArrayList<>();
        resources.add(resId);
        return resources;
    }

    /**
     * Sets the page backgrounds, then turns the privilege list into adapter rows: one header item
     * and then each privilege wrapped with the private event bus.
     */
    private void bindPrivilegeItems(VipPrivilegeItemListView vipPrivilegeList) {
        recyclerViewContainer.setBackgroundResource(R.drawable.bg_vip_page);
        mainContainer.setBackgroundColor(getResources().getColor(R.color.title_base_bg));
        List<VipPrivilegeItemView> privilegeItemViewList = vipPrivilegeList.getVipPrivilegeItemViewList();
        listItems.add(new VipPageLargeItem("vip_page_embadge.png"));
        for (VipPrivilegeItemView item : privilegeItemViewList)
            listItems.add(new VipPrivilegeItem(item, eventBus));

        adapter.setItems(listItems);
    }

    /**
     * Shows the bottom bar only when the info holds at least one product, and uses the first
     * product. A free trial day count above 0 selects the trial labels; otherwise the renewal
     * labels are used.
     */
    private void bindSubscriptionInfo(VIPUserInfoView userInfo) {
        if (userInfo == null) {
            return;
        }
        SubscriptionProductView product = null;
        ArrayList<SubscriptionProductView> products = userInfo.getSubscriptionProductViews();
        if (products != null && !products.isEmpty()) {
            product = products.get(0);
        }

        if (product == null) {
            bottomContainer.setVisibility(View.GONE);
            return;
        }

        bottomContainer.setVisibility(View.VISIBLE);
        if (product.getFreeTrialDay() > 0) { // the product has free day
            vipSubscribeView.setText(R.string.liveglobal_vip_button_startfreetrial);
            // The price comes from getPriceText, which reads the userInfo field and not the
            // argument. When onSuccess passes a placeholder object, the price still reflects the
            // last fetched info.
            vipSubscribePrice.setText(getString(R.string.liveglobal_vip_desc_membershippricepostfreetrial, getPriceText()));
        } else {
            vipSubscribeView.setText(R.string.liveglobal_vip_button_renewvipmembership);
            vipSubscribePrice.setText(getString(R.string.liveglobal_vip_desc_membershipprice, getPriceText()));
        }
    }

    /**
     * Returns the first product's price per period as text. When there is no info, no product
     * list, an empty list or a null first entry, it returns the same fixed literal instead.
     */
    private String getPriceText() {
        if (userInfo == null
                || userInfo.getSubscriptionProductViews() == null || userInfo.getSubscriptionProductViews().size() == 0) {
            return "350";
        }

        SubscriptionProductView view = userInfo.getSubscriptionProductViews().get(0);
        if (view == null) {
            return "350";
        }
        return String.valueOf(view.getPricePerPeriod());
    }

    private void loadData() {
        // Skips the fetch while another is running or while billing is unavailable. Only a warning
        // is logged, so callers get no signal that the call was skipped.
        if (isLoading || !subscriptionManager.isAvailable) {
            AppLogger.warn("VipPageFragment", "loadData isLoadingData || !vipSubscriptionManager.isAvailable()");
            return;
        }

        isLoading = true;
        loadingViewChanger.showProgress();

        // Results arrive through SingleSubscriber's two b overloads: b(Object) receives the ResultContainer,
        // and b(Throwable) receives a failure.
        VipService.fetchUserInfo(new SingleSubscriber() {
            @Override
            public void onSuccess(Object result) {
                ResultContainer container = (ResultContainer) result;
                // The progress view is hidden and the flag cleared before the null check. An empty
                // result therefore leaves the page without progress or error and keeps the
                // previous userInfo.
                loadingViewChanger.hideProgress();
                isLoading = false;
                if (container == null || container.getResult() == null) {
                    return;
                }

                userInfo = (VIPUserInfoView) container.getResult();
                bindSubscriptionInfo(userInfo);
                loadingViewChanger.showContent();

                if (privilegeItems == null || privilegeItems.size() == 0) {
                    return;
                }

                // Finds the complimentary flying message card by its tab icon and relabels it with
                // the server's count. For example, a count of 10 gives both the name and the
                // description the argument "10" instead of "5".
                for (VipPrivilegeItemView item : privilegeItems) {
                    if (item == null) continue;
                    if (item.getItemTabIcon() == R.drawable.vip_privilege_free_flying_tab) {
                        String freeMessageCount = "5";
                        if (userInfo != null) {
                            freeMessageCount = String.valueOf(userInfo.getFlyingMessagePerPackage());
                        }
                        item.setItemName(getString(R.string.liveglobal_vip_button_complimentaryflyingmessages, freeMessageCount));
                        item.setItemDescription(getString(R.string.liveglobal_vipbenefits_desc_complimentaryflyingmessages, freeMessageCount));
                    }
                }
                // The items are changed in place, so the whole adapter is told to redraw them.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(Throwable e) {
                isLoading = false;
                // Shows an error view with icon and text chosen from the exception and a reload
                // button. The reload button leads back to onRefresh.
                loadingViewChanger.showErrorResource(ErrorMessages.imageResForError(e), ErrorMessages.stringResForError(e), R.string.common_reload);
            }
        });
    }

    /**
     * Fires for taps on privilege cards. It opens the detail screen with the full privilege list,
     * the tapped position and the current user info, and does nothing until the first fetch has
     * succeeded.
     */
    @Subscribe
    public void onVipPrivilegeEvent(VipPrivilegeItem.PrivilegeClickEvent event) {
        if (userInfo == null) return;

        startActivity(VipPrivilegeActivity.createIntent(this, privilegeList, event.position, userInfo));
    }

    /**
     * Reloads only on a login. Logout events are ignored.
     */
    @Subscribe
    public void onLoginEvent(LoginEvent loginEvent) {
        if (!loginEvent.loggedIn) {
            return;
        }
        loadData();
    }

    @OnClick(R.id.buyContainer)
    protected void requestSubscribe() {
        // Hands the current userInfo, which may still be null, to the billing helper to start the
        // purchase flow.
        subscriptionManager.requestSubscribe(this, userInfo);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only results that carry the purchase request code go to the billing helper. Other
        // results stop at the super call.
        if (requestCode == PurchaseRequest.REQUEST_CODE) {
            AppLogger.debug(String.valueOf(data));
            subscriptionManager.handleActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The page cannot work without billing, so a failed setup closes the activity, and a
     * successful one starts the first fetch.
     */
    @Override
    public void onSetupFinished(boolean success) {
        loadingViewChanger.hideProgress();
        if (success) {
            loadData();
        } else {
            finish();
        }
    }

    @Override
    public void onFailure() {
        // After a failed purchase, shows a dialog with a message and no extra action.
        DialogHelper.showDialog(this, getString(R.string.preview_error_cms_certification), (String) null, (Runnable) null);
    }

    @Override
    public void onSuccess() {
        // Starts a refetch, then binds a placeholder info object built from nulls and zeros while
        // the refetch runs. The bar hides when that object yields no product.
        loadData();
        bindSubscriptionInfo(new VIPUserInfoView(null, null, null, null, null, null, 0, false, null, 0));
        DialogHelper.showDialog(this, getString(R.string.liveglobal_vip_popupdesc_newvipmember), (String) null, (Runnable) null);
    }

    /**
     * Gives the header no side insets. Each card gets a 12dp margin on its outer edge, chosen by
     * span index and mirrored for right-to-left layouts, and the last adapter item gets a 45dp
     * bottom margin.
     */
    final class VipItemDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            int margin = DisplayUtils.toPx(12.0F);
            int marginBottom = DisplayUtils.toPx(45.0F);

            ListItem item = adapter.items.get(position);
            if (item instanceof VipPageLargeItem) {
                outRect.left = 0;
                outRect.right = 0;
                return;
            }
            if (item instanceof VipPrivilegeItem) {
                GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) view.getLayoutParams();
                int sIdx = params.getSpanIndex();
                // In a left-to-right layout, span 0 gets a left margin of 12dp and span 1 a right
                // one. A right-to-left layout swaps the sides, so the outer edge always gets the
                // gap.
                if (DisplayUtils.isRtl(VipSubscriptionActivity.this)) {
                    if (sIdx == 0)
                        outRect.right = margin;
                    else
                        outRect.left = margin;
                } else {
                    if (sIdx == 0)
                        outRect.left = margin;
                    else
                        outRect.right = margin;
                }
                if (adapter != null && adapter.getItemCount() == position + 1)
                    outRect.bottom = marginBottom;
            }
        }
    }
}
