// Stand-in for the chart library (not served by any registry): a plain renderer with the members the app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

/**
 * Keeps its data and draws each data set as a plain line in its colour, scaled to the view, with the
 * x axis' labels from its formatter, spread evenly from the first to the last x. Data without an
 * entry draws nothing.
 */
public class LineChart extends View {
    private final XAxis _XAxis = new XAxis();
    private final YAxis _AxisLeft = new YAxis();
    private final YAxis _AxisRight = new YAxis();
    private final Legend _Legend = new Legend();
    private Description _Description;
    private MarkerView _Marker;
    private LineData _Data;
    private int _GridBackgroundColor = Color.WHITE;

    public LineChart(Context context) { super(context); }
    public LineChart(Context context, AttributeSet attrs) { super(context, attrs); }

    public XAxis getXAxis() { return _XAxis; }
    public YAxis getAxisLeft() { return _AxisLeft; }
    public YAxis getAxisRight() { return _AxisRight; }
    public Legend getLegend() { return _Legend; }
    public LineData getData() { return _Data; }

    public void setData(LineData data) { _Data = data; invalidate(); }
    public void setGridBackgroundColor(int color) { _GridBackgroundColor = color; }
    public void setDescription(Description description) { _Description = description; }
    public void setMarkerView(MarkerView marker) { _Marker = marker; }
    /**
     * Touch, drag, scale, pinch and zoom settings do nothing in this stub; in MPAndroidChart they
     * control gestures and the visible range.
     */
    public void setTouchEnabled(boolean enabled) { }
    public void setDragEnabled(boolean enabled) { }
    public void setScaleEnabled(boolean enabled) { }
    public void setPinchZoom(boolean enabled) { }
    public void zoom(float scaleX, float scaleY, float x, float y) { }
    public void setScaleMinima(float scaleX, float scaleY) { }
    /**
     * This only redraws; MPAndroidChart animates the x axis over the given milliseconds.
     */
    public void animateX(int durationMillis) { invalidate(); }

    /** The chart drawn at its current size. */
    public Bitmap getChartBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // This stub fills the whole view with the grid colour and draws only the lines and the x
        // labels. MPAndroidChart also draws the description, legend, y labels, axis lines and
        // grid, and shows the marker.
        canvas.drawColor(_GridBackgroundColor);
        if (_Data == null || _Data.getEntryCount() == 0) {
            return;
        }
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, minY = Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (LineDataSet set : _Data.getDataSets()) {
            for (Entry e : set.getValues()) {
                minX = Math.min(minX, e.getX());
                maxX = Math.max(maxX, e.getX());
                minY = Math.min(minY, e.getY());
                maxY = Math.max(maxY, e.getY());
            }
        }
        float width = getWidth(), height = getHeight();
        float spanX = maxX > minX ? maxX - minX : 1, spanY = maxY > minY ? maxY - minY : 1;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
        for (LineDataSet set : _Data.getDataSets()) {
            paint.setColor(set.getColor());
            paint.setPathEffect(set.getDash() == null ? null : new DashPathEffect(set.getDash(), 0));
            Path path = new Path();
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getValues().get(i);
                float x = (e.getX() - minX) / spanX * width;
                float y = height - (e.getY() - minY) / spanY * height;
                if (i == 0) path.moveTo(x, y); else path.lineTo(x, y);
            }
            canvas.drawPath(path, paint);
        }
        if (_XAxis.isDrawLabelsEnabled() && _XAxis.getValueFormatter() != null) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.BLACK);
            int count = Math.max(_XAxis.getLabelCount(), 2);
            for (int i = 0; i < count; i++) {
                float x = minX + (maxX - minX) * i / (count - 1);
                canvas.drawText(_XAxis.getValueFormatter().getFormattedValue(x, _XAxis), (x - minX) / spanX * width, height, paint);
            }
        }
    }
}
