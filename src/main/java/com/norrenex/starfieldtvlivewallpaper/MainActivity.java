package com.norrenex.starfieldtvlivewallpaper;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.norrenex.lib_ui_base.MainActivitySupport;
import com.norrenex.lib_ui_base.common.ListUtility;
import com.norrenex.starfieldtvlivewallpaper.gllivewallpaper.MainWallpaperService;
import com.norrenex.starfieldtvlivewallpaper.prefs.LiveWallpaperPreferenceActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Main screen: an optional splash image and a six-row menu list. The row order set in
 * CreateListMenu is the position index used by both the click switch and the icon choice in
 * getView.
 */
public class MainActivity extends AppCompatActivity
{



	// **************
	// Class Members.
	// **************


	private Configuration m_newConfig;
	private Context       mContext;

	AppCompatActivity mActivity =null;


	// ***************
	// Event Handlers.
	// ***************

	private void onLikeButton()
	{
		MainActivitySupport.onLikeButtonGoogle(this);
	}

	private void onSetWallpaperButton()
	{
		MainActivitySupport.onSetWallpaperButton(this,mContext,MainWallpaperService.class,R.string.no_wallpaper_picker);
	}

	private void onSettingsButton()
	{
		MainActivitySupport.onSettingsButton(this,LiveWallpaperPreferenceActivity.class);
	}

	private void onWebsiteButton()
	{
		MainActivitySupport.onWebsiteButton(this);
	}

	private void onMoreButton()
	{
		MainActivitySupport.onMoreButton(this);
	}

	private void onHelpButton()
	{
		ShowHelpWindow(this.getWindow().getDecorView().findViewById(android.R.id.content));
	}



	// ************************
	// Show Help dialog window.
	// ************************

	public void ShowHelpWindow(View view)
	{
		try
		{
			// Use modern AndroidX AlertDialog.Builder
			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			// Inflate custom layout
			LayoutInflater inflater = LayoutInflater.from(this);
			// Inflated with no parent, so the root layout's own size params are dropped; the width
			// is set on the dialog window below instead.
			View layout = inflater.inflate(R.layout.help_window, null);

			// Configure dialog
			builder.setView(layout)
					.setCancelable(true);

			// Create dialog BEFORE using its variable
			AlertDialog dialog = builder.create();

			// Set close button click listener
			layout.findViewById(R.id.ButtonClose).setOnClickListener(v -> dialog.dismiss());


			// -------------------------------------------------------
			// Begin.  CODE TO PREVENT DIALOG TO BE TOO LARGE BEFORE RENDERING IT.
			// -------------------------------------------------------
			// Safely manage dialog window and set width
			Window window = dialog.getWindow();
			// The window can be null here. The dialog then still shows, at its default width.
			if (window != null)
			{
				// Get screen width
				DisplayMetrics displayMetrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

				// Calculate width (screen width minus 10%)
				int screenWidth = displayMetrics.widthPixels;
				// Keeps 90% of the width, truncated. Example: 1080 px gives 1080 - 108 = 972; 1085
				// px gives 1085 - 108 = 977.
				int dialogWidth = screenWidth - (int) (screenWidth * 0.1);

				// Apply layout parameters
				window.setLayout(dialogWidth, WindowManager.LayoutParams.WRAP_CONTENT);
			}
			// -------------------------------------------------------
			// End.  CODE TO PREVENT DIALOG TO BE TOO LARGE BEFORE RENDERING IT.
			// -------------------------------------------------------


			// Show dialog
			dialog.show();
		}

		catch (Exception e)
		{
			// Handle errors gracefully
			Log.e("DialogError", "Failed to show help dialog", e);
		}
	}



	// **************************************
	// onConfigurationChanged (orientation, etc).
	// **************************************

	@Override
	public void onConfigurationChanged(final Configuration newConfig)
	{
		// Stored before anything else, because getView reads it to pick light or night icons.
		m_newConfig = newConfig;

		ImageView mImageView = findViewById(R.id.imageView);

		if (mImageView != null)
		{
			MainActivitySupport.onConfigurationChanged_SplashImage(m_newConfig, mImageView);
		}

		super.onConfigurationChanged(newConfig);
	}


