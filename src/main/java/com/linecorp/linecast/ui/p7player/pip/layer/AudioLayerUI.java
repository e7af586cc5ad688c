/*
 * Builds the mini player's audio-stream layer: a profile picture and an animated background. The
 * profile image is chosen in this order: a bitmap already in the message data, the default profile
 * drawable when there is no URL, or an asynchronous load of the URL at ProfileM size with a
 * circular border. The default drawable is also used if that load fails.
 */
package com.linecorp.linecast.ui.p7player.pip.layer;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.network.obs.ImageSize;
import com.linecorp.linecast.util.ApngHelper;
import com.linecorp.linecast.util.image.CircleBorderTransformation;
import com.linecorp.linecast.util.image.ImageLoader;
import com.linecorp.live.R;

public final class AudioLayerUI extends BaseLayerUI {
    public AudioLayerUI(LayerManager manager) {
        super(manager);
    }

    @Override
    public void showLayer(ViewGroup viewGroup, LayerManager.LayerMessageData messageData) {
        // Inflates the layout into the group, replacing whatever it held; layerView stays unset if
        // the group or its context is null.
        super.showLayer(viewGroup, messageData);

        if (layerView == null || messageData == null) {
            return;
        }

        ImageView contentView = layerView.findViewById(R.id.profile);

        // The profile view is optional in the layout, so a missing one skips this step.
        if (contentView != null) {
            if (messageData.profileBitmap != null) {
                contentView.setImageBitmap(messageData.profileBitmap);
            } else if (TextUtils.isEmpty(messageData.profileUrl)) {
                contentView.setImageResource(R.drawable.img_live_profile_default_02);
            } else {
                // The load ends later through the target below, which writes into the view
                // captured here.
                ImageLoader.loadBitmap(
                        LineCastApp.getInstance(),
                        ImageSize.ProfileM.toUrl(messageData.profileUrl),
                        ImageSize.ProfileM.placeholderRes,
                        ImageSize.ProfileM.errorRes,
                        new CircleBorderTransformation(viewGroup.getContext()),
                        new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                        contentView.setImageBitmap(bitmap);
                    }

                    @Override
                    public void onLoadFailed(Exception exception, Drawable errorDrawable) {
                        super.onLoadFailed(exception, errorDrawable);
                        contentView.setImageResource(R.drawable.img_live_profile_default_02);
                    }
                });
            }
        }

        ImageView layer = layerView.findViewById(R.id.layer_image);

        // The background image runs in the mini player manager's coroutine scope and uses a fixed
        // asset name, independent of the message data.
        if (layer != null) {
            ApngHelper.launchFromUrl(
                    manager.miniPlayerManager.getCoroutineScope(),
                    "AudioLayerUI",
                    layerView.getContext(),
                    "audio_live_bg.png",
                    layer, null);
        }

    }

    @Override
    protected int getLayoutResId() {
        return R.layout.audio_layer_layout;
    }
}
