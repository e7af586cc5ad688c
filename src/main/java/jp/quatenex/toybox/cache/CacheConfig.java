/*
 * Immutable cleanup settings fixed by the no-argument constructor; GarbageCollector reads the
 * file-count thresholds and deleteRatio to decide whether to delete and how much.
 */
package jp.quatenex.toybox.cache;

/**
 * キャッシュ処理の設定クラス
 */
public final class CacheConfig {
    public final int gcInterval;
    /** ファイル削除を実行する最少ファイル数 */
    public final int minFileCount;
    /** ストレージ状態が0のときにファイル削除を実行するファイル数 */
    public final int maxFileCount;
    /** 削除率 */
    public final float deleteRatio;

    public CacheConfig() {
        this.gcInterval = 500;
        this.minFileCount = 20;
        this.maxFileCount = 450;
        this.deleteRatio = 0.3f;
    }
}
