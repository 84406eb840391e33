/*
 * Opens the settings activity under Robolectric and checks that its preferences exist. It also
 * checks that choices made through it reach both the stored preferences and a running wallpaper. A
 * custom background colour is picked through the AmbilWarnaDialog helpers taken from
 * ColorSetupTest. A picture is picked through a local content provider registered under the
 * "gallery" authority. Custom colours go through a ColorSetup activity started from the recorded
 * intent. The picture and colour-list flows end by feeding the child activity's result back with
 * receiveResult before the stored values are read.
 */
package com.rennolio.splatter.pro;

import static com.rennolio.splatter.pro.ColorSetupTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.provider.MediaStore;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SplatterSettingsTest {

	/** Plays the gallery: answers a picture's path under MediaStore.Images.Media.DATA. */
	public static class Gallery extends ContentProvider {
		/**
		 * Static so the test can set it before the provider is created; every query answers this
		 * one path, whatever URI is asked for.
		 */
		static String path;
		@Override public boolean onCreate() { return true; }
		/**
		 * Ignores the projection, selection and order and returns a one-row cursor holding only
		 * the DATA column.
		 */
		@Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
			cursor.addRow(new Object[] {path});
			return cursor;
		}
		@Override public String getType(Uri uri) { return "image/png"; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	private static SplatterSettings open() {
		return Robolectric.buildActivity(SplatterSettings.class).setup().get();
	}

	private static void click(SplatterSettings settings, String key) {
		// Clicks the preference through its screen, the way a tap on it would.
		settings.findPreference(key).performClick(settings.getPreferenceScreen());
	}

	private static String setting(String key) {
		// Reads a string setting from the wallpaper's own preferences file, or null when it is
		// absent.
		return SplatterProTest.prefs(SplatterPro.SHARED_PREFS_NAME).getString(key, null);
	}

	private static boolean painted(WallpaperHost wallpaper, int color) {
		// Lets the wallpaper draw one frame and checks whether the colour appears anywhere in it.
		return SplatterProTest.pixels(wallpaper.nextFrame()).contains(color);
	}

	@Test
	public void opensWithEveryPreferenceTheCodeReads() {
		SplatterSettings settings = open();
		// These six keys must be list preferences; the two checkboxes and the two custom entries
		// are checked after them.
		for (String key : new String[] {"splatterpro_type", "splatter_scale", "splatterpro_background_color",
				"splatterpro_colors", "splatterpro_count", "splatterpro_frequency"}) {
			assertTrue(key, settings.findPreference(key) instanceof ListPreference);
		}
		assertTrue(settings.findPreference("splatterpro_clear") instanceof CheckBoxPreference);
		assertTrue(settings.findPreference("splatterpro_auto") instanceof CheckBoxPreference);
		assertNotNull(settings.findPreference("splatterpro_custombackgroundcolor"));
		assertNotNull(settings.findPreference("splatterpro_customcolors"));
		// The splat type defaults to latex_paint.
		assertEquals("latex_paint", ((ListPreference) settings.findPreference("splatterpro_type")).getValue());
	}

	@Test
	public void customBackgroundColourIsPickedStoredAndPainted() throws Exception {
		// Built before the setting changes, so the last check shows a running engine picking up
		// the new background.
		WallpaperHost wallpaper = new WallpaperHost(true, 200, 300);
		SplatterSettings settings = open();
		click(settings, "splatterpro_custombackgroundcolor");
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		touch(picker, R.id.ambilwarna_viewHue, 0, 160);       // two thirds down the bar: hue 240
		// The top right of the square gives saturation 1 and value 1, so hue 240 yields
		// 0xff0000ff.
		touch(picker, R.id.ambilwarna_viewKotak, 240, 0);
		press(picker, AlertDialog.BUTTON_POSITIVE);
		// The colour is stored as an int in its own preferences file, and the background list is
		// switched to "custom".
		assertEquals(BLUE, SplatterProTest.prefs(SplatterSettings.CUSTOM_BACKGROUND_COLOR_PREF_KEY)
				.getInt(SplatterSettings.CUSTOM_BACKGROUND_COLOR_VALUE_KEY, 0));
		assertEquals("custom", setting("splatterpro_background_color"));
		assertTrue(painted(wallpaper, BLUE));
	}

	@Test
	public void choosingAPictureStoresItsPathAndTheWallpaperPaintsIt() throws Exception {
		// A 4x4 solid red PNG in the cache directory is the picture the gallery will answer with.
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
		Bitmap red = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		red.eraseColor(RED);
		try (FileOutputStream out = new FileOutputStream(picture)) {
			red.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Gallery.path = picture.getPath();
		// Registers Gallery under the authority "gallery", which matches the content URI returned
		// below.
		Robolectric.setupContentProvider(Gallery.class, "gallery");
		WallpaperHost wallpaper = new WallpaperHost(true, 200, 300);

		SplatterSettings settings = open();
		click(settings, "splatterpro_background_color");
		AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(list).clickOnItem(5);   // Picture
		list.dismiss();   // the preference posts this to the dialog's decor view, which Robolectric doesn't run
		// Idling lets the posted work run, so the stored value and the started chooser can be
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("image", setting("splatterpro_background_color"));
		// The started activity is a chooser that wraps the GET_CONTENT intent in EXTRA_INTENT.
		ShadowActivity.IntentForResult chooser = shadowOf(settings).getNextStartedActivityForResult();
		Intent getContent = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, getContent.getAction());
		assertEquals("image/*", getContent.getType());

		// The returned URI is resolved through Gallery's DATA column, so the file path, not the
		// URI, ends up stored.
		shadowOf(settings).receiveResult(chooser.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://gallery/images/1")));
		assertEquals(picture.getPath(), setting(SplatterSettings.CUSTOM_BACKGROUND_IMAGE_VALUE_KEY));
		// The red picture appears in the wallpaper's next frame.
		assertTrue(painted(wallpaper, RED));
	}

	@Test
	public void customColoursOpenColorSetupWithTheSavedListAndStoreItsResult() {
		// The saved list has an x between red and green; ColorSetup receives only the two
		// parseable colours.
		SplatterProTest.prefs(SplatterSettings.CUSTOM_COLORS_PREF_KEY).edit()
				.putString(SplatterSettings.CUSTOM_COLORS_VALUE_KEY, "-65536,x,-16711936").commit();
		SplatterSettings settings = open();
		click(settings, "splatterpro_customcolors");
		ShadowActivity.IntentForResult started = shadowOf(settings).getNextStartedActivityForResult();
		// Starts ColorSetup from the exact intent the settings recorded, so its extras are the
		// ones the settings built.
		ColorSetup colorSetup = start(started.intent);
		assertEquals(2, colorSetup.getListAdapter().getCount());
		colorSetup.findViewById(R.id.save_color).performClick();

		// Hands ColorSetup's result code and intent back to the settings, as the system would.
		shadowOf(settings).receiveResult(started.intent, shadowOf(colorSetup).getResultCode(),
				shadowOf(colorSetup).getResultIntent());
		// The result is written back without the unparseable entry and with no spaces, and the
		// colour list setting becomes "custom".
		assertEquals("-65536,-16711936", SplatterProTest.prefs(SplatterSettings.CUSTOM_COLORS_PREF_KEY)
				.getString(SplatterSettings.CUSTOM_COLORS_VALUE_KEY, null));
		assertEquals("custom", setting("splatterpro_colors"));
	}
}
