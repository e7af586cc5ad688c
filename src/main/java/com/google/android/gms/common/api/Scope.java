/*
 * Holds a scope URI string with a version number and writes both to a Parcel. Equality, hashing
 * and the text form depend only on the URI.
 */
package com.google.android.gms.common.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.ReflectedParcelable;
import com.google.android.gms.common.internal.ae;

public final class Scope extends com.google.android.gms.common.internal.safeparcel.a_2 implements ReflectedParcelable {
    public static final Parcelable.Creator<Scope> CREATOR = new n();
    private int b;
    public final String a;

    /**
     * ae.a rejects a null or empty URI, so a is never null and equals and hashCode can use it
     * directly.
     */
    Scope(int i, String str) {
        ae.a(str, "scopeUri must not be null or empty");
        this.b = i;
        this.a = str;
    }

    /**
     * Public callers always get version 1.
     */
    public Scope(String str) {
        this(1, str);
    }

    @Override
    public final boolean equals(Object obj) {
        return this == obj ? true : !(obj instanceof Scope) ? false : this.a.equals(((Scope) obj).a);
    }

    @Override
    public final int hashCode() {
        return this.a.hashCode();
    }

    @Override
    public final String toString() {
        return this.a;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        // The value returned by the opening call marks where the block starts and must be passed
        // to the closing call after field 1 (version) and field 2 (URI).
        int start = com.google.android.gms.common.internal.safeparcel.d_2.a(parcel, 20293);
        com.google.android.gms.common.internal.safeparcel.d_2.b(parcel, 1, this.b);
        com.google.android.gms.common.internal.safeparcel.d_2.a(parcel, 2, this.a);
        com.google.android.gms.common.internal.safeparcel.d_2.b(parcel, start);
    }
}
