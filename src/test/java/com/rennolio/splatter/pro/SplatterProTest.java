package com.rennolio.splatter.pro;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.SharedPreferences;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import android.graphics.Bitmap;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SplatterProTest {

	private static SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	@Test
	public void previewDrawsBackgroundAndPaletteSplatsFilledToTheCount() throws Exception {
		WallpaperHost host = new WallpaperHost(true, 200, 300);
		Bitmap frame = host.frame;
		try (FileOutputStream out = new FileOutputStream("target/wallpaper.png")) {
			frame.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		assertEquals(25, host.splats().size());
		Set<Integer> seen = new HashSet<>();
		for (int x = 0; x < 200; x++) for (int y = 0; y < 300; y++) seen.add(frame.getPixel(x, y));
		assertTrue(seen.contains(0xff000000));
		int palette = 0;
		for (int color : RuntimeEnvironment.getApplication().getResources().getIntArray(R.array.eighties_prom)) {
			if (seen.contains(color)) palette++;
		}
		assertTrue("palette colours drawn: " + palette, palette >= 2);
	}
}
