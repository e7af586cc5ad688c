/*
 * Returns a per-install key kept in SharedPreferences. On first use it creates the key by hashing
 * 16 SecureRandom seed bytes with SHA-256 into a 64-character lowercase hex string, and writes it
 * with a synchronous commit.
 */
package com.linecorp.yuki.content.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.linecorp.yuki.base.android.DebugLog;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

public final class PrivateKeyHelper {
    public static String getOrCreateKey(Context context) {
        String key = context.getSharedPreferences("YukiKeyStore", 4).getString("YukiKeyStoreKey", "");
        if (key == null || key.isEmpty()) {
            try {
                // The hash is taken over the Arrays.toString form of the seed, such as "[12, -5,
                // ...]", and not over the raw bytes.
                key = sha256Hex(Arrays.toString(new SecureRandom().generateSeed(16)));
                SharedPreferences.Editor edit = context.getSharedPreferences("YukiKeyStore", 4).edit();
                edit.putString("YukiKeyStoreKey", key);
                edit.commit();
                return key;
            } catch (NoSuchAlgorithmException e) {
                DebugLog.logError("PrivateKeyHelper", Log.getStackTraceString(e));
            }
        }
        return key;
    }

    private static String sha256Hex(String str) throws NoSuchAlgorithmException {

        MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
        String t = str;
        messageDigest.update(t.getBytes());
        byte[] digest = messageDigest.digest();
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < digest.length; i++) {
            // Adding 256 forces three hex digits, and dropping the first leaves a zero-padded
            // pair: byte 0x0a gives 266, then "10a", then "0a".
            stringBuffer.append(Integer.toString((digest[i] & 255) + 256, 16).substring(1));
        }
        return stringBuffer.toString();
    }
}
