/*
 * ImageView that shows its bitmap through a matrix: fitted and centred when the bitmap or the view
 * size changes, then zoomed by pinching and panned by dragging with whatever touch events reach
 * onTouchEvent (EraserFragment passes them on in zoom mode and for two-finger gestures).
 * getCurrentZoom and getTransForm give that matrix's scale and translation, so a point of the view
 * maps to a bitmap pixel as (point - translation) / zoom.
 */
package com.talvabex.cpbackgroundchanger.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

public class TouchImageView extends AppCompatImageView {
    /**
     * Largest zoom, as a multiple of the fitted scale.
     */
    private static final float MAX_ZOOM = 5.0F;
    private Matrix matrix;
    private final float[] values = new float[9];
    private ScaleGestureDetector scaleDetector;
    /**
     * The focus (mean of the fingers) at the previous event; a drag moves the image by the change.
     */
    private final PointF last = new PointF();
    private float fitScale = 1.0F;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        matrix = new Matrix();
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float zoom = getCurrentZoom();
                float target = Math.max(fitScale, Math.min(fitScale * MAX_ZOOM, zoom * detector.getScaleFactor()));
                float factor = target / zoom;
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                fixTranslation();
                return true;
            }
        });
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    /**
     * Scales the drawable to fit the view and centres it; needs both the drawable and a laid-out
     * view, so it runs again from onSizeChanged.
     */
    private void fitImage() {
        Drawable d = getDrawable();
        if (matrix == null || d == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float dw = d.getIntrinsicWidth();
        float dh = d.getIntrinsicHeight();
        fitScale = Math.min(getWidth() / dw, getHeight() / dh);
        matrix.setScale(fitScale, fitScale);
        matrix.postTranslate((getWidth() - dw * fitScale) / 2.0F, (getHeight() - dh * fitScale) / 2.0F);
        setImageMatrix(matrix);
    }

    /**
     * Centres the image along an axis where it is smaller than the view, and otherwise keeps its
     * edges from moving inside the view.
     */
    private void fixTranslation() {
        Drawable d = getDrawable();
        if (d == null) {
            return;
        }
        matrix.getValues(values);
        float zoom = values[Matrix.MSCALE_X];
        float dx = fixAxis(values[Matrix.MTRANS_X], getWidth(), d.getIntrinsicWidth() * zoom);
        float dy = fixAxis(values[Matrix.MTRANS_Y], getHeight(), d.getIntrinsicHeight() * zoom);
        matrix.postTranslate(dx, dy);
    }

    private static float fixAxis(float trans, float viewSize, float contentSize) {
        if (contentSize <= viewSize) {
            return (viewSize - contentSize) / 2.0F - trans;
        }
        if (trans > 0) {
            return -trans;
        }
        if (trans < viewSize - contentSize) {
            return viewSize - contentSize - trans;
        }
        return 0;
    }

    /**
     * Mean position of the fingers that stay down; a finger going up is left out.
     */
    private static void focus(MotionEvent event, PointF out) {
        int skip = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        float sumX = 0, sumY = 0;
        int count = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != skip) {
                sumX += event.getX(i);
                sumY += event.getY(i);
                count++;
            }
        }
        out.set(sumX / count, sumY / count);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        PointF current = new PointF();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // A change in the number of fingers moves the focus, which must not count as a drag.
                focus(event, last);
                break;
            case MotionEvent.ACTION_MOVE:
                focus(event, current);
                matrix.postTranslate(current.x - last.x, current.y - last.y);
                fixTranslation();
                last.set(current);
                break;
        }
        setImageMatrix(matrix);
        invalidate();
        return true;
    }

    /**
     * The matrix scale: view pixels per bitmap pixel.
     */
    public float getCurrentZoom() {
        matrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /**
     * Where the bitmap's top-left corner lies in the view.
     */
    public PointF getTransForm() {
        matrix.getValues(values);
        return new PointF(values[Matrix.MTRANS_X], values[Matrix.MTRANS_Y]);
    }
}
