/*
 * Gson TypeToken capturing ArrayList<String> for string lists, visible only inside this package.
 */
package com.linecorp.linecast.util;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

final class LocalStringListTypeToken extends TypeToken<ArrayList<String>> {}
