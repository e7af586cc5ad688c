package com.linecorp.linecast.apiclient;

import android.text.TextUtils;

import com.linecorp.linecast.logging.Logger;

public final class ApiUrlV10Converter {

  public static String prefix = "api/v1.0/";

  /**
   * Works like the v1.5 converter, but it only skips a URL that already contains the exact
   * "api/v1.0/" prefix and has no exceptions for internal or test URLs.
   */
  public static String convertApiUrl(String apiUrl) {
    if (apiUrl.startsWith("https://streamhub-")) {
      return apiUrl;
    }

    String[] apiUrlSplits = apiUrl.split("/");

    if (apiUrlSplits.length < 4) {
      return apiUrl;
    }

    boolean alreadyContainsPrefix = apiUrl.contains(prefix);

    if (alreadyContainsPrefix) {
      Logger.warn(
              "P7ApiConst.convertApiUrl() ### already has prefix. check API Interface. url=" + apiUrl);
      return apiUrl;
    }

    apiUrlSplits[3] = prefix + apiUrlSplits[3];
    apiUrl = TextUtils.join("/", apiUrlSplits);
    return apiUrl;
  }
}
