/*
 * Checks TickSeekBar's tick drawing. The bar is laid out at 500 × 100 with 25 px side padding, and
 * each drawLine call is captured as text. Main ticks are 20 px long and 3 px wide, with two small
 * ticks 10 px long and 1 px wide in each gap. Every expected position follows from the padded
 * track.
 */
package com.norrenex.starfieldtvlivewallpaper.prefs;

import static org.junit.Assert.assertEquals;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.ContextThemeWrapper;
import android.view.View;

import com.norrenex.starfieldtvlivewallpaper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TickSeekBarTest
{
    /** Records each line as "x0,y0-x1,y1 w=stroke". */
    private static class LineCanvas extends Canvas
    {
        final List<String> lines = new ArrayList<>();

        @Override
        public void drawLine(float x0, float y0, float x1, float y1, Paint paint)
        {
            lines.add(x0 + "," + y0 + "-" + x1 + "," + y1 + " w=" + paint.getStrokeWidth());
        }
    }

    private List<String> draw(int mainTicks)
    {
        TickSeekBar bar = new TickSeekBar(new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
                R.style.Theme_StarfieldTVLiveWallpaper));
        bar.setPadding(25, 0, 25, 0);
        bar.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 500, 100);
        // Going by the expected lines, the arguments are: main tick count, main length 20, main
        // stroke 3, colour, two small ticks per gap, small length 10, small stroke 1.
        bar.setTickParams(mainTicks, 20f, 3f, Color.RED, 2, 10f, 1f);
        LineCanvas canvas = new LineCanvas();
        bar.draw(canvas);
        return canvas.lines;
    }

    private static String main(float x)
    {
        // A main tick is centred on y = 50 and runs from 40 to 60.
        return x + ",40.0-" + x + ",60.0 w=3.0";
    }

    private static String small(float x)
    {
        return x + ",45.0-" + x + ",55.0 w=1.0";
    }

    @Test
    public void drawsMainTicksAcrossPaddedTrackWithSmallTicksBetween()
    {
        // The track runs from 25 to 475, which is 450 px. Five main ticks leave four gaps of
        // 112.5, and two small ticks split each gap into thirds of 37.5: 25, 62.5, 100, 137.5 and
        // so on.
        assertEquals(Arrays.asList(
                main(25f), small(62.5f), small(100f),
                main(137.5f), small(175f), small(212.5f),
                main(250f), small(287.5f), small(325f),
                main(362.5f), small(400f), small(437.5f),
                main(475f)), draw(5));
    }

    @Test
    public void fewerThanTwoMainTicksDrawNoTick()
    {
        // A single main tick leaves no gap to span, so nothing is drawn.
        assertEquals(Arrays.asList(), draw(1));
    }
}
