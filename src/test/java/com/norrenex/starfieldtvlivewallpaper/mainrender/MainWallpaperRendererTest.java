/*
 * Exercises the wallpaper renderer without a device. FakeGLES20 records each draw with its mode,
 * vertex count, attributes and uniforms, and the tests read their settings back out of those
 * records. Each test commits values to the default shared preferences and builds a fresh renderer
 * through drawFrames. It then inspects either the last star draw or the draws that carry a marker
 * uniform: u_Opacity for the background or lock-screen image, u_Alpha for the fader. Every star
 * has six vertices, so star n starts at vertex 6n.
 */
package com.norrenex.starfieldtvlivewallpaper.mainrender;

import static com.norrenex.starfieldtvlivewallpaper.FakeGLES20.drawsUsing;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.opengl.GLES20;

import androidx.preference.PreferenceManager;

import com.norrenex.starfieldtvlivewallpaper.FakeGLES20;
import com.norrenex.starfieldtvlivewallpaper.FakeGLES20.Draw;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FakeGLES20.class)
public class MainWallpaperRendererTest
{
    // The placeholder splash image, 320 x 160
    private static final String IMAGE = Uri.fromFile(new File("src/main/res/drawable/splash.png").getAbsoluteFile()).toString();

    private Context context;
    private SharedPreferences prefs;

