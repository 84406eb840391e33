/*
 * Runs a timed wallpaper animation. Each visibility, surface or offset change calls iteration and
 * then the subclass's drawFrame. iteration reposts the same runnable on the handler 40 ms later
 * while the engine is visible, and that runnable repeats both steps. Frames therefore keep coming
 * until the wallpaper is hidden, its surface is destroyed or the engine is destroyed.
 */
package com.rennolio.splatter.pro;

import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

public abstract class AnimationWallpaper extends WallpaperService {
	
	protected abstract class AnimationEngine extends WallpaperService.Engine {
		
		private Handler _handler = new Handler();
		
		private Runnable _iteration = new Runnable() {
			@Override
			public void run() {
				iteration();
				drawFrame();
			}
		};
		
		private boolean _visible;
		
		protected AnimationEngine() {
			super();
		}
		
		@Override
		public void onDestroy() {
			super.onDestroy();
			_handler.removeCallbacks(_iteration);
		}
		
		@Override
		public void onVisibilityChanged(boolean visible) {
			_visible = visible;
			
			if (visible) {
				iteration();
				drawFrame();
			} else {
				_handler.removeCallbacks(_iteration);
			}
		}
		
		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format,
				int width, int height) {
			iteration();
			drawFrame();
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			// Clearing the flag as well as the queue means a tick that is already running cannot
			// post another one.
			_visible = false;
			_handler.removeCallbacks(_iteration);
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset,
				float xOffsetStep, float yOffsetStep, int xPixelOffset,
				int yPixelOffset) {
			iteration();
			drawFrame();
		}

		protected void iteration() {
			// Dropping any pending tick first keeps at most one queued, so repeated triggers never
			// stack into a faster loop.
			_handler.removeCallbacks(_iteration);
			
			if (_visible) {
				_handler.postDelayed(_iteration, 40);
			}
		}
		
		protected abstract void drawFrame();
	}
}
