package jp.quatenex.toybox.cache;

import android.os.Environment;
import android.os.StatFs;

/**
 * State of the storage that holds the file cache.
 */
final class FileCacheManager {

	/** Free space below which the cache is pruned once it holds more than minFileCount files. */
	static final long LOW_SPACE_BYTES = 10L * 1024 * 1024;

	private FileCacheManager() {
	}

	/**
	 * @return 0 while there is enough free space, 1 when it runs low
	 */
	static int checkStorageState() {
		StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
		return stat.getAvailableBytes() < LOW_SPACE_BYTES ? 1 : 0;
	}
}
