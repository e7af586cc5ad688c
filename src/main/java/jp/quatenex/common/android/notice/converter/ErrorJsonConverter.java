/*
 * Converts NoticeErrorDto to and from a JSON error body. fromJson needs an "error" object holding
 * errorCode and timestamp, while errorMessage is optional.
 */
package jp.quatenex.common.android.notice.converter;

import jp.quatenex.common.android.notice.model.NoticeErrorDto;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * エラーをJSONに変換する
 */
@SuppressWarnings("rawtypes")
public final class ErrorJsonConverter extends JsonConverter {
	@Override
	public JSONObject toJson(final Object model) throws JSONException {
		final NoticeErrorDto errorModel = (NoticeErrorDto) model;

		final JSONObject json = new JSONObject();
		json.put("errorCode", errorModel.errorCode);
		json.put("errorMessage", errorModel.errorMessage);
		json.put("timestamp", errorModel.timestamp);

		return json;
	}

	@Override
	public Object fromJson(final String json) throws JSONException {
		final JSONObject root = new JSONObject(json);
		// getJSONObject throws JSONException when "error" is absent, and no "result" unwrapping is
		// done here.
		final JSONObject resultJson = root.getJSONObject("error");

		final NoticeErrorDto err = new NoticeErrorDto();
		// errorCode and timestamp are required and throw JSONException when missing; a missing
		// errorMessage becomes "".
		err.errorCode = resultJson.getString("errorCode");
		err.errorMessage = resultJson.optString("errorMessage");
		err.timestamp = resultJson.getLong("timestamp");

		return err;
	}
}
