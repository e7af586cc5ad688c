/*
 * Shows a full-screen end-of-stream page with a caller-supplied title and message over a
 * background, plus an optional streamer avatar. newInstance puts the stream, title, message and
 * avatar flag into the arguments and keeps the last player frame in a field. onCreateView binds
 * the views, reads the arguments back and calls bindView, which sets the background, the avatar
 * and both texts. Tapping the avatar opens the streamer page and finishes the activity; the back
 * button only finishes it.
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

import androidx.annotation.Nullable;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.p7model.P7Stream;
import com.linecorp.linecast.apiclient.p7model.StreamFollowingView;
import com.linecorp.linecast.apiclient.p7model.StreamView;
import com.linecorp.linecast.apiclient.p7model.UserView;
import com.linecorp.linecast.logging.Logger;
import com.linecorp.linecast.network.obs.ImageSize;
import com.linecorp.linecast.ui.PageNavigator;
import com.linecorp.linecast.ui.P7BaseFragment;
import com.linecorp.linecast.util.BitmapUtils;
import com.linecorp.linecast.util.SystemUiUtils;
import com.linecorp.linecast.util.image.ImageLoader;
import com.linecorp.live.R;

public class EndWithMessageFragment extends P7BaseFragment implements PlayerDialogCallback {
    @Bind(R.id.background_image) ImageView backgroundImage;
    @Bind(R.id.profile_image) ImageView profileImage;
    @Bind(androidx.media.R.id.title) TextView titleView;
    @Bind(R.id.description) TextView descriptionView;

    /**
     * Null when no stream was passed; the cover-image fallback and the streamer lookup then both
     * come up empty.
     */
    @Nullable
    private P7Stream streamDetail;
    private String title;
    private String message;
    /**
     * Controls only whether the avatar is shown; the avatar image is requested even when this is
     * false.
     */
    private boolean visibleImage;

    /**
     * Same role as in the banned page: set only by newInstance, used once by bindBackground, then
     * recycled and nulled.
     */
    Bitmap lastScreen;

    private static final String TAG = EndWithMessageFragment.class.getSimpleName();
    private static final String ARG_STREAM = "arg_stream";
    private static final String ARG_TITLE = "arg_title";
    private static final String ARG_MESSAGE = "arg_message";
    private static final String ARG_VISIBLE_IMAGE = "arg_visible_image";

    public static EndWithMessageFragment newInstance(Bitmap lastScreen,
                                                     P7Stream streamDetail, String title, String message, boolean visibleImage) {
        EndWithMessageFragment endWithMessageFragment = new EndWithMessageFragment();
        endWithMessageFragment.lastScreen = lastScreen;

        Bundle args = new Bundle();
        args.putSerializable(ARG_STREAM, streamDetail);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_MESSAGE, message);
        args.putBoolean(ARG_VISIBLE_IMAGE, visibleImage);
        endWithMessageFragment.setArguments(args);

        return endWithMessageFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.dialog_fragment_onair_end_with_message, container, false);
        ButterKnife.bind(this, root);

        // Read after binding and before bindView; with no arguments title and message stay null
        // and visibleImage stays false, so the avatar is hidden.
        final Bundle args = getArguments();
        if (args != null) {
            streamDetail = (P7Stream) args.getSerializable(ARG_STREAM);
            title = args.getString(ARG_TITLE);
            message = args.getString(ARG_MESSAGE);
            visibleImage = args.getBoolean(ARG_VISIBLE_IMAGE);
        }

        bindView();

        SystemUiUtils.setFullScreen(getActivity());

        return root;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Fires the "End Player" event only when the process is in the foreground at the time
        // this page starts.
        if(!LineCastApp.getProcessLifecycle().isInBackground()) {
            LineCastApp.getEventTracker().logEvent("End Player");
        }
    }

    private void bindView() {
        bindBackground();

        final UserView streamer = getStreamer();
        final String streamerImageUrl = (streamer == null) ? null : streamer.getProfileImageUrl();
        // With visibleImage false the load still runs, but the view is then set to GONE and takes
        // no space in the layout.
        ImageSize.ProfileM.load(profileImage, streamerImageUrl, true);

        // A null title or message leaves the matching text view empty.
        titleView.setText(title);
        descriptionView.setText(message);
        profileImage.setVisibility(visibleImage ? View.VISIBLE : View.GONE);
    }

    private void bindBackground() {
        Logger.debug(TAG, "bindBackground lasScreen == null :" + (lastScreen == null));
        // With no frame, the stream's cover image is used; with neither a frame nor a stream, or
        // with an empty cover URL, the background is left as it is.
        if (lastScreen == null) {
            if (streamDetail == null) {
                return;
            }

            String imageUrl = streamDetail.getCoverImageUrl();
            Logger.debug(TAG, "bindBackground default imageUrl: " + imageUrl);
            if (!TextUtils.isEmpty(imageUrl)) {
                ImageSize.CoverL.loadWithRequestOptions(backgroundImage, imageUrl, DiskCacheStrategy.SOURCE);
            }
        } else {
            // The bitmap is turned into JPEG bytes first, so recycling it right after does not
            // touch what the loader received; nulling it makes later calls use the cover image.
            ImageLoader.loadBytes(BitmapUtils.toJpegBytes(lastScreen),
                    new jp.mibenex.GlideImageTarget(getContext()), backgroundImage);
            lastScreen.recycle();
            lastScreen = null;
        }
    }

    @Override
    public void onDestroyView() {
        ButterKnife.unbind(this);
        super.onDestroyView();
    }

    /**
     * A GONE avatar receives no clicks, so with visibleImage false this never runs from the page;
     * with no streamer it returns without navigating or closing.
     */
    @OnClick(R.id.profile_image)
    public void showProfile() {
        final UserView streamer = getStreamer();
        if (streamer == null) {
            return;
        }

        PageNavigator.openStreamerPage(getActivity(), streamer.getId());
        close();
    }

    @OnClick(R.id.button_prev)
    public void close() {
        // Finishes the host activity, which ends this page along with it.
        getActivity().finish();
    }

    /**
     * Returns the streamer only for the two stream types that carry one; any other type or a null
     * stream gives null.
     */
    private UserView getStreamer() {
        if (streamDetail != null) {
            if (streamDetail instanceof StreamFollowingView) {
                return ((StreamFollowingView) streamDetail).getStreamer();
            } else if (streamDetail instanceof StreamView) {
                return ((StreamView) streamDetail).getStreamer();
            }
        }
        return null;
    }
}
