package com.linecorp.linecast;

import org.greenrobot.eventbus.SubscriberMethod;
import org.greenrobot.eventbus.ThreadMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.reflect.Method;

/**
 * Android's runtime lets reflection call a public method of a class that is not public (the recorder's
 * fragments subscribe to EventBus with anonymous objects); the JVM refuses it. Each subscriber method EventBus
 * finds is opened as the device's runtime would. Every test has it (robolectric.properties).
 */
@Implements(value = SubscriberMethod.class, isInAndroidSdk = false)
public class ArtReflection {
    @RealObject
    private SubscriberMethod real;

    @Implementation
    protected void __constructor__(Method method, Class<?> eventType, ThreadMode threadMode, int priority,
            boolean sticky) {
        method.setAccessible(true);
        Shadow.invokeConstructor(SubscriberMethod.class, real, ClassParameter.from(Method.class, method),
                ClassParameter.from(Class.class, eventType), ClassParameter.from(ThreadMode.class, threadMode),
                ClassParameter.from(int.class, priority), ClassParameter.from(boolean.class, sticky));
    }
}
