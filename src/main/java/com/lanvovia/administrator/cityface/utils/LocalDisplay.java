/*
 * Converts dp to pixels with the system display density, rounded to the nearest pixel.
 */
package com.lanvovia.administrator.cityface.utils;

import android.content.res.Resources;

public class LocalDisplay {

    public static int dp2px(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
