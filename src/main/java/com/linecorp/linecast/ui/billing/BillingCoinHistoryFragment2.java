/*
 * Shows the coin charge history as a paged list built on ItemLoadFragment, driving that class's
 * listModel, loadingChanger, loading and hasMore. reload clears the page cursor and loads the
 * first page, replacing the list and putting a notice guide row first. loadMore passes the stored
 * cursor and appends the next page. Each response sets the cursor from the result's next value and
 * sets hasMore to whether a cursor exists; an empty page ends paging without touching the list.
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

import com.linecorp.linecast.apiclient.callback.ApiCallback3;
import com.linecorp.linecast.apiclient.p7model.BillingHistory;
import com.linecorp.linecast.apiclient.p7model.PaginationContainer;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiservice.BillingService;
import com.linecorp.linecast.network.error.ErrorMessages;
import com.linecorp.linecast.ui.common.ItemLoadFragment;
import com.linecorp.linecast.ui.common.listing.ListItem;
import com.linecorp.linecast.ui.common.listing.itemview.BillingCoinHistoryItem;
import com.linecorp.linecast.ui.common.listing.itemview.SimpleTextItem;
import com.linecorp.live.R;

import java.util.ArrayList;
import java.util.List;

public class BillingCoinHistoryFragment2 extends ItemLoadFragment {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // Loads only when the model is empty, so recreating the view keeps pages already loaded.
        if (listModel.getItemCount() == 0) reload();
        return v;
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.common_tab_fragment;
    }

    @Override
    public final int getEmptyMessageResId() {
        return R.string.settings_livecoin_no_history_win;
    }

    /**
     * Cursor for the next page; null requests the first page, and after a response it means no
     * further pages.
     */
    String nextPage;

    @Override
    public final void reload() {
        nextPage = null;
        loadHistory(true);
    }

    @Override
    public final void loadMore() {
        loadHistory(false);
    }

    private void loadHistory(final boolean initialLoading) {
        // Drops calls while a request is running; both callbacks clear the flag.
        if (loading) return;
        loading = true;

        // An empty list shows the full-screen progress; otherwise the swipe spinner is turned on
        // unless it is already showing.
        if (listModel.getItemCount() == 0) {
            loadingChanger.showProgress();

        } else if (swipeRefreshLayout != null && !swipeRefreshLayout.isRefreshing()) {
            setRefreshing(true);
        }

        ApiCallback3<ResultContainer<PaginationContainer<BillingHistory>>> resultContainer =
                new ApiCallback3<ResultContainer<PaginationContainer<BillingHistory>>>(this) {
            private void hideLoading() {
                loading = false;
                setRefreshing(false);
                loadingChanger.hideProgress();
            }

            @Override
            public void onSuccess(ResultContainer<PaginationContainer<BillingHistory>> resultContainer) {
                hideLoading();

                List<ListItem> listItem = new ArrayList<>();
                List<BillingHistory> items = resultContainer.getResult().getData();
                // A missing or empty page stops paging but keeps the current items.
                if (items == null || items.isEmpty()) {
                    nextPage = null;
                    hasMore = false;
                    loadingChanger.showContent();
                    return;
                }

                for (BillingHistory item : items) {
                    listItem.add(new BillingCoinHistoryItem(item));
                }

                if (initialLoading) {
                    // listItem cannot be empty here because empty pages returned above, so a first
                    // load always gets the guide row.
                    if (listItem.size() > 0) {
                        SimpleTextItem guideItem = SimpleTextItem.create(
                                getString(R.string.setting_livecoin_history_guide),
                                null);
                        guideItem.styler = new SimpleTextItem.TextStyler() {
                                    @Override
                                    public void decorate(TextView title) {
                                        // Clears any compound drawables and puts the notice icon
                                        // inline instead. Two spaces are prefixed, and the first
                                        // is replaced by an ImageSpan sized to the drawable's
                                        // intrinsic bounds and aligned to the text bottom, so the
                                        // second space remains as a gap.
                                        title.setCompoundDrawablesWithIntrinsicBounds(
                                                null, null, null, null);

                                        //이모지 드로워블 생성
                                        Drawable drawable = ContextCompat.getDrawable(
                                                getHostContext(), R.drawable.img_live_ic_notice);
                                        drawable.setBounds(0, 0,
                                                drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());

                                        //스패너블 텍스트 생성
                                        String text = "  " + title.getText();
                                        SpannableString spanText = new SpannableString(text);
                                        spanText.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM),
                                                0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                                        title.setText(spanText);
                                    }
                                };
                        listItem.add(0, guideItem);
                    }
                    // A first load replaces everything, so a refresh discards earlier pages.
                    listModel.setItems(listItem);

                } else {
                    listModel.addItems(listItem);
                }

                // A null next value clears hasMore, which ends paging.
                nextPage = resultContainer.getResult().getNext();
                hasMore = nextPage != null;
                loadingChanger.showContent();
            }

            @Override
            public void onFailure(Throwable e) {
                hideLoading();
                // The error image and text are chosen from the throwable and shown with a reload
                // button.
                loadingChanger.showErrorResource(ErrorMessages.imageResForError(e),
                        ErrorMessages.stringResForError(e), R.string.common_reload);
            }
        };
        // nextPage is null after reload, or holds the cursor from the previous response.
        BillingService.getCoinChargeHistory(nextPage, resultContainer);
    }
}
