/*
 * Base for the app tests. Each test starts with MyApp's static settings reset, no stub lights and
 * the host phone set up, then uses the helpers to launch, save and reach lights; closeApp tears
 * the main screen down. The helpers drive the app through its own views and listeners and use
 * Host.await for work finished on other threads.
 */
package com.Galdarex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.Galdarex.Activities.MainActivity;
import com.Galdarex.Activities.SelectActivitys;
import com.Galdarex.Activities.R;
import com.Galdarex.App.MyApp;
import com.Galdarex.DB.DeviceInfo;
import com.Galdarex.stubs.BluetoothLight;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Each test starts as the app does at a new process start, with the phone set up by the host. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/**
	 * Set by each test or helper that launches the app; closeApp destroys it.
	 */
	protected ActivityController<MainActivity> main;

	@Before
	public void phone() {
		// Statics outlive a test, so each value is set here rather than left over from the last
		// test: scanning is on and auto-activation off.
		MyApp.Setting.isAutoSearch = true;
		MyApp.Setting.isAutoActive = false;
		MyApp.isconnect = false;
		MyApp.changeLanguage = false;
		BluetoothLight.clear();
		Host.setUp();
	}

	/** Launches the app with one light saved (off) and brings that light into range. */
	protected BluetoothLight launchWithLight(String address, String name) {
		main = Host.launch();
		DeviceInfo.newDeviceInfo(name, address, "Smart Light");
		// The pause and resume let the main screen pick up the row just saved, so the grid shows
		// it.
		main.pause().resume();
		Host.idle();
		// The stub is placed in range only after the screen has settled.
		return BluetoothLight.bringInRange(address);
	}

	/** Long-presses the saved light (white 30, warm 10) and opens the control screen it asks for. */
	protected ActivityController<SelectActivitys> control(String address, BluetoothLight light) {
		DeviceInfo lamp = DeviceInfo.get(address);
		lamp.setPower(30);
		lamp.setPower_warm(10);
		lamp.save();
		main.pause().resume();
		// The long press is sent only once no link is open.
		Host.await("the link dropped", () -> MyApp.APP_STATE == -1);
		grid().getOnItemLongClickListener().onItemLongClick(grid(), item(0), 0, 0);
		Host.await("the control screen", () -> shadowOf(main.get()).peekNextStartedActivity() != null);
		Intent in = shadowOf(main.get()).getNextStartedActivity();
		// Main is paused and stopped, as the system would do when the new screen covers it.
		main.pause().stop();
		ActivityController<SelectActivitys> c = Robolectric.buildActivity(SelectActivitys.class, in).setup();
		// The control screen is returned only once the light has received 0x31.
		Host.await("the state query", () -> light.commands.contains(0x31));
		return c;
	}

	protected GridView grid() {
		return (GridView) main.get().findViewById(R.id.device_list);
	}

	/** The grid item the user touches, once the grid has laid it out. */
	protected View item(int position) {
		// Fails after Host.await's limit if the grid never lays out that many children.
		Host.await("the grid's items", () -> grid().getChildCount() > position);
		return grid().getChildAt(position);
	}

	/** Types the text into the dialog's field and presses its positive button. */
	protected static void type(AlertDialog d, String text) {
		((EditText) shadowOf(d).getView()).setText(text);
		// The dialog's view must be an EditText. The idle runs what the click posted.
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle();
	}

	protected String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@After
	public void closeApp() {
		// The phone's main looper runs on until the app closes.
		Host.idle();
		if (main != null) main.destroy();
	}
}
