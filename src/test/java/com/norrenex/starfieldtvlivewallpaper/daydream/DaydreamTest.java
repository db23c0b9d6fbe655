/*
 * Checks the daydream service and its preview activity under Robolectric, with GL calls recorded
 * by FakeGLES20 instead of run. The service test stores a lock-screen image while the device is
 * unlocked. It gives the dream an activity's window, reads the renderer out of the GL view by
 * reflection, and drives frames to see star draws appear while dreaming and stop afterwards. The
 * preview test checks that the activity hides its action bar and finishes on a tap.
 */
package com.norrenex.starfieldtvlivewallpaper.daydream;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.net.Uri;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.service.dreams.DreamService;

import androidx.preference.PreferenceManager;

import com.norrenex.starfieldtvlivewallpaper.FakeGLES20;
import com.norrenex.starfieldtvlivewallpaper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FakeGLES20.class)
public class DaydreamTest
{
    /**
     * Reports whether any draw recorded since the last clear used GL_TRIANGLES, the mode the star
     * draws use.
     */
    private static boolean drewStars()
    {
        for (FakeGLES20.Draw draw : FakeGLES20.draws)
            if (draw.mode == GLES20.GL_TRIANGLES)
                return true;
        return false;
    }

    @Test
    public void dreamShowsTheLiveStarfieldAndStopsCleanly() throws Exception
    {
        // Recorded draws are static and shared between tests, so they are cleared first and
        // drewStars sees only this dream's frames.
        FakeGLES20.reset();
        // Unlocked with a lock screen image: outside daydream mode this shows the static image
        Context context = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("key_sstore_use_lockscreen_scheme", true)
                .putString("key_sstore_lockscreen_image_scheme", Uri.fromFile(new File("src/main/res/drawable/splash.png").getAbsoluteFile()).toString())
                .commit();
        // Leaving restricted input mode off makes the keyguard report unlocked, the case where the
        // static image would otherwise be shown.
        Shadows.shadowOf((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(false);

        WaveDaydreamService dream = Robolectric.buildService(WaveDaydreamService.class).create().get();
        // The host gives a dream its window
        Field window = DreamService.class.getDeclaredField("mWindow");
        window.setAccessible(true);
        window.set(dream, Robolectric.buildActivity(Activity.class).setup().get().getWindow());
        dream.onAttachedToWindow();

        DaydreamGLSurfaceView view = dream.findViewById(R.id.gl_daydream_view);
        assertNotNull(view);
        // GLSurfaceView keeps its renderer in a private field, so it is read by reflection and
        // frames are driven on it directly.
        Field rendererField = GLSurfaceView.class.getDeclaredField("mRenderer");
        rendererField.setAccessible(true);
        GLSurfaceView.Renderer renderer = (GLSurfaceView.Renderer) rendererField.get(view);

        dream.onDreamingStarted();
        FakeGLES20.drive(renderer, 20);
        assertTrue("live stars in daydream mode", drewStars());

        dream.onDreamingStopped();
        // Draws from the dreaming phase are dropped, so only frames after the stop are checked.
        FakeGLES20.draws.clear();
        FakeGLES20.frames(renderer, 2);
        assertFalse("renderer shut down", drewStars());
        dream.onDetachedFromWindow();
    }

    @Test
    public void previewFillsTheWindowAndClosesOnTap()
    {
        DaydreamPreview preview = Robolectric.buildActivity(DaydreamPreview.class).setup().get();
        assertFalse(preview.getSupportActionBar().isShowing());

        // A click on the GL view alone must be enough to finish the preview.
        preview.findViewById(R.id.gl_daydream_view).performClick();

        assertTrue(preview.isFinishing());
    }
}
