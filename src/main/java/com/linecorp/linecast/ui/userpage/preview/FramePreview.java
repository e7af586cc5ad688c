/*
 * Shows a frame by reloading the bound FrameThumbnail every 2000 ms while the preview runs. show
 * posts the runnable, which loads the frame and reposts itself, and hide removes it.
 * PreviewDialogFragment sets frameModel after construction, and it must be in place before show.
 */
package com.linecorp.linecast.ui.userpage.preview;

import android.os.Handler;
import android.view.ViewGroup;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.item.model.FrameViewModel;
import com.linecorp.linecast.network.obs.DefaultImageSize;
import com.linecorp.linecast.ui.common.component.FrameThumbnail;
import com.linecorp.live.R;

public final class FramePreview implements PreviewPresenter {

    private ViewGroup rootView;
    FrameThumbnail thumbnail;
    FrameViewModel frameModel;

    Handler handler = new Handler();
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            // If frame_view is not found, the loop keeps rescheduling itself without drawing
            // anything.
            if (thumbnail != null) {
                thumbnail.loadFrame(FrameThumbnail.Size2.ORIGINAL,
                        DefaultImageSize.ProfileM, LineCastApp.getAppSettings().getDeviceInfo(), frameModel);
            }
            handler.postDelayed(this, 2000);
        }
    };

    public FramePreview(ViewGroup container) {
        rootView = container;
        thumbnail = (FrameThumbnail)rootView.findViewById(R.id.frame_view);
    }

    @Override
    public void show() {
        handler.post(refreshRunnable);
    }

    @Override
    public void hide() {
        handler.removeCallbacks(refreshRunnable);
    }
}
