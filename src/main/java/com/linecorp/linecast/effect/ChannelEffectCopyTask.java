/*
 * Copies the bundled asset channel_effect.png into home_channel/effect/ under the app's external
 * Downloads files directory. It first writes the whole asset to temp.png, and only after the end
 * of the stream does it replace the final channel_effect.png by renaming the temp file. Any
 * IOException ends the task quietly, and the final file is then left untouched.
 */
package com.linecorp.linecast.effect;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Copies the bundled channel effect image into the app's download directory through a temp file. */
public final class ChannelEffectCopyTask implements Runnable {
    final Context context;

    public ChannelEffectCopyTask(Context context) {
        this.context = context;
    }

    @Override
    public final void run() {
        InputStream inputStream = null;
        OutputStream out = null;
        try {
            File rootDirectory = new File(this.context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/home_channel/effect/");
            if (!rootDirectory.exists()) {
                // mkdirs creates the full nested path in one call when any part of it is missing.
                rootDirectory.mkdirs();
            }
            File temp = new File(rootDirectory, "temp.png");
            if (temp.exists()) {
                // A temp.png left over from an earlier run is removed before the new copy starts.
                temp.delete();
            }
            try {
                out = new FileOutputStream(temp);
                inputStream = this.context.getResources().getAssets().open("channel_effect.png");
                // The asset is copied in chunks of up to 1024 bytes. read returns -1 only at the
                // end of the asset, which is the loop's only normal exit.
                byte[] buf = new byte[1024];
                while (true) {
                    int len = inputStream.read(buf);
                    if (len != -1) {
                        out.write(buf, 0, len);
                    } else {
                        out.flush();
                        File fileFromFilesDir = new File(this.context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/home_channel/effect/channel_effect.png");
                        if (fileFromFilesDir.exists()) {
                            // Any existing target is deleted before the rename, so temp.png can
                            // take its name.
                            fileFromFilesDir.delete();
                        }
                        temp.renameTo(fileFromFilesDir);
                        return;
                    }
                }
            } finally {
                // The finally block closes both streams on success and on failure, including after
                // the return inside the loop.
                if (inputStream != null) {
                    inputStream.close();
                }
                if (out != null) {
                    out.close();
                }
            }
        } catch (IOException e) {
        }
    }
}
