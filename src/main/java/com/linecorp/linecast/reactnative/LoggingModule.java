/*
 * Lets React Native write into the app log under the name LLLog. info and error each log the given
 * text under the tag ReactNative, prefixed by ADDITIONAL_TAG.
 */
package com.linecorp.linecast.reactnative;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.linecorp.linecast.log.AppLogger;

import java.util.Map;

/**
 * Utils to report what is happening on JS side to Native Logs
 */
public class LoggingModule extends ReactContextBaseJavaModule {

	public static final String ADDITIONAL_TAG = "[LOG_MODULE] ";
	public static final String MODULE_NAME = "LLLog";

	public LoggingModule(ReactApplicationContext reactContext) {
		super(reactContext);
	}

	@Override
	public Map<String, Object> getConstants() {
		return super.getConstants();
	}

	@ReactMethod
	public void info(String error) {
		// Despite the parameter name, this logs at info level; for example "x" is logged as
		// "[LOG_MODULE] x".
		AppLogger.info("ReactNative", ADDITIONAL_TAG + error);
	}

	@ReactMethod
	public void error(String error) {
		AppLogger.error("ReactNative", ADDITIONAL_TAG + error);
	}

	@Override
	public String getName() {
		return MODULE_NAME;
	}
}
