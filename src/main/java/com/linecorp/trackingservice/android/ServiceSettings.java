/*
 * Parses a JSON settings string into fixed, range-limited flush and exclusion settings. Every
 * field is final and set once in the constructor. Missing, null or malformed input yields the
 * defaults rather than an error.
 */
package com.linecorp.trackingservice.android;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

final class ServiceSettings {

  final int flushSize;


  final int flushInterval;


  final Set<String> logExcludes;


  final Set<String> traceExcludes;


  final boolean flushEnabled;


  final long timestamp;


  /**
   * Builds the default settings by running the parser on null input.
   */
  public ServiceSettings() {
    this(null);
  }


  public ServiceSettings(String json) {

    JSONObject root;

    // Any exception while parsing is caught and replaced by an empty object, so every field below
    // falls back to its default.
    try {
      root = new JSONObject(json);
    } catch (Exception e) {
      root = new JSONObject();
    }

    this.timestamp = root.optLong("timestamp", 0);

    JSONObject flush = root.optJSONObject("flush");
    if (flush == null) {
      flush = new JSONObject();
    }

    // Size is clamped to 1..200 and interval to 0..86400; for example a size of 500 becomes 200, 0
    // becomes 1, and an interval of -5 becomes 0.
    this.flushSize = Math.min(200, Math.max(1, flush.optInt("size", 1)));
    this.flushInterval = Math.min(86400, Math.max(0, flush.optInt("interval", 0)));
    this.flushEnabled = flush.optBoolean("enabled", true);

    JSONObject excludes = root.optJSONObject("excludes");
    if (excludes == null) {
      excludes = new JSONObject();
    }

    this.logExcludes = toSet(excludes.optJSONArray("log"));
    this.traceExcludes = toSet(excludes.optJSONArray("trace"));
  }

  @Override
  public final String toString() {

    final String format = "TrackingServiceSettings={timestamp=%d size=%d, interval=%d, enabled=%s, excludes={log=%s, trace=%s}}";

    return String
      .format(format, this.timestamp, this.flushSize, this.flushInterval, Boolean.toString(flushEnabled),
              this.logExcludes.toString(), this.traceExcludes.toString());
  }

  /**
   * A null array gives an immutable empty set, and duplicate entries collapse into one, so
   * ["a","a","b"] becomes {a, b}.
   */
  private static Set<String> toSet(JSONArray array) {

    Set<String> answer = Collections.emptySet();

    if (array != null) {

      try {

        List<String> list = new ArrayList<String>();

        for (int i = 0; i < array.length(); i++) {
          list.add(array.optString(i));
        }

        answer = Collections.unmodifiableSet(new HashSet<String>(list));

      } catch (Exception ignore) {
      }
    }

    return answer;
  }
}
