/*
 * Host and query pair that is joined into a URL string.
 */
package jp.quatenex.common.android.notice.model;

public final class LanSchemePair {
	public String host = "";
	public String query = "";

	public final String buildUrl() {
		// Always inserts "?", so an empty query gives "host?" and two empty defaults give "?".
		return host + "?" + query;
	}

	@Override
	public final String toString() {
		return "LanSchmePair [host=" + host + ", query=" + query + "]";
	}
}
