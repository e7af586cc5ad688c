/*
 * Maps NotificationResult to and from a flat JSON object with the keys "lastRv", "count",
 * "timestamp" and "internal", plus an optional "notifications" array. Each array element goes
 * through a NotificationJsonConverter wrapped in a JsonMapper, in list order both ways. fromJson
 * accepts the object bare or wrapped in "result", which is how NotificationBundleConverter hands
 * over its notifications section.
 */
package jp.quatenex.common.android.notice.converter;

import java.util.ArrayList;
import java.util.List;

import jp.quatenex.common.android.notice.notification.model.Notification2;
import jp.quatenex.common.android.notice.notification.model.NotificationResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class NotificationListConverter extends JsonConverter {
	
	JsonMapper<Notification2> notificationConverter = new JsonMapper<Notification2>(new NotificationJsonConverter());

	@Override
	public final JSONObject toJson(Object obj) throws JSONException {
		NotificationResult dto = (NotificationResult) obj;
		
		JSONObject jsonDto = new JSONObject();
		// The field lastRevision is written under the short key "lastRv", the same key fromJson
		// reads back.
		jsonDto.put("lastRv", dto.lastRevision);
		jsonDto.put("count", dto.count);
		jsonDto.put("timestamp", dto.timestamp);
		jsonDto.put("internal", dto.internal);
		// A null list writes no "notifications" key, and fromJson then leaves the list null, so
		// null survives a round trip. An empty list writes an empty array and reads back as an
		// empty list.
		if (dto.notifications != null) {
			jsonDto.put("notifications", notificationsToJson(dto));
		}
		
		return jsonDto;
	}

	private JSONArray notificationsToJson(NotificationResult dto) throws JSONException {
		List<JSONObject> jsonNotificationList = new ArrayList<JSONObject>();

		for (Notification2 notification : dto.notifications) {
			jsonNotificationList.add(notificationConverter.toJsonObject(notification));
		}
		
		// Elements keep their list order in the array.
		return new JSONArray(jsonNotificationList);
	}

	private List<Notification2> jsonToNotifications(JSONArray jsonArray) throws JSONException
	{
		List<Notification2> notificationList = new ArrayList<Notification2>();
 
		int length = jsonArray.length();
		for (int i=0; i<length; i++) {
			// Each element must be a JSON object; any other value fails this cast with
			// ClassCastException rather than JSONException. The object is serialized back to a
			// string because the element mapper's fromJson takes a string.
			JSONObject jsonObject = (JSONObject)jsonArray.get(i);
			String jsonString = jsonObject.toString();
			Notification2 notification = notificationConverter.fromJson(jsonString);
			notificationList.add(notification);
		}
		
		return notificationList;
	}


	@Override
	public final Object fromJson(String jsonString) throws JSONException {
		JSONObject jsonNotificationList = new JSONObject(jsonString);
		// Unwraps one level of "result" when present, so both {"result": {...}} and the bare
		// object parse.
		if (jsonNotificationList.has("result")) {
			jsonNotificationList = jsonNotificationList.getJSONObject("result");
		}
		
		NotificationResult dto = new NotificationResult();
		// "lastRv", "count" and "timestamp" are required and throw JSONException
		// when absent. "internal" is optional and defaults to false; "notifications" is optional
		// and leaves the list null when absent.
		dto.lastRevision = jsonNotificationList.getLong("lastRv");
		dto.count = jsonNotificationList.getInt("count");
		dto.timestamp = jsonNotificationList.getLong("timestamp");
		dto.internal = jsonNotificationList.optBoolean("internal");
		
		// optJSONArray returns null both when the key is absent and when its value is not an
		// array, so either case leaves notifications null.
		JSONArray jsonNotifications = jsonNotificationList.optJSONArray("notifications");
		
		if (jsonNotifications != null) {
			dto.notifications = jsonToNotifications(jsonNotifications);
		}
		return dto;
	}

}
