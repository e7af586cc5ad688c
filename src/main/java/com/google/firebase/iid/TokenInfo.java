/*
 * Holds one stored token together with the app version and the time it was saved, converts it to
 * and from the JSON string that InstanceIdStore keeps in preferences, and decides whether it is
 * due for renewal.
 */
package com.google.firebase.iid;

import android.text.TextUtils;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

final class TokenInfo {
  /**
   * Seven days, 604800000 ms; tokens older than this count as stale.
   */
  private static final long MAX_AGE_MILLIS = TimeUnit.DAYS.toMillis(7);
  private String appVersion;
  private long timestamp;
  final String token;

  private TokenInfo(String token, String appVersion, long timestamp) {
    this.token = token;
    this.appVersion = appVersion;
    this.timestamp = timestamp;
  }

  /**
   * Puts the three fields into one JSON object; returns null only when a put throws, and saveToken
   * then stores nothing.
   */
  static String encode(String token, String appVersion, long timestamp) {
    try {
      JSONObject json = new JSONObject();
      json.put("token", token);
      json.put("appVersion", appVersion);
      json.put("timestamp", timestamp);
      return json.toString();
    } catch (JSONException e) {
      String error = String.valueOf(e);
      new StringBuilder(String.valueOf(error).length() + 24).append("Failed to encode token: ").append(error);
      return null;
    }
  }

  static TokenInfo parse(String value) {
    long timestamp = 0;
    if (TextUtils.isEmpty(value)) {
      return null;
    }
    // Plain (non-JSON) values hold only the token
    if (!value.startsWith("{")) {
      return new TokenInfo(value, null, timestamp);
    }
    // A JSON value that lacks token, appVersion or timestamp throws JSONException and yields null,
    // just as an absent token does.
    try {
      JSONObject json = new JSONObject(value);
      return new TokenInfo(json.getString("token"), json.getString("appVersion"), json.getLong("timestamp"));
    } catch (JSONException e) {
      String error = String.valueOf(e);
      new StringBuilder(String.valueOf(error).length() + 23).append("Failed to parse token: ").append(error);
      return null;
    }
  }

  /**
   * A token saved at time t becomes stale once the current time exceeds t plus seven days, or when
   * the version differs; plain values carry timestamp 0 and a null version, so they are always
   * stale for any non-null current version.
   */
  final boolean isStale(String currentAppVersion) {
    return System.currentTimeMillis() > this.timestamp + MAX_AGE_MILLIS || !currentAppVersion.equals(this.appVersion);
  }
}