	// *******************************************************
	// onResume.
	// *******************************************************

	@Override
	public void onResume()
	{
		super.onResume();
	}


	// *******************************************************
	// onCreate.
	// *******************************************************

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		mContext = this;
		mActivity = this;

		// Must run before any findViewById below, which returns null without a content view.
		SetMainLayout();

		initDefaultValues();

		// Must be set before initSplashScreen, which reads its orientation without a null check.
		m_newConfig = getResources().getConfiguration();

		initSplashScreen();

		CreateListMenu();
	}


	private void SetMainLayout()
	{
		// Set main layout.
		try
		{
			// If inflating the main layout throws, the layout without the pano is used instead.
			setContentView(R.layout.activity_main);
		}
		catch (Exception panoException) {
			setContentView(R.layout.activity_main_no_pano);
		}
	}


	/**
	 * With readAgain false, preference XML defaults are written only if they were never applied
	 * before; user choices are kept.
	 */
	private void initDefaultValues()
	{
		// Initialize default values from preferences file.
		PreferenceManager.setDefaultValues(MainActivity.this,R.xml.preferences,false);

		// Store the default size scheme.
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

		SharedPreferences.Editor editor = sharedPref.edit();

		// Written on every launch, so any stored value for this key is reset to 500.
		editor.putInt("key_sstore_starfield_default_size_scheme", 500);

		// apply() updates memory at once and writes to disk in the background.
		editor.apply();
	}


	private void initSplashScreen()
	{
		ImageView mImageView = findViewById(R.id.imageView);

		if (mImageView != null)
		{
			// Tapping the splash image does the same as menu row 1.
			mImageView.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					onSetWallpaperButton();
				}
			});


			// If its landscape orientation we don't want to
			// show the splash image.
			if (m_newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
			{
				mImageView.setVisibility(View.GONE);
			}
		}
	}


	// ************************
	// Populate the menu items.
	// ************************

	private Model get(String s)
	{
		return new Model(s);
	}


	/**
	 * Adding, removing or reordering rows needs matching changes to the position switch below and
	 * the icon chains in getView.
	 */
	private void CreateListMenu()
	{
		ListView mListView = findViewById(R.id.mylist);

		List<Model> modelList = new ArrayList<Model>();

		// Populate the items to the list view.
		modelList.add(get(getResources().getString(R.string.btn_btnRateApp)));
		modelList.add(get(getResources().getString(R.string.btn_btnSetWallpaper)));
		modelList.add(get(getResources().getString(R.string.btn_btnSettings)));
		modelList.add(get(getResources().getString(R.string.btn_btnHelp)));
		modelList.add(get(getResources().getString(R.string.btn_btnWebsite)));
		modelList.add(get(getResources().getString(R.string.btn_btnMoreWallpapers)));

		StableArrayAdapter stableArrayAdapter =new StableArrayAdapter(this,R.layout.rowlayout,modelList);

		// Bind the menu items to the list view.
		mListView.setAdapter(stableArrayAdapter);

		// Bind mouse click.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent,final View view,int position,long id)
			{
				// Positions outside 0 to 5 are ignored.
				switch (position)
				{
					case 0:
						onLikeButton();
					break;

					case 1:
						onSetWallpaperButton();
					break;

					case 2:
						onSettingsButton();
					break;

					case 3:
						onHelpButton();
					break;

					case 4:
						onWebsiteButton();
					break;

					case 5:
						onMoreButton();
					break;
				}
			}
		});

		// Adjust the height of the List view, based on the size of the items to avoid scrolling and hiding some items.
		ListUtility.setListViewHeightBasedOnChildren(mListView);
	}


	// *************************
	// Custom ArrayAdapter Class
	// *************************
	private class StableArrayAdapter extends ArrayAdapter<Model>
	{
		private final List<Model> values;
		private final Context     context;

		public StableArrayAdapter(Context context,int textViewResourceId,List<Model> objects)
		{
			super(context,textViewResourceId,objects);

			this.context = context;
			this.values  = objects;
		}

		/**
		 * Rows are split into two recycling pools, even and odd. Both still use the same row
		 * layout.
		 */
		@Override
		public int getItemViewType(int position)
		{
			// Two view types, alternating by position.
			return position % 2;
		}

		/**
		 * Must stay equal to the number of distinct values getItemViewType can return (0 and 1).
		 */
		@Override
		public int getViewTypeCount()
		{
			return 2;
		}


		/**
		 * A failed icon load is logged, and the row is left as it was.
		 */
		private void onSetImageResource(ViewHolder holder, int drawableID)
		{
			try
			{
				holder.icon.setImageResource(drawableID);
			}
			catch (final Exception e)
			{
				Log.e("Error:", "onSetImageResource() FAIL: ");
				e.printStackTrace();
			}
		}


		@Override
		public View getView(final int position,View convertView,ViewGroup parent)
		{

			View rowView = null;

			// Store the previous view.
			if (null == convertView)
			{
				// Custom view inflater.
				LayoutInflater mInflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				// Inflate the custom view.
				rowView = mInflator.inflate(R.layout.rowlayout,parent,false);

				// Get a reference to the text view.
				TextView textView = rowView.findViewById(R.id.label);

				// Get reference to the icon.
				ImageView imageView = rowView.findViewById(R.id.icon);

				// View holder object.
				ViewHolder viewHolder = new ViewHolder();

				// Store these view references in the previously create view holder obj.
				viewHolder.label = textView;
				viewHolder.icon  = imageView;

				// Store the view holder object as a tagged object.
				rowView.setTag(viewHolder);
			}
			else
			{
				// A recycled row already carries the ViewHolder tag set when it was first
				// inflated.
				rowView = convertView;
			}

			// Get a view holder object from a previously tagged view holder object.
			ViewHolder mHolder = (ViewHolder) rowView.getTag();

			// Get the model (content).
			String word = values.get(position).getName();

			mHolder.label.setText(word);

			// Change icon colour based on day/night theme...
			switch (m_newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK)
			{
				case Configuration.UI_MODE_NIGHT_NO:
				{
					// Night mode is not active, we're using the light theme
					if (position == 0)
					{
						onSetImageResource(mHolder,R.drawable.picto_like_l);
					}
					else if (position == 1)
					{
						onSetImageResource(mHolder,R.drawable.picto_walp_l);
					}
					else if (position == 2)
					{
						onSetImageResource(mHolder,R.drawable.picto_sett_l);
					}
					else if (position == 3)
					{
						onSetImageResource(mHolder,R.drawable.picto_help_l);
					}
					else if (position == 4)
					{
						onSetImageResource(mHolder,R.drawable.picto_web_l);
					}
					else if (position == 5)
					{
						onSetImageResource(mHolder,R.drawable.picto_more_l);
					}
				}
				break;

				case Configuration.UI_MODE_NIGHT_YES:
				{
					// Night mode is active, we're using dark theme
					if (position == 0)
					{
						onSetImageResource(mHolder,R.drawable.picto_like_dc);
					}
					else if (position == 1)
					{
						onSetImageResource(mHolder,R.drawable.picto_walp_dc);
					}
					else if (position == 2)
					{
						onSetImageResource(mHolder,R.drawable.picto_sett_dc);
					}
					else if (position == 3)
					{
						onSetImageResource(mHolder,R.drawable.picto_help_dc);
					}
					else if (position == 4)
					{
						onSetImageResource(mHolder,R.drawable.picto_web_dc);
					}
					else if (position == 5)
					{
						onSetImageResource(mHolder,R.drawable.picto_more_dc);
					}
				}
				break;

				// Night mode undefined: no icon is set, so the row keeps whatever icon it already
				// shows.
				default:
				{
					break;
				}
			}

			return rowView;
		}


		// Custom view holder object.

		public class ViewHolder
		{
			public TextView  label;
			public ImageView icon;
		}

	}
}
