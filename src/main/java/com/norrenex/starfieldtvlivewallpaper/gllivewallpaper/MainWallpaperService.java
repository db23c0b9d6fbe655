package com.norrenex.starfieldtvlivewallpaper.gllivewallpaper;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import com.norrenex.starfieldtvlivewallpaper.mainrender.MainWallpaperRenderer;

/**
 * Live wallpaper service. Its engine draws through MainWallpaperRenderer on a GLES 2 surface view
 * that renders into the engine's own surface.
 */
public class MainWallpaperService extends WallpaperService
{
    @Override
    public Engine onCreateEngine()
    {
        return new GLEngine();
    }

    class GLEngine extends Engine
    {
        private WallpaperGLSurfaceView mGlSurfaceView;
        private MainWallpaperRenderer  mRenderer;
        private boolean                m_bVisible = false;

        private final Handler  mHandler = new Handler(Looper.getMainLooper());
        // Frames are requested one at a time, each GetEconomyDelay() ms after the last.
        private final Runnable mDrawRunnable = new Runnable()
        {
            public void run()
            {
                if (m_bVisible)
                {
                    mGlSurfaceView.requestRender();
                    mHandler.postDelayed(this, mRenderer.GetEconomyDelay());
                }
            }
        };

        /**
         * GLSurfaceView drawing into the engine's surface instead of a window of its own.
         */
        class WallpaperGLSurfaceView extends GLSurfaceView
        {
            WallpaperGLSurfaceView(Context context)
            {
                super(context);
            }

            @Override
            public SurfaceHolder getHolder()
            {
                return getSurfaceHolder();
            }

            // Stops the GL thread, as a detached window would.
            public void onDestroy()
            {
                super.onDetachedFromWindow();
            }
        }

        @Override
        public void onCreate(SurfaceHolder surfaceHolder)
        {
            super.onCreate(surfaceHolder);

            mGlSurfaceView = new WallpaperGLSurfaceView(MainWallpaperService.this);
            mGlSurfaceView.setEGLContextClientVersion(2);
            // The renderer loads its shaders and texture only once, so the context must survive a pause.
            mGlSurfaceView.setPreserveEGLContextOnPause(true);

            mRenderer = new MainWallpaperRenderer(MainWallpaperService.this);
            mRenderer.EnablePreviewMode(isPreview());

            mGlSurfaceView.setRenderer(mRenderer);
            mGlSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        }

        @Override
        public void onVisibilityChanged(boolean visible)
        {
            super.onVisibilityChanged(visible);

            mHandler.removeCallbacks(mDrawRunnable);
            m_bVisible = visible;
            if (visible)
            {
                mGlSurfaceView.onResume();
                mRenderer.onResume();
                mHandler.post(mDrawRunnable);
            }
            else
            {
                mGlSurfaceView.onPause();
                mRenderer.onPaused();
            }
        }

        @Override
        public void onDestroy()
        {
            m_bVisible = false;
            mHandler.removeCallbacks(mDrawRunnable);

            mRenderer.Shutdown();
            mRenderer.onDestroy();
            mGlSurfaceView.onDestroy();

            super.onDestroy();
        }
    }
}
