/*
 * Shows a bottom-sheet dialog of contributor rankings. show() stores the ranking as a Serializable
 * argument and adds the fragment under a fixed tag. current() finds it again by that tag.
 * onCreateView rebuilds the rows from the arguments, so a fragment the system recreates shows the
 * same ranking. onStart restyles the window each time the dialog becomes visible.
 */
package com.linecorp.linecast.ui.p7player.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.linecorp.linecast.apiclient.p7model.ContributorRankingView;
import com.linecorp.linecast.apiclient.p7model.StreamerContributionRankingView;
import com.linecorp.linecast.ui.common.listing.ItemView;
import com.linecorp.linecast.ui.common.listing.ListingAdapter2;
import com.linecorp.linecast.ui.common.listing.itemview.RankingItem;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom sheet of a multi-guest stream's contributors, one ranking row each, in the order the
 * server ranks them; the first three rows show medals.
 */
public final class MultiGuestContributorDialogFragment extends DialogFragment {
    /**
     * The one tag shared by show() and current(); changing it in one place only would stop
     * current() from finding the dialog.
     */
    private static final String TAG = "dialog_multi_guest_contributor";
    private static final String ARG_CONTRIBUTOR_RANKING = "arg_contributor_ranking";

    /**
     * The contributor dialog currently added to the manager, or null.
     */
    @Nullable
    public static MultiGuestContributorDialogFragment current(@NonNull FragmentManager manager) {
        Fragment fragment = manager.findFragmentByTag(TAG);
        // Returns null both when nothing has the tag and when another kind of fragment holds it.
        return fragment instanceof MultiGuestContributorDialogFragment ? (MultiGuestContributorDialogFragment) fragment : null;
    }

    /**
     * State loss is allowed because the ranking can arrive after the host saved its state.
     */
    public static void show(@NonNull FragmentManager manager, @NonNull ContributorRankingView ranking) {
        MultiGuestContributorDialogFragment fragment = new MultiGuestContributorDialogFragment();
        Bundle args = new Bundle();
        // The ranking must be Serializable, because the cast in onCreateView reads it back from
        // this key.
        args.putSerializable(ARG_CONTRIBUTOR_RANKING, ranking);
        fragment.setArguments(args);
        // Added with a tag but no container, because a DialogFragment puts its view in its own
        // window.
        manager.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Must run before the dialog's content is set, which DialogFragment does after this method
        // returns; requesting the feature later throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The RecyclerView is the whole content view; no layout file is inflated.
        RecyclerView list = new RecyclerView(inflater.getContext());
        list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));

        // Missing arguments, a missing ranking or a null list all give an empty sheet instead of a
        // crash.
        ContributorRankingView ranking = getArguments() != null
                ? (ContributorRankingView) getArguments().getSerializable(ARG_CONTRIBUTOR_RANKING) : null;
        ArrayList<ItemView> items = new ArrayList<>();
        List<StreamerContributionRankingView> contributors = ranking != null ? ranking.getContributorRankingList() : null;
        if (contributors != null) {
            for (int i = 0; i < contributors.size(); i++) {
                // Each row gets its zero-based position in the server's order, so the top
                // contributor is row 0. Every row posts through the default EventBus.
                items.add(new RankingItem(i, contributors.get(i), EventBus.getDefault()));
            }
        }
        ListingAdapter2 adapter = new ListingAdapter2();
        adapter.setItems(items);
        list.setAdapter(adapter);
        return list;
    }

    @Override
    public void onStart() {
        super.onStart();
        // A sheet along the bottom edge over a 40% dim, like the player's other ranking dialogs.
        Window window = getDialog() != null ? getDialog().getWindow() : null;
        if (window != null) {
            window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            // The attributes are changed in place and written back with setAttributes, because
            // editing the object alone does not update the window.
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.dimAmount = 0.4f;
            window.setAttributes(params);
        }
    }
}
