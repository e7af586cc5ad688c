/*
 * Shows the summary screen after a broadcast ends and turns its buttons into action URIs for the
 * hosting activity. newInstance packs the profile image URL, end info and user-channel flag into
 * the arguments, onCreate reads them back, and onCreateView fills counts, duration and visibility
 * from them. The host is captured as the listener in onAttachToContext and dropped in onDetach.
 * Clicks and the back key both go through onButtonPressed, which forwards a URI only while a
 * listener is attached.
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
import com.linecorp.linecast.network.obs.ImageSize;
import com.linecorp.linecast.p7creator.pk.BroadcastNetworkChecker;
import com.linecorp.linecast.p7creator.pk.TimeFormatter;
import com.linecorp.linecast.util.CountFormatter;
import com.linecorp.live.R;

public class BroadCastingEndViewFragment extends BaseFragment implements View.OnClickListener {
    private static final String ARG_IS_USER_CHANNEL = "is_user_channel";
    private static final String ARG_ONAIR_ENDED_INFO = "onair_ended_info";
    private static final String ARG_PROFILE_IMAGE = "profile_image";
    private OnEndViewFragmentInteractionListener interactionListener;
    private boolean isUserChannel;
    private OnAirEndedInfo onAirEndedInfo;
    private String profileImageUrl;

    public interface OnEndViewFragmentInteractionListener {
        void onEndViewAction(Uri uri);
    }

    public static BroadCastingEndViewFragment newInstance(String profileImageUrl, OnAirEndedInfo endedInfo, boolean isUserChannel) {
        BroadCastingEndViewFragment fragment = new BroadCastingEndViewFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PROFILE_IMAGE, profileImageUrl);
        args.putSerializable(ARG_ONAIR_ENDED_INFO, endedInfo);
        // The flag is stored boxed as a Serializable, and onCreate unboxes it without a null
        // check, so the arguments must come from this factory.
        args.putSerializable(ARG_IS_USER_CHANNEL, Boolean.valueOf(isUserChannel));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the three fields keep their defaults: a null URL, null end info and
        // false. onCreateView then skips the stats block.
        if (getArguments() != null) {
            this.profileImageUrl = getArguments().getString(ARG_PROFILE_IMAGE);
            this.onAirEndedInfo = (OnAirEndedInfo) getArguments().getSerializable(ARG_ONAIR_ENDED_INFO);
            this.isUserChannel = ((Boolean) getArguments().getSerializable(ARG_IS_USER_CHANNEL)).booleanValue();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_broad_casting_end_view_new, container, false);
        ViewGroup titleLayout = (ViewGroup) rootView.findViewById(R.id.title_layout);
        ViewGroup bottomButtonLayout = (ViewGroup) rootView.findViewById(R.id.bottom_btns_layout);
        ViewGroup shareLayout = (ViewGroup) rootView.findViewById(R.id.share_layout);
        TextView channelEndMessage = (TextView) rootView.findViewById(R.id.user_channel_end_message);
        ImageView thumbail = (ImageView) rootView.findViewById(R.id.thumbnail);
        TextView title = (TextView) rootView.findViewById(androidx.media.R.id.title);
        TextView chatTime = (TextView) rootView.findViewById(R.id.player_chat_time);
        TextView peopleCount = (TextView) rootView.findViewById(R.id.title_people_count);
        TextView totalFanCount = (TextView) rootView.findViewById(R.id.title_total_fan_count);
        TextView newFanCount = (TextView) rootView.findViewById(R.id.title_new_fan_count);
        TextView rubyCount = (TextView) rootView.findViewById(R.id.title_ruby_count);
        TextView likeCount = (TextView) rootView.findViewById(R.id.title_like_count);
        TextView shareCount = (TextView) rootView.findViewById(R.id.title_share_count);
        TextView rewardedRubyCount = (TextView) rootView.findViewById(R.id.title_reward_ruby_count);
        View copy_share_url_btn = rootView.findViewById(R.id.copy_share_url_btn);
        View okBtn = rootView.findViewById(R.id.ok_btn);
        View againBtn = rootView.findViewById(R.id.again_btn);
        View goToChannelBtn = rootView.findViewById(R.id.go_to_channel_page);
        // The profile image is loaded into the thumbnail whether or not end info is present.
        ImageSize.ProfileM.loadWithDefaults(thumbail, this.profileImageUrl, true);
        // The counts, the private-stream header and the duration are filled only when end info
        // exists; otherwise the layout's own text stays.
        if (this.onAirEndedInfo != null) {
            peopleCount.setText(CountFormatter.formatCount(this.onAirEndedInfo.getViewerCount()));
            totalFanCount.setText(CountFormatter.formatCount(this.onAirEndedInfo.getTotalFanCount()));
            newFanCount.setText(CountFormatter.formatCount(this.onAirEndedInfo.getNewFanCount()));
            rubyCount.setText(CountFormatter.formatCount(this.onAirEndedInfo.getRubyCount()));
            likeCount.setText(CountFormatter.formatCount(this.onAirEndedInfo.getHeartCount()));
            shareCount.setText(CountFormatter.formatCount(this.onAirEndedInfo.getShareCount()));
            rewardedRubyCount.setText(CountFormatter.formatCount(this.onAirEndedInfo.getRewardedRubyCount()));
            // A PRIVATE access policy from the recorder manager swaps in the private-ended header
            // and hides the copy-share-URL button.
            if (getRecorderManager().getAccessPolicy() == AccessPolicy.PRIVATE) {
                title.setText(R.string.liveglobal_streamended_header_privatestreamended);
                copy_share_url_btn.setVisibility(View.GONE);
            }
            ServerTime serverTime = this.onAirEndedInfo.getTimeInfo();
            // The duration is end time minus start time from the server time info; for example, a
            // start of 1000 and an end of 4600 pass 3600 to TimeFormatter.formatDuration.
            chatTime.setText(TimeFormatter.formatDuration(serverTime.getEndTime() - serverTime.getStartTime()));
        }
        // Listeners are set on all four buttons, even when the visibility block below hides some
        // of them.
        copy_share_url_btn.setOnClickListener(this);
        okBtn.setOnClickListener(this);
        againBtn.setOnClickListener(this);
        goToChannelBtn.setOnClickListener(this);
        // A user channel hides the title, bottom-button and share areas. Any other channel hides
        // only the channel end message and the go-to-channel button.
        if (this.isUserChannel) {
            titleLayout.setVisibility(View.GONE);
            bottomButtonLayout.setVisibility(View.GONE);
            shareLayout.setVisibility(View.GONE);
        } else {
            channelEndMessage.setVisibility(View.GONE);
            goToChannelBtn.setVisibility(View.GONE);
        }
        return rootView;
    }

    @Override
    public void onButtonPressed(Uri uri) {
        // The listener is null from onDetach until the next attach, and in that case the URI is
        // dropped without notice.
        if (this.interactionListener != null) {
            this.interactionListener.onEndViewAction(uri);
        }
    }

    @Override
    protected void onAttachToContext(Context context) {
        // A host that does not implement OnEndViewFragmentInteractionListener gets a
        // RuntimeException naming the context, so attaching fails at once instead of clicks going
        // nowhere later.
        if (context instanceof OnEndViewFragmentInteractionListener) {
            this.interactionListener = (OnEndViewFragmentInteractionListener) context;
            return;
        }
        throw new RuntimeException(context.toString() + " must implement OnEndViewFragmentInteractionListener");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.interactionListener = null;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.copy_share_url_btn) {
            // The recorder manager is reset before the share action is forwarded, and the return
            // keeps the other branches from running.
            getRecorderManager().reset();
            onButtonPressed(Uri.parse("share"));
            return;
        }
        if (id == R.id.ok_btn) {
            onButtonPressed(Uri.parse("end_view_ok"));
        } else if (id == R.id.again_btn) {
            // Retry is forwarded only when a network connection exists; without one, a long toast
            // warns that the network is unstable and nothing is sent.
            if (BroadcastNetworkChecker.isNetworkAvailable(getActivity())) {
                onButtonPressed(Uri.parse("end_view_again"));
            } else {
                Toast.makeText(getActivity(), R.string.recording_error_network_unstable, Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.go_to_channel_page) {
            onButtonPressed(Uri.parse("go_to_channel_page"));
        }
    }

    @Override
    public boolean processOnBack() {
        // Back sends the same end_view_ok URI as the OK button and always returns true.
        onButtonPressed(Uri.parse("end_view_ok"));
        return true;
    }
}
