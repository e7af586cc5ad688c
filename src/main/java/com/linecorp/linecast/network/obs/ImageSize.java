/*
 * Enum of image sizes, each carrying a size path segment plus placeholder and error drawables,
 * used to load remote images into ImageViews. Every loader first rewrites the URL with toUrl, then
 * hands it to ImageLoader: loadAnimated uses ImageLoader.loadAnimated, and the rest use
 * ImageLoader.load with a scale type, an optional transformation and an optional disk cache
 * strategy. The circle path runs from load or loadWithDefaults through loadWithBorder into
 * loadWithScaleType, which builds the CircleBorderTransformation.
 */
package com.linecorp.linecast.network.obs;

import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;

import jp.wasabeef.glide.transformations.BlurTransformation;
import com.linecorp.linecast.ui.common.NoticeUrls;
import com.linecorp.linecast.util.image.CircleBorderTransformation;
import com.linecorp.linecast.util.image.ImageLoader;
import com.linecorp.live.R;

public enum ImageSize {
    /**
     * Each constant uses the same drawable for both its placeholder and its error image.
     */
    ProfileL("f900x900", R.drawable.img_live_profile_default_03, R.drawable.img_live_profile_default_03),
    ProfileM("f224x224", R.drawable.img_live_profile_default_02, R.drawable.img_live_profile_default_02),
    ProfileS("f74x74",   R.drawable.img_live_profile_default_01, R.drawable.img_live_profile_default_01),
    CoverL("f714x614",   R.drawable.img_live_video_default_03,   R.drawable.img_live_video_default_03),
    CoverM("f350x350",   R.drawable.img_live_video_default_04,   R.drawable.img_live_video_default_04),
    CoverS("f118x118",   R.drawable.img_live_video_default_01,   R.drawable.img_live_video_default_01),
    GuestL("f266x266",   R.drawable.img_live_video_default_02,   R.drawable.img_live_video_default_02),
    ;

    public final int placeholderRes;
    public final int errorRes;
    public final String sizeParam;

    ImageSize(String size, int placeholderRes, int errorRes) {
        this.sizeParam = size;
        this.placeholderRes = placeholderRes;
        this.errorRes = errorRes;
    }

    public final String toUrl(String imageUrl) {
        if (sizeParam == null) {
            return imageUrl;
        }
        // Null or empty URLs become an empty string rather than a URL holding only the size
        // segment. For example, ProfileS with a real URL hands that URL and f74x74 to
        // NoticeUrls.appendPathSegment.
        if (TextUtils.isEmpty(imageUrl)) {
            return "";
        }
        return NoticeUrls.appendPathSegment(imageUrl, sizeParam);
    }

    public final int getPlaceholderRes() {
        return placeholderRes;
    }

    public final int getErrorRes() {
        return errorRes;
    }

    public final void load(ImageView imageView, String imageUrl, boolean isCircle) {
        // With the circle flag set, the bordered circle path is used. Without it, no
        // transformation is applied, so the image keeps its shape.
        if (isCircle) {
            // isCircle is true here, so the default-border circle transformation is applied with
            // no disk cache strategy.
            loadWithBorder(imageView, imageUrl, true, null);
            return;
        }

        ImageLoader.load(this.toUrl(imageUrl),
                this.getPlaceholderRes(),
                this.getErrorRes(),
                ImageLoader.ScaleType.None,
                null,
                null, imageView);
    }

    /**
     * The BitmapTransformation argument is applied as the image transformation, with no cache
     * strategy and no scale change.
     */
    public final void loadWithListener(ImageView imageView, String imageUrl, BitmapTransformation target){
        ImageLoader.load(this.toUrl(imageUrl),
                this.getPlaceholderRes(),
                this.getErrorRes(),
                ImageLoader.ScaleType.None,
                target,
                null, imageView);
    }

    /**
     * Same as loadWithBorder with a null cache strategy, so ImageLoader gets no explicit disk
     * cache setting.
     */
    public final void loadWithDefaults(ImageView imageView, String imageUrl, boolean isCircle) {
        this.loadWithBorder(imageView, imageUrl, isCircle, null);
    }

    public final void loadWithBorder(ImageView imageView, String imageUrl, boolean isCircle, DiskCacheStrategy requestOptions) {
        this.loadWithScaleType(imageView, imageUrl, ImageLoader.ScaleType.None, isCircle, requestOptions);
    }

    public final void loadWithBorderWidth(ImageView imageView, String imageUrl, ImageLoader.ScaleType scaleType, int borderWidth){
        // Always applies a circle border with the given width, whatever the caller's shape needs,
        // and uses the caller's scale type.
        CircleBorderTransformation circleTransformation = new CircleBorderTransformation(imageView.getContext(), borderWidth);

        ImageLoader.load(this.toUrl(imageUrl),
                this.getPlaceholderRes(),
                this.getErrorRes(),
                scaleType,
                circleTransformation,
                null, imageView);
    }

    public final void loadWithScaleType(ImageView imageView, String imageUrl, ImageLoader.ScaleType scaleType, boolean isCircle, DiskCacheStrategy requestOptions) {
        // Only the flag decides whether a default-width circle border is built; a null
        // requestOptions leaves the cache strategy unspecified.
        CircleBorderTransformation circleTransformation = isCircle?new CircleBorderTransformation(imageView.getContext()):null;

        ImageLoader.load(this.toUrl(imageUrl),
                this.getPlaceholderRes(),
                this.getErrorRes(),
                scaleType,
                circleTransformation,
                requestOptions, imageView);
    }

    public final void loadAnimated(ImageView imageView, String imageUrl) {
        // Loads into a GlideDrawableImageViewTarget wrapped around the view and passes this size's
        // placeholder only, not its error drawable.
        ImageLoader.loadAnimated(imageView.getContext(), this.toUrl(imageUrl), this.getPlaceholderRes(),
                new GlideDrawableImageViewTarget(imageView),true);
    }

    public final void loadWithRequestOptions(ImageView imageView, String imageUrl, DiskCacheStrategy requestOptions) {
        // Blurs the image using Glide's shared bitmap pool, and passes 0 instead of this size's
        // placeholder and error drawables.
        BlurTransformation target = new BlurTransformation(imageView.getContext(), Glide.get(imageView.getContext()).getBitmapPool());

        ImageLoader.load(this.toUrl(imageUrl),
                0,
                0,
                ImageLoader.ScaleType.None,
                target,
                requestOptions, imageView);
    }
}
