/*
 * Persists per-subtype RSA key pairs and tokens in a SharedPreferences file, under composite keys
 * built from the subtype plus either a field tag or an entity and scope. Tokens are stored as JSON
 * through TokenInfo and read back by getToken; key pairs are stored as encoded strings with a
 * creation time and rebuilt by getKeyPair. All public operations are synchronized on the store,
 * and each write uses commit, so the change is persisted before the method returns. On
 * construction a marker file beside the preferences decides whether FirebaseInstanceId.a is called
 * on data that is already present.
 */
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.util.Base64;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

/**
 * The instance ID store
 *
 * Keeps tokens and key pairs in shared preferences. A marker file in the no-backup
 * directory is used to notice preferences that already hold data when the marker is first created.
 */

final class InstanceIdStore {
  private Context context;
  /**
   * Package-visible; every key this class writes starts with the subtype followed by |S| or |T|.
   */
  SharedPreferences prefs;

  private InstanceIdStore(Context context, String prefsName) {
    String noBackupFileName;
    this.context = context;
    this.prefs = this.context.getSharedPreferences(prefsName, 0);
    // The -no-backup suffix is never empty, so the marker name is always the preferences name plus
    // that suffix, e.g. com.google.android.gms.appid-no-backup.
    String prefix = String.valueOf(prefsName);
    String suffix = String.valueOf("-no-backup");
    if (suffix.length() != 0) {
      noBackupFileName = prefix.concat(suffix);
    } else {
      noBackupFileName = new String(prefix);
    }
    File noBackupFilesDir;
    if (com.google.android.gms.common.util.h.c()) {
      noBackupFilesDir = this.context.getNoBackupFilesDir();
    } else {
      ApplicationInfo applicationInfo = this.context.getApplicationInfo();
      noBackupFilesDir = com.google.android.gms.common.util.k.a(new File(applicationInfo.dataDir, "no_backup"));
    }
    File file = new File(noBackupFilesDir, noBackupFileName);
    // Only a construction that finds the marker missing can reach the call below; once the file
    // exists, later constructions skip this block.
    if (!file.exists()) {
      try {
        // Marker newly created while the preferences already hold data
        if (file.createNewFile() && !isEmpty()) {
          FirebaseInstanceId.a(this.context, this);
        }
      } catch (IOException e) {
        // A failure to create the marker is swallowed, and the store still works from its
        // preferences.
        if (Log.isLoggable("InstanceID/Store", 3)) {
          String message = String.valueOf(e.getMessage());
          if (message.length() != 0) {
            "Error creating file in no backup dir: ".concat(message);
          } else {
            new String("Error creating file in no backup dir: ");
          }
        }
      }
    }
  }

  public InstanceIdStore(Context context) {
    this(context, "com.google.android.gms.appid");
  }

  /**
   * Builds subtype|S|field, e.g. subtype a and field cre give a|S|cre, and field |P| gives
   * a|S||P|; the builder size is only a capacity hint.
   */
  private static String scopedKey(String subtype, String field) {
    return new StringBuilder(String.valueOf(subtype).length() + String.valueOf("|S|").length() + String.valueOf(field).length()).append(subtype).append("|S|").append(field).toString();
  }

  /**
   * Matches keys from a snapshot of getAll by literal prefix and removes them all in one commit;
   * an empty prefix would remove every entry.
   */
  private final void removeWithPrefix(String prefix) {
    SharedPreferences.Editor edit = this.prefs.edit();
    for (String key : this.prefs.getAll().keySet()) {
      if (key.startsWith(prefix)) {
        edit.remove(key);
      }
    }
    edit.commit();
  }

  /**
   * Builds subtype|T|entity|scope, e.g. a, e and s give a|T|e|s; saveToken, getToken and
   * deleteToken all address a token through this one key.
   */
  private static String tokenKey(String subtype, String entity, String scope) {
    return new StringBuilder(String.valueOf(subtype).length() + 1 + String.valueOf("|T|").length() + String.valueOf(entity).length() + String.valueOf(scope).length()).append(subtype).append("|T|").append(entity).append("|").append(scope).toString();
  }

