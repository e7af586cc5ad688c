/*
 * Error panel that inflates an error layout into itself, binds its image, text, subtext and
 * button, and shows either a plain message or resource text with an optional retry button. The
 * layout comes from the first styled attribute when XML attributes are given, otherwise the common
 * error layout. Button clicks reach onClickReloadButton through the binder and are passed on to
 * the ReloadListener if one is set.
 */
package com.linecorp.linecast.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.linecorp.linecast.ViewIds;
import com.linecorp.live.R;

public class ErrorView extends LinearLayout {

    public interface ReloadListener {
        void onClickReloadButton();
    }

    @Bind(R.id.error_image)
    ImageView imageView;

    @Bind(R.id.error_text)
    TextView textView;

    @Bind(R.id.error_subtext)
    TextView subTextView;

    @Bind(R.id.error_button)
    Button errorButton;

    /**
     * Optional; with none set, a button click does nothing.
     */
    private ReloadListener reloadListener;

    public ErrorView(Context context) {
        super(context);
        init(context, null);
    }

    public ErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ErrorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Every constructor ends here. With attributes, the layout at index 0 of the styled array is
     * inflated, defaulting to the common layout; without them, or without a styled array, the
     * common layout is used. Inflating with this as root attaches the content, so view is this
     * layout.
     */
    private void init(Context context, AttributeSet attrs) {
        View view = null;

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, ViewIds.StyleableAttrs.ErrorViewAttrs);
            if (a != null) {
                int layoutId = a.getResourceId(0, R.layout.common_error_view);
                view = View.inflate(context, layoutId, this);
                a.recycle();
            }
        }

        if (view == null) {
            view = View.inflate(context, R.layout.common_error_view, this);
        }

        // Binding must follow inflation because it looks the child views up by id.
        ButterKnife.bind(this, view);
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);
    }

    public void setListener(ReloadListener reloadListener) {
        this.reloadListener = reloadListener;
    }

    /**
     * Shows the text alone: the image is cleared with resource 0 and hidden, and the subtext and
     * button are hidden.
     */
    public final void setErrorMessage(String message) {
        imageView.setImageResource(0);
        textView.setText(message);
        textView.setVisibility(VISIBLE);
        subTextView.setVisibility(GONE);
        errorButton.setVisibility(GONE);
        imageView.setVisibility(GONE);
    }

    /**
     * A resource id of 0 hides the text or the button. The image resource is set but the image
     * stays hidden, and the subtext is always hidden; for example showError(img, msg, 0) shows msg
     * with no button.
     */
    public final void showError(@DrawableRes int resDRef, @StringRes int resSRef, @StringRes int resSRefButton) {
        imageView.setImageResource(resDRef);
        imageView.setVisibility(GONE);
        if (resSRef != 0) {
            textView.setText(resSRef);
            textView.setVisibility(VISIBLE);
        } else {
            textView.setVisibility(GONE);
        }
        subTextView.setVisibility(GONE);

        if (resSRefButton != 0) {
            errorButton.setText(resSRefButton);
            errorButton.setVisibility(VISIBLE);
        } else {
            errorButton.setVisibility(GONE);
        }
    }

    /**
     * Reached through the binder's debounced click listener on the error button.
     */
    @OnClick(R.id.error_button)
    void onClickReloadButton() {
        if (reloadListener != null) {
            reloadListener.onClickReloadButton();
        }
    }

    /** Told when the user asks to retry after an error. */
    public interface ErrorRetryListener {
        void onRetry();
    }
}
