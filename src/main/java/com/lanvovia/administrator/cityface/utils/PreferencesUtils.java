/*
 * Reads and writes user settings in one private SharedPreferences file named by Keys.USERINFO,
 * keyed by the other Keys constants. Every method reopens the file from the given Context and
 * stores the handle in a static field, and every write is committed synchronously. Getters fall
 * back to 0, false or an empty string for missing keys.
 */
package com.lanvovia.administrator.cityface.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesUtils {

    /**
     * Reassigned on every call, so it only holds the most recently opened handle.
     */
    private static SharedPreferences preferences;

    /**
     * USERINFO names the file itself; the remaining constants are entries inside it.
     */
    public static class Keys {
        public static final String USERINFO     = "userInfo";
        public static final String TOKEN        = "token";
        public static final String TEL          = "tel";
        public static final String PASSWORD     = "password";
        public static final String LOGIN_TYPE   = "login_type";
        public static final String OPEN_ID      = "openid";
        public static final String TOPIC        = "topic";
        public static final String HAS_QUIT     = "has_quit";
        public static final String VERSION      = "version";

        public static final String IS_FIRST      = "is_first";
    }

    /**
     * commit writes to disk on the calling thread before returning. Its success result is ignored
     * here and in the other writers.
     */
    public static void putBooleanToSPMap(Context mContext, String key, boolean value) {
        preferences = mContext.getSharedPreferences(Keys.USERINFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putBoolean(key, value);
        edit.commit();
    }

    public static void putIntToSPMap(Context mContext, String key, int value) {
        preferences = mContext.getSharedPreferences(Keys.USERINFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putInt(key, value);
        edit.commit();
    }

    public static int getIntFromSPMap(Context mContext, String key) {
        preferences = mContext.getSharedPreferences(Keys.USERINFO, Context.MODE_PRIVATE);
        return preferences.getInt(key, 0);
    }

    public static Boolean getBooleanFromSPMap(Context mContext, String key) {
        preferences = mContext.getSharedPreferences(Keys.USERINFO, Context.MODE_PRIVATE);
        return preferences.getBoolean(key, false);
    }

    public static Boolean getBooleanFromSPMap(Context mContext, String key, Boolean defaul) {
        preferences = mContext.getSharedPreferences(Keys.USERINFO, Context.MODE_PRIVATE);
        return preferences.getBoolean(key, defaul);
    }

    public static void putValueToSPMap(Context mContext, String key, String value) {
        preferences = mContext.getSharedPreferences(Keys.USERINFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString(key, value);
        edit.commit();
    }

    /**
     * Two empty cases differ: a null context returns null, while a missing key returns an empty
     * string.
     */
    public static String getValueFromSPMap(Context mContext, String key) {
        if (mContext != null) {
            preferences = mContext.getSharedPreferences(Keys.USERINFO, Context.MODE_PRIVATE);
            return preferences.getString(key, "");
        }
        return null;
    }

    /**
     * The default applies only to a missing key. A key blanked by clearSpMap holds "" and returns
     * that instead.
     */
    public static String getValueFromSPMap(Context mContext, String key, String defaults) {
        if (mContext != null) {
            preferences = mContext.getSharedPreferences(Keys.USERINFO, Context.MODE_PRIVATE);
            return preferences.getString(key, defaults);
        }
        return null;
    }

    /**
     * Removes every entry in the file, including the token and login data.
     */
    public static void clearSPMap(Context mContext) {
        preferences = mContext.getSharedPreferences(Keys.USERINFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.clear();
        edit.commit();
    }

    /**
     * Stores an empty string instead of removing the key, so the key stays present and reads back
     * as "" whatever default is passed.
     */
    public static void clearSpMap(Context mContext,String key){
        putValueToSPMap(mContext,key,"");
    }

    /**
     * Passing null to putString removes the key, so these two entries are deleted rather than
     * blanked.
     */
    public static void logout_del(Context mContext) {
        putValueToSPMap(mContext, Keys.TEL, null);
        putValueToSPMap(mContext, Keys.PASSWORD, null);
    }
}
