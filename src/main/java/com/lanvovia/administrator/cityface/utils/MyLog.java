/*
 * Thin Log.i wrappers; String.valueOf turns a null message into the text "null".
 */
package com.lanvovia.administrator.cityface.utils;

import android.util.Log;

public class MyLog {

    private static final String TAG = "cityface";

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
