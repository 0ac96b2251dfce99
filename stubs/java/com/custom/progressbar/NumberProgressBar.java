// Stand-in for the NumberProgressBar library: a thin bar with the percentage written where the filled part ends.
package com.custom.progressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class NumberProgressBar extends View {
    private static final int REACHED = 0xFF3498DB, UNREACHED = 0xFFCCCCCC;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private int progress;

    public NumberProgressBar(Context context) {
        this(context, null);
    }

    public NumberProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        paint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    /** Sets the progress in percent (clamped to 0..100). */
    public void f(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int textHeight = (int) Math.ceil(paint.descent() - paint.ascent());
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthSpec),
                resolveSize(textHeight + getPaddingTop() + getPaddingBottom(), heightSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        String text = progress + "%";
        float gap = 4 * density, half = density, textWidth = paint.measureText(text);
        float left = getPaddingLeft(), right = getWidth() - getPaddingRight();
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float end = left + Math.max(0, right - left - textWidth - 2 * gap) * progress / 100f;
        paint.setColor(REACHED);
        if (end > left)
            canvas.drawRect(left, y - half, end, y + half, paint);
        float textX = end > left ? end + gap : left;
        canvas.drawText(text, textX, y - (paint.descent() + paint.ascent()) / 2, paint);
        paint.setColor(UNREACHED);
        if (textX + textWidth + gap < right)
            canvas.drawRect(textX + textWidth + gap, y - half / 2, right, y + half / 2, paint);
    }
}
