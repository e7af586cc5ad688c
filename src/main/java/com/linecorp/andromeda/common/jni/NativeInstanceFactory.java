/*
 * Creates native objects through a subclass hook and arranges for their deletion. create wraps the
 * address in a NativeInstance. For classes that do not register themselves, it hands the instance
 * to NativeInstanceManager with a per-class DeleteTask, which later routes the address back to
 * deleteInstance. Failures during creation are swallowed and yield an instance with address 0.
 */
package com.linecorp.andromeda.common.jni;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;

import com.linecorp.andromeda.common.AndromedaLog;

import java.util.Map;

public abstract class NativeInstanceFactory {
    private static final String TAG = "NativeInstanceFactory";
    /**
     * Holds one DeleteTask per represented class, created on first use and then reused. It is
     * guarded by create's lock.
     */
    private final Map<Class, DeleteTask> deleteTaskMap = new ArrayMap<>();

    @NonNull
    public final synchronized NativeInstance create(@NonNull Class<? extends NativeInstanceHolder> representClass, @Nullable Object... params) {
        long addr = 0;
        try {
            // Any throwable from the hook leaves addr at 0, which skips registration below.
            addr = createInstance(representClass, params);
        } catch (Throwable ignored) {
        }
        NativeInstance nativeInstance = new NativeInstance(addr, representClass);
        // Subclasses of AbstractNativeInstanceHolder are skipped because their getNativeInstance
        // registers its own deleter. For example, creating two instances of some other class
        // registers both addresses with one shared DeleteTask.
        if (addr != 0 && !AbstractNativeInstanceHolder.class.isAssignableFrom(representClass)) {
            DeleteTask deleteTask = deleteTaskMap.get(representClass);
            if (deleteTask == null) {
                deleteTask = new DeleteTask(NativeInstanceFactory.this, representClass);
                deleteTaskMap.put(representClass, deleteTask);
            }
            NativeInstanceManager.startMonitorLifeCycle(nativeInstance, deleteTask);

            AndromedaLog.debug(getLogTag(), nativeInstance + " created and registered at NativeInstanceManager");
        }
        return nativeInstance;
    }

    protected abstract long createInstance(@NonNull Class<? extends NativeInstanceHolder> representClass, @Nullable Object... params);

    /**
     * Runs on whatever thread the manager's delete task uses, and not under the factory lock,
     * because this method is not synchronized.
     */
    private void delete(@NonNull Class<? extends NativeInstanceHolder> representClass, long addr) {
        deleteInstance(representClass, addr);

        AndromedaLog.debug(getLogTag(), "NativeInstance{address=" + addr + ", representClass=" + representClass + "}" + " deleted by NativeInstanceManager");
    }

    protected abstract void deleteInstance(@NonNull Class<? extends NativeInstanceHolder> representClass, long addr);

    protected String getLogTag() {
        return TAG;
    }

    static class DeleteTask implements NativeInstanceDeleter {
        private final NativeInstanceFactory factory;
        private final Class<? extends NativeInstanceHolder> cls;

        DeleteTask(NativeInstanceFactory factory, Class<? extends NativeInstanceHolder> cls) {
            this.factory = factory;
            this.cls = cls;
        }

        @Override
        public void delete(long addr) {
            factory.delete(cls, addr);
        }
    }
}
