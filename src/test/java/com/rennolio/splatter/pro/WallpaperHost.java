/*
 * Builds the wallpaper service and one engine in the test's JVM and drives them with direct calls,
 * while the engine's frame loop runs on the Robolectric main looper. The order of construction
 * matters. The executor override comes before the engine is created, and the preview wrapper and
 * surface holder go into the engine's framework fields before onCreate. One frame is run at the
 * end, so each test starts with a painted bitmap. Tests then advance the engine with nextFrame,
 * send it commands with tap and read its splat set with splats.
 */
package com.rennolio.splatter.pro;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import com.android.internal.view.BaseSurfaceHolder;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.SortedSet;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

/**
 * Plays the host's part for the wallpaper: binds the service, gives its engine a wrapper that
 * answers isPreview(), a surface whose canvas draws into {@link #frame}, and an accelerometer, then
 * runs the engine's lifecycle as the system does.
 */
class WallpaperHost {
	final SplatterPro.SplatterEngine engine;
	final Bitmap frame;
	final SensorManager sensors;

	WallpaperHost(boolean preview, int width, int height) throws Exception {
		// Runs AsyncTask work inline on the caller, so work the engine hands to background tasks
		// is done before the host continues.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		SplatterPro service = Robolectric.buildService(SplatterPro.class).create().bind().get();
		sensors = (SensorManager) service.getSystemService(Context.SENSOR_SERVICE);
		// Registers an accelerometer so that getDefaultSensor finds one; the jolt test sends its
		// readings through it.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		engine = (SplatterPro.SplatterEngine) service.onCreateEngine();
		shadowOf(Looper.getMainLooper()).idle(); // the splat bitmaps decoded in the background
		Field unsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
		unsafe.setAccessible(true);
		// Allocated without running any constructor, so only the preview flag set below is filled
		// in; the engine's isPreview() reads it through mIWallpaperEngine.
		Object wrapper = ((sun.misc.Unsafe) unsafe.get(null)).allocateInstance(Class.forName(
				"android.service.wallpaper.WallpaperService$IWallpaperEngineWrapper"));
		ReflectionHelpers.setField(wrapper, "mIsPreview", preview);
		ReflectionHelpers.setField(engine, "mIWallpaperEngine", wrapper);
		frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		BaseSurfaceHolder holder = new BaseSurfaceHolder() {
			@Override public void onUpdateSurface() {}
			@Override public void onRelayoutContainer() {}
			@Override public boolean onAllowLockCanvas() { return true; }
			@Override public boolean isCreating() { return false; }
			@Override public void setKeepScreenOn(boolean screenOn) {}
			// Each lock returns a new Canvas on the same bitmap, and unlocking posts nothing, so
			// everything the engine draws lands in frame.
			@Override public Canvas lockCanvas() { return new Canvas(frame); }
			@Override public void unlockCanvasAndPost(Canvas canvas) {}
		};
		// Set before onCreate so the engine uses this holder for its surface.
		ReflectionHelpers.setField(engine, "mSurfaceHolder", holder);
		// Called in the order the system uses: create, surface created, surface changed with the
		// size, then visible.
		engine.onCreate(holder);
		engine.onSurfaceCreated(holder);
		engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, width, height);
		engine.onVisibilityChanged(true);
		// Runs one frame so a new host already has a drawn bitmap.
		nextFrame();
	}

	/** Lets the engine's frame loop run for one frame. */
	Bitmap nextFrame() {
		// Advances the main looper's clock by 40 ms and runs everything due by then, including
		// delayed frame posts that fall within that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
		return frame;
	}

	void tap(String command, int x, int y) {
		// Sends a wallpaper command at (x, y) with z 0, no extras and no result requested.
		engine.onCommand(command, x, y, 0, null, false);
	}

	SortedSet<SplatterPro.Splat> splats() {
		// Reads the engine's private _splatters field; this is the engine's own set, so later
		// changes show through it.
		return ReflectionHelpers.getField(engine, "_splatters");
	}
}
