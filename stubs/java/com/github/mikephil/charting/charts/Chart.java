// Stand-in for MPAndroidChart 2.x (not served by any registry here): only the members this app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.formatter.ValueFormatter;

public abstract class Chart<T extends ChartData<?>> extends ViewGroup {
    protected T mData;
    protected String mDescription = "";
    protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        mPaint.setTextSize(12 * getResources().getDisplayMetrics().density);
    }

    public void setData(T data) {
        mData = data;
        invalidate();
    }

    public T getData() {
        return mData;
    }

    /**
     * The description is stored but never drawn, whereas MPAndroidChart paints it on the chart.
     */
    public void setDescription(String description) {
        mDescription = description;
    }

    // No animation: the chart is simply redrawn.
    public void animateX(int durationMillis) {
        invalidate();
    }

    public void animateXY(int durationMillisX, int durationMillisY) {
        invalidate();
    }

    protected String format(float value) {
        ValueFormatter f = mData.getValueFormatter();
        return f != null ? f.getFormattedValue(value) : String.valueOf(value);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) { }
}
