/*
 * Redraws a frame around the session user's profile image in a thumbnail, every two seconds while
 * running. start() posts the refresher at once, and each run reposts itself 2000 ms later, so the
 * chain keeps going until stop() removes the pending post.
 */
package com.linecorp.linecast.ui.userpage.preview;

import android.os.Handler;
import android.view.ViewGroup;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.item.model.FrameViewModel;
import com.linecorp.linecast.network.obs.ImageSize;
import com.linecorp.linecast.ui.common.component.FrameThumbnail;
import com.linecorp.live.R;

/**
 * 프레임 아이템 프리뷰를 2초마다 갱신한다.
 */
public final class FramePreviewController implements PreviewLifecycle {

    /**
     * Built with no arguments, so it binds to the looper of the thread that constructs this
     * controller, and every refresh runs on that thread.
     */
    Handler handler = new Handler();
    private ViewGroup container;

    FrameViewModel frameModel;

    public FramePreviewController(ViewGroup container) {
        this.container = container;

        this.thumbnail = (FrameThumbnail) container.findViewById(R.id.frame_view);
    }

    FrameThumbnail thumbnail;

    @Override
    public final void start() {
        // Calling start() twice starts two chains; one stop() still ends both, because
        // removeCallbacks drops every pending post of this runnable.
        this.handler.post(this.frameRefresher);
    }

    @Override
    public final void stop() {
        this.handler.removeCallbacks(this.frameRefresher);
    }


    private Runnable frameRefresher = new Runnable() {
        @Override
        public final void run() {
            if (thumbnail != null) {

                // Shows the frame around the session user's profile image. frameModel must be set before
                // start().
                thumbnail.showFrameModel(FrameThumbnail.FrameSize.EXTRA_LARGE,
                        ImageSize.ProfileM,
                        LineCastApp.getSession().getProfileImageUrl(),
                        frameModel);
            }
            // Reposts even when thumbnail is null, so the loop ends only through stop().
            handler.postDelayed(this, 2000);
        }
    };
}
