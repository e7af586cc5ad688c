/*
 * Converts a Notification2 to and from JSON. toJson writes scalar fields directly, writes status
 * and type through their parse methods, writes targets through targetsToJson, and writes each
 * nonzero color as an {r,g,b} object. fromJson unwraps an optional "result" object and reverses
 * the mapping with targetsFromJson and Color.rgb. Fields read with get* are required and raise
 * JSONException when absent; opt* fields fall back to "", false or 0. A color value of 0 counts as
 * unset in both directions, and colors lose their alpha channel on the way through.
 */
package jp.quatenex.common.android.notice.converter;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import jp.quatenex.common.android.notice.notification.model.Notification2;
import jp.quatenex.common.android.notice.notification.model.NotificationStatus;
import jp.quatenex.common.android.notice.notification.model.NotificationTarget;
import jp.quatenex.common.android.notice.notification.model.NotificationType;
import jp.quatenex.common.android.notice.notification.model.TargetVersionType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * お知らせ情報をJSONに変換する
 */
@SuppressWarnings("rawtypes")
public final class NotificationJsonConverter extends JsonConverter {
	@Override
	public JSONObject toJson(final Object model) throws JSONException {
		final Notification2 input = (Notification2) model;
		final JSONObject json = new JSONObject();
		json.put("id", input.id);
		json.put("revision", input.revision);
		// The stored status string is written as whatever NotificationStatus.parse returns, and
		// fromJson reads the written value back with getString.
		json.put("status", NotificationStatus.parse(input.status));
		json.put("body", input.body);
		json.put("title", input.title);
		json.put("contentUrl", input.contentUrl);
		json.put("open", input.open);
		json.put("close", input.close);
		json.put("immediately", input.immediately);
		json.put("startupOnly", input.startupOnly);
		json.put("repeat", input.repeat);
		json.put("type", NotificationType.parse(input.type));
		json.put("format", input.format);
		json.put("btnType", input.btnType);
		json.put("linkUrl", input.linkUrl);
		json.put("marketAppLink", input.marketAppLink);
		json.put("interval", input.interval);
		// When targets is null the key is omitted, and fromJson then leaves targets as
		// Notification2 starts it.
		if (input.targets != null) {
			json.put("targets", targetsToJson(input));
		}

		// After fromJson, view is never null because optString gives "" when the key is absent, so
		// a round trip writes "view":"".
		if (input.view != null) {
			json.put("view", input.view);
		}

		// A color of 0 means no color, so the key is omitted and fromJson leaves bgcolor
		// untouched. Only red, green and blue are written; e.g. 0xFF336699 gives r 51, g 102 and b
		// 153, and the alpha byte is dropped.
		if (input.bgcolor != 0) {
			final JSONObject bgColor = new JSONObject();
			bgColor.put("r", Color.red(input.bgcolor));
			bgColor.put("g", Color.green(input.bgcolor));
			bgColor.put("b", Color.blue(input.bgcolor));
			json.put("bgColor", bgColor);
		}

		json.put("bannerTitle", input.bannerTitle);
		// Each banner color below follows the same rule as bgcolor: 0 means unset and only the RGB
		// bytes are written.
		if (input.bannerTitleColor != 0) {
			final JSONObject bannerTitleColor = new JSONObject();
			bannerTitleColor.put("r", Color.red(input.bannerTitleColor));
			bannerTitleColor.put("g", Color.green(input.bannerTitleColor));
			bannerTitleColor.put("b", Color.blue(input.bannerTitleColor));
			json.put("bannerTitleColor", bannerTitleColor);
		}

		json.put("bannerDescription", input.bannerDescription);
		if (input.bannerDescriptionColor != 0) {
			final JSONObject bannerDescriptionColor = new JSONObject();
			bannerDescriptionColor.put("r", Color.red(input.bannerDescriptionColor));
			bannerDescriptionColor.put("g", Color.green(input.bannerDescriptionColor));
			bannerDescriptionColor.put("b", Color.blue(input.bannerDescriptionColor));
			json.put("bannerDescriptionColor", bannerDescriptionColor);
		}

		json.put("bannerBtn1Text", input.bannerBtn1Text);
		if (input.bannerBtn1Color != 0) {
			final JSONObject bannerBtn1Color = new JSONObject();
			bannerBtn1Color.put("r", Color.red(input.bannerBtn1Color));
			bannerBtn1Color.put("g", Color.green(input.bannerBtn1Color));
			bannerBtn1Color.put("b", Color.blue(input.bannerBtn1Color));
			json.put("bannerBtn1Color", bannerBtn1Color);
		}

		json.put("bannerBtn1Url", input.bannerBtn1Url);
		json.put("bannerBtn2Text", input.bannerBtn2Text);
		if (input.bannerBtn2Color != 0) {
			final JSONObject bannerBtn2Color = new JSONObject();
			bannerBtn2Color.put("r", Color.red(input.bannerBtn2Color));
			bannerBtn2Color.put("g", Color.green(input.bannerBtn2Color));
			bannerBtn2Color.put("b", Color.blue(input.bannerBtn2Color));
			json.put("bannerBtn2Color", bannerBtn2Color);
		}

		json.put("bannerBtn2Url", input.bannerBtn2Url);

		json.put("bannerBtnType", input.bannerBtnType);

		// Every dpi entry is copied as a string property; a null map leaves "dpi" out.
		if (input.dpi != null) {
			final HashMap<String, String> targetDpi = input.dpi;
			final JSONObject dpi = new JSONObject();
			for (final String key : targetDpi.keySet()) {
				dpi.put(key, targetDpi.get(key));
			}
			json.put("dpi", dpi);
		}

		json.put("countOnType", input.countOnType);
		json.put("weight", input.weight);

		return json;
	}

