/*
 * Contract for two-way conversion between one model type and org.json objects; JsonMapper
 * delegates every conversion to it.
 */
package jp.quatenex.common.android.notice.converter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSONのフォーマット <-> モデルの変換をするクラス
 */
public abstract class JsonConverter<T> {
	public abstract JSONObject toJson(T model) throws JSONException;

	public abstract T fromJson(String json) throws JSONException;
}
