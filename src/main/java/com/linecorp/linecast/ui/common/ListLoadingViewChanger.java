/*
 * Shows loading and error states for a RecyclerView list behind an AdapterWrapper. While the
 * wrapped adapter has items, progress shows as a footer row and errors as a toast, so the list
 * stays visible. With no items, the base class's full-screen progress and error views are used,
 * with a reload button on errors. attach must be called before use, and release removes the footer
 * factory.
 */
package com.linecorp.linecast.ui.common;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.RecyclerView;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.ui.common.recycler.AdapterWrapper;
import com.linecorp.linecast.ui.common.recycler.SimpleViewHolder;
import com.linecorp.linecast.widget.ErrorView;
import com.linecorp.live.R;

public final class ListLoadingViewChanger extends LoadingViewChanger {
    @DrawableRes
    private final int iconRes;
    @StringRes
    private final int messageRes;
    private AdapterWrapper countAdapter;

    public ListLoadingViewChanger(@DrawableRes int iconRes, @StringRes int messageRes) {
        this.iconRes = iconRes;
        this.messageRes = messageRes;
    }

    public void attach(View loadingParent,
                       RecyclerView res,
                       AdapterWrapper adapterWrapper,
                       ErrorView.ReloadListener listener) {
        super.bindViews(loadingParent, res, listener);
        countAdapter = adapterWrapper;
        countAdapter.setFooterFactory(new FooterViewHolderFactory());
    }

    @Override
    public void release() {
        if (countAdapter != null) {
            countAdapter.setFooterFactory(null);
        }
        countAdapter = null;
        super.release();
    }

    @Override
    public void showProgress() {
        // showContent hides the footer through hideProgress, so the footer is made visible only
        // after it.
        if (countAdapter != null && countAdapter.wrapped.getItemCount() > 0) {
            showContent();
            countAdapter.setFooterVisible(true);
        } else {
            super.showProgress();
        }
    }

    @Override
    public void showContent() {
        hideProgress();
        if (countAdapter != null && countAdapter.wrapped.getItemCount() > 0) {
            super.showContent();
            hideError();
        } else {
            // An empty list after loading shows the constructor's empty-state icon and message,
            // without a reload label.
            super.showError(iconRes, messageRes);
        }
    }

    @Override
    public void showError(@DrawableRes int iconResId, @StringRes int messageResId) {
        hideProgress();
        if (countAdapter != null && countAdapter.wrapped.getItemCount() > 0) {
            showContent();
            hideError();
            LineCastApp.getConfig().showRes(messageResId, Toast.LENGTH_SHORT);
        } else {
            // Empty list: full error view with a reload button.
            super.showError(iconResId, messageResId, R.string.common_reload);
        }
    }

    @Override
    public void hideContent() {
        if (contentView != null) {
            // INVISIBLE rather than GONE keeps the list's layout space.
            contentView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void hideProgress() {
        super.hideProgress();
        if (countAdapter != null) {
            countAdapter.setFooterVisible(false);
        }
    }

    /**
     * Inflates the progress row used as the list footer.
     */
    static final class FooterViewHolderFactory implements AdapterWrapper.ViewHolderFactory {
        @Override
        public RecyclerView.ViewHolder createViewHolder(ViewGroup root) {
            return new SimpleViewHolder(LayoutInflater.from(root.getContext())
                    .inflate(R.layout.common_recycler_progress_footer, root, false));
        }
    }
}
