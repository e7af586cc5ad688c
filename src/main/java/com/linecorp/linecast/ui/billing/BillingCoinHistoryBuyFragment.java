/*
 * Loads the user's coin purchase history page by page and shows it as a list in this tab.
 * onCreateView calls loadFirst when the adapter is empty. loadFirst clears the cursor so
 * loadData(true) replaces the list, while loadNext keeps the stored cursor so loadData(false)
 * appends. Each response stores its cursor in next, which sets hasNext, and the isLoading flag
 * from ItemLoadFragment keeps at most one request in flight.
 */
package com.linecorp.linecast.ui.billing;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.api.P7BillingApi;
import com.linecorp.linecast.apiclient.callback.LifecycleObservedApiSubscriber;
import com.linecorp.linecast.apiclient.p7model.BillingHistory;
import com.linecorp.linecast.apiclient.p7model.PaginationContainer;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiservice.AuthRequestManager;
import com.linecorp.linecast.network.error.ErrorMapper;
import com.linecorp.linecast.ui.common.ItemLoadFragment;
import com.linecorp.linecast.ui.common.listing.ItemView;
import com.linecorp.linecast.ui.common.listing.itemview.BillingCoinHistoryItem;
import com.linecorp.linecast.ui.common.listing.itemview.SimpleTextItem;
import com.linecorp.live.R;

import java.util.ArrayList;
import java.util.List;

public class BillingCoinHistoryBuyFragment extends ItemLoadFragment {

    /**
     * Pagination cursor from the last response. Before a request, null means start at the first
     * page; after a response, null means there is no further page.
     */
    String next;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Only an empty adapter triggers a load, so a recreated view whose adapter still holds
        // rows keeps them instead of fetching again.
        if (adapter.getItemCount() == 0) {
            loadFirst();
        }
        return view;
    }

    @Override
    public void loadFirst() {
        // Clearing the cursor makes the request start from the first page, even after later pages
        // were appended.
        next = null;
        loadData(true);
    }

    @Override
    public void loadNext() {
        loadData(false);
    }

    private void loadData(final boolean requestIsFirstPage) {
        // Drops the call while a request is pending, so repeated scroll or refresh triggers
        // neither send duplicate requests nor append the same page twice.
        if (isLoading) return;
        isLoading = true;

        // An empty list shows the full progress view. A populated list shows the pull-to-refresh
        // spinner instead, unless that spinner is already running.
        if (adapter.getItemCount() == 0) {
            loadingViewChanger.showProgress();
        } else if (swipeRefreshLayout != null && !swipeRefreshLayout.isRefreshing()) {
            setRefreshing(true);
        }

        // Captures the cursor now, so the request uses the page position at call time even if the
        // field changes before the response arrives.
        final String next = this.next;
        P7BillingApi api = LineCastApp.getService(P7BillingApi.class);
        LifecycleObservedApiSubscriber apiSubscriber
                = new LifecycleObservedApiSubscriber(this) {
            @Override
            public void onResult(Object o) {
                ResultContainer result = (ResultContainer) o;
                // Resets the loading flag, spinner and progress view before any branch, so the
                // early return for an empty page still leaves the fragment able to load again.
                isLifecycleValid();

                final ArrayList<ItemView> items = new ArrayList<>();

                //noinspection ConstantConditions,unchecked
                List<BillingHistory> histories = ((PaginationContainer) result.getResult()).getData();

                // A null or empty page ends paging by setting hasNext to false and leaves the
                // adapter untouched, so rows already shown stay on screen.
                if (null == histories || histories.isEmpty()) {
                    BillingCoinHistoryBuyFragment.this.next = null;
                    BillingCoinHistoryBuyFragment.this.hasNext = false;
                    loadingViewChanger.showContent();
                    return;
                }

                for (BillingHistory history : histories) {
                    items.add(new BillingCoinHistoryItem(history));
                }

                // On the first page the guide row goes in at index 0 and replaces the whole list.
                // Later pages are appended after the existing rows.
                if (requestIsFirstPage) {
                    if (items.size() > 0) {
                        SimpleTextItem guide = SimpleTextItem.Companion.create(getString(R.string.setting_livecoin_history_guide), null);
                        guide.textStyleChanger = new SimpleTextItem.TextStyleChanger() {
                            @Override
                            public void changeTextStyle(TextView view) {
                                view.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                                // The icon's bounds are set to its intrinsic size because an
                                // ImageSpan draws its drawable at the bounds it carries.
                                Drawable icon = ContextCompat.getDrawable(getContext(), R.drawable.img_live_ic_notice);
                                icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
                                // Two spaces are prepended and the image span covers only index 0.
                                // The icon therefore replaces the first space, and the second
                                // space separates it from the guide text.
                                SpannableString text = new SpannableString("  " + view.getText());
                                ImageSpan imageSpan = new ImageSpan(icon, ImageSpan.ALIGN_BOTTOM);
                                text.setSpan(imageSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                view.setText(text);
                            }
                        };
                        items.add(0, guide);
                    }
                    adapter.setItems(items);
                } else {
                    adapter.appendItems(items);
                }

                // Set Next
                BillingCoinHistoryBuyFragment.this.next = ((PaginationContainer) result.getResult()).getNext();
                // A null cursor from the server turns hasNext off, which stops further loadNext
                // calls.
                BillingCoinHistoryBuyFragment.this.hasNext = BillingCoinHistoryBuyFragment.this.next != null;

                loadingViewChanger.showContent();
            }

            @Override
            public void handleUnhandledError(Throwable error) {
                // Resets the loading state first, so the reload action shown with the error can
                // start a new request.
                isLifecycleValid();
                loadingViewChanger.showError(ErrorMapper.iconForError(error), ErrorMapper.messageForError(error), R.string.common_reload);
            }

            private void isLifecycleValid() {
                isLoading = false;
                setRefreshing(false);
                loadingViewChanger.hideProgress();
            }
        };

        // Requests the purchase history for the captured cursor, where a null cursor asks for the
        // first page.
        AuthRequestManager.getInstance().requestWithRefresh(api.getCoinChargeHistoryList(next), apiSubscriber, false);
    }

    @Override
    public int getLayoutId() {
        return R.layout.common_tab_fragment;
    }

    @Override
    public int getZeroImageResourceId() {
        // Supplies 0 rather than a drawable id, so the empty state uses only the text below.
        return 0;
    }

    @Override
    public int getZeroTextResourceId() {
        return R.string.settings_livecoin_no_history_win;
    }
}
