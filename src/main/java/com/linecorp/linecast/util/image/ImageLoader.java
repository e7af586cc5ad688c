/*
 * Wraps Glide so that a view or target can be filled from a URI, a resource id or bytes with one
 * call. Most URI loads pass through buildRequest, which swaps an empty URI for the
 * android.resource URI of a drawable. The request then gets a shared logging listener and optional
 * size, transformation and scale settings before into starts the load. The load overloads chain
 * downward, each filling in defaults, while loadBytes and loadAnimated call Glide directly and
 * skip both the fallback and the logging.
 */
package com.linecorp.linecast.util.image;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.StringSignature;
import com.linecorp.linecast.logging.Logger;
import com.linecorp.live.R;

public final class ImageLoader {
    /**
     * FitCenter calls fitCenter, CenterCrop calls centerCrop and None leaves the request unchanged; the same
     * builder is returned in every case.
     */
    public enum ScaleType {
        None,
        FitCenter,
        CenterCrop;
        final DrawableRequestBuilder<String> applyTo(
                DrawableRequestBuilder<String> request) {
            if (this == FitCenter) {
                return request.fitCenter();
            } else if (this == CenterCrop) {
                return request.centerCrop();
            }
            return request;
        }
    }

    /**
     * Turns the id into an android.resource URI, so it loads through the same path as other URIs,
     * with no size set.
     */
    public static void loadResourceId(int resourceId, Transformation<Bitmap> transformation, ImageView into) {
        load(resourceUri(into.getContext(), resourceId), 0, 0, transformation, into);
    }

    public static void load(String srcUri, ImageView into) {
        load(srcUri, 0, 0, into);
    }

    public static void load(String srcUri, int width, int height, ImageView into) {
        load(srcUri, width, height, null, into);
    }

    public static void load(String srcUri, int width, int height, Transformation<Bitmap> transformation, ImageView into) {
        load(srcUri, width, height, ScaleType.None, transformation, null, into);
    }

    /**
     * The width and height arguments are the placeholder and error drawable ids; 0 leaves that
     * drawable unset, and transformation and key are applied
     * only when non-null. scaleType must not be null; it is applied after the other settings, just
     * before into.
     */
    public static void load(String srcUri, int width, int height, ScaleType scaleType, Transformation<Bitmap> transformation, DiskCacheStrategy key, ImageView into) {
        DrawableRequestBuilder<String> request = buildRequest(into.getContext(), srcUri, height);
        request.listener(drawableListener);

        if (width != 0) request.placeholder(width);
        if (height != 0) request.error(height);
        if (transformation != null) request.bitmapTransform(transformation);
        if (key != null) request.diskCacheStrategy(key);

        scaleType.applyTo(request);
        request.into(into);
    }

    /**
     * Keeps the empty-URI fallback and the logging, applies target only when non-null, and sets no
     * size, transformation or scale.
     */
    public static void load(String srcUri, StringSignature target, ImageView into) {
        DrawableRequestBuilder<String> request = buildRequest(into.getContext(), srcUri, 0);
        request.listener(drawableListener);
        if (target != null) request.signature(target);

        request.into(into);
    }

    /**
     * Goes straight to Glide with no listener, so failures are not logged, and the transformation
     * is always passed on.
     */
    public static void loadBytes(byte[] bytes, Transformation<Bitmap> transformation, ImageView into) {
            DrawableRequestBuilder<byte[]> request = Glide.with(into.getContext()).load(bytes);
            request.bitmapTransform(transformation);
            request.into(into);
    }

    /**
     * Uses the size drawable as both placeholder and error drawable, and calls dontAnimate only
     * when asGif is false. srcUri reaches
     * Glide as given, so an empty URI is not replaced.
     */
    public static void loadAnimated(Context context, String srcUri, int size, Target target, boolean asGif) {
        DrawableRequestBuilder<String> request = Glide.with(context).load(srcUri);
        request.placeholder(size);
        request.error(size);

        if (!asGif) request.dontAnimate();

        request.into(target);
    }

    public static void loadBitmap(Context context, String srcUri, int width, int height, Transformation<Bitmap> transformation, Target<Bitmap> target) {
        // Calls asBitmap on the request from buildRequest and attaches bitmapListener to the result. The
        // 0 error id makes an empty URI fall back to custom_empty.
        BitmapRequestBuilder<String, Bitmap> request = buildRequest(context, srcUri, 0).asBitmap();
        request.listener(bitmapListener);
        if (transformation != null) request.transform(transformation);

        if (width != 0) request.placeholder(width);
        if (height != 0) request.error(height);

        request.into(target);
    }

    // Builds an android.resource:// URI pointing at the given resource id.
    private static String resourceUri(Context context, int resourceId) {
        final Resources resources = context.getResources();
        return ContentResolver.SCHEME_ANDROID_RESOURCE +
                "://" + resources.getResourcePackageName(resourceId)
                + '/' + resources.getResourceTypeName(resourceId)
                + '/' + resources.getResourceEntryName(resourceId);
    }

    // An empty URI falls back to the given drawable, or to the empty placeholder when none is given.
    private static DrawableTypeRequest<String> buildRequest(Context context, String srcUri, int errorResId) {
        if (TextUtils.isEmpty(srcUri)) {
            if (errorResId == 0) errorResId = R.drawable.custom_empty;
            // A non-empty srcUri passes through unchanged, and errorResId is then ignored.
            srcUri = resourceUri(context, errorResId);
        }

        return Glide.with(context).load(srcUri);
    }

    /**
     * One shared instance serves every drawable request, since it keeps no state. Both callbacks
     * only log and return false.
     */
    private static RequestListener<String, GlideDrawable> drawableListener
            = new RequestListener<String, GlideDrawable>() {
        @Override
        public final boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
            Logger.error("[GLIDE] res=" + model);
            return false;
        }

        @Override
        public final boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
            // Success is logged only when the resource did not come from the memory cache, while
            // failures are always logged with the model string.
            if (!isFromMemoryCache) Logger.debug("[GLIDE] res=" + model);
            return false;
        }
    };

    /**
     * The same logging as drawableListener, for bitmap requests.
     */
    private static RequestListener<String, Bitmap> bitmapListener
            = new RequestListener<String, Bitmap>() {
        @Override
        public final boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
            Logger.error("[GLIDE] res=" + model);
            return false;
        }

        @Override
        public final boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
            if (!isFromMemoryCache) Logger.debug("[GLIDE] res=" + model);
            return false;
        }
    };

    public static void loadWithTransformation(final Context context, String url, Target<Bitmap> target) {
        // Loads url as a bitmap into target with no size and no transformation, through
        // loadBitmap.
        ImageLoader.loadBitmap(context, url, 0, 0, null, target);
    }
}
