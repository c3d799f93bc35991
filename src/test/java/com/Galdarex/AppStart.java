/*
 * Runs the whole app as a start-up check that prints instead of asserting. It places a stub light
 * in range, launches the main screen, feeds the scan one bonded device and prints the screen
 * before and after the light answers. It relies on AppTest's set-up for a fresh phone and on Host
 * for launching, discovery and waiting.
 */
package com.Galdarex;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.widget.GridView;
import android.widget.TextView;

import com.Galdarex.Activities.MainActivity;
import com.Galdarex.Activities.R;
import com.Galdarex.stubs.BluetoothLight;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

/**
 * The start: runs the app on the host (Robolectric as the phone). It launches MainActivity as the
 * launcher does, with a light stand-in in range that the scan finds, and prints what the main
 * screen shows. Address and name of the light: -Dlight.address, -Dlight.name.
 */
public class AppStart extends AppTest {
	@Test
	public void start() {
		// The defaults apply when the property is unset.
		String address = System.getProperty("light.address", "20:15:03:11:22:33");
		String name = System.getProperty("light.name", "HTSL-Lamp");
		// The stub must be in range before the scan report, or the app has nothing to link to.
		BluetoothLight.bringInRange(address);
		main = Host.launch();
		print(main);
		Host.found(main.get(), address, name, BluetoothDevice.BOND_BONDED);
		// Blocks until any alert dialog exists, up to Host.await's limit; its title is printed
		// next.
		Host.await("the light's answer", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		System.out.println("dialog: " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		print(main);
	}

	static void print(ActivityController<MainActivity> main) {
		MainActivity a = main.get();
		GridView grid = (GridView) a.findViewById(R.id.device_list);
		System.out.println("---- main screen ----");
		System.out.println("status: " + ((TextView) a.findViewById(R.id.title)).getText());
		System.out.println("button: " + ((TextView) a.findViewById(R.id.btn_startSearch)).getText());
		// The empty text is printed only when the grid has no items.
		if (grid.getCount() == 0) System.out.println(((TextView) a.findViewById(R.id.empty_content)).getText());
		for (int i = 0; i < grid.getCount(); i++) {
			Map<?, ?> item = (Map<?, ?>) grid.getItemAtPosition(i);
			// view_state holds a drawable resource id, printed by its entry name, such as ic_on34.
			System.out.println("light: " + item.get("name") + " " + a.getResources().getResourceEntryName((Integer) item.get("view_state")));
		}
	}
}