	/**
	 * Builds one {type, value, condition} object per target, with type normalized through
	 * TargetVersionType.parse(...).toString(). toJson calls it only when targets is non-null.
	 */
	private static JSONArray targetsToJson(final Notification2 noti) throws JSONException {
		final List<JSONObject> cons = new ArrayList<JSONObject>();
		for (final NotificationTarget target : noti.targets) {
			final JSONObject json = new JSONObject();
			json.put("type", TargetVersionType.parse(target.type).toString());
			json.put("value", target.value);
			json.put("condition", target.condition);
			cons.add(json);
		}

		final JSONArray array = new JSONArray(cons);
		return array;
	}

	/**
	 * Reverse of targetsToJson. Every element must be a JSON object, or the cast throws
	 * ClassCastException. It must also carry type, value and condition, or JSONException is
	 * thrown. type is stored exactly as read, without going through TargetVersionType.parse.
	 */
	private static List<NotificationTarget> targetsFromJson(final JSONArray condArray) throws JSONException {
		final List<NotificationTarget> values = new ArrayList<NotificationTarget>();
		for (int i = 0; i < condArray.length(); i++) {
			final String constText = ((JSONObject) condArray.get(i)).toString();
			final JSONObject constObj = new JSONObject(constText);
			final NotificationTarget target = new NotificationTarget();
			target.type = constObj.getString("type");
			target.value = constObj.getString("value");
			target.condition = constObj.getString("condition");
			values.add(target);
		}
		return values;
	}

