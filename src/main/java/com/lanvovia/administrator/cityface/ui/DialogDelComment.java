/*
 * Bottom sheet pinned to the screen bottom at full width, with a delete entry and a cancel entry.
 * Cancel only dismisses the sheet; tv_del gets no listener here.
 */
package com.lanvovia.administrator.cityface.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.lanvovia.administrator.cityface.R;

/**
 * Bottom sheet to confirm deleting a comment. The caller sets tv_del's tag and click listener.
 */
public class DialogDelComment extends Dialog {

    public TextView tv_del;

    public DialogDelComment(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_del_comment);
        // Applied after setContentView so the window stretches to full width and wraps the content
        // height.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.BOTTOM);
        tv_del = (TextView) findViewById(R.id.tv_del);
        findViewById(R.id.tv_del_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
