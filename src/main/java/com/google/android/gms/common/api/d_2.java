/*
 * Base for an entry point bound to one a_2 API. It keeps the application context, a looper, a ce
 * key built from the API and the shared an manager. It also takes a unique id from the manager's
 * counter. Calls passed to a(T) are posted to the manager's handler, and a(Looper, ap) builds the
 * concrete client from the API's builder.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;
import androidx.collection.ArraySet;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.v;
import com.google.android.gms.common.api.internal.an;
import com.google.android.gms.common.api.internal.ap;
import com.google.android.gms.common.api.internal.av;
import com.google.android.gms.common.api.internal.ay;
import com.google.android.gms.common.api.internal.bj;
import com.google.android.gms.common.api.internal.bp;
import com.google.android.gms.common.api.internal.bs;
import com.google.android.gms.common.api.internal.cd;
import com.google.android.gms.common.api.internal.ce;
import com.google.android.gms.common.api.internal.cj;
import com.google.android.gms.common.internal.ae;
import com.google.android.gms.common.internal.ax;

import java.util.ArrayList;

public class d_2<O extends a_2.a_3> {
    public final Context a;
    public final a_2<O> b;
    private final O g;
    public final Looper d;
    public final ce<O> c;
    private final e_2 h;
    protected final an f;
    public final int e;
    private final bs i;

    /**
     * Keeps the application context rather than the one given. g is fixed to null here, so a()
     * never sets builder.a.
     */
    protected d_2(@NonNull Context context, a_2<O> api, Looper looper) {
        ae.a(context, "Null context is not permitted.");
        ae.a(api, "Api must not be null.");
        ae.a(looper, "Looper must not be null.");
        this.a = context.getApplicationContext();
        this.b = api;
        this.g = null;
        this.d = looper;
        this.c = new ce<>(api);
        this.h = new av<>(this);
        this.f = an.a(this.a);
        // getAndIncrement gives each instance built on the same manager a distinct id.
        this.e = this.f.d.getAndIncrement();
        this.i = new cd();
    }

    /**
     * t.e() runs before the call is wrapped in ay and posted as message 4, along with the
     * manager's current e value and this instance. The same t is returned so the caller can follow
     * its result.
     */
    public final <A extends a_2.c_2, T extends cj<? extends h, A>> T a(@NonNull T t) {
        t.e();
        an anVar = this.f;
        ay ayVar = new ay<>(t);
        anVar.i.sendMessage(anVar.i.obtainMessage(4, new bj(ayVar, anVar.e.get(), this)));
        return t;
    }

    @WorkerThread
    public a_2.f_2 a(Looper looper, ap<O> apVar) {
        com.google.android.gms.common.internal.ay builder = a();
        builder.c = this.a.getPackageName();
        builder.d = this.a.getClass().getName();
        ax settings = builder.a();
        return this.b.a().a(this.a, looper, settings, this.g, apVar, apVar);
    }

    private final com.google.android.gms.common.internal.ay a() {
        com.google.android.gms.common.internal.ay builder = new com.google.android.gms.common.internal.ay();
        builder.a = this.g instanceof a_2.a_3.a_4 ? ((a_2.a_3.a_4) this.g).a() : null;
        return builder;
    }

    /**
     * When sign-in options are stored, their scopes are added to a set created on first use before
     * bp is built. With no stored options, the settings carry no scopes.
     */
    public bp a(Context context, Handler handler) {
        com.google.android.gms.common.internal.ay builder = a();
        GoogleSignInOptions options = v.a(this.a).b();
        if (options != null) {
            ArrayList<Scope> scopes = options.a();
            if (builder.b == null) {
                builder.b = new ArraySet<>();
            }
            builder.b.addAll(scopes);
        }
        return new bp(context, handler, builder.a());
    }
}
