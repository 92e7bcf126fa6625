/*
 * Transparent overlay over the eraser's image that draws the cursor where EraserFragment puts it:
 * the finger is at (cursorX, cursorY) and the point that acts lies offsetY pixels above it, so a
 * small pointer marks the finger and a line joins it to the tool. setMode picks the tool drawn:
 * 0 nothing (zoom and pan), 1 the brush circle of cursorRadius (erase and restore), 2 a cross-hair
 * on the seed of the colour fill (auto), 3 the lasso's outline in path, already shifted up by
 * offsetY, with a small circle at its end.
 */
package com.talvabex.cpbackgroundchanger.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class BrushView extends View {
    public float cursorX;
    public float cursorY;
    public float cursorRadius;
    public int offsetY;
    public final Path path = new Path();
    private int mode = 1;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BrushView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3.0F);
        paint.setColor(Color.RED);
        pointerPaint.setStyle(Paint.Style.FILL);
        pointerPaint.setColor(Color.RED);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mode == 0) {
            return;
        }
        float toolY = cursorY - offsetY;
        canvas.drawCircle(cursorX, cursorY, 10.0F, pointerPaint);
        canvas.drawLine(cursorX, cursorY, cursorX, toolY, paint);
        if (mode == 1) {
            canvas.drawCircle(cursorX, toolY, cursorRadius, paint);
        } else if (mode == 2) {
            canvas.drawLine(cursorX - 30.0F, toolY, cursorX + 30.0F, toolY, paint);
            canvas.drawLine(cursorX, toolY - 30.0F, cursorX, toolY + 30.0F, paint);
            canvas.drawCircle(cursorX, toolY, 15.0F, paint);
        } else if (mode == 3) {
            canvas.drawPath(path, paint);
            canvas.drawCircle(cursorX, toolY, 10.0F, paint);
        }
    }
}
