/*
 * Immutable result holding a status code f, an optional message g, an optional PendingIntent k and
 * a version j. Shared instances for codes 0, 14, 8, 15, 16, 17 and 18 are built once. a() returns
 * the object itself as its own result. writeToParcel stores each field under a fixed field number.
 */
package com.google.android.gms.common.api;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.ReflectedParcelable;
import com.google.android.gms.common.internal.ac;

import java.util.Arrays;

public final class Status extends com.google.android.gms.common.internal.safeparcel.a_2 implements h, ReflectedParcelable {
    public static final Status a = new Status(0);
    public static final Status b = new Status(14);
    public static final Status c = new Status(8);
    public static final Status d = new Status(15);
    public static final Status e = new Status(16);
    private static Status h = new Status(17);
    private static Status i = new Status(18);
    public static final Parcelable.Creator<Status> CREATOR = new o();
    private int j;
    public final int f;
    public final String g;
    private final PendingIntent k;

    /**
     * Public constructors always use version 1 and leave the message and intent null unless they
     * are given.
     */
    public Status(int i) {
        this(i, null);
    }

    Status(int i, int i2, String str, PendingIntent pendingIntent) {
        this.j = i;
        this.f = i2;
        this.g = str;
        this.k = pendingIntent;
    }

    public Status(int i, String str) {
        this(1, i, str, null);
    }

    public Status(int i, String str, PendingIntent pendingIntent) {
        this(1, i, str, pendingIntent);
    }

    @Override
    public final Status a() {
        return this;
    }

    /**
     * True for code 0 and every negative code; false for every positive code.
     */
    public final boolean b() {
        return this.f <= 0;
    }

    /**
     * Unlike Scope, equality covers all four fields, version included. hashCode hashes the same
     * four fields, so equal objects hash alike.
     */
    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof Status)) {
            return false;
        }
        Status status = (Status) obj;
        return this.j == status.j && this.f == status.f && ac.a(this.g, status.g) && ac.a(this.k, status.k);
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(new Object[]{Integer.valueOf(this.j), Integer.valueOf(this.f), this.g, this.k});
    }

    @Override
    public final String toString() {
        // The message takes priority; only when it is null is the code turned into text through
        // c_2.a.
        String statusCode = this.g != null ? this.g : c_2.a(this.f);
        return ac.a(this).a("statusCode", statusCode).a("resolution", this.k).toString();
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        int start = com.google.android.gms.common.internal.safeparcel.d_2.a(parcel, 20293);
        com.google.android.gms.common.internal.safeparcel.d_2.b(parcel, 1, this.f);
        com.google.android.gms.common.internal.safeparcel.d_2.a(parcel, 2, this.g);
        com.google.android.gms.common.internal.safeparcel.d_2.a(parcel, 3, this.k, i);
        // The version is written under field number 1000, after public fields 1, 2 and 3. The
        // intent is written with the caller's flags i.
        com.google.android.gms.common.internal.safeparcel.d_2.b(parcel, 1000, this.j);
        com.google.android.gms.common.internal.safeparcel.d_2.b(parcel, start);
    }
}
