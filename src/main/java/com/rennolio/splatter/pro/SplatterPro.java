/*
 * Runs a live wallpaper that paints tinted paint-splat bitmaps over a solid colour or image
 * background. Preferences choose the splat set, scale, palette, background, maximum count and
 * auto-add interval, and every change rebuilds the bitmap cache and the splat list. Splats are
 * added by taps or drops, on a timer, or to fill the list; once it is full the oldest is dropped.
 * A large enough accelerometer jolt can clear the canvas. Drawing happens only when a `_redraw`
 * flag is set, and `_splatters` and `_splatCache` are locked while they are walked or changed.
 */
package com.rennolio.splatter.pro;

import android.app.ActivityManager;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.util.LruCache;
import android.util.Log;
import android.view.SurfaceHolder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.SortedSet;
import java.util.TreeSet;

public class SplatterPro extends AnimationWallpaper {

	public static final String SHARED_PREFS_NAME="splatterprowallpaper_settings";
	
	@Override
	public android.service.wallpaper.WallpaperService.Engine onCreateEngine() {
		return new SplatterEngine();
	}

	static class Point {
		// fields
		int x, y;

		// default constructor
		Point() {
			this(0, 0);
		}

		// initializing constructor
		Point(int x, int y) {
			this.x = x;
			this.y = y;
		}
	}

	/**
	 * Splat class for holding variables related to each "splat" on the canvas
	 */
	static class Splat implements Comparable<Splat> {
		private static long _created = 0;
		protected long ticks;
		private final long serial = _created++;
		
		public int resourceId;
		public int rotation;
		public Point point;
		public int color;
		
		/**
		 * The creation time becomes the sort key, so `_splatters` iterates from oldest to newest.
		 * Splats made in the same millisecond are told apart by the order they were made in.
		 */
		Splat(Point point, int resourceId, int color) {
			this.ticks = System.currentTimeMillis();
			this.resourceId = resourceId;
			this.point = point;
			this.color = color;
			this.rotation = (int)(360 * Math.random());
		}

		@Override
		public int compareTo(Splat another) {
			return ticks < another.ticks ? -1 :
					ticks > another.ticks ? 1 :
				Long.compare(serial, another.serial);
		}
	}

