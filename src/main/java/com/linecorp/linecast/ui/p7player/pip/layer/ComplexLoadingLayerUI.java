/*
 * Builds a loading layer that shows a cover background with the streamer's profile on top. Each
 * image takes a prepared bitmap from the message data first, then a fixed fallback when there is
 * no URL, and otherwise an asynchronous load whose failure also shows the fallback. The background
 * falls back to plain black and loads at CoverL size; the profile falls back to the default
 * profile drawable and loads at ProfileM size with a circular border. Both views must exist in the
 * layout, since neither lookup is null-checked.
 */
package com.linecorp.linecast.ui.p7player.pip.layer;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.network.obs.ImageSize;
import com.linecorp.linecast.util.image.CircleBorderTransformation;
import com.linecorp.linecast.util.image.ImageLoader;
import com.linecorp.live.R;

import jp.mibenex.GlideImageTarget;

public final class ComplexLoadingLayerUI extends BaseLayerUI {
    public ComplexLoadingLayerUI(LayerManager manager) {
        super(manager);
    }

    @Override
    public void showLayer(ViewGroup viewGroup, LayerManager.LayerMessageData messageData) {
        super.showLayer(viewGroup, messageData);
        // A null group or context leaves layerView unset, so no image is set.
        if (messageData == null || layerView == null) {
            return;
        }

        ImageView backgroundImageView = layerView.findViewById(R.id.backgroundImageView);

        // A prepared bitmap is shown at once and no network load starts.
        if (messageData.backgroundBitmap != null) {
            backgroundImageView.setImageBitmap(messageData.backgroundBitmap);
        } else if (TextUtils.isEmpty(messageData.backgroundUrl)) {
            // No URL means a plain black background, the same one shown when a load fails.
            backgroundImageView.setImageDrawable(new ColorDrawable(ContextCompat.getColor(viewGroup.getContext(), R.color.black)));
        } else {
            // Passes a GlideImageTarget in the argument slot where the profile load below passes
            // its circle transformation.
            ImageLoader.loadBitmap(
                    LineCastApp.getInstance(),
                    ImageSize.CoverL.toUrl(messageData.backgroundUrl),
                    ImageSize.CoverL.placeholderRes,
                    ImageSize.CoverL.errorRes,
                    new GlideImageTarget(viewGroup.getContext()),
                    new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                            // Runs later, once the load is done, on the view captured at show
                            // time.
                            backgroundImageView.setImageBitmap(bitmap);
                        }

                        @Override
                        public void onLoadFailed(Exception exception, Drawable errorDrawable) {
                            super.onLoadFailed(exception, errorDrawable);
                            backgroundImageView.setImageDrawable(new ColorDrawable(ContextCompat.getColor(viewGroup.getContext(), R.color.black)));
                        }
                    }
            );
        }
        ImageView profileImageView = layerView.findViewById(R.id.profileImageView);
        if (messageData.profileBitmap != null) {
            // The prepared profile bitmap is wrapped with the view's own resources so it scales
            // for the screen density.
            profileImageView.setImageDrawable(new BitmapDrawable(profileImageView.getResources(), messageData.profileBitmap));
        } else if (TextUtils.isEmpty(messageData.profileUrl)) {
            profileImageView.setImageResource(R.drawable.img_live_profile_default_02);
        } else {
            // Same ProfileM size and circle border as the audio layer's profile, so both layers
            // show a matching avatar.
            ImageLoader.loadBitmap(
                    LineCastApp.getInstance(),
                    ImageSize.ProfileM.toUrl(messageData.profileUrl),
                    ImageSize.ProfileM.placeholderRes,
                    ImageSize.ProfileM.errorRes,
                    new CircleBorderTransformation(viewGroup.getContext()),
                    new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                    profileImageView.setImageBitmap(bitmap);
                }

                @Override
                public void onLoadFailed(Exception exception, Drawable errorDrawable) {
                    super.onLoadFailed(exception, errorDrawable);
                    profileImageView.setImageResource(R.drawable.img_live_profile_default_02);
                }
            });
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.mini_player_complex_loading_layout;
    }
}
