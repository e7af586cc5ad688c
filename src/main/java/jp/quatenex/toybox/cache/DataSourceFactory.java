/*
 * Builds a DataSource from a URL, a caller-supplied parameter and the storage state it must
 * satisfy.
 */
package jp.quatenex.toybox.cache;

import jp.quatenex.toybox.download.StorageState;

public interface DataSourceFactory<P> {
    
    /**
     * {@link DataSource}を新しく作成する
     */
    DataSource<P> createRequest(String url, P param, StorageState requiredState);
}
