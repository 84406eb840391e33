/*
 * Backs the wallpaper's settings screen, loading preference widgets into the
 * "splatterprowallpaper_settings" file and hooking three of them to outside choosers. Picking
 * "image" as background opens a picture picker, the custom-colors entry opens ColorSetup with the
 * saved colors, and the background-color entry opens an AmbilWarnaDialog seeded with the saved
 * color. Picker and ColorSetup results arrive in onActivityResult, keyed by request code. Results
 * are written back both to their own preference files and to the main settings file, so the
 * wallpaper switches to the custom choice.
 */
package com.rennolio.splatter.pro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.provider.MediaStore;
import android.util.Log;

import java.util.ArrayList;

public class SplatterSettings extends PreferenceActivity 
{
	/**
	 * Custom colors live in their own preference file named by CUSTOM_COLORS_PREF_KEY, as one
	 * comma-separated string of ints.
	 */
	public static final String CUSTOM_COLORS_PREF_KEY = "custom_colors_pref_key";
	public static final String CUSTOM_COLORS_VALUE_KEY = "custom_colors_value_key";
	
	/**
	 * The background color is kept as an int in a separate file, while the image path goes into
	 * the main wallpaper settings file.
	 */
	public static final String CUSTOM_BACKGROUND_COLOR_PREF_KEY = "custom_background_color_pref_key";
	public static final String CUSTOM_BACKGROUND_COLOR_VALUE_KEY = "custom_background_color_value_key";
	public static final String CUSTOM_BACKGROUND_IMAGE_VALUE_KEY = "custom_background_image_value_key";
	
	private Context _context;
	
	
	/**
	 * Request codes that let onActivityResult tell the color-setup result from the picture-picker
	 * result.
	 */
	private static final int CHOOSE_COLORS = 1;
	private static final int SELECT_PICTURE = 2;
	
