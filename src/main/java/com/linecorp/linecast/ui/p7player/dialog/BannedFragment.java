/*
 * Shows a full-screen page telling the viewer that a stream is banned, built from a stream, an
 * optional ban record and a flag for whether it was opened from the player. newInstance stores the
 * stream, ban record and flag as fragment arguments and keeps the last player frame only in a
 * field. onCreateView inflates the layout, binds the views, reads the arguments back and calls
 * bindView, which fills the background, the streamer avatar, the message, the ban period and the
 * help link. Tapping the avatar opens the streamer page and then finishes the activity, the back
 * button just finishes it, and the help link opens help.
 */
package com.linecorp.linecast.ui.p7player.dialog;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.text.BidiFormatter;
import androidx.core.text.TextDirectionHeuristicsCompat;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.p7model.P7Stream;
import com.linecorp.linecast.apiclient.p7model.StreamFollowingView;
import com.linecorp.linecast.apiclient.p7model.StreamView;
import com.linecorp.linecast.apiclient.p7model.StreamerBannedView;
import com.linecorp.linecast.apiclient.p7model.UserView;
import com.linecorp.linecast.logging.Logger;
import com.linecorp.linecast.network.obs.ImageSize;
import com.linecorp.linecast.ui.PageNavigator;
import com.linecorp.linecast.ui.P7BaseFragment;
import com.linecorp.linecast.ui.setting.NoticeLauncher;
import com.linecorp.linecast.util.BitmapUtils;
import com.linecorp.linecast.util.SystemUiUtils;
import com.linecorp.linecast.util.date.DateFormats;
import com.linecorp.linecast.util.image.ImageLoader;
import com.linecorp.live.R;

import java.util.Date;

public class BannedFragment extends P7BaseFragment implements PlayerDialogCallback {
    @Bind(R.id.background_image)
    ImageView backgroundImage;
    @Bind(R.id.profile_image)
    ImageView profileImage;
    @Bind(R.id.banned_date)
    TextView bannedDate;
    @Bind(R.id.banned_desc)
    TextView bannedDesc;
    @Bind(R.id.learn_more)
    TextView learnMore;

    private StreamerBannedView bannedView;
    private P7Stream streamDetail;
    private boolean fromPlayer;

    /**
     * Frame handed in by newInstance; it is not stored in the arguments, so a recreated fragment
     * starts with it null, and bindBackground recycles and clears it after its first use.
     */
    Bitmap lastScreen;

    private static final String TAG = BannedFragment.class.getSimpleName();
    private static final String ARG_STREAM = "arg_stream";
    private static final String ARG_STREAM_BANNED_VIEW = "arg_stream_banned";
    private static final String ARG_FROM_PLAYER = "arg_from_player";

    public static BannedFragment newInstance(Bitmap lastScreen,
                                             P7Stream streamDetail, StreamerBannedView streamBannedView, boolean fromPlayer) {
        BannedFragment bannedFragment = new BannedFragment();
        bannedFragment.lastScreen = lastScreen;

        Bundle args = new Bundle();
        // Arguments outlive recreation of the fragment, unlike lastScreen, which is why the
        // stream, ban record and flag go here.
        args.putSerializable(ARG_STREAM, streamDetail);
        args.putSerializable(ARG_STREAM_BANNED_VIEW, streamBannedView);
        args.putBoolean(ARG_FROM_PLAYER, fromPlayer);
        bannedFragment.setArguments(args);

        return bannedFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.dialog_fragment_onair_banned, container, false);
        ButterKnife.bind(this, root);

        // Read only after ButterKnife.bind and before bindView, because bindView needs both the
        // bound views and these fields; with no arguments all three keep their defaults of null,
        // null and false.
        final Bundle args = getArguments();
        if (args != null) {
            streamDetail = (P7Stream) args.getSerializable(ARG_STREAM);
            bannedView = (StreamerBannedView) args.getSerializable(ARG_STREAM_BANNED_VIEW);
            fromPlayer = args.getBoolean(ARG_FROM_PLAYER);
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
        // The background goes first because it consumes lastScreen.
        bindBackground();

        final UserView streamer = getStreamer();
        final String streamerImageUrl = (streamer == null) ? null : streamer.getProfileImageUrl();
        // When no streamer can be derived, a null URL is passed to the avatar loader.
        ImageSize.ProfileM.load(profileImage, streamerImageUrl, true);

        // fromPlayer picks between the player's banned-by-admin text and the recording's
        // blocked-contents text.
        if (fromPlayer) {
            bannedDesc.setText(R.string.player_error_blocked_byadmin);
        } else {
            bannedDesc.setText(R.string.recording_error_blocked_contents_byadmin_android);
        }

        if (bannedView != null) {
            // Start and end times are passed to Date as milliseconds since the epoch, and each is
            // formatted as year-month-day.
            final String startDate = DateFormats.yearMonthDayFormat().format(new Date(bannedView.getStartTime()));
            final String endDate = DateFormats.yearMonthDayFormat().format(new Date(bannedView.getEndTime()));
            final BidiFormatter bidi = BidiFormatter.getInstance();
            // The range is wrapped with an explicit left-to-right direction so that in a
            // right-to-left locale the start date, the tilde and the end date keep that order.
            bannedDate.setText(bidi.unicodeWrap(startDate + " ~ " + endDate, TextDirectionHeuristicsCompat.LTR));
        } else {
            // INVISIBLE rather than GONE keeps the date line's space, so the layout around it does
            // not shift when there is no ban record.
            bannedDate.setVisibility(View.INVISIBLE);
        }

        final SpannableString underline = new SpannableString(getString(R.string.player_chat_violated_help));
        // The span runs from 0 to the text's length, so the whole help label is underlined.
        underline.setSpan(new UnderlineSpan(), 0, underline.length(), 0);
        learnMore.setText(underline);

    }

    private void bindBackground() {
        Logger.debug(TAG, "bindBackground lasScreen == null :" + (lastScreen == null));
        // With no frame from the player the stream's cover image is used; with neither a frame nor
        // a stream, or with an empty cover URL, the background is left untouched.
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
            // The frame is compressed to JPEG bytes before being handed to the loader and is
            // recycled right after, so a later call finds lastScreen null and falls back to the
            // cover image.
            ImageLoader.loadBytes(BitmapUtils.toJpegBytes(lastScreen),
                    new jp.mibenex.GlideImageTarget(getContext()), backgroundImage);
            lastScreen.recycle();
            lastScreen = null;
        }
    }

    @Override
    public void onDestroyView() {
        // Unbinding before super clears the view fields set by the view binder.
        ButterKnife.unbind(this);
        super.onDestroyView();
    }

    /**
     * Does nothing when no streamer can be derived from the stream; otherwise it opens the
     * streamer page and then finishes this activity.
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
        // Closing finishes the whole host activity, not just this fragment.
        getActivity().finish();
    }

    @OnClick(R.id.learn_more)
    public void onClickLearnMore() {
        NoticeLauncher.showHelp("help");
    }

    /**
     * Only the two known stream types carry a streamer; any other P7Stream type, or a null stream,
     * yields null, which leaves the avatar URL null and makes the avatar click do nothing.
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
