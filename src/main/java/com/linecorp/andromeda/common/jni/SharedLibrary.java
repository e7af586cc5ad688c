package com.linecorp.andromeda.common.jni;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArraySet;

import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * A named native library with an optional JNI interface object, returned only once the library is
 * loaded.
 */
public class SharedLibrary<T extends NativeInterface> {
    @NonNull
    public final String name;
    @Nullable
    private final T jniInterface;

    public SharedLibrary(@NonNull String name, @Nullable T jniInterface) {
        this.name = name;
        this.jniInterface = jniInterface;
    }

    /**
     * Loads this library after its dependencies.
     * Fails as soon as one of the dependencies cannot be loaded.
     */
    public final boolean load() {
        return load(new ArraySet<SharedLibrary>());
    }

    /**
     * Loads this library, with a {@link Context} whose native library directory is used as fallback path.
     * Dependencies are loaded first, but their failures are ignored.
     */
    public final boolean load(@NonNull Context context) {
        return load(context, new ArraySet<SharedLibrary>());
    }

    public final boolean isLoaded() {
        return SharedLibraryLoader.getInstance().isLoaded(name);
    }

    @Nullable
    public final T getNativeInterface() {
        if (isLoaded()) {
            return jniInterface;
        }
        // Tries one load without a Context; on failure returns null instead of an interface to
        // unloaded code.
        if (load()) {
            return jniInterface;
        }
        return null;
    }

    @NonNull
    public List<SharedLibrary> getDependencies() {
        return Collections.emptyList();
    }

    /**
     * Loads all dependencies and then this library; a library already being visited is loaded directly.
     *
     * @see #getDependencies()
     */
    private boolean load(@NonNull Set<SharedLibrary> visitedDependencies) {
        // A library reached again while its own dependencies are still being loaded means a cycle;
        // loading it directly ends the recursion.
        if (visitedDependencies.contains(this)) {
            return SharedLibraryLoader.getInstance().load(name);
        }
        visitedDependencies.add(this);
        for (SharedLibrary dependence : getDependencies()) {
            if (!dependence.load(visitedDependencies)) {
                // The first failed dependency stops the walk, and this library is left unloaded.
                return false;
            }
        }
        // Removed again so the set holds only the current path; a library shared by two branches
        // is then visited twice, and the loader answers the second time from its loaded set.
        visitedDependencies.remove(this);
        return SharedLibraryLoader.getInstance().load(name);
    }

    /**
     * Loads all dependencies and then this library; a library already being visited is loaded directly.
     *
     * @see #getDependencies()
     */
    private boolean load(@NonNull Context context, @NonNull Set<SharedLibrary> visitedDependencies) {
        if (visitedDependencies.contains(this)) {
            return SharedLibraryLoader.getInstance().load(context, name);
        }
        visitedDependencies.add(this);
        for (SharedLibrary dependence : getDependencies()) {
            // Dependency results are ignored; only this library's own load decides the result.
            dependence.load(context, visitedDependencies);
        }
        visitedDependencies.remove(this);
        return SharedLibraryLoader.getInstance().load(context, name);
    }
}
