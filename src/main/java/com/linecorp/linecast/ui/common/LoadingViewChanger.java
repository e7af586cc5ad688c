/*
 * bindViews must run first: it records the content view and binds the progress and error views
 * from a root. showContent and the error calls hide the other areas before revealing theirs, while
 * showProgress only makes the progress view visible. Every visibility change null-checks its view,
 * so calls on an unbound or released instance do nothing. release undoes bindViews.
 */
package com.linecorp.linecast.ui.common;

import android.view.View;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.linecorp.linecast.widget.ErrorView;
import com.linecorp.live.R;

/**
 * 로딩, 에러, 컨텐츠 영역을 교체하거나 보여주거나 숨기는 로직을 담당한다.
 */
public class LoadingViewChanger {

    @Bind(R.id.progress)
    protected View progressBar;

    @Nullable
    @Bind(R.id.error)
    protected ErrorView errorView;

    protected View contentView;

    public final void bindViews(View root, View contentView) {
        // Binds with no reload listener, so the error view gets null.
        bindViews(root, contentView, null);
    }

    public final void bindViews(View root, View contentView, ErrorView.ReloadListener listener) {
        this.contentView = contentView;
        // Fails if root lacks R.id.progress; R.id.error is optional.
        ButterKnife.bind(this, root);

        if (errorView != null) {
            errorView.setListener(listener);
        }
    }

    public void release() {
        if (errorView != null) {
            // The listener is cleared before unbind drops the errorView reference.
            errorView.setListener(null);
        }

        ButterKnife.unbind(this);
        this.contentView = null;
    }

    public void showProgress() {
        // Leaves the content and error views as they are.
        if (this.progressBar != null) {
            this.progressBar.setVisibility(View.VISIBLE);
        }
    }

    public void showContent() {
        hideProgress();
        hideError();

        if (this.contentView != null) {
            this.contentView.setVisibility(View.VISIBLE);
        }
    }

    public final void showErrorMessage(String jsonString) {
        // Hides content and progress, then hands the string unchanged to the error view.
        displayErrorMessage(jsonString);
    }

    private void displayErrorMessage(String jsonString) {
        hideContent();
        hideProgress();
        if (this.errorView != null) {
            this.errorView.setErrorMessage(jsonString);
            this.errorView.setVisibility(View.VISIBLE);
        }
    }

    public void showError(@DrawableRes int imageResourceId, @StringRes int textResourceId) {
        // Passes 0 as the button text id.
        displayError(imageResourceId, textResourceId, 0);
    }

    public final void showError(@DrawableRes int imageResourceId, @StringRes int textResourceId, @StringRes int buttonTextResId) {
        displayError(imageResourceId, textResourceId, buttonTextResId);
    }

    private void displayError(@DrawableRes int imageResourceId, @StringRes int textResourceId, @StringRes int buttonTextResId) {
        hideContent();
        hideProgress();
        if (this.errorView != null) {
            this.errorView.showError(imageResourceId, textResourceId, buttonTextResId);
            this.errorView.setVisibility(View.VISIBLE);
        }
    }

    public final boolean isProgressShowing() {
        // False when no progress view is bound.
        return progressBar != null && (progressBar.getVisibility() == View.VISIBLE);
    }

    public void hideProgress() {
        if (this.progressBar != null) {
            // Uses GONE, so the hidden view takes no layout space.
            this.progressBar.setVisibility(View.GONE);
        }
    }

    public void hideContent() {
        if (this.contentView != null) {
            this.contentView.setVisibility(View.GONE);
        }
    }

    public final void hideError() {
        if (this.errorView != null) {
            this.errorView.setVisibility(View.GONE);
        }
    }
}
