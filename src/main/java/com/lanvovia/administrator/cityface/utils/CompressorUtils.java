package com.lanvovia.administrator.cityface.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lanvovia.administrator.cityface.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Makes a smaller JPEG copy of a picture before it is uploaded.
 */
public class CompressorUtils {

    private static final int MAX_SIDE = 1280;

    /**
     * Returns the copy in the cache dir, or the file itself when it cannot be decoded or written.
     */
    public static File getCompressorFile(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        // Halve the size until the longer side fits MAX_SIDE.
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
        if (bitmap == null) {
            return file;
        }
        File out = new File(MyApplication.instance.getCacheDir(), "compress_" + file.getName() + ".jpg");
        try {
            FileOutputStream fos = new FileOutputStream(out);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
            return file;
        } finally {
            bitmap.recycle();
        }
        return out;
    }
}
