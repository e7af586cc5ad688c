/*
 * Shows the VIP membership page: a ViewPager2 of eight benefit cards with an "n/total" counter,
 * and a bottom purchase area whose labels and price come from fetched user info and the billing
 * helper. onCreate builds the cards and starts VipBillingHelper setup. Data loads only once setup
 * succeeds, through onSetupFinished, and loads again on resume, reload, successful login and
 * successful purchase. loadData fetches VIPUserInfoView through VipService, keeps it in
 * vipUserInfo and switches LoadingViewChanger between progress, content and error. Card clicks
 * arrive as events on a private EventBus that the cards share, and they open VipPrivilegeActivity
 * with the full benefit list.
 */
package com.linecorp.linecast.ui.userpage.vip

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.viewpager2.widget.ViewPager2
import butterknife.Bind
import butterknife.ButterKnife
import butterknife.OnClick
import com.linecorp.linecast.LineCastApp
import com.linecorp.linecast.apiclient.p7model.ResultContainer
import com.linecorp.linecast.ui.common.pager.Viewpager2CircleIndicator
import com.linecorp.linecast.apiclient.p7model.VIPUserInfoView
import com.linecorp.linecast.apiclient.p7model.VipPrivilegeItemListView
import com.linecorp.linecast.apiclient.p7model.VipPrivilegeItemView
import com.linecorp.linecast.apiservice.VipService
import com.linecorp.linecast.events.LoginEvent
import com.linecorp.linecast.logging.Logger
import com.linecorp.linecast.network.error.ErrorMapper
import com.linecorp.linecast.ui.common.LoadingViewChanger
import com.linecorp.linecast.ui.common.UiUtil
import com.linecorp.linecast.ui.common.listing.itemview.VipPrivilegeItem
import com.linecorp.linecast.ui.common.listing.ItemView
import com.linecorp.linecast.ui.common.listing.ListingAdapter2
import com.linecorp.linecast.widget.ErrorView
import com.linecorp.live.R
import jp.quatenex.common.android.billing.Config
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import rx.SingleSubscriber
import java.util.Locale

class VipSubscriptionActivity : AppCompatActivity(), VipBillingHelper.BillingCallback, ErrorView.ReloadListener {
    @Bind(R.id.main_content) @JvmField var mainContainer: ViewGroup? = null
    @Bind(R.id.vip_bottom_item_group) @JvmField var bottomContainer: ViewGroup? = null
    @Bind(R.id.item_buy_button) @JvmField var vipSubscribeView: TextView? = null
    @Bind(R.id.item_buy_price) @JvmField var vipSubscribePrice: TextView? = null
    @Bind(R.id.toolbar) @JvmField var toolbar: Toolbar? = null
    @Bind(R.id.view_line) @JvmField var topLine: View? = null
    @Bind(R.id.view_pager) @JvmField var viewPager2: ViewPager2? = null
    @Bind(R.id.vip_indicator_text) @JvmField var vipIndicatorText: TextView? = null
    @Bind(R.id.vip_indicator) @JvmField var vipIndicator: Viewpager2CircleIndicator? = null

    /**
     * Adapter rows are built once in onCreate, one VipPrivilegeItem per entry in privilegeItems;
     * their count is the total shown in the page counter.
     */
    private var items = arrayListOf<ItemView<*>>()
    private var itemAdapter = ListingAdapter2()
    private lateinit var eventBus: EventBus
    private var loadingViewChanger: LoadingViewChanger? = null
    /**
     * Benefit definitions are set in onCreate and handed whole to VipPrivilegeActivity when a card
     * is clicked.
     */
    private var privilegeItems: java.util.ArrayList<VipPrivilegeItemView>? = null
    /**
     * Holds the last fetched user info; it stays null until a fetch succeeds, and card clicks are
     * ignored while it is null.
     */
    private var vipUserInfo: VIPUserInfoView? = null
    /**
     * True while a fetch is running, so overlapping loadData calls return early; both the success
     * and error callbacks reset it.
     */
    private var loadingData = false

