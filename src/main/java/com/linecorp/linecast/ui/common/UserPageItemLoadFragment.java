/*
 * Base for paged list screens. A subclass supplies the layout and the page loading, and this class
 * wires a vertical RecyclerView to a ListingAdapter2 and asks for the next page as the user nears
 * the end. Subclasses must keep hasNext and isLoading current so scrolling does not start
 * duplicate loads. The progress bar and error text follow whether the adapter is empty.
 */
package com.linecorp.linecast.ui.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.linecorp.linecast.ui.P7BaseFragment;
import com.linecorp.linecast.ui.ScrollToTopable;
import com.linecorp.linecast.ui.common.listing.ListingAdapter2;
import com.linecorp.linecast.ui.common.listing.RecyclerItemViewApngManager;
import com.linecorp.linecast.widget.TextViewCompat;
import com.linecorp.live.R;

public abstract class UserPageItemLoadFragment extends P7BaseFragment implements ScrollToTopable {
    /**
     * How close to the end, in items, the last visible row may get before the next page is
     * requested.
     */
    protected static final int THREAT_SHOT = 5;
    @Bind(R.id.simple_text) protected TextView simpleTextWithErrorView;
    @Bind(R.id.recycler_view) protected RecyclerView recyclerView;
    @Bind(R.id.error_text) protected TextViewCompat errorTextView;

    public ListingAdapter2 adapter;
    public boolean hasNext = false;
    public boolean isLoading = false;

    @Bind(R.id.progress) ProgressBar progressBar;

    public RecyclerItemViewApngManager recyclerApngManager;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps an adapter set before onCreate; the adapter lives with the fragment, so a
        // recreated view reuses its rows.
        if (this.adapter == null) {
            this.adapter = new ListingAdapter2();
        }
        recyclerApngManager = new RecyclerItemViewApngManager(getLifecycle());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View contentView = inflater.inflate(getLayoutId(), container, false);
        ButterKnife.bind(this, contentView);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(this.adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
                if (!hasNext || isLoading) {
                    return;
                }

                // Load the next page when the last visible item is within THREAT_SHOT items of the end
                if (layoutManager.findLastVisibleItemPosition() >= layoutManager.getItemCount() - THREAT_SHOT) {
                    loadNext();
                }
            }
        });

        return contentView;
    }

    protected abstract int getLayoutId();

    protected void loadNext() {
    }

    protected void loadFirst() {
    }

    @Override
    public void onDestroyView() {
        // Detaches the adapter, which outlives the view, from the RecyclerView being destroyed.
        recyclerView.setAdapter(null);

        ButterKnife.unbind(this);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        recyclerApngManager = null;
        super.onDestroy();
    }

    @Override
    public void scrollToTop() {
        this.recyclerView.scrollToPosition(0);
    }

    public void showContentView() {
        hideProgress();

        if (errorTextView == null) {
            return;
        }

        // An empty list shows the subclass's zero-items text; the default id 0 hides the error
        // text instead.
        if (this.adapter.getItemCount() == 0) {
            showErrorView(getZeroTextResourceId());
        } else {
            this.errorTextView.setVisibility(View.GONE);
        }
    }

    public void showErrorView(@StringRes int res) {
        if (errorTextView == null) {
            return;
        }

        // Resource id 0 means no message and hides the view.
        if (res != 0) {
            this.errorTextView.setText(res);
            this.errorTextView.setVisibility(View.VISIBLE);
        } else {
            this.errorTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Needs a bound view; unlike the show methods it has no null check.
     */
    public boolean isErrorView() {
        return this.errorTextView.getVisibility() == View.VISIBLE;
    }

    protected int getZeroTextResourceId() {
        return 0;
    }

    public void showProgress() {
        if (progressBar == null) {
            return;
        }

        // The spinner appears only over an empty list, so loading later pages keeps the rows in
        // view.
        if (this.adapter.getItemCount() == 0) {
            this.progressBar.setVisibility(View.VISIBLE);
        }
    }

    public void hideProgress() {
        if (progressBar == null) {
            return;
        }

        this.progressBar.setVisibility(View.GONE);
    }

}
