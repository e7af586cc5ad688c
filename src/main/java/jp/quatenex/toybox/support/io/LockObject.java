package jp.quatenex.toybox.support.io;

import java.io.File;
import java.util.Comparator;

/**
 * Orders cache files from the least recently written to the most recently written, so that the
 * garbage collector deletes the oldest first.
 */
public final class LockObject implements Comparator<File> {
	@Override
	public int compare(File lhs, File rhs) {
		long l = lhs.lastModified();
		long r = rhs.lastModified();
		return l < r ? -1 : (l == r ? 0 : 1);
	}
}
