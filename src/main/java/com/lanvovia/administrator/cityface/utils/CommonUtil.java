package com.lanvovia.administrator.cityface.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CommonUtil {

    /**
     * 手机号: 11 digits, starting with 1 and then 3 to 9.
     */
    public static boolean isMobileNO(String mobiles) {
        // "13812345678" matches; "12812345678" fails at the second digit; a 10-digit number or
        // null returns false.
        return mobiles != null && mobiles.matches("^1[3-9]\\d{9}$");
    }

    /**
     * Writes the bitmap as JPEG to /sdcard/DCIM/Camera/<name>, where the upload code reads it.
     */
    public static void saveBitmap(Bitmap bm, String name) throws IOException {
        // Fixed absolute directory; when the directory cannot be created, the FileOutputStream
        // below throws IOException to the caller.
        File dir = new File("/sdcard/DCIM/Camera/");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // An existing file with the same name is overwritten.
        FileOutputStream out = new FileOutputStream(new File(dir, name));
        try {
            bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
        } finally {
            out.close();
        }
    }

    /**
     * file: URI -> its path; content: URI -> the MediaStore DATA column (null when not found).
     */
    public static String getRealFilePath(Context context, Uri uri) {
        String scheme = uri.getScheme();
        // A URI without a scheme is treated as a bare path, so Uri.parse("/sdcard/a.jpg") gives
        // "/sdcard/a.jpg".
        if (scheme == null || "file".equals(scheme)) {
            return uri.getPath();
        }
        String path = null;
        // Any other scheme, such as http, falls through and returns null.
        if ("content".equals(scheme)) {
            Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
                }
                cursor.close();
            }
        }
        return path;
    }
}