  /**
   * Returns null when no entry exists or when TokenInfo.parse rejects the stored value.
   */
  public final synchronized TokenInfo getToken(String subtype, String entity, String scope) {
    return TokenInfo.parse(this.prefs.getString(tokenKey(subtype, entity, scope), null));
  }

  /**
   * Writes the pair's public and private encodings and the creation time in a single commit,
   * replacing any earlier pair stored for the same subtype.
   */
  final synchronized KeyPair createKeyPair(String subtype) {
    KeyPair keyPair;
    keyPair = a_2.a();
    long currentTimeMillis = System.currentTimeMillis();
    SharedPreferences.Editor edit = this.prefs.edit();
    edit.putString(scopedKey(subtype, "|P|"), FirebaseInstanceId.a(keyPair.getPublic().getEncoded()));
    edit.putString(scopedKey(subtype, "|K|"), FirebaseInstanceId.a(keyPair.getPrivate().getEncoded()));
    edit.putString(scopedKey(subtype, "cre"), Long.toString(currentTimeMillis));
    edit.commit();
    return keyPair;
  }

  public final synchronized void deleteToken(String subtype, String entity, String scope) {
    String tokenKey = tokenKey(subtype, entity, scope);
    SharedPreferences.Editor edit = this.prefs.edit();
    edit.remove(tokenKey);
    edit.commit();
  }

  final synchronized void removeScope(String subtype) {
    // The prefix subtype| matches both the |S| key-pair entries and the |T| token entries, so
    // everything for the subtype goes; removeTokens uses subtype|T| and keeps the key pair.
    removeWithPrefix(new StringBuilder(String.valueOf(subtype).length() + 1).append(subtype).append("|").toString());
  }

  public final synchronized void removeTokens(String subtype) {
    removeWithPrefix(new StringBuilder(String.valueOf(subtype).length() + 3).append(subtype).append("|T|").toString());
  }

  public final synchronized void saveToken(String subtype, String entity, String scope, String token, String appVersion) {
    String encoded = TokenInfo.encode(token, appVersion, System.currentTimeMillis());
    // When encode returns null nothing is written, so an earlier token under the same key stays in
    // place.
    if (encoded != null) {
      SharedPreferences.Editor edit = this.prefs.edit();
      edit.putString(tokenKey(subtype, entity, scope), encoded);
      edit.commit();
    }
  }

  public final synchronized void clear() {
    this.prefs.edit().clear().commit();
  }

  public final synchronized boolean isEmpty() {
    return this.prefs.getAll().isEmpty();
  }

  /**
   * Returns null unless both halves are present; decoding uses the URL-safe Base64 alphabet (flag
   * 8) and the X.509 and PKCS#8 formats that getEncoded yields for RSA keys.
   */
  public final synchronized KeyPair getKeyPair(String subtype) {
    KeyPair keyPair;
    String publicKeyString = this.prefs.getString(scopedKey(subtype, "|P|"), null);
    String privateKeyString = this.prefs.getString(scopedKey(subtype, "|K|"), null);
    if (publicKeyString == null || privateKeyString == null) {
      keyPair = null;
    } else {
      try {
        byte[] publicKeyBytes = Base64.decode(publicKeyString, 8);
        byte[] privateKeyBytes = Base64.decode(privateKeyString, 8);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        PublicKey publicKey = keyFactory.generatePublic(new X509EncodedKeySpec(publicKeyBytes));
        PrivateKey privateKey = keyFactory.generatePrivate(new PKCS8EncodedKeySpec(privateKeyBytes));
        keyPair = new KeyPair(publicKey, privateKey);
      } catch (InvalidKeySpecException | NoSuchAlgorithmException e) {
        String error = String.valueOf(e);
        new StringBuilder(String.valueOf(error).length() + 19).append("Invalid key stored ").append(error);
        // A stored key that cannot be rebuilt leads to FirebaseInstanceId.a being called with this
        // store, and the method reports no pair.
        FirebaseInstanceId.a(this.context, this);
        keyPair = null;
      }
    }
    return keyPair;
  }
}
