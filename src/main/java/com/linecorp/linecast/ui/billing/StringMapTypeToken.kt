/*
 * Subclasses Gson's TypeToken to capture the generic type Map<String, String>, so JSON can be
 * parsed into a string map despite erasure.
 */
package com.linecorp.linecast.ui.billing

import com.google.gson.reflect.TypeToken

class StringMapTypeToken : TypeToken<Map<String, String>>()
