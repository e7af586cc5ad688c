/*
 * Shows a list of items for one title and type pair, or an empty-state message when there are
 * none. onAttach captures the parent fragment as the data source if it implements
 * ListDataProvider, and onCreate reads title and type from the arguments. Both run before
 * onCreateView, so initView can query the data source to draw the first state. After that, whoever
 * holds the observer from getDataSetObserver calls onChanged, which queries again and switches
 * between the list and the empty view. The adapter and layout manager are created only once a
 * non-empty list arrives.
 */
package com.linecorp.linecast.ui.userpage;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.linecorp.linecast.logging.Logger;
import com.linecorp.linecast.ui.P7BaseFragment;
import com.linecorp.linecast.ui.common.listing.ItemView;
import com.linecorp.linecast.ui.common.listing.ListingAdapter2;
import com.linecorp.live.R;

import java.util.ArrayList;

public class UnequippedListFragment extends P7BaseFragment {

    private static final String TAG = "UnequippedListFragment";

    @Bind(R.id.unequippedRecyclerView)
    protected RecyclerView unequippedRecyclerView;

    @Bind(R.id.emptyView)
    protected TextView emptyTextView;

    protected ListingAdapter2 unequippedAdapter;


    private String title;
    private String type;
    /**
     * Set only in onAttach, and only when the parent fragment implements ListDataProvider. While
     * it is null, both initView and onChanged show the empty view.
     */
    private ListDataProvider callback;

    public interface ListDataProvider {
        ArrayList<ItemView> getData(String title, String type);

    }

    /**
     * Each change notification asks the data source again. An empty or null result only hides the
     * list and leaves the adapter holding its previous items.
     */
    private DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            Logger.log(TAG, "onChanged " + title);

            ArrayList<ItemView> itemList = null;
            if (callback != null) {
                itemList = callback.getData(title, type);
            }

            // A null result and a result of size 0 both take the else branch. For example, three
            // items show the list and zero items show emptyTextView.
            if (itemList != null && itemList.size() > 0) {
                if (unequippedAdapter == null) {
                    // the list was empty when the view was created, so no adapter was attached yet
                    unequippedAdapter = new ListingAdapter2();
                    unequippedRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                    unequippedRecyclerView.setAdapter(unequippedAdapter);
                }
                unequippedAdapter.setItems(itemList);
                unequippedRecyclerView.setVisibility(View.VISIBLE);
                emptyTextView.setVisibility(View.GONE);
            } else {
                emptyTextView.setVisibility(View.VISIBLE);
                unequippedRecyclerView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onInvalidated() {
            Logger.log(TAG, "onInvalidated " + title);
        }
    };


    public UnequippedListFragment() {
    }

    /**
     * The caller registers this with its data source. onChanged uses the bound views, so it relies
     * on being fired between onCreateView and onDestroyView.
     */
    public DataSetObserver getDataSetObserver() {
        return dataSetObserver;
    }

    /**
     * Title and type are kept in arguments, not fields, so they survive when the system recreates
     * the fragment through the no-argument constructor.
     */
    public static final UnequippedListFragment newInstance(String title, String type) {

        UnequippedListFragment f = new UnequippedListFragment();
        Bundle bundle = new Bundle();

        bundle.putString("title", title);
        bundle.putString("type", type);
        f.setArguments(bundle);

        return f;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a parent fragment is checked, so an activity that implements ListDataProvider is
        // not used.
        Fragment fragment = getParentFragment();
        if (fragment != null && fragment instanceof ListDataProvider) {
            callback = (ListDataProvider) fragment;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If the fragment was built without newInstance and has no arguments, title and type stay
        // null and are passed to the data source as null.
        Bundle bundle = getArguments();
        if (bundle != null) {
            title = bundle.getString("title");
            type = bundle.getString("type");

            Logger.log(TAG, "onCreate title " + title);
            Logger.log(TAG, "onCreate type " + type);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_inventory_unequipped, container, false);
        // Binding must happen before initView, which reads both bound views.
        ButterKnife.bind(this, v);

        initView();

        return v;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    /**
     * Runs once for each view creation. It builds a fresh adapter whenever the data source returns
     * at least one item.
     */
    private void initView() {

        ArrayList<ItemView> items = null;
        if (callback != null) {
            items = callback.getData(title, type);
        }

        if (items != null && items.size() > 0) {
            unequippedAdapter = new ListingAdapter2();
            unequippedAdapter.setItems(items);

            unequippedRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            unequippedRecyclerView.setAdapter(unequippedAdapter);

            unequippedRecyclerView.setVisibility(View.VISIBLE);
            emptyTextView.setVisibility(View.GONE);
        } else {
            emptyTextView.setVisibility(View.VISIBLE);
            unequippedRecyclerView.setVisibility(View.GONE);
        }

    }
}
