/*
 * Shows the screen that appears when a channel program's stream has ended, loading the channel's
 * next scheduled program to decide what to display. newInstance stores the channel profile URL and
 * channel id in the arguments and keeps the last frame in a field. onCreateView binds the views,
 * reads the arguments and starts loadNextSchedule. When that request completes, successfully or
 * not, bindView sets the avatar and description, bindBackground picks the background, and the
 * progress bar is hidden. The channel view opens the channel page, and the back button finishes
 * the activity.
 */
package com.linecorp.linecast.ui.p7player.dialog;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.api.P7ChannelApi;
import com.linecorp.linecast.apiclient.callback.LifecycleObservedApiSubscriber;
import com.linecorp.linecast.apiclient.p7model.ProgramScheduleView;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiservice.AuthRequestManager;
import com.linecorp.linecast.network.obs.ImageSize;
import com.linecorp.linecast.ui.P7BaseFragment;
import com.linecorp.linecast.ui.PageNavigator;
import com.linecorp.linecast.util.BitmapUtils;
import com.linecorp.linecast.util.SystemUiUtils;
import com.linecorp.linecast.util.image.ImageLoader;
import com.linecorp.live.R;

import jp.mibenex.GlideImageTarget;

public class FinishedProgramFragment extends P7BaseFragment {

    private static final String ARG_CHANNEL_PROFILE_IMAGE_URL = "arg_channel_profile_image_url";
    private static final String ARG_CHANNEL_ID = "arg_channel_id";

    @Bind(R.id.background_image) ImageView backgroundImage;
    @Bind(R.id.profile_image) ImageView profileView;
    @Bind(R.id.description) TextView descriptionView;
    @Bind(R.id.progress) ProgressBar progress;

    @Nullable private String channelProfileImageUrl;
    /**
     * Profile URL of the next program's streamer, filled only when the schedule response includes
     * a streamer; bindBackground ranks it above the channel URL.
     */
    @Nullable private String profileImageUrl;
    @NonNull private String channelId;

    @Nullable
    private ProgramScheduleView programSchedule;
    /**
     * Not saved in the arguments, so it is null after a system recreation; bindBackground uses it
     * once, then recycles and clears it.
     */
    @Nullable private Bitmap lastScreen;

    public FinishedProgramFragment() {
    }

    public static FinishedProgramFragment newInstance(
            @Nullable String channelProfileImageUrl, @Nullable Bitmap lastScreen, @NonNull String channelId) {
        FinishedProgramFragment fragment = new FinishedProgramFragment();
        fragment.lastScreen = lastScreen;

        Bundle args = new Bundle();
        args.putString(ARG_CHANNEL_PROFILE_IMAGE_URL, channelProfileImageUrl);
        args.putString(ARG_CHANNEL_ID, channelId);
        fragment.setArguments(args);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_player_program_result, container, false);
        ButterKnife.bind(this, rootView);

        Bundle args = getArguments();
        if (args != null) {
            this.channelProfileImageUrl = args.getString(ARG_CHANNEL_PROFILE_IMAGE_URL);
            this.channelId = args.getString(ARG_CHANNEL_ID);
        }

        loadNextSchedule();

        SystemUiUtils.setFullScreen(getActivity());
        return rootView;
    }

    @Override
    public void onDestroyView() {
        ButterKnife.unbind(this);
        super.onDestroyView();
    }

    private void loadNextSchedule() {
        progress.setVisibility(View.VISIBLE);

        // The progress bar stays visible until one of the two callbacks below hides it.
        AuthRequestManager.getInstance().requestWithRefresh(LineCastApp.getService(P7ChannelApi.class)
                        .getNextSchedule(channelId),
                new LifecycleObservedApiSubscriber(this) {
                    @Override
                    public final void onResult(Object o) {
                        ResultContainer container = (ResultContainer) o;
                        programSchedule = (ProgramScheduleView) container.getResult();
                        if (programSchedule != null && programSchedule.getStreamer() != null) {
                            profileImageUrl = programSchedule.getStreamer().getProfileImageUrl();
                        }

                        refreshViews();

                        progress.setVisibility(View.GONE);
                    }

                    private void refreshViews() {
                        bindView();
                        bindBackground();
                    }

                    @Override
                    public final void handleUnhandledError(Throwable t) {
                        // On failure programSchedule stays null, so the views fall back to the
                        // channel image and the stream-ended text.
                        refreshViews();

                        progress.setVisibility(View.GONE);
                    }
                }, false);
    }

    private void bindView() {
        // Once a schedule exists, the channel image is ignored: a schedule without a streamer
        // profile URL shows the placeholder even when channelProfileImageUrl is set.
        if (programSchedule != null) {
            if (!TextUtils.isEmpty(profileImageUrl)) {
                ImageSize.ProfileM.loadWithDefaults(profileView, profileImageUrl, true);
            } else {
                ImageLoader.loadResourceId(ImageSize.ProfileM.placeholderRes, null, profileView);
            }
        } else if (!TextUtils.isEmpty(channelProfileImageUrl)) {
            ImageSize.ProfileM.loadWithDefaults(profileView, channelProfileImageUrl, true);
        } else {
            ImageLoader.loadResourceId(ImageSize.ProfileM.placeholderRes, null, profileView);
        }

        // For example, a schedule whose streamer is named A shows the coming-soon text with A,
        // while a missing schedule or a missing streamer shows the stream-ended text.
        if (programSchedule != null && programSchedule.getStreamer() != null) {
            descriptionView.setText(getString(R.string.liveglobal_channelstream_desc_comingsoon,
                    programSchedule.getStreamer().getName()));
        } else {
            descriptionView.setText(getString(R.string.liveglobal_channelstream_desc_streamended));
        }

    }

    private void bindBackground() {
        // The background is chosen in this order: last frame, streamer's profile image, channel's
        // image, then the empty drawable. So for a schedule with no streamer, the background uses
        // the channel image while bindView shows the placeholder avatar.
        if (lastScreen != null) {
            // The frame is encoded to JPEG bytes before loading, and it is drawn only after the
            // schedule request returns, since bindBackground runs from that request's callbacks.
            ImageLoader.loadBytes(BitmapUtils.toJpegBytes(lastScreen), new GlideImageTarget(getContext()), backgroundImage);

            lastScreen.recycle();
            lastScreen = null;
        } else if (!TextUtils.isEmpty(profileImageUrl)) {
            ImageSize.ProfileM.loadWithRequestOptions(backgroundImage, profileImageUrl, DiskCacheStrategy.SOURCE);
        } else if (!TextUtils.isEmpty(channelProfileImageUrl)) {
            ImageSize.ProfileM.loadWithRequestOptions(backgroundImage, channelProfileImageUrl, DiskCacheStrategy.SOURCE);
        } else {
            ImageLoader.loadResourceId(R.drawable.custom_empty, null, backgroundImage);
        }
    }

    @OnClick(R.id.channel_view)
    public void onClickToChannelPage() {
        // Uses the channel id read from the arguments in onCreateView.
        PageNavigator.openChannelPage(getActivity(), channelId);
    }

    @OnClick(R.id.button_prev)
    public void onClickTClose() {
        // Finishes the hosting activity, not just this fragment.
        getActivity().finish();
    }
}
