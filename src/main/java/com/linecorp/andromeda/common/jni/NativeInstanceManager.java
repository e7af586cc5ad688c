/*
 * Keeps one deleter per native address and hands each registered instance to PhantomRefMonitor.
 * The task given with it later looks up, removes and runs that deleter, so each registration's
 * deleter runs at most once.
 */
package com.linecorp.andromeda.common.jni;

import androidx.annotation.NonNull;
import androidx.collection.LongSparseArray;

import com.linecorp.andromeda.common.PhantomRefMonitor;

class NativeInstanceManager {
    private static final LongSparseArray<NativeInstanceDeleter> registeredArray = new LongSparseArray<>();

    static void startMonitorLifeCycle(@NonNull NativeInstance instance, @NonNull NativeInstanceDeleter deleter) {
        if (instance.address == 0) {
            return;
        }
        synchronized (registeredArray) {
            // A second registration of an address that is already present is ignored. This keeps
            // the first deleter and the single monitor task.
            NativeInstanceDeleter registered = registeredArray.get(instance.address);
            if (registered == null) {
                registeredArray.put(instance.address, deleter);
            } else {
                return;
            }
        }

        PhantomRefMonitor.getInstance().register(instance, new DeleteTask(instance.address));
    }

    static class DeleteTask implements Runnable {
        /**
         * Holds only the address, not the NativeInstance.
         */
        private final long instance;

        DeleteTask(long instance) {
            this.instance = instance;
        }

        @Override
        public void run() {
            NativeInstanceDeleter deleter;
            synchronized (registeredArray) {
                deleter = registeredArray.get(instance);
                // The entry is removed under the lock before the deleter runs outside it. A
                // repeated run therefore finds nothing, and the address can be registered again.
                registeredArray.remove(instance);
            }
            if (deleter != null) {
                deleter.delete(instance);
            }
        }
    }

    private NativeInstanceManager() {
    }
}
