/*
 * Runs the live wallpaper engine through WallpaperHost and checks both its splat set and the
 * pixels it paints. Most tests put settings into the SplatterPro preferences file before a host is
 * built, and a few commit them while a host runs to check that the engine reloads. Custom colours
 * live in a separate preferences file as a comma-separated list of colour ints. Tests read splat
 * state through the host's sorted set and treat its last element as the newest splat. They read
 * pixels from the host's frame bitmap after letting a frame run.
 */
package com.rennolio.splatter.pro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.support.v4.util.LruCache;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SplatterProTest {
	private static final int WHITE = 0xffffffff, BLACK = 0xff000000;

	/**
	 * Opens any named private preferences file of the application; SplatterSettingsTest uses this
	 * too.
	 */
	static SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	private static SharedPreferences.Editor settings() {
		return prefs(SplatterPro.SHARED_PREFS_NAME).edit();
	}

	/**
	 * Collects the distinct ARGB values in the frame, so a test can ask whether a colour appears
	 * anywhere without knowing where the splats landed.
	 */
	static Set<Integer> pixels(Bitmap frame) {
		Set<Integer> seen = new HashSet<>();
		for (int x = 0; x < frame.getWidth(); x++) {
			for (int y = 0; y < frame.getHeight(); y++) seen.add(frame.getPixel(x, y));
		}
		return seen;
	}

	private static Set<Integer> splatColors(WallpaperHost host) {
		Set<Integer> colors = new HashSet<>();
		for (SplatterPro.Splat splat : host.splats()) colors.add(splat.color);
		return colors;
	}

	/**
	 * Reads a palette from an int-array resource so splat colours can be checked against it.
	 */
	private static Set<Integer> palette(int id) {
		Set<Integer> colors = new HashSet<>();
		for (int color : RuntimeEnvironment.getApplication().getResources().getIntArray(id)) colors.add(color);
		return colors;
	}

	@Test
	public void previewDrawsBackgroundAndPaletteSplatsFilledToTheCount() throws Exception {
		WallpaperHost host = new WallpaperHost(true, 200, 300);
		// Saves the first preview frame as a PNG under target for viewing; nothing reads it back.
		try (FileOutputStream out = new FileOutputStream("target/wallpaper.png")) {
			host.frame.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// With no saved settings the test expects 25 splats, all inside the 200-pixel width in
		// preview, a black background and at least two colours from eighties_prom.
		assertEquals(25, host.splats().size());
		for (SplatterPro.Splat splat : host.splats()) assertTrue(splat.point.x < 200);
		Set<Integer> drawn = pixels(host.frame);
		assertTrue(drawn.contains(BLACK));
		drawn.retainAll(palette(R.array.eighties_prom));
		assertTrue("palette colours drawn: " + drawn, drawn.size() >= 2);
	}

	@Test
	public void tapOrDropAddsASplatWhereItLandedAndAFullSetDropsTheOldest() throws Exception {
		settings().putString("splatterpro_count", "10").putString("splatterpro_colors", "white").commit();
		WallpaperHost host = new WallpaperHost(false, 200, 300);
		// An xPixels of -100 shifts the page, so a tap at x 150 lands at 150 - (-100) = 250 in
		// canvas coordinates, while y 120 is kept.
		host.engine.onOffsetsChanged(0.5f, 0, 0.5f, 0, -100, 0);
		host.tap(WallpaperManager.COMMAND_TAP, 150, 120);
		SplatterPro.Splat first = host.splats().last();
		assertEquals(250, first.point.x);
		assertEquals(120, first.point.y);
		Bitmap frame = host.nextFrame();
		// The frame is drawn shifted back by the page offset, so the white splat shows at the
		// tapped screen point, while 20 pixels to its right the background is still black.
		assertEquals(WHITE, frame.getPixel(150, 120));
		assertEquals(BLACK, frame.getPixel(150 + 20, 120));
		// Ten drops into a set capped at 10 push out the earliest splat, so the size stays 10 and
		// the first splat is gone.
		for (int i = 0; i < 10; i++) host.tap(WallpaperManager.COMMAND_DROP, 10 * i, 10);
		assertEquals(10, host.splats().size());
		assertFalse(host.splats().contains(first));
	}

	@Test
	public void autoModeFillsTheTwiceWideCanvasAndAddsASplatEveryFrequencySeconds() throws Exception {
		settings().putBoolean("splatterpro_auto", true).putString("splatterpro_frequency", "5").commit();
		WallpaperHost host = new WallpaperHost(false, 200, 300);
		// Auto mode starts with the count already filled, and at least one splat lies at x 200 or
		// beyond, past the 200-pixel screen width.
		assertEquals(25, host.splats().size());
		int widest = 0;
		for (SplatterPro.Splat splat : host.splats()) widest = Math.max(widest, splat.point.x);
		assertTrue(widest >= 200);
		// Kept to tell whether the next frame added a splat.
		SplatterPro.Splat newest = host.splats().last();
		// the engine times the interval by the wall clock, which Robolectric's looper does not move
		ReflectionHelpers.setField(host.engine, "_lastTick", System.currentTimeMillis() - 4000);
		// Only 4000 ms have passed, under the 5-second frequency, so the frame adds nothing and
		// the newest splat is unchanged.
		host.nextFrame();
		assertSame(newest, host.splats().last());
		ReflectionHelpers.setField(host.engine, "_lastTick", System.currentTimeMillis() - 6000);
		// At 6000 ms, more than 5 s, a new splat becomes the newest, and the full set drops one to
		// stay at 25.
		host.nextFrame();
		assertNotSame(newest, host.splats().last());
		assertEquals(25, host.splats().size());
	}

	@Test
	public void aJoltClearsTheSplatsOnlyWhenClearIsOn() throws Exception {
		WallpaperHost host = new WallpaperHost(true, 200, 300);
		// WallpaperHost registered this sensor, so there is one for the engine to listen to and
		// for the test to send readings through.
		Sensor accelerometer = host.sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		shadowOf(host.sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder(accelerometer, new float[] {20, 0, 0}).build());
		// A reading of 20 on x while clear is off leaves all 25 splats.
		assertEquals(25, host.splats().size());
		settings().putBoolean("splatterpro_clear", true).commit();
		// With clear on, the next reading, 0 on x against the previous 20, empties the set.
		shadowOf(host.sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder(accelerometer, new float[] {0, 0, 0}).build());
		assertEquals(0, host.splats().size());
	}

	@Test
	public void aSettingsChangeReloadsTypeScalePaletteBackgroundAndCount() throws Exception {
		WallpaperHost host = new WallpaperHost(true, 200, 300);
		// Five settings go in one commit, and all the checks that follow except the pixel check
		// run without a frame in between.
		settings().putString("splatterpro_type", "spray_paint").putString("splatter_scale", "1")
				.putString("splatterpro_colors", "rainbow").putString("splatterpro_background_color", "#ff0000ff")
				.putString("splatterpro_count", "10").commit();
		assertEquals(10, host.splats().size());
		for (SplatterPro.Splat splat : host.splats()) {
			assertTrue(splat.resourceId >= R.drawable.spray01 && splat.resourceId <= R.drawable.spray23);
		}
		LruCache<Integer, Bitmap> cache = ReflectionHelpers.getField(host.engine, "_splatCache");
		// The test expects the cached spray01 bitmap to be 64 pixels wide at scale 1.
		assertEquals(64, cache.get(R.drawable.spray01).getWidth());
		assertTrue(palette(R.array.rainbow).containsAll(splatColors(host)));
		// The blue background, given as a #AARRGGBB string, shows in the next frame.
		assertTrue(pixels(host.nextFrame()).contains(0xff0000ff));

		// -65536 is 0xffff0000 and -16776961 is 0xff0000ff; the " x" entry between them is not a
		// colour, so only red and blue are expected.
		prefs("custom_colors_pref_key").edit().putString("custom_colors_value_key", "-65536, x,-16776961").commit();
		settings().putString("splatterpro_colors", "custom").commit();
		assertEquals(new HashSet<>(Arrays.asList(0xffff0000, 0xff0000ff)), splatColors(host));

		// With no parseable custom colour, the count change is expected to bring back
		// eighties_prom colours even though "custom" is still selected.
		prefs("custom_colors_pref_key").edit().putString("custom_colors_value_key", "x").commit();
		settings().putString("splatterpro_count", "25").commit();
		assertEquals(25, host.splats().size());
		assertTrue(palette(R.array.eighties_prom).containsAll(splatColors(host)));
	}

	@Test
	public void aRepeatedPickOfBitmapOrColourIsMirrored() throws Exception {
		// With only two custom colours, the 30 taps below check that each splat differs from the
		// one before in both colour and bitmap.
		prefs("custom_colors_pref_key").edit().putString("custom_colors_value_key", "-65536,-16776961").commit();
		settings().putString("splatterpro_colors", "custom").putString("splatterpro_type", "dry_brush")
				.putString("splatterpro_count", "50").commit();
		WallpaperHost host = new WallpaperHost(false, 200, 300);
		SplatterPro.Splat previous = null;
		for (int i = 0; i < 30; i++) {
			host.tap(WallpaperManager.COMMAND_TAP, i, i);
			SplatterPro.Splat splat = host.splats().last();
			if (previous != null) {
				assertNotEquals(previous.color, splat.color);
				assertNotEquals(previous.resourceId, splat.resourceId);
			}
			previous = splat;
		}
	}

	/**
	 * Samples each cell centre after one frame and keeps its red channel; cell i sits in a
	 * five-column grid of 40-pixel cells, so index 7 is at (20 + 40 * 2, 20 + 40 * 1) = (100, 60).
	 */
	private static int[] centreReds(WallpaperHost host) {
		Bitmap frame = host.nextFrame();
		int[] reds = new int[host.splats().size()];
		for (int i = 0; i < reds.length; i++) reds[i] = (frame.getPixel(20 + 40 * (i % 5), 20 + 40 * (i / 5)) >> 16) & 0xff;
		return reds;
	}

	private static void tapRows(WallpaperHost host, int from, int to) {
		// Taps the same cell centres that centreReds samples, so splat i lands in cell i.
		for (int i = from; i < to; i++) host.tap(WallpaperManager.COMMAND_TAP, 20 + 40 * (i % 5), 20 + 40 * (i / 5));
	}

	@Test
	public void theOldestFiveFadeWhenTheSetIsNearlyFullOutsideThePreview() throws Exception {
		settings().putString("splatterpro_count", "10").putString("splatterpro_colors", "white").commit();
		WallpaperHost host = new WallpaperHost(false, 200, 300);
		tapRows(host, 0, 4);
		// Four splats in a set of 10 are all drawn at full white.
		assertArrayEquals(new int[] {255, 255, 255, 255}, centreReds(host));
		tapRows(host, 4, 10);
		// Once the set is full, the five oldest fade in steps of 50, from 5 for the oldest up to
		// 205, while the five newest stay at 255.
		assertArrayEquals(new int[] {5, 55, 105, 155, 205, 255, 255, 255, 255, 255}, centreReds(host));

		WallpaperHost preview = new WallpaperHost(true, 200, 300);
		tapRows(preview, 0, 10);
		// The preview host draws all ten splats at full strength.
		assertArrayEquals(new int[] {255, 255, 255, 255, 255, 255, 255, 255, 255, 255}, centreReds(preview));
	}
}
