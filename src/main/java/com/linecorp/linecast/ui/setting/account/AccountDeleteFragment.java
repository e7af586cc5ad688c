/*
 * Shows the account-deletion screen. Creating the view starts a stats request, and the progress,
 * error or content view is shown depending on how that request ends. A successful result fills in
 * three link or description texts and the rows for coins, rubies and archived streams. The error
 * view's retry runs the same load again. The agree button opens a confirmation dialog whose delete
 * action calls the delete-account API, then restarts the app if the fragment is still available
 * and logs out. Cancelling, either on screen or in the dialog, goes back.
 */
package com.linecorp.linecast.ui.setting.account;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.Toolbar;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.callback.LifecycleObservedApiSubscriber;
import com.linecorp.linecast.apiclient.p7model.CashOutUrl;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiclient.p7model.UserStatView;
import com.linecorp.linecast.apiservice.P7UserService;
import com.linecorp.linecast.apiservice.P7UserService.CashOutType;
import com.linecorp.linecast.config2.GlobalConfigManager;
import com.linecorp.linecast.network.error.ErrorMapper;
import com.linecorp.linecast.ui.P7BaseFragment;
import com.linecorp.linecast.ui.common.LabeledRunnable;
import com.linecorp.linecast.ui.common.UiUtil;
import com.linecorp.linecast.ui.common.NoticeUrls;
import com.linecorp.linecast.ui.setting.P7WebViewActivity;
import com.linecorp.linecast.util.ClickableTextUtils;
import com.linecorp.linecast.util.FragmentUtils;
import com.linecorp.linecast.util.IntentUtils;
import com.linecorp.linecast.util.LoginHelper;
import com.linecorp.linecast.widget.ErrorView;
import com.linecorp.live.R;

public class AccountDeleteFragment extends P7BaseFragment {

    /**
     * Opaque red in ARGB form, used to colour the no-recovery warning at the end of the
     * description.
     */
    private static final int DESCRIPTION_HIGHLIGHT_COLOR = 0xffff0000;

    @Bind(R.id.toolbar)
    Toolbar toolbar;

    @Bind(R.id.main_container)
    ViewGroup mainConainer;

    @Bind(R.id.progress)
    ProgressBar progress;

    @Bind(R.id.error)
    ErrorView errorView;

    @Bind(R.id.check_history_textview)
    TextView historyView;

    @Bind(R.id.customer_care_textview)
    TextView customerCareView;

    @Bind(R.id.description_textview)
    TextView descriptionView;

    @Bind(R.id.item_container)
    ViewGroup itemViewGroup;

    @Override
    @Nullable
    public View onCreateView(
            final LayoutInflater inflater,
            @Nullable final ViewGroup container,
            @Nullable final Bundle savedInstanceState) {
        final View root;
        // attachToRoot is false because the returned root is attached by the fragment machinery,
        // not by inflate.
        root = inflater.inflate(R.layout.fragment_account_delete, container, false);

        // Binding has to come first, since the toolbar and errorView used below are null until
        // ButterKnife fills them.
        ButterKnife.bind(this, root);

        toolbar.setNavigationOnClickListener(view -> getActivity().onBackPressed());

        // Loading starts every time the view is created, so a recreated view fetches fresh stats
        // instead of reusing old ones.
        load();

        // Retry reruns the whole load, which first switches back to the progress view.
        errorView.setListener(this::load);

        return root;
    }

