/*
 * Holds one BitmapWrapper behind a ReentrantLock, together with a reference count. A negative
 * count marks the holder as released: retain then throws and setBitmap discards its argument.
 * getBitmap takes the lock and leaves it held, so each caller must unlock after using the bitmap,
 * as FrameRenderer.draw does.
 */
package jp.quatenex.toybox.drawablefactory;

import java.util.concurrent.locks.ReentrantLock;

/**
 * {@link BitmapWrapper} を保持しておくためのクラス.<br>
 */
public final class BitmapHolder {

    BitmapWrapper bitmapData;
    CacheManager owner = null;
    volatile int refCount;
    int index;
    int version;
    boolean recyclable = true;
    final ReentrantLock lock;

    public BitmapHolder() {
        lock = new ReentrantLock();
        owner = null;
        recyclable = true;
    }

    BitmapHolder(CacheManager cacheManager, boolean recyclable) {
        lock = new ReentrantLock();
        this.owner = cacheManager;
        this.recyclable = recyclable;
    }

    public static long getByteSize(BitmapWrapper bitmap) {
        // Prefers the Java Bitmap over the native one, throws when the wrapper holds neither, and
        // clamps a negative count to zero.
        int bitmapSize = 0;
        if (bitmap.bitmap != null) {
            bitmapSize = bitmap.bitmap.getByteCount();
        } else if (bitmap.nbitmap != null) {
            bitmapSize = bitmap.nbitmap.getByteCount();
        } else {
            throw new RuntimeException();
        }

        if (bitmapSize < 0) {
            bitmapSize = 0;
        }
        return bitmapSize;
    }

    /**
     * ロックを取得し、保持している bitmap を返す.<br>
     * ロックの解放は呼び出し側で行う.<br>
     * 
     * @return リサイクルされていない場合は bitmapData の値、それ以外は null
     */
    public final BitmapWrapper getBitmap() {
        // The lock stays held on both return paths, including the null one, so the caller must
        // unlock even when nothing is returned.
        lock.lock();

        if (bitmapData == null || bitmapData.isRecycled()) {
            return null;
        }

        return bitmapData;
    }

    public final void retain() {
        lock.lock();
        try {
            if (refCount < 0) {
                throw new IllegalStateException("Alread released BitmapHolder.");
            }
            refCount++;
        } finally {
            lock.unlock();
        }
    }

    public final boolean setBitmap(BitmapWrapper bmp) {
        lock.lock();
        try {
            if (refCount < 0) {
                bitmapData = null;
                return false;
            } else {
                bitmapData = bmp;
            }
        } finally {
            lock.unlock();
        }

        return true;
    }

    final boolean isReleased() {
        // Only -2 counts as released here, while retain and setBitmap treat any negative count as
        // released.
        return refCount == -2;
    }
}
