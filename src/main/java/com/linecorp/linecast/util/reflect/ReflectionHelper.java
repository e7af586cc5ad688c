package com.linecorp.linecast.util.reflect;

import java.lang.reflect.Method;

public final class ReflectionHelper {
    /**
     * Invokes a declared method looked up by the runtime class of the first argument only.
     */
    public static void invokeSingleArgMethod(Object obj, String methodName, Object... parameters) {
        // Only the first argument's runtime class is used, so the target method must take exactly
        // one parameter of that exact class; a null or missing first argument fails here.
        Class<?> clazz = obj.getClass();
        try {
            Class<?>[] paraTypes = new Class[1];
            for (int i = 0; i <= 0; i++) {
                paraTypes[i] = parameters[i].getClass();
            }

            Method method = clazz.getDeclaredMethod(methodName, paraTypes);
            method.setAccessible(true);
            method.invoke(obj, parameters);
        } catch (Exception e) {
            // Any lookup or invocation failure, including exceptions thrown by the target, is
            // rethrown unchecked to the caller.
            throw new RuntimeException(e);
        }
    }

    /**
     * Invokes a declared method; boxed Integer, Float and Boolean arguments are matched
     * against primitive parameter types.
     */
    public static void invokeMethod(Object obj, String methodName, Object... parameters) {
        Class<?> clazz = obj.getClass();
        try {
            Class<?>[] paraTypes = new Class[parameters.length];
            for (int i = 0; i < parameters.length; i++) {
                Class<?> type = parameters[i].getClass();
                // Only these three wrappers are unboxed; a method taking long, double or a wrapper
                // Integer will not be found.
                if (type == Integer.class) {
                    type = int.class;
                } else if (type == Float.class) {
                    type = float.class;
                } else if (type == Boolean.class) {
                    type = boolean.class;
                }
                paraTypes[i] = type;
            }
            // Lookup is on the runtime class only, so inherited methods are not found.
            Method method = clazz.getDeclaredMethod(methodName, paraTypes);
            method.setAccessible(true);
            method.invoke(obj, parameters);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
