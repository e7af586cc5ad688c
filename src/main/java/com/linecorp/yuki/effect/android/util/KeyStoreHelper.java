/*
 * Returns a per-install key string kept in shared preferences, creating and saving it on first
 * use. A stored non-empty value is returned as is; otherwise random seed bytes are formatted as
 * text, hashed with SHA-256 and hex-encoded before being stored.
 */
package com.linecorp.yuki.effect.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.linecorp.yuki.effect.android.YukiLog2;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

public final class KeyStoreHelper {
    public static String getOrCreateKey(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("YukiKeyStore", 4);
        String string = sharedPreferences.getString("YukiKeyStoreKey", "");
        if (string != null && !string.isEmpty()) {
            return string;
        }
        try {
            // Arrays.toString renders the 16 bytes as text such as [3, -7, ...], and those
            // characters are what get hashed.
            String sha256Hex = sha256Hex(Arrays.toString(new SecureRandom().generateSeed(16)));
            SharedPreferences.Editor edit = context.getSharedPreferences("YukiKeyStore", 4).edit();
            edit.putString("YukiKeyStoreKey", sha256Hex);
            // commit writes synchronously, so the key is on disk before it is returned.
            edit.commit();
            return sha256Hex;
        } catch (NoSuchAlgorithmException e) {
            YukiLog2.error("PrivateKeyHelper", Log.getStackTraceString(e));
            // If SHA-256 is unavailable nothing is saved and the value read above, which is empty,
            // is returned.
            return string;
        }
    }

    private static String sha256Hex(String str) throws NoSuchAlgorithmException {
        MessageDigest instance = MessageDigest.getInstance("SHA-256");
        instance.update(str.getBytes());
        byte[] digest = instance.digest();
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < digest.length; i++) {
            // Adding 256 forces three hex digits and substring(1) keeps the last two: byte 0x0A
            // becomes 10a then 0a, and byte -1 becomes 1ff then ff.
            stringBuffer.append(Integer.toString((digest[i] & 255) + 256, 16).substring(1));
        }
        return stringBuffer.toString();
    }
}
