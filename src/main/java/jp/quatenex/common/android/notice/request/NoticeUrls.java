/*
 * Builds the HTTPS endpoints and request identity for the notice SDK. Three host pickers map the
 * SDK server type to a host: the result flag chooses between two names for beta, alpha and real,
 * and the China server setting overrides all of them. documentUrl and platformUrl then format the
 * app id and paths onto those hosts. userAgent joins device, app and SDK values into one header
 * string that ends with userHash.
 */
package jp.quatenex.common.android.notice.request;

import jp.quatenex.common.android.notice.NoticeSdk;
import jp.quatenex.common.android.notice.model.ResultFlag;
import jp.quatenex.common.android.notice.model.ServerType;
import jp.quatenex.common.android.notice.util3.StringUtils;
import jp.quatenex.common.android.notice.util.HashUtil;
import jp.quatenex.common.android.notice.util2.DeviceInfo2;
import jp.quatenex.common.android.notice.util2.NoticeCache;
import jp.quatenex.common.android.notice.util2.StringUtil;
import jp.quatenex.common.android.notice.util2.UriLinkResolver;

public final class NoticeUrls {
	public static final String documentUrl(String id) {
		// For example, app id a1 and id 42 give the notice host followed by
		// "/a1/android/document/42".
		String format = noticeHost() + "/%s/android/document/%s";
		return String.format(format, new Object[] { NoticeSdk.getAppId(), id });
	}

	/**
	 * isPcVersion chooses the pc or sp path suffix, and the host comes from helpHost.
	 */
	public static final String platformUrl(boolean isPcVersion) {
		String format;
		if (isPcVersion) {
			format = helpHost() + "/%s/android/pc";
		} else {
			format = helpHost() + "/%s/android/sp";
		}
		return String.format(format, new Object[] { NoticeSdk.getAppId() });
	}

	public static String lanHost() {
		ServerType serverType = NoticeSdk.getServerType();
		String host = "";
		// Switching on a null server type throws NullPointerException before any host is chosen.
		switch (serverType) {
		case SANDBOX:
			host = "api2.sandbox-zone.example";
			break;
		// For beta, alpha and real, the SECONDARY result flag selects the host without the 2
		// suffix, and any other flag selects the 2 form.
		case BETA:
			host = NoticeSdk.getResultFlag() == ResultFlag.SECONDARY ? "api.stage-two.example"
					: "api2.stage-two.example";
			break;
		case ALPHA:
			host = NoticeSdk.getResultFlag() == ResultFlag.SECONDARY ? "api.stage-one.example"
					: "api2.stage-one.example";
			break;
		case REAL:
		// Any server type not listed above falls through to the real hosts.
		default:
			host = NoticeSdk.getResultFlag() == ResultFlag.SECONDARY ? "api.service.example"
					: "api2.service.example";
		}

		// The China setting overrides the choice above. REAL maps to the mainland host, and every
		// other type, including SANDBOX and ALPHA, maps to the test mainland host, because BETA
		// shares the default branch.
		if (NoticeSdk.isChinaServer()) {
			switch (serverType) {
			case REAL:
				host = "api2.mainland.example";
				break;
			case BETA:
			default:
				host = "api2-test.mainland.example";
			}

		}

		// Returns the scheme and host with no trailing slash, so callers append paths that begin
		// with a slash.
		return "https://" + host;
	}

	/**
	 * Follows the same selection rules as lanHost but with news hosts. SANDBOX is the exception
	 * and uses the same api host as lanHost.
	 */
	private static String noticeHost() {
		ServerType serverType = NoticeSdk.getServerType();
		String host = "";
		switch (serverType) {
		case SANDBOX:
			host = "api2.sandbox-zone.example";
			break;
		case BETA:
			host = NoticeSdk.getResultFlag() == ResultFlag.SECONDARY ? "news.stage-two.example"
					: "news2.stage-two.example";
			break;
		case ALPHA:
			host = NoticeSdk.getResultFlag() == ResultFlag.SECONDARY ? "news.stage-one.example"
					: "news2.stage-one.example";
			break;
		case REAL:
		default:
			host = NoticeSdk.getResultFlag() == ResultFlag.SECONDARY ? "news.service.example"
					: "news2.service.example";
		}

		if (NoticeSdk.isChinaServer()) {
			switch (serverType) {
			case REAL:
				host = "news2.mainland.example";
				break;
			case BETA:
			default:
				host = "news2-test.mainland.example";
			}

		}

		return "https://" + host;
	}

