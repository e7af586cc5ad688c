/*
 * Cancelable cache entry keyed by P and a URL; its downloaded data is attached and read back as a
 * file or an input stream, together with its data source, storage state and content length.
 */
package jp.quatenex.toybox.cache;

import java.io.File;
import java.io.InputStream;

import jp.quatenex.toybox.download.StorageState;
import jp.quatenex.toybox.task.Cancelable;

/**
 * 非同期タスク
 */
public interface CacheEntry<P> extends Cancelable {
    
    void setFile(File file);
    
    void setStream(InputStream stream);
    
    void setDataSource(DataSource<P> req);
    
    void close();
    
    /**
     * キャッシュで取得したファイルの状態を返す
     */
    StorageState getStorageState();
    
    File getFile();
    
    InputStream getStream();
    
    P getKey();
    
    String getUrl();
    
    long getContentLength();
}
