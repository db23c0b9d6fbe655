package com.norrenex.starfieldtvlivewallpaper.prefs;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.norrenex.starfieldtvlivewallpaper.R;

/**
 * Settings screen, opened from the main menu and by the wallpaper picker. SettingsFragment and its
 * sub-screens are shown in R.id.settings_container.
 */
public class LiveWallpaperPreferenceActivity extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);

        // On recreation the fragment manager restores the shown fragment itself.
        if (savedInstanceState == null)
        {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.settings_container, new SettingsFragment())
                    .commit();
        }
    }
}
