/*
 * Caches JSON copies of API results in SharedPreferences, under keys built from a Retrofit GET
 * method's path and query values. init must run first, because it fills the CacheStore singleton's
 * executor and prefs, which load2, save2 and clear use, and it wipes stored entries when the
 * recorded version differs. load2 reads and parses on the caller's thread, while save2 and clear
 * queue their writes on one background thread. Both load2 and save2 skip the cache when
 * enableApiCache is off or the key is empty.
 */
package com.linecorp.linecast.apiservice;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.linecorp.linecast.config.FeatureFlags;
import com.linecorp.linecast.config.PrefItem;
import com.linecorp.linecast.logging.Logger;
import com.linecorp.linecast.util.JsonUtils;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class ApiCache {
  private static final String TAG = "a";

  public static void init(Context context) {
      CacheStore cacheStore = CacheStore.getInstance();
      cacheStore.executor = Executors.newSingleThreadExecutor();
      cacheStore.cache = new HashMap<>();
      cacheStore.prefs = context.getSharedPreferences("API_CACHE_DAO", Context.MODE_PRIVATE);
      // The stored version is read and the clear is done synchronously, so a load2 made right
      // after init does not see entries from an older version.
      String oldVersion = CacheStore.getInstance().getString("API_CACHE_VERSION", "");
      // Changing this string makes the next init clear every stored entry once.
      String currentVersion = "2.9.5";

      // Cached entries from another version are dropped
      if (!currentVersion.equals(oldVersion)) {
          Logger.log(TAG, "version update: old - " + oldVersion + " new - " + currentVersion);
          SharedPreferences.Editor prefsEditor = cacheStore.prefs.edit();
          prefsEditor.clear();
          // The version is written in the same edit, after the clear, so it survives the clear and
          // later inits find a match.
          prefsEditor.putString("API_CACHE_VERSION", currentVersion);
          prefsEditor.apply();
      }
  }

  /**
   * A key with no entry yields the empty default, which is still passed to JsonUtils.fromJson;
   * null comes back without a read only when the flag is off or the key is empty.
   */
  public static Object load2(Class apiClass, String methodName, Type resultType, Object... args) {
      if (!FeatureFlags.enableApiCache.isEnabled()) {
          return null;
      }

      String key = buildKey(apiClass, methodName, args);

      if (TextUtils.isEmpty(key)) {
          Logger.log(TAG, "load() - cache key null");
          return null;
      }

      String result = CacheStore.getInstance().getString(key, "");
      Logger.log(TAG, "load(" + key + "):" + result);
      return JsonUtils.fromJson(result, resultType);
  }

  public static <T> void save2(Class apiClass, String methodName, T result, Object... args) {
      if (!FeatureFlags.enableApiCache.isEnabled()) {
          return;
      }

      String key = buildKey(apiClass, methodName, args);

      if (TextUtils.isEmpty(key)) {
          Logger.log(TAG, "save() - cache key null");
          return;
      }

      // The JSON is built on the caller's thread before the write is queued, so the stored text
      // reflects result at this moment; the log line below may print before the write runs.
      String json = JsonUtils.toJson(result);
      CacheStore cacheStore = CacheStore.getInstance();
      cacheStore.executor.execute(new Runnable() {
          @Override
          public final void run() {
              cacheStore.prefs.edit().putString(key, json).apply();
          }
      });
      Logger.log(TAG, "save(" + key + ") :" + json);
  }

  // Key is built from the API method's request path annotation plus its query parameters and the given values
  private static String buildKey(Class apiClass, String methodName, Object[] args) {

    if (args != null && args.length > 0) {
      Class[] argtypes = new Class[args.length];
      for (int i = 0; i < args.length; i++) {
        argtypes[i] = args[i].getClass();
      }
    }

    Method target = null;

    // Whichever same-named method getDeclaredMethods lists first is used, so overloads are not
    // told apart.
    for (Method method : apiClass.getDeclaredMethods()) {
      if (method.getName().equals(methodName)) {
        target = method;

        break;
      }
    }

    retrofit2.http.GET methodAnnotation = target.getAnnotation(retrofit2.http.GET.class);

    String result = "";

    // Without a GET annotation the key stays empty, and load2 and save2 then skip the cache.
    if (methodAnnotation != null) {


      result = "ApiCache" + methodAnnotation.value();

      if (args != null && args.length > 0) {
          // @Query values are gathered across the parameters in declaration order and paired by
          // position with args, so args must hold exactly those query values; any other count
          // throws RuntimeException.
          List<retrofit2.http.Query> queryAnnotations = new ArrayList<>();
          Annotation[][] annotationsAll = target.getParameterAnnotations();
          if (annotationsAll != null && annotationsAll.length > 0) {
              for (Annotation[] annotations : annotationsAll) {
                  for (Annotation annotation : annotations) {
                      if (annotation instanceof retrofit2.http.Query) {
                          queryAnnotations.add((retrofit2.http.Query) annotation);
                      }
                  }
              }
          }
        if (args.length != queryAnnotations.size()) {
          throw new RuntimeException("args size is not equals query annotation size");
        }

        String zhp = "?";
        // Example: GET value "/home" with @Query names cursor and limit and args "abc", 20 gives
        // "ApiCache/home?cursor=abc&limit=20", with "?" only before the first pair.
        for (int i = 0; i < args.length; i++) {
            result += zhp + queryAnnotations.get(i).value() +
                "=" + args[i].toString()
          ;
          zhp = "&";
        }
      }
    }

    return result;
  }

  /**
   * Runs on the same executor as save2 writes, so saves queued earlier land first; it also removes
   * the version that init wrote, so the next init clears again and records it.
   */
  public static void clear() {
      CacheStore cacheStore = CacheStore.getInstance();
      cacheStore.executor.execute(new Runnable() {
          @Override
          public final void run() {
              cacheStore.prefs.edit().clear().apply();
          }
      });
  }

  /**
   * Holds the state that the static methods share; the instance exists from class load, but its
   * fields stay null until init sets them.
   */
  static final class CacheStore {

      private static CacheStore instance = new CacheStore();

      Executor executor;

      HashMap<String, PrefItem> cache;

      SharedPreferences prefs;

      public static CacheStore getInstance() {return instance;}

      private CacheStore() { }

      /**
       * Reads prefs directly, so calling it before init throws NullPointerException.
       */
      public final String getString(@NonNull String key, @NonNull String defaultValue) {
          return prefs.getString(key, defaultValue);
      }

  }
}
