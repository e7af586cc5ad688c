/*
 * Hosts a React Native screen in its own activity, built from four values: asset name, entry file,
 * module name and initial properties. They come from saved state when the activity is recreated
 * and otherwise from the launching intent. onSaveInstanceState writes them back under the same
 * keys. onCreate builds a ReactInstanceManager with the app's packages and starts the named module
 * in a ReactRootView. The lifecycle, back and key callbacks then forward to that manager.
 */
package com.linecorp.linecast.reactnative;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactInstanceManagerBuilder;
import com.facebook.react.ReactRootView;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.settings.SettingDefinitions;

public class ReactActivity extends AppCompatActivity implements DefaultHardwareBackBtnHandler {

	/**
	 * These keys serve both as intent extra names and as saved-state keys, so code launching this
	 * activity must use them.
	 */
	public static String ASSET_NAME_KEY = "bundle_asset_name";
	public static String ENTRY_FILE_NAME_KEY = "entry_file_name";
	public static String MODULE_NAME_KEY = "module_name";
	public static String INITIAL_PROPERTIES_KEY = "initial_properties";

	private String assetName;
	private String entryFile;
	private String moduleName;
	private Bundle initialProperties;

	private ReactRootView rootView;

	private ReactInstanceManager reactInstanceManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Saved state takes priority over the intent so a recreated activity restores the same
		// module; with neither, all four stay null.
		if (savedInstanceState != null) {
			assetName = savedInstanceState.getString(ASSET_NAME_KEY);
			entryFile = savedInstanceState.getString(ENTRY_FILE_NAME_KEY);
			moduleName = savedInstanceState.getString(MODULE_NAME_KEY);
			initialProperties = savedInstanceState.getBundle(INITIAL_PROPERTIES_KEY);
		} else {
			Intent intent = getIntent();
			if (intent != null) {
				assetName = intent.getStringExtra(ASSET_NAME_KEY);
				entryFile = intent.getStringExtra(ENTRY_FILE_NAME_KEY);
				moduleName = intent.getStringExtra(MODULE_NAME_KEY);
				initialProperties = intent.getBundleExtra(INITIAL_PROPERTIES_KEY);
			}
		}

		rootView = new ReactRootView(this);
		ReactInstanceManagerBuilder builder = ReactInstanceManager.a();
		// The app's own ReactNativePackage and the LinearGradient package are added alongside one
		// further package.
		builder.setApplication(getApplication())
				.a(assetName)
				.b(entryFile)
				.addPackage(new com.facebook.react.d.b_2())
				.addPackage(new ReactNativePackage())
				.addPackage(new com.BV.LinearGradient.LinearGradientPackage())
				.setInitialLifecycleState(LifecycleState.BEFORE_RESUME);
		builder.a();

		// The manager is built before the root view starts, since startReactApplication needs it
		// to run moduleName with initialProperties.
		reactInstanceManager = builder.b();
		rootView.startReactApplication(reactInstanceManager, moduleName, initialProperties);
		setContentView(rootView);
	}

	@Override
	public void onPause() {
		super.onPause();
		if (reactInstanceManager != null) {
			reactInstanceManager.a(this);
		}
	}

	@Override
	public void onStart() {
		// The mini player is attached to the content view before super.onStart on every start,
		// including returns from other screens.
		LineCastApp.getInstance().getPipPlayer().showMiniPlayer((ViewGroup) findViewById(android.R.id.content));
		super.onStart();
	}

	@Override
	public final void invokeDefaultOnBackPressed() {
		// Calls super directly so default back handling skips the manager branch of the overridden
		// onBackPressed.
		super.onBackPressed();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (reactInstanceManager != null) {
			reactInstanceManager.onHostResume(this, this);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (rootView != null) {
			rootView.a();
		}
		if (reactInstanceManager != null) {
			reactInstanceManager.b(this);
			reactInstanceManager.c();
		}
	}

	@Override
	public void onBackPressed() {
		// With a manager the back press goes to it; invokeDefaultOnBackPressed is the route back
		// to ordinary back handling.
		if (reactInstanceManager != null) {
			reactInstanceManager.b();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Key code 82 is consumed only when developer support is enabled in settings and a manager
		// exists. Every other key, or this key otherwise, takes the normal path.
		if (SettingDefinitions.enableReactNativeDeveloperSupport.getValue() && reactInstanceManager != null) {
			if (keyCode == 82) {
				reactInstanceManager.d();
				return true;
			}
		}

		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Writes the same four values read in onCreate, so recreation does not depend on the
		// original intent.
		outState.putString(ASSET_NAME_KEY, assetName);
		outState.putString(ENTRY_FILE_NAME_KEY, entryFile);
		outState.putString(MODULE_NAME_KEY, moduleName);
		outState.putBundle(INITIAL_PROPERTIES_KEY, initialProperties);

		super.onSaveInstanceState(outState);
	}
}
