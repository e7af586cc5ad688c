/*
 * Connects the snapshot fragment's view fields to views found by id in its layout, and sends
 * clicks on the apply and retake buttons to the fragment's handler methods. The unbind method
 * clears those same fields, so the fragment stops holding views once its own view is destroyed.
 */
package com.linecorp.linecast.ui.p7player.guestcall;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.linecorp.linecast.widget.FrameAnimationView;
import com.linecorp.live.R;

public class NewRequestGuestCallSnapShotFragment$$ViewBinder<T extends NewRequestGuestCallSnapShotFragment> implements ButterKnife.ViewBinder<T> {
    /**
     * The findRequiredView call fails when the id is missing from the layout, and the quoted text
     * names the field in that error. The castView call converts the found view to the field's
     * declared type.
     */
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.snapshot_surfaceview_container, "field 'snapShotSurfaceViewContainer'");
        target.snapShotSurfaceViewContainer = finder.castView(view, R.id.snapshot_surfaceview_container, "field 'snapShotSurfaceViewContainer'");
        view = finder.findRequiredView(source, R.id.countdown_view, "field 'countdownView'");
        // The countdownView field is declared as a plain View, so it needs no cast.
        target.countdownView = view;
        view = finder.findRequiredView(source, R.id.coountdown_image, "field 'countdownImageView'");
        target.countdownImageView = finder.castView(view, R.id.coountdown_image, "field 'countdownImageView'");
        view = finder.findRequiredView(source, R.id.image_taken, "field 'snapShotImageView'");
        target.snapShotImageView = finder.castView(view, R.id.image_taken, "field 'snapShotImageView'");
        view = finder.findRequiredView(source, R.id.btn_apply, "field 'applyButton' and method 'applySnapShot'");
        target.applyButton = view;
        // The DebouncingOnClickListener drops a click that arrives before the main thread has
        // re-enabled debounced clicks, so a fast double tap calls the handler only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.applySnapShot();
            }
        });
        view = finder.findRequiredView(source, R.id.btn_retake, "field 'retakeButton' and method 'retakeSnapShot'");
        target.retakeButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.retakeSnapShot();
            }
        });
    }

    /**
     * Only the fields are set to null here; the click listeners stay on the views. The fragment's
     * isSnapShotTaken method relies on applyButton being null after this runs.
     */
    @Override public void unbind(T target) {
        target.snapShotSurfaceViewContainer = null;
        target.countdownView = null;
        target.countdownImageView = null;
        target.snapShotImageView = null;
        target.applyButton = null;
        target.retakeButton = null;
    }
}
