/*
 * Shows the result screen after a live broadcast ends: background, streamer avatar, viewer and fan
 * counts, play time, and share, follow, profile and back actions. newInstance puts the stream
 * details, result counts and optional share URL into the arguments bundle, while the last video
 * frame is kept only in a field. onCreateView binds the views, reads the arguments and fills
 * everything in through bindView. Share fetches and caches a share URL when none was supplied, and
 * follow calls the user service and hides its button on success. Both log a click event under the
 * same "End Player" page name that onStart logs.
 */
package com.linecorp.linecast.ui.p7player.dialog;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.caller.ApiException;
import com.linecorp.linecast.apiclient.caller.HeaderResponse;
import com.linecorp.linecast.apiclient.callback.LifecycleObservedApiSubscriber;
import com.linecorp.linecast.apiclient.callback.BaseContextSubscriber;
import com.linecorp.linecast.apiclient.p7model.OnAirResultView;
import com.linecorp.linecast.apiclient.p7model.PlayInfoView;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiclient.p7model.ServerTime;
import com.linecorp.linecast.apiclient.p7model.ShareUrl;
import com.linecorp.linecast.apiclient.p7model.enums.AccessPolicy;
import com.linecorp.linecast.apiservice.P7UserService;
import com.linecorp.linecast.apiservice.StreamService;
import com.linecorp.linecast.events.FollowStatusEvent;
import com.linecorp.linecast.logging.Logger;
import com.linecorp.linecast.network.error.ErrorMapper;
import com.linecorp.linecast.network.obs.ImageSize;
import com.linecorp.linecast.p7creator.pk.TimeFormatter;
import com.linecorp.linecast.ui.P7BaseFragment;
import com.linecorp.linecast.ui.PageNavigator;
import com.linecorp.linecast.ui.common.UiUtil;
import com.linecorp.linecast.util.BitmapUtils;
import com.linecorp.linecast.util.CountFormatter;
import com.linecorp.linecast.util.ShareUtils;
import com.linecorp.linecast.util.SystemUiUtils;
import com.linecorp.linecast.util.LoginHelper;
import com.linecorp.linecast.util.image.ImageLoader;
import com.linecorp.live.R;

import jp.mibenex.GlideImageTarget;

import org.greenrobot.eventbus.EventBus;

public class FinishedBroadcastDialogFragment extends P7BaseFragment implements PlayerDialogCallback {

    private static final String TAG = FinishedBroadcastDialogFragment.class.getSimpleName();

    private static final String ARG_STREAM = "arg_stream";
    private static final String ARG_STREAM_RESULT = "arg_stream_result";
    private static final String ARG_STREAM_SHARE_URL = "arg_stream_share_url";

    @Bind(R.id.background_image) ImageView backgroundImage;
    @Bind(R.id.profile_image) ImageView profileImage;
    @Bind(R.id.play_time) TextView playTime;

    @Bind(R.id.title_people_count) TextView viewerCount;
    @Bind(R.id.title_total_fan_count) TextView totalFansCount;
    @Bind(R.id.title_new_fan_count) TextView newFansCount;
    @Bind(R.id.btn_share) View btnShare;
    @Bind(R.id.btn_follow) View btnFollow;
    @Bind(R.id.message) TextView titleMessage;

    private PlayInfoView streamDetail;
    private OnAirResultView resultView;
    /**
     * Null when the caller had no share URL; share then fetches one and stores it here, so later
     * taps share without another lookup.
     */
    @Nullable private ShareUrl shareUrl;
    /**
     * Set only by newInstance and never stored in the arguments, so a fragment the system
     * recreates starts with it null; bindBackground consumes it once and then recycles it.
     */
    @Nullable Bitmap lastScreen;

    public FinishedBroadcastDialogFragment() {
    }

