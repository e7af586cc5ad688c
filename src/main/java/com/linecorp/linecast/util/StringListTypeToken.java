/*
 * Gson TypeToken for ArrayList<String>, used by SearchHistoryStore when writing history as JSON.
 */
package com.linecorp.linecast.util;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public final class StringListTypeToken extends TypeToken<ArrayList<String>> {}
