/*
 * Exercises the main screen's handling of lights: finding bonded and unpaired devices, the naming
 * dialog, taps that switch a saved light, and long presses that open the control screen. It also
 * covers what the app does after the back key and a later unlock. Each test uses stub lights
 * placed in range and checks their commands, the DeviceInfo and BlackList rows and the grid. Most
 * steps first wait until APP_STATE is back to -1, which the waits call the link dropped.
 */
package com.Galdarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.CheckBox;

import com.Galdarex.Activities.R;
import com.Galdarex.Activities.SelectActivitys;
import com.Galdarex.App.MyApp;
import com.Galdarex.DB.BlackList;
import com.Galdarex.DB.DeviceInfo;
import com.Galdarex.stubs.BluetoothLight;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Map;

/** Jobs 3, 4, 5, 6 and 12: finding, naming, tapping and long-pressing lights; the background unlock. */
public class LightsTest extends AppTest {
	static final String ADDRESS = "20:15:03:00:00:10";

	/**
	 * Waits until the latest alert dialog differs from previous; pass null for the first dialog.
	 */
	private AlertDialog dialogAfter(AlertDialog previous) {
		Host.await("a dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != previous);
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * Every naming attempt rediscovers the light, so each attempt costs it a fresh 0x31 query.
	 */
	private AlertDialog nameDialog(AlertDialog previous, String name) {
		Host.await("the link dropped", () -> MyApp.APP_STATE == -1);
		Host.found(main.get(), ADDRESS, "HTSL-10", BluetoothDevice.BOND_BONDED);
		AlertDialog d = dialogAfter(previous);
		type(d, name);
		return d;
	}

	@Test
	public void foundBondedLightIsAskedForItsStateAndNamed() {
		main = Host.launch();
		BluetoothLight light = BluetoothLight.bringInRange(ADDRESS);
		light.isOpen = 1;
		light.white = 40;
		light.warm = 20;
		BluetoothLight other = BluetoothLight.bringInRange("20:15:03:00:00:11");
		// The other light is reported first, and its name keeps it from being linked at all.
		Host.found(main.get(), other.address, "Lamp-11", BluetoothDevice.BOND_BONDED);

		// An empty name is refused with a toast.
		AlertDialog d = nameDialog(null, "");
		assertEquals("The name is empty", ShadowToast.getTextOfLatestToast());
		// LivingRoom has ten characters, one over the limit, so nothing is saved.
		d = nameDialog(d, "LivingRoom");
		assertEquals("The name is longer than 9 characters", ShadowToast.getTextOfLatestToast());
		assertFalse(DeviceInfo.checkIfExist(ADDRESS));
		// Bedroom-1 has nine characters and is accepted.
		nameDialog(d, "Bedroom-1");

		// Three attempts make three 0x31 queries.
		assertEquals(Arrays.asList(0x31, 0x31, 0x31), light.commands);
		assertTrue("a light of another name is ignored", other.commands.isEmpty());
		DeviceInfo saved = DeviceInfo.get(ADDRESS);
		assertEquals("Bedroom-1", saved.getName());
		// The saved state and levels are the ones the light reported: on, 40 and 20.
		assertEquals(1, saved.getIs_open());
		assertEquals(40, saved.getPower());
		assertEquals(20, saved.getPower_warm());
		Map<?, ?> shown = (Map<?, ?>) grid().getItemAtPosition(0);
		assertEquals("Bedroom-1", shown.get("name"));
		assertEquals(R.drawable.ic_on34, shown.get("view_state"));
	}

	@Test
	public void unpairedLightOffersPairingOrIsBlacklisted() {
		main = Host.launch();
		BluetoothLight light = BluetoothLight.bringInRange(ADDRESS);
		Host.found(main.get(), ADDRESS, "SPP-CA-10", BluetoothDevice.BOND_NONE);
		// BOND_NONE brings up a dialog whose positive button sends the user to the system
		// Bluetooth settings.
		AlertDialog d = dialogAfter(null);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle();
		assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(main.get()).getNextStartedActivity().getAction());

		// Paused and resumed, as when the user comes back from settings.
		main.pause().resume();
		Host.found(main.get(), ADDRESS, "SPP-CA-10", BluetoothDevice.BOND_NONE);
		d = dialogAfter(d);
		((CheckBox) shadowOf(d).getView()).setChecked(true);
		// The checkbox is ticked before the negative button, which puts the address on the
		// blacklist.
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Host.idle();
		assertTrue(BlackList.checkIfExist(ADDRESS));

		// Once the address is blacklisted, even a bonded report of it gets no dialog and no
		// command within 300 ms.
		Host.found(main.get(), ADDRESS, "SPP-CA-10", BluetoothDevice.BOND_BONDED);
		MainScreenTest.pause(300);
		assertSame(d, ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(light.commands.isEmpty());
	}

	@Test
	public void tapSwitchesTheLightAndDropsTheLink() {
		BluetoothLight light = launchWithLight(ADDRESS, "Lamp");
		// A tap links, switches the light on and stores the reply, without sending a state query.
		grid().performItemClick(item(0), 0, 0);
		Host.await("the light's reply stored", () -> DeviceInfo.get(ADDRESS).getIs_open() == 1);
		assertEquals(1, light.isOpen);
		Host.await("the link dropped and the grid redrawn", () -> MyApp.APP_STATE == -1
				&& R.drawable.ic_on34 == (Integer) ((Map<?, ?>) grid().getItemAtPosition(0)).get("view_state"));

		grid().performItemClick(item(0), 0, 0);
		Host.await("the light's reply stored", () -> DeviceInfo.get(ADDRESS).getIs_open() == 0);
		assertEquals(0, light.isOpen);
		// Each tap sends one command and nothing else.
		assertEquals(Arrays.asList(0x01, 0x02), light.commands);
	}

	@Test
	public void longPressOpensTheControlScreen() {
		launchWithLight(ADDRESS, "Lamp");
		DeviceInfo lamp = DeviceInfo.get(ADDRESS);
		lamp.setPower(30);
		lamp.setPower_warm(10);
		lamp.save();
		// Far has a saved row but no stub in range, so its link can't succeed; pause and resume
		// load it as the second grid item.
		DeviceInfo.newDeviceInfo("Far", "20:15:03:00:00:19", "Smart Light");
		main.pause().resume();
		// A press on a light out of range, then on the light in range: only the light linked opens.
		grid().getOnItemLongClickListener().onItemLongClick(grid(), item(1), 1, 0);
		Host.await("connecting", () -> MyApp.APP_STATE == 1);
		grid().getOnItemLongClickListener().onItemLongClick(grid(), item(0), 0, 0);
		Host.await("the control screen", () -> shadowOf(main.get()).peekNextStartedActivity() != null);
		Intent in = shadowOf(main.get()).getNextStartedActivity();
		// Only the in-range light's screen is started; the attempt on Far leaves no intent.
		assertNull("no screen for the light given up", shadowOf(main.get()).getNextStartedActivity());
		assertEquals(SelectActivitys.class.getName(), in.getComponent().getClassName());
		assertEquals(ADDRESS, in.getStringExtra("address"));
		// The extras carry the stored row: levels 30 and 10, closed and not activated.
		assertEquals(30, in.getIntExtra("power", -1));
		assertEquals(10, in.getIntExtra("power_warm", -1));
		assertEquals(0, in.getIntExtra("is_open", -1));
		assertEquals(0, in.getIntExtra("is_active", -1));
		assertEquals(0, MyApp.APP_STATE);
	}

	@Test
	public void backGoesHomeAndUnlockSwitchesOnTheLightFoundMeanwhile() {
		BluetoothLight light = launchWithLight(ADDRESS, "Lamp");
		main.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back starts the home screen registered by Host.setUp instead of finishing the app, and
		// automatic search stays on.
		assertEquals(Host.HOME, shadowOf(main.get()).getNextStartedActivity().getComponent());
		main.pause().stop();
		assertTrue(MyApp.Setting.isAutoSearch);

		// Found while the main screen is stopped, the saved light is still linked, as the title's
		// prefix shows.
		Host.found(main.get(), ADDRESS, "HTSL-10", BluetoothDevice.BOND_BONDED);
		Host.await("the link", () -> text(main.get(), R.id.title).startsWith("连接次数"));
		assertTrue(MyApp.isconnect);
		main.get().sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		// The unlock switches that light on with one command and then drops the link.
		Host.await("the link dropped", () -> MyApp.APP_STATE == -1 && light.isOpen == 1);
		assertEquals(Arrays.asList(0x01), light.commands);
		assertEquals(1, DeviceInfo.get(ADDRESS).getIs_open());

		// A new light is linked meanwhile only to be asked its state: its link is gone by the unlock.
		BluetoothLight other = BluetoothLight.bringInRange("20:15:03:00:00:12");
		Host.found(main.get(), other.address, "HTSL-12", BluetoothDevice.BOND_BONDED);
		// The naming dialog shows the light was queried; no name is given.
		dialogAfter(null);
		Host.await("the link dropped", () -> MyApp.APP_STATE == -1);
		main.get().sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		Host.idle();
		// The second unlock sends this light nothing beyond its query.
		assertEquals(Arrays.asList(0x31), other.commands);
	}
}
