/*
 * Plays the system around the app. setUp gives the phone a Bluetooth address and a home screen,
 * and launch starts MainActivity from a launcher intent. found announces a device as a scan would,
 * and idle and await run the paused main looper. Work that background threads post reaches the app
 * only when idle runs.
 */
package com.Galdarex;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.Galdarex.Activities.MainActivity;
import com.Galdarex.Task.ConnectWorker;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

/** The phone's part, done by the host (Robolectric): what the system does around the app. */
public class Host {
	public static final String PHONE_ADDRESS = "00:11:22:AA:BB:CC";
	/**
	 * A home component that exists only in the test package manager, so a home intent has
	 * somewhere to resolve.
	 */
	public static final ComponentName HOME = new ComponentName("android.home", "android.home.Launcher");

	/** The phone's own Bluetooth address and its home screen. */
	public static void setUp() {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setAddress(PHONE_ADDRESS);
		// ConnectWorker keeps the adapter it saw first; on a phone that is the one adapter.
		BluetoothAdapter first = ReflectionHelpers.getStaticField(ConnectWorker.class, "btAdapter");
		shadowOf(first).setAddress(PHONE_ADDRESS);
		// The home activity and its MAIN, HOME and DEFAULT filter let a go-home intent resolve,
		// which the back-key test checks.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(HOME);
		IntentFilter home = new IntentFilter(Intent.ACTION_MAIN);
		home.addCategory(Intent.CATEGORY_HOME);
		home.addCategory(Intent.CATEGORY_DEFAULT);
		try {
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(HOME, home);
		} catch (Exception e) {
			// addIntentFilterForActivity throws a checked exception, which is wrapped here so
			// setUp stays unchecked.
			throw new RuntimeException(e);
		}
	}

	/** Launches the app as the launcher does. */
	public static ActivityController<MainActivity> launch() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
		// setup runs create, start and resume and makes the view visible; the idle then runs what
		// those steps posted.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, launcher).setup();
		idle();
		return c;
	}

	/** A device in range is found by the scan. */
	public static BluetoothDevice found(Activity on, String address, String name, int bondState) {
		// Name and bond state are set on the shadow before the broadcast, so the receivers see
		// them; the idle delivers it.
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
		shadowOf(device).setName(name);
		shadowOf(device).setBondState(bondState);
		on.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
		idle();
		return device;
	}

	public static void idle() {
		// Runs every task queued on the main looper that is due now.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, for at most twenty seconds. */
	public static void await(String what, BooleanSupplier condition) {
		// Each round idles, checks, then sleeps 10 ms of real time so other threads can progress.
		// 2000 rounds of 10 ms make the twenty seconds, not counting the idles.
		for (int i = 0; ; i++) {
			idle();
			if (condition.getAsBoolean()) return;
			if (i == 2000) fail("timed out waiting for " + what);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
