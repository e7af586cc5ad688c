/*
 * Turns face-trigger callbacks from the camera effect engine into a single face count and trigger
 * type for an OnFaceTriggerListener. The callbacks share three pieces of state: the current
 * trigger set, the last face count and a busy flag. The busy flag is set by sticker visibility and
 * by every dispatch. Changes to the required triggers always dispatch. Fired triggers can clear
 * the set, and face count changes dispatch only for face-detect requirements once a face is
 * present. dispatch reports one type from the set by fixed priority.
 */
package com.linecorp.linecast.yuki;

import androidx.annotation.NonNull;

import com.linecorp.yuki.camera.effect.android.FaceTriggerListener;
import com.linecorp.yuki.content.android.sticker.YukiFaceTriggerType;

import java.util.ArrayList;
import java.util.Collection;

public final class FaceTriggerDispatcher implements FaceTriggerListener {
    private final OnFaceTriggerListener listener;

    /**
     * When true, the next qualifying face count change clears the trigger set before dispatching.
     */
    private boolean busy = false;
    private int faceCount = 0;
    /**
     * Replaced wholesale by each trigger callback; an empty set is reported as Unknown.
     */
    private final Collection<YukiFaceTriggerType> triggerTypes = new ArrayList<>();

    public FaceTriggerDispatcher(@NonNull OnFaceTriggerListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onStickerVisibilityChanged(boolean b) {
        this.busy = b;
    }

    @Override
    public final void onRequiredTriggerChanged(Collection<YukiFaceTriggerType> collection) {
        triggerTypes.clear();
        triggerTypes.addAll(collection);
        dispatch();
    }

    @Override
    public final void onTriggerChanged(Collection<YukiFaceTriggerType> collection) {
        triggerTypes.clear();
        triggerTypes.addAll(collection);

        // An empty update leaves the set empty and, unlike onRequiredTriggerChanged, sends no
        // notification.
        if (triggerTypes.isEmpty()) {
            return;
        }

        // The set was just copied from collection, so each inner check repeats its outer one. A
        // set holding any mouth, blink or face-detect trigger is cleared, and dispatch then
        // reports Unknown.
        if (triggerTypes.contains(YukiFaceTriggerType.MouthOpen) ||
                triggerTypes.contains(YukiFaceTriggerType.MouthOpenBegin)) {
            if (collection.contains(YukiFaceTriggerType.MouthOpen) ||
                    collection.contains(YukiFaceTriggerType.MouthOpenBegin)) {
                triggerTypes.clear();
            }
        } else if (triggerTypes.contains(YukiFaceTriggerType.EyeBlink)) {
            if (collection.contains(YukiFaceTriggerType.EyeBlink)) {
                triggerTypes.clear();
            }
        } else if (triggerTypes.contains(YukiFaceTriggerType.FaceDetect)) {
            if (collection.contains(YukiFaceTriggerType.FaceDetect)) {
                triggerTypes.clear();
            }
        }

        dispatch();
    }

    @Override
    public final void onFaceCountChanged(int i) {
        this.faceCount = i;
        // Acts only for a set needing face detection without mouth or blink. For example, with
        // {FaceDetect, ExclusiveFaceDetect}, two faces and busy false, ExclusiveFaceDetect is
        // reported; if busy were true, the set would be cleared and Unknown sent.
        if (!triggerTypes.isEmpty()) {
            if (!triggerTypes.contains(YukiFaceTriggerType.MouthOpen) &&
                    !triggerTypes.contains(YukiFaceTriggerType.MouthOpenBegin) &&
                    !triggerTypes.contains(YukiFaceTriggerType.EyeBlink)) {
                if (triggerTypes.contains(YukiFaceTriggerType.FaceDetect)) {
                    if (faceCount > 0) {
                        if (busy) {
                            triggerTypes.clear();
                        }
                        dispatch();
                    }
                }
            }
        }
    }

    private void dispatch() {
        // Set before notifying, so a later face count change takes the clearing path.
        busy = true;
        // The priority order is ExclusiveFaceDetect, then mouth (both variants are reported as
        // MouthOpen), then EyeBlink, then FaceDetect.
        if (triggerTypes.isEmpty()) {
            notifyListener(faceCount, YukiFaceTriggerType.Unknown);
        } else if (triggerTypes.contains(YukiFaceTriggerType.ExclusiveFaceDetect)) {
            notifyListener(faceCount, YukiFaceTriggerType.ExclusiveFaceDetect);
        } else if (triggerTypes.contains(YukiFaceTriggerType.MouthOpen) ||
                triggerTypes.contains(YukiFaceTriggerType.MouthOpenBegin)) {
            notifyListener(faceCount, YukiFaceTriggerType.MouthOpen);
        } else if (triggerTypes.contains(YukiFaceTriggerType.EyeBlink)) {
            notifyListener(faceCount, YukiFaceTriggerType.EyeBlink);
        } else if (triggerTypes.contains(YukiFaceTriggerType.FaceDetect)) {
            // FaceDetect is reported only while no face is counted; once a face is present, the
            // requirement counts as met and Unknown is sent.
            if (faceCount > 0) {
                notifyListener(faceCount, YukiFaceTriggerType.Unknown);
            } else {
                notifyListener(faceCount, YukiFaceTriggerType.FaceDetect);
            }
        } else {
            notifyListener(faceCount, YukiFaceTriggerType.Unknown);
        }
    }

    private void notifyListener(int i, YukiFaceTriggerType triggerType) {
        listener.onAvailableFaceTrigger(i, triggerType);
    }

    /**
     * Receives one face count and one chosen trigger type per dispatch.
     */
    public interface OnFaceTriggerListener {

        void onAvailableFaceTrigger(int faceCount, YukiFaceTriggerType triggerType);
    }
}
