/*
 * Pans an ImageView's drawable slowly from side to side. startPanning switches to matrix scaling
 * and runs a repeating animator from 0 to 1 and back. Each frame, pan scales the drawable to 1.2
 * times the cover size and shifts it horizontally by that fraction of the overflow. stopPanning
 * cancels the animator and leaves the image where it last stopped.
 */
package com.lanvovia.administrator.cityface.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

/**
 * An image that slowly pans from side to side: it is drawn a little larger than the view and
 * moved across by a repeating animator.
 */
public class PanningView extends ImageView {

    private ValueAnimator mAnimator;

    public PanningView(Context context) {
        super(context);
    }

    public PanningView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PanningView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void startPanning() {
        // Cancels any running animator first, so repeated calls never leave two animators moving
        // the same matrix.
        stopPanning();
        // setImageMatrix only takes effect with ScaleType.MATRIX.
        setScaleType(ScaleType.MATRIX);
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        // One sweep takes 10 s; REVERSE makes the next repeat run from 1 back to 0, so the image
        // moves back and forth with no jump.
        mAnimator.setDuration(10000);
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.setRepeatMode(ValueAnimator.REVERSE);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                pan((Float) animation.getAnimatedValue());
            }
        });
        mAnimator.start();
    }

    public void stopPanning() {
        if (mAnimator != null) {
            // After cancel no more updates arrive, so the image matrix keeps its last position.
            mAnimator.cancel();
            mAnimator = null;
        }
    }

    // fraction 0 shows the left edge, 1 the right edge
    private void pan(float fraction) {
        Drawable d = getDrawable();
        // Skipped before layout, and for drawables without an intrinsic size, such as color
        // drawables, which would otherwise cause a division by zero.
        if (d == null || getWidth() == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        // A 1000x500 view with a 2000x500 drawable gives max(0.5, 1) = 1, times 1.2 = 1.2, so the
        // image is drawn 2400x600.
        float scale = 1.2f * Math.max((float) getWidth() / d.getIntrinsicWidth(),
                (float) getHeight() / d.getIntrinsicHeight());
        float extraX = d.getIntrinsicWidth() * scale - getWidth();
        float extraY = d.getIntrinsicHeight() * scale - getHeight();
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        // Continuing the example, extraX is 1400 and extraY is 100, so fraction 0.5 shifts by
        // (-700, -50). The vertical offset stays at half the overflow, which keeps the image
        // centred vertically.
        matrix.postTranslate(-extraX * fraction, -extraY / 2);
        setImageMatrix(matrix);
    }
}
