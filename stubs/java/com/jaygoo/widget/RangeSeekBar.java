// Stand-in for com.jaygoo.widget.RangeSeekBar: a single-thumb stepped seek bar over a float range, on android.widget.SeekBar.
package com.jaygoo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import java.text.DecimalFormat;

public class RangeSeekBar extends android.widget.SeekBar {
    private static final int CONTINUOUS_UNITS = 100;
    private float min = 0f;
    private float max = 100f;
    private float value = 0f;
    private int steps = 0;
    private CharSequence[] tickMarkTextArray;
    private String indicatorTextDecimalFormat = "0.00";
    private String indicatorTextStringFormat = "%s";
    private OnRangeChangedListener listener;
    private final SeekBar leftSeekBar = new SeekBar(this);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        textPaint.setTextAlign(Paint.Align.CENTER);
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(android.widget.SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) value = min + (max - min) * progress / getMax();
                // Both values passed are the single thumb's value, whereas the library's range
                // mode has two thumbs that report separate left and right values.
                if (listener != null) listener.onRangeChanged(RangeSeekBar.this, value, value, fromUser);
                invalidate();
            }

            @Override
            public void onStartTrackingTouch(android.widget.SeekBar seekBar) {
                if (listener != null) listener.onStartTrackingTouch(RangeSeekBar.this, true);
            }

            @Override
            public void onStopTrackingTouch(android.widget.SeekBar seekBar) {
                if (listener != null) listener.onStopTrackingTouch(RangeSeekBar.this, true);
            }
        });
        applyValue();
    }

    public void setRange(float min, float max) {
        this.min = min;
        this.max = max;
        setProgress(value);
    }

    public void setProgress(float value) {
        this.value = Math.max(min, Math.min(max, value));
        applyValue();
    }

    public void setSteps(int steps) {
        this.steps = steps;
        applyValue();
    }

    public void setTickMarkTextArray(CharSequence[] tickMarkTextArray) {
        this.tickMarkTextArray = tickMarkTextArray;
        invalidate();
    }

    public String getIndicatorTextDecimalFormat() {
        return indicatorTextDecimalFormat;
    }

    public void setIndicatorTextDecimalFormat(String format) {
        indicatorTextDecimalFormat = format;
        invalidate();
    }

    public String getIndicatorTextStringFormat() {
        return indicatorTextStringFormat;
    }

    public void setIndicatorTextStringFormat(String format) {
        indicatorTextStringFormat = format;
        invalidate();
    }

    public void setOnRangeChangedListener(OnRangeChangedListener listener) {
        this.listener = listener;
    }

    public SeekBar getLeftSeekBar() {
        return leftSeekBar;
    }

    float getValue() {
        return value;
    }

    private void applyValue() {
        int units = steps > 0 ? steps : CONTINUOUS_UNITS;
        setMax(units);
        int progress = max > min ? Math.round((value - min) / (max - min) * units) : 0;
        if (steps > 0) value = min + (max - min) * progress / units;
        setProgress(progress);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int left = getPaddingLeft();
        int width = getWidth() - left - getPaddingRight();
        if (tickMarkTextArray != null && tickMarkTextArray.length > 0) {
            float y = getHeight() - textPaint.descent();
            for (int i = 0; i < tickMarkTextArray.length; i++) {
                float x = left + (tickMarkTextArray.length == 1 ? 0 : width * i / (float) (tickMarkTextArray.length - 1));
                canvas.drawText(tickMarkTextArray[i].toString(), x, y, textPaint);
            }
        }
        String number = new DecimalFormat(indicatorTextDecimalFormat).format(value);
        float thumbX = left + width * getProgress() / (float) getMax();
        canvas.drawText(String.format(indicatorTextStringFormat, number), thumbX, -textPaint.ascent(), textPaint);
    }
}
