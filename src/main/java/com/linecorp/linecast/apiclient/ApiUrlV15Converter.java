package com.linecorp.linecast.apiclient;

import android.net.Uri;
import android.text.TextUtils;

import com.linecorp.linecast.logging.Logger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ApiUrlV15Converter {

  public static String prefix = "api/v1.5/";
  public static String versionPattern = "api/v[0-9]\\.[0-9]/";

  public static String convertApiUrl(String apiUrl) {

    if (apiUrl.startsWith("https://streamhub-")) {
      return apiUrl;
    }
    if (apiUrl.startsWith("http://internal-api.example")) {
      return apiUrl;
    }

    Uri uri = Uri.parse(apiUrl);
    String path = uri.getPath();
    if (path.startsWith("/test/")) {
      return apiUrl;
    }

    String[] apiUrlSplits = apiUrl.split("/");

    if (apiUrlSplits.length < 4) {
      return apiUrl;
    }

    Pattern pattern = Pattern.compile(versionPattern);
    Matcher matcher = pattern.matcher(apiUrl);
    // find matches anywhere in the URL, so an existing "api/v1.0/" also counts and blocks the v1.5
    // prefix; the pattern allows one digit on each side of the dot.
    boolean alreadyContainsPrefix = matcher.find();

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
