/*
 * Abstract class implementing i that leaves a(R) to its subclasses.
 */
package com.google.android.gms.common.api;

public abstract class j<R extends h> implements i<R> {
}
