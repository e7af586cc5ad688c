/*
 * Supplies resource ids for a dialog's icon, label and detail, defaulting to the platform alert
 * icon and 0. It is kept at runtime and inherited by subclasses.
 */
package com.obnotix.report.annotation;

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
public @interface DialogResources {
	int iconResId() default android.R.drawable.ic_dialog_alert;
	int labelResId() default 0;
	int detailResId() default 0;
}