    /**
     * The three model objects are stored as Serializable values so they survive fragment
     * recreation; shareUrl may be null, and share handles that by fetching one.
     */
    public static FinishedBroadcastDialogFragment newInstance(Bitmap lastScreen, PlayInfoView streamDetail,
                                                              OnAirResultView resultView, @Nullable ShareUrl shareUrl) {
        FinishedBroadcastDialogFragment fragment = new FinishedBroadcastDialogFragment();
        fragment.lastScreen = lastScreen;

        Bundle args = new Bundle();
        args.putSerializable(ARG_STREAM, streamDetail);
        args.putSerializable(ARG_STREAM_RESULT, resultView);
        args.putSerializable(ARG_STREAM_SHARE_URL, shareUrl);
        fragment.setArguments(args);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_fragment_onair_result, container, false);
        // Views are bound before bindView runs, because bindView writes into every bound field.
        ButterKnife.bind(this, rootView);

        Bundle args = getArguments();
        if (args != null) {
            this.streamDetail = (PlayInfoView) args.getSerializable(ARG_STREAM);
            this.resultView = (OnAirResultView) args.getSerializable(ARG_STREAM_RESULT);
            this.shareUrl = (ShareUrl) args.getSerializable(ARG_STREAM_SHARE_URL);
        }

        // bindView reads streamDetail and resultView, so it runs only after the arguments have
        // been copied into them.
        bindView();

