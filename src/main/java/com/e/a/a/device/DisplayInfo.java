/*
 * Builds a text report of the device's displays. Below SDK level 17 only the default display is
 * read; otherwise the display service is found by reflecting on the DISPLAY_SERVICE constant, and
 * getDisplays is invoked on it. Each display then contributes its height, width and, through
 * describeRotation, its rotation. One of the caught reflection exceptions during the lookup yields
 * an empty report, and any other exception yields a fixed fallback text.
 */
package com.e.a.a.device;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.cyvevik.crash.android.AndroidVersion;

import java.lang.reflect.InvocationTargetException;

public final class DisplayInfo {
	static final SparseArray<String> rotationNames;
	static final SparseArray<String> displayNames;
	static {
		rotationNames = new SparseArray<String>();
		displayNames = new SparseArray<String>();
	}

	public static String describeDisplays(Context context) {
		StringBuilder sb = new StringBuilder();
		Object[] displays;
		try {
			Display[] array;
			if(AndroidVersion.getSdkVersion() < 17) {
				array = new Display[1];
				array[0] = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE))
						.getDefaultDisplay();
				displays = array;
			} else {
				try {
					final Object manager = context.getSystemService((String)context
							.getClass().getField("DISPLAY_SERVICE").get(null));
					displays = (Display[])manager.getClass().getMethod("getDisplays")
							.invoke(manager);
				} catch(IllegalArgumentException x) {
					displays = null;
				} catch(SecurityException e) {
					displays = null;
				} catch(IllegalAccessException e) {
					displays = null;
				} catch(NoSuchFieldException e) {
					displays = null;
				} catch(NoSuchMethodException e) {
					displays = null;
				} catch(InvocationTargetException e) {
					displays = null;
				}
			}
			if(displays != null) {
				Display[] array3 = (Display[])displays;
				int length = array3.length;
				int i = 0;
				while (i < length) {
					Display display = array3[i];
					display.getMetrics(new DisplayMetrics());
					// Each display adds text such as "0.height: 1920, 0.width: 1080, 0.rotation:
					// ROTATION_90" followed by a newline, with the id repeated before every key so
					// that several displays stay distinguishable.
					sb.append(display.getDisplayId() + ".height: " + display.getHeight() + ", "
							+ display.getDisplayId() + ".width: " + display.getWidth() + ", " 
							+ describeRotation(display));
					++i;
				}
			}
		} catch(Exception e) {
			return "No Infomation";
		}
		return sb.toString();
	}

	private static Object describeRotation(Display display) {
		StringBuilder sb = new StringBuilder();
		try {
			// getRotation is called reflectively, and the cast unboxes its Integer result. Values
			// outside the four Surface constants are written as the raw number, and any caught
			// reflection failure returns an empty string.
			int rotation = (int)display.getClass().getMethod("getRotation").invoke(display);
			sb.append(display.getDisplayId());
			sb.append(".rotation: ");
			switch(rotation) {
			case Surface.ROTATION_0: {
				sb.append("ROTATION_0");
				break;
			}
			case Surface.ROTATION_90: {
				sb.append("ROTATION_90");
				break;
			}
			case Surface.ROTATION_180: {
				sb.append("ROTATION_180");
				break;
			}
			case Surface.ROTATION_270: {
				sb.append("ROTATION_270");
				break;
			}
			default: {
				sb.append(rotation);
				break;
			}
			}
			sb.append('\n');
		} catch(SecurityException e) {
		} catch(NoSuchMethodException e2) {
		} catch(IllegalArgumentException e3) {
		} catch(IllegalAccessException e4) {
		} catch(InvocationTargetException e5) {}
		return sb.toString();
	}
}
