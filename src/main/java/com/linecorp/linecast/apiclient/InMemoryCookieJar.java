/*
 * Keeps cookies in memory keyed by host only, so they are lost with the instance and shared across
 * schemes, ports and paths of one host.
 */
package com.linecorp.linecast.apiclient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public final class InMemoryCookieJar implements CookieJar {

  private final HashMap<String, List<Cookie>> cookies = new HashMap<>();

  @Override
  public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
    // Each response replaces the host's whole list, so cookies not sent again are dropped.
    this.cookies.put(url.host(), cookies);
  }

  @Override
  public List<Cookie> loadForRequest(HttpUrl url) {
    List<Cookie> cookies = this.cookies.get(url.host());
    return cookies != null ? cookies : new ArrayList<Cookie>();
  }

}
