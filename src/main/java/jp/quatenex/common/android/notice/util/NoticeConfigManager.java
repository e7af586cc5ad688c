/*
 * Reads the SDK's properties asset and pushes its values into NoticeSdk settings. loadConfig stops
 * early when no properties file name is set or the loaded set is empty. Otherwise it applies the
 * app id, server phase and market when present, sets the numeric polling and cache durations with
 * defaults, and registers one BoardInfo per fixed category. It reads the SDK context to resolve
 * background drawables.
 */
package jp.quatenex.common.android.notice.util;

import android.content.Context;

import java.util.Locale;
import java.util.Properties;

import jp.quatenex.common.android.notice.NoticeSdk;
import jp.quatenex.common.android.notice.board.model.BoardInfo;
import jp.quatenex.common.android.notice.util3.Logger;
import jp.quatenex.common.android.notice.util3.StringUtils;
import jp.quatenex.common.android.notice.model.ServerType;

public final class NoticeConfigManager {

	private static final Logger logger = new Logger("LineNoticeConfigManager");

	private static Properties properties;

	private static final String[] categories = { "notice", "help", "terms" };

	public static void loadConfig() {
		// load config
		String propertiesFileName = NoticeSdk.getPropertiesFileName();
		if (StringUtils.isEmpty(propertiesFileName)) {
			Logger.logThrowable("propertiesFileName empty!!");
			return;
		}
		properties = PropertiesLoader.loadProperties(propertiesFileName,
				"line.notice.properties");
		// PropertiesLoader swallows load failures and returns an empty set, so a missing asset and
		// an empty file both end here with nothing applied.
		if (properties.isEmpty()) {
			Logger.logThrowable("properties is empty!!");
			return;
		}

		// set notice sdk configs
		// AppId Check
		String appId = properties.getProperty("appId");
		if (StringUtils.isNotEmpty(appId)) {
			NoticeSdk.setAppId(appId);
		}

		// Phase Check
		String phase = properties.getProperty("phase");
		if (StringUtils.isNotEmpty(phase)) {
			// The phase is uppercased before parsing, so a value of dev is passed as DEV.
			NoticeSdk.setServerType(ServerType.parse(phase.toUpperCase(Locale
					.getDefault())));
		}

		// Market Check
		String market = properties.getProperty("market");
		if (StringUtils.isNotEmpty(market)) {
			NoticeSdk.setMarket(market);
		}

		// Polling Set
		String pollingS = properties.getProperty("notification.polling");
		// A missing value defaults to 10; a non-numeric value throws NumberFormatException out of
		// loadConfig, as the other parseLong calls here do.
		long polling = StringUtils.isNotEmpty(pollingS) ? Long
				.parseLong(pollingS) : 10;
		NoticeSdk.setNotificationPolling(polling);

		// newCount cache duration Set
		String newCountCacheS = properties.getProperty("board.newCount.cache");
		long newCountCache = StringUtils.isNotEmpty(newCountCacheS) ? Long
				.parseLong(newCountCacheS) : 60;
		NoticeSdk.setNewCountCacheDuration(newCountCache);

		// Category Set
		Context context = NoticeSdk.getContext();
		BoardInfo boardInfo = null;
		for (String imitate : categories) {
			// For the category help, the keys are board.category.help.listSize, .includeBody,
			// .newMarkTerm, .title and .background.
			String listSizeKey = String.format(
					"board.category.%s.listSize", imitate);
			String includeBodyKey = String.format(
					"board.category.%s.includeBody", imitate);
			String newMarkTermKey = String.format(
					"board.category.%s.newMarkTerm", imitate);
			String headerTitleKey = String.format(
					"board.category.%s.title", imitate);
			String headerResIdKey = String.format(
					"board.category.%s.background", imitate);

			// Each category starts from a fresh BoardInfo, so keys absent from the file keep
			// BoardInfo's own defaults.
			boardInfo = new BoardInfo();
			boardInfo.category = imitate;
			if (StringUtils.isNotEmpty(properties.getProperty(listSizeKey))) {
				boardInfo.listSize = Long.parseLong(properties
						.getProperty(listSizeKey));
			}
			if (StringUtils.isNotEmpty(properties.getProperty(includeBodyKey))) {
				boardInfo.includeBody = Boolean.parseBoolean(properties
						.getProperty(includeBodyKey));
			}
			if (StringUtils.isNotEmpty(properties.getProperty(newMarkTermKey))) {
				boardInfo.newMarkTerm = Integer.parseInt(properties
						.getProperty(newMarkTermKey));
			}

			if (StringUtils.isNotEmpty(properties.getProperty(headerTitleKey))) {
				boardInfo.headerTitle = properties.getProperty(headerTitleKey);
			}

			if (StringUtils.isNotEmpty(properties.getProperty(headerResIdKey))) {
				// The property holds a drawable name, which is resolved to a resource id in the
				// app's package; an unknown name gives 0.
				boardInfo.headerResId = context.getResources().getIdentifier(
						properties.getProperty(headerResIdKey), "drawable",
						context.getPackageName());
			}

			NoticeSdk.addBoardInfo(boardInfo);
		}

		// appInfo cache duration set
		String appCacheS = properties.getProperty("appinfo.cache");
		long appinfoCache = StringUtils.isNotEmpty(appCacheS) ? Long
				.parseLong(appCacheS) : 60;
		NoticeSdk.setAppInfoCacheDuration(appinfoCache);

	}

}
