/*
 * A GLSurfaceView that draws the wallpaper's MainWallpaperRenderer for the daydream screens
 * through an inner adapter that forwards GLSurfaceView callbacks. The adapter creates the renderer
 * on the GL thread at the first surface callback, marks it with EnableDayDream, and passes surface
 * and frame events to it. Frames are drawn only after the constructor has set rendererSet and a
 * renderer exists. Cleanup comes in two strengths: shutdownRender only calls Shutdown, while
 * detaching from the window also calls onDestroy.
 */
package com.norrenex.starfieldtvlivewallpaper.daydream;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import com.norrenex.starfieldtvlivewallpaper.mainrender.MainWallpaperRenderer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class DaydreamGLSurfaceView extends GLSurfaceView
{

    private final Context  context;
    /**
     * Kept as a field so the cleanup methods can reach the renderer it created.
     */
    private final TVRendererAdapter mRendererAdapter;

    /**
     * Becomes true only at the end of the constructor; onDrawFrame draws nothing while it is
     * false.
     */
    public boolean rendererSet = false;

    // *******************
    // onDetachedFromWindow
    // *******************

    @Override
    protected void onDetachedFromWindow()
    {
        // Detaching tears the renderer down fully, with Shutdown then onDestroy, before
        // super.onDetachedFromWindow stops the GL thread.
        if (mRendererAdapter != null)
        {
            // Clean-up code...
            if (mRendererAdapter.mRenderer != null)
            {
                mRendererAdapter.mRenderer.Shutdown();
                mRendererAdapter.mRenderer.onDestroy();
            }
        }

        super.onDetachedFromWindow();
    }
    
    
    /**
     * A lighter stop than detaching, since onDestroy is not called; WaveDaydreamService calls it
     * when dreaming stops, before pausing the view.
     */
    protected void shutdownRender()
    {
        if (mRendererAdapter != null)
        {
            // Clean-up code...
            if (mRendererAdapter.mRenderer != null)
            {
                mRendererAdapter.mRenderer.Shutdown();
            }
        }
    }

    // ***********************
    // TVRendererAdapter
    // ***********************

    private class TVRendererAdapter implements GLSurfaceView.Renderer
    {
        private final Context mContext;
        /**
         * Volatile because the GL thread writes it in setRenderer while the UI thread reads it
         * during cleanup.
         */
        private volatile MainWallpaperRenderer mRenderer = null;

        public TVRendererAdapter(final Context context)
        {
            mContext = context;
        }

        /**
         * Every renderer set through here is switched into daydream mode.
         */
        public void setRenderer(final MainWallpaperRenderer renderer)
        {
            mRenderer = renderer;
            mRenderer.EnableDayDream();
        }

        @Override
        public void onSurfaceCreated(final GL10 gl10, final EGLConfig eglConfig)
        {
            // Whichever surface callback comes first creates the renderer; later surface
            // recreations reuse the same instance.
            if (mRenderer == null)
            {
                setRenderer(new MainWallpaperRenderer(mContext));
            }
            mRenderer.onSurfaceCreated(gl10,eglConfig);
        }

        @Override
        public void onSurfaceChanged(final GL10 gl10, final int width, final int height)
        {
            if (mRenderer == null)
            {
                setRenderer(new MainWallpaperRenderer(mContext));
            }
            mRenderer.onSurfaceChanged(gl10,width,height);
        }

        @Override
        public void onDrawFrame(final GL10 gl10)
        {
            if (rendererSet && mRenderer != null)
            {
                mRenderer.onDrawFrame(gl10);
            }
        }
    }

    // ***********
    // Constructor
    // ***********

    public DaydreamGLSurfaceView(final Context context,final AttributeSet attrs)
    {
        super(context,attrs);

        this.context = context;

        mRendererAdapter = new TVRendererAdapter(context);
        // Requests an OpenGL ES 2.0 context; GLSurfaceView requires this call before setRenderer.
        setEGLContextClientVersion(2);
        // The renderer loads its shaders and texture only once, so the context must survive a pause.
        setPreserveEGLContextOnPause(true);
        setRenderer(mRendererAdapter);

        rendererSet = true;
    }
}
