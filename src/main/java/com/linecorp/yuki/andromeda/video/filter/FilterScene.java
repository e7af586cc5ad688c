/*
 * Ties a scene's lifecycle to an effect service. attachService registers the scene by name and
 * descriptor, then activates it if it was selected before any service existed. activate acts only
 * when a service is present and the scene is not already active. The activated flag gates both
 * repeated activation and access to the listener, and detachService clears it together with the
 * service. Attach, detach and activate lock on the instance, and subclasses supply the name, the
 * descriptor and an optional onSceneActivated hook.
 */
package com.linecorp.yuki.andromeda.video.filter;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.linecorp.yuki.camera.effect.android.FaceTriggerListener;
import com.linecorp.yuki.camera.effect.android.StickerEffectController;
import com.linecorp.yuki.content.android.ContentService;
import com.linecorp.yuki.content.android.source.StickerItem;
import com.linecorp.yuki.content.android.sticker.YukiSticker;
import com.linecorp.yuki.effect.android.SceneType;
import com.linecorp.yuki.effect.android.YukiEffectService;

import java.util.Collection;

public abstract class FilterScene {
    public ContentService contentManager;
    public boolean released;
    /**
     * Assigned by the manager; callers see it through getListener only while the scene is
     * activated.
     */
    FilterStateListener listener;
    protected Collection<StickerItem> contents;
    protected StickerEffectController effectConfig;
    protected FaceTriggerListener effectContext;
    protected YukiSticker sticker;
    protected int layer;
    private YukiEffectService service;
    /**
     * True from a successful activate until deactivate or detachService, and it blocks repeated
     * activateScene calls.
     */
    private boolean activated;
    protected boolean active;
    /**
     * Set by the manager before activate and cleared by deactivate, so a scene chosen while no
     * service was attached is activated by attachService later.
     */
    boolean pendingActivation;

    public FilterScene() {
        this.released = false;
        this.activated = false;
        this.pendingActivation = false;
        this.sticker = null;
        this.layer = 0;
        this.active = false;
    }

    /**
     * The service is stored and the scene created before activate runs, because activate does
     * nothing while service is null.
     */
    public final synchronized void attachService(@NonNull final YukiEffectService service) {
        this.service = service;
        this.service.createScene(this.getSceneName(), this.getSceneDescriptor(), false);

        // Example: setScene picks this scene with no service attached, so activate returns early
        // while pendingActivation stays true, and activation happens here instead.
        if (this.pendingActivation) {
            this.activate();
        }
        if (this.effectConfig != null) {
            this.effectConfig.setEffectService(service);

            // re-apply the stored effect state to the newly attached service
            if (this.pendingActivation && this.effectConfig.effectService != null) {
                // The stored sticker, skin smoothing, blur, poster, background image and
                // background blur are replayed only for a pending scene whose controller ended up
                // with a non-null service.
                this.effectConfig.applySticker(this.effectConfig.sticker);
                this.effectConfig.setSkinSmoothIntensity(this.effectConfig.skinSmoothIntensity);
                this.effectConfig.effectService.setBlur(this.effectConfig.strength);
                if (this.effectConfig.posterSticker != null) {
                    this.effectConfig.effectService.setPoster(this.effectConfig.posterSticker);
                }
                if (this.effectConfig.overlayPath != null) {
                    this.effectConfig.effectService.setSegBgImage(this.effectConfig.overlayPath);
                }
                // A zero effectIntensity counts as unset, so setSegBgBlur is skipped for 0.0.
                if (this.effectConfig.effectIntensity != 0.0f) {
                    this.effectConfig.effectService.setSegBgBlur(this.effectConfig.effectIntensity);
                }
                // getListener returns null unless activate above succeeded, so onStart fires only
                // for an activated scene that has effects.
                if (this.getListener() != null && this.effectConfig.hasEffects()) {
                    this.getListener().onStart();
                }
            }
        }
    }

    @NonNull
    public abstract String getSceneName();

    @NonNull
    protected abstract SceneType getSceneDescriptor();

    /**
     * pendingActivation is left as it is, so a scene that was current gets reactivated by the next
     * attachService.
     */
    public final synchronized void detachService() {
        this.service = null;
        this.activated = false;
        if (this.effectConfig != null) {
            this.effectConfig.setEffectService(null);
        }
    }

    /**
     * Called from activate under the instance lock, after the scene is activated and its contents
     * are sent to the filter service.
     */
    protected void onSceneActivated(@NonNull final YukiEffectService service) {
    }

    @CallSuper
    protected final void deactivate() {
        // Cleared first so that a later attachService does not reactivate this scene.
        this.pendingActivation = false;
        this.deactivateScene();
    }

    final synchronized void activate() {
        // A second call while already activated, or any call with no service, does nothing.
        if (!this.activated && this.service != null) {
            this.activated = true;
            this.service.activateScene(this.getSceneName());
            // Null or empty contents skip the filter update, but activation still completes.
            if (this.contents != null && this.contents.size() > 0) {
                this.service.getFilterService().updateFilters(this.contents);
            }
            this.onSceneActivated(this.service);
        }
    }

    /**
     * Clears only the flag, making no call on the service; after detachService the flag is already
     * false.
     */
    private synchronized void deactivateScene() {
        if (this.activated && this.service != null) {
            this.activated = false;
        }
    }

    public final void release() {
        this.released = true;
    }

    public final void setContents(final Collection<StickerItem> contents) {
        this.contents = contents;
    }

    public final Collection<StickerItem> getContents() {
        return this.contents;
    }

    public final void setLayer(final int layer) {
        this.layer = layer;
    }

    public final int getLayer() {
        return this.layer;
    }

    @Nullable
    public final FilterStateListener getListener() {
        // Returns null whenever the scene is not activated, even if a listener was assigned.
        if (this.activated) {
            return this.listener;
        }
        return null;
    }

    public final void setEffectConfig(final StickerEffectController effectConfig) {
        this.effectConfig = effectConfig;
    }

    public final void setEffectContext(final FaceTriggerListener effectContext) {
        this.effectContext = effectContext;
    }

    public final FaceTriggerListener getEffectContext() {
        return this.effectContext;
    }
}
