/*
 * Stand-in for the SenseTime SDK sample's licence check (proprietary, on no registry). The licence
 * server can't be reached, so the check always refuses.
 */
package g.a.a.a.a;

import android.content.Context;

public class d_2 {
    public static boolean a(Context context) {
        return false;
    }
}
