// Stand-in for the MMKV key-value store (com.tencent.mmkv), whose native library does not load on
// the JVM. Only the members the app calls; values are kept in Android's SharedPreferences.
package com.tencent.mmkv;

import android.content.Context;
import android.content.SharedPreferences;

public class MMKV {
  private static Context context;
  private final SharedPreferences preferences;

  private MMKV(SharedPreferences preferences) {
    this.preferences = preferences;
  }

  public static String initialize(Context context) {
    MMKV.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    return context.getFilesDir().getAbsolutePath() + "/mmkv";
  }

  public static MMKV defaultMMKV() {
    return new MMKV(context.getSharedPreferences("mmkv.default", Context.MODE_PRIVATE));
  }

  public boolean decodeBool(String key) {
    return decodeBool(key, false);
  }

  public boolean decodeBool(String key, boolean defaultValue) {
    return preferences.getBoolean(key, defaultValue);
  }

  public int decodeInt(String key) {
    return preferences.getInt(key, 0);
  }

  public String decodeString(String key) {
    return preferences.getString(key, null);
  }

  public boolean encode(String key, boolean value) {
    return preferences.edit().putBoolean(key, value).commit();
  }

  public boolean encode(String key, int value) {
    return preferences.edit().putInt(key, value).commit();
  }

  /** A null value removes the key. */
  public boolean encode(String key, String value) {
    if (value == null) {
      return remove(key);
    }
    return preferences.edit().putString(key, value).commit();
  }

  public boolean remove(String key) {
    return preferences.edit().remove(key).commit();
  }
}
