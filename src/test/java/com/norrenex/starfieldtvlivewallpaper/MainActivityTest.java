package com.norrenex.starfieldtvlivewallpaper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.norrenex.starfieldtvlivewallpaper.gllivewallpaper.MainWallpaperService;
import com.norrenex.starfieldtvlivewallpaper.prefs.LiveWallpaperPreferenceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
    private static final int[] LABELS = {R.string.btn_btnRateApp, R.string.btn_btnSetWallpaper,
            R.string.btn_btnSettings, R.string.btn_btnHelp, R.string.btn_btnWebsite, R.string.btn_btnMoreWallpapers};
    private static final int[] LIGHT = {R.drawable.picto_like_l, R.drawable.picto_walp_l, R.drawable.picto_sett_l,
            R.drawable.picto_help_l, R.drawable.picto_web_l, R.drawable.picto_more_l};
    private static final int[] NIGHT = {R.drawable.picto_like_dc, R.drawable.picto_walp_dc, R.drawable.picto_sett_dc,
            R.drawable.picto_help_dc, R.drawable.picto_web_dc, R.drawable.picto_more_dc};

    private MainActivity start()
    {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void assertRows(MainActivity a, int[] icons)
    {
        ListView list = a.findViewById(R.id.mylist);
        assertEquals("rows on screen", 6, list.getChildCount());
        int rowsHeight = 0;
        for (int i = 0; i < 6; i++)
        {
            View row = list.getChildAt(i);
            rowsHeight += row.getHeight();
            assertEquals("label " + i, a.getString(LABELS[i]), ((TextView) row.findViewById(R.id.label)).getText().toString());
            ImageView icon = row.findViewById(R.id.icon);
            assertEquals("icon " + i, icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
        assertEquals("list height holds all rows", rowsHeight + 5 * list.getDividerHeight(), list.getLayoutParams().height);
    }

    private Intent clickRow(MainActivity a, int position)
    {
        ListView list = a.findViewById(R.id.mylist);
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(a).getNextStartedActivity();
    }

    private void assertView(String uri, Intent started)
    {
        assertEquals(Intent.ACTION_VIEW + " " + uri, started == null ? null : started.getAction() + " " + started.getData());
    }

    private void resolveOnly(Intent intent)
    {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "other.app";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    private void assertWallpaperPicker(Intent started)
    {
        assertNotNull("picker started", started);
        assertEquals("android.service.wallpaper.CHANGE_LIVE_WALLPAPER", started.getAction());
        ComponentName service = started.getParcelableExtra("android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT");
        assertEquals(new ComponentName(RuntimeEnvironment.getApplication(), MainWallpaperService.class), service);
    }

    @Test
    public void dayModeShowsSplashLabelsLightIconsAndFullHeightList()
    {
        MainActivity a = start();
        assertEquals(View.VISIBLE, a.findViewById(R.id.imageView).getVisibility());
        assertRows(a, LIGHT);
    }

    @Test
    public void nightModeShowsNightIcons()
    {
        RuntimeEnvironment.setQualifiers("+night");
        assertRows(start(), NIGHT);
    }

    @Test
    public void landscapeHidesSplash()
    {
        RuntimeEnvironment.setQualifiers("+land");
        assertEquals(View.GONE, start().findViewById(R.id.imageView).getVisibility());
    }

    @Test
    public void firstLaunchWritesDefaultsKeepsUserValuesAndResetsDefaultSize()
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        prefs.edit().putInt("key_sstore_starfield_default_size_scheme", 7)
                .putInt("key_sstore_starfield_brightness_scheme", 50).commit();
        start();
        assertEquals("XML default", 1000, prefs.getInt("key_sstore_starfield_count_scheme", -1));
        assertEquals("user value kept", 50, prefs.getInt("key_sstore_starfield_brightness_scheme", -1));
        assertEquals(500, prefs.getInt("key_sstore_starfield_default_size_scheme", -1));
    }

    @Test
    public void eachRowAndSplashTapStartItsAction()
    {
        MainActivity a = start();
        assertView("market://details?id=" + a.getPackageName(), clickRow(a, 0));
        assertWallpaperPicker(clickRow(a, 1));
        assertEquals(new ComponentName(a, LiveWallpaperPreferenceActivity.class), clickRow(a, 2).getComponent());
        assertView("https://www.norrenex.com", clickRow(a, 4));
        assertView("market://search?q=pub:Norrenex", clickRow(a, 5));
        a.findViewById(R.id.imageView).performClick();
        assertWallpaperPicker(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void helpRowShowsDialogThatCloseDismisses()
    {
        MainActivity a = start();
        clickRow(a, 3);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.ButtonClose).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void withoutHandlersWallpaperAndStoreRowsFallBack()
    {
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        MainActivity a = start();
        assertNull("no picker", clickRow(a, 1));
        assertEquals(a.getString(R.string.no_wallpaper_picker), ShadowToast.getTextOfLatestToast());
        assertNull("no browser", clickRow(a, 4));

        String chooser = "android.service.wallpaper.LIVE_WALLPAPER_CHOOSER";
        String details = "https://play.google.com/store/apps/details?id=" + a.getPackageName();
        String more = "https://play.google.com/store/search?q=pub:Norrenex";
        resolveOnly(new Intent(chooser));
        resolveOnly(new Intent(Intent.ACTION_VIEW, Uri.parse(details)));
        resolveOnly(new Intent(Intent.ACTION_VIEW, Uri.parse(more)));
        assertEquals(chooser, clickRow(a, 1).getAction());
        assertView(details, clickRow(a, 0));
        assertView(more, clickRow(a, 5));
    }
}
