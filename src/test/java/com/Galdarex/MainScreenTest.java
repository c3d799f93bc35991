package com.Galdarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.Galdarex.Activities.R;

import org.junit.Test;

public class MainScreenTest extends AppTest {
	@Test
	public void startShowsEmptyTextAndScans() {
		main = Host.launch();
		Host.await("scan", () -> BluetoothAdapter.getDefaultAdapter().isDiscovering());
		assertEquals(View.VISIBLE, main.get().findViewById(R.id.empty_content).getVisibility());
		assertEquals(0, ((GridView) main.get().findViewById(R.id.device_list)).getCount());
		assertEquals("Waiting", ((TextView) main.get().findViewById(R.id.title)).getText().toString());
	}
}
