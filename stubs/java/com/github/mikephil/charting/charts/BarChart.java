// Stand-in for MPAndroidChart 2.x (not served by any registry here): only the members this app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.util.List;

public class BarChart extends Chart<BarData> {

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only the bars and the x labels are drawn, whereas MPAndroidChart's BarChart also draws axes,
     * grid lines and a legend by default.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (mData == null) {
            return;
        }
        BarDataSet set = mData.getDataSet();
        List<String> labels = mData.getXVals();
        int n = Math.max(labels.size(), set.getYVals().size());
        float max = 0;
        for (BarEntry e : set.getYVals()) {
            max = Math.max(max, e.getVal());
        }
        if (n == 0) {
            return;
        }
        float slot = getWidth() / (float) n;
        float base = getHeight() - mPaint.getTextSize() * 2;
        for (int i = 0; i < set.getYVals().size(); i++) {
            BarEntry e = set.getYVals().get(i);
            float left = e.getXIndex() * slot;
            float top = max > 0 ? base - base * 0.9f * e.getVal() / max : base;
            mPaint.setColor(set.getColor(i));
            canvas.drawRect(left + slot * 0.1f, top, left + slot * 0.9f, base, mPaint);
        }
        mPaint.setColor(Color.BLACK);
        mPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < labels.size(); i++) {
            canvas.drawText(labels.get(i), i * slot + slot / 2, base + mPaint.getTextSize(), mPaint);
        }
    }
}
