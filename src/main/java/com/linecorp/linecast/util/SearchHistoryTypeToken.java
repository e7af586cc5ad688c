/*
 * Gson TypeToken for ArrayList<String>, used by SearchHistoryStore when reading stored history.
 */
package com.linecorp.linecast.util;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public final class SearchHistoryTypeToken extends TypeToken<ArrayList<String>> {}
