/*
 * Abstract client assembled by the a_2 builder from registered APIs. The builder collects per-API
 * options and scopes; a() then creates one client per API and hands them all to ab, the concrete
 * subclass. Every built client is recorded in a static set held through weak keys. Most instance
 * methods throw UnsupportedOperationException unless a subclass overrides them.
 */
package com.google.android.gms.common.api;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.c.jr;
import com.google.android.gms.c.ju;
import com.google.android.gms.c.jv;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.internal.ab;
import com.google.android.gms.common.api.internal.bc;
import com.google.android.gms.common.api.internal.bo;
import com.google.android.gms.common.api.internal.bw;
import com.google.android.gms.common.api.internal.cf;
import com.google.android.gms.common.api.internal.cj;
import com.google.android.gms.common.api.internal.ct;
import com.google.android.gms.common.internal.ae;
import com.google.android.gms.common.internal.ax;
import com.google.android.gms.common.internal.az;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.locks.ReentrantLock;

public abstract class e_2 {
    /**
     * Weak keys mean the set never keeps a client alive; an entry disappears once nothing else
     * refers to that client.
     */
    private static final Set<e_2> a = Collections.newSetFromMap(new WeakHashMap());

    public static final class a_2 {
        private Account g;
        private int h;
        private View i;
        private bc n;
        private c_2 p;
        /**
         * a and b receive the same scopes from a(Api, options). build() requires them to be equal
         * when a client whose c() is true is present.
         */
        public final Set<Scope> a = new HashSet();
        public final Set<Scope> b = new HashSet();
        private final Map<com.google.android.gms.common.api.a_2<?>, az> l = new ArrayMap();
        public final Map<com.google.android.gms.common.api.a_2<?>, com.google.android.gms.common.api.a_2.a_3> c = new ArrayMap();
        /**
         * -1 means no managing activity. a(FragmentActivity, ...) sets it to 0, which makes
         * build() register the client with cf.
         */
        private int o = -1;
        private com.google.android.gms.common.b_2 q = com.google.android.gms.common.b_2.a();
        private com.google.android.gms.common.api.a_2.b_2<? extends ju, jv> r = jr.a;
        public final ArrayList<b_2> e = new ArrayList();
        public final ArrayList<c_2> f = new ArrayList();
        private boolean s = false;
        private final Context m;
        public Looper d;
        private String j;
        private String k;

        public a_2(@NonNull Context context) {
            this.m = context;
            // Defaults to the main looper and to the package and class names of the given context,
            // which later go into the settings.
            this.d = context.getMainLooper();
            this.j = context.getPackageName();
            this.k = context.getClass().getName();
        }

        /**
         * Options are stored per API, and the scopes the API derives from them are added to both
         * sets. Adding the same API again replaces its options but keeps the earlier scopes.
         */
        public final <O extends com.google.android.gms.common.api.a_2.a_3.b_2> a_2 a(@NonNull com.google.android.gms.common.api.a_2<O> api,
                @NonNull O options) {
            ae.a(api, "Api must not be null");
            ae.a(options, "Null options are not permitted for this Api");
            this.c.put(api, options);
            List<Scope> scopes = api.a.a(options);
            this.b.addAll(scopes);
            this.a.addAll(scopes);
            return this;
        }

        public final a_2 a(@NonNull FragmentActivity fragmentActivity, @Nullable c_2 connectionFailedListener) {
            bc bcVar = new bc(fragmentActivity);
            // This check always passes because its condition is the constant true.
            ae.b(true, "clientId must be non-negative");
            this.o = 0;
            this.p = connectionFailedListener;
            this.n = bcVar;
            return this;
        }

