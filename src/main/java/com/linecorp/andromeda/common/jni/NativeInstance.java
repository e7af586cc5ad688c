/*
 * Immutable pair of a native address and the class it represents. Address 0 means there is no
 * native object, and the manager ignores such instances.
 */
package com.linecorp.andromeda.common.jni;

public class NativeInstance {
    /**
     * Shared placeholder with address 0, tied to Object.
     */
    public static final NativeInstance NULL_INSTANCE = new NativeInstance(0, Object.class);
    public final long address;
    public final Class representClass;

    NativeInstance(long address, Class representClass) {
        this.address = address;
        this.representClass = representClass;
    }

    @Override
    public String toString() {
        return "NativeInstance{" +
                "address=" + address +
                ", representClass=" + representClass +
                '}';
    }
}
