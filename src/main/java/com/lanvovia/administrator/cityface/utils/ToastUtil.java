/*
 * Shows short and long toasts, optionally centred or with an image beside the text. Each call
 * builds a new Toast and keeps it in a static field. closeProgressDialog dismisses the static
 * progress dialog if one is showing.
 */
package com.lanvovia.administrator.cityface.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

public class ToastUtil {
    private static ProgressDialog dialog;
    private static Toast toast = null;
    private static int LENGTH_SHORT = Toast.LENGTH_SHORT;
    public static int LENGTH_LONG = Toast.LENGTH_LONG;
    private static AlertDialog refuseDialog;

    /**
     * A String argument selects this overload, which centres the toast. Other CharSequence values
     * take the next overload, which keeps the default placement.
     */
    public static void show(Context context, String str) {
        toast = Toast.makeText(context, str, LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public static void show(Context context, CharSequence text) {
        toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        toast.show();
    }

    public static void showMsg(Context context, CharSequence text) {
        toast = Toast.makeText(context, text, LENGTH_SHORT);
        toast.setView(toast.getView());
        toast.show();
    }

    public static void showLong(Context context, CharSequence text) {
        toast = Toast.makeText(context, text, LENGTH_LONG);
        toast.setView(toast.getView());
        toast.show();
        toast.show();
    }

    /**
     * Places the image to the left of the standard toast view inside a horizontal LinearLayout,
     * then shows the pair centred.
     */
    public static void showImg(Context context, int ImageResourceId,CharSequence text) {
        toast = Toast.makeText(context, text, LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        View toastView = toast.getView();
        ImageView img = new ImageView(context);
        img.setImageResource(ImageResourceId);
        LinearLayout ll = new LinearLayout(context);
        ll.addView(img);
        ll.addView(toastView);
        toast.setView(ll);
        toast.show();
    }


    /**
     * Does nothing when no dialog is held or it is already hidden.
     */
    public static void closeProgressDialog() {
        if (dialog == null) {
            return;
        } else if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
