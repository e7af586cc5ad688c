/*
 * Performs a GET request for one URL and turns the response into a NoticeResult holding either
 * parsed data or a typed NoticeException. fetchData first checks that the SDK's locale, device and
 * market values are present, then loops over attempts. Each attempt builds a fresh HTTP client,
 * fills in common query parameters, and maps the status code and any exception to data or an error
 * category. Callers set the public parser before calling fetchData. The static helpers let
 * subclasses add board-specific query parameters read from NoticeCache and BoardCache.
 */
package jp.quatenex.common.android.notice.request;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import jp.quatenex.common.android.notice.NoticeSdk;
import jp.quatenex.common.android.notice.board.BoardCache;
import jp.quatenex.common.android.notice.converter.ErrorJsonConverter;
import jp.quatenex.common.android.notice.converter.JsonMapper;
import jp.quatenex.common.android.notice.util3.CustomSimpleHttpClient;
import jp.quatenex.common.android.notice.util3.DefaultRetryPolicy;
import jp.quatenex.common.android.notice.util3.Logger;
import jp.quatenex.common.android.notice.util3.ParamList;
import jp.quatenex.common.android.notice.util3.StringUtils;
import jp.quatenex.common.android.notice.model.NoticeErrorDto;
import jp.quatenex.common.android.notice.model.NoticeException;
import jp.quatenex.common.android.notice.model.NoticeException.ErrorType;
import jp.quatenex.common.android.notice.model.NoticeResult;
import jp.quatenex.common.android.notice.util2.DeviceInfo2;
import jp.quatenex.common.android.notice.util2.NoticeCache;

import org.json.JSONException;

public class NoticeDataGetter<T> {

	protected final Logger logger = new Logger("LAN-LineNoticeGetter");

	/**
	 * Used for 2xx bodies; if left null, the resulting NullPointerException is caught in fetchData
	 * and reported as UNKNOWN_ERROR.
	 */
	public JsonMapper<T> parser;

	private static JsonMapper<NoticeErrorDto> errorParser = new JsonMapper<NoticeErrorDto>(
			new ErrorJsonConverter());
	/**
	 * Counts retries after an IOException; it is an instance field that fetchData does not reset,
	 * so repeated calls on one getter share the count passed to the retry policy.
	 */
	private int retryCount = 0;

	public NoticeDataGetter() {
	}

	/**
	 * url로부터 Data를 얻어낸다
	 */
	public final NoticeResult<T> fetchData(String urlString) {
		// 파라메터 검증 
		Logger.logThrowable("getData url : " + urlString);

		// Starts with neither data nor error; each path that ends the loop sets one of them.
		NoticeResult<T> value = new NoticeResult<T>();
		if (!isValidParams()) {
			value = new NoticeResult<T>(new NoticeException(
					ErrorType.ILLEGAL_PARAMETER));
			return value;
		}

		// 재시도가 필요한 경우 반복한다
		boolean breakWhile = false;
		do {
			long startTime = System.currentTimeMillis();
			// Reset at the start of each attempt so the loop ends unless the IOException branch
			// below asks for another try.
			breakWhile = true;
			Logger.logThrowable("getData while start breakWhile: "
					+ breakWhile);
			Logger.logThrowable("getData while start retryCount: "
					+ retryCount);

			CustomSimpleHttpClient client = new CustomSimpleHttpClient(
					NoticeUrls.userAgent());
			client.setRetryPolicy(new DefaultRetryPolicy());

			ParamList paramList = new ParamList();
			addCommonParams(paramList);

			InputStream is = null;
			try {
				is = client.get(urlString, paramList,
						NoticeSdk.getConnectTimeout());
				int code = client.getStatusCode();

				Logger.logThrowable("getData return code:" + code);

				// A 2xx response whose body parses to null is still treated as a server error.
				if (200 <= code && code < 300) {
					T responseData = parser.fromStream(is);
					if (responseData != null) {
						value.data = responseData;
					} else {
						value.error = new NoticeException(
								ErrorType.SERVER_ERROR, "api responseData null");
					}
					breakWhile = true;

				} else {
					// Error bodies are parsed with the shared error mapper, and their message is
					// carried into the SERVER_ERROR.
					NoticeErrorDto dto = errorParser.fromStream(is);
					value.error = new NoticeException(ErrorType.SERVER_ERROR,
							dto.errorMessage);
					breakWhile = true;
				}
			} catch (IOException e) {
				logger.warn();
				// No retry happens when retries are disabled in the SDK, the client has no policy,
				// or the policy declines for the current retryCount; the request then ends as
				// NETWORK_ERROR.
				if (!NoticeSdk.isRetryEnabled() || client.getRetryPolicy() == null || !client.getRetryPolicy().shouldRetry(e, retryCount)) {
					value.error = new NoticeException(
							ErrorType.NETWORK_ERROR);
					breakWhile = true;
				} else {
					retryCount++;
					breakWhile = false;
				}
			} catch (JSONException e) {
				logger.warn();
				breakWhile = true;
				value.error = new NoticeException(ErrorType.SERVER_ERROR);
			} catch (Exception e) {
				logger.warn();
				breakWhile = true;
				value.error = new NoticeException(ErrorType.UNKNOWN_ERROR);
			} finally {
				try {
					// Runs after every attempt, including retried ones, because each attempt
					// creates its own client.
					client.close();
				} catch (Exception e) {
					// close 실패는 무시한다
				}
			}

			Logger.logThrowable("getData while end breakWhile: "
					+ breakWhile);
			Logger.logThrowable("getData while end time: "
					+ (System.currentTimeMillis() - startTime));
		} while (!breakWhile);

		return value;
	}

