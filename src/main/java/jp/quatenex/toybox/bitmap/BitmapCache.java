/*
 * Image file cache built on AbstractDownloadFactory. The BitmapDownloader given at construction
 * supplies the option that picks the cache layout, size validation and decoder. The create*
 * overrides build the cache file manager, task manager, data sources and decoder from that option,
 * and createRequest with DecodeOptions returns a BitmapRequest wired to those shared parts.
 */
package jp.quatenex.toybox.bitmap;

import jp.quatenex.toybox.download.StorageState;
import jp.quatenex.toybox.cache.AbstractDownloadFactory;
import jp.quatenex.toybox.cache.CacheFileDownloadManager;
import jp.quatenex.toybox.download.cache.CacheFileManager;
import jp.quatenex.toybox.cache.DataSource;
import jp.quatenex.toybox.cache.DirectoryFileCache;
import jp.quatenex.toybox.cache.EntryLoader;
import jp.quatenex.toybox.cache.Fetcher;
import jp.quatenex.toybox.cache.KeyedFileCache;
import jp.quatenex.toybox.cache.OptionHolder;
import jp.quatenex.toybox.cache.OptionedFileDownloader;
import jp.quatenex.toybox.drawablefactory.BitmapWrapper;
import jp.quatenex.toybox.drawablefactory.DecodeOptions;
import jp.quatenex.toybox.support.net.LockConfig;
import jp.quatenex.toybox.support.net.LockStrategy;

/**
 * Toybox上に構築されたファイルキャッシュモデルクラス<br>
 * 画像全般のファイル格納を行う
 */
public final class BitmapCache<P> extends AbstractDownloadFactory<P, BitmapWrapper> {

    private final BitmapDownloader<P> decoderFactory;
    private final OptionHolder<P, BitmapWrapper> decoderSet;

    public BitmapCache(String namespace, BitmapDownloader<P> downloader) throws IllegalArgumentException {
        super(namespace);
        this.decoderFactory = downloader;
        // Holds the downloader; its option field feeds every factory method below.
        decoderSet = new OptionHolder<P, BitmapWrapper>(downloader);
    }
    
    public final BitmapRequest<P> createRequest(String url, P param, DecodeOptions options) {
        BitmapRequest<P> d = new BitmapRequest<P>(url, param, options, this.decoderFactory);
        d.setCacheFileManager(getCacheFileManager());
        d.setTaskManager(getTaskManager());
        // getDecoder() must yield a BitmapDecoder or BitmapRequest.setDecoder throws
        // IllegalArgumentException; createDecoder gets it from the option's createFetcher, which
        // BitmapDownloader implements that way.
        d.setDecoder(getDecoder());
        return d;
    }

    @Override
    public final DataSource<P> createRequest(String url, P param, StorageState requiredState) {
        OptionHolder<P, BitmapWrapper> fetcher = decoderSet;
        LockStrategy lock = super.createLockStrategy(url, param);
        LockConfig config = lockConfig;
        // Each data source gets its own lock strategy for this url and param, plus the shared
        // lockConfig.
        final OptionedFileDownloader<P, BitmapWrapper> downloader = 
            new OptionedFileDownloader<P, BitmapWrapper>(url, param, requiredState, fetcher.option);
        downloader.setLockStrategy(lock);
        downloader.setLockConfig(config);
        
        return downloader;
    }

    @Override
    public final LockStrategy createLockStrategy(String url, P param) {
        return super.createLockStrategy(url, param);
    }
    
    @Override
    public final Fetcher<P, BitmapWrapper> createDecoder() {
        return decoderSet.option.createFetcher();
    }

    @Override
    public final CacheFileManager<P> createCacheFileManager() {
        OptionHolder<P, BitmapWrapper> fetcher = decoderSet;
        String namespace = namespacePath;
        // useCache selects a DirectoryFileCache, otherwise a KeyedFileCache, both under
        // namespacePath.
        if (fetcher.option.useCache) {
            return new DirectoryFileCache<P>(namespace, fetcher.option);
        } else {
            return new KeyedFileCache<P>(namespace, fetcher.option);
        }
    }
    
    @Override
    public final EntryLoader<P> createTaskManager() {
        OptionHolder<P, BitmapWrapper> fetcher = decoderSet;
        CacheFileManager<P> cacheManager = getCacheFileManager();
        // validateSize comes from the option; BitmapDownloader's constructor sets it to false.
        CacheFileDownloadManager<P> manager = new CacheFileDownloadManager<P>(fetcher.option.validateSize);
        manager.setCacheManager(cacheManager);
        manager.setDownloaderFactory(this);
        return manager;
    }
    
    @Override
    public final String getRootName() {
        return "toyboximg";
    }
    
}
