/*
 * Shows stored search keywords from SearchHistoryPrefs in a RecyclerView. It also offers two
 * dialogs, one to clear everything and one to flip auto-save. Each list item gets this fragment's
 * private EventBus, and taps or deletes come back as events to onSearchHistoryItemEvent. A tap is
 * forwarded to the parent fragment through SearchHistoryListener, while a delete rewrites the
 * stored list and rebuilds the view. Every change ends in refreshHistory, which rebuilds the
 * adapter items and then updateViews.
 */
package com.linecorp.linecast.ui.search;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.linecorp.linecast.log.AppLogger;
import com.linecorp.linecast.ui.BaseFragment;
import com.linecorp.linecast.ui.common.DialogAction;
import com.linecorp.linecast.ui.common.DialogHelper;
import com.linecorp.linecast.ui.common.listing.ListAdapter;
import com.linecorp.linecast.ui.common.listing.ListItem;
import com.linecorp.linecast.ui.common.listing.itemview.SearchHistoryItem;
import com.linecorp.linecast.util.SearchHistoryPrefs;
import com.linecorp.live.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SearchHistoryFragment extends BaseFragment {
    private static final String TAG = "SearchHistoryFragment";

    @Bind(R.id.layout_search_history_content) View searchHistoryContent;
    @Bind(R.id.layout_search_history_guide) TextView searchHistoryGuide;
    @Bind(R.id.search_history_clear_all) View searchHistoryClearButton;
    @Bind(R.id.search_history_menu_divider) View searchHistoryMenuDivider;
    @Bind(R.id.recycler_view) RecyclerView recyclerView;
    @Bind(R.id.search_history_disable_auto_save) TextView searchHistoryAutoSaveButton;
    @Bind(R.id.keyboard) View keyboardArea;

    /**
     * Clearing runs only from the dialog's confirm action. Cancel leaves the stored history
     * untouched.
     */
    @OnClick(R.id.search_history_clear_all) void clearSearchHistory() {
        DialogHelper.showDialog(getContext(),
                getString(R.string.search_clearall_popup),
                new DialogAction(getString(R.string.search_clearall_popup_clear)) {
                    @Override
                    public void run() {
                        SearchHistoryPrefs.clearSearchHistory(getContext());
                        refreshHistory();
                    }
                }, DialogAction.getCancelAction()
        );
    }

    /**
     * The dialog text and button label are chosen from the auto-save state at the moment of the
     * click.
     */
    @OnClick(R.id.search_history_disable_auto_save) void toggleSearchHistoryAutoSave() {
        DialogHelper.showDialog(getContext(),
                getString(SearchHistoryPrefs.isAutoSaveEnabled(getContext()) ?
                        R.string.search_autosave_popup_disable :
                        R.string.search_autosave_popup_enable),
                new DialogAction(getString(SearchHistoryPrefs.isAutoSaveEnabled(getContext()) ?
                        R.string.search_autosave_btn_disable :
                        R.string.search_autosave_btn_enable)) {
                    @Override
                    public void run() {
                        Context context = getContext();
                        // The state is read again when the user confirms and written inverted, so
                        // a stored true becomes false. apply writes to disk in the background, but
                        // the new value is visible to the refreshHistory call right after.
                        boolean enabled = !SearchHistoryPrefs.isAutoSaveEnabled(getContext());
                        context.getSharedPreferences("SEARCH_HISTORY_PREFERENCE_NAME", Context.MODE_PRIVATE).edit()
                                .putBoolean("SEARCH_HISTORY_AUTO_SAVE", enabled).apply();
                        refreshHistory();
                    }
                }, DialogAction.getCancelAction()
        );
    }

    // Class Fields
    private ListAdapter adapter;
    /**
     * A private instance rather than a shared bus, so only items built by this fragment post to
     * it.
     */
    private EventBus eventBus;
    private SearchHistoryListener listener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is created once here, so it outlives view recreation and onCreateView only
        // reattaches it.
        adapter = new ListAdapter();
        try {
            // A parent of another type throws with an explanatory message. With no parent fragment
            // the cast of null succeeds and listener stays null, which onSearchHistoryItemEvent
            // checks.
            listener = (SearchHistoryListener) getParentFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException(getParentFragment().toString()
                    + " must implement OnSearchHistorySelectionListener");
        }
        // The bus is created and registered before onCreateView passes it into items. It is
        // unregistered only in onDestroy, so it survives view recreation.
        eventBus = new EventBus();
        eventBus.register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_history, container, false);
        ButterKnife.bind(this, view);
        recyclerView.setLayoutManager(new LinearLayoutManager(container.getContext()));
        recyclerView.setAdapter(adapter);
        refreshHistory();
        return view;
    }

    @Override
    public void onDestroyView() {
        ButterKnife.unbind(this);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        eventBus.unregister(this);
        eventBus = null;
        super.onDestroy();
    }

    /**
     * Rebuilds the whole list on every call. With auto-save off the list is empty even if entries
     * are still stored.
     */
    private void refreshHistory() {
        List<ListItem> items = new ArrayList<>();
        if (SearchHistoryPrefs.isAutoSaveEnabled(getContext())) {
            List<String> searchHistoryList = SearchHistoryPrefs.getSearchHistory(getContext());
            for (String keyword : searchHistoryList) {
                items.add(new SearchHistoryItem(keyword, eventBus));
            }
        }

        adapter.setItems(items);
        updateViews();
    }

    private void updateViews() {
        // Shows either the list block or the guide text, depending on whether the adapter holds
        // any items.
        if (adapter.getItemCount() > 0) {
            DialogHelper.setVisibility(View.VISIBLE,
                    searchHistoryContent,
                    searchHistoryClearButton,
                    searchHistoryMenuDivider
            );
            DialogHelper.setVisibility(View.GONE, searchHistoryGuide);
        } else {
            DialogHelper.setVisibility(View.VISIBLE, searchHistoryGuide);
            DialogHelper.setVisibility(View.GONE,
                    searchHistoryContent,
                    searchHistoryClearButton,
                    searchHistoryMenuDivider
            );
            // The empty-state text tells "no history yet" apart from "auto-save is off".
            searchHistoryGuide.setText(SearchHistoryPrefs.isAutoSaveEnabled(getContext()) ?
                    R.string.search_nohistory : R.string.search_autosave_disable_msg);
        }
        // The auto-save button label follows the current stored state, and it updates after every
        // refresh.
        searchHistoryAutoSaveButton.setText(SearchHistoryPrefs.isAutoSaveEnabled(getContext()) ?
                R.string.search_autosave_no : R.string.search_autosave_yes);
    }

    @Subscribe
    public void onSearchHistoryItemEvent(SearchHistoryItem.SearchHistoryEvent event) {
        AppLogger.debug(TAG, "onSearchHistoryItemEvent:" + event);
        SearchHistoryPrefs.addSearchHistory(event.text, getContext());

        if (listener == null) return;
        // Delete reads the stored list, removes the first equal entry via List.remove(Object),
        // saves and rebuilds the view. Otherwise the keyword goes to the parent, which
        // SearchFragment handles by opening results.
        if (event.delete) {
            String text = event.text;
            Context context = getContext();
            List<String> searchHistoryList = SearchHistoryPrefs.getSearchHistory(context);
            if (searchHistoryList.contains(text)) {
                searchHistoryList.remove(text);
            }
            SearchHistoryPrefs.saveSearchHistory(searchHistoryList, context);
            refreshHistory();
        } else {
            listener.onKeywordSelected(event.text);
        }
    }

    // Inner Classes
    public interface SearchHistoryListener {
        void onKeywordSelected(String keyword);
    }
}