	/**
	 * Follows the same selection rules as lanHost with support hosts. platformUrl builds its links
	 * on this host.
	 */
	private static String helpHost() {
		ServerType serverType = NoticeSdk.getServerType();
		String host = "";
		switch (serverType) {
		case SANDBOX:
			host = "support2.sandbox-zone.example";
			break;
		case BETA:
			host = NoticeSdk.getResultFlag() == ResultFlag.SECONDARY ? "support.stage-two.example"
					: "support2.stage-two.example";
			break;
		case ALPHA:
			host = NoticeSdk.getResultFlag() == ResultFlag.SECONDARY ? "support.stage-one.example"
					: "support2.stage-one.example";
			break;
		case REAL:
		default:
			host = NoticeSdk.getResultFlag() == ResultFlag.SECONDARY ? "support.service.example"
					: "support2.service.example";
		}

		if (NoticeSdk.isChinaServer()) {
			switch (serverType) {
			case REAL:
				host = "support2.mainland.example";
				break;
			case BETA:
			default:
				host = "support2-test.mainland.example";
			}

		}

		return "https://" + host;
	}

	/**
	 * Produces LAN/<module version> (app id; app version; android; platform version; device;
	 * country; language; market code; user hash).
	 */
	public static String userAgent() {
		StringBuilder sb = new StringBuilder("LAN");
		// Any exception stops the appending, and the text built so far is returned: a partial
		// string with no closing parenthesis instead of a thrown error.
		try {
			sb.append("/");
			sb.append(DeviceInfo2.getModuleVersion());
			sb.append(" (");
			sb.append(NoticeSdk.getAppId());
			sb.append("; ");
			// Both version strings go through truncateVersion and then decodeName before they are
			// appended.
			String appVersionStr = StringUtil.truncateVersion(DeviceInfo2.getAppVersion());
			sb.append(decodeName(appVersionStr));
			sb.append("; ");
			sb.append("android");
			sb.append("; ");
			String platformVersionStr = StringUtil.truncateVersion(DeviceInfo2.getPlatformVersion());
			sb.append(decodeName(platformVersionStr));
			sb.append("; ");
			sb.append(DeviceInfo2.getDevice());
			sb.append("; ");
			sb.append(NoticeSdk.getCountry());
			sb.append("; ");
			sb.append(NoticeSdk.getLanguage());
			sb.append("; ");
			sb.append(NoticeSdk.getMarketCode());
			sb.append("; ");
			sb.append(userHash());
			sb.append(")");
		} catch (Exception e) {
		}
		return sb.toString();
	}

	/**
	 * Falls back to the raw name when UriLinkResolver.decode returns null.
	 */
	private static String decodeName(String name) {
		String nameDecodeStr = UriLinkResolver.decode(name);
		if (null != nameDecodeStr) {
			return nameDecodeStr;
		} else {
			return name;
		}
	}

	// Without a user id the cached hash is used instead of hashing the id.
	public static String userHash() {
		String id = NoticeSdk.getAppId();
		String userEncryptedId = NoticeSdk.getEncryptedUserId();
		String result = "";
		if (StringUtils.isEmpty(userEncryptedId)) {
			result = NoticeCache.getString3("pref_user_hash", "");
		} else {
			// The hash input is the encrypted user id followed directly by the app id, with no
			// separator. A null from sha1Hex leaves result empty.
			String sha = HashUtil.sha1Hex(userEncryptedId + id);
			if (sha != null) {
				result = sha;
			}
		}
		// An empty cached value and a failed hash both end up as the literal unknown.
		if (StringUtils.isEmpty(result)) {
			result = "unknown";
		}
		return result;
	}
}