        SystemUiUtils.setFullScreen(getActivity());
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // The screen is tracked only while the process is in the foreground.
        if (!LineCastApp.getProcessLifecycle().isInBackground()) {
            LineCastApp.getEventTracker().logPage("End Player");
        }
    }

    private void bindView() {
        bindBackground();

        ImageSize.ProfileM.loadWithDefaults(profileImage,
                streamDetail.getStream().getStreamer().getProfileImageUrl(), true);

        String loginProfileId = LineCastApp.getSession().getUserId();

        // The follow button shows only for a logged-in viewer who is not the streamer and does not
        // already follow them; for example, a streamer viewing their own ended stream sees it
        // hidden.
        if (LoginHelper.isLoggedIn()
                && !loginProfileId.equals(streamDetail.getStream().getStreamer().getId())
                && !streamDetail.getStream().getStreamer().getFollowing()) {
            btnFollow.setVisibility(View.VISIBLE);
        } else {
            btnFollow.setVisibility(View.GONE);
        }

        viewerCount.setText(CountFormatter.formatCount(resultView.getViewerCount()));
        totalFansCount.setText(CountFormatter.formatCount(resultView.getTotalFanCount()));
        newFansCount.setText(CountFormatter.formatCount(resultView.getNewFanCount()));

        // Private streams swap the header text and hide sharing; public streams keep the layout's
        // defaults.
        if (streamDetail.getStream().getAccessPolicy() == AccessPolicy.PRIVATE) {
            titleMessage.setText(R.string.liveglobal_streamended_header_privatestreamended);
            btnShare.setVisibility(View.GONE);
        }

        ServerTime serverTime = resultView.getTimeInfo();
        // The duration is the server's end time minus its start time; with start 1,000 and end
        // 3,601,000, the formatter receives 3,600,000 ms, which is one hour.
        long playTimeIntervalMillis = serverTime.getEndTime() - serverTime.getStartTime();
        playTime.setText(TimeFormatter.formatDuration(playTimeIntervalMillis));
    }

    private void bindBackground() {
        Logger.debug(TAG, "bindBackground lasScreen == null :" + (lastScreen == null));
        // The captured frame takes priority. The stream's cover image is used only when no frame
        // was passed, and an empty cover URL leaves the background as the layout defines it.
        if (lastScreen == null) {
            String imageUrl = streamDetail.getStream().getCoverImageUrl();
            Logger.debug(TAG, "bindBackground default imageUrl: " + imageUrl);
            if (!TextUtils.isEmpty(imageUrl)) {
                ImageSize.CoverL.loadWithRequestOptions(backgroundImage, imageUrl,
                        DiskCacheStrategy.SOURCE);
            }
        } else {
            // The frame is encoded to JPEG bytes and handed to the image loader. It is then
            // recycled and cleared, which releases its pixel memory and makes a later call fall
            // back to the cover image.
            ImageLoader.loadBytes(BitmapUtils.toJpegBytes(lastScreen), new GlideImageTarget(getContext()), backgroundImage);

            lastScreen.recycle();
            lastScreen = null;
        }
    }

    @Override
    public void onDestroyView() {
        // Clears the bound view fields through the view binder's unbind before the base class
        // tears down the view.
        ButterKnife.unbind(this);
        super.onDestroyView();
    }

    @OnClick(R.id.profile_image)
    public void showProfile() {
        PageNavigator.openStreamerPage(getActivity(),
                streamDetail.getStream().getStreamer().getId());

        // Opening the profile also finishes the hosting activity.
        close();
    }

    @OnClick(R.id.button_prev)
    public void close() {
        // Finishes the whole activity rather than only removing this fragment.
        getActivity().finish();
    }

    @OnClick(R.id.btn_share)
    public void share() {
        // With a cached URL the share sheet opens at once, and the share-URL request is still sent
        // with no subscriber, so its response is not read here.
        if (shareUrl != null) {
            String streamerName = streamDetail.getStream().getStreamer().getName();
            String streamTitle = streamDetail.getStream().getTitle();
            ShareUtils.shareVideo(getContext(), streamerName, streamTitle, shareUrl.getUrl());

            StreamService.getShareUrl2(streamDetail.getStream().getStreamId(), null);
        } else {
            StreamService.getShareUrl2(streamDetail.getStream().getStreamId(),
                    new LifecycleObservedApiSubscriber(getActivity()) {
                        @Override
                        public final void onResult(Object o) {
                            ResultContainer container = (ResultContainer) o;
                            // The fetched URL is cached in the field, so the next tap takes the
                            // first branch; a null result shares nothing.
                            shareUrl = (ShareUrl) container.getResult();

                            if (shareUrl != null) {
                                String streamerName = streamDetail.getStream().getStreamer().getName();
                                String streamTitle = streamDetail.getStream().getTitle();
                                ShareUtils.shareVideo(getContext(), streamerName, streamTitle, shareUrl.getUrl());
                            }
                        }

                        @Override
                        public final boolean onNotFound() {
                            UiUtil.showToastResource(R.string.linelivede_error_title_unavailable);
                            return true;
                        }

                        @Override
                        public final void handleUnhandledError(Throwable t) {
                            UiUtil.showToastResource(R.string.common_error_unknown);
                        }
                    });
        }

        // The share click is logged on every tap, before any asynchronous fetch has finished and
        // whether or not sharing succeeds.
        sendClickTsEvent("share");
    }

    @OnClick(R.id.btn_follow)
    public void follow() {
        follow(streamDetail.getStream().getStreamer().getId());
    }

    private void follow(final String userId) {
        P7UserService.follow2(userId, new BaseContextSubscriber(getContext()) {
            @Override
            public final void onSuccess(Object o) {
                // Other screens learn of the new follow through the event bus. The button is
                // hidden so the viewer cannot follow twice, and the click is logged only after
                // success.
                EventBus.getDefault().post(new FollowStatusEvent(userId, true, false));
                LineCastApp.getConfig().showRes(R.string.profilepopup_follow_toast, Toast.LENGTH_SHORT);
                btnFollow.setVisibility(View.GONE);

                sendClickTsEvent("follow");
            }

            @Override
            public final void handleUnhandledError(Throwable t) {
                UiUtil.showToastResource(R.string.common_error_unknown);
            }

            @Override
            public final boolean onNotFound() {
                UiUtil.showToastResource(R.string.linelivede_chat_toast_deleteduser);
                return true;
            }

            @Override
            public final boolean onForbidden(HeaderResponse response) {
                UiUtil.showInformWithCallbacks(getContext(), response.getMessage(), null, null);
                return true;
            }

            @Override
            public final boolean onServerError(ApiException e) {
                LineCastApp.getConfig().showRes(ErrorMapper.messageForError(e), Toast.LENGTH_SHORT);
                return true;
            }

            @Override
            public final boolean onNoResponse() {
                // With no response the button is hidden just as on success, but no event or toast
                // is posted.
                btnFollow.setVisibility(View.GONE);
                return true;
            }
        });
    }

    private void sendClickTsEvent(String click) {
        // Logs under the same page name as onStart, with the current user id and stream id; the
        // two trailing arguments are always null here.
        LineCastApp.getEventTracker().logViewerEvent(
                "End Player", LineCastApp.getSession().getUserId(), streamDetail.getStream().getStreamId(),
                click, null, null);
    }
}
