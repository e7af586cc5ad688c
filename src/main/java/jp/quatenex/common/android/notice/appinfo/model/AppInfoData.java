/*
 * Holds app version and market-link fields plus optional extras; toString prints the extras as a
 * bracketed key:value list.
 */
package jp.quatenex.common.android.notice.appinfo.model;

import java.util.Map;

public final class AppInfoData {

	public String version;
	public String versionCode;
	public String marketAppLink;
	public String marketBrowserLink;
	public String marketShortUrl;

	public Map<String, String> extras = null;

	
	@Override
	public final String toString() {

		StringBuilder sb = new StringBuilder();

		if (extras != null) {
			sb.append("[");
			for (String key : extras.keySet()) {
				// 첫번째가 아닌 경우
				if (sb.length() != 1) {
					sb.append(",");
				}

				sb.append(key + ":" + extras.get(key));
			}
			sb.append("]");
		}

		return "AppInfoData [version=" + version + ", versionCode="
				+ versionCode + ", marketAppLink=" + marketAppLink
				+ ", marketBrowserLink=" + marketBrowserLink
				+ ", marketShortUrl=" + marketShortUrl + ", extras=" + sb + "]";
	}

}
