/*
 * Converts AppInfoData to and from JSON. extras are stored as JSON object text inside a string
 * under "extras", and fromJson decodes that string back into a map. An enclosing "result" object
 * is unwrapped first, and only version is required when reading.
 */
package jp.quatenex.common.android.notice.converter;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import jp.quatenex.common.android.notice.appinfo.model.AppInfoData;
import jp.quatenex.common.android.notice.util3.Logger;
import jp.quatenex.common.android.notice.util3.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * アプリバージョン情報取得APIをJSONに変換する
 */
@SuppressWarnings("rawtypes")
public final class VersionInfoJsonConverter extends JsonConverter {
	@Override
	public JSONObject toJson(final Object model) throws JSONException {
		final AppInfoData data = (AppInfoData) model;
		final JSONObject json = new JSONObject();
		json.put("version", data.version);
		json.put("versionCode", data.versionCode);
		json.put("marketAppLink", data.marketAppLink);
		json.put("marketBrowserLink", data.marketBrowserLink);
		json.put("marketShortUrl", data.marketShortUrl);
		// The map is written as a string, not as a nested object; e.g. {a=1} becomes
		// "extras":"{\"a\":\"1\"}". fromJson expects this same string form.
		if (data.extras != null) {
			json.put("extras", new JSONObject(data.extras).toString());
		}
		Logger.logThrowable("parseToJson:" + json.toString());
		return json;
	}

	@Override
	public Object fromJson(String json) throws JSONException {
		Logger.logThrowable("parseToModel:" + json);
		JSONObject respJson = new JSONObject(json);
		if (respJson.has("result")) {
			respJson = respJson.getJSONObject("result");
		}

		final AppInfoData appInfoData = new AppInfoData();

		// getString throws JSONException when "version" is missing; the other fields fall back to
		// "".
		appInfoData.version = respJson.getString("version");
		appInfoData.versionCode = respJson.optString("versionCode");
		appInfoData.marketAppLink = respJson.optString("marketAppLink");
		appInfoData.marketBrowserLink = respJson.optString("marketBrowserLink");
		appInfoData.marketShortUrl = respJson.optString("marketShortUrl");

		final String exts = respJson.optString("extras");
		// Missing or empty extras leave appInfoData.extras untouched. A non-empty value must parse
		// as JSON object text, or the JSONException propagates to the caller.
		if (StringUtils.isNotEmpty(exts)) {
			final JSONObject extjson = new JSONObject(exts);
			final Iterator<String> keyIterator = extjson.keys();
			final Map<String, String> map = new HashMap<String, String>();
			while (keyIterator.hasNext()) {
				final String key = keyIterator.next();
				// Every extras value is stored as a string.
				map.put(key, extjson.getString(key));
			}
			appInfoData.extras = map;
		}

		return appInfoData;
	}
}
