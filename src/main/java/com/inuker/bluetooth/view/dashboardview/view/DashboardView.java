/*
 * Draws a grey 270-degree track and, over it, a coloured arc whose sweep is percent's share of
 * MAX, with the number itself written in the centre; setPercent stores the value and invalidates
 * so onDraw runs again.
 */
package com.inuker.bluetooth.view.dashboardview.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A dial that shows the value given to setPercent (the rpm) as an arc over 0 to MAX, with the
 * value in its middle.
 */
public class DashboardView extends View {
    /**
     * Full scale: a value of MAX or more fills the whole 270 degrees.
     */
    private static final int MAX = 200;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int percent;

    public DashboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setPercent(int percent) {
        this.percent = percent;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The ring is a twelfth of the width thick. The oval is inset by that much so the stroke,
        // which is centred on the oval's edge, stays inside the view.
        float stroke = getWidth() / 12f;
        oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.LTGRAY);
        // The arc starts at 135 degrees (lower left) and sweeps 270 clockwise, leaving the bottom
        // quarter open.
        canvas.drawArc(oval, 135, 270, false, paint);
        paint.setColor(Color.rgb(0, 150, 136));
        // The value is clamped to 0..MAX before scaling. For example, 60 gives 270 * 60 / 200 = 81
        // degrees, -5 gives 0, and 250 gives the full 270.
        canvas.drawArc(oval, 135, 270f * Math.max(0, Math.min(percent, MAX)) / MAX, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.DKGRAY);
        paint.setTextSize(getHeight() / 5f);
        // The text shows percent unclamped. A third of the text size is added to the baseline so
        // the digits sit roughly centred vertically.
        canvas.drawText(String.valueOf(percent), getWidth() / 2f, getHeight() / 2f + paint.getTextSize() / 3, paint);
    }
}
