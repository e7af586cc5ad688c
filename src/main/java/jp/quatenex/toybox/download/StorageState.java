package jp.quatenex.toybox.download;

/**
 * Where a cache entry must be available: in memory only, or also stored as a file.
 */
public enum StorageState {
	MEMORY,
	FILE
}
