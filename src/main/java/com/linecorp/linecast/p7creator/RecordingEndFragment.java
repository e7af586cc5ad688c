/*
 * Shows the end-of-stream summary. Arguments give the profile image, the ended-stream stats and
 * whether the channel is a user channel. onCreateView fills the counters and hides layouts by
 * channel type. Button taps and back presses are forwarded as short URI strings to the host's
 * EndViewListener.
 */
package com.linecorp.linecast.p7creator;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.linecorp.linecast.apiclient.p7model.OnAirEndedInfo;
import com.linecorp.linecast.apiclient.p7model.ServerTime;
import com.linecorp.linecast.apiclient.p7model.enums.AccessPolicy;
import com.linecorp.linecast.network.obs.DefaultImageSize;
import com.linecorp.linecast.p7creator.util.DateFormatUtil;
import com.linecorp.linecast.p7creator.util.NetworkUtils;
import com.linecorp.linecast.util.NumberFormatter;
import com.linecorp.live.R;

public final class RecordingEndFragment extends BaseRecorderFragment implements View.OnClickListener {

    private EndViewListener mListener;
    private String profileImage;
    private OnAirEndedInfo endedInfo;
    private boolean isUserChannel;

    /**
     * The boolean goes in as a Serializable and is read back in onCreate with a cast to Boolean
     * under the same key.
     */
    public static RecordingEndFragment newInstance(String profileImage, OnAirEndedInfo onAirEndedInfo, boolean isUserChannel) {
        RecordingEndFragment fragment = new RecordingEndFragment();
        Bundle args = new Bundle();
        args.putString("profile_image", profileImage);
        args.putSerializable("onair_ended_info", onAirEndedInfo);
        args.putSerializable("is_user_channel", isUserChannel);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            profileImage = getArguments().getString("profile_image");
            endedInfo = (OnAirEndedInfo) getArguments().getSerializable("onair_ended_info");
            isUserChannel = (Boolean) getArguments().getSerializable("is_user_channel");
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_broad_casting_end_view_new, container, false);

        ViewGroup titleLayout = view.findViewById(R.id.title_layout);
        ViewGroup bottomBtnsLayout = view.findViewById(R.id.bottom_btns_layout);
        ViewGroup shareLayout = view.findViewById(R.id.share_layout);
        TextView userChannelEndMessage = view.findViewById(R.id.user_channel_end_message);

        ImageView thumbnail = view.findViewById(R.id.thumbnail);
        TextView titleText = view.findViewById(R.id.title);
        TextView playerChatTime = view.findViewById(R.id.player_chat_time);
        TextView vieverCount = view.findViewById(R.id.title_people_count);
        TextView totalFanCount = view.findViewById(R.id.title_total_fan_count);
        TextView newFanCount = view.findViewById(R.id.title_new_fan_count);
        TextView rubyCount = view.findViewById(R.id.title_ruby_count);
        TextView likeCount = view.findViewById(R.id.title_like_count);
        TextView shareCount = view.findViewById(R.id.title_share_count);
        TextView rewardRubyCount = view.findViewById(R.id.title_reward_ruby_count);

        View shareUrlBtn = view.findViewById(R.id.copy_share_url_btn);
        View goToChannelPage = view.findViewById(R.id.go_to_channel_page);

        DefaultImageSize.ProfileM.load(thumbnail,profileImage,true);

        // When endedInfo is null, counters and time keep their layout defaults, and the
        // private-stream check is skipped.
        if (endedInfo != null) {
            vieverCount.setText(NumberFormatter.format(endedInfo.getViewerCount()));
            totalFanCount.setText(NumberFormatter.format(endedInfo.getTotalFanCount()));
            newFanCount.setText(NumberFormatter.format(endedInfo.getNewFanCount()));

            rubyCount.setText(NumberFormatter.format(endedInfo.getRubyCount()));

            likeCount.setText(NumberFormatter.format(endedInfo.getHeartCount()));
            shareCount.setText(NumberFormatter.format(endedInfo.getShareCount()));
            rewardRubyCount.setText(NumberFormatter.format(endedInfo.getRewardedRubyCount()));

            // For a private stream, shows the private title and hides the share URL button.
            if (getRecorderManager().getAccessPolicy() == AccessPolicy.PRIVATE) {
                titleText.setText(R.string.liveglobal_streamended_header_privatestreamended);
                shareUrlBtn.setVisibility(View.GONE);
            }

            final ServerTime timeInfo = endedInfo.getTimeInfo();
            // The elapsed value is end time minus start time from the ended info.
            playerChatTime.setText(DateFormatUtil.formatElapsedTime(timeInfo.getEndTime() - timeInfo.getStartTime()));
        }

        View okButton = view.findViewById(R.id.ok_btn);
        View againButton = view.findViewById(R.id.again_btn);

        shareUrlBtn.setOnClickListener(this);

        okButton.setOnClickListener(this);

        againButton.setOnClickListener(this);

        goToChannelPage.setOnClickListener(this);

        // A user channel hides the title, bottom buttons and share layouts, and keeps the end
        // message and channel-page button. Other channels get the reverse.
        if (isUserChannel) {
            titleLayout.setVisibility(View.GONE);
            bottomBtnsLayout.setVisibility(View.GONE);
            shareLayout.setVisibility(View.GONE);
        } else {
            userChannelEndMessage.setVisibility(View.GONE);
            goToChannelPage.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public final void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onEndViewAction(uri);
        }
    }

    @Override
    protected final void onAttachToContext(Context context) {
        if (context instanceof EndViewListener) {
            mListener = (EndViewListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnEndViewFragmentInteractionListener");
        }
    }

    @Override
    public final void onDetach() {
        // super.onDetach clears the base listener before this one is cleared.
        super.onDetach();
        mListener = null;
    }

    public interface EndViewListener {

        void onEndViewAction(Uri uri);
    }

    /**
     * Maps each button to a URI string: share, end_view_ok, end_view_again or go_to_channel_page.
     * Share also calls onStreamStart on the recorder manager first. "Again" is sent only with a
     * network connection; otherwise a toast is shown.
     */
    @Override
    public final void onClick(View v) {
        int id = v.getId();
        if (id == R.id.copy_share_url_btn) {
            getRecorderManager().onStreamStart();
            onButtonPressed(Uri.parse("share"));
        } else if (id == R.id.ok_btn) {
            onButtonPressed(Uri.parse("end_view_ok"));
        } else if (id == R.id.again_btn) {
            if (NetworkUtils.isNetworkConnected(getActivity())) {
                onButtonPressed(Uri.parse("end_view_again"));
            } else {
                Toast.makeText(getActivity(), R.string.recording_error_network_unstable, Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.go_to_channel_page) {
            onButtonPressed(Uri.parse("go_to_channel_page"));
        }
    }

    @Override
    public final boolean processOnBack() {
        onButtonPressed(Uri.parse("end_view_ok"));
        return true;
    }

}
