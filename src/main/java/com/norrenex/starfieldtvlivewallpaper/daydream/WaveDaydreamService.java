/*
 * Runs the starfield view as a non-interactive full-screen screensaver. The view is looked up when
 * the window is attached, resumed when dreaming starts, and paused when dreaming stops or the
 * window detaches. m_bIsDreaming records that onResume ran, so each pause matches one resume.
 */
package com.norrenex.starfieldtvlivewallpaper.daydream;

import android.service.dreams.DreamService;

import com.norrenex.starfieldtvlivewallpaper.R;

public class WaveDaydreamService extends DreamService
{
    private DaydreamGLSurfaceView mGlSurface;
    private boolean               m_bIsDreaming=false;

    // *****************
    // onAttachedToWindow
    // *****************

    @Override
    public void onAttachedToWindow()
    {
        try
        {
            super.onAttachedToWindow();

            setInteractive(false);
            setFullscreen(true);
            setContentView(R.layout.daydream);

            // If any step above throws, mGlSurface stays null and every later callback skips its
            // GL calls through its null check.
            mGlSurface = findViewById(R.id.gl_daydream_view);
        }
        catch (Exception e)
        {
        }

    }

    // *****************
    // onDreamingStarted
    // *****************

    @Override
    public void onDreamingStarted()
    {
        super.onDreamingStarted();

        if (mGlSurface != null)
        {
            mGlSurface.onResume();
            m_bIsDreaming = true;
        }
    }

    // *****************
    // onDreamingStopped
    // *****************

    @Override
    public void onDreamingStopped()
    {
        // The renderer is shut down before super.onDreamingStopped, and the view is paused after
        // it.
        if (m_bIsDreaming)
        {
            if (mGlSurface != null)
            {
                mGlSurface.shutdownRender();
            }
        }

        super.onDreamingStopped();

        if (m_bIsDreaming)
        {
            if (mGlSurface != null)
            {
                mGlSurface.onPause();
                m_bIsDreaming = false;
            }
        }
    }
    // *******************
    // onDetachedFromWindow
    // *******************

    @Override
    public void onDetachedFromWindow()
    {
        // Covers a detach without a prior onDreamingStopped; the flag keeps the view from being
        // paused twice.
        if (m_bIsDreaming)
        {
            if (mGlSurface != null)
            {
                mGlSurface.onPause();
                m_bIsDreaming = false;
            }
        }

        // Dropped so that a later attach finds the view again from the new layout.
        mGlSurface = null;

        super.onDetachedFromWindow();
    }

}