    @Before
    public void setUp()
    {
        // The recorded draws are static and kept across tests, so they are cleared before each
        // one.
        FakeGLES20.reset();
        context = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    private void setLocked(boolean locked)
    {
        Shadows.shadowOf((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(locked);
    }

    private MainWallpaperRenderer drawFrames(int frames)
    {
        // A new renderer is built on each call, so it reads the preferences committed just before.
        // onResume is called before any frame is driven.
        MainWallpaperRenderer renderer = new MainWallpaperRenderer(context);
        renderer.onResume();
        FakeGLES20.drive(renderer, frames);
        return renderer;
    }

    // Stars are the only triangle lists; the background and the fader are strips
    private static List<Draw> starDraws()
    {
        List<Draw> stars = new ArrayList<>();
        for (Draw draw : FakeGLES20.draws)
            if (draw.mode == GLES20.GL_TRIANGLES)
                stars.add(draw);
        return stars;
    }

    private static Draw lastStarDraw()
    {
        // The last star draw belongs to the newest frame, so it reflects the current settings and
        // the latest motion.
        return starDraws().get(starDraws().size() - 1);
    }

    // Star colour without its own brightness: rgb / alpha
    private static float[] starColor(Draw draw, int star)
    {
        // Vertex 6·star is the first of that star's six vertices. Alpha is component 3 of the
        // four-float a_Color, and dividing by it removes the brightness factor.
        int vertex = star * 6;
        float alpha = draw.attribute("a_Color", vertex, 4, 3);
        return new float[] { draw.attribute("a_Color", vertex, 4, 0) / alpha,
                draw.attribute("a_Color", vertex, 4, 1) / alpha, draw.attribute("a_Color", vertex, 4, 2) / alpha };
    }

    @Test
    public void drawsTheStarsWithTheStoredSettings()
    {
        // Count 2000, colour scheme 3, brightness 50, size 800 and trails 0 are expected back in
        // the draw exactly as written.
        prefs.edit().putInt("key_sstore_starfield_count_scheme", 2000).putString("key_sstore_starfield_colors_scheme", "3")
                .putInt("key_sstore_starfield_brightness_scheme", 50).putInt("key_sstore_starfield_size_scheme", 800)
                .putString("key_sstore_starfield_trails_scheme", "0").commit();

        drawFrames(3);

        assertTrue("star shaders loaded from raw", FakeGLES20.shaderSources.get(0).contains("a_Color2"));
        Draw stars = lastStarDraw();
        // 2000 stars × 6 vertices = 12000.
        assertEquals("2000 stars, 6 vertices each", 12000, stars.count);
        assertTrue("star texture bound", FakeGLES20.boundTextures.get(FakeGLES20.boundTextures.size() - 1) > 0);
        // Stepping by 97 samples stars across the whole field without checking all 2000.
        for (int star = 0; star < 2000; star += 97)
        {
            // Green (0.545, 1, 0.29) at half brightness
            assertArrayEquals(new float[] { 0.2725f, 0.5f, 0.145f }, starColor(stars, star), 0.001f);
            // The size setting is read in thousandths: 800 shows up as 0.8 in the x component of
            // a_Position.
            assertEquals("size 800", 0.8f, stars.attribute("a_Position", star * 6, 3, 0), 0.0001f);
            // With trails off, component 2 of a_Color2 must be exactly zero.
            assertEquals("no trails", 0.0f, stars.attribute("a_Color2", star * 6, 4, 2), 0.0f);
        }
    }

    @Test
    public void outOfRangeSettingsAreClamped()
    {
        // Each value lies outside its range: 9000 stars is above the ceiling, brightness 1 is
        // below its floor, and size 50 is below 200.
        prefs.edit().putInt("key_sstore_starfield_count_scheme", 9000).putInt("key_sstore_starfield_brightness_scheme", 1)
                .putInt("key_sstore_starfield_size_scheme", 50).commit();

        drawFrames(3);

        Draw stars = lastStarDraw();
        // 9000 is clamped to 4000 stars, and 4000 × 6 = 24000 vertices.
        assertEquals("at most 4000 stars", 24000, stars.count);
        // Brightness 1 is raised to 15 %, so every channel of the white star reads 0.15.
        assertArrayEquals("white at 15 %", new float[] { 0.15f, 0.15f, 0.15f }, starColor(stars, 5), 0.001f);
        assertEquals("size at least 200", 0.2f, stars.attribute("a_Position", 0, 3, 0), 0.0001f);

        prefs.edit().putInt("key_sstore_starfield_count_scheme", 10).commit();
        drawFrames(3);
        // 10 is raised to 100 stars, and 100 × 6 = 600 vertices.
        assertEquals("at least 100 stars", 600, lastStarDraw().count);
    }

    @Test
    public void rotationTurnsTheViewOnlyWhenEnabled()
    {
        MainWallpaperRenderer renderer = drawFrames(3);
        // The u_MVPMatrix of two consecutive frames is compared. With rotation on they must
        // differ; with it off they must match exactly.
        float[] before = lastStarDraw().uniforms.get("u_MVPMatrix");
        FakeGLES20.frames(renderer, 1);
        assertFalse("default rotation turns the view", java.util.Arrays.equals(before, lastStarDraw().uniforms.get("u_MVPMatrix")));

        prefs.edit().putBoolean("key_sstore_starfield_rotation_enabled", false).commit();
        renderer = drawFrames(3);
        before = lastStarDraw().uniforms.get("u_MVPMatrix");
        FakeGLES20.frames(renderer, 1);
        assertArrayEquals("rotation off", before, lastStarDraw().uniforms.get("u_MVPMatrix"), 0.0f);
    }

    @Test
    public void fasterSpeedMovesStarsFurtherEachFrame()
    {
        // Speed 10 must move the median star more than twice as far per frame as speed 1.
        assertTrue(medianStarStep(10) > 2 * medianStarStep(1));
    }

    /** The median, because a star that respawns in the frame jumps anywhere. */
    private float medianStarStep(int speed)
    {
        prefs.edit().putInt("key_sstore_starfield_speed_scheme", speed).commit();
        MainWallpaperRenderer renderer = drawFrames(3);
        // Holds y and z, components 1 and 2 of a_Position, for the first 100 stars, packed in
        // pairs.
        float[] before = new float[200];
        for (int star = 0; star < 100; star++)
        {
            before[star * 2] = lastStarDraw().attribute("a_Position", star * 6, 3, 1);
            before[star * 2 + 1] = lastStarDraw().attribute("a_Position", star * 6, 3, 2);
        }
        FakeGLES20.frames(renderer, 1);
        float[] steps = new float[100];
        for (int star = 0; star < 100; star++)
            steps[star] = (float) Math.hypot(lastStarDraw().attribute("a_Position", star * 6, 3, 1) - before[star * 2],
                    lastStarDraw().attribute("a_Position", star * 6, 3, 2) - before[star * 2 + 1]);
        Arrays.sort(steps);
        // After sorting, index 50 of 100 is the median step.
        return steps[50];
    }

    @Test
    public void combinedColourModesColourEachStarByItsSlot()
    {
        // Setting 9: the star's slot picks a colour of the table, slot 1 red, slot 2 yellow
        prefs.edit().putString("key_sstore_starfield_colors_scheme", "9").commit();
        drawFrames(3);
        // Star 1 should show the red entry and star 2 the yellow one, read without their
        // brightness.
        assertArrayEquals(new float[] { 0.996f, 0.125f, 0.251f }, starColor(lastStarDraw(), 1), 0.001f);
        assertArrayEquals(new float[] { 1.0f, 0.8745f, 0.0f }, starColor(lastStarDraw(), 2), 0.001f);

        // Setting 10: pale colours, slot 0 pale blue
        prefs.edit().putString("key_sstore_starfield_colors_scheme", "10").commit();
        drawFrames(3);
        assertArrayEquals(new float[] { 0.694f, 0.753f, 0.875f }, starColor(lastStarDraw(), 0), 0.001f);
    }

    @Test
    public void dynamicColoursChangeAfterTheInterval()
    {
        // Scheme 107 with a 1 s interval uses one colour for every star, and that colour must
        // change within 110 further frames.
        prefs.edit().putString("key_sstore_starfield_colors_scheme", "107").putInt("key_sstore_starfield_dynamic_interval_scheme", 1).commit();
        MainWallpaperRenderer renderer = drawFrames(3);
        float[] first = starColor(lastStarDraw(), 0);
        // Star 1234, far from star 0, must share its colour exactly.
        assertArrayEquals("one colour for all stars", first, starColor(lastStarDraw(), 1234), 0.001f);

        // The pre-run used 100 steps of 0.01, the interval 1 s and the blend another 1.0
        FakeGLES20.frames(renderer, 110);
        float[] later = starColor(lastStarDraw(), 0);
        assertFalse("colour changed", java.util.Arrays.equals(first, later));
        // After the change, all stars must still share a single colour.
        assertArrayEquals(later, starColor(lastStarDraw(), 1234), 0.001f);
    }

    @Test
    public void backgroundImageIsDrawnBehindTheStarsCropped()
    {
        // The changed flag is set, and the renderer must clear it once it has taken the new image.
        prefs.edit().putBoolean("key_sstore_use_background_scheme", true).putString("key_sstore_background_image_scheme", IMAGE)
                .putBoolean("key_sstore_background_changed_scheme", true).commit();

        drawFrames(3);

        assertTrue("background drawn first", FakeGLES20.draws.get(0).uniforms.containsKey("u_Opacity"));
        Draw background = FakeGLES20.draws.get(0);
        assertEquals(GLES20.GL_TRIANGLE_STRIP, background.mode);
        // A 2:1 image on a 1080 x 1920 screen keeps its middle 0.28 of the width
        assertEquals((1.0f - 0.5625f / 2.0f) / 2.0f, background.attribute("a_TexCoordinate", 0, 2, 0), 0.001f);
        // The top edge stays at v = 0, so the full height of the image is kept.
        assertEquals(0.0f, background.attribute("a_TexCoordinate", 0, 2, 1), 0.001f);
        assertFalse("changed flag cleared", prefs.getBoolean("key_sstore_background_changed_scheme", true));
    }

    @Test
    public void unreadableBackgroundImageDrawsOnlyTheStars()
    {
        prefs.edit().putBoolean("key_sstore_use_background_scheme", true)
                .putString("key_sstore_background_image_scheme", "file:///no/such/image.png").commit();

        drawFrames(3);

        // With no u_Opacity draw, no image quad was drawn; the stars must still be drawn.
        assertTrue(drawsUsing("u_Opacity").isEmpty());
        assertFalse(starDraws().isEmpty());
    }

    @Test
    public void lockScreenImageFadesInWhenUnlocked()
    {
        prefs.edit().putBoolean("key_sstore_use_lockscreen_scheme", true).putString("key_sstore_lockscreen_image_scheme", IMAGE).commit();
        // While locked for 30 frames, only the live stars are expected.
        setLocked(true);
        MainWallpaperRenderer renderer = drawFrames(30);
        assertTrue("locked: live stars", drawsUsing("u_Opacity").isEmpty());
        assertFalse(starDraws().isEmpty());

        setLocked(false);
        List<Float> opacities = new ArrayList<>();
        // Each frame's draws are cleared and the image opacities collected. The loop ends once 1.0
        // appears or after 20 frames.
        for (int frame = 0; frame < 20 && !opacities.contains(1.0f); frame++)
        {
            FakeGLES20.draws.clear();
            FakeGLES20.frames(renderer, 1);
            for (Draw draw : drawsUsing("u_Opacity"))
                opacities.add(draw.uniforms.get("u_Opacity")[0]);
        }
        // The fade rises in steps of 0.2 per frame, from 0 to 1 over six frames.
        assertEquals(List.of(0.0f, 0.2f, 0.4f, 0.6f, 0.8f, 1.0f), opacities);
        // The last frame, at full opacity, must contain no star draw.
        assertTrue("static image alone once faded in", starDraws().isEmpty());
    }

    @Test
    public void faderClearsFromBlackAfterEachSurfaceChange()
    {
        MainWallpaperRenderer renderer = drawFrames(3);
        List<Float> alphas = new ArrayList<>();
        // Only fader draws carry u_Alpha, so the first value collected is the fader's opening
        // alpha.
        for (Draw draw : drawsUsing("u_Alpha"))
            alphas.add(draw.uniforms.get("u_Alpha")[0]);
        assertTrue("starts near black", alphas.get(0) > 0.95f);

        // After 60 more frames, one new frame on its own must contain no fader draw.
        FakeGLES20.frames(renderer, 60);
        FakeGLES20.draws.clear();
        FakeGLES20.frames(renderer, 1);
        assertTrue("clear after about a second", drawsUsing("u_Alpha").isEmpty());

        // The resize is passed a null GL object and must restart the fade from near black.
        renderer.onSurfaceChanged(null, 1920, 1080);
        FakeGLES20.frames(renderer, 1);
        assertTrue("black again", drawsUsing("u_Alpha").get(0).uniforms.get("u_Alpha")[0] > 0.95f);
    }

    @Test
    public void shutdownStopsDrawing()
    {
        MainWallpaperRenderer renderer = drawFrames(3);
        // After Shutdown, neither further frames nor a surface change may produce any draw.
        renderer.Shutdown();
        FakeGLES20.draws.clear();
        FakeGLES20.frames(renderer, 2);
        renderer.onSurfaceChanged(null, 100, 100);
        FakeGLES20.frames(renderer, 2);
        assertTrue(FakeGLES20.draws.isEmpty());
    }
}