	@Override
	public Object fromJson(final String inputString) throws JSONException {
		JSONObject respJson = new JSONObject(inputString);
		// Accepts both a bare notification and one wrapped in a "result" object.
		if (respJson.has("result")) {
			respJson = respJson.getJSONObject("result");
		}

		final Notification2 noti = new Notification2();
		// id, revision, status, open, close, type and format are required, and getX throws
		// JSONException when one is missing or can't be converted. The remaining fields use the
		// opt* defaults "", false or 0.
		noti.id = respJson.getLong("id");
		noti.revision = respJson.getLong("revision");
		noti.status = respJson.getString("status");
		noti.body = respJson.optString("body");
		noti.title = respJson.optString("title");
		noti.contentUrl = respJson.optString("contentUrl");
		noti.open = respJson.getLong("open");
		noti.close = respJson.getLong("close");
		noti.immediately = respJson.optBoolean("immediately");
		noti.startupOnly = respJson.optBoolean("startupOnly");
		noti.repeat = respJson.optBoolean("repeat");
		noti.type = respJson.getString("type");
		noti.format = respJson.getInt("format");
		noti.btnType = respJson.optInt("btnType");
		noti.linkUrl = respJson.optString("linkUrl");
		noti.marketAppLink = respJson.optString("marketAppLink");
		noti.interval = respJson.optInt("interval");

		// Without a "targets" array, targets keeps the value Notification2 starts with.
		final JSONArray condArray = respJson.optJSONArray("targets");
		if (condArray != null) {
			noti.targets = targetsFromJson(condArray);
		}

		noti.view = respJson.optString("view");

		// Each color object needs all three of r, g and b. Color.rgb sets alpha to 255, so
		// {"r":51,"g":102,"b":153} becomes 0xFF336699.
		final JSONObject bgColorJson = respJson.optJSONObject("bgColor");
		if (bgColorJson != null) {
			noti.bgcolor = Color.rgb(bgColorJson.getInt("r"), bgColorJson.getInt("g"), bgColorJson.getInt("b"));
		}
		noti.bannerTitle = respJson.optString("bannerTitle");
		final JSONObject bannerTitleColorJson = respJson.optJSONObject("bannerTitleColor");
		if (bannerTitleColorJson != null) {
			noti.bannerTitleColor = Color.rgb(bannerTitleColorJson.getInt("r"), bannerTitleColorJson.getInt("g"), bannerTitleColorJson.getInt("b"));
		}
		noti.bannerDescription = respJson.optString("bannerDescription");
		final JSONObject bannerDescriptionColorJson = respJson.optJSONObject("bannerDescriptionColor");
		if (bannerDescriptionColorJson != null) {
			noti.bannerDescriptionColor = Color.rgb(bannerDescriptionColorJson.getInt("r"), bannerDescriptionColorJson.getInt("g"), bannerDescriptionColorJson.getInt("b"));
		}
		noti.bannerBtn1Text = respJson.optString("bannerBtn1Text");
		final JSONObject bannerBtn1ColorColorJson = respJson.optJSONObject("bannerBtn1Color");
		if (bannerBtn1ColorColorJson != null) {
			noti.bannerBtn1Color = Color.rgb(bannerBtn1ColorColorJson.getInt("r"), bannerBtn1ColorColorJson.getInt("g"), bannerBtn1ColorColorJson.getInt("b"));
		}
		noti.bannerBtn1Url = respJson.optString("bannerBtn1Url");
		noti.bannerBtn2Text = respJson.optString("bannerBtn2Text");
		final JSONObject bannerBtn2ColorColorJson = respJson.optJSONObject("bannerBtn2Color");
		if (bannerBtn2ColorColorJson != null) {
			noti.bannerBtn2Color = Color.rgb(bannerBtn2ColorColorJson.getInt("r"), bannerBtn2ColorColorJson.getInt("g"), bannerBtn2ColorColorJson.getInt("b"));
		}
		noti.bannerBtn2Url = respJson.optString("bannerBtn2Url");
		noti.bannerBtnType = respJson.optInt("bannerBtnType");

		// Each dpi value is read with getString into a new map; a missing "dpi" leaves noti.dpi
		// untouched.
		final JSONObject dpi = respJson.optJSONObject("dpi");
		if (dpi != null) {
			final HashMap<String, String> targetWithDpi = new HashMap<String, String>();
			final Iterator<String> it = dpi.keys();
			while (it.hasNext()) {
				final String key = it.next();
				targetWithDpi.put(key, dpi.getString(key));
			}

			noti.dpi = targetWithDpi;

		}
		// countOnType defaults to "" and weight defaults to 0 when absent.
		noti.countOnType = respJson.optString("countOnType");
		noti.weight = respJson.optInt("weight");
		return noti;
	}

}
