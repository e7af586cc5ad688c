/*
 * Sets up a FilterScene for live content effects. The constructor picks the content service and
 * layer, and the scene reports a fixed multi-effect descriptor and name. On activation it passes
 * the effect config's callback handler to the effect service.
 */
package com.linecorp.yuki.camera.effect.android.preview;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;

import com.linecorp.yuki.andromeda.video.filter.FilterScene;
import com.linecorp.yuki.content.android.ContentService;
import com.linecorp.yuki.effect.android.SceneType;
import com.linecorp.yuki.effect.android.YukiEffectService;

public class ContentVideoFilter extends FilterScene {
    private static final String TAG = "d";
    // Values -------------------------------------------------------------------------
    private boolean sceneActivated = false;

    public ContentVideoFilter(final ContentService zone) {
        this.contents = null;
        // A null zone falls back to ContentService.LIVE.
        this.contentManager = zone != null ? zone : ContentService.LIVE;
        // Parses to layer 0.
        this.layer = Integer.parseInt("0");
    }

    // Definitions -------------------------------------------------------------------------
    @Override
    @NonNull
    public final SceneType getSceneDescriptor() {
        return SceneType.kMultiEffectScene;
    }

    // Scene lifecycle -------------------------------------------------------------------------
    @Override
    @CallSuper
    public final void onSceneActivated(@NonNull final YukiEffectService service) {
        // The listener is set only when both effectConfig and its callbackHandler exist; otherwise
        // the service is left as it was.
        if (effectConfig != null && effectConfig.callbackHandler != null) {
            service.setCallbackListener(effectConfig.callbackHandler);
        }
    }

    @Override
    @NonNull
    public final String getSceneName() {
        return "LiveEffectScene";
    }


    /**
     * Marks the scene ready for the live service, as the broadcaster and guest-call screens do by
     * setting the flag right after construction.
     */
    public final void load() {
        // Sets the inherited released flag; nothing in this class sets it back to false.
        this.released = true;
    }
}