    /**
     * Setup starts at the end of onCreate and reports back through onSetupFinished; its
     * setupSucceeded flag gates loadData.
     */
    var subscriptionManager = VipBillingHelper()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_vip_page)
        ButterKnife.bind(this)
        // The private bus is passed to every card so their click events reach onVipPrivilegeEvent.
        // The default bus is registered as well, and both are unregistered in onDestroy.
        eventBus = EventBus()
        eventBus.register(this)
        EventBus.getDefault().register(this)

        toolbar!!.setTitle(getString(R.string.liveglobal_vip_desc_vip))
        toolbar!!.setNavigationIcon(R.drawable.live_actionbar_back)
        toolbar!!.setNavigationOnClickListener { v -> onNavigationClick(v) }
        val images = VipBenefitImages
        // Eight benefit entries in page order. The trailing lists are built with toIdList; some
        // mix drawable and string ids and some hold 0, and all values are passed through as given.
        privilegeItems = arrayListOf(
            VipPrivilegeItemView(
                R.string.liveglobal_vipbenefits_header_freecoins,
                R.string.liveglobal_vipbenefits_desc_freecoins,
                R.drawable.vip_img_benefitdetail_01,
                R.drawable.vip_benefits_img_benefitdetail_01,
                null,
                images.toIdList(R.drawable.vip_benefits_01_freecoins),
                images.toIdList(R.drawable.vip_benefits_01_freecoins_ar),
                images.toIdList(0, R.string.liveglobal_vipbenefits_desc_coindistributiondisclaimer)
            ),
            VipPrivilegeItemView(
                R.string.liveglobal_vipbenefits_header_discountoncoins,
                R.string.liveglobal_vipbenefits_desc_discountoncoins,
                R.drawable.vip_img_benefitdetail_02,
                R.drawable.vip_benefits_img_benefitdetail_02,
                null,
                images.toIdList(R.drawable.vip_benefits_02_coinsdiscount),
                images.toIdList(R.drawable.vip_benefits_02_coinsdiscount_ar),
                images.toIdList(R.string.liveglobal_vipbenefits_desc_explanationoncoindiscounts, R.string.liveglobal_vipbenefits_desc_unabletousevipdiscountinsomeevents)
            ),
            VipPrivilegeItemView(
                R.string.liveglobal_vip_button_vipcheckin,
                R.string.liveglobal_vipbenefits_desc_vipcheckin,
                R.drawable.vip_img_benefitdetail_03,
                R.drawable.vip_privilege_checkin_tab,
                null,
                images.toIdList(R.drawable.vip_privilege_checkin_detail)
            ),
            VipPrivilegeItemView(
                R.string.liveglobal_vip_button_vipgrandentrance,
                R.string.liveglobal_vipbenefits_desc_vipgrandentrance,
                R.drawable.vip_img_benefitdetail_04,
                R.drawable.vip_privilege_entrance_tab,
                "vip_entrance_preview_detail.png",
                images.toIdList(0)
            ),
            VipPrivilegeItemView(
                R.string.liveglobal_vipbenefits_header_vipframes,
                R.string.liveglobal_vipbenefits_desc_vipframes,
                R.drawable.vip_img_benefitdetail_05,
                R.drawable.vip_privilege_profile_tab,
                "vip_frame_preview_detail.png",
                images.toIdList(R.drawable.vip_privilege_guestcall_detail)
            ),
            VipPrivilegeItemView(
                R.string.liveglobal_vipbenefits_header_vipchateffects,
                R.string.liveglobal_vipbenefits_desc_vipchateffects,
                R.drawable.vip_img_benefitdetail_06,
                R.drawable.vip_privilege_flying_tab,
                null,
                images.toIdList(R.drawable.vip_benefits_06_vipchats_01, R.drawable.vip_benefits_06_vipchats_02)
            ),
            VipPrivilegeItemView(
                R.string.liveglobal_vipbenefits_header_vipbadges,
                R.string.liveglobal_vipbenefits_desc_vipbadges,
                R.drawable.vip_img_benefitdetail_07,
                R.drawable.vip_privilege_chat_badge_tab,
                null,
                images.toIdList(R.drawable.vip_privilege_status_first_detail, R.drawable.vip_privilege_status_last_detail)
            ),
            VipPrivilegeItemView(
                R.string.liveglobal_vip_button_vipgifts,
                R.string.liveglobal_vipbenefits_desc_vipgifts,
                R.drawable.vip_img_benefitdetail_08,
                R.drawable.vip_privilege_only_tab,
                null,
                images.toIdList(R.drawable.vip_privilege_gift_detail)
            )
        )
        val vipPrivilegeItemList = privilegeItems!!
        for (vipPrivilegeItem in vipPrivilegeItemList) {
            val item = VipPrivilegeItem(vipPrivilegeItem, eventBus)
            items.add(item)
        }

        // Locale.ENGLISH keeps the counter in ASCII digits whatever the device locale; with the
        // eight entries above, the first page reads 1/8.
        vipIndicatorText!!.text = String.format(Locale.ENGLISH, "%d/%d", 1, items.size)
        itemAdapter.setItems(items)
        viewPager2!!.adapter = itemAdapter
        vipIndicator!!.setViewPager(viewPager2!!)
        viewPager2!!.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Positions are zero-based, so position 2 shows 3/8.
                val indexString = String.format(Locale.ENGLISH, "%d/%d", position + 1, items.size)
                vipIndicatorText!!.text = indexString
            }
        })

        // Binds the progress, content and error states to the root layout and main content,
        // passing this activity, which implements the reload callback. Progress then shows until
        // setup and the first fetch finish.
        if (loadingViewChanger == null) {
            loadingViewChanger = LoadingViewChanger()
            loadingViewChanger!!.bindViews(findViewById(R.id.root_layout), findViewById(R.id.main_content), this)
        }
        loadingViewChanger!!.showProgress()
        // The setup result arrives in onSetupFinished; until setup succeeds, loadData returns
        // early.
        subscriptionManager.setup(this, this)
    }

    private fun onNavigationClick(v: View) {
        onBackPressed()
    }

    override fun onStart() {
        super.onStart()
        // The page view is logged only when the app process is not in the background.
        if (!LineCastApp.getProcessLifecycle().isInBackground) {
            LineCastApp.getEventTracker().logPage("VipPage")
        }
    }

    override fun onResume() {
        super.onResume()
        // Shows the mini player over the content view each time the page resumes, then refetches
        // user info.
        LineCastApp.getInstance().pipPlayer.showMiniPlayer(findViewById<ViewGroup>(android.R.id.content))
        loadData()
    }

    override fun onDestroy() {
        super.onDestroy()
        // loadingViewChanger is always created in onCreate, so the non-null assertion holds here.
        loadingViewChanger!!.release()
        subscriptionManager.dispose()
        eventBus.unregister(this)
        EventBus.getDefault().unregister(this)
    }

    override fun onClickReloadButton() {
        loadData()
    }

    /**
     * Hides the buy area when there is no first subscription product; otherwise shows it and sets
     * the button and price texts.
     */
    private fun updateSubscriptionViews(userInfo: VIPUserInfoView?) {
        if (userInfo == null) return

        // Only the first product is used; a null or empty list yields null.
        val subscriptionProduct = userInfo.subscriptionProductViews
            ?.takeIf { it.isNotEmpty() }
            ?.get(0)

        if (subscriptionProduct == null) {
            bottomContainer!!.visibility = View.GONE
            return
        }

        // The view_line inside the bottom area is hidden when it exists.
        bottomContainer!!.findViewById<View>(R.id.view_line)?.visibility = View.GONE
        bottomContainer!!.visibility = View.VISIBLE

        // The price text comes from the billing helper. When it is empty, the text falls back to
        // "$" followed by pricePerPeriod of the first product in the vipUserInfo field (not the
        // argument), or "350" if there is none. For example, pricePerPeriod 500 gives "$500".
        var price = subscriptionManager.getPrice(subscriptionProduct.productId)
        if (TextUtils.isEmpty(price)) {
            var pricePerPeriod = "350"
            val productViews = vipUserInfo?.subscriptionProductViews
            if (productViews != null && productViews.size != 0) {
                val subscriptionProductView = vipUserInfo!!.subscriptionProductViews!![0]
                if (subscriptionProductView != null) {
                    pricePerPeriod = subscriptionProductView.pricePerPeriod.toString()
                }
            }

            price = StringBuilder().append("$").append(pricePerPeriod).toString()
        }

        // A positive trial day count selects the free-trial button and the post-trial price text;
        // otherwise firstSubscribe picks purchase or renew wording.
        if (subscriptionProduct.freeTrialDay > 0) {
            vipSubscribeView!!.setText(R.string.liveglobal_vip_button_startfreetrial)
            vipSubscribePrice!!.text = getString(R.string.liveglobal_vip_desc_membershippricepostfreetrial, price)
        } else {
            vipSubscribeView!!.setText(if (userInfo.firstSubscribe!!) R.string.liveglobal_vip_button_purchasemembership else R.string.liveglobal_vip_button_renewvipmembership)
            vipSubscribePrice!!.text = getString(R.string.liveglobal_vip_desc_membershipprice, price)
        }
    }

    private fun loadData() {
        // Skips the fetch while one is already running or before billing setup has succeeded, and
        // logs the skip.
        if (loadingData || !subscriptionManager.setupSucceeded) {
            Logger.log("VipSubscriptionActivity", "loadData isLoadingData || !vipSubscriptionManager.isAvailable()")
            return
        } else {
            loadingData = true
        }

        loadingViewChanger!!.showProgress()
        VipService.fetchUserInfo(object : SingleSubscriber<ResultContainer<VIPUserInfoView>>() {
            // Progress is hidden and the flag reset before the result is checked; content is shown
            // and the pager refreshed only when a result is present.
            override fun onSuccess(response: ResultContainer<VIPUserInfoView>?) {
                val container = response
                loadingViewChanger!!.hideProgress()
                loadingData = false
                if (container != null && container.result != null) {
                    vipUserInfo = container.result as VIPUserInfoView
                    updateSubscriptionViews(vipUserInfo)
                    loadingViewChanger!!.showContent()
                    if (privilegeItems != null && !(privilegeItems as java.util.ArrayList<VipPrivilegeItemView>).isEmpty()) {
                        itemAdapter.notifyDataSetChanged()
                    }

                }
            }

            // Resets the flag and shows an icon and message mapped from the throwable, with the
            // common reload label.
            override fun onError(error: Throwable) {
                loadingData = false
                loadingViewChanger!!.showError(
                    ErrorMapper.iconForError(error),
                    ErrorMapper.messageForError(error),
                    R.string.common_reload
                )
            }
        })
    }

    @Subscribe
    fun onVipPrivilegeEvent(event: VipPrivilegeItem.VipItemClickEvent) {
        // Opens the detail screen at the clicked card's position with the whole benefit list;
        // clicks that arrive before user info has loaded are dropped.
        if (vipUserInfo == null) return
        startActivity(VipPrivilegeActivity.createIntent(this, VipPrivilegeItemListView(privilegeItems), event.itemPosition, vipUserInfo!!))
    }

    @Subscribe
    fun onLoginEvent(event: LoginEvent) {
        // Only a successful login triggers a refetch.
        if (!event.isLoginSuccess) return
        loadData()
    }

    @OnClick(R.id.buyContainer)
    fun requestSubscribe() {
        // vipUserInfo is passed as it is and may still be null if no fetch has succeeded.
        subscriptionManager.requestSubscribe(this, vipUserInfo)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only results with this request code are forwarded to the billing helper.
        if (requestCode == Config.PURCHASE_TIMEOUT_MS) {
            Logger.print(data.toString())
            subscriptionManager.handleActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onSetupFinished(success: Boolean) {
        loadingViewChanger!!.hideProgress()
        // A setup failure closes the page; success triggers the first fetch.
        if (success) {
            loadData()
        } else {
            finish()
        }
    }

    override fun onPurchaseFailed() {
        UiUtil.askOk(this, getString(R.string.preview_error_cms_certification), null, null)
    }

    override fun onPurchaseSucceeded() {
        // Starts a refetch, then updates the buy area at once from a locally built
        // VIPUserInfoView; the fetched info replaces it later through onSuccess.
        loadData()
        updateSubscriptionViews(VIPUserInfoView(null, null, null, null, null, null, 0, false, null, 0, true))
        UiUtil.askOk(this, getString(R.string.liveglobal_vip_popupdesc_newvipmember), null, null)
    }

    companion object {
        @JvmStatic
        fun createIntent(context: Context): Intent {
            return Intent(context, VipSubscriptionActivity::class.java)
        }
    }
}
