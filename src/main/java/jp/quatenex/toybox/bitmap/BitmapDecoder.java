/*
 * Decodes cached image files into BitmapWrapper objects, first with the native NBitmapFactory and
 * then, on any failure, with the Android BitmapFactory. BitmapRequest.decodeFile calls the static
 * decodeFile, while the Fetcher methods always throw.
 */
package jp.quatenex.toybox.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

import jp.quatenex.toybox.decoder.NBitmap;
import jp.quatenex.toybox.decoder.NBitmapFactory;
import jp.quatenex.toybox.cache.Fetcher;
import jp.quatenex.toybox.drawablefactory.BitmapWrapper;
import jp.quatenex.toybox.drawablefactory.DecodeOptions;

/**
 * 実際のデコード処理はBitmapRequestが行うのでfetch()は実装しない。
 */
public final class BitmapDecoder<P> implements Fetcher {
    
    protected final BitmapDownloader<P> downloader; 
    
    public BitmapDecoder(BitmapDownloader<P> downloader) {
        this.downloader = downloader;
    }
    
    public static BitmapWrapper decodeFile(File file, DecodeOptions opts) throws Exception, OutOfMemoryError {
        NBitmap bitmap;
        // NBitmapFactory.decodeFile wraps every Throwable in an Exception, including the
        // OutOfMemoryError raised for native code -108, so any native failure lands in the
        // fallback; an OutOfMemoryError from the fallback itself propagates.
        try {
            // New try
            bitmap = NBitmapFactory.decodeFile(file.getAbsolutePath(), DecodeOptions.toNOptions(opts));
            return BitmapWrapper.wrap(bitmap);
        }
        catch(Exception ex) {
            // fallback to old one
            Bitmap bmp = BitmapFactory.decodeFile(
                    file.getAbsolutePath(), DecodeOptions.toBitmapOptions(opts)
                    );
            return BitmapWrapper.wrap(bmp);
        }
    }
    
    @Override
    public final Object fetchFallback() throws Exception, OutOfMemoryError {
        throw new Exception("Should not invoke this method. See BitmapWrapperDownloader decode logic.");
    }
    
    @Override
    public final Object fetch() throws Exception, OutOfMemoryError {
        throw new Exception("Should not invoke this method. See BitmapWrapperDownloader decode logic.");
    }

}
