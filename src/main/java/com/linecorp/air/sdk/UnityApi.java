/*
 * Connects the Api SDK to a host class reached by reflection. initBridge loads that class by a
 * decoded name, takes an Activity from one of its fields and keeps a three-String method.
 * InitializeFromUnity runs once and hands Api.AirInitialize a callback that forwards each result
 * through that method as one string. InspectFromUnity also reads the Activity that initBridge
 * stored.
 */
package com.linecorp.air.sdk;

import android.app.Activity;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class UnityApi {
    private static final String bridgeObjectName = Api.decodeText("49b295316f839d1b");
    private static final String bridgeMethodName = Api.decodeText("4ee1c20e4dcece2174c0e82c68");

    private static Activity activity;
    private static Class<?> unityClass;
    private static Method unityMethod;

    // 1 selects the debug phase, any other value the release phase
    public static int AirSetPhase(int value) {
       return Api.AirSetPhase(value == 1 ? Api.PhaseMode.AIR_PHASE_DEBUG : Api.PhaseMode.AIR_PHASE_RELEASE);
    }

    /**
     * Set before Api.AirInitialize runs, so every later call returns 0 without registering another
     * callback, whatever the first call returned.
     */
    private static boolean initialized = false;
    public static int InitializeFromUnity(int option, String gcmSenderId) {
        if (initialized) {
            return 0;
        }

        initBridge();
        initialized = true;

        Api.Callback2 callback = new Api.Callback2() {
            @Override
            public final void onResult(Api.CallbackType type, int status, String message) {
                // Looks up the handles again before each forward; if the class was never found,
                // unityClass stays null and the result is dropped.
                initBridge();
                if (unityClass != null) {
                    // Example: type code 3, status 0 and message ok give 3, separator, 0,
                    // separator, ok, where both separators are the same decoded text.
                    String data = String.valueOf(type.code) + Api.decodeText("3b") + status + Api.decodeText("3b") + message;
                    try {
                        unityMethod.invoke(unityClass, bridgeObjectName, bridgeMethodName, data);
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        return Api.AirInitialize(activity.getApplicationContext(), callback, option, gcmSenderId);
    }

    public static int InspectFromUnity(int resourceType, int id) {
        return Api.AirInspect(activity.getApplicationContext(), resourceType, id);
    }

    /**
     * Each failure is printed and skips the remaining steps, so activity or unityMethod can keep a
     * value from an earlier run, or stay null.
     */
    private static void initBridge() {
        try {
            unityClass = Class.forName(Api.decodeText("728da04f38d5da491582be4923d4cb4d15dbad2155a7ad2b4696b70f6899"));
            Field activityField = unityClass.getField(Api.decodeText("6cf9ea3a7cd6e72044ccd81046e8ca"));
            activityField.setAccessible(true);
            activity = (Activity)activityField.get(unityClass);
            unityMethod = unityClass.getDeclaredMethod(Api.decodeText("45ba81266b8d9e076faf843861aba528"), String.class, String.class, String.class);
            unityMethod.setAccessible(true);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }
}
