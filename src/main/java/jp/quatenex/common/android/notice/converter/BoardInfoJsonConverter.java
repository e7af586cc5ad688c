/*
 * Converts NewCountResult to and from JSON. toJson writes the total and, when there are any, a
 * "lgNewCount" array of category counts. fromJson reads the same shape after unwrapping an
 * enclosing "result" object. Missing numbers become 0 and null or non-object entries are skipped,
 * so a round trip keeps the data except that an empty list comes back as null.
 */
package jp.quatenex.common.android.notice.converter;

import java.util.ArrayList;

import jp.quatenex.common.android.notice.board.model.NewCountResult;
import jp.quatenex.common.android.notice.board.model.NewCountResult.CategoryCount;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新着数更新情報APIをJSONに変換する
 */
@SuppressWarnings("rawtypes")
public final class BoardInfoJsonConverter extends JsonConverter {
	@Override
	public JSONObject toJson(final Object object) throws JSONException {
		final NewCountResult model = (NewCountResult) object;
		final JSONObject json = new JSONObject();

		json.put("newCount", model.newCount);

		final ArrayList<CategoryCount> categoryCounts = model.categoryCounts;

		// A null or empty list leaves "lgNewCount" out entirely, and fromJson reads that back as a
		// null categoryCounts.
		if (categoryCounts != null && categoryCounts.size() > 0) {

			final JSONArray array = new JSONArray();
			for (int i = 0; i < categoryCounts.size(); i++) {
				final CategoryCount cc = categoryCounts.get(i);
				// Null entries are skipped rather than written as JSON null, so the array can be
				// shorter than the list.
				if (cc != null) {
					final JSONObject ccObj = new JSONObject();
					ccObj.put("categoryCode", cc.categoryCode);
					ccObj.put("newCount", cc.count);
					array.put(ccObj);
				}
			}
			json.put("lgNewCount", array);
		}

		return json;
	}

	@Override
	public Object fromJson(final String inputString) throws JSONException {

		JSONObject respJson = new JSONObject(inputString);
		// The payload may arrive wrapped in a "result" object; a bare payload is read as it is.
		if (respJson.has("result")) {
			respJson = respJson.getJSONObject("result");
		}

		// The checked flag is not touched here and stays false.
		final NewCountResult newCountInfo = new NewCountResult();

		// newCount
		newCountInfo.newCount = respJson.optInt("newCount");

		// lgNewCount
		final JSONArray array = respJson.optJSONArray("lgNewCount");
		// When "lgNewCount" is missing or empty, categoryCounts stays null rather than becoming an
		// empty list; e.g. {"newCount":5} gives newCount 5 and categoryCounts null.
		if (array != null && array.length() > 0) {
			final ArrayList<CategoryCount> list = new ArrayList<CategoryCount>();
			for (int i = 0; i < array.length(); i++) {
				// optJSONObject returns null for elements that are not objects, so those are
				// dropped. A missing code then becomes "" and a missing count becomes 0.
				final JSONObject lgncObj = array.optJSONObject(i);
				if (lgncObj != null) {
					final CategoryCount cc = new CategoryCount();
					cc.categoryCode = lgncObj.optString("categoryCode");
					cc.count = lgncObj.optInt("newCount");
					list.add(cc);
				}
			}
			newCountInfo.categoryCounts = list;
		}

		return newCountInfo;
	}
}
