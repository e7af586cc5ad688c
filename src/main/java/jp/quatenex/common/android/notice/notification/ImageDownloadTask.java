/*
 * Downloads one notice image in the background and saves the bytes through NotificationDbHelper, keyed
 * by the image URL and notice id. doInBackground reads the whole HTTP response body into memory.
 * Any failure yields null, and a null result is never saved, so a failed download leaves no trace
 * beyond the missing image.
 */
package jp.quatenex.common.android.notice.notification;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import jp.quatenex.common.android.notice.NoticeSdk;
import jp.quatenex.common.android.notice.notification.db.NotificationDbHelper;
import jp.quatenex.common.android.notice.util.NoticeLogger;
import jp.quatenex.common.android.notice.util3.CustomAsyncTask;
import jp.quatenex.common.android.notice.util3.StringUtils;

public final class ImageDownloadTask extends CustomAsyncTask<Void, Void, byte[]> {
    private static NoticeLogger log = new NoticeLogger("LAN-ImageDownloadTask"); //$NON-NLS-1$

    /**
     * Set once by the constructor and read again after the download to key the stored image.
     */
    String imageUrl;

    long noticeId;

    public ImageDownloadTask(String imageUrl, long noticeId) {
        this.imageUrl = imageUrl;
        this.noticeId = noticeId;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    private byte[] downloadImage() {
        new StringBuilder("downloadImage imageUrl:").append(imageUrl); //$NON-NLS-1$
        log.debug();
        // A null or empty URL skips the network entirely and returns null.
        if (StringUtils.isEmpty(imageUrl)) {
            return null;
        }

        byte[] bytesResult = null;

        long start = System.currentTimeMillis();

        HttpURLConnection conn = null;
        InputStream is = null;
        ByteArrayOutputStream bos = null;

        try {
            // Surrounding whitespace is trimmed first. A URL that still fails to parse lands in
            // the MalformedURLException branch and leaves the result null.
            URL imgUrl = new URL(imageUrl.trim());
            conn = (HttpURLConnection) imgUrl.openConnection();
            is = new BufferedInputStream(conn.getInputStream());
            bos = new ByteArrayOutputStream();

            // Reads in 1 MiB chunks until read returns -1 or 0. The chunk size only bounds each
            // copy; the whole body still accumulates in bos.
            byte[] buf = new byte[1024 * 1024];
            int result = 0;
            while ((result = is.read(buf)) > 0) {
                bos.write(buf, 0, result);
            }

            // Assigned only after the stream is fully read, so an IOException mid-transfer returns
            // null rather than a partial image.
            bytesResult = bos.toByteArray();
        } catch (MalformedURLException e) {
            new StringBuilder("ImageDownloadTask e1:").append(e); //$NON-NLS-1$
        } catch (IOException e) {
            new StringBuilder("ImageDownloadTask e2:").append(e); //$NON-NLS-1$
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    new StringBuilder("ImageDownloadTask e3:").append(e); //$NON-NLS-1$
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    new StringBuilder("ImageDownloadTask e4:").append(e); //$NON-NLS-1$
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }

        if (NoticeSdk.isInitialized()) {
            new StringBuilder("downloadImage time:").append(System.currentTimeMillis() - start); //$NON-NLS-1$
            log.debug();
        }
        return bytesResult;
    }

    @Override
    protected void onPostExecute(byte[] result) {
        // Only a non-null result reaches the store, which gets its context from NoticeSdk.
        if (result != null) {
            NotificationDbHelper imageStore = new NotificationDbHelper(NoticeSdk.getContext());
            imageStore.saveImage(imageUrl, noticeId, result);
        }

        super.onPostExecute(result);
    }

    @Override
    protected byte[] doInBackground(Void... params) {
        return downloadImage();
    }

}
