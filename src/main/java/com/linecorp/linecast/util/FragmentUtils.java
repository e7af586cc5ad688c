package com.linecorp.linecast.util;

import android.app.Activity;

import androidx.fragment.app.Fragment;

/**
 * Lifecycle checks used before a callback touches a fragment or an activity: an activity is alive
 * while it is neither finishing nor destroyed; a fragment is alive while it is added to an alive
 * activity and is not being removed. The many names are the ones the screens call; they share these
 * two checks. {@link ComponentUtils} is the same class under another name.
 */
public class FragmentUtils {

    protected FragmentUtils() {
    }

    // activity

    public static boolean isAlive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    public static boolean isActivityAlive(Activity activity) {
        return isAlive(activity);
    }

    public static boolean isActivityValid(Activity activity) {
        return isAlive(activity);
    }

    public static boolean isValidActivity(Activity activity) {
        return isAlive(activity);
    }

    public static boolean isActivityAvailable(Activity activity) {
        return isAlive(activity);
    }

    public static boolean isValidLifecycle(Activity activity) {
        return isAlive(activity);
    }

    /** Alive and its window is on screen. */
    public static boolean isActivityShowing(Activity activity) {
        return isAlive(activity) && activity.getWindow() != null
                && activity.getWindow().getDecorView().isShown();
    }

    // fragment

    public static boolean isAlive(Fragment fragment) {
        return fragment != null && fragment.isAdded() && !fragment.isRemoving()
                && !fragment.isDetached() && isAlive(fragment.getActivity());
    }

    public static boolean isActive(Fragment fragment) {
        return isAlive(fragment);
    }

    public static boolean isFragmentActive(Fragment fragment) {
        return isAlive(fragment);
    }

    public static boolean isFragmentAlive(Fragment fragment) {
        return isAlive(fragment);
    }

    public static boolean isFragmentValid(Fragment fragment) {
        return isAlive(fragment);
    }

    public static boolean isFragmentUsable(Fragment fragment) {
        return isAlive(fragment);
    }

    public static boolean isUsable(Fragment fragment) {
        return isAlive(fragment);
    }

    public static boolean isValid(Fragment fragment) {
        return isAlive(fragment);
    }

    public static boolean isAvailable(Fragment fragment) {
        return isAlive(fragment);
    }

    /** Whether the fragment is added to its activity. */
    public static boolean isAttached(Fragment fragment) {
        return fragment != null && fragment.isAdded();
    }

    /** Whether the fragment's host activity is alive, whatever the fragment's own state. */
    public static boolean isHostActivityValid(Fragment fragment) {
        return fragment != null && isAlive(fragment.getActivity());
    }

    /** Alive and visible to the user. */
    public static boolean isShowing(Fragment fragment) {
        return isAlive(fragment) && fragment.isVisible();
    }
}
