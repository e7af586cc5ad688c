/*
 * Download options for images: size validation is off by default, responses whose Content-Type is
 * not an image can be rejected, and the decoder it creates is a BitmapDecoder.
 */
package jp.quatenex.toybox.bitmap;

import java.io.IOException;

import jp.quatenex.toybox.cache.DownloadOption;
import jp.quatenex.toybox.cache.Fetcher;
import jp.quatenex.toybox.drawablefactory.BitmapWrapper;
import jp.quatenex.toybox.support.net.HeaderMismatchException;

import org.apache.http.Header;

public final class BitmapDownloader<P> extends DownloadOption<P, BitmapWrapper> {

    /**
     * When false, onHeaders accepts any response.
     */
    public boolean checkContentType = false;
    
    public BitmapDownloader() {
        validateSize = false;
    }
    
    @Override
    public final void onHeaders(Header[] headers) throws IOException {
        if (checkContentType) {
            String value = null;
            if (headers != null) {
                // Only the first Content-Type header counts, with its name matched ignoring case;
                // its value must start with lowercase image/, so image/png passes while text/html
                // or Image/PNG throw.
                for (Header header: headers) {
                    if ("Content-Type".equalsIgnoreCase(header.getName())) {
                        value = header.getValue();
                        if (value != null && value.startsWith("image/")) {
                            return ;
                        }
                        break;
                    }
                }
            }
            // Also reached with a null value when headers is null or has no Content-Type header.
            throw new HeaderMismatchException("Content-Type", value);
        }
    }
    
    @Override
    public final Fetcher<P, BitmapWrapper> createFetcher() {
        return new BitmapDecoder<P>(this);
    }
}
