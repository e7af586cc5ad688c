/*
 * Process-wide loader that loads a native library by name once. It tries the system search path
 * first. If that throws, it loads from the native library directory taken from a Context. Loaded
 * names are recorded so that repeat calls return true at once. All public methods synchronize on
 * the singleton, so the private helpers run under its lock.
 */
package com.linecorp.andromeda.common.jni;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArraySet;

import com.linecorp.andromeda.common.AndromedaLog;

import java.util.Set;

public class SharedLibraryLoader {

    public static SharedLibraryLoader getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * The holder class defers creating the singleton until the first getInstance call.
     */
    static class SingletonHolder {
        private static final SharedLibraryLoader INSTANCE = new SharedLibraryLoader();
    }

    /**
     * Set by init and by load(Context, ...). It is null until then, and in that case only the
     * system search is tried.
     */
    private String libPath;

    private final Set<String> loadedLibs = new ArraySet<>();

    private SharedLibraryLoader() {
    }

    public synchronized void init(@NonNull Context context) {
        libPath = context.getApplicationInfo().nativeLibraryDir;
    }

    public synchronized boolean load(@NonNull Context context, @NonNull String libraryName) {
        init(context);
        return loadLocked(libraryName, libPath);
    }

    public synchronized boolean load(@NonNull String libraryName) {
        return loadLocked(libraryName, libPath);
    }

    public synchronized boolean isLoaded(@NonNull String libraryName) {
        return loadedLibs.contains(libraryName);
    }

    private boolean loadLocked(@NonNull String libraryName, @Nullable String libPath) {
        // For example, loading "foo" twice logs and returns true the second time without calling
        // into System.
        if (loadedLibs.contains(libraryName)) {
            AndromedaLog.info("SharedLibraryLoader", "already loaded, library : " + libraryName);
            return true;
        }

        if (loadLibLocked(libraryName, libPath)) {
            loadedLibs.add(libraryName);
            AndromedaLog.info("SharedLibraryLoader", "succeed to load, library : " + libraryName);
            return true;
        } else {
            AndromedaLog.warn("SharedLibraryLoader", "fail to load, library : " + libraryName + ", path :" + libPath);
            return false;
        }
    }

    private boolean loadLibLocked(@NonNull String libraryName, @Nullable String libPath) {
        try {
            System.loadLibrary(libraryName);
            return true;
        } catch (Throwable throwable) {
            if (libPath != null) {
                try {
                    // For example, directory D and name "foo" give D/libfoo.so.
                    System.load(libPath + "/lib" + libraryName + ".so");
                    return true;
                } catch (Throwable e) {
                    // ignore.
                }
            }
            return false;
        }
    }
}
