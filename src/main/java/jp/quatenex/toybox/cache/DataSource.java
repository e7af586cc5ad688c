/*
 * Cancelable provider of downloaded content that either writes it into a given file or opens it as
 * an input stream, and reports its length.
 */
package jp.quatenex.toybox.cache;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import jp.quatenex.toybox.task.Cancelable;

/**
 * ファイルへダウンロードするリクエスト
 */
public interface DataSource<P> extends Cancelable {
    
    void downloadToFile(File file) throws IOException;
    
    void setStream(InputStream pool);
    
    InputStream openStream() throws IOException;
    
    long getContentLength();
}