        public final e_2 a() {
            jv jvVar;
            // Fails with that message when no API has been added.
            ae.b(!this.c.isEmpty(), "must call addApi() to add at least one API");
            jv jvVar2 = jv.a;
            // Options for jr.b come from the caller when that API was added; otherwise the default
            // jv.a is used.
            if (this.c.containsKey(jr.b)) {
                jvVar = (jv) this.c.get(jr.b);
            } else {
                jvVar = jvVar2;
            }
            ax axVar = new ax(this.g, this.a, this.l, this.h, this.i, this.j, this.k, jvVar);
            Map map = axVar.d;
            Map arrayMap = new ArrayMap();
            Map arrayMap2 = new ArrayMap();
            ArrayList<ct> arrayList = new ArrayList();
            com.google.android.gms.common.api.a_2 api = null;
            for (com.google.android.gms.common.api.a_2 api2 : this.c.keySet()) {
                boolean configured;
                Object apiOptions = this.c.get(api2);
                // An API counts as configured when the settings' d map holds an entry for it. The
                // flag goes into arrayMap and into the ct callback.
                if (map.get(api2) != null) {
                    configured = true;
                } else {
                    configured = false;
                }
                arrayMap.put(api2, Boolean.valueOf(configured));
                ct ctVar = new ct(api2, configured);
                arrayList.add(ctVar);
                // The ct object fills both callback slots of the new client, and the client is
                // stored under api2.b().
                com.google.android.gms.common.api.a_2.f_2 client = api2.a().a(this.m, this.d, axVar, apiOptions, ctVar, ctVar);
                arrayMap2.put(api2.b(), client);
                // Only one client may answer c() with true. The first is remembered and a second
                // throws, for example "X cannot be used with Y", naming the later API and then the
                // earlier one.
                if (client.c()) {
                    if (api == null) {
                        api = api2;
                        continue;
                    }
                    String str = api2.b;
                    String str2 = api.b;
                    throw new IllegalStateException(new StringBuilder((String.valueOf(str).length() + 21) + String.valueOf(str2).length()).append(str).append(" cannot be used with ").append(str2).toString());
                }
            }
            if (api != null) {
                // When such a client exists, the builder must hold no account and no scopes beyond
                // those the APIs derived.
                ae.a(this.g == null, "Must not set an account in GoogleApiClient.Builder when using %s. Set account in GoogleSignInOptions.Builder instead", api.b);
                ae.a(this.a.equals(this.b), "Must not set scopes in GoogleApiClient.Builder when using %s. Set account in GoogleSignInOptions.Builder instead.", api.b);
            }
            int signInMode = ab.a(arrayMap2.values(), true);
            ab abVar = new ab(this.m, new ReentrantLock(), this.d, axVar, this.q, this.r, arrayMap, this.e, this.f, arrayMap2, this.o, signInMode, arrayList);
            // The client is registered under the set's own lock, the same lock a() takes.
            synchronized (e_2.a) {
                e_2.a.add(abVar);
            }
            // o is set only by a(FragmentActivity, ...), so a plain build skips cf.
            if (this.o >= 0) {
                cf.a(this.n).a(this.o, abVar, this.p);
            }
            return abVar;
        }
    }

    /**
     * Listener that receives a ConnectionResult; the builder stores such listeners in f and in p.
     */
    public interface c_2 {
        void a(@NonNull ConnectionResult connectionResult);
    }

    /**
     * Callback with two a() overloads, one taking an int cause and one a nullable Bundle; build()
     * hands the list in e to ab.
     */
    public interface b_2 {
        void a(int cause);

        void a(@Nullable Bundle bundle);
    }

    /**
     * Returns the shared set itself, not a copy. The lock covers only fetching the reference.
     */
    public static Set<e_2> a() {
        synchronized (a) {
            return a;
        }
    }

    @NonNull
    public <C extends com.google.android.gms.common.api.a_2.f_2> C a(@NonNull com.google.android.gms.common.api.a_2.d_2<C> clientKey) {
        throw new UnsupportedOperationException();
    }

    public <A extends com.google.android.gms.common.api.a_2.c_2, T extends cj<? extends h, A>> T a(@NonNull T t) {
        throw new UnsupportedOperationException();
    }

    public void a(int i) {
        throw new UnsupportedOperationException();
    }

    public abstract void a(@NonNull c_2 connectionFailedListener);

    public void a(bw bw) {
        throw new UnsupportedOperationException();
    }

    public abstract void a(String prefix, FileDescriptor fileDescriptor, PrintWriter printWriter, String[] args);

    public boolean a(bo bo) {
        throw new UnsupportedOperationException();
    }

    public Context b() {
        throw new UnsupportedOperationException();
    }

    public abstract void b(@NonNull c_2 connectionFailedListener);

    public void b(bw bw) {
        throw new UnsupportedOperationException();
    }

    public Looper c() {
        throw new UnsupportedOperationException();
    }

    public void d() {
        throw new UnsupportedOperationException();
    }

    public abstract void e();

    public abstract ConnectionResult f();

    public abstract void g();

    public abstract void h();

    public abstract f_2<Status> i();

    public abstract boolean j();
}
