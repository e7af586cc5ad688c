package com.linecorp.linecast.ui.common;

import android.view.View;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.RecyclerView;

import com.linecorp.linecast.ui.common.recycler.HeaderFooterAdapter;
import com.linecorp.linecast.widget.ErrorView;
import com.linecorp.live.R;

/**
 * Switches a list screen between the list, the empty text given at construction and the error
 * view with its retry button. The error view (R.id.error) is optional in the attached layout.
 */
public final class ListLoadingController {
    @StringRes
    private final int emptyTextRes;

    private View contentView;
    @Nullable
    private ErrorView errorView;
    private HeaderFooterAdapter adapter;

    public ListLoadingController(@StringRes int emptyTextRes) {
        this.emptyTextRes = emptyTextRes;
    }

    public void attach(View root, RecyclerView contentView, HeaderFooterAdapter adapter,
                       final ErrorView.ErrorRetryListener listener) {
        this.contentView = contentView;
        this.adapter = adapter;
        this.errorView = root.findViewById(R.id.error);
        if (errorView != null) {
            errorView.setListener(new ErrorView.ReloadListener() {
                @Override
                public void onClickReloadButton() {
                    listener.onRetry();
                }
            });
        }
    }

    public void detach() {
        if (errorView != null) {
            errorView.setListener(null);
        }
        errorView = null;
        contentView = null;
        adapter = null;
    }

    /** Shows the list when the wrapped adapter has items, else the empty text. */
    public void refreshState() {
        if (adapter == null) {
            return;
        }
        if (adapter.wrapped.getItemCount() > 0) {
            if (errorView != null) {
                errorView.setVisibility(View.GONE);
            }
            contentView.setVisibility(View.VISIBLE);
        } else {
            showError(0, emptyTextRes, 0);
        }
    }

    /** Hides the list and shows the error view; a resource id of 0 hides that text or button. */
    public void showError(@DrawableRes int imageRes, @StringRes int textRes, @StringRes int buttonTextRes) {
        if (contentView != null) {
            contentView.setVisibility(View.GONE);
        }
        if (errorView != null) {
            errorView.showError(imageRes, textRes, buttonTextRes);
            errorView.setVisibility(View.VISIBLE);
        }
    }
}
