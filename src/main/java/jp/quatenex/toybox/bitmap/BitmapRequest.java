/*
 * Downloader for a single image request that decodes with the DecodeOptions given at construction
 * and accepts only a BitmapDecoder. It recycles the decoded bitmap on abort when the options ask
 * for it; BitmapCache.createRequest wires in its managers and decoder.
 */
package jp.quatenex.toybox.bitmap;

import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;

import jp.quatenex.toybox.cache.Fetcher;
import jp.quatenex.toybox.drawablefactory.BitmapWrapper;
import jp.quatenex.toybox.drawablefactory.DecodeOptions;

public final class BitmapRequest<P> extends jp.quatenex.toybox.cache.BasicDownloader {
    
    private final DecodeOptions options;
    private final BitmapDownloader<P> factory;
    
    public BitmapRequest(String url, P param, DecodeOptions options, BitmapDownloader<P> factory) {
        super(url, param);
        this.options = options;
        this.factory = factory;
    }
    
    @Override
    public final void onDownloadAborted(Object obj) {
        // Throws ClassCastException for any result that is not a BitmapWrapper; a null result
        // passes the cast and skips recycling.
        BitmapWrapper wrapper = (BitmapWrapper) obj;
        super.onDownloadAborted(wrapper);
        
        // 中断された場合にwrapperのリサイクルを行う。
        if (wrapper!=null && options!=null
        		&& options.recycleUnused && !wrapper.isRecycled()) {
        	wrapper.recycle();
        }
    }

    @Override
    public final boolean allowNullResult() {
        // With null options a null decode result is never allowed.
        return options != null && options.nullResultAllowed;
    }
    
    @Override
    public final void setDecoder(Fetcher decoder) {
        if (!(decoder instanceof BitmapDecoder)) {
            throw new IllegalArgumentException("decoder must be an instance of BitmapDecoder");
        }
        super.setDecoder(decoder);
    }
    
    @Override
    public final Object decodeStream(InputStream is) throws Exception {
        // Stream input uses only the framework decoder; the native decoder is tried only for
        // files.
        return BitmapWrapper.wrap(BitmapFactory.decodeStream(is, null, DecodeOptions.toBitmapOptions(options)));
    }
    
    @Override
    public final Object decodeFile(File file) throws FileNotFoundException, Exception {
        return BitmapDecoder.decodeFile(file, options);
    }

}
