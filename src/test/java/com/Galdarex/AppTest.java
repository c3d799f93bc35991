package com.Galdarex;

import com.Galdarex.Activities.MainActivity;
import com.Galdarex.App.MyApp;
import com.Galdarex.stubs.BluetoothLight;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Each test starts as the app does at a new process start, with the phone set up by the host. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected ActivityController<MainActivity> main;

	@Before
	public void phone() {
		MyApp.Setting.isAutoSearch = true;
		MyApp.Setting.isAutoActive = false;
		MyApp.isconnect = false;
		MyApp.changeLanguage = false;
		BluetoothLight.clear();
		Host.setUp();
	}

	@After
	public void closeApp() {
		if (main != null) main.destroy();
		Host.idle();
	}
}
