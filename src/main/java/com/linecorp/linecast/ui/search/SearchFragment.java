/*
 * Hosts the search screen: a text field above a container that holds either a search history list
 * or a results pager, swapped by child fragment transactions. onCreate reads the arguments set by
 * the two factory methods. onCreateView then binds views and picks the first child page, unless a
 * results fragment survived recreation. Submitting a search from the keyboard saves the trimmed
 * keyword to a JSON history list in shared preferences and shows results, while touching or
 * clearing the field returns to history. currentScreen and currentTab track what is shown, so
 * later transitions can skip a repeat or reuse the tab.
 */
package com.linecorp.linecast.ui.search;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.ui.BackPressHandler;
import com.linecorp.linecast.ui.P7BaseFragment;
import com.linecorp.linecast.ui.PageNavigator;
import com.linecorp.linecast.ui.common.listing.itemview.StreamerItemView;
import com.linecorp.linecast.util.StringListTypeToken;
import com.linecorp.linecast.util.SearchHistoryTypeToken;
import com.linecorp.linecast.util.FragmentUtils;
import com.linecorp.linecast.util.KeyboardUtils;
import com.linecorp.linecast.util.SearchHistoryStore;
import com.linecorp.live.R;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SearchFragment extends P7BaseFragment implements BackPressHandler, SearchResultsFragment.PageSelectListener {

    /**
     * onCreate reads the tab back by indexing SearchTab.values(), so the stored position must
     * match the enum's declaration order.
     */
    private static final String ARG_PAGE_TYPE = "arg_page_type";
    private static final String ARG_KEYWORD = "arg_keyword";
    private static final String ARG_TAB = "arg_tab";

    private static final String SEARCH_RESULTS_TAG = "SearchResultsFragment";

    /**
     * Stays null until a child page is shown; onClickEditText compares against it to avoid
     * stacking a second history page.
     */
    private Screen currentScreen = null;
    /**
     * Set from arguments, updated by onPageSelect, and reused when a new results page is built, so
     * the chosen tab carries over to the next search.
     */
    private SearchResultsFragment.SearchTab currentTab = null;
    private String keyword;
    private PageType pageType;

    @OnClick(R.id.search_edit_cancel)
    protected void onSearchCancelClick() {
        // Cancel acts like back, finishing the whole activity rather than popping the child back
        // stack.
        handleOnBackPressed();
    }

    @OnClick(R.id.search_edit_text_clear)
    protected void onSearchEditTextClearClick() {
        // Setting empty text fires the text watcher, which hides this clear button; the keyboard
        // call is posted so it runs after the focus request.
        searchEditText.setText("");
        searchEditText.requestFocus();
        onClickEditText();
        searchEditText.post(() -> KeyboardUtils.showKeyboard(getActivity()));
    }

    @Bind(R.id.search_edit_text) EditText searchEditText;
    @Bind(R.id.search_edit_cancel) TextView searchCancel;
    @Bind(R.id.search_edit_text_clear) View searchEditTextClear;
    @Bind(R.id.container) View focusView;

    View bottomArea;

    public void setBottomArea(View bottomArea) {
        this.bottomArea = bottomArea;
    }

    public static SearchFragment newInstanceHistory() {
        SearchFragment fragment = new SearchFragment();

        Bundle args = new Bundle();
        args.putInt(ARG_PAGE_TYPE, PageType.SearchHistory.value);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * tab must be non-null, because its position is read directly.
     */
    public static SearchFragment newInstanceResult(String keyword, SearchResultsFragment.SearchTab tab) {
        SearchFragment fragment = new SearchFragment();

        Bundle args = new Bundle();
        args.putInt(ARG_PAGE_TYPE, PageType.SearchResult.value);
        args.putString(ARG_KEYWORD, keyword);
        args.putInt(ARG_TAB, tab.position);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey(ARG_PAGE_TYPE)) {
                // fromValue throws for an unknown number, so a bad argument fails here in
                // onCreate.
                pageType = PageType.fromValue(args.getInt(ARG_PAGE_TYPE));
            }

            if (args.containsKey(ARG_KEYWORD)) {
                keyword = args.getString(ARG_KEYWORD);
            }

            if (args.containsKey(ARG_TAB)) {
                // An index outside SearchTab's range throws ArrayIndexOutOfBoundsException.
                currentTab = SearchResultsFragment.SearchTab.values()[args.getInt(ARG_TAB)];
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, container, false);
        ButterKnife.bind(this, view);

        // Resizes the window when the soft keyboard opens instead of letting it cover the content.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setupSearchEditText();

        // A results fragment found by tag means the child manager restored it after recreation, so
        // no page is added; the keyboard is only hidden after 500 ms, and the active check covers
        // the fragment going away in that time.
        if (getChildFragmentManager().findFragmentByTag(SEARCH_RESULTS_TAG) == null) {
            // pageType must have been set from arguments; switching on a null enum throws
            // NullPointerException.
            switch (pageType) {
                case SearchHistory:
                    showSearchHistory();
                    view.postDelayed(() -> KeyboardUtils.showKeyboardForView(getContext(), searchEditText), 100);
                    break;
                case SearchResult:
                    // Results are shown only when both keyword and tab arrived in arguments;
                    // otherwise the container stays empty.
                    if (keyword != null && currentTab != null) {
                        searchEditText.setText(keyword);
                        showSearchResults(keyword);
                    }
                    break;
            }
        } else {
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                if (!FragmentUtils.isFragmentActive(SearchFragment.this)) {
                    return;
                }
                KeyboardUtils.hideKeyboard(getActivity());
            }, 500);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        LineCastApp.getReviewController().showIfReady(getChildFragmentManager());
        // Registration here is paired with unregister in onPause, so history item events arrive
        // only while the fragment is resumed.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        KeyboardUtils.hideKeyboard(getActivity());
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        // Unbinding nulls the view fields; this is why the delayed callback in setupSearchEditText
        // checks searchEditText for null.
        ButterKnife.unbind(this);
        super.onDestroyView();
    }

    @Subscribe
    public void onSearchHistorySelect(StreamerItemView.SearchHistoryItemEvent event) {
        // Events flagged as deletes are ignored here; only selections navigate, playing the live
        // stream when the streamer is on air with stream properties, else opening the streamer
        // page by id.
        if (!event.delete) {
            KeyboardUtils.hideKeyboard(getActivity());

            if (event.streamer.isOnAir() && event.streamer.getOnAirStreamProp() != null) {
                PageNavigator.playOnAirUser(getActivity(), event.streamer, "Search - Streamers");
            } else {
                PageNavigator.openStreamerPage(getActivity(), event.streamer.getId());
            }
        }
    }

    @Override
    public void onPageSelect(SearchResultsFragment.SearchTab tab) {
        currentTab = tab;
    }

    /**
     * Also runs on every finger lift over the field and from the clear button; the check keeps
     * repeated touches from adding duplicate history pages to the back stack.
     */
    public void onClickEditText() {
        if (currentScreen != Screen.SearchHistory) {
            showSearchHistory();
        }
    }

    private void showFragment(Fragment fragment, @Nullable String tag) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // replace swaps out whatever page the container holds, and each swap is recorded on the
        // child back stack.
        transaction.replace(R.id.container, fragment, tag);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    private void showSearchHistory() {
        showFragment(new SearchHistoryFragment(), null);
        currentScreen = Screen.SearchHistory;
        searchCancel.setVisibility(View.VISIBLE);
    }

    private void showSearchResults(String keyword) {
        // Falls back to the UserName tab when none was passed or selected.
        if (currentTab == null) {
            currentTab = SearchResultsFragment.SearchTab.UserName;
        }

        // The tag is what onCreateView looks for to detect a restored results page.
        showFragment(SearchResultsFragment.newInstance(keyword, currentTab),
                SEARCH_RESULTS_TAG);
        // When called from onCreateView, getView() is still null because the view has not been
        // returned yet, so focus is requested only on later searches.
        if (getView() != null) {
            getView().requestFocus();
        }
        currentScreen = Screen.SearchResult;
        searchCancel.setVisibility(View.VISIBLE);
    }

    private void setupSearchEditText() {
        // disable EditText for a while, then enable and focus it
        searchEditText.setEnabled(false);
        searchEditText.postDelayed(() -> {
            // The 300 ms callback can run after onDestroyView has nulled the field.
            if (searchEditText == null) return;
            searchEditText.setEnabled(true);
            searchEditText.setFocusable(true);
            searchEditText.requestFocus();
        }, 300);
        searchEditText.setOnEditorActionListener((view, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                String keyword = searchEditText.getText().toString().trim()
                        .replaceAll("(^\\u3000+)|(\\u3000+$)", "");
                if (!TextUtils.isEmpty(keyword)) {
                    if (SearchHistoryStore.isAutoSaveEnabled(getContext())) {
                        Context context = getContext();
                        // A missing key reads as "[]", so the first save starts from an empty
                        // list.
                        List<String> newHistory = new Gson().fromJson(
                                context.getSharedPreferences("SEARCH_HISTORY_PREFERENCE_NAME", Context.MODE_PRIVATE)
                                        .getString("SEARCH_HISTORY_QUERIES_KEY ", "[]"),
                                new StringListTypeToken().getType());
                        // Move-to-front: a repeated keyword is removed, then inserted at index 0,
                        // so it appears once.
                        if (newHistory.contains(keyword)) {
                            newHistory.remove(keyword);
                        }
                        newHistory.add(0, keyword);
                        // The list grows by one per save, so a stored list of 10 becomes 11 and
                        // loses its oldest entry; this keeps at most 10 as long as the stored list
                        // held at most 10.
                        if (newHistory.size() == 11) {
                            newHistory.remove(10);
                        }
                        String json = new Gson().toJson(newHistory, new SearchHistoryTypeToken().getType());
                        context.getSharedPreferences("SEARCH_HISTORY_PREFERENCE_NAME", Context.MODE_PRIVATE).edit()
                                .putString("SEARCH_HISTORY_QUERIES_KEY ", json).apply();
                    }
                    // A blank keyword skips both saving and results, but the keyboard is still
                    // hidden and the action is still consumed.
                    showSearchResults(keyword);
                }
                KeyboardUtils.hideKeyboard(getActivity());
                return true;
            }
            // Other editor actions return false, leaving them to default handling.
            return false;
        });
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Text can change while the fragment is not active; returning early avoids
                // touching searchEditTextClear then.
                if (!FragmentUtils.isFragmentActive(SearchFragment.this)) {
                    return;
                }

                boolean isEmpty = TextUtils.isEmpty(s);
                searchEditTextClear.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        searchEditText.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                // Showing is posted so the keyboard request follows the focus change; hiding
                // happens at once.
                view.post(() -> KeyboardUtils.showKeyboardForView(view.getContext(), view));
            } else {
                KeyboardUtils.hideKeyboardFromView(view.getContext(), view);
            }
        });
        searchEditText.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                onClickEditText();
            }
            // Returning false lets the EditText still handle the touch itself, such as focus and
            // cursor placement.
            return false;
        });
    }

    @Override
    public boolean handleOnBackPressed() {
        Activity activity = getActivity();
        activity.finish();
        // Zero animations close the screen without a transition; returning true reports the back
        // press as handled.
        activity.overridePendingTransition(0 , 0);
        return true;
    }

    enum Screen {
        SearchResult, SearchHistory
    }

    public enum PageType {
        SearchHistory(1),
        SearchResult(2);

        PageType(int value) {
            this.value = value;
        }

        /**
         * Linear search over the constants by their stored number, e.g. 2 gives SearchResult; any
         * other number throws.
         */
        public static PageType fromValue(int value) {
            for (PageType type : values()) {
                if (type.value == value) {
                    return type;
                }
            }

            throw new RuntimeException("Unknown SearchFragment.PageType : " + value);
        }

        final int value;
    }

}
