/*
 * Pairs each image role and size with a size token for the image URL and with placeholder and
 * error drawables. It then loads the URL into an ImageView through ImageLoader. Every load method
 * first passes the URL through resizeUrl. load calls loadWithCallback, which calls loadScaled with
 * ScaleType.None.
 */
package com.linecorp.linecast.network.obs;

import android.text.TextUtils;
import android.widget.ImageView;

import com.linecorp.linecast.ui.common.ImageUrls;
import com.linecorp.linecast.util.image.CircleTransformation;
import com.linecorp.linecast.util.image.ImageLoader;
import com.linecorp.live.R;

public enum DefaultImageSize {
    /**
     * In every constant the placeholder and error drawables are the same resource.
     */
    ProfileL("f900x900", R.drawable.img_live_profile_default_03, R.drawable.img_live_profile_default_03),
    ProfileM("f224x224", R.drawable.img_live_profile_default_02, R.drawable.img_live_profile_default_02),
    ProfileS("f74x74", R.drawable.img_live_profile_default_01, R.drawable.img_live_profile_default_01),

    CoverL("f714x614", R.drawable.img_live_video_default_03, R.drawable.img_live_video_default_03),
    CoverM("f350x350", R.drawable.img_live_video_default_04, R.drawable.img_live_video_default_04),
    CoverS("f118x118", R.drawable.img_live_video_default_01, R.drawable.img_live_video_default_01),

    GuestL("f266x266", R.drawable.img_live_video_default_02, R.drawable.img_live_video_default_02),
    ;

    public String sizeParam;
    public int placeholderResId;
    public int errorResId;

    DefaultImageSize(String sizeParam, int placeholderResId, int errorResId) {
        this.sizeParam = sizeParam;
        this.placeholderResId = placeholderResId;
        this.errorResId = errorResId;
    }

    public String resizeUrl(String url) {
        // No constant has a null sizeParam, but the field is public, so a null one returns the URL
        // untouched.
        if (sizeParam == null) {
            return url;
        }

        // A null or empty URL becomes "" and never reaches ImageUrls.resize. Example:
        // ProfileS.resizeUrl(url) calls ImageUrls.resize(url, "f74x74").
        if (TextUtils.isEmpty(url)) {
            return "";
        }

        return ImageUrls.resize(url, sizeParam);
    }

    public void load(ImageView imageView, String url, boolean circle) {
        loadWithCallback(imageView, url, circle, null);
    }

    public void loadWithCallback(ImageView imageView, String url, boolean circle, com.bumptech.glide.load.engine.DiskCacheStrategy callback) {
        loadScaled(imageView, url, ImageLoader.ScaleType.None, circle, callback);
    }

    public void loadScaled(ImageView imageView, String url, ImageLoader.ScaleType type, boolean circle,
            com.bumptech.glide.load.engine.DiskCacheStrategy callback) {
        // A new CircleTransformation is built on each call when circle is true; otherwise null is
        // passed.
        CircleTransformation transformation = circle ? new CircleTransformation(imageView.getContext()) : null;
        ImageLoader.load(resizeUrl(url), this.placeholderResId, this.errorResId, type, transformation, callback, imageView);
    }

    public void loadInto(ImageView imageView, String url) {
        // Only the placeholder is given here, with no error drawable.
        ImageLoader.loadAnimated(imageView.getContext(), resizeUrl(url), this.placeholderResId,
                new com.bumptech.glide.request.target.GlideDrawableImageViewTarget(imageView), true);
    }

    public void loadTransformed(ImageView imageView, String url, com.bumptech.glide.load.engine.DiskCacheStrategy callback) {
        // Passing 0 for placeholder and error leaves this constant's drawables unused.
        ImageLoader.load(resizeUrl(url), 0, 0, ImageLoader.ScaleType.None, new jp.wasabeef.glide.transformations.BlurTransformation(imageView.getContext(), com.bumptech.glide.Glide.get(imageView.getContext()).getBitmapPool()),
                callback, imageView);
    }
}