	private boolean isValidParams() {
		boolean isLegalParam = false;
		// The checks run in this order, and the first empty value is logged and fails validation,
		// so fetchData returns ILLEGAL_PARAMETER without making any request.
		if (StringUtils.isEmpty(NoticeSdk.getLanguage())) {
			isLegalParam = false;
			Logger.logThrowable("isValidParams language");
		} else if (StringUtils.isEmpty(NoticeSdk.getCountry())) {
			isLegalParam = false;
			Logger.logThrowable("isValidParams country");
		} else if (StringUtils.isEmpty(DeviceInfo2.getAppVersion())) {
			isLegalParam = false;
			Logger.logThrowable("isValidParams appVer");
		} else if (StringUtils.isEmpty(DeviceInfo2.getPlatformVersion())) {
			isLegalParam = false;
			Logger.logThrowable("isValidParams platformVer");
		} else if (StringUtils.isEmpty(DeviceInfo2.getDevice())) {
			isLegalParam = false;
			Logger.logThrowable("isValidParams device");
		} else if (StringUtils.isEmpty(NoticeSdk.getMarketCode())) {
			isLegalParam = false;
			Logger.logThrowable("isValidParams marketCode");
		} else {
			isLegalParam = true;
		}
		return isLegalParam;
	}

	protected static void addNewTermParam(ParamList paramList, String category) {
		addNewTermParam(paramList, category, null);
	}

	protected static void addTimestampParam(ParamList paramList,
			String category, String paramName) {
		// The cached timestamp defaults to 0, and 0 means none was stored, so no parameter is
		// added in that case.
		long timestamp = NoticeCache.getLong2("board_request_timestamp_"
				+ category, 0);
		if (timestamp != 0) {
			paramList.addParam(paramName == null ? "timestamp" : paramName,
					String.valueOf(timestamp));
		}
	}

	protected static void addTimestampParam(ParamList paramList,
			String category) {
		addTimestampParam(paramList, category, null);
	}

	protected static void addNewTermParam(ParamList paramList,
			String category, String paramName) {
		// Only a positive new-mark term is sent; zero or a negative value leaves the parameter
		// out.
		int newTerm = BoardCache.getBoard(category).newMarkTerm;
		if (newTerm > 0) {
			paramList
					.addParam(paramName == null ? "newTerm" : paramName,
							String.valueOf(newTerm));
		}
	}

	protected static void addLgCategoryParams(ParamList paramList,
			ArrayList<String> categoryIds) {
		if (categoryIds == null || categoryIds.size() <= 0) {
			Logger.logThrowable("lgCategorys not exits");
			return;
		}
		StringBuilder result = new StringBuilder();
		boolean hasLgCategory = false;
		for (String id : categoryIds) {
			if (!StringUtils.isEmpty(id)) {
				hasLgCategory = true;
				result.append(id);
				// A default of -1 marks a missing timestamp, so a stored 0 is still sent; ids a
				// and b with only a stored at 5 give a_5|b|, trailing separator included.
				long timestamp = NoticeCache.getLong2(
						"lg_board_request_timestamp_" + id, -1);
				if (timestamp >= 0) {
					result.append("_").append(timestamp);
				}
				result.append("|");
			}
		}

		// Empty ids are skipped, so a list of only empty strings adds no parameter.
		if (hasLgCategory) {
			paramList.addParam("lgNoticeCategoryAndTimestamp",
					result.toString());
			if (NoticeSdk.isDebug()) {
				Logger.logThrowable("setLgCategoryParameters "
						+ result.toString());
			}
		}
	}

	protected void addCommonParams(ParamList paramList) {
		if (NoticeSdk.isNewly()) {
			paramList.addParam("isNewly", "true");
		}

		Map<String, String> params = NoticeSdk.getExtraParams();
		if (params != null) {
			Iterator<String> iter = params.keySet().iterator();
			String key;
			while (iter.hasNext()) {
				key = iter.next();
				paramList.addParam(key, params.get(key));
			}
		}
	}

}
