package com.alvanex.sdk.core.device;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * Checks whether the device is rooted by looking for an su binary.
 */
public final class RootDetector {
    /**
     * Directories searched for the su binary
     */
    private static final String[] suPaths = {
        "/sbin/", "/system/bin/",
        "/system/xbin/", "/data/local/xbin/",
        "/data/local/bin/", "/system/sd/xbin/",
        "/system/bin/failsafe/", "/data/local/" };

    /**
     * Root check
     *
     * @return if true is rooted (true = rooted / false = not rooted)
     */
    public static boolean isDeviceRooted() {
        String path;
        try {
            // Fixed directories are checked first; the first su found returns true at once.
            for (String suPath : suPaths) {
                path = suPath + "su";
                if (fileExists(path)) {
                    new StringBuilder().append(path).append(" was found!");
                    return true;
                }
            }

            // Each PATH entry is checked too, e.g. "/sbin:/vendor/bin" tests "/sbin/su" and
            // "/vendor/bin/su"; an unset PATH makes split throw, which is caught and gives false.
            List<String> envs = Arrays.asList(System.getenv("PATH").split(":"));
            if (envs != null) {
                for (String env : envs) {
                    path = env + "/su";
                    if (fileExists(path)) {
                        new StringBuilder().append(path).append(" was found!");
                        return true;
                    }
                }
            }
        } catch (Exception exception) {
            new StringBuilder("su find error occur : ").append(exception.getMessage());
        }

        return false;
    }

    /**
     * Checking whether file exists or not
     *
     * @param path File path
     * @return if true is exists path (true = exists / false = not exists)
     */
    private static boolean fileExists(String path) {
        try {
            File file = new File(path);
            // Only existence is tested; a SecurityException counts as not found.
            return file.exists();
        } catch (Exception exception) {
            return false;
        }
    }
}
