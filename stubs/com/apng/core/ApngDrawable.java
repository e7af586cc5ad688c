/* Stand-in for the APNG renderer (com.apng.*), which no registry serves: it shows the default image of the file, which every APNG file holds as a plain PNG, and plays no further frames. */
package com.apng.core;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;

import java.io.File;
import java.io.InputStream;

public class ApngDrawable extends BitmapDrawable implements Animatable {
    static Context appContext;
    static String appVersion;

    private boolean running;

    public ApngDrawable(Resources resources, Bitmap bitmap) {
        super(resources, bitmap);
    }

    public static void init(Context context, String version) {
        appContext = context.getApplicationContext();
        appVersion = version;
    }

    /** Null when the file cannot be read as an image. */
    public static ApngDrawable decode(File file) {
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        if (bitmap == null) {
            return null;
        }
        return new ApngDrawable(appContext != null ? appContext.getResources() : null, bitmap);
    }

    /** Null when the stream cannot be read as an image. */
    public static ApngDrawable decode(InputStream stream) {
        Bitmap bitmap = BitmapFactory.decodeStream(stream);
        if (bitmap == null) {
            return null;
        }
        return new ApngDrawable(appContext != null ? appContext.getResources() : null, bitmap);
    }

    @Override
    public void start() {
        running = true;
    }

    @Override
    public void stop() {
        running = false;
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    /**
     * Releases the frame playback. This stand-in decodes no frames beyond the image it shows, so
     * it only stops; the shown image stays drawable.
     */
    public void recycle() {
        running = false;
    }

    /**
     * Readies the animation after loading; the stand-in holds only its default image, so there
     * are no further frames to prepare.
     */
    public void prepare() {
    }
}
