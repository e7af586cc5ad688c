/*
 * Returns a document directory path cached in private preferences under "documentPath". On a miss
 * it asks YukiContentNativeService for the external files path and stores that result only when it
 * is non-empty.
 */
package com.linecorp.yuki.content.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public final class DocumentPathStore {
    public static String getDocumentPath(Context context) {
        if (context != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("yukiPreferencesKey", 0);
            String string = sharedPreferences.getString("documentPath", null);
            // The assignment runs only when the stored value is empty; if the fallback is also
            // empty it is returned without being cached, so the next call tries again.
            if (TextUtils.isEmpty(string) && !TextUtils.isEmpty(string = YukiContentNativeService.getExternalFilesPath(context))) {
                SharedPreferences.Editor edit = sharedPreferences.edit();
                edit.putString("documentPath", string);
                edit.apply();
                return string;
            }
            return string;
        }
        return null;
    }
}