    /**
     * Shows progress, then requests the user's stats. Exactly one of content or error is shown
     * once the request ends.
     */
    private void load() {
        showProgreeView();

        P7UserService.getMyStat2(new LifecycleObservedApiSubscriber<ResultContainer<UserStatView>>(this) {
            @Override
            public void onResult(final ResultContainer<UserStatView> response) {
                final UserStatView view = response.getResult();
                // A response that arrives with no result body is treated as an unknown error
                // rather than rendered as an empty screen.
                if (view != null) {
                    refreshView(
                            view.getCoinBalance().getTotal(),
                            view.getRubyBalance().getCurrent(),
                            view.getArchivedCount()
                    );

                    showContentView();
                } else {
                    showErrorState(R.string.common_error_unknown);
                }
            }

            @Override
            public void handleUnhandledError(final Throwable t) {
                // The throwable is mapped to a string resource id, so the error view always shows
                // a localized message plus the reload button.
                showErrorState(ErrorMapper.messageForError(t));
            }

            private void showErrorState(@StringRes final int errorStringResId) {
                errorView.showError(0, errorStringResId, R.string.common_reload);
                showErrorView();
            }
        });
    }

    /**
     * Runs only after a successful stats load. It rebuilds the link texts, the description and the
     * info rows from the three counts passed in.
     */
    private void refreshView(
            final int coins,
            final int rubies,
            final int allStreams
    ) {
        String explanationPrefix;
        String linkString;
        // coin & ruby history
        explanationPrefix = getString(R.string.linelivede_deleteaccount_desc_cashoutnotice) + " ";
        linkString = getString(R.string.linelivede_deleteaccount_link_cashouthistory);
        // Tapping the history link shows a blocking progress dialog until the cash-out URL request
        // finishes; both success and failure dismiss it here.
        ClickableTextUtils.makeSuffixClickable(historyView, explanationPrefix, linkString, () -> {
            final Dialog dialog = UiUtil.showProgressDialog(getContext());

            P7UserService.getCashOutUrl2(CashOutType.INCOME_HISTORY,
                    new LifecycleObservedApiSubscriber<ResultContainer<CashOutUrl>>(this) {
                        @Override
                        public void onResult(final ResultContainer<CashOutUrl> response) {
                            dialog.dismiss();
                            // The result's URL string is parsed and handed to whatever app handles
                            // ACTION_VIEW for it, outside this screen.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(response.getResult().getUrl())));
                        }

                        @Override
                        public void handleUnhandledError(final Throwable t) {
                            dialog.dismiss();
                            // Dismissing first means the dialog is gone even if the base error
                            // handling shows its own message.
                            super.handleUnhandledError(t);
                        }
                    });
        });

        // customer care
        explanationPrefix = getString(R.string.linelivede_deleteaccount_desc_morequestion) + " ";
        linkString = getString(R.string.linelivede_deleteaccount_desc_customercare);
        // The customer-care link opens the in-app web view on the CS form URL from the global
        // terms info, with language and country parameters added. The second argument is null.
        ClickableTextUtils.makeSuffixClickable(customerCareView, explanationPrefix, linkString,
                ()-> startActivity(P7WebViewActivity.createIntent(getActivity(),
                        getString(R.string.linelivede_settings_customercare_title),
                        NoticeUrls.addLangCountryParams(
                                GlobalConfigManager.getInstance().getTermsInfo().getCsFormUrl(), null)
                )));

        // explanation
        explanationPrefix = getString(R.string.linelivede_deleteaccount_desc_agreetodelete) + " ";
        linkString = getString(R.string.linelivede_deleteaccount_desc_norecovery);
        // The colour span covers the whole warning string. EXCLUSIVE_EXCLUSIVE means text inserted
        // at either edge is not coloured, so only the appended warning turns red after the plain
        // prefix.
        final SpannableString highlighted = new SpannableString(linkString);
        highlighted.setSpan(new ForegroundColorSpan(DESCRIPTION_HIGHLIGHT_COLOR), 0, highlighted.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        final SpannableStringBuilder builder = new SpannableStringBuilder(explanationPrefix);
        builder.append(highlighted);
        descriptionView.setText(builder);

        // info
        itemViewGroup.removeAllViews();
        // The rows are cleared just above, so a retried load does not duplicate them. The
        // container ends with five children: coins, divider, rubies, divider, streams.
        itemViewGroup.addView(createRemainingItemViewHolder(itemViewGroup,
                getString(R.string.linelivede_deleteaccount_desc_coins), coins)
                .rootView);
        // Dividers are inflated without attaching and then added explicitly, which keeps their
        // position among the rows under this method's control.
        itemViewGroup.addView(LayoutInflater.from(getContext()).inflate(R.layout.item_divider, itemViewGroup, false));
        itemViewGroup.addView(createRemainingItemViewHolder(itemViewGroup,
                getString(R.string.linelivede_deleteaccount_desc_rubies), rubies)
                .rootView);
        itemViewGroup.addView(LayoutInflater.from(getContext()).inflate(R.layout.item_divider, itemViewGroup, false));
        itemViewGroup.addView(createRemainingItemViewHolder(itemViewGroup,
                getString(R.string.linelivede_deleteaccount_desc_streams), allStreams)
                .rootView);
    }

    /**
     * Each call creates a fresh holder whose rootView the caller adds to the parent. The holder
     * does not add itself.
     */
    private RemainingItemViewHolder createRemainingItemViewHolder(@NonNull final ViewGroup parent,
                                                                  @NonNull final String label,
                                                                  final int remaining) {
        return new RemainingItemViewHolder(getContext(), parent, label, remaining);
    }

    /**
     * A single handler serves both buttons and branches on the clicked view id. Any other id falls
     * through the switch and does nothing.
     */
    @OnClick(value = {R.id.delete_account_cancel, R.id.delete_account_agree})
    public void onClick(final View view) {
        LabeledRunnable cancelAction;
        LabeledRunnable deleteAction;
        switch (view.getId()) {
            case R.id.delete_account_cancel:
                getActivity().onBackPressed();
                break;

            case R.id.delete_account_agree:

                // The dialog's cancel leaves the screen altogether, the same as the on-screen
                // cancel button, rather than only closing the dialog.
                cancelAction = new LabeledRunnable(getString(R.string.linelivede_deleteaccountpopup_button_cancel)) {
                    @Override
                    public void run() {
                        getActivity().onBackPressed();
                    }
                };

                deleteAction = new LabeledRunnable(getString(R.string.linelivede_deleteaccountpopup_button_delete)) {
                    @Override
                    public void run() {
                        // The API is only called after the user confirms in the dialog.
                        P7UserService.deleteAccount2(new LifecycleObservedApiSubscriber<ResultContainer>(AccountDeleteFragment.this) {
                            @Override
                            public void handleUnhandledError(final Throwable t) {
                                // A failure only shows a short toast. The user stays on this
                                // screen and can confirm again.
                                LineCastApp.getConfig().showRes(ErrorMapper.messageForError(t), Toast.LENGTH_SHORT);
                            }

                            @Override
                            public void onResult(final ResultContainer response) {
                                // The restart needs a live activity, so it is skipped when the
                                // fragment is no longer available. Logout runs after a successful
                                // delete either way.
                                if (FragmentUtils.isAvailable(AccountDeleteFragment.this)) {
                                    IntentUtils.restartApp(getActivity());
                                }

                                LoginHelper.logout();
                            }
                        });
                    }
                };

                // The delete action is passed before the cancel action, and each one's label comes
                // from the string it was built with.
                UiUtil.showButtonDialog(getContext(),
                        getString(R.string.linelivede_deleteaccountpopup_desc_homeafterdelete),
                        deleteAction,
                        cancelAction);

                break;
        }
    }

    /**
     * Each of these three helpers shows exactly one of progress, error or content and hides the
     * other two.
     */
    private void showContentView() {
        progress.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        mainConainer.setVisibility(View.VISIBLE);
    }

    private void showProgreeView() {
        progress.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
        mainConainer.setVisibility(View.GONE);
    }

    private void showErrorView() {
        progress.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        mainConainer.setVisibility(View.GONE);
    }
}
