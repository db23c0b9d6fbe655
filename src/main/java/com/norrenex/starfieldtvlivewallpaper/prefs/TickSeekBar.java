/*
 * Seek bar that draws evenly spaced major tick lines across its padded track, with optional
 * fainter minor ticks between each pair, and then draws the standard bar over them. No ticks
 * appear until setTickParams supplies at least two major ticks and a positive height.
 */
package com.norrenex.starfieldtvlivewallpaper.prefs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

public class TickSeekBar extends androidx.appcompat.widget.AppCompatSeekBar {

    private final Paint tickPaint;
    private final Paint smallTickPaint;
    private float dividerHeight = 0;
    private float smallDividerHeight = 0;
    private int dividerCount = 0;
    private int smallDividerCount = 0;

    public TickSeekBar(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        tickPaint.setColor(Color.GRAY);

        smallTickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        smallTickPaint.setColor(Color.GRAY);
    }

    public TickSeekBar(Context context)
    {
        this(context, null);
    }

    public TickSeekBar(Context context, AttributeSet attrs)
    {
        // Passing the AppCompat seekBarStyle attribute gives the bar the standard themed
        // appearance when it is inflated from XML.
        this(context, attrs, androidx.appcompat.R.attr.seekBarStyle);
    }

    public void setTickParams(
            int dividerCount,
            float dividerHeight,
            float dividerStroke,
            int dividerColor,
            int smallDividerCount,
            float smallDividerHeight,
            float smallDividerStroke)
    {
        this.dividerCount = dividerCount;
        this.dividerHeight = dividerHeight;
        this.smallDividerCount = smallDividerCount;
        this.smallDividerHeight = smallDividerHeight;

        tickPaint.setColor(dividerColor);
        // Non-positive strokes fall back to 4 px for major ticks and 2 px for minor ones.
        tickPaint.setStrokeWidth((dividerStroke > 0) ? dividerStroke : 4.0f);

        smallTickPaint.setColor(dividerColor);
        // Must follow setColor, which replaces the alpha. This makes minor ticks 170/255 opaque in
        // the divider color.
        smallTickPaint.setAlpha(170);
        smallTickPaint.setStrokeWidth((smallDividerStroke > 0) ? smallDividerStroke : 2.0f);

        invalidate(); // Перерисовать
    }

    @Override
    protected synchronized void onDraw(Canvas canvas)
    {
        // At least two ticks are required because the spacing divides by dividerCount - 1.
        if( dividerCount >= 2 && dividerHeight > 0.0f )
        {
            // Example: width 500 with 25 px padding on each side and 5 ticks gives 450 / 4 = 112.5
            // px, placing ticks at x = 25, 137.5, 250, 362.5 and 475.
            float dividerSpacing = (float) (getWidth() - getPaddingLeft() - getPaddingRight()) / (dividerCount - 1);
            float cy = getHeight() / 2.0f;

            float topY = cy - dividerHeight / 2.0f;
            float bottomY = cy + dividerHeight / 2.0f;
            float smallTopY = cy - smallDividerHeight / 2.0f;
            float smallBottomY = cy + smallDividerHeight / 2.0f;

            for (int i = 0; i < dividerCount; i++)
            {
                float x = getPaddingLeft() + i * dividerSpacing;

                // Основной делитель
                canvas.drawLine(x, topY, x, bottomY, tickPaint);

                // Рисуем тонкие делители между основными
                if (i < dividerCount - 1 && smallDividerCount > 0 && smallDividerHeight > 0.0f) {
                    // Example: 3 minor ticks in a 112.5 px gap give a step of 28.125, placed
                    // 28.125, 56.25 and 84.375 px past the major tick. The last major tick gets
                    // none.
                    float smallStep = dividerSpacing / (smallDividerCount + 1);
                    for (int j = 1; j <= smallDividerCount; j++) {
                        float smallX = x + j * smallStep;
                        canvas.drawLine(smallX, smallTopY, smallX, smallBottomY, smallTickPaint);
                    }
                }
            }
        }
        // Called after the ticks are drawn so the track, progress and thumb paint over them.
        super.onDraw(canvas);
    }
}
