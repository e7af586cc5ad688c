/*
 * Shows a bottom dialog listing the text-type decoration resources from the global config as a
 * two-column grid. show replaces any existing instance found by tag. onCreateView reads the
 * chat-visible flag, filters and sets the items, and passes this fragment to a on the private
 * EventBus that every PlacardOptionsItem receives. When an item event arrives,
 * onPlacardTextOptionsItemEvent closes the dialog, registers the decoration with the broadcasting
 * activity and sends a PlacardOptionEvent. On dismiss, the host listener gets a uri carrying the
 * chat-visible flag.
 */
package com.linecorp.linecast.p7creator.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.linecorp.linecast.apiclient.p7model.DecorationResourceInfoView;
import com.linecorp.linecast.apiclient.p7model.DecorationResourceInfoViewList;
import com.linecorp.linecast.config2.GlobalConfigManager;
import com.linecorp.linecast.log.AppLogger;
import com.linecorp.linecast.p7creator.BaseRecorderFragment;
import com.linecorp.linecast.p7creator.BroadCastingMainActivity;
import com.linecorp.linecast.p7creator.BroadCastingOptionsFragment;
import com.linecorp.linecast.ui.common.listing.ListAdapter;
import com.linecorp.linecast.ui.common.listing.ListItem;
import com.linecorp.linecast.ui.common.recycler.HeaderFooterAdapter;
import com.linecorp.linecast.ui.placard.PlacardOptionsItem;
import com.linecorp.linecast.util.SystemUiHelper;
import com.linecorp.live.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class BroadCastingPlacardOptionsMessageItemsFragment extends DialogFragment {

    private static final String TAG = "BroadCastingPlacardOptionsMessageItemsFragment";

    private static final String TAG_FRAGMENT = "dialog_placard_item";

    private static final String KEY_CHAT_VISIBLE = "chatVisible";

    @Bind(R.id.placard_items_pager)
    RecyclerView placardRecyclerView;

    @Bind(R.id.progress)
    ProgressBar progressBar;

    protected ListAdapter adapter;
    protected HeaderFooterAdapter recyclerAdapter;

    private BaseRecorderFragment.InteractionListener listener;

    /**
     * Each fragment instance has its own bus, shared only with the items it creates. onDestroyView
     * sets it to null.
     */
    private EventBus eventBus = new EventBus();

    private boolean chatVisible;

    /**
     * A previous instance under the same tag is dismissed before the new one is added, so repeated
     * calls do not stack dialogs.
     */
    public static void show(FragmentActivity activity, boolean isChatVisible) {
        BroadCastingPlacardOptionsMessageItemsFragment oldFragment = findFragment(activity);
        if (oldFragment != null) {
            AppLogger.log(TAG, "close previous fragment");
            oldFragment.dismissAllowingStateLoss();
        }

        Bundle args = new Bundle();
        args.putBoolean(KEY_CHAT_VISIBLE, isChatVisible);
        BroadCastingPlacardOptionsMessageItemsFragment fragment = new BroadCastingPlacardOptionsMessageItemsFragment();
        fragment.setCancelable(false);
        fragment.setArguments(args);
        fragment.show(activity.getSupportFragmentManager(), TAG_FRAGMENT);
    }

    public static BroadCastingPlacardOptionsMessageItemsFragment findFragment(FragmentActivity activity) {
        FragmentManager manager = activity.getSupportFragmentManager();
        return (BroadCastingPlacardOptionsMessageItemsFragment) manager.findFragmentByTag(TAG_FRAGMENT);
    }

    /**
     * The listener is set only when the host activity implements InteractionListener. Otherwise
     * onDismiss reports nothing.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof BaseRecorderFragment.InteractionListener) {
            listener = (BaseRecorderFragment.InteractionListener) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The guard keeps the adapters this instance already built instead of replacing them.
        if (adapter == null) {
            adapter = new ListAdapter();
            recyclerAdapter = new HeaderFooterAdapter(adapter);
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // DialogFragment creates the dialog before onCreateView runs, so getDialog is non-null
        // here. The title feature is requested before any content is set.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View view = inflater.inflate(R.layout.fragment_broad_casting_placard_option_items, container, false);
        ButterKnife.bind(this, view);

        if (getArguments() != null) {
            chatVisible = getArguments().getBoolean(KEY_CHAT_VISIBLE);
        }

        // Items and the grid layout manager are applied only when the config holds a decoration
        // list.
        DecorationResourceInfoViewList decorationList = GlobalConfigManager.getInstance().revisionUpdator.decorationResources.get();
        if (decorationList != null && decorationList.getDecorationList() != null) {
            setItems(filterTextItems(decorationList));
        }

        placardRecyclerView.setAdapter(recyclerAdapter);

        // The bus receives this fragment through a before the view is returned. The same bus is
        // passed to c in onDestroyView.
        eventBus.register(this);

        return view;
    }

    @Override
    public void onDestroyView() {
        ButterKnife.unbind(this);
        eventBus.unregister(this);
        this.eventBus = null;
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // A dim of 0 leaves the screen behind undimmed. The window then spans the full width,
        // wraps its content height and sits at the bottom.
        params.dimAmount = 0;
        window.setAttributes(params);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
        getDialog().setCanceledOnTouchOutside(true);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // For example, chatVisible true gives the uri show_chat_function/true, which is passed to
        // onButtonPressed4.
        Uri uri = Uri.withAppendedPath(Uri.parse("show_chat_function"), String.valueOf(chatVisible));
        if (listener != null) {
            listener.onButtonPressed4(uri);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The style must be set before super.onCreateDialog so that the new dialog uses it.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.P7PollDialogStyle);
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        SystemUiHelper.syncDialogUi(dialog);
        return dialog;
    }

    /**
     * Keeps only entries whose type is "text", in their original order. As a side effect it
     * installs a two-column vertical grid layout manager.
     */
    private ArrayList<DecorationResourceInfoView> filterTextItems(DecorationResourceInfoViewList decorConfig) {
        ArrayList<DecorationResourceInfoView> decors = new ArrayList<>();
        ArrayList<DecorationResourceInfoView> imageDecors = new ArrayList<>();
        for (DecorationResourceInfoView decor : decorConfig.getDecorationList()) {
            if (decor.getType().equals("text")) {
                decors.add(decor);
            }
        }

        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2, LinearLayoutManager.VERTICAL, false);
        placardRecyclerView.setLayoutManager(gridLayoutManager);
        return decors;
    }

    /**
     * Each item gets the private bus, which this fragment listens on. Filtering on "text" again
     * leaves input from filterTextItems unchanged.
     */
    private void setItems(List<DecorationResourceInfoView> resourceInfoViews) {
        ArrayList<ListItem> items = new ArrayList<>();

        for (DecorationResourceInfoView resourceInfo : resourceInfoViews) {
            if (resourceInfo.getType().equals("text")) {
                items.add(new PlacardOptionsItem(resourceInfo, eventBus));
            }
        }

        adapter.setItems(items);
    }

    @Subscribe
    public void onPlacardTextOptionsItemEvent(PlacardOptionsItem.PlacardOptionClickEvent event) {
        // Events without a resource are ignored, and the dialog stays open.
        if (event == null || event.resourceInfo == null) {
            return;
        }

        DecorationResourceInfoView registeredDecoration = event.resourceInfo;

        // dismissAllowingStateLoss commits the removal asynchronously, so getActivity still
        // returns the host for the rest of this method.
        dismissAllowingStateLoss();

        if (getActivity() instanceof BroadCastingMainActivity) {
            ((BroadCastingMainActivity) getActivity()).registerPlacardItem(registeredDecoration);
        }

        // The event carries the TEXT type and the resource id. It goes to the bus returned by the
        // static EventBus.getDefault(), not to the fragment's private bus.
        BroadCastingOptionsFragment.PlacardOptionEvent textEvent = new BroadCastingOptionsFragment.PlacardOptionEvent(BroadCastingOptionsFragment.PlacardOptionEvent.PlacardOptionType.TEXT, event.resourceInfo.getResourceId());
        EventBus.getDefault().post(textEvent);
    }
}
