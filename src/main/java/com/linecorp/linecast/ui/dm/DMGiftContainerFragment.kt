/*
 * Shows a paged gift picker, a coin balance, and coin, VIP and shop buttons inside the
 * direct-message screen. Gift data comes first from the activity-scoped GiftViewModel, then from
 * the global gift revision updater, and only then from a coroutine launched in the view model's
 * scope. Whatever is found is cached in the view model and laid out in pages of eight. The balance
 * is fetched again on every resume, written to the view model's LiveData and drawn by an observer
 * set up in onCreateView. The isLoading and isInitialized flags in the view model stop fetches
 * from overlapping, and each callback checks that the fragment is alive before it touches views.
 */
package com.linecorp.linecast.ui.dm

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.lifecycle.viewModelScope
import androidx.viewpager2.widget.ViewPager2
import com.linecorp.live.R
import com.linecorp.linecast.LineCastApp
import com.linecorp.linecast.apiclient.p7model.BillingBalance
import com.linecorp.linecast.apiclient.p7model.GiftListView
import com.linecorp.linecast.apiclient.p7model.GiftView
import com.linecorp.linecast.apiclient.p7model.ResultContainer
import com.linecorp.linecast.config2.GlobalConfigManager
import com.linecorp.linecast.config2.RedDotRevisionUpdater
import com.linecorp.linecast.databinding.DmVipBaseBinding
import com.linecorp.linecast.ui.P7BaseFragment
import com.linecorp.linecast.ui.PageNavigator
import com.linecorp.linecast.ui.common.listing.ItemView
import com.linecorp.linecast.ui.common.listing.ListingAdapter2
import com.linecorp.linecast.ui.common.listing.itemview.GiftItemBinder
import com.linecorp.linecast.ui.common.listing.itemview.GiftViewPagerItem
import com.linecorp.linecast.ui.dm.callback.CoinShopClickListener
import com.linecorp.linecast.ui.dm.chatlist.GiftViewModel
import com.linecorp.linecast.ui.userpage.shop.ItemShopFragment
import com.linecorp.linecast.ui.userpage.vip.VipSubscriptionActivity
import com.linecorp.linecast.util.CountFormatter
import com.linecorp.linecast.util.FragmentUtils
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus

class DMGiftContainerFragment : P7BaseFragment(), CoinShopClickListener {

    /**
     * Nullable binding, so every use goes through safe calls and does nothing when it is null.
     */
    var dataBinding: DmVipBaseBinding? = null
    lateinit var giftContainerViewModel: GiftViewModel

