/*
 * Drives the settings activity through Robolectric. The activity is built, the main looper is
 * idled so fragment transactions run, and the current PreferenceFragmentCompat is looked up in
 * settings_container. Tests move between the main screen and its sub screens with clicks and the
 * back dispatcher. They switch the device to television mode and answer image pickers with
 * prepared file URIs to check what is copied and stored. The screens write to the same default
 * SharedPreferences, so the tests read their results back directly.
 */
package com.norrenex.starfieldtvlivewallpaper.prefs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Looper;

import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreference;

import com.norrenex.starfieldtvlivewallpaper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest
{
    /**
     * LOCK, BACKGROUND and ROTATION are entries on the main screen that open sub screens. USE_LOCK
     * and IMAGE_LOCK are the switch and the image entry inside the lock-screen sub screen.
     */
    private static final String LOCK = "key_sstore_lockscreen_pref_scheme";
    private static final String BACKGROUND = "key_sstore_background_pref_scheme";
    private static final String ROTATION = "key_sstore_starfield_rotation_screen";
    private static final String USE_LOCK = "key_sstore_use_lockscreen_scheme";
    private static final String IMAGE_LOCK = "key_sstore_lockscreen_image_scheme";

    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private LiveWallpaperPreferenceActivity activity;

    private PreferenceFragmentCompat start()
    {
        activity = Robolectric.buildActivity(LiveWallpaperPreferenceActivity.class).setup().get();
        return shown();
    }

    private PreferenceFragmentCompat shown()
    {
        // Idling runs pending fragment transactions, so the fragment found is the one now on
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
        return (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.settings_container);
    }

    private PreferenceFragmentCompat open(String entry)
    {
        // Each call builds a fresh activity before clicking the entry.
        start().findPreference(entry).performClick();
        return shown();
    }

    private void click(PreferenceFragmentCompat f, String key)
    {
        f.findPreference(key).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void phoneSettingsOpenEachSubScreenAndBackReturns()
    {
        assertNotNull("phone XML", start().findPreference(LOCK));
        // Each pair holds an entry on the main screen and a key that must exist on the sub screen
        // it opens.
        String[][] screens = {{LOCK, USE_LOCK},
                {BACKGROUND, "key_sstore_use_background_scheme"}, {ROTATION, "key_sstore_starfield_rotation_enabled"}};
        for (String[] s : screens)
        {
            shown().findPreference(s[0]).performClick();
            PreferenceFragmentCompat sub = shown();
            assertTrue(s[0], sub instanceof SettingsFragment.SubSettingsFragment);
            assertNotNull(s[1], sub.findPreference(s[1]));
            // Back must pop the sub screen and show the main SettingsFragment again.
            activity.getOnBackPressedDispatcher().onBackPressed();
            assertTrue("Back from " + s[0], shown() instanceof SettingsFragment);
        }
    }

    @Test
    public void televisionShowsTvSettings()
    {
        // In television mode the lock-screen and background entries are left out, but rotation
        // stays.
        shadowOf((UiModeManager) app.getSystemService(Context.UI_MODE_SERVICE))
                .setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        PreferenceFragmentCompat f = start();
        assertNull(f.findPreference(LOCK));
        assertNull(f.findPreference(BACKGROUND));
        assertNotNull(f.findPreference(ROTATION));
    }

    /** Answers the last started picker with the given document and returns the picker intent. */
    private Intent answer(Uri picked)
    {
        // The picker is started for a result, and receiveResult answers it with RESULT_OK and the
        // picked URI as data.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        shadowOf(Looper.getMainLooper()).idle();
        return chooser;
    }

    /** kind is "lockscreen" or "background". */
    private void pickAndCheck(PreferenceFragmentCompat f, String kind, String fileName) throws Exception
    {
        // Five arbitrary bytes are enough for a byte-for-byte comparison of the copy.
        byte[] bytes = {1, 2, 3, 42, 7};
        File picked = new File(app.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) { out.write(bytes); }
        Intent chooser = answer(Uri.fromFile(picked));
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent open = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, open.getAction());
        assertEquals("image/*", open.getType());

        // The picked file is copied into the files directory under a fixed name. The stored
        // preference points at that copy, not at the picked file.
        File copy = new File(app.getFilesDir(), fileName);
        assertArrayEquals(bytes, Files.readAllBytes(copy.toPath()));
        assertEquals(Uri.fromFile(copy).toString(), prefs.getString("key_sstore_" + kind + "_image_scheme", null));
        assertTrue("changed", prefs.getBoolean("key_sstore_" + kind + "_changed_scheme", false));
        assertTrue("switch", ((SwitchPreference) f.findPreference("key_sstore_use_" + kind + "_scheme")).isChecked());
    }

    @Test
    public void lockScreenPickFromSwitchOrEntryStoresCopyAndChecksSwitch() throws Exception
    {
        PreferenceFragmentCompat f = open(LOCK);
        // Turning the switch on with no image stored opens the picker.
        click(f, USE_LOCK);
        pickAndCheck(f, "lockscreen", "SFieldWlpImage.png");

        // The first click turns the switch off; the image entry then opens the picker again.
        click(f, USE_LOCK);
        click(f, IMAGE_LOCK);
        pickAndCheck(f, "lockscreen", "SFieldWlpImage.png");

        // Off and on again with an image already stored must not start any picker.
        click(f, USE_LOCK);
        click(f, USE_LOCK);
        assertNull("image stored: switch on opens no picker", shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void backgroundImageEntryStoresCopy() throws Exception
    {
        PreferenceFragmentCompat f = open(BACKGROUND);
        click(f, "key_sstore_background_image_scheme");
        pickAndCheck(f, "background", "SFieldBgImage.png");
    }

    @Test
    public void noFileManagerShowsToast()
    {
        // With checkActivities(true), Robolectric fails to start activities that nothing resolves,
        // so the picker cannot open and a toast is shown instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(open(LOCK), IMAGE_LOCK);
        assertEquals(app.getString(R.string.no_file_manager), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unreadablePickStoresNothing()
    {
        PreferenceFragmentCompat f = open(LOCK);
        click(f, IMAGE_LOCK);
        // The answered URI names a file that was never written, so nothing can be read from it.
        answer(Uri.fromFile(new File(app.getCacheDir(), "missing.png")));

        assertFalse(prefs.contains(IMAGE_LOCK));
        assertFalse(prefs.getBoolean("key_sstore_lockscreen_changed_scheme", false));
        assertFalse(((SwitchPreference) f.findPreference(USE_LOCK)).isChecked());
    }

    @Test
    public void rotationSwitchEnablesSpeedAndStoredOffStartsDisabled()
    {
        // The speed entry is enabled only while the rotation switch is on.
        String speed = "key_sstore_starfield_rotation_scheme", on = "key_sstore_starfield_rotation_enabled";
        PreferenceFragmentCompat f = open(ROTATION);
        assertTrue("default on", f.findPreference(speed).isEnabled());
        click(f, on);
        assertFalse("switched off", f.findPreference(speed).isEnabled());

        // Reopening the sub screen builds it from the stored off value.
        activity.getOnBackPressedDispatcher().onBackPressed();
        shown().findPreference(ROTATION).performClick();
        f = shown();
        assertFalse("stored off", f.findPreference(speed).isEnabled());
        click(f, on);
        assertTrue("switched on", f.findPreference(speed).isEnabled());
    }
}
