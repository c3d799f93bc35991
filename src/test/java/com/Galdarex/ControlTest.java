/*
 * Drives the light control screen against a stub light. Each test saves one light, opens the
 * control screen by a long press through AppTest.control and acts on its views. It then checks
 * three places: the stub's commands and levels, the DeviceInfo row and the main grid. close
 * returns to the main screen after each session and waits for the link to drop, so the next long
 * press starts from an idle app.
 */
package com.Galdarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;

import com.Galdarex.Activities.R;
import com.Galdarex.Activities.SceneActivity;
import com.Galdarex.Activities.SelectActivitys;
import com.Galdarex.App.MyApp;
import com.Galdarex.DB.DeviceInfo;
import com.Galdarex.DB.SceneInfo;
import com.Galdarex.stubs.BluetoothLight;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Map;

/** Jobs 7, 8 and 9: the control screen, reached by a long press on a saved light, and its scenes. */
public class ControlTest extends AppTest {
	static final String ADDRESS = "20:15:03:00:00:20";
	BluetoothLight light;

	private SeekBar seekBar(SelectActivitys a, int id) {
		return (SeekBar) a.findViewById(id);
	}

	/**
	 * The assertion checks that the screen finished by itself; the controller then only completes
	 * its lifecycle.
	 */
	private void close(ActivityController<?> c) {
		assertTrue(c.get().isFinishing());
		c.pause().stop().destroy();
		// restart and resume bring the main screen back to the front, as the system does when the
		// top screen closes.
		main.restart().resume();
		Host.await("the link dropped", () -> MyApp.APP_STATE == -1);
	}

	@Test
	public void switchAndSlidersDriveTheLightAndAreStored() {
		light = launchWithLight(ADDRESS, "Lamp");
		// Set before the state query, so the reply reports the light as on.
		light.isOpen = 1;
		ActivityController<SelectActivitys> c = control(ADDRESS, light);
		SelectActivitys a = c.get();
		// The sliders start from the stored 30 and 10 set by control. The white slider stays
		// disabled until the switch is pressed.
		assertEquals(30, seekBar(a, R.id.seekbar_w).getProgress());
		assertEquals("White: 30%", text(a, R.id.sekbar_white));
		assertEquals("Warm: 10%", text(a, R.id.sekbar_warm));
		assertFalse(seekBar(a, R.id.seekbar_w).isEnabled());
		// The reply to the query updates the row on another thread, hence the wait.
		Host.await("the light's state stored", () -> DeviceInfo.get(ADDRESS).getIs_open() == 1);

		a.findViewById(R.id.item_switch).performClick();
		assertTrue(seekBar(a, R.id.seekbar_w).isEnabled());
		SeekBar white = seekBar(a, R.id.seekbar_w);
		white.setProgress(70);
		// setProgress doesn't call onStopTrackingTouch, so the test calls it as a lifted finger
		// would; only then are the levels sent and stored.
		shadowOf(white).getOnSeekBarChangeListener().onStopTrackingTouch(white);
		Host.await("the levels sent", () -> light.white == 70);
		// Warm keeps its stored 10; both levels go to the light together.
		assertEquals(10, light.warm);
		assertEquals(70, DeviceInfo.get(ADDRESS).getPower());

		a.findViewById(R.id.item_switch).performClick();
		assertFalse(seekBar(a, R.id.seekbar_h).isEnabled());
		Host.await("the light off", () -> light.isOpen == 0);
		// Exactly four commands reach the light, in the order of the query and the three actions,
		// with none repeated.
		assertEquals(Arrays.asList(0x31, 0x01, 0x03, 0x02), light.commands);
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		close(c);
		// The off state is in the row by the time the control screen has closed.
		assertEquals(0, DeviceInfo.get(ADDRESS).getIs_open());
	}

	@Test
	public void autoButtonActivatesThenCancels() {
		light = launchWithLight(ADDRESS, "Lamp");
		ActivityController<SelectActivitys> c = control(ADDRESS, light);
		c.get().findViewById(R.id.btn_auto).performClick();
		close(c);
		// The activation reaches the light only after close, so the wait comes after it.
		Host.await("activated", () -> light.isActive == 1);
		assertEquals(1, DeviceInfo.get(ADDRESS).getIs_activated());
		// The grid row then shows the activated icon.
		assertEquals(R.drawable.on_auto_en, ((Map<?, ?>) grid().getItemAtPosition(0)).get("view_state"));

		// Cleared so that the second session's commands are counted from zero.
		light.commands.clear();
		c = control(ADDRESS, light);
		// The stored activation changes the button's label on the next visit.
		assertEquals("Cancel activation", text(c.get(), R.id.btn_auto));
		c.get().findViewById(R.id.btn_auto).performClick();
		close(c);
		Host.await("cancelled", () -> light.commands.size() == 3);
		// The second session sends exactly these three commands, the 0x31 query first.
		assertEquals(Arrays.asList(0x31, 0x30, 0x02), light.commands);
		assertEquals(0, light.isActive);
		assertEquals(0, DeviceInfo.get(ADDRESS).getIs_activated());
		// Cancelled and never switched on, the light is back to the off icon.
		assertEquals(R.drawable.ic_off33, ((Map<?, ?>) grid().getItemAtPosition(0)).get("view_state"));
	}

	/**
	 * Each call opens a fresh name dialog from the add button and confirms it.
	 */
	private void nameScene(View button, String name) {
		button.performClick();
		type((AlertDialog) ShadowAlertDialog.getLatestAlertDialog(), name);
	}

	@Test
	public void scenesAreAddedSentRenamedAndDeleted() {
		light = launchWithLight(ADDRESS, "Lamp");
		SelectActivitys control = control(ADDRESS, light).get();
		control.findViewById(R.id.btn_scene).performClick();
		Intent in = shadowOf(control).getNextStartedActivity();
		SceneActivity a = Robolectric.buildActivity(SceneActivity.class, in).setup().get();
		ListView list = (ListView) a.findViewById(R.id.scene_list);
		View add = a.findViewById(R.id.btn_add);

		// Empty and ten-character names are refused with a toast and add nothing; nine characters
		// is the most allowed.
		nameScene(add, "");
		assertEquals("The name is empty", ShadowToast.getTextOfLatestToast());
		nameScene(add, "0123456789");
		assertEquals("The name is longer than 9 characters", ShadowToast.getTextOfLatestToast());
		assertEquals(0, list.getAdapter().getCount());
		nameScene(add, "Evening");
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(View.GONE, a.findViewById(R.id.empty_content1).getVisibility());

		// Sending a scene delivers the levels stored with it, here the 30 and 10 that control
		// saved.
		list.performItemClick(null, 0, 0);
		Host.await("the scene sent", () -> light.commands.contains(0x03));
		assertEquals(30, light.white);
		assertEquals(10, light.warm);

		a.onItemLongClick(list, null, 0, 0);
		Dialog options = ShadowDialog.getLatestDialog();
		options.findViewById(R.id.bt_change).performClick();
		// A rename keeps the levels. SceneInfo id 1 is this scene because the table started empty.
		type((AlertDialog) ShadowAlertDialog.getLatestAlertDialog(), "Night");
		assertEquals("Night", ((Map<?, ?>) list.getAdapter().getItem(0)).get("name"));
		assertEquals(30, SceneInfo.get(1).getWhite());

		a.onItemLongClick(list, null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_delete).performClick();
		assertEquals(0, list.getAdapter().getCount());
		// Deleting the last scene brings the empty text back.
		assertEquals(View.VISIBLE, a.findViewById(R.id.empty_content1).getVisibility());
	}
}
