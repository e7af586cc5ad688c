/*
 * Provides an image view to React Native as LLAPNG. Its source prop loads either from the network
 * or from a bundled asset file, through the device info loaders.
 */
package com.linecorp.linecast.reactnative;

import androidx.annotation.Nullable;

import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.util.AssetFiles;

import java.io.File;

import jp.quatenex.toybox.drawablefactory.DImageView;

public class ReactApngImageViewManager extends SimpleViewManager<DImageView> {

	public static final String VIEW_MANAGER_NAME = "LLAPNG";

	@Override
	public DImageView createViewInstance(ThemedReactContext reactContext) {
		return new DImageView(reactContext);
	}

	@ReactProp(name = "source")
	public void setSource(DImageView view, @Nullable String source) {
		if (source == null) return;
		// Any source starting with http, including https, loads by URL; every other string is
		// resolved as an asset name to a local file. A null source leaves the view unchanged.
		if (source.startsWith("http")) {
			LineCastApp.getDeviceInfo().loadUrl(view, source, null);
		} else {
			File asset = AssetFiles.getAssetFile(view.getContext(), source);
			LineCastApp.getDeviceInfo().loadFile(view, asset, null);
		}
	}

	@Override
	public String getName() {
		return VIEW_MANAGER_NAME;
	}
}
