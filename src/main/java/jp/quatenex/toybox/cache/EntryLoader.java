package jp.quatenex.toybox.cache;

import java.io.IOException;

import jp.quatenex.toybox.download.StorageState;
import jp.quatenex.toybox.task.CancelledException;

/**
 * 非同期タスクを管理し、ダウンロードもするファクトリクラス
 */
public interface EntryLoader<P> {
    
    /**
     * {@link CacheEntry}を新しく作成する
     */
    CacheEntry<P> newTask(String url, P param, StorageState requiredState);
    
    /**
     * {@link CacheEntry}をキャンセルする
     */
    void cancel(CacheEntry<P> task);
    
    /**
     * 該当の{@link CacheEntry}のデータをダウンロードする
     */
    void download(CacheEntry<P> task) throws CancelledException, IOException;
    
}
