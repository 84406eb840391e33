/*
 * Colour picker dialog. The hue bar picks the hue from top (0) to bottom (360), the square picks
 * saturation from left to right and value from bottom to top. The new colour shows beside the one
 * the dialog was opened with; OK hands back both, Cancel reports a cancel.
 */
package com.rennolio.splatter.pro;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

public class AmbilWarnaDialog {

	public interface OnAmbilWarnaListener {
		void onCancel(AmbilWarnaDialog dialog);
		void onOk(AmbilWarnaDialog dialog, int color, int oldColor);
	}

	private final AlertDialog _dialog;
	private final OnAmbilWarnaListener _listener;
	private final int _oldColor;
	private final float[] _hsv = new float[3];
	/** Side of the square and height of the hue bar in pixels, 240dp as in ambilwarna_pemilih. */
	private final float _size;
	private final View _viewKotak;
	private final View _warnaBaru;
	private final View _panah;
	private final View _keker;

	public AmbilWarnaDialog(Context context, int color, OnAmbilWarnaListener listener) {
		_listener = listener;
		_oldColor = color;
		Color.colorToHSV(color, _hsv);
		_size = 240 * context.getResources().getDimension(R.dimen.satudp);

		View view = LayoutInflater.from(context).inflate(R.layout.ambilwarna_dialog, null);
		_viewKotak = view.findViewById(R.id.ambilwarna_viewKotak);
		_warnaBaru = view.findViewById(R.id.ambilwarna_warnaBaru);
		_panah = view.findViewById(R.id.ambilwarna_panah);
		_keker = view.findViewById(R.id.ambilwarna_keker);
		view.findViewById(R.id.ambilwarna_warnaLama).setBackgroundColor(color);

		view.findViewById(R.id.ambilwarna_viewHue).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				_hsv[0] = 360 * fraction(event.getY());
				update();
				return true;
			}
		});
		_viewKotak.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				_hsv[1] = fraction(event.getX());
				_hsv[2] = 1 - fraction(event.getY());
				update();
				return true;
			}
		});

		_dialog = new AlertDialog.Builder(context)
				.setView(view)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						_listener.onOk(AmbilWarnaDialog.this, Color.HSVToColor(_hsv), _oldColor);
					}
				})
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						_listener.onCancel(AmbilWarnaDialog.this);
					}
				})
				.create();
		update();
	}

	public void show() {
		_dialog.show();
	}

	private float fraction(float position) {
		return Math.max(0, Math.min(position, _size)) / _size;
	}

	private void update() {
		_viewKotak.setBackgroundColor(Color.HSVToColor(new float[] {_hsv[0], 1, 1}));
		_warnaBaru.setBackgroundColor(Color.HSVToColor(_hsv));
		_panah.setTranslationY(_hsv[0] / 360 * _size - _panah.getHeight() / 2);
		_keker.setTranslationX(_hsv[1] * _size - _keker.getWidth() / 2);
		_keker.setTranslationY((1 - _hsv[2]) * _size - _keker.getHeight() / 2);
	}
}
