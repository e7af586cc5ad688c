/*
 * Converts the combined notices payload between UnifiedNoticesData and JSON. The payload has three
 * sections: notifications, notice new count and app info, and each section holds either data or an
 * error. toJson writes the data nested under "result", or writes the error object in its place.
 * fromJson tells the two cases apart by whether the section has a "result" key. Per-section
 * JsonMapper instances do the section work, and one mapper is shared by all three sections for
 * errors.
 */
package jp.quatenex.common.android.notice.converter;

import jp.quatenex.common.android.notice.appinfo.model.AppInfoData;
import jp.quatenex.common.android.notice.board.model.NewCountResult;
import jp.quatenex.common.android.notice.model.NoticeErrorDto;
import jp.quatenex.common.android.notice.notification.model.NotificationResult;
import jp.quatenex.common.android.notice.notification.model.UnifiedNoticesData;

import org.json.JSONException;
import org.json.JSONObject;

public final class NotificationBundleConverter extends JsonConverter {
	/**
	 * The four mappers are created once per converter instance and reused in both directions;
	 * errorConverter serves all three sections.
	 */
	JsonMapper<NotificationResult> notificationListConverter = new JsonMapper<NotificationResult>(new NotificationListConverter());
	JsonMapper<NewCountResult> newCountConverter = new JsonMapper<NewCountResult>(new BoardInfoJsonConverter());
	JsonMapper<AppInfoData> appConverter = new JsonMapper<AppInfoData>(new VersionInfoJsonConverter());
	JsonMapper<NoticeErrorDto> errorConverter = new JsonMapper<NoticeErrorDto>(new ErrorJsonConverter());
	
	@Override
	public final JSONObject toJson(Object obj) throws JSONException {
		UnifiedNoticesData dto = (UnifiedNoticesData)obj;
		
		JSONObject jsonDto = new JSONObject();
		
		// Each section key holds a nested object, as fromJson reads it: the data wrapped under
		// "result", or, when the data is null, the matching error DTO.
		if (dto.notifications != null) {
			jsonDto.put("notifications", new JSONObject().put("result", notificationListConverter.toJsonObject(dto.notifications)));
		} else {
			jsonDto.put("notifications", errorConverter.toJsonObject(dto.notificationError));
		}
		
		if (dto.newCount != null) {
			jsonDto.put("noticeNewCount", new JSONObject().put("result", newCountConverter.toJsonObject(dto.newCount)));
		} else {
			jsonDto.put("noticeNewCount", errorConverter.toJsonObject(dto.newCountError));
		}
		
		if (dto.appInfo != null) {
			jsonDto.put("app", new JSONObject().put("result", appConverter.toJsonObject(dto.appInfo)));
		} else {
			jsonDto.put("app", errorConverter.toJsonObject(dto.appInfoError));
		}
		
		return jsonDto;
	}

	@Override
	public final Object fromJson(String jsonString) throws JSONException {
		// The top-level object may arrive bare or wrapped in "result". Both forms are accepted, so
		// the unwrapped output of toJson reads back as well.
		JSONObject jsonResultData = new JSONObject(jsonString);
		if (jsonResultData.has("result")) {
			jsonResultData = jsonResultData.getJSONObject("result");
		}
		
		UnifiedNoticesData dto = new UnifiedNoticesData();
		
		// getJSONObject throws JSONException when a section key is missing or its value is not an
		// object, so all three sections are required; such a failure ends parsing with no result.
		JSONObject jsonNotifications = jsonResultData.getJSONObject("notifications");
		if (jsonNotifications.has("result")) {
			// The whole section, still wrapped in "result", is passed on;
			// NotificationListConverter.fromJson unwraps it itself. Only one of notifications and
			// notificationError is assigned here.
			dto.notifications = notificationListConverter.fromJson(jsonNotifications.toString());
		} else {
			dto.notificationError = errorConverter.fromJson(jsonNotifications.toString());
		}
		
		JSONObject jsonNewCount = jsonResultData.getJSONObject("noticeNewCount");
		if (jsonNewCount.has("result")) {
			dto.newCount = newCountConverter.fromJson(jsonNewCount.toString());
		} else {
			dto.newCountError = errorConverter.fromJson(jsonNewCount.toString());
		}
		
		JSONObject jsonApp = jsonResultData.getJSONObject("app");
		if (jsonApp.has("result")) {
			dto.appInfo = appConverter.fromJson(jsonApp.toString());
		} else {
			dto.appInfoError = errorConverter.fromJson(jsonApp.toString());
		}
		
		return dto;
	}

}
