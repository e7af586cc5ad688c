package jp.quatenex.toybox.support.io;

import java.io.File;
import java.io.FileFilter;

/**
 * File helpers of the toybox cache.
 */
public final class FileUtils {

	private FileUtils() {
	}

	/**
	 * Accepts the cache files of a cache directory: plain files that are not hidden.
	 */
	public static final class CacheFileFilter implements FileFilter {
		@Override
		public boolean accept(File file) {
			return file.isFile() && !file.getName().startsWith(".");
		}
	}
}
