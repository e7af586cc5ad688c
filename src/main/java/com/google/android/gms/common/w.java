/*
 * Decides whether a package, or any package under a UID, is signed with a recognised certificate.
 * The singleton from a(Context) fetches each package's PackageInfo and checks its single signature
 * through m.a or m.b. The static helpers instead compare a PackageInfo with the n records in q.a.
 * m.a(context) runs once, before the first instance is created.
 */
package com.google.android.gms.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.android.gms.c.do_;
import com.google.android.gms.common.internal.ae;

public class w {
    private static w b;
    public final Context a;

    @Deprecated
    public final boolean a(int i) {
        String[] packagesForUid = do_.a(this.a).a.getPackageManager().getPackagesForUid(i);
        if (packagesForUid == null || packagesForUid.length == 0) {
            return false;
        }
        for (String packageName : packagesForUid) {
            if (a(packageName)) {
                return true;
            }
        }
        return false;
    }

    private w(Context context) {
        this.a = context.getApplicationContext();
    }

    /**
     * Only a package with exactly one signature can match. Its bytes are wrapped as o and compared
     * with each record in order; the first equal record is returned, otherwise null.
     */
    static n a(PackageInfo packageInfo, n... certificateRecordArr) {
        int i = 0;
        if (packageInfo.signatures == null) {
            return null;
        }
        if (packageInfo.signatures.length != 1) {
            return null;
        }
        o signatureBytes = new o(packageInfo.signatures[0].toByteArray());
        while (i < certificateRecordArr.length) {
            if (certificateRecordArr[i].equals(signatureBytes)) {
                return certificateRecordArr[i];
            }
            i++;
        }
        return null;
    }

    public static w a(Context context) {
        ae.a(context);
        // The class lock makes the null check and the creation one step, so concurrent callers
        // share one instance and m.a runs only once.
        synchronized (w.class) {
            if (b == null) {
                m.a(context);
                b = new w(context);
            }
        }
        return b;
    }

    /**
     * With extended false only the first record of q.a is tried; with true every record is tried.
     * A null PackageInfo or a null signatures array gives false.
     */
    public static boolean a(PackageInfo packageInfo, boolean extended) {
        if (packageInfo == null || packageInfo.signatures == null) {
            return false;
        }
        return a(packageInfo, extended ? q.a : new n[]{q.a[0]}) != null;
    }

    private final boolean a(String str) {
        try {
            // Flag 64 asks for the signatures array that b() reads. A missing package ends in the
            // catch and gives false.
            PackageInfo packageInfo = do_.a(this.a).b(str, 64);
            if (packageInfo == null) {
                return false;
            }
            // When v.c holds, only the extended check decides. Otherwise the non-extended result
            // alone is returned.
            if (v.c(this.a)) {
                return b(packageInfo, true);
            }
            boolean verified = b(packageInfo, false);
            if (!verified) {
                b(packageInfo, true);
            }
            return verified;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static boolean b(PackageInfo packageInfo, boolean extended) {
        // Zero or several signatures give false before the single signature is checked against the
        // package name.
        if (packageInfo.signatures.length != 1) {
            return false;
        }
        boolean b;
        o signatureBytes = new o(packageInfo.signatures[0].toByteArray());
        String str = packageInfo.packageName;
        if (extended) {
            b = m.b(str, signatureBytes);
        } else {
            b = m.a(str, signatureBytes);
        }
        if (!b) {
            new StringBuilder(27).append("Cert not in list. atk=").append(extended);
        }
        return b;
    }
}