    /** Called when the activity is first created. */
	@Override
    protected void onCreate(Bundle icicle) 
	{
        super.onCreate(icicle);
        _context = this; 
        // Must run before addPreferencesFromResource so the widgets read and write the same file
        // that onActivityResult and colorChanged edit directly.
        getPreferenceManager().setSharedPreferencesName("splatterprowallpaper_settings");
        addPreferencesFromResource(R.xml.splatterpro_settings);
        
        Preference backgroundPreference = findPreference("splatterpro_background_color");
        backgroundPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
        {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) 
			{
				Log.i("background change", preference.getKey());
				Log.i("new value", String.valueOf(newValue));
				// Returning true below stores "image" at once; the picked picture's path is saved
				// later under SELECT_PICTURE.
				if ("image".equals(String.valueOf(newValue)))
				{
						Intent intent = new Intent();
						intent.setType("image/*");
						intent.setAction(Intent.ACTION_GET_CONTENT);
						startActivityForResult(Intent.createChooser(intent, "Select Picture"), SELECT_PICTURE);
				}
				if ("custom".equals(String.valueOf(newValue)))
				{
					
				}
				return true;
			}
        });
        
        
        Preference customColorsPreference = findPreference("splatterpro_customcolors");
        customColorsPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
			@Override
			public boolean onPreferenceClick(Preference preference) 
			{
				Log.i("HERE!",preference.getKey());
				Intent colorIntent = new Intent(_context,ColorSetup.class);
				SharedPreferences prefs = getSharedPreferences(CUSTOM_COLORS_PREF_KEY,MODE_PRIVATE);
				// Load custom colors from the last time the user customized them
				ArrayList<Integer> colors = new ArrayList<Integer>();
				Log.i("Colors Found:",prefs.getString(CUSTOM_COLORS_VALUE_KEY, "unknown"));
				// Saved "-65536,-16711936" yields two ints; an empty or missing value splits to
				// one blank entry, which fails to parse and is skipped, leaving the list empty.
				for (String colorVal : prefs.getString(CUSTOM_COLORS_VALUE_KEY, "").split(","))
				{
					try
					{
						Log.i("ColorFound", colorVal.trim());
						Integer color = Integer.parseInt(colorVal.trim());
						colors.add(color);
					} catch (NumberFormatException x)
					{
						Log.i("Exception:","Could not parse the value [" + colorVal.trim() + "]");
					}
				}
				// The list goes to ColorSetup under "colors"; its answer is expected back under
				// the same extra name.
				colorIntent.putExtra("colors", colors);
				startActivityForResult(colorIntent,CHOOSE_COLORS);
				return true;
			}
        });
        
        Preference customBackgroundColorPreference = findPreference("splatterpro_custombackgroundcolor");
        customBackgroundColorPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
			@Override
			public boolean onPreferenceClick(Preference preference) 
			{
				Log.i("HERE!",preference.getKey());
				SharedPreferences prefs = getSharedPreferences(CUSTOM_BACKGROUND_COLOR_PREF_KEY,MODE_PRIVATE);
				int initialColorValue = 0;
				boolean prefIsNull = prefs == null;
				Log.i("setOnPreferenceClickListener", "prefIsNull: " + prefIsNull);
				// Yields 0 when no background color has been saved yet.
				initialColorValue = prefs.getInt(CUSTOM_BACKGROUND_COLOR_VALUE_KEY, 0);
				Log.i("Background Color Found:",String.valueOf(initialColorValue));
			     // Only onOk persists anything, so cancelling keeps the stored color and setting.
			     AmbilWarnaDialog dialog = new AmbilWarnaDialog(_context, initialColorValue, new AmbilWarnaDialog.OnAmbilWarnaListener() {
			         @Override
			         public void onOk(AmbilWarnaDialog dialog, int color, int lastColor) {
			            colorChanged(color,lastColor);
			         }
			                 
			         @Override
			         public void onCancel(AmbilWarnaDialog dialog) {
			                         // cancel was selected by the user
			         }
			     });

			     dialog.show();
				return true;
			}
        });
    }
    
    @Override
    protected void onResume() 
    {
        super.onResume();
    }

    @Override
    protected void onDestroy() 
    {
        super.onDestroy();
    }
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) 
	{
		super.onActivityResult(requestCode, resultCode, intent);

		switch (requestCode) 
		{
		case CHOOSE_COLORS:
			try
			{
				// A cancelled or extra-less result is ignored and the stored colors stay
				// unchanged.
				if (resultCode == Activity.RESULT_OK && intent.hasExtra("colors")) 
				{
					Bundle extras = intent.getExtras();
					Log.i("CAME BACK!", String.valueOf(resultCode));
					// Get the shared pref for the custom colors
					SharedPreferences prefs = getSharedPreferences(CUSTOM_COLORS_PREF_KEY, MODE_PRIVATE);
					SharedPreferences.Editor prefEditor = prefs.edit();
					
					ArrayList<Integer> colors = extras.getIntegerArrayList("colors");
					// A list printing as "[1, 2]" becomes "1,2", the same format the custom-colors
					// click listener parses.
					String colorsString = colors.toString();
					colorsString = colorsString.replace("[","").replace("]","").replace(" ", "");
					Log.i("Colors: ", colorsString);
					prefEditor.putString(CUSTOM_COLORS_VALUE_KEY, colorsString);
					prefEditor.commit();
					
					// An empty list is still saved, but the wallpaper only switches to "custom"
					// when there is at least one color.
					if (colors.size() > 0)
					{
						// Switch the wallpaper color setting to the custom colors
						SharedPreferences splatterSettings = getSharedPreferences("splatterprowallpaper_settings", MODE_PRIVATE);
						SharedPreferences.Editor splatterEditor = splatterSettings.edit();
						splatterEditor.putString("splatterpro_colors", "custom");
						splatterEditor.commit();
					}
				}
			} 
			catch (Exception exception) 
			{
				Log.i("Exception",exception.getMessage());
			}
			break;
			
		case SELECT_PICTURE:
			if (resultCode == Activity.RESULT_OK) {
				// Stores the file path resolved by getPath, not the content Uri itself.
				getSharedPreferences("splatterprowallpaper_settings", MODE_PRIVATE).edit()
						.putString(CUSTOM_BACKGROUND_IMAGE_VALUE_KEY, getPath(intent.getData())).commit();
			}
			break;
			
		default:
			break;
		}
	}
    /**
     * Resolves a content Uri to a path by querying its MediaStore DATA column and reading the
     * first row.
     */
    public String getPath(Uri uri) {
        String[] projection = { MediaStore.Images.Media.DATA };
        Cursor cursor = managedQuery(uri, projection, null, null, null);
        int column_index = cursor
                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }
    
    /**
     * Saves the chosen color in its own file, then sets the main background preference to "custom"
     * so the wallpaper uses it.
     */
    public void colorChanged(int newCustomBackgroundColor,int oldCustomBackgroundColor)
	{
		Log.i("New color:", String.valueOf(newCustomBackgroundColor));
		// Get the shared pref for the custom background color
		SharedPreferences prefs = getSharedPreferences(CUSTOM_BACKGROUND_COLOR_PREF_KEY, MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = prefs.edit();
		prefEditor.putInt(CUSTOM_BACKGROUND_COLOR_VALUE_KEY,newCustomBackgroundColor);
		prefEditor.commit();
		
		// Switch the wallpaper background setting to the custom color
		SharedPreferences splatterSettings = getSharedPreferences("splatterprowallpaper_settings", MODE_PRIVATE);
		SharedPreferences.Editor splatterEditor = splatterSettings.edit();
		splatterEditor.putString("splatterpro_background_color", "custom");
		splatterEditor.commit();
	}
}
