package com.linecorp.yuki.camera.effect.android;

import androidx.annotation.NonNull;

import com.linecorp.yuki.content.android.sticker.YukiFaceTriggerType;

import java.util.Collection;

/**
 * Receives face trigger and face count changes; trigger callbacks come only while a sticker is
 * set.
 */
public interface FaceTriggerListener {

    /**
     * @param list trigger types required by the face sticker.
     */
    void onRequiredTriggerChanged(@NonNull Collection<YukiFaceTriggerType> list);

    /**
     * @param list trigger types of the currently applied face sticker.
     */
    void onTriggerChanged(@NonNull Collection<YukiFaceTriggerType> list);

    /**
     *
     * @param hidden {@code true} if no sticker is applied.
     */
    void onStickerVisibilityChanged(boolean hidden);

    /**
     * Called on every face count change, whether or not a sticker is set.
     */
    void onFaceCountChanged(int numberOfFaces);
}
