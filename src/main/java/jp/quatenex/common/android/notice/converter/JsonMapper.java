/*
 * Generic front end that hands models and JSON text to a JsonConverter. toJsonString goes through
 * toJsonObject. fromStream reads the whole stream into one string and passes it to fromJson. A
 * null model, or a null or empty input string, returns null without reaching the converter.
 */
package jp.quatenex.common.android.notice.converter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import jp.quatenex.common.android.notice.util3.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSONのフォーマット <-> モデルの変換をするクラス
 */
public final class JsonMapper<T> {

	/**
	 * Set only by the one-argument constructor; every conversion call delegates to it.
	 */
	private JsonConverter<T> converter;

	public JsonMapper(){}
	
	public JsonMapper(final JsonConverter<T> converter) {
		this.converter = converter;
	}
	
	public String toJsonString(final T model) throws JSONException {
		return this.toJsonObject(model).toString();
	}
	
	public JSONObject toJsonObject(final T model) throws JSONException {
		// A null model returns null rather than reaching the converter.
		if (model == null) {
			return null;
		}
		return this.converter.toJson(model);
	}

	public T fromStream(final InputStream in) throws JSONException, IOException {
		return fromJson(readStream(in));
	}

	public T fromJson(final String jsonString) throws JSONException {
		// Null or "" input returns null, so an empty response body maps to no model instead of a
		// parse error.
		if (StringUtils.isEmpty(jsonString)) {
			return null;
		}
		return this.converter.fromJson(jsonString);
	}

	/**
	 * Read errors are passed on to the caller; the stream is not closed here.
	 */
	private static String readStream(final InputStream inputStream) throws IOException {
		final StringBuilder sb = new StringBuilder();
		// No charset is given, so the platform default charset is used for decoding.
		final BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
		String line = null;

		// readLine strips line terminators and the lines are joined directly; JSON parsing
		// tolerates this because line breaks between tokens carry no meaning.
		while ((line = br.readLine()) != null) {
			sb.append(line);
		}

		return sb.toString();
	}

}
