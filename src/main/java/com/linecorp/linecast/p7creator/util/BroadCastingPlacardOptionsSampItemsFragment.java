/*
 * Shows a bottom-anchored dialog of stamp decorations and reports the choice. onCreateView takes
 * the decoration list from the activity cache, or from the updater's latest value, which it then
 * caches. filterStampItems keeps only stamps and sizes the grid, and setItems wraps each stamp in
 * a list item that shares the fragment's private event bus. A PlacardStampOptionsEvent arriving on
 * that bus dismisses the dialog, applies the decoration and announces it on the default bus. On
 * dismiss the host listener gets a chat-visibility signal. The private bus is registered at the
 * end of onCreateView and released in onDestroyView.
 */
package com.linecorp.linecast.p7creator.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.linecorp.linecast.apiclient.p7model.DecorationResourceInfoView;
import com.linecorp.linecast.apiclient.p7model.DecorationResourceInfoViewList;
import com.linecorp.linecast.logging.Logger;
import com.linecorp.linecast.p7creator.BroadCastingMainActivity;
import com.linecorp.linecast.p7creator.BroadCastingOptionsFragment;
import com.linecorp.linecast.p7creator.listener.BroadCastingListener;
import com.linecorp.linecast.ui.common.listing.ItemList;
import com.linecorp.linecast.ui.common.listing.ListItem;
import com.linecorp.linecast.ui.common.recycler.ListingRecyclerAdapter;
import com.linecorp.linecast.ui.placard.PlacardOptionStampItem;
import com.linecorp.linecast.util.DialogUtils;
import com.linecorp.live.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class BroadCastingPlacardOptionsSampItemsFragment extends android.support.v4.app.DialogFragment {
    @Bind(R.id.placard_items_pager)
    RecyclerView placardRecyclerView;
    @Bind(R.id.progress)
    ProgressBar progressBar;

    protected ItemList listingAdapter;
    protected ListingRecyclerAdapter recyclerAdapter;
    /**
     * A private bus rather than the default one, so only this fragment's own items reach
     * onPlacardStampOptionsItemEvent.
     */
    private EventBus eventBus = new EventBus();

    private BroadCastingListener listener;
    /**
     * Read from the arguments and only used to build the signal sent on dismiss.
     */
    private boolean chatVisible;

    /**
     * Any instance already shown under the tag is dismissed first, so a second call replaces the
     * dialog instead of stacking another one.
     */
    public static void show(FragmentActivity activity, boolean chatVisible) {
        BroadCastingPlacardOptionsSampItemsFragment fragment = findFragment(activity);
        if (fragment != null) {
            Logger.debug("BroadCastingPlacardOptionsSampItemsFragment", "close previous fragment");
            fragment.dismissAllowingStateLoss();
        }
        Bundle bundle = new Bundle();
        // The key must match the one read in onCreateView.
        bundle.putBoolean("chatVisible", chatVisible);
        fragment = new BroadCastingPlacardOptionsSampItemsFragment();
        fragment.setCancelable(false);
        fragment.setArguments(bundle);
        fragment.show(activity.getSupportFragmentManager(), "dialog_placard_stamp_item");
    }

    /**
     * Returns null when nothing is shown under the tag; show relies on that to skip the dismiss.
     */
    public static BroadCastingPlacardOptionsSampItemsFragment findFragment(FragmentActivity activity) {
        return (BroadCastingPlacardOptionsSampItemsFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog_placard_stamp_item");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // When the host does not implement BroadCastingListener, listener stays null and onDismiss
        // sends nothing.
        if (context instanceof BroadCastingListener) {
            this.listener = (BroadCastingListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The null check creates the adapters once per instance, and recyclerAdapter always wraps
        // listingAdapter.
        if (listingAdapter == null) {
            listingAdapter = new ItemList();
            recyclerAdapter = new ListingRecyclerAdapter(listingAdapter);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Window.requestFeature must run before the dialog's content is set, which is why it
        // happens here before the view is returned.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View view = inflater.inflate(R.layout.fragment_broad_casting_placard_option_stamp_items, container, false);
        ButterKnife.bind(this, view);

        if (getArguments() != null) {
            chatVisible = getArguments().getBoolean("chatVisible");
        }

        DecorationResourceInfoViewList decorationResourceInfoViewList = BroadCastingMainActivity.getDecorationCache(getActivity());
        Logger.debug("BroadCastingPlacardOptionsSampItemsFragment", "loadData from cache " + decorationResourceInfoViewList);

        // When the updater also has nothing, null is written to the cache and the list below stays
        // empty.
        if (decorationResourceInfoViewList == null) {
            decorationResourceInfoViewList = com.linecorp.linecast.app.AppComponent.getInstance().updaters.decorationResourceUpdater.getLatest();
            Logger.debug("BroadCastingPlacardOptionsSampItemsFragment", "loadData from updater " + decorationResourceInfoViewList);
            BroadCastingMainActivity.setDecorationCache(getActivity(), decorationResourceInfoViewList);
        }

        // Without data no items are set, but the adapter is still attached below, so the list
        // shows empty.
        if (decorationResourceInfoViewList != null && decorationResourceInfoViewList.getDecorationList() != null) {
            ArrayList<DecorationResourceInfoView> items = filterStampItems(decorationResourceInfoViewList);
            setItems(items);
        }
        placardRecyclerView.setAdapter(recyclerAdapter);

        eventBus.register(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        ButterKnife.unbind(this);
        // Unregistering before the field is cleared keeps the bus from holding this fragment after
        // its view is gone.
        eventBus.unregister(this);
        eventBus = null;
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // A dim amount of 0 leaves the screen behind the dialog undimmed; the window then spans
        // the full width at content height along the bottom edge.
        params.dimAmount = 0;
        window.setAttributes(params);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
        getDialog().setCanceledOnTouchOutside(true);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // For example, chatVisible true gives the Uri "show_chat_function/true".
        Uri uri = Uri.withAppendedPath(Uri.parse("show_chat_function"), String.valueOf(chatVisible));
        if (listener != null) {
            listener.onSignal(uri);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The style must be set before super.onCreateDialog, because the dialog is built from it
        // there.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.P7PollDialogStyle);
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        DialogUtils.setup(dialog);
        return dialog;
    }

    private ArrayList<DecorationResourceInfoView> filterStampItems(DecorationResourceInfoViewList lists) {
        ArrayList<DecorationResourceInfoView> resultList = new ArrayList<>();
        for (DecorationResourceInfoView item : lists.getDecorationList()) {
            // The type must equal "stamp" exactly; the comparison is case-sensitive.
            if (item.getType().equals("stamp")) {
                resultList.add(item);
            }
        }

        // The default is a single horizontal row.
        GridLayoutManager lm = new GridLayoutManager(getActivity(), 1, GridLayoutManager.HORIZONTAL, false);
        // horizontal padding depends on how many stamps are shown
            if(resultList.size() > 4 && (resultList.size() <= 6 || resultList.size() > 8)) {
                // Counts 5 and 6, and 9 or more, get 21.5dp side padding. Counts up to 4, and
                // exactly 7 or 8, get 14dp. Top and bottom are 10dp in every case.
                placardRecyclerView.setPadding(com.linecorp.linecast.ui.common.ActionDialogs.dpToPx(21.5f), com.linecorp.linecast.ui.common.ActionDialogs.intDpToPx(10), com.linecorp.linecast.ui.common.ActionDialogs.dpToPx(21.5f), com.linecorp.linecast.ui.common.ActionDialogs.intDpToPx(10));
            } else {
                placardRecyclerView.setPadding(com.linecorp.linecast.ui.common.ActionDialogs.intDpToPx(14), com.linecorp.linecast.ui.common.ActionDialogs.intDpToPx(10), com.linecorp.linecast.ui.common.ActionDialogs.intDpToPx(14), com.linecorp.linecast.ui.common.ActionDialogs.intDpToPx(10));
            }

        // From 7 stamps up, the grid uses two horizontal rows. For example, 7 stamps fill columns
        // of two with the last one alone.
        if (resultList.size() >= 7) {
            lm = new GridLayoutManager(getActivity(), 2, GridLayoutManager.HORIZONTAL, false);
        }
        // The layout manager is only set on this path, which runs only when decoration data
        // exists.
        placardRecyclerView.setLayoutManager(lm);
        return resultList;
    }

    private void setItems(List<DecorationResourceInfoView> items) {
        final ArrayList<ListItem> iis = new ArrayList<>();
        for (DecorationResourceInfoView item : items) {
            // Each item receives the total stamp count and the private bus it reports selections
            // on.
            iis.add(PlacardOptionStampItem.create(item, items.size(), eventBus));
        }
        // replaceItems swaps out the whole list, so calling setItems again never duplicates
        // entries.
        listingAdapter.replaceItems(iis);
    }

    @Subscribe
    public void onPlacardStampOptionsItemEvent(PlacardOptionStampItem.PlacardStampOptionsEvent placardStampOptionsEvent) {
        // Events without a decoration are ignored, and the dialog stays open.
        if (placardStampOptionsEvent != null && placardStampOptionsEvent.view != null) {
            DecorationResourceInfoView item = placardStampOptionsEvent.view;
            // The handler dismisses the dialog, has the hosting BroadCastingMainActivity apply the
            // decoration, then posts the resource id.
            dismissAllowingStateLoss();
            if (getActivity() instanceof BroadCastingMainActivity) {
                ((BroadCastingMainActivity) getActivity()).applyDecoration(item);
            }

            // This event goes on the default bus, unlike the private one, so subscribers outside
            // this fragment receive the PLACARD_STAMP selection.
            BroadCastingOptionsFragment.Event event =
                    new BroadCastingOptionsFragment.Event(BroadCastingOptionsFragment.Event.EventType.PLACARD_STAMP, placardStampOptionsEvent.view.getResourceId());
            EventBus.getDefault().post(event);
        }
    }
}
