/*
 * Full-screen activity that previews the daydream view with the action bar hidden; a tap on the
 * view closes it.
 */
package com.norrenex.starfieldtvlivewallpaper.daydream;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.norrenex.starfieldtvlivewallpaper.R;

public class DaydreamPreview extends AppCompatActivity
{
    private DaydreamGLSurfaceView mGlSurface;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.daydream);

        if (getSupportActionBar() != null)
        {
            getSupportActionBar().hide();
        }

        mGlSurface = findViewById(R.id.gl_daydream_view);

        mGlSurface.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                finish();
            }
        });
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // GLSurfaceView needs the activity's pause and resume passed on so it can stop and restart
        // its render thread.
        mGlSurface.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        mGlSurface.onResume();
    }
}
