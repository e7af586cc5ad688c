/*
 * Builds a text report of the device's displays, with one entry per display giving its id, height,
 * width and rotation. getDisplayInfo picks how to get the displays by platform level, and
 * describeRotation adds the rotation part of each entry. Both reach platform methods by reflection
 * and turn failures into a fallback string instead of throwing.
 */
package com.alvanex.sdk.core.device;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.alvanex.sdk.core.platform.VersionUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Device display information
 */
public final class DisplayInfo {
    static final SparseArray<String> rotationNames = new SparseArray<String>();

    static final SparseArray<String> displayCache = new SparseArray<String>();

    /**
     * Gets display information
     *
     * @param context Context instance
     * @return display information string
     */
    public static String getDisplayInfo(Context context) {
        StringBuilder displayInfo = new StringBuilder();
        try {
            Display[] displays = null;

            // Below level 17 only the window service's default display is listed; from 17 up all
            // displays come from the display service, reached by reflection.
            if (VersionUtil.getSdkVersion() < 17) {
                WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
                displays = new Display[] { wm.getDefaultDisplay() };
            } else {
                // API 17 higher version
                try {
                    Object displayManager = null;
                    // getField also finds public static fields inherited from Context, so the
                    // service name resolves on any Context subclass.
                    String displayService = (String)context.getClass().getField("DISPLAY_SERVICE").get(null);
                    displayManager = context.getSystemService(displayService);

                    Method getDisplaysMethod;
                    getDisplaysMethod = displayManager.getClass().getMethod("getDisplays");
                    // If any reflective step throws, it is swallowed and displays stays null, so
                    // the loop below throws and the outer catch returns the fallback text.
                    displays = (Display[])getDisplaysMethod.invoke(displayManager);
                } catch (IllegalArgumentException e) {
                } catch (SecurityException e) {
                } catch (IllegalAccessException e) {
                } catch (NoSuchFieldException e) {
                } catch (NoSuchMethodException e) {
                } catch (InvocationTargetException e) {
                }
            }

            for(Display display : displays) {
                DisplayMetrics metrics = new DisplayMetrics();
                display.getMetrics(metrics);
                // Entries are separated only by the newline that describeRotation adds; for
                // display 0 at 1920 by 1080, unrotated, this appends '0.height: 1920, 0.width:
                // 1080, 0.rotation: ROTATION_0' and a newline.
                displayInfo
                .append(display.getDisplayId()).append(".height: ").append(display.getHeight()).append(", ")
                .append(display.getDisplayId()).append(".width: ").append(display.getWidth()).append(", ")
                .append(describeRotation(display));
            }

            return displayInfo.toString();
        } catch (Exception e) {
            return "No Infomation";
        }
    }

    /**
     * Gets rotation information
     *
     * @param display Display instance
     * @return rotation string
     */
    private static Object describeRotation(Display  display) {
        StringBuilder rotationName = new StringBuilder();
        try {
            // The id prefix is appended only after getRotation succeeds, so a failed call yields
            // an empty string and the entry gets neither a rotation nor a trailing newline.
            int rotation = (Integer)display.getClass().getMethod("getRotation").invoke(display);
            rotationName.append(display.getDisplayId()).append(".rotation: ");
            switch(rotation) {
            case Surface.ROTATION_0:
                rotationName.append("ROTATION_0");
                break;
            case Surface.ROTATION_90:
                rotationName.append("ROTATION_90");
                break;
            case Surface.ROTATION_180:
                rotationName.append("ROTATION_180");
                break;
            case Surface.ROTATION_270:
                rotationName.append("ROTATION_270");
                break;
            // Any value outside the four Surface constants is written as its raw number.
            default:
                rotationName.append(rotation);
            }

            rotationName.append('\n');

        } catch (SecurityException e) {
        } catch (NoSuchMethodException e) {
        } catch (IllegalArgumentException e) {
        } catch (IllegalAccessException e) {
        } catch (InvocationTargetException e) {
        }

        return rotationName.toString();
    }
}
