/*
 * Passes camera frames to a HandGestureTracker that outside code assigns through handTracker, and
 * relays the detected gestures to gestureListener. onUpdateFrameInfo stores the geometry and
 * applies it through applyFrameInfo. A tracker assigned later only receives the geometry when
 * applyFrameInfo is called again. stopTracker releases the tracker and sends an empty list.
 */
package com.linecorp.yuki.andromeda.video.tracker;

import android.content.Context;

import androidx.annotation.NonNull;

import com.linecorp.andromeda.render.common.RenderRotation;
import com.linecorp.yuki.andromeda.video.filter.HandGestureCallbacks;
import com.linecorp.yuki.camera.effect.android.EffectCapability;
import com.linecorp.yuki.handgesture.HandGestureData;
import com.linecorp.yuki.handgesture.HandGestureTracker;

import java.util.ArrayList;
import java.util.List;

public final class HandGestureFilter implements HandGestureCallbacks<HandGestureData>, HandGestureTracker.HandGestureListener {

    public Context context;
    public HandGestureTracker handTracker;
    public HandGestureCallbacks.HandGestureListener<HandGestureData> gestureListener;
    public EffectCapability effectFilter;

    private RenderRotation rotation = RenderRotation.ORIENTATION_0;
    private boolean mirrored = false;

    private int frameWidth = 0;
    private int frameHeight = 0;
    /**
     * Nothing here changes this value, so the crop is square.
     */
    private float aspectRatio = 1;

    private boolean ready = false;

    public boolean mirrorEnabled = false;
    public int mode = 0;

    public HandGestureFilter(Context context) {
        initialize(context);
    }

    public final void initialize(Context context) {
        this.context = context;
        // Called from the constructor, so frames are accepted as soon as a tracker is assigned.
        this.ready = true;
    }

    @Override
    public void onNewFrame(byte[] frameData) {
        if(!ready) {
            return;
        }

        if(handTracker != null) {
            handTracker.submitFrame(frameData);
        }
    }

    @Override
    public void onUpdateFrameInfo(int width, int height, @NonNull RenderRotation rotation, boolean mirror) {
        this.frameWidth = width;
        this.frameHeight = height;
        this.rotation = rotation;
        this.mirrored = mirror;
        applyFrameInfo();
    }

    /**
     * For example, orientation 90 with frameHeight 720 gives a 720x720 crop, and orientation 0
     * with frameWidth 1280 gives 1280x1280.
     */
    public final void applyFrameInfo() {
        if(handTracker == null) {
            return;
        }

        int croppedWidth = 0;
        int croppedHeight = 0;

        if(rotation.getDegreeOrientation()%180 > 0) {
            croppedWidth = frameHeight;
            croppedHeight = (int) (croppedWidth/aspectRatio);
        } else {
            croppedWidth = frameWidth;
            croppedHeight = (int) (croppedWidth/aspectRatio);
        }

        handTracker.setCameraParams(rotation.getDegreeOrientation(),  frameWidth, frameHeight, croppedWidth, croppedHeight, mode, mirrored);
    }

    public final void stopTracker() {
        if(handTracker != null) {
            // Detaches this filter before release so the tracker can no longer call back into it.
            handTracker.listener = null;
            handTracker.release();
            handTracker = null;
        }

        if(gestureListener != null) {
            // An empty list tells the listener that no gestures remain.
            gestureListener.onGesturesDetected(new ArrayList<>());
        }

        if(effectFilter != null) {
            new ArrayList<>();
        }
    }

    @Override
    public void onGesturesDetected(List<HandGestureData> handGestureData) {
        // Null results are dropped. Empty lists are still forwarded.
        if(handGestureData == null) {
            return;
        }

        if(this.gestureListener != null) {
            this.gestureListener.onGesturesDetected(handGestureData);
        }
    }
}
