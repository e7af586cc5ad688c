/*
 * Hosts the coin history screen: a toolbar, the current coin balance, and a pager whose two tabs
 * hold the purchase and use history lists. Views are bound in onCreateView and released in
 * onDestroyView, while the event-bus registration follows onCreate and onDestroy. The balance is
 * fetched when the tabs are first built and fetched again on each CoinBalanceUpdatedEvent.
 */
package com.linecorp.linecast.ui.billing;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.booking.rtlviewpager.RtlViewPager;
import com.google.android.material.tabs.TabLayout;
import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.callback.LifecycleObservedApiSubscriber;
import com.linecorp.linecast.apiclient.p7model.BillingBalance;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiservice.BillingService;
import com.linecorp.linecast.events.coin.CoinBalanceUpdatedEvent;
import com.linecorp.linecast.logging.Logger;
import com.linecorp.linecast.ui.PageNavigator;
import com.linecorp.linecast.ui.P7BaseFragment;
import com.linecorp.linecast.ui.common.pager.TabPagerAdapter;
import com.linecorp.linecast.ui.common.pager.TabSelectionListeners;
import com.linecorp.linecast.util.CountFormatter;
import com.linecorp.live.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class BillingCoinHistoryFragment extends P7BaseFragment {

    @Bind(R.id.toolbar)
    Toolbar toolbar;

    @Bind(R.id.coin_balance)
    TextView balanceTextView;

    @Bind(R.id.coin_description)
    TextView coinDescription1View;

    @Bind(R.id.viewpager)
    RtlViewPager viewPager;

    @Bind(R.id.tabs)
    TabLayout tabLayout;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregister in onDestroy. EventBus throws if the same subscriber registers
        // twice, so this call must not move into a callback that can run more than once per
        // instance.
        EventBus.getDefault().register(this);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.billing_coin_history, container, false);

        ButterKnife.bind(this, view);

        // The toolbar becomes the support action bar, with a back arrow for up navigation, only
        // when an AppCompatActivity hosts this fragment.
        if (getActivity() instanceof AppCompatActivity) {
            final AppCompatActivity activity = (AppCompatActivity) getActivity();
            activity.setSupportActionBar(toolbar);
            final ActionBar actionBar = activity.getSupportActionBar();

            actionBar.setHomeAsUpIndicator(R.drawable.live_actionbar_back);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        // Tabs, tab listeners and the balance load are set up only when the bound TabLayout has no
        // tabs yet, so they are not added twice.
        if (tabLayout.getTabCount() == 0) {
            initTab();
            TabSelectionListeners.addTabListeners(tabLayout);
            loadBalance();
        }

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The screen is tracked only while the process is not in the background.
        if (!LineCastApp.getProcessLifecycle().isInBackground())
            LineCastApp.getEventTracker().logPage("Settings - Coin");
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Listeners are removed before ButterKnife.unbind sets tabLayout to null. Reversing the
        // order would hand null to clearTabListeners.
        TabSelectionListeners.clearTabListeners(tabLayout);
        ButterKnife.unbind(this);
        super.onDestroyView();
    }

    private void initTab() {
        // Using the child fragment manager ties the purchase and use tab fragments to this
        // fragment's lifecycle.
        TabPagerAdapter adapter = new TabPagerAdapter(getActivity(), getChildFragmentManager());
        adapter.addTab(BillingCoinHistoryBuyFragment.class, null, getString(R.string.settings_livecoin_history_win));
        adapter.addTab(BillingCoinHistoryUseFragment.class, null, getString(R.string.settings_livecoin_history_use));

        viewPager.setAdapter(adapter);
        // An offscreen limit of 2 keeps both tab pages alive during switching, so neither list is
        // destroyed and then reloaded from its first page.
        viewPager.setOffscreenPageLimit(2);

        tabLayout.setupWithViewPager(viewPager);

        viewPager.setCurrentItem(0);
        // Custom tab views are set after setupWithViewPager because that call creates one tab per
        // adapter page. Before it, getTabAt would find no tabs.
        for (int i = 0, count = tabLayout.getTabCount(); i < count; i++) {
            tabLayout.getTabAt(i).setCustomView(adapter.createTabView(i));
        }
    }

    private void loadBalance() {
        BillingService.fetchCoinBalance(new LifecycleObservedApiSubscriber(this) {
            @Override
            public void onResult(Object o) {
                BillingBalance balance = (BillingBalance) ((ResultContainer) o).getResult();
                // A null balance shows a dash instead of a formatted count.
                if (null == balance) {
                    balanceTextView.setText("-");

                } else {
                    balanceTextView.setText(CountFormatter.formatCount(balance.getTotal()));
                }
            }

            @Override
            public void handleUnhandledError(Throwable e) {
                // Errors are only logged, so the balance text keeps whatever it showed before.
                Logger.logError(e);
            }
        });
    }

    @OnClick(R.id.menu_view)
    public void onOptionMenuClick() {
        // Opens the coin purchase list and records the purchase action for tracking.
        PageNavigator.openCoinList(getActivity());
        LineCastApp.getEventTracker().logAction("SettingsCoin", "Purchase");
    }

    @Subscribe
    public void onUpdatedMyCoinBalance(CoinBalanceUpdatedEvent event) {
        // Fetches the balance again from the server instead of reading a value from the event.
        loadBalance();
    }
}
