/*
 * Drives the colour list activity and the picker dialog under Robolectric. Each test starts
 * ColorSetup with a "colors" extra and works it through clicks, context-menu picks and touches on
 * the picker. It then reads the list back from the adapter or from the result intent. The static
 * helpers touch, shown, press and start are shared with the settings tests, so their signatures
 * and the 240-pixel geometry they assume matter beyond this file. Picker touches are single
 * ACTION_DOWN events, which is enough because the picker's touch listeners update on every event
 * they get.
 */
package com.rennolio.splatter.pro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ListView;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ColorSetupTest {
	static final int RED = 0xffff0000, GREEN = 0xff00ff00, BLUE = 0xff0000ff;
	/**
	 * Positions of the two entries in the list's context menu; longPressAndChoose clicks by index,
	 * so these follow the menu's item order.
	 */
	private static final int EDIT = 0, REMOVE = 1;

	static ColorSetup start(Intent intent) {
		return Robolectric.buildActivity(ColorSetup.class, intent).setup().get();
	}

	/**
	 * The activity receives the colours as an ArrayList of Integer under "colors"; with no
	 * arguments the list is empty, which pickerCancelReportsOnlyCancel uses just to get an
	 * activity as a Context.
	 */
	private static ColorSetup start(Integer... colors) {
		return start(new Intent(RuntimeEnvironment.getApplication(), ColorSetup.class)
				.putExtra("colors", new ArrayList<>(Arrays.asList(colors))));
	}

	/**
	 * Reads the colours from the list adapter in order, so assertions check the data behind the
	 * list rather than the drawn rows.
	 */
	private static List<Integer> listed(ColorSetup activity) {
		List<Integer> colors = new ArrayList<>();
		for (int i = 0; i < activity.getListAdapter().getCount(); i++) colors.add((Integer) activity.getListAdapter().getItem(i));
		return colors;
	}

	/** A touch on one of the picker's views, at a point in pixels (the square and the bar are 240 high). */
	static void touch(Dialog picker, int id, float x, float y) {
		// Down time, event time and meta state are all 0; one ACTION_DOWN is enough because the
		// picker's listeners recompute the colour on any event.
		picker.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
	}

	static int shown(Dialog picker, int id) {
		// Assumes the background was set with setBackgroundColor, which leaves a ColorDrawable to
		// read the colour from.
		return ((ColorDrawable) picker.findViewById(id).getBackground()).getColor();
	}

	/** Presses one of a dialog's buttons, whose click the dialog hands on through the main looper. */
	static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Idling runs the posted click handler, so the listener's effect can be checked as soon as
		// this returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void longPressAndChoose(ColorSetup activity, int position, int item) {
		ListView list = activity.getListView();
		// Opening the context menu must succeed; the menu then shows as the latest AlertDialog,
		// and its item is clicked by position.
		assertTrue(list.showContextMenuForChild(list.getChildAt(position)));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	@Test
	public void listsTheGivenColoursAsSwatches() {
		ColorSetup activity = start(RED, BLUE);
		assertEquals("Custom colours", activity.getTitle().toString());
		ListView list = activity.getListView();
		// Each row's swatch view carries its colour as the background, in the order the colours
		// were given.
		assertEquals(RED, ((ColorDrawable) list.getChildAt(0).findViewById(R.id.color).getBackground()).getColor());
		assertEquals(BLUE, ((ColorDrawable) list.getChildAt(1).findViewById(R.id.color).getBackground()).getColor());
	}

	@Test
	public void addOpensThePickerWhoseTouchesPickTheColourThatOkAppends() {
		ColorSetup activity = start(RED);
		activity.findViewById(R.id.add_color).performClick();
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		touch(picker, R.id.ambilwarna_viewHue, 0, 80);        // a third down the bar: hue 120
		touch(picker, R.id.ambilwarna_viewKotak, 240, 0);     // top right: full saturation and value
		// Hue 360 * 80 / 240 = 120, saturation 240 / 240 = 1 and value 1 - 0 / 240 = 1 give
		// 0xff00ff00.
		assertEquals(GREEN, shown(picker, R.id.ambilwarna_warnaBaru));
		press(picker, AlertDialog.BUTTON_POSITIVE);
		// OK appends the new colour after the existing ones.
		assertEquals(Arrays.asList(RED, GREEN), listed(activity));
	}

	@Test
	public void editOpensThePickerAtThatColourAndOkReplacesItInPlace() {
		ColorSetup activity = start(RED, BLUE);
		longPressAndChoose(activity, 0, EDIT);
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		// The old-colour swatch shows the colour the picker was opened with.
		assertEquals(RED, shown(picker, R.id.ambilwarna_warnaLama));
		// Red starts as HSV (0, 1, 1); moving only the hue to 120 keeps saturation and value at 1,
		// so OK yields green, which takes red's place at position 0.
		touch(picker, R.id.ambilwarna_viewHue, 0, 80);
		press(picker, AlertDialog.BUTTON_POSITIVE);
		assertEquals(Arrays.asList(GREEN, BLUE), listed(activity));
	}

	@Test
	public void pickerCancelReportsOnlyCancel() {
		final List<String> calls = new ArrayList<>();
		// The empty ColorSetup serves only as the Context for a picker built directly, outside the
		// activity's own flow.
		new AmbilWarnaDialog(start(), RED, new AmbilWarnaDialog.OnAmbilWarnaListener() {
			@Override public void onCancel(AmbilWarnaDialog dialog) { calls.add("cancel"); }
			@Override public void onOk(AmbilWarnaDialog dialog, int color, int oldColor) { calls.add("ok"); }
		}).show();
		press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
		// Cancel must call onCancel exactly once and never call onOk.
		assertEquals(Arrays.asList("cancel"), calls);
	}

	@Test
	public void removeDropsAColourAndSaveHandsBackTheList() {
		ColorSetup activity = start(RED, GREEN, BLUE);
		// Removes the middle colour, at position 1.
		longPressAndChoose(activity, 1, REMOVE);
		assertEquals(Arrays.asList(RED, BLUE), listed(activity));
		activity.findViewById(R.id.save_color).performClick();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		// Save finishes with RESULT_OK and returns the remaining colours under the same "colors"
		// key they arrived on.
		assertEquals(Arrays.asList(RED, BLUE), shadowOf(activity).getResultIntent().getIntegerArrayListExtra("colors"));
	}

	@Test
	public void clearEmptiesTheList() {
		ColorSetup activity = start(RED, GREEN);
		// Clear leaves the adapter with no items.
		activity.findViewById(R.id.clear_color).performClick();
		assertTrue(listed(activity).isEmpty());
	}
}
