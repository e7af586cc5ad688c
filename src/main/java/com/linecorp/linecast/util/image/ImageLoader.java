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
import com.bumptech.glide.g.b.j;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.linecorp.linecast.logging.Logger;
import com.linecorp.live.R;

public final class ImageLoader {
    /**
     * FitCenter calls f, CenterCrop calls a and None leaves the request unchanged; the same
     * builder is returned in every case.
     */
    public enum ScaleType {
        None,
        FitCenter,
        CenterCrop;
        final DrawableRequestBuilder<String> applyTo(
                DrawableRequestBuilder<String> request) {
            if (this == FitCenter) {
                return request.f();
            } else if (this == CenterCrop) {
                return request.a();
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
     * A width or height of 0 leaves that dimension unset, and transformation and key are applied
     * only when non-null. scaleType must not be null; it is applied after the other settings, just
     * before into.
     */
    public static void load(String srcUri, int width, int height, ScaleType scaleType, Transformation<Bitmap> transformation, com.bumptech.glide.d.b.b_2 key, ImageView into) {
        DrawableRequestBuilder<String> request = buildRequest(into.getContext(), srcUri, width);
        request.listener(drawableListener);

        if (width != 0) request.a(width);
        if (height != 0) request.b(height);
        if (transformation != null) request.a(new Transformation[]{transformation});
        if (key != null) request.b(key);

        scaleType.applyTo(request);
        request.into(into);
    }

    /**
     * Keeps the empty-URI fallback and the logging, applies target only when non-null, and sets no
     * size, transformation or scale.
     */
    public static void load(String srcUri, com.bumptech.glide.h.b_2 target, ImageView into) {
        DrawableRequestBuilder<String> request = buildRequest(into.getContext(), srcUri, 0);
        request.listener(drawableListener);
        if (target != null) request.b(target);

        request.into(into);
    }

    /**
     * Goes straight to Glide with no listener, so failures are not logged, and the transformation
     * is always passed on.
     */
    public static void loadBytes(byte[] bytes, Transformation<Bitmap> transformation, ImageView into) {
            DrawableRequestBuilder<byte[]> request = Glide.with(into.getContext()).load(bytes);
            request.a(new Transformation[]{transformation});
            request.into(into);
    }

    /**
     * Sets both width and height to size, and calls g only when asGif is false. srcUri reaches
     * Glide as given, so an empty URI is not replaced.
     */
    public static void loadAnimated(Context context, String srcUri, int size, j target, boolean asGif) {
        DrawableRequestBuilder<String> request = Glide.with(context).load(srcUri);
        request.a(size);
        request.b(size);

        if (!asGif) request.g();

        request.into(target);
    }

    public static void loadBitmap(Context context, String srcUri, int width, int height, Transformation<Bitmap> transformation, j<Bitmap> target) {
        // Calls i on the request from buildRequest and attaches bitmapListener to the result. The
        // 0 error id makes an empty URI fall back to custom_empty.
        com.bumptech.glide.b_2<String> request = buildRequest(context, srcUri, 0).i();
        request.listener(bitmapListener);
        if (transformation != null) request.a(new Transformation[]{transformation});

        if (width != 0) request.a(width);
        if (height != 0) request.b(height);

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
        public final boolean a(Exception e, String model) {
            Logger.error("[GLIDE] res=" + model);
            return false;
        }

        @Override
        public final boolean a(GlideDrawable resource, String model, boolean isFromMemoryCache) {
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
        public final boolean a(Exception e, String model) {
            Logger.error("[GLIDE] res=" + model);
            return false;
        }

        @Override
        public final boolean a(Bitmap resource, String model, boolean isFromMemoryCache) {
            if (!isFromMemoryCache) Logger.debug("[GLIDE] res=" + model);
            return false;
        }
    };

    public static void loadWithTransformation(final Context context, String url, j<Bitmap> target) {
        // Loads url as a bitmap into target with no size and no transformation, through
        // loadBitmap.
        ImageLoader.loadBitmap(context, url, 0, 0, null, target);
    }
}
