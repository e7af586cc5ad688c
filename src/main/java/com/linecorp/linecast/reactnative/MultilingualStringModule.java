/*
 * Looks up the app's string and plural resources by name for React Native under the name LLXLT,
 * all as blocking synchronous calls. Each method turns a key into a resource id with
 * getIdentifier. When lookup or formatting fails it returns an empty string instead of throwing.
 * The array methods do this per element, so results stay aligned with the keys.
 */
package com.linecorp.linecast.reactnative;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableNativeArray;
import com.linecorp.linecast.util.PluralUtils;

import java.util.ArrayList;
import java.util.IllegalFormatException;
import java.util.Map;

/**
 * Getting multi-lingual string from XLT
 */
public class MultilingualStringModule extends ReactContextBaseJavaModule {

	public static final String MODULE_NAME = "LLXLT";

	private ReactApplicationContext context;

	public MultilingualStringModule(ReactApplicationContext reactContext) {
		super(reactContext);
		this.context = reactContext;
	}

	@Override
	public Map<String, Object> getConstants() {
		return super.getConstants();
	}

	@ReactMethod(isBlockingSynchronousMethod = true)
	public String string(String key) {
		// getIdentifier returns 0 for an unknown name, and getString then throws, which the catch
		// turns into an empty string.
		int res = context.getResources().getIdentifier(key, "string", context.getPackageName());
		try {
			return context.getResources().getString(res);
		} catch (Exception e) {
			return "";
		}
	}

	@ReactMethod(isBlockingSynchronousMethod = true)
	public WritableArray strings(ReadableArray keys) {
		ArrayList<Object> keyList = keys.toArrayList();
		WritableArray result = new WritableNativeArray();
		for (Object it : keyList) {
			try {
				// A non-string element or a missing key yields an empty string at that position
				// rather than aborting the whole list.
				int res = context.getResources().getIdentifier((String)it, "string", context.getPackageName());
				result.pushString(context.getResources().getString(res));
			} catch (Exception e) {
				result.pushString("");
			}
		}
		return result;
	}

	@ReactMethod(isBlockingSynchronousMethod = true)
	public String format(String key, ReadableArray args) {
		int res = context.getResources().getIdentifier(key, "string", context.getPackageName());
		try {
			// The JavaScript args become format arguments in order, so a text with %1$s and %2$s
			// takes the first two elements.
			Object[] formatArgs = args.toArrayList().toArray();
			try {
				return context.getResources().getString(res, formatArgs);
			} catch (IllegalFormatException e) {
				// JavaScript numbers arrive as doubles, so whole values are passed again as
				// integers for integer placeholders.
				for (int i = 0; i < formatArgs.length; i++) {
					if (formatArgs[i] instanceof Double) {
						double value = (Double) formatArgs[i];
						if (value == Math.rint(value) && !Double.isInfinite(value)) {
							formatArgs[i] = (long) value;
						}
					}
				}
				return context.getResources().getString(res, formatArgs);
			}
		} catch (Exception e) {
			return "";
		}
	}

	@ReactMethod(isBlockingSynchronousMethod = true)
	public String pluralString(String key, int count) {
		int res = context.getResources().getIdentifier(key, "plurals", context.getPackageName());
		try {
			return PluralUtils.getPluralString(res, count);
		} catch (Exception e) {
			return "";
		}
	}

	@ReactMethod(isBlockingSynchronousMethod = true)
	public WritableArray pluralStrings(ReadableArray keys, ReadableArray counts) {
		ArrayList<Object> keyList = keys.toArrayList();
		ArrayList<Object> countList = counts.toArrayList();
		WritableArray result = new WritableNativeArray();
		// Counts are matched to keys by index. If counts is shorter, the missing index throws and
		// that key yields an empty string; extra counts are ignored.
		for (int idx = 0; idx < keyList.size(); idx++) {
			Object it = keyList.get(idx);
			try {
				int res = context.getResources().getIdentifier((String)it, "plurals", context.getPackageName());
				// JavaScript numbers arrive as Number, so longValue drops any fraction; for
				// example 2.7 becomes 2.
				result.pushString(PluralUtils.getPluralString(res, ((Number)countList.get(idx)).longValue()));
			} catch (Exception e) {
				result.pushString("");
			}
		}
		return result;
	}

	@Override
	public String getName() {
		return MODULE_NAME;
	}
}
