/*
 * Shows a fan ranking list built from a FanRankingView passed in the arguments. onCreateDialog
 * inflates and binds the layout, fills the score section, list, empty state and title, and wraps
 * the view in an AlertDialog; onResume then sizes the window. A private EventBus lives from
 * onCreate to onDestroy. It is handed to each list item, and selections posted on it are passed on
 * to the default bus. The recording flag hides the score section and picks the empty-list text.
 */
package com.linecorp.linecast.ui.p7player.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.linecorp.linecast.apiclient.p7model.FanRankingView;
import com.linecorp.linecast.apiclient.p7model.UserRankingView;
import com.linecorp.linecast.ui.common.listing.ItemView;
import com.linecorp.linecast.ui.common.listing.ListingAdapter2;
import com.linecorp.linecast.ui.common.listing.itemview.FanRankingItem;
import com.linecorp.linecast.util.CountFormatter;
import com.linecorp.linecast.util.DisplayUtil;
import com.linecorp.live.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class PlayerRankingDialogFragment extends DialogFragment implements PlayerDialogMarker {

    private static final String ARG_RESPONSE = "arg_response";
    private static final String ARG_RECORDING = "arg_recording";
    private static final String ARG_TITLE = "arg_title";

    @Bind(R.id.my_ranking_score)
    TextView myRankingScore;
    @Bind(R.id.recycler_view)
    RecyclerView recyclerView;
    @Bind(R.id.empty_text)
    TextView emptyText;
    @Bind(R.id.empty_view)
    View emptyView;
    @Bind(R.id.player_ranking_title)
    TextView titleText;
    @Bind(R.id.sent_gift_count_container)
    View sentGiftCountContainer;
    @Bind(R.id.no_sent_gift_text)
    View noSentGiftTextView;
    @Bind(R.id.player_ranking_description)
    View playerRankingDescreption;
    /**
     * Created in onCreate, which runs before onCreateDialog builds the items that post to it, and
     * released in onDestroy.
     */
    private EventBus uiEventBus;

    /**
     * Puts the response in the arguments as a Serializable, so a recreated fragment can rebuild
     * the list from its arguments.
     */
    public static PlayerRankingDialogFragment newInstance(FanRankingView response, boolean recording, String title) {
        PlayerRankingDialogFragment fragment = new PlayerRankingDialogFragment();

        Bundle args = new Bundle();
        args.putSerializable(ARG_RESPONSE, response);
        args.putBoolean(ARG_RECORDING, recording);
        args.putString(ARG_TITLE, title);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uiEventBus = new EventBus();
        uiEventBus.register(this);
    }

    @Override
    public void onDestroy() {
        uiEventBus.unregister(this);
        uiEventBus = null;

        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Sizing happens in onResume because the dialog's window exists only after onCreateDialog
        // has returned.
        final Window window = getDialog().getWindow();
        final WindowManager.LayoutParams attributes = window.getAttributes();
        // Leaves 48dp of width and 160dp of height uncovered. For example, on a 1080px-wide screen
        // where 48dp is 96px, the window is 984px wide.
        attributes.width = DisplayUtil.getScreenWidth() - DisplayUtil.dpToPx(48.0F);
        attributes.height = DisplayUtil.getScreenHeight() - DisplayUtil.dpToPx(160.0F);
        window.setAttributes(attributes);
        window.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_live_player_ranking_bg02));
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // Inflated without a parent because the AlertDialog built below supplies the container.
        View rootView = inflater.inflate(R.layout.dialog_fragment_player_ranking, null);
        ButterKnife.bind(this, rootView);

        FanRankingView response = null;
        boolean recording = false;
        String Title = null;
        final Bundle arg = getArguments();
        // Missing arguments leave response null, which leads to the dismiss branch below.
        if (arg != null) {
            response = (FanRankingView) arg.getSerializable(ARG_RESPONSE);
            recording = arg.getBoolean(ARG_RECORDING);
            Title = arg.getString(ARG_TITLE);
        }

        if (response != null) {
            // When not recording, a score above zero shows the formatted score; zero or less shows
            // the no-gift text instead. Recording hides the description and both of these.
            if (!recording) {
                if (response.getMyRankingScore() > 0) {
                    sentGiftCountContainer.setVisibility(View.VISIBLE);
                    myRankingScore.setText(CountFormatter.formatCount(response.getMyRankingScore()));
                    noSentGiftTextView.setVisibility(View.GONE);
                } else {
                    sentGiftCountContainer.setVisibility(View.GONE);
                    noSentGiftTextView.setVisibility(View.VISIBLE);
                }
            } else {
                playerRankingDescreption.setVisibility(View.GONE);
                sentGiftCountContainer.setVisibility(View.GONE);
                noSentGiftTextView.setVisibility(View.GONE);
            }

            final RecyclerView recyclerView = this.recyclerView;
            recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));

            ArrayList<ItemView> items = new ArrayList<>();
            final List<UserRankingView> fanRankingList = response.getUserFanRankingList();
            for (int i = 0; i < fanRankingList.size(); i++) {
                // Each item gets its list index and the private bus, which is how a selection
                // reaches onFanRankingItemEvent.
                items.add(new FanRankingItem(i, fanRankingList.get(i), uiEventBus));
            }

            ListingAdapter2 adapter = new ListingAdapter2();
            adapter.setItems(items);
            recyclerView.setAdapter(adapter);

            // With an empty list, the list is hidden and the empty view shown, with text chosen by
            // the recording flag.
            if (adapter.getItemCount() == 0) {
                this.recyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                emptyText.setText(recording ? R.string.recording_ranking_gifting_zeroui : R.string.player_fan_no_result);
            }

            // A null or empty title keeps the layout's default; showFanRankingDialog passes "" for
            // this.
            if (!TextUtils.isEmpty(Title)) {
                titleText.setText(Title);
            }
        } else {
            // Without a response the fragment dismisses itself, and the AlertDialog below is built
            // from the unfilled layout.
            dismiss();
        }

        return new AlertDialog.Builder(getContext()).setView(rootView).create();
    }

    @Override
    public void onDestroyView() {
        // Clears the bound view references so they are not used after the view is destroyed.
        ButterKnife.unbind(this);
        super.onDestroyView();
    }

    @OnClick(R.id.close)
    void onClickClose() {
        // Allowing state loss lets the close button work even after the host has saved its state.
        dismissAllowingStateLoss();
    }

    @Subscribe
    public void onFanRankingItemEvent(FanRankingItem.RankingSelection selection) {
        EventBus.getDefault().post(selection);
    }
}
