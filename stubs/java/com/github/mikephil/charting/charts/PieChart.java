// Stand-in for MPAndroidChart 2.x (not served by any registry here): only the members this app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

public class PieChart extends Chart<PieData> {
    private boolean mUsePercent;

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUsePercentValues(boolean enabled) {
        mUsePercent = enabled;
    }

    // No hole or centre text is ever drawn, so these have nothing to change.
    public void setDrawHoleEnabled(boolean enabled) { }
    public void setDrawSlicesUnderHole(boolean enabled) { }
    public void setDrawCenterText(boolean enabled) { }

    /**
     * Only the slices and their values are drawn, whereas MPAndroidChart's PieChart also draws a
     * legend by default.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (mData == null) {
            return;
        }
        PieDataSet set = mData.getDataSet();
        float total = 0;
        for (Entry e : set.getYVals()) {
            total += e.getVal();
        }
        if (total <= 0) {
            return;
        }
        float r = Math.min(getWidth(), getHeight()) / 2f - 8;
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        RectF oval = new RectF(cx - r, cy - r, cx + r, cy + r);
        mPaint.setTextAlign(Paint.Align.CENTER);
        float angle = 270;
        for (int i = 0; i < set.getYVals().size(); i++) {
            float v = set.getYVals().get(i).getVal();
            float sweep = 360f * v / total;
            mPaint.setColor(set.getColor(i));
            canvas.drawArc(oval, angle, sweep, true, mPaint);
            double mid = Math.toRadians(angle + sweep / 2);
            mPaint.setColor(Color.BLACK);
            canvas.drawText(format(mUsePercent ? v / total * 100 : v),
                    cx + (float) Math.cos(mid) * r * 0.6f, cy + (float) Math.sin(mid) * r * 0.6f, mPaint);
            angle += sweep;
        }
    }
}
