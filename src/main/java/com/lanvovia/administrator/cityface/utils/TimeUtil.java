package com.lanvovia.administrator.cityface.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Server times are strings in one pattern; the lists show them relative to now.
 */
public class TimeUtil {

    private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

    /**
     * Returns null when the text does not parse.
     */
    public static Date ConverToDate(String strDate) {
        try {
            return new SimpleDateFormat(PATTERN, Locale.CHINA).parse(strDate);
        } catch (ParseException e) {
            return null;
        }
    }

    public static String ConverToString(Date date) {
        return new SimpleDateFormat(PATTERN, Locale.CHINA).format(date);
    }

    /**
     * 刚刚, N分钟前, N小时前, N天前 (under a week), otherwise the date.
     */
    public static String getTimeStr(Date then, Date now) {
        long minutes = (now.getTime() - then.getTime()) / 60000;
        if (minutes < 1) {
            return "刚刚";
        } else if (minutes < 60) {
            return minutes + "分钟前";
        } else if (minutes < 60 * 24) {
            return minutes / 60 + "小时前";
        } else if (minutes < 60 * 24 * 7) {
            return minutes / (60 * 24) + "天前";
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(then);
    }
}
