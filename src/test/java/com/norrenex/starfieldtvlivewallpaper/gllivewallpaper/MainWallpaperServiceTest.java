/*
 * Checks that the wallpaper engine passes the preview flag to its renderer, paces frame requests
 * on the main looper while visible, stops them while hidden and shuts the renderer down on
 * destroy. Engines are built by hand. The service creates one, and a system-side wrapper object is
 * allocated without its constructor and given the preview flag. The engine is then created on its
 * own surface holder. Renderer state is read from private fields by reflection, because the tests
 * check flags that have no accessors.
 */
package com.norrenex.starfieldtvlivewallpaper.gllivewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;

import com.norrenex.starfieldtvlivewallpaper.mainrender.MainWallpaperRenderer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainWallpaperServiceTest
{
    /**
     * getDeclaredField sees only the fields declared on type itself, not inherited ones, so
     * callers must name the declaring class.
     */
    private static Object get(Object object, Class<?> type, String name) throws Exception
    {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }

    private static void set(Object object, Class<?> type, String name, Object value) throws Exception
    {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(object, value);
    }

    // Attaches the engine as the system would, so that isPreview() answers
    private static WallpaperService.Engine createEngine(boolean preview) throws Exception
    {
        MainWallpaperService service = Robolectric.buildService(MainWallpaperService.class).create().get();
        WallpaperService.Engine engine = service.onCreateEngine();
        // sun.misc.Unsafe.allocateInstance makes the wrapper without running its constructor. Only
        // mIsPreview is filled in, and the wrapper is then placed where isPreview looks for it, in
        // the engine's mIWallpaperEngine.
        Field unsafeField = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        unsafeField.setAccessible(true);
        Class<?> wrapperClass = Class.forName("android.service.wallpaper.WallpaperService$IWallpaperEngineWrapper");
        Object wrapper = unsafeField.getType().getMethod("allocateInstance", Class.class).invoke(unsafeField.get(null), wrapperClass);
        set(wrapper, wrapperClass, "mIsPreview", preview);
        set(engine, WallpaperService.Engine.class, "mIWallpaperEngine", wrapper);
        // onCreate runs only after the wrapper is in place, so the preview flag can already be
        // read during creation.
        engine.onCreate(engine.getSurfaceHolder());
        return engine;
    }

    private static MainWallpaperRenderer renderer(WallpaperService.Engine engine) throws Exception
    {
        // mRenderer is declared on the concrete engine subclass, so the engine's runtime class is
        // searched rather than WallpaperService.Engine.
        return (MainWallpaperRenderer) get(engine, engine.getClass(), "mRenderer");
    }

    private static boolean rendererFlag(WallpaperService.Engine engine, String name) throws Exception
    {
        return (boolean) get(renderer(engine), MainWallpaperRenderer.class, name);
    }

    @Test
    public void engineDrawsPacedFramesWhileVisibleAndShutsDown() throws Exception
    {
        WallpaperService.Engine engine = createEngine(false);
        assertFalse(rendererFlag(engine, "m_bPreviewMode"));
        Looper looper = Looper.getMainLooper();

        engine.onVisibilityChanged(true);
        assertTrue("renderer resumed", rendererFlag(engine, "m_bVisible"));
        // The economy delay is the interval each queued frame request is expected to wait.
        long delay = renderer(engine).GetEconomyDelay();
        for (int frame = 0; frame < 3; frame++)
        {
            // Frame 0 idles for zero time, which runs the request posted on becoming visible.
            // Later rounds advance the clock by exactly one delay. Each time, the next queued task
            // must lie one delay after now: with a 50 ms delay at uptime 1000, it is expected at
            // 1050.
            shadowOf(looper).idleFor(Duration.ofMillis(frame == 0 ? 0 : delay));
            assertEquals("next frame request paced", SystemClock.uptimeMillis() + delay,
                    shadowOf(looper).getNextScheduledTaskTime().toMillis());
        }

        engine.onVisibilityChanged(false);
        assertFalse("renderer paused", rendererFlag(engine, "m_bVisible"));
        // A whole second is idled so that any request still queued from the visible phase runs.
        // Duration.ZERO from getNextScheduledTaskTime then means the queue is empty.
        shadowOf(looper).idleFor(Duration.ofSeconds(1));
        assertEquals("no requests while hidden", Duration.ZERO, shadowOf(looper).getNextScheduledTaskTime());

        engine.onDestroy();
        assertTrue(rendererFlag(engine, "m_bShutdown"));
        assertTrue(rendererFlag(engine, "m_bDestroyed"));
    }

    @Test
    public void previewEngineRendersInPreviewMode() throws Exception
    {
        assertTrue(rendererFlag(createEngine(true), "m_bPreviewMode"));
    }
}
