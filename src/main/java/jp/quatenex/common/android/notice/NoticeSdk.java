package jp.quatenex.common.android.notice;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import jp.quatenex.common.android.notice.appinfo.CacheDuration;
import jp.quatenex.common.android.notice.board.BoardCache;
import jp.quatenex.common.android.notice.board.model.BoardInfo;
import jp.quatenex.common.android.notice.model.AccountInfo;
import jp.quatenex.common.android.notice.model.ResultFlag;
import jp.quatenex.common.android.notice.model.ServerType;
import jp.quatenex.common.android.notice.request.NoticeUrls;
import jp.quatenex.common.android.notice.util3.Logger;

/**
 * Process-wide settings of the notice SDK: the application context, the app id, server phase,
 * locale and market, the user, the listener for notice links and the assets it reads.
 */
public final class NoticeSdk {

	/**
	 * Called with the URL of a notice link that the SDK does not open by itself.
	 */
	public interface NoticeListener {
		void onNotice(String url);
	}

	private static final NoticeSdk INSTANCE = new NoticeSdk();

	private static Context context;

	private static String appId = "";

	private static ServerType serverType = ServerType.REAL;

	private static int resultFlag = ResultFlag.PRIMARY;

	private static String language = "";

	private static String defaultLanguage = "";

	private static String country = "";

	private static String market = "googleplay";

	private static String userId = "";

	private static String userName = "";

	private static String encryptedUserId = "";

	private static AccountInfo accountInfo;

	private static NoticeListener listener;

	private static boolean debug = false;

	private static boolean newUser = false;

	private static boolean newly = false;

	private static boolean chinaMode = false;

	private static boolean csFormEnabled = false;

	private static boolean plainUserInfo = false;

	private static int connectTimeout = 10000;

	private static long notificationPolling = 10;

	private static long newCountCacheDuration = 60;

	private static String propertiesFileName = "line.notice.properties";

	private static String resourcePath = "lan/";

	private static final Map<String, String> extraParams = new HashMap<String, String>();

	private NoticeSdk() {
	}

	public static NoticeSdk getInstance() {
		return INSTANCE;
	}

	/**
	 * @throws IllegalStateException while no context is set
	 */
	public static Context getContext() {
		if (context == null) {
			throw new IllegalStateException("notice sdk has no context");
		}
		return context;
	}

	public static void setContext(Context context) {
		NoticeSdk.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static String getAppId() {
		return appId;
	}

	public static void setAppId(String appId) {
		NoticeSdk.appId = appId;
	}

	public static ServerType getServerType() {
		return serverType;
	}

	public static void setServerType(ServerType serverType) {
		NoticeSdk.serverType = serverType;
	}

	public static int getResultFlag() {
		return resultFlag;
	}

	public static void setResultFlag(int resultFlag) {
		NoticeSdk.resultFlag = resultFlag;
	}

	/**
	 * The language set last, or the default language while none is set.
	 */
	public static String getLanguage() {
		return language == null || language.length() == 0 ? defaultLanguage : language;
	}

	public static void setLanguage(String language) {
		NoticeSdk.language = language;
	}

	public static void setDefaultLanguage(String defaultLanguage) {
		NoticeSdk.defaultLanguage = defaultLanguage;
	}

	public static String getCountry() {
		return country;
	}

	public static void setCountry(String country) {
		NoticeSdk.country = country;
	}

	public static String getMarketId() {
		return market;
	}

	public static String getMarketCode() {
		return market;
	}

	public static void setMarket(String market) {
		NoticeSdk.market = market;
	}

	public static boolean isChinaMode() {
		return chinaMode;
	}

	public static boolean isChinaServer() {
		return chinaMode;
	}

	public static String getUserId() {
		return userId;
	}

	public static void setUserId(String userId) {
		NoticeSdk.userId = userId;
	}

	public static String getUserName() {
		return userName;
	}

	public static String getEncryptedUserId() {
		return encryptedUserId;
	}

	public static AccountInfo getAccountInfo() {
		return accountInfo;
	}

	public static boolean isCsFormEnabled() {
		return csFormEnabled;
	}

	public static NoticeListener getListener() {
		return listener;
	}

	public static void setListener(NoticeListener listener) {
		NoticeSdk.listener = listener;
	}

	public static boolean isDebug() {
		return debug;
	}

	public static boolean isNewUser() {
		return newUser;
	}

	public static boolean isNewly() {
		return newly;
	}

	public static boolean isPlainUserInfo() {
		return plainUserInfo;
	}

	public static boolean isRetryEnabled() {
		return NoticeConfig.isUseRetryPolicy();
	}

	public static int getConnectTimeout() {
		return connectTimeout;
	}

	public static Map<String, String> getExtraParams() {
		return extraParams;
	}

	public static Map<String, String> getParameterMap() {
		return extraParams;
	}

	public static String getPropertiesFileName() {
		return propertiesFileName;
	}

	public static String getResourcePath() {
		return resourcePath;
	}

	/**
	 * Opens an asset of the application, e.g. getResourcePath() + "languages/values/strings.xml".
	 */
	public static InputStream getResourceAsStream(String path) throws IOException {
		return context.getAssets().open(path);
	}

	public static void setNotificationPolling(long polling) {
		notificationPolling = polling;
	}

	public static long getNotificationPolling() {
		return notificationPolling;
	}

	public static void setNewCountCacheDuration(long duration) {
		newCountCacheDuration = duration;
	}

	public static long getNewCountCacheDuration() {
		return newCountCacheDuration;
	}

	public static void setAppInfoCacheDuration(long duration) {
		CacheDuration.setDuration(duration);
	}

	public static void addBoardInfo(BoardInfo boardInfo) {
		BoardCache.getCache().put(boardInfo.category, boardInfo);
	}

	public static void setBoardInfo(BoardInfo boardInfo) {
		addBoardInfo(boardInfo);
	}

	/**
	 * The board page URL of a category, for the server phase and app id set here.
	 */
	public static String documentUrl(String category) {
		return NoticeUrls.documentUrl(category);
	}

	/**
	 * Logs that a step of the contact form could not use the device or user values it wanted.
	 */
	public static void reportError() {
		Logger.logThrowable("notice: contact form value unavailable");
	}

	/**
	 * Forgets the user state held in memory; the stored notices are cleared by the caller.
	 */
	/**
	 * Told when the notice screen has shown all queued notices (or was sent to the back).
	 */
	public interface NoticeHandler {
		void onNoticeFinished();
	}

	private static NoticeHandler handler;

	public static boolean isInitialized() {
		return context != null;
	}

	public static NoticeHandler getHandler() {
		return handler;
	}

	public static void setHandler(NoticeHandler handler) {
		NoticeSdk.handler = handler;
	}

	public static void onNoticeFinished() {
		if (handler != null) {
			handler.onNoticeFinished();
		}
	}

	public static void reset() {
		newly = false;
		newUser = false;
		encryptedUserId = "";
	}
}
