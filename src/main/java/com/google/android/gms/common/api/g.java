/*
 * Empty interface that declares no members or behaviour of its own.
 */
package com.google.android.gms.common.api;

public interface g {
}
