/*
 * Declares a class-level annotation whose values stay readable by reflection at run time and pass
 * to subclasses of an annotated class; every element has a default, so a bare @LogConfig is
 * complete.
 */
package com.alvanex.sdk.config;

import com.symelor.core.LogMode;
import com.symelor.core.SendMode;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface LogConfig {
	String host() default "sample-col.example";

	int port() default 10006;

	LogMode logLevel() default LogMode.SLIENT;

	String projectName() default "sample-android-test";

	String version() default "1.0.0";

	String logType() default "sample-log";

	String appName() default "sample-android";

	boolean debug() default false;

	boolean sendOnWifi() default false;

	boolean crashReport() default false;

	boolean async() default false;

	boolean useSsl() default false;

	/**
	 * Zero is the default for both sampleRate and batchSize; the shown code sets no range on
	 * either.
	 */
	int sampleRate() default 0;

	int batchSize() default 0;

	// Default icon resource id
	int iconResId() default 17301543;

	SendMode networkType() default SendMode.ALL;
}