	class SplatterEngine extends AnimationEngine
			implements
				SharedPreferences.OnSharedPreferenceChangeListener,
				SensorEventListener {

		// variables
		private boolean _redraw = false;
		
        private Bitmap _backgroundImage;
        
		private Paint _splatPaint = new Paint();
		
		/**
		 * Held in age order, so `first()` is always the oldest splat, which is the one evicted or
		 * faded.
		 */
		private final SortedSet<Splat> _splatters = new TreeSet<Splat>(); 
		
		private Point _center = new Point();
		/**
		 * Last pixel offsets from the launcher. Tap points are stored with this offset removed,
		 * and drawing adds it back.
		 */
		private Point _offset = new Point();

		private int _width;
		private int _height;
		/**
		 * Index of the previous pick, or -1 before the first pick. Used to avoid picking the same
		 * bitmap or colour twice in a row.
		 */
		private int _lastSplat = -1;
		private int _lastColor = -1;
		private int _backgroundColor = Color.BLACK;
		private int[] _colors;
		private int _splatterCount = 25;
		private boolean _splatterClear = false;
		private boolean _splatterAuto = false;
		private int _splatterFrequency = 30;
		private float _splatterScale = 0.5f;
		private String _splatType;
		private boolean _isPreview = false;
		private boolean _bitmapsLoaded = false;

		// initialize
		SplatterEngine() {
			super();
			// `_preferences` already holds a value here, because Java runs field initializers
			// before the constructor body regardless of where they appear in the class.
			_preferences.registerOnSharedPreferenceChangeListener(this);
			_lastTick = System.currentTimeMillis();
			final int memClass = ((ActivityManager) getSystemService(
                    Context.ACTIVITY_SERVICE)).getMemoryClass();
			// Use 1/8th of the available memory for this memory cache.
			final int cacheSize = 1024 * 1024 * memClass / 8;
			_splatCache = new LruCache<Integer, Bitmap>(cacheSize) {
				@Override
				protected int sizeOf(Integer key, Bitmap bitmap) {
					// The cache size will be measured in bytes rather than number of items.
					return bitmap.getRowBytes() * bitmap.getHeight();
				}
			};
			// Passing a null key applies every stored preference once, so the engine starts with
			// the saved settings.
			onSharedPreferenceChanged(_preferences, null);
		}

		public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
			String newSplatType = prefs.getString("splatterpro_type", "latex_paint");
			Float newSplatScale = Float.parseFloat(prefs.getString("splatter_scale", "0.5"));
			String background = prefs.getString("splatterpro_background_color", "#ff000000");
			String colors = prefs.getString("splatterpro_colors", "eighties_prom");
			_splatterCount = Integer.parseInt(prefs.getString("splatterpro_count", "25"));
			_splatterClear = prefs.getBoolean("splatterpro_clear", false);
			_splatterAuto = prefs.getBoolean("splatterpro_auto", false);
			_splatterFrequency = Integer.parseInt(prefs.getString("splatterpro_frequency", "30"));
			
			// `_bitmapsLoaded` is false on the first call, so the first call always decodes a
			// bitmap set.
			if (newSplatType != _splatType
					|| newSplatScale != _splatterScale
					|| ! _bitmapsLoaded) {
				_splatType = newSplatType;
				_splatterScale = newSplatScale;
				loadBitmaps(_splatType);
			}
			
			// Every preference change clears the canvas. Colours are loaded before `loadSplatters`
			// because new splats read `_colors`.
			removeSplatters();
			
			loadColors(colors);
			loadBackground(background);
			loadSplatters();
			
			_redraw = true;
		}
		
		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			_sensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);
			setTouchEventsEnabled(true);
			_redraw = true;
		}
		
		@Override
		public void onDestroy() {
			super.onDestroy();
			_preferences.unregisterOnSharedPreferenceChangeListener(this);
		}
		
        private SensorManager _sensorManager;

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            Sensor sensor = _sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            if (sensor != null) {
            	if (visible) {
            		//listen for changes
            		_sensorManager.registerListener(this,
            				sensor, SensorManager.SENSOR_DELAY_UI);
            	}
            	else {
            		//stop listening for changes
            		_sensorManager.unregisterListener(this);
            	}
            }

        }

		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder);
		}
		
		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format,
				int width, int height) {
			// Outside the preview the virtual canvas is twice the surface width, so splats are
			// spread across scrolled home screens. For example, a 720 px surface gives `_width`
			// 1440.
			_isPreview = isPreview();
			if (_isPreview) {
				_width = width;
			} else {
				_width = width * 2;
			}
			_height = height;
			// Placement depends on the new size, so the splats are re-randomised.
			removeSplatters();
			loadSplatters();
			_center.x = _width / 2;
			_center.y = _height / 2;
			_redraw = true;
			super.onSurfaceChanged(holder, format, width, height);
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
			_offset.x = xPixelOffset;
			_offset.y = yPixelOffset;
			_redraw = true;
			super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
		}

		@Override
		public Bundle onCommand(String action, int x, int y, int z, Bundle extras,	boolean resultRequested) {
		    if (WallpaperManager.COMMAND_DROP.equals(action)
		    		|| WallpaperManager.COMMAND_TAP.equals(action)) {
		    	// Converts a screen tap into virtual-canvas coordinates. With an offset of -720
		    	// and a tap at x=100, the splat is stored at x=820 and drawn back at 100.
		    	Point screenPoint = new Point(x - _offset.x, y - _offset.y);
		    	addSplatter(new Splat(screenPoint, getRandomBitmapId(), getRandomColor()));
		    	_redraw = true;
		    }
		    return super.onCommand(action, x, y, z, extras, resultRequested);
		}

        private void removeSplatters() {
    		synchronized (_splatters) {
    			_splatters.clear();
    		}
    	}

        private void addSplatter(Splat splat) {
			synchronized (_splatters) {
				// Dropping the oldest first keeps the set at or below `_splatterCount` when the
				// new splat is added.
				if (_splatters.size() >= _splatterCount) {
					_splatters.remove(_splatters.first());
				}
				_splatters.add(splat);
			}
        }
        
        // Decodes the resource downsampled by the splatter scale and keeps only its alpha channel
        private Bitmap getScaledBitmap(Resources resources, int resourceId) {
        	BitmapFactory.Options op = new BitmapFactory.Options();
        	op.inJustDecodeBounds = true;
        	BitmapFactory.decodeResource(resources, resourceId, op);
        	// The scale becomes a power-style decode divisor. A scale of 0.5 gives inSampleSize 2,
        	// half the width and height. 0.3 truncates to 3. A scale above 1 gives 0, which
        	// BitmapFactory treats as 1.
        	op.inSampleSize = (int)(1.0f / _splatterScale);
        	op.inJustDecodeBounds = false;
            Log.i("decodeResource", "resourceId: " + resourceId);
			// `extractAlpha` leaves only the shape's alpha, so the Paint colour set in
			// `drawSplatters` tints it when drawn.
			return BitmapFactory.decodeResource(resources, resourceId, op)
					.extractAlpha();
        }

        private void	addBitmapToSplatCache(Integer resourceId, Bitmap bitmap) {
    		// The first bitmap cached for an id is kept, and later decodes of the same id are
    		// discarded.
    		if (getBitmapFromSplatCache(resourceId) == null) {
    			_splatCache.put(resourceId, bitmap);
    		}
        }
        
        private Bitmap getBitmapFromSplatCache(Integer resourceId) {
            return _splatCache.get(resourceId);
        }
        
        
        
		private final Integer[] _sprayResourceIds = new Integer[] 
				{
					R.drawable.spray01,
					R.drawable.spray02,
					R.drawable.spray03,
					R.drawable.spray04,
					R.drawable.spray05,
					R.drawable.spray06,
					R.drawable.spray07,
					R.drawable.spray08,
					R.drawable.spray09,
					R.drawable.spray10,
					R.drawable.spray11,
					R.drawable.spray12,
					R.drawable.spray13,
					R.drawable.spray14,
					R.drawable.spray15,
					R.drawable.spray16,
					R.drawable.spray17,
					R.drawable.spray18,
					R.drawable.spray19,
					R.drawable.spray20,
					R.drawable.spray21,
					R.drawable.spray22,
					R.drawable.spray23
				};
		
		private final Integer[] _drybrushResourceIds = new Integer[]
				{
					R.drawable.dab01,
					R.drawable.dab02,
					R.drawable.dab03,
					R.drawable.dab04,
					R.drawable.dab05,
					R.drawable.dab06,
					R.drawable.dab07,
					R.drawable.dab08,
					R.drawable.dab09,
					R.drawable.dab10,
					R.drawable.dab11,
					R.drawable.dab12,
					R.drawable.dab13,
					R.drawable.dab14,
					R.drawable.dab15,
					R.drawable.dab16,
				};

		private final Integer[] _watercolorResourceIds = new Integer[]
				{
					R.drawable.watercolor01,
					R.drawable.watercolor02,
					R.drawable.watercolor03,
					R.drawable.watercolor04,
					R.drawable.watercolor05,
					R.drawable.watercolor06,
					R.drawable.watercolor07,
					R.drawable.watercolor08,
					R.drawable.watercolor09,
					R.drawable.watercolor10,
					R.drawable.watercolor11,
					R.drawable.watercolor12,
					R.drawable.watercolor13,
					R.drawable.watercolor14,
					R.drawable.watercolor15,
					R.drawable.watercolor16,
					R.drawable.watercolor17,
					R.drawable.watercolor18,
					R.drawable.watercolor19,
					R.drawable.watercolor20,
					R.drawable.watercolor21,
					R.drawable.watercolor22,
					R.drawable.watercolor23,
					R.drawable.watercolor24,
					R.drawable.watercolor25,
					R.drawable.watercolor26,
					R.drawable.watercolor27,
					R.drawable.watercolor28,
					R.drawable.watercolor29,
					R.drawable.watercolor30,
					R.drawable.watercolor31,
					R.drawable.watercolor32,
					R.drawable.watercolor33,
					R.drawable.watercolor34,
					R.drawable.watercolor35,
					R.drawable.watercolor36,
					R.drawable.watercolor37,
					R.drawable.watercolor38
				};
		
		private final Integer[] _latexResourceIds = new Integer[]
				{
					R.drawable.splat01,
					R.drawable.splat02,
					R.drawable.splat03,
					R.drawable.splat04,
					R.drawable.splat05,
					R.drawable.splat06,
					R.drawable.splat07,
					R.drawable.splat08,
					R.drawable.splat09,
					R.drawable.splat10,
					R.drawable.splat11,
					R.drawable.splat12,
					R.drawable.splat13,
					R.drawable.splat14,
					R.drawable.splat15,
					R.drawable.splat16,
					R.drawable.splat17,
					R.drawable.splat18,
					R.drawable.splat19,
					R.drawable.splat20,
					R.drawable.splat21,
					R.drawable.splat22,
					R.drawable.splat23,
					R.drawable.splat24,
					R.drawable.splat25,
					R.drawable.splat26,
					R.drawable.splat27,
					R.drawable.splat28,
					R.drawable.splat29,
					R.drawable.splat30,
					R.drawable.splat31,
					R.drawable.splat32,
					R.drawable.splat33,
					R.drawable.splat34,
					R.drawable.splat35,
					R.drawable.splat36,
					R.drawable.splat37,
					R.drawable.splat38,
					R.drawable.splat39,
					R.drawable.splat40,
					R.drawable.splat41,
					R.drawable.splat42,
					R.drawable.splat43,
					R.drawable.splat44,
					R.drawable.splat45,
					R.drawable.splat46,
					R.drawable.splat47,
					R.drawable.splat48,
					R.drawable.splat49,
					R.drawable.splat50
				};
		
        /**
         * Maps the `splatterpro_type` preference to its drawable set. Any unrecognised value falls
         * back to the latex set.
         */
        private Integer[] getSplatTypeResources(String splatterpro_type) {
        	return "spray_paint".equals(splatterpro_type) ? _sprayResourceIds
        			: "dry_brush".equals(splatterpro_type) ? _drybrushResourceIds
        					: "watercolor".equals(splatterpro_type) ? _watercolorResourceIds
        							: _latexResourceIds;
        }
        
		private final LruCache<Integer, Bitmap> _splatCache;

		private void loadBitmaps(String splatterpro_type) {
        	_bitmapsLoaded = false;
			Resources resources = getResources();
			// Clears bitmaps of the previous type or scale before the new set is decoded.
			_splatCache.evictAll();
			
        	Integer[] ids = getSplatTypeResources(splatterpro_type);
        	
        	synchronized (_splatCache) {
				// the first ten are decoded right away, the rest in the background
				for(int i = 0; i < 10; i++) {
					addBitmapToSplatCache(ids[i], getScaledBitmap(resources, ids[i]));
				}
				for(int i = 10; i < ids.length; i++) {
					// Each remaining id gets its own task. Until a task posts its bitmap, splats
					// using that id are skipped when drawing.
					BitmapWorkerTask task = new BitmapWorkerTask(_splatCache);
					task.execute(ids[i]);
				}
			}
        	
        	// The flag turns true as soon as the ten synchronous decodes finish, while background
        	// decodes may still be running.
        	_bitmapsLoaded = true;
        }

        class BitmapWorkerTask extends AsyncTask<Integer, Integer, Bitmap> {
            private final WeakReference<LruCache<Integer, Bitmap>> bitmapCacheReference;
            private int resourceId = 0;

            public BitmapWorkerTask(LruCache<Integer, Bitmap> bitmaps) {
                // Use a WeakReference to ensure the cache can be garbage collected
                bitmapCacheReference = new WeakReference<LruCache<Integer, Bitmap>>(bitmaps);
            }

            @Override
			protected Bitmap doInBackground(Integer... params) {
				resourceId = params[0];
				return getScaledBitmap(getResources(), resourceId);
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				if (bitmapCacheReference != null && bitmap != null) {
					final LruCache<Integer, Bitmap> bitmapCache = bitmapCacheReference.get();
					// Stores the decoded bitmap only if the cache is still reachable and no bitmap
					// for that id is already present.
					if (bitmapCache != null && bitmapCache.get(resourceId) == null) {
						bitmapCache.put(resourceId, bitmap);
					}
				}
            }
		}

		private void loadSplatters() {
			// Fills the canvas only in auto mode or preview. It starts from the current size, so
			// existing splats are kept and only missing ones are added. The nested lock inside
			// `addSplatter` is reentrant.
			if (_splatterAuto || _isPreview) {
				synchronized (_splatters) {
					for (int i = _splatters.size(); i < _splatterCount; i++) {
						addSplatter(new Splat(getRandomPoint()
								, getRandomBitmapId()
								, getRandomColor()));
					}
				}
			}
		}

		private void loadBackground(String background) {
			if ("custom".equals(background)) {
				_backgroundImage = null;
				// A custom colour comes from a separate preferences file. If nothing is stored it
				// defaults to 0, a fully transparent int.
				_backgroundColor = getSharedPreferences("custom_background_color_pref_key", MODE_PRIVATE).getInt("custom_background_color_value_key", 0);
			} else if("image".equals(background)){
                _backgroundColor = Color.parseColor("#ff000000");
				String imgPath = getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE).getString("custom_background_image_value_key","");
				_backgroundImage = BitmapFactory.decodeFile(imgPath);
			} else {
				// Non-custom, non-image values are parsed directly as colour strings such as
				// `#ff000000`.
				_backgroundImage = null;
				_backgroundColor = Color.parseColor(background);
			}
		}
		
		private void loadColors(String colors) {
			if ( "custom".equals(colors) ) {
				SharedPreferences customColorsPreferences = getSharedPreferences("custom_colors_pref_key", MODE_PRIVATE);
				ArrayList<Integer> colorList = new ArrayList<Integer>();
				Log.i("Colors Found:", customColorsPreferences.getString("custom_colors_value_key", "unknown"));
				// The stored value is a comma-separated list of integer colours. Entries that fail
				// to parse are logged and skipped.
				for(String color: customColorsPreferences.getString("custom_colors_value_key", "").split(",")) {
					try {
						Log.i("ColorFound", color.trim() );
						Integer newColor = Integer.parseInt(color.trim());
						colorList.add(newColor);
					} catch (NumberFormatException e) {
						Log.i("Exception:", "Could not parse the value [" + color.trim() +"]");
					}
				}
				// When no entry parsed, the `eighties_prom` array resource is used instead.
				if (colorList.size() > 0) {
					 _colors = new int[colorList.size()];
					for ( int i = 0; i < colorList.size(); i++) {
						_colors[i] = colorList.get(i);							
					}
				} else {
					// Use the default
					int colorsValue = getResources().getIdentifier("eighties_prom",
							"array", getPackageName());
					_colors = getResources().getIntArray(colorsValue);
				}
			} 
			else {
				// Any other value is looked up as the name of an integer array resource.
				int colorsValue = getResources().getIdentifier(colors,
						"array", getPackageName());
				_colors = getResources().getIntArray(colorsValue);
			}
		}

		private Point getRandomPoint() {
			// Picks a random point on the virtual canvas. The results range from 0 to `_width` - 1
			// and 0 to `_height` - 1.
			int x = (int) (_width * Math.random());
			int y = (int) (_height * Math.random());
			return new Point(x, y);
		}

		private Integer getRandomBitmapId() {
			synchronized (_splatCache) {
				Integer[] ids = getSplatTypeResources(_splatType);
				int l = ids.length;
				int splatIndex = (int) (l * Math.random());
				// A repeat of the previous index is mirrored to the other end of the array. For
				// example, with 23 ids a repeated 5 becomes 23 - 6 = 17.
				if (splatIndex == _lastSplat) {
					splatIndex = l - (splatIndex + 1);
				}
				_lastSplat = splatIndex;
				return ids[splatIndex];
			}
		}

		private int getRandomColor() {
			synchronized (_colors) {
				int l = _colors.length;
				int colIndex = (int) (l * Math.random());
				if (colIndex == _lastColor) {
					colIndex = l - (colIndex + 1);
				}
				_lastColor = colIndex;
				return _colors[colIndex];
			}
		}

		private long _lastTick;
		private void randomlyAddSplat() {
			long tick = System.currentTimeMillis();
			// The interval is in seconds. The default of 30 means a new splat at most every 30000
			// ms, checked once per frame.
			if (tick - _lastTick > _splatterFrequency * 1000) {
				_lastTick = tick;
				addSplatter(new Splat(getRandomPoint()
						, getRandomBitmapId()
						, getRandomColor()));
				_redraw = true;
			} 
		}
		
		@Override
		protected void drawFrame() {
			// randomly add splatters
			if (_splatterAuto) {
				randomlyAddSplat();
			}
			// draw splatters
			if (_redraw && _bitmapsLoaded) {
				// A preference raising the count leaves fewer splats than allowed, so the set is
				// topped up before drawing.
				if (_splatterCount > _splatters.size()) {
					//most likely the number of splatters has
					//been increased so try and reload with
					//preference
					loadSplatters();
				}
				final SurfaceHolder holder = getSurfaceHolder();
				Canvas c = null;
				try {
					c = holder.lockCanvas();
					if (c != null) {
						drawBackground(c);
						drawSplatters(c);						
					}
				} finally {
					if (c != null) {
						holder.unlockCanvasAndPost(c);
					}
				}
				// Cleared after a complete draw, so unchanged frames cost nothing but the auto-add
				// check.
				_redraw = false;
			}
		}
		
		@Override
		protected void iteration() {
			super.iteration();
		}
		
		void drawBackground(Canvas canvas) {
			canvas.save();
			canvas.drawColor(_backgroundColor);
			if(_backgroundImage != null){
                // Stretches the background image over the whole virtual width, not just the
                // visible screen.
                Rect destRect = new Rect(0,0, _width, _height);
				canvas.drawBitmap(_backgroundImage, null, destRect, null);
			}
			canvas.restore();
		}

		void drawSplatters(Canvas canvas) {
			synchronized (_splatters) {
				synchronized (_splatCache) {
					int count = 0;
					for (Splat splat : _splatters) {
						count++;
						Bitmap splatBitmap = _splatCache.get(splat.resourceId);
						if (splatBitmap != null) {
							_splatPaint.setColor(splat.color);
							// fade out the oldest splatters when the set is nearly full
							if (count <= 5
									&& _splatters.size() >= (_splatterCount - 5)
									&& ! _isPreview) {
								// `setAlpha` is called after `setColor`, so it overrides the
								// colour's own alpha.
								_splatPaint.setAlpha(255 - ((6 - count) * 50));
							} else {
								_splatPaint.setAlpha(255);
							}
							int width = splatBitmap.getWidth();
							int height = splatBitmap.getHeight();
							// Centres the bitmap on its stored point and shifts it by the launcher
							// offset into screen space.
							int x = splat.point.x - (width / 2) + _offset.x;
							int y = splat.point.y - (height / 2) + _offset.y;
							canvas.drawBitmap(splatBitmap, x, y, _splatPaint);
						}
					}
				}
			}
		}
		
		private final float[] _accelerometerScale = new float[] {2.5f, 2.5f, 2.5f};
		private float[] _previousAccelerometerValue = new float[3];
		
		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
			return; //not used
		}

		//trigger if the scaled change on any axis is greater than 16
		@Override
		public void onSensorChanged(SensorEvent event) {
			boolean doClear = false;
			for (int i=0; i < 3; i++) {
				// Each axis change is scaled by 2.5 × 0.45 = 1.125 and rounded. It exceeds 16 only
				// when the rounded value is 17 or more, a change of at least about 14.7 between
				// events.
				float change = Math.round(_accelerometerScale[i]
						* (event.values[i] - _previousAccelerometerValue[i]) * .45f);
				if (Math.abs(change) > 16) {
					doClear = true;
				}
				// Every axis is updated even after a trigger, so the next comparison is against
				// the latest reading.
				_previousAccelerometerValue[i] = event.values[i];
			}
			// A jolt clears only when the clear preference is on, and the cleared canvas is then
			// repainted on the next frame.
			if (doClear && _splatterClear) {
				removeSplatters();
				_redraw = true;
			}
		}
		
		private SharedPreferences _preferences = getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE);

	}
}
