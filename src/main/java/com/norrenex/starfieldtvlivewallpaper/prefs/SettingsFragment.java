/*
 * Builds the settings screens as one root preference screen plus sub-screens, each inflated from a
 * single XML resource. The root fragment picks the TV or mobile preference XML from the UI mode,
 * removes icon space and wires three entries that push a SubSettingsFragment into
 * settings_container on the back stack. Each sub-screen reads its XML id from its arguments and
 * wires image pickers and switches. When an image is picked it takes a persistable read grant,
 * copies the file through FileUtil, stores the returned URI in the default shared preferences and
 * checks the matching switch. Both classes share the static helpers for dividers and icon space.
 */
package com.norrenex.starfieldtvlivewallpaper.prefs;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.XmlRes;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreference;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.norrenex.lib_ui_base.common.FileUtil;
import com.norrenex.starfieldtvlivewallpaper.R;

public class SettingsFragment extends PreferenceFragmentCompat
{
    /**
     * Resource inflated by the mobile path. initPreferencesId resets it before every use, so a
     * subclass changes the loaded XML by overriding that hook rather than by assigning this field.
     */
    private int m_PreferencesId = R.xml.preferences;
    /**
     * Recorded in onCreatePreferences from checkTVMode, before either layout is built.
     */
    private boolean m_bIsTVMode = false;

    /**
     * Returns true only when UiModeManager reports the television mode type. A missing service or
     * any exception, such as requireContext throwing on a detached fragment, yields false, so the
     * mobile layout is the fallback.
     */
    private boolean checkTVMode()
    {
        try {
            Context context = requireContext();
            UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
            return (uiModeManager != null && (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION));
        }
        catch (Exception e)
        {
            Log.e("Error:", "checkTVMode() FAIL");
        }
        return false;
    }

