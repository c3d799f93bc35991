/*
 * Checks the main screen on its own. It covers the empty text and the grid at start and after a
 * relaunch, and the search button that stops and restarts discovery. It also covers the status
 * line and toast when a saved light out of range can't be linked. pause waits in real time where
 * nothing can be awaited.
 */
package com.Galdarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.view.View;

import com.Galdarex.Activities.R;
import com.Galdarex.App.MyApp;
import com.Galdarex.DB.DeviceInfo;
import com.Galdarex.stubs.BluetoothLight;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Jobs 1, 2 and 13: the main screen, its search button and its status line. */
public class MainScreenTest extends AppTest {
	@Test
	public void startShowsEmptyTextThenTheSavedLights() {
		main = Host.launch();
		// Scanning starts by itself because phone() sets isAutoSearch.
		Host.await("scan", () -> BluetoothAdapter.getDefaultAdapter().isDiscovering());
		assertEquals(View.VISIBLE, main.get().findViewById(R.id.empty_content).getVisibility());
		assertEquals(0, grid().getCount());
		assertEquals("Waiting", text(main.get(), R.id.title));

		DeviceInfo lamp = DeviceInfo.newDeviceInfo("Lamp", "20:15:03:00:00:01", "Smart Light");
		lamp.setIs_open(1);
		lamp.save();
		// A full destroy and a fresh launch show the row saved while the app ran.
		main.pause().stop().destroy();
		main = Host.launch();
		assertEquals(View.GONE, main.get().findViewById(R.id.empty_content).getVisibility());
		Map<?, ?> shown = (Map<?, ?>) grid().getItemAtPosition(0);
		assertEquals("Lamp", shown.get("name"));
		assertEquals(R.drawable.ic_on34, shown.get("view_state"));
	}

	@Test
	public void searchButtonStopsAndStartsScanning() {
		main = Host.launch();
		BluetoothLight light = BluetoothLight.bringInRange("20:15:03:00:00:02");
		// The first press stops the scan, clears automatic search and relabels the button.
		main.get().findViewById(R.id.btn_startSearch).performClick();
		assertEquals("Search", text(main.get(), R.id.btn_startSearch));
		assertFalse(MyApp.Setting.isAutoSearch);
		Host.found(main.get(), light.address, "HTSL-2", BluetoothDevice.BOND_BONDED);
		// A fixed wait, since the check is that nothing happens.
		pause(300);
		assertTrue("a stopped scan links no new light", light.commands.isEmpty());

		// The adapter is stopped here, so the next wait sees a scan that the button really
		// started.
		BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
		main.get().findViewById(R.id.btn_startSearch).performClick();
		assertEquals("Stop searching", text(main.get(), R.id.btn_startSearch));
		Host.await("scan", () -> BluetoothAdapter.getDefaultAdapter().isDiscovering());
	}

	@Test
	public void connectTimeoutShowsToastAndScansAgain() {
		main = Host.launch();
		DeviceInfo.newDeviceInfo("Far", "20:15:03:00:00:03", "Smart Light");
		main.pause().resume();
		grid().performItemClick(item(0), 0, 0);
		Host.idle();
		// The title changes at once, while APP_STATE reaches 1 on another thread.
		assertEquals("Connecting…", text(main.get(), R.id.title));
		Host.await("connecting", () -> MyApp.APP_STATE == 1);
		// ConnectWorker gives up after ten seconds of failed attempts.
		Host.await("the timeout", () -> ShadowToast.getLatestToast() != null);
		assertEquals("Connection timed out", ShadowToast.getTextOfLatestToast());
		// After the timeout the title goes back to Search and APP_STATE to -1.
		assertEquals("Search", text(main.get(), R.id.title));
		assertEquals(-1, MyApp.APP_STATE);
	}

	/**
	 * Sleeps in real time so other threads can run, then delivers what they posted to the main
	 * looper.
	 */
	static void pause(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		Host.idle();
	}
}
