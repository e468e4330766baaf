/*
 * Wraps a single SharedPreferences file, named by FILE_NAME and opened in private mode, in static
 * helpers. put chooses the typed setter from the runtime type of the value, and get chooses the
 * typed getter from the type of the default value, so the default passed to get must have the same
 * type that was stored. Writes go through commit, which blocks the caller until the file is
 * written.
 */
package com.mideto.apptecher.Model;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class NCSharedPreferencesUtils {
    /**
     * Any value that is not Boolean, Float, Integer or Long is cast to String, so a Double or
     * another type throws ClassCastException.
     */
    public static void put( Context context,String key, Object obj) {

        SharedPreferences sp =  context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        if (obj instanceof Boolean) {
            editor.putBoolean(key, (Boolean) obj);
        } else if (obj instanceof Float) {
            editor.putFloat(key, (Float) obj);
        } else if (obj instanceof Integer) {
            editor.putInt(key, (Integer) obj);
        } else if (obj instanceof Long) {
            editor.putLong(key, (Long) obj);
        } else {
            editor.putString(key, (String) obj);
        }
        editor.commit();
    }

    /**
     * A null default, or one of any other type, always returns null, even when the key holds a
     * value. If the stored value has a different type, the typed getter throws ClassCastException.
     */
    public static Object get(Context context, String key, Object defaultObject) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        } else if (defaultObject instanceof String) {
            return sp.getString(key, (String) defaultObject);
        } else {
            return null;
        }
    }

    public static void remove(Context context, String key) {
        SharedPreferences sp =  context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(key);
        editor.commit();
    }

    public static Map<String, ?> getAll(Context context) {
        SharedPreferences sp =  context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return sp.getAll();
    }

    public static void clear(Context context) {
        SharedPreferences sp =  context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        editor.commit();
    }

    public static boolean contains(Context context, String key) {
        SharedPreferences sp =  context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return sp.contains(key);
    }

    /**
     * Every helper reads this name, so changing it leaves all values stored under the old file
     * unreachable.
     */
    public static final String FILE_NAME = "hinetcloud_sp_core";
}