    /**
     * Default bus instance handed to every GiftItemBinder that is built in bindData.
     */
    val uiEventBus: EventBus = EventBus.getDefault()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.dm_gift_container_fragment, container, false)
        dataBinding = DataBindingUtil.bind(root)
        // Scoped to the activity, so the cached gift list, the flags and the balance outlive a
        // recreation of this fragment while the activity lives.
        giftContainerViewModel = ViewModelProviders.of(activity!!).get(GiftViewModel::class.java)

        // The binding's click handlers call back into this fragment through CoinShopClickListener.
        dataBinding?.setVipModel(this)

        // A fresh adapter on each view creation leaves itemCount at 0, so bindData rebuilds the
        // pages for the new view from the cached list.
        giftContainerViewModel.viewPagerAdapter = ListingAdapter2()
        // Bound to the view lifecycle, so updates stop once the view is destroyed. A null balance,
        // which includes a fetch that returned no result, is shown as "-".
        giftContainerViewModel.balance.observe(this.viewLifecycleOwner, Observer { balance ->

            if (balance == null) {
                dataBinding?.coinText?.text = "-"
            } else {
                dataBinding?.coinText?.text = CountFormatter.formatCount(balance.total.toLong())
            }
        })

        dataBinding?.viewPager?.adapter = giftContainerViewModel.viewPagerAdapter

        // The first selection, fired when the pager first shows a page, only clears isFirstLoad.
        // Each later selection is logged with its page index, for example "2" for the third page.
        dataBinding?.viewPager?.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(pos: Int) {
                super.onPageSelected(pos)
                if (!giftContainerViewModel.isFirstLoad) {
                    LineCastApp.getEventTracker().logActionWithTarget("MessagePage", "Gift_Swipe", pos.toString())
                } else {
                    giftContainerViewModel.isFirstLoad = false
                }
            }
        })

        // Attached after the adapter is set, so the indicator can read the pager's pages.
        dataBinding?.indicator?.setViewPager(dataBinding?.viewPager)


        loadGiftData()

        return root
    }

    override fun onResume() {
        super.onResume()
        // The balance and the shop badge are checked again each time the fragment returns to the
        // foreground.
        unpateReddotAndCoinItem()
    }

    fun unpateReddotAndCoinItem() {
        loadBalanceCoin()
        updateItemShopRedDotVisibility()
    }

    private fun updateItemShopRedDotVisibility() {
        val config = GlobalConfigManager.getInstance()
        // The badge stays visible until saveRedDot in onClickShopBtn records the item shop
        // revision as seen.
        if (config.revisionUpdator.redDotRevisionUpdator.hasChanged(RedDotRevisionUpdater.RedDotType.itemshop)) {
            dataBinding?.badgeView?.visibility = View.VISIBLE
        } else {
            dataBinding?.badgeView?.visibility = View.GONE
        }
    }

    /**
     * Lookup order is view model cache, then the revision updater's data, then a network fetch.
     * The first source with data wins and returns early.
     */
    fun loadGiftData() {
        var giftList = giftContainerViewModel.giftList
        if (giftList != null) {
            bindData(giftList.giftItems)
            return
        }

        val config = GlobalConfigManager.getInstance()
        val updator = config.revisionUpdator.giftRevisionUpdator


        giftList = updator.data
        if (giftList != null) {
            // Copied into the view model so later calls stop at the first check.
            giftContainerViewModel.giftList = giftList
            bindData(giftList.giftItems)
            return
        }

        // This guard keeps a second fetch from starting while one is running. The flag is cleared
        // when the fetch ends, whether or not the fragment is still alive.
        if (giftContainerViewModel.isLoading) {
            return
        }

        // Set before the launch so that a second call made while the fetch runs returns at the
        // guard above.
        giftContainerViewModel.isLoading = true
        updateLoadingView(true)

        // If the fetch fails or returns a null result, giftList stays null and the next call to
        // loadGiftData tries again. isLoading is cleared even when the fragment is gone, so a
        // later fragment can load.
        val onGiftListLoaded: (Result<ResultContainer<GiftListView>?>) -> Unit = {
            if (FragmentUtils.isAlive(this)) {
                if (it.isSuccess) {
                    val loaded = it.getOrNull()?.result
                    if (loaded != null) {
                        giftContainerViewModel.giftList = loaded
                        bindData(loaded.giftItems)
                    }
                }
                updateLoadingView(false)
            }
            giftContainerViewModel.isLoading = false
        }
        // The loader object is the coroutine block and hands its Result to the callback above.
        giftContainerViewModel.viewModelScope.launch(block = GiftViewModel.GiftListLoader(onGiftListLoaded))

    }

    fun loadBalanceCoin() {
        // isInitialized works as an in-flight flag: it is set before the launch and cleared in the
        // callback, so a resume during a fetch does not start another one.
        if (giftContainerViewModel.isInitialized) {
            return
        }
        giftContainerViewModel.isInitialized = true

        val onBalanceLoaded: (Result<ResultContainer<BillingBalance>?>) -> Unit = {
            if (FragmentUtils.isAlive(this)) {
                if (it.isSuccess) {
                    // A success with no result sets the balance to null, and the observer shows
                    // "-".
                    giftContainerViewModel.balance.value = it.getOrNull()?.result
                }
            }
            giftContainerViewModel.isInitialized = false
        }
        giftContainerViewModel.viewModelScope.launch(block = GiftViewModel.BalanceLoader(onBalanceLoaded))
    }


    /**
     * The progress bar and the content containers are always in opposite states.
     */
    fun updateLoadingView(isLoading: Boolean) {
        dataBinding?.progressBar?.visibility = if (isLoading) View.VISIBLE else View.GONE
        // Both content containers are hidden while loading.
        dataBinding?.giftCoinContainer?.visibility = if (isLoading) View.GONE else View.VISIBLE
        dataBinding?.viewPagerContainer?.visibility = if (isLoading) View.GONE else View.VISIBLE
    }

    /**
     * Pages are built only into an empty adapter, so repeated calls just refresh the indicator.
     * With 19 gifts the pages hold 8, 8 and 3.
     */
    fun bindData(itemViews: List<GiftView>) {
        if (giftContainerViewModel.viewPagerAdapter.itemCount == 0) {
            val viewPagerItems = arrayListOf<ItemView<*>>()
            // Gifts are grouped into pages of 8
            var nextGroup: ArrayList<ItemView<*>>? = null
            for (itemData in itemViews) {
                if (nextGroup == null) {
                    nextGroup = arrayListOf<ItemView<*>>()
                    val itemView = GiftItemBinder(itemData, uiEventBus)
                    nextGroup.add(itemView)
                    // The page is added as soon as it is created, and later gifts are added to the
                    // same list, so a short last page still appears.
                    viewPagerItems.add(GiftViewPagerItem(nextGroup))
                } else {
                    nextGroup.add(GiftItemBinder(itemData, uiEventBus))
                }
                // Dropping the group once it holds 8 makes the next gift start a new page.
                if (nextGroup.size == 8) {
                    nextGroup = null
                }
            }

            giftContainerViewModel.viewPagerAdapter.setItems(viewPagerItems)

        }

        // INVISIBLE rather than GONE keeps the indicator's space in the layout when there are zero
        // or one pages.
        dataBinding?.indicator?.visibility = if (giftContainerViewModel.viewPagerAdapter.itemCount > 1) View.VISIBLE else View.INVISIBLE

    }

    override fun onClickCoinBtn(v: View) {
        LineCastApp.getEventTracker().logActionWithTarget("MessagePage", "Gift_Click", "Balance")
        PageNavigator.openCoinList(activity!!)
    }

    override fun onClickVipBtn(v: View) {
        LineCastApp.getEventTracker().logActionWithTarget("MessagePage", "Gift_Click", "VipPage")
        activity!!.startActivity(VipSubscriptionActivity.createIntent(activity!!))
    }

    override fun onClickShopBtn(v: View) {
        LineCastApp.getEventTracker().logActionWithTarget("MessagePage", "Gift_Click", "ShopPage")
        val config = GlobalConfigManager.getInstance()
        // Records the item shop red dot as seen, so the badge is hidden the next time
        // updateItemShopRedDotVisibility runs.
        config.revisionUpdator.redDotRevisionUpdator.saveRedDot(RedDotRevisionUpdater.RedDotType.itemshop)
        PageNavigator.onDeprecated_navigateToFragment(activity, ItemShopFragment.newInstance())
    }

    companion object {
        const val TAG = "DMGiftContainerFragment"

        fun newInstance(): DMGiftContainerFragment = DMGiftContainerFragment()
    }
}