    /**
     * Replaces whatever occupies settings_container with a new sub-screen and records the
     * transaction, unnamed, on the back stack, so Back pops the sub-screen and restores this root
     * screen.
     */
    private void openSubScreen(int prefsId)
    {
        final Fragment fragment = SubSettingsFragment.newInstance(prefsId);
        requireActivity().getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.settings_container, fragment)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Done here rather than in onCreatePreferences because getListView only exists once the
        // view hierarchy has been created.
        SubSettingsFragment.setupRecyclerView(requireContext(), getListView());
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey)
    {
        // The TV check must run before any XML is loaded, since its result chooses which resource
        // gets inflated.
        m_bIsTVMode = checkTVMode();

        // Create
        if(m_bIsTVMode)
            createPreferencesTV(rootKey);
        else
            createPreferencesMobile(rootKey);

        // Runs after inflation so that it covers the whole freshly created tree of whichever XML
        // was chosen.
        SubSettingsFragment.traversePreferences(getPreferenceScreen());

        // Listeners are attached last because findPreference only finds entries once the screen is
        // set. Keys absent from the chosen XML are skipped by the null checks.
        setupListeners();
    }

    private void createPreferencesTV(String rootKey)
    {
        final Activity activity = requireActivity();
        // Only the TV path applies this theme to the hosting activity.
        activity.setTheme(R.style.Theme_StarfieldTVLiveWallpaper);

        final Context context = requireContext();
        // With readAgain false, the defaults from the XML are written only the first time this is
        // called, using a flag kept in shared preferences. Values the user has already changed are
        // therefore not overwritten.
        PreferenceManager.setDefaultValues(context, R.xml.preferencestv, false);
        setPreferencesFromResource(R.xml.preferencestv, rootKey);
    }

    private void createPreferencesMobile(String rootKey)
    {
        final Context context = requireContext();
        setupPreferences(context, rootKey);
    }

    /**
     * Each of the three keys, read from string resources, opens its own sub-screen XML. Returning
     * true marks the click as handled, so no default navigation runs.
     */
    private void setupSubSettingsListeners()
    {
        Preference lockscreen_preference = findPreference(getString(R.string.key_sstore_lockscreen_pref_scheme));
        if (lockscreen_preference != null) {
            lockscreen_preference.setOnPreferenceClickListener(clickedPreference ->
            {
                openSubScreen(R.xml.lockscreen_scheme_settings);
                return true;
            });
        }

        Preference background_preference = findPreference(getString(R.string.key_sstore_background_pref_scheme));
        if (background_preference != null) {
            background_preference.setOnPreferenceClickListener(clickedPreference ->
            {
                openSubScreen(R.xml.background_scheme_settings);
                return true;
            });
        }

        Preference rotation_preference = findPreference(getString(R.string.key_sstore_starfield_rotation_screen));
        if (rotation_preference != null) {
            rotation_preference.setOnPreferenceClickListener(clickedPreference ->
            {
                openSubScreen(R.xml.rotation_scheme_settings);
                return true;
            });
        }
    }

    /**
     * Overridable hook, so a subclass can attach extra listeners after the screen is inflated.
     */
    protected void setupListeners(){
        setupSubSettingsListeners();
    }

    protected void initPreferencesId(){
        m_PreferencesId = R.xml.preferences;
    }

    /**
     * initPreferencesId runs first so that an overriding subclass's resource id is in
     * m_PreferencesId before defaults are written and the XML is inflated.
     */
    protected void setupPreferences(Context context, String rootKey)
    {
        initPreferencesId();

        PreferenceManager.setDefaultValues(context, m_PreferencesId, false);
        setPreferencesFromResource(m_PreferencesId, rootKey);
    }


    /**
     * One class serves every sub-screen. It inflates the XML id passed to newInstance and wires
     * only those preferences whose literal keys exist in that XML.
     */
    public static class SubSettingsFragment extends PreferenceFragmentCompat
    {
        private static final String ARG_RES_ID = "res_id";

        /**
         * Kept in fields because the switch listeners call them directly to open the picker when a
         * switch is turned on without an image.
         */
        protected Preference.OnPreferenceClickListener m_oclPickWallpaperListener;
        protected Preference.OnPreferenceClickListener m_oclPickBackgroundListener;
        protected Preference.OnPreferenceChangeListener m_oclSwitchListener;

        /**
         * Same navigation as the root fragment's openSubScreen, so a sub-screen can stack a
         * further sub-screen under the same container.
         */
        private void openSubScreen(int prefsId)
        {
             final Fragment fragment = newInstance(prefsId);
             requireActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.settings_container, fragment)
                    .addToBackStack(null)
                    .commit();
        }

        /**
         * The id travels in the arguments bundle because the fragment manager recreates fragments
         * with the no-argument constructor and restores their arguments. This keeps the same XML
         * after recreation.
         */
        public static SubSettingsFragment newInstance(@XmlRes int resId)
        {
            SubSettingsFragment fragment = new SubSettingsFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_RES_ID, resId);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey)
        {
            // Relies on the bundle written by newInstance, so this fragment must be created
            // through that factory.
            final int prefsId = getArguments().getInt(ARG_RES_ID);
            setPreferencesFromResource(prefsId, rootKey);

            traversePreferences(getPreferenceScreen());
            // Called after inflation so the key lookups inside it find the preferences.
            initListeners();
        }

        @Override
        public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
        {
            super.onViewCreated(view, savedInstanceState);

            setupRecyclerView(requireContext(), getListView());
        }

        public static void setupRecyclerView(Context context, RecyclerView recyclerView)
        {
            // Adds one vertical divider between rows. Each view creation adds it to the new list
            // view.
            recyclerView.addItemDecoration(new DividerItemDecoration(context,DividerItemDecoration.VERTICAL));
        }

        // Removes the reserved icon space from the preference and all of its children
        public static void traversePreferences(Preference preference)
        {
            // Null input is ignored. Groups are walked depth-first, so a screen containing a
            // category containing a switch clears the icon space at all three levels.
            if(preference != null)
            {
                preference.setIconSpaceReserved(false);

                if (preference instanceof PreferenceGroup)
                {
                    PreferenceGroup preferenceGroup = (PreferenceGroup) preference;
                    for (int i = 0; i < preferenceGroup.getPreferenceCount(); i++) {
                        traversePreferences(preferenceGroup.getPreference(i));
                    }
                }
            }
        }

        /**
         * Registered as a field initializer so registration happens during construction, before
         * the fragment reaches STARTED, as the result API requires. The result code is not
         * checked: when the data or its URI is null, for example after the picker is cancelled,
         * nothing happens.
         */
        private final ActivityResultLauncher<Intent> pickImageLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    Intent data = result.getData();
                    if (data != null)
                    {
                        Uri uri = data.getData();
                        if (uri != null) {
                            handleSelectedWallpaper(uri);
                        }
                    }
                }
        );

        /**
         * Same flow as pickImageLauncher, but results go to handleSelectedBackground.
         */
        private final ActivityResultLauncher<Intent> pickBackgroundLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    Intent data = result.getData();
                    if (data != null)
                    {
                        Uri uri = data.getData();
                        if (uri != null) {
                            handleSelectedBackground(uri);
                        }
                    }
                }
        );

        /**
         * The pick listeners must be created before setPickListeners attaches them and before the
         * switch listeners can invoke them.
         */
        private void initListeners(){
            Context context = requireContext();

            initPickListeners();
            setPickListeners();

            setupLockScreenSwitch(context);
            setupBackgroundSwitch(context);

            setupRotationSwitch(context);
        }

        private void initPickListeners()
        {
            // Requests an openable local image through the document picker. The persistable flag
            // is what later lets takeUriPermission keep access beyond this session. A missing
            // picker app shows a toast instead of crashing, and the listener always reports the
            // click as handled.
            m_oclPickWallpaperListener = preference ->
            {
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                        Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                try {
                    pickImageLauncher.launch(Intent.createChooser(intent, getString(R.string.lockscreen_pick_scheme_title)));
                } catch (ActivityNotFoundException ignored) {
                    Toast.makeText(getContext(), R.string.no_file_manager, Toast.LENGTH_SHORT).show();
                }
                return true;
            };

            // Identical request to the wallpaper picker, including the chooser title, but routed
            // to pickBackgroundLauncher.
            m_oclPickBackgroundListener = preference ->
            {
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                        Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                try {
                    pickBackgroundLauncher.launch(Intent.createChooser(intent, getString(R.string.lockscreen_pick_scheme_title)));
                } catch (ActivityNotFoundException ignored) {
                    Toast.makeText(getContext(), R.string.no_file_manager, Toast.LENGTH_SHORT).show();
                }
                return true;
            };
        }

        /**
         * Keys are string literals and must match the XML keys exactly. A screen that lacks a key
         * simply gets no listener for it.
         */
        private void setPickListeners()
        {
            Preference image_preference = findPreference("key_sstore_lockscreen_image_scheme");
            if (image_preference != null)
            {
                image_preference.setOnPreferenceClickListener(m_oclPickWallpaperListener);
            }

            Preference background_image_preference = findPreference("key_sstore_background_image_scheme");
            if (background_image_preference != null)
            {
                background_image_preference.setOnPreferenceClickListener(m_oclPickBackgroundListener);
            }
        }

        /**
         * When the switch is turned on and the stored image is still the default "0", the picker
         * opens at once. For example, a first enable with empty preferences reads "0" and launches
         * it. Returning true accepts the new value either way, so the switch stays on even if the
         * picker is cancelled.
         */
        protected void setupLockScreenSwitch(Context context)
        {
            SwitchPreference use_wallpaper_sp = findPreference("key_sstore_use_lockscreen_scheme");
            if (use_wallpaper_sp != null)
            {
                use_wallpaper_sp.setOnPreferenceChangeListener((changedPreference, newValue) ->
                {
                    boolean isEnabled = (boolean) newValue;
                    if (isEnabled)
                    {
                        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
                        String image_scheme = sharedPrefs.getString("key_sstore_lockscreen_image_scheme", "0");
                        if ("0".equals(image_scheme))
                        {
                            m_oclPickWallpaperListener.onPreferenceClick(changedPreference);
                        }
                    }
                    return true;
                });
            }
        }

        /**
         * Same logic as setupLockScreenSwitch, applied to the background keys and the background
         * picker.
         */
        protected void setupBackgroundSwitch(Context context)
        {
            SwitchPreference use_background_sp = findPreference("key_sstore_use_background_scheme");
            if (use_background_sp != null)
            {
                use_background_sp.setOnPreferenceChangeListener((changedPreference, newValue) ->
                {
                    boolean isEnabled = (boolean) newValue;
                    if (isEnabled)
                    {
                        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
                        String image_scheme = sharedPrefs.getString("key_sstore_background_image_scheme", "0");
                        if ("0".equals(image_scheme))
                        {
                            m_oclPickBackgroundListener.onPreferenceClick(changedPreference);
                        }
                    }
                    return true;
                });
            }
        }

        protected void setupRotationSwitch(Context context)
        {
            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
            // When the switch has never been saved this defaults to true, so the scheme entry
            // starts enabled.
            boolean rotation_switch_state = sharedPrefs.getBoolean("key_sstore_starfield_rotation_enabled", true);

            Preference rotation_preference = findPreference("key_sstore_starfield_rotation_scheme");
            if (rotation_preference != null) {
                rotation_preference.setEnabled(rotation_switch_state);
            }

            SwitchPreference rotation_switch_preference = findPreference("key_sstore_starfield_rotation_enabled");
            if (rotation_switch_preference != null) {
                // The change listener runs before the new value is persisted, so it uses newValue
                // rather than rereading the preferences to keep the scheme entry in step.
                rotation_switch_preference.setOnPreferenceChangeListener((changedPreference, newValue) ->
                {
                    boolean switch_enabled = (boolean) newValue;

                    Preference rotation_preference_ = findPreference("key_sstore_starfield_rotation_scheme");
                    if (rotation_preference_ != null) {
                        rotation_preference_.setEnabled(switch_enabled);
                    }
                    return true;
                });
            }
        }

        public void handleSelectedWallpaper(Uri uri)
        {
            // The grant is taken before copying so that the read through the content resolver is
            // covered. A failed grant is ignored, and the copy is still attempted.
            takeUriPermission(uri);

            Context context = requireContext();
            Uri savedUri = copyWallpaperImage(uri, context);

            // On a failed copy nothing is stored and the switch keeps its state. apply writes
            // asynchronously, but the in-memory preferences update immediately.
            if(savedUri != null) {
                SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor = sharedPrefs.edit();
                editor.putString("key_sstore_lockscreen_image_scheme", savedUri.toString());
                editor.putBoolean("key_sstore_lockscreen_changed_scheme", true);
                editor.apply();

                // The editor does not update the visible switch, so it is checked here. setChecked
                // does not invoke the change listener, so the picker is not reopened.
                // Assumes the key is declared as a SwitchPreference in the XML; any other type
                // throws ClassCastException.
                SwitchPreference switch_use_image = findPreference("key_sstore_use_lockscreen_scheme");
                if (switch_use_image != null) {
                    switch_use_image.setChecked(true);
                }
            }
        }

        public void handleSelectedBackground(Uri uri)
        {
            takeUriPermission(uri);

            Context context = requireContext();
            Uri savedUri = copyBackgroundImage(uri, context);

            if (savedUri != null) {
                SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor = sharedPrefs.edit();
                editor.putString("key_sstore_background_image_scheme", savedUri.toString());
                editor.putBoolean("key_sstore_background_changed_scheme", true);
                editor.apply();

                // Checks the visible switch just as the wallpaper handler does. Because setChecked
                // bypasses the change listener, the picker is not reopened.
                SwitchPreference switch_use_image = findPreference("key_sstore_use_background_scheme");
                if (switch_use_image != null) {
                    switch_use_image.setChecked(true);
                }
            }
        }

        /**
         * Exceptions, such as a provider that offers no persistable grant, are printed and
         * swallowed, so callers proceed as if the call had succeeded.
         */
        private void takeUriPermission(Uri uri)
        {
            try {
                Context context = requireContext();
                context.getContentResolver().takePersistableUriPermission(
                        uri,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION
                );
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private Uri copyWallpaperImage(Uri uri, Context context)
        {
            try {
                // The same fixed file name is passed on every pick. Any exception from the copy
                // becomes a null return, which handleSelectedWallpaper treats as no change.
                return FileUtil.from(context, "SFieldWlpImage.png", uri);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        private Uri copyBackgroundImage(Uri uri, Context context)
        {
            try {
                // Uses its own fixed name, separate from the wallpaper copy. Failures return null
                // exactly as in copyWallpaperImage.
                return FileUtil.from(context, "SFieldBgImage.png", uri);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }
}
