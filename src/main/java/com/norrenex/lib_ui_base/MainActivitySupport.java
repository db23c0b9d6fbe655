package com.norrenex.lib_ui_base;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

/**
 * Actions behind the main screen menu: store pages, wallpaper picker, settings and website.
 */
public class MainActivitySupport
{
    private static final String TAG = "MainActivitySupport";

    private static final String WEBSITE_URL = "https://www.norrenex.com";

    private static final String STORE_APP_DETAILS = "market://details?id=";
    private static final String STORE_WEB_DETAILS = "https://play.google.com/store/apps/details?id=";
    private static final String STORE_APP_MORE = "market://search?q=pub:Norrenex";
    private static final String STORE_WEB_MORE = "https://play.google.com/store/search?q=pub:Norrenex";

    public static void onLikeButtonGoogle(Activity activity)
    {
        String packageName = activity.getPackageName();
        openUri(activity, STORE_APP_DETAILS + packageName, STORE_WEB_DETAILS + packageName);
    }

    /**
     * Opens the live wallpaper picker with the service preselected, else the general chooser,
     * else shows the given message.
     */
    public static void onSetWallpaperButton(Activity activity, Context context, Class<?> service, int noPickerMessage)
    {
        Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(context, service));
        try
        {
            activity.startActivity(intent);
        }
        catch (ActivityNotFoundException e)
        {
            try
            {
                activity.startActivity(new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER));
            }
            catch (ActivityNotFoundException e2)
            {
                Toast.makeText(context, noPickerMessage, Toast.LENGTH_LONG).show();
            }
        }
    }

    public static void onSettingsButton(Activity activity, Class<?> settingsActivity)
    {
        activity.startActivity(new Intent(activity, settingsActivity));
    }

    public static void onWebsiteButton(Activity activity)
    {
        openUri(activity, WEBSITE_URL);
    }

    public static void onMoreButton(Activity activity)
    {
        openUri(activity, STORE_APP_MORE, STORE_WEB_MORE);
    }

    // The splash image is hidden in landscape and shown otherwise.
    public static void onConfigurationChanged_SplashImage(Configuration newConfig, ImageView imageView)
    {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
            imageView.setVisibility(View.GONE);
        else
            imageView.setVisibility(View.VISIBLE);
    }

    // Views the first address some app can open; logs when none can.
    private static void openUri(Activity activity, String... uris)
    {
        for (String uri : uris)
        {
            try
            {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
                return;
            }
            catch (ActivityNotFoundException e)
            {
                // Try the next address
            }
        }
        Log.e(TAG, "No app can open " + uris[uris.length - 1]);
    }
}
