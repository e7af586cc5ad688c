/*
 * Gives React Native, under the name LLLevel, synchronous lists of the streamer and viewer level
 * groups. Each LevelGroupInfo becomes a map holding its level range, animation path, key, label
 * and color, in the order getLevelInfos returns them.
 */
package com.linecorp.linecast.reactnative;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.linecorp.linecast.level.LevelGroupInfo;
import com.linecorp.linecast.level.StreamerLevel;
import com.linecorp.linecast.level.ViewerLevel;

import java.util.Map;

/**
 * Module for getting level's min/max and animations
 */
public class LevelInfoModule extends ReactContextBaseJavaModule {

	public static final String MODULE_NAME = "LLLevel";

	public LevelInfoModule(ReactApplicationContext reactContext) {
		super(reactContext);
	}

	@Override
	public Map<String, Object> getConstants() {
		return super.getConstants();
	}

	/**
	 * Being blocking and synchronous, this hands JavaScript the array as a direct return value
	 * rather than through a promise or callback.
	 */
	@ReactMethod(isBlockingSynchronousMethod = true)
	public WritableArray streamerInfo() {
		WritableArray writableArray = new WritableNativeArray();
		for (LevelGroupInfo it : StreamerLevel.getLevelInfos()) {
			WritableMap item = new WritableNativeMap();
			item.putInt("maxLevel", it.maxLevel);
			item.putInt("minLevel", it.minLevel);
			item.putString("animation", it.animationPath);
			item.putString("key", it.key);
            // The label is exported under the key xlt, so JavaScript reads it from that name
            // rather than label.
            item.putString("xlt", it.label);
            item.putString("color", it.colorHex);
			writableArray.pushMap(item);
		}
		return writableArray;
	}

	@ReactMethod(isBlockingSynchronousMethod = true)
	public WritableArray viewerInfo() {
		WritableArray writableArray = new WritableNativeArray();
		// Same map shape as streamerInfo, so JavaScript can read both lists with one routine.
		for (LevelGroupInfo it : ViewerLevel.getLevelInfos()) {
			WritableMap item = new WritableNativeMap();
			item.putInt("maxLevel", it.maxLevel);
			item.putInt("minLevel", it.minLevel);
			item.putString("animation", it.animationPath);
			item.putString("key", it.key);
            item.putString("xlt", it.label);
            item.putString("color", it.colorHex);
            writableArray.pushMap(item);
		}
		return writableArray;
	}
	
	@Override
	public String getName() {
		return MODULE_NAME;
	}
}
