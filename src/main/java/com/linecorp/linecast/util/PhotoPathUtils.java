/*
 * Returns the path DCIM/LINE/line_<current millis> in public external storage and creates the LINE
 * folder if needed. The file itself is not created, and the name has no extension.
 */
package com.linecorp.linecast.util;

import android.os.Environment;

import androidx.annotation.NonNull;

import java.io.File;

public class PhotoPathUtils {

    @NonNull
    private static final String TAG = "j";

    public static String createLinePhotoPath() {
        StringBuilder path = new StringBuilder();
        String basePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/LINE";

        File tempPathFile = new File(basePath);
        if(!tempPathFile.exists()) {
            tempPathFile.mkdir();
        }
        basePath += "/line_"+String.valueOf(System.currentTimeMillis());
        path.append(basePath);

        File file = new File(path.toString());
        // The parent is the LINE folder. mkdirs also creates any missing DCIM levels, which mkdir
        // alone would not.
        if( !file.getParentFile().exists() ) {
            file.getParentFile().mkdirs();
        }

        return path.toString();
    }
}
