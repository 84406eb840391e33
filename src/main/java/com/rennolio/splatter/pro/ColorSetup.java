/*
 * Lets the user build a list of colors that arrives in the intent extra under KEY_COLORS. The
 * adapter wraps that same list, so adding, editing, removing and clearing through the adapter
 * change what the save button returns as the result before finishing. New and edited colors come
 * from AmbilWarnaDialog. The add button passes old color 0, and the edit menu passes the existing
 * color, which colorChanged uses to choose between appending and replacing in place.
 */
package com.rennolio.splatter.pro;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;

import java.util.ArrayList;

public class ColorSetup extends ListActivity implements View.OnCreateContextMenuListener {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.colorlistview);
		
		setTitle(R.string.color_title);
		
		registerForContextMenu(getListView());
		
		_context = this;
		// Held in a static field, the list is shared by every instance of this activity.
		_colors = getIntent().getExtras().getIntegerArrayList(KEY_COLORS);
		_colorAdapter = new ColorAdapter(_context, R.layout.colorrow, _colors);
		setListAdapter(_colorAdapter);
		
		Button addColorButton = (Button) findViewById(R.id.add_color);
		addColorButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// White is only where the picker starts; passing 0 as the old color makes
				// colorChanged append the choice.
				AmbilWarnaDialog dialog = new AmbilWarnaDialog(_context, Color.WHITE, new AmbilWarnaDialog.OnAmbilWarnaListener() {
					
					@Override
					public void onCancel(AmbilWarnaDialog dialog) {
					}
					
					@Override
					public void onOk(AmbilWarnaDialog dialog, int color, int oldColor) {
						colorChanged(color, 0);
					}
				});
				
				dialog.show();
			}
		});
		
		Button clearButton = (Button) findViewById(R.id.clear_color);
		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This empties the list that save hands back, not just the view.
				_colorAdapter.clear();
				_colorAdapter.notifyDataSetChanged();
			}
		});
		
		Button saveButton = (Button) findViewById(R.id.save_color);
		saveButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra(KEY_COLORS, _colors);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	public void colorChanged(int newColor, int oldColor) {
		if (BuildConfig.DEBUG) Log.i("ColorSetup", "New color: " + String.valueOf(newColor));
		
		// A non-zero old color means an existing entry is replaced in place
		if (oldColor != 0) {
			// Replacement inserts at the old value's index, then removes the first element equal
			// to the old value. For example, replacing B with D in [A,B,C] gives position 1, then
			// [A,D,B,C], then [A,D,C]. If the colors are equal, the inserted copy is the one
			// removed, so the list is unchanged. An entry whose value is 0 is appended rather than
			// replaced.
			int position = _colorAdapter.getPosition(oldColor);
			_colorAdapter.insert(newColor, position);
			_colorAdapter.remove(oldColor);
		} else {
			_colorAdapter.add(newColor);
		}
		
		_colorAdapter.notifyDataSetChanged();
	}

	private class ColorAdapter extends ArrayAdapter<Integer> {

		public ColorAdapter(Context context, int textViewResourceId,
				ArrayList<Integer> items) {
			super(context, textViewResourceId, items);
			_resource = textViewResourceId;
			_items = items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (BuildConfig.DEBUG) Log.i("ColorSetup", "getView");
			
			// A recycled row is reused, and inflation happens only when none is given.
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(_resource, null);
			}
			
			int item = _items.get(position);
			if (BuildConfig.DEBUG) Log.i("ColorSetup", "Setting color: " + String.valueOf(item));
			
			ImageView colorView = (ImageView)v.findViewById(R.id.color);
			// A row layout without the color view is returned without any color set.
			if (colorView != null) {
				colorView.setBackgroundColor(item);
			}
			
			return v;
		}
		
		private int _resource;
		private ArrayList<Integer> _items;
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.colorcontextmenu, menu);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		final AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		// The color to edit or remove is read by the pressed row's position before the switch;
		// edit passes it to the dialog as its starting color.
		final int oldColor = _colorAdapter.getItem(menuInfo.position);
		
		switch (item.getItemId()) {
        case R.id.edit_color:
        	AmbilWarnaDialog dialog = new AmbilWarnaDialog(_context, oldColor, new AmbilWarnaDialog.OnAmbilWarnaListener() {
				@Override
				public void onCancel(AmbilWarnaDialog dialog) {
				}
				
				@Override
				public void onOk(AmbilWarnaDialog dialog, int color, int oldColor) {
					colorChanged(color, oldColor);
				}
			});
        	
        	dialog.show();
        	
            return true;
        case R.id.remove_color:
        	// Removal goes by value, so the first element equal to this color is the one deleted.
        	_colorAdapter.remove(oldColor);
			_colorAdapter.notifyDataSetChanged();
			return true;
        default:
            return super.onContextItemSelected(item);
    }
	}
	
	private ColorAdapter _colorAdapter;
	
	private static ArrayList<Integer> _colors;
	
	private Context _context;
	
	public static final String KEY_COLORS = "colors";
	
}
