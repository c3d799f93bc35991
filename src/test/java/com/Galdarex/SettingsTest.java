/*
 * Drives the settings screen two ways. It is opened by the menu key on the main screen, where the
 * preferences sit in a PreferenceFragment, or from the control screen with MyApp.SDK_VERSION
 * forced to 10, where they sit on the PreferenceActivity itself. Both tests share helpers: one
 * checks the rename rules against DeviceInfo, one deletes the saved light, and one walks every
 * language, restarting the settings and main screens each time. The inherited main controller is
 * replaced whenever the main screen restarts, so later steps always use the newest one. A third
 * test opens the about and function screens and checks that a switch is kept.
 */
package com.Galdarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

import com.Galdarex.Activities.Abouts;
import com.Galdarex.Activities.FunctionActivity;
import com.Galdarex.Activities.MainActivity;
import com.Galdarex.Activities.R;
import com.Galdarex.Activities.SelectActivitys;
import com.Galdarex.Activities.SettingActivity;
import com.Galdarex.App.MyApp;
import com.Galdarex.DB.DeviceInfo;
import com.Galdarex.Gui.SwitchView;
import com.Galdarex.stubs.BluetoothLight;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Map;

/** Jobs 10 and 11: the settings, about and function screens. */
public class SettingsTest extends AppTest {
	/**
	 * Bluetooth address of the one light the tests save; DeviceInfo rows are looked up by it.
	 */
	static final String ADDRESS = "20:15:03:00:00:30";

	/** The menu key on the main screen opens the settings. */
	private ActivityController<SettingActivity> settingsFromMenuKey() {
		// The menu request alone must start SettingActivity; the screen is then built from that
		// very intent, so it sees what the main screen put in it.
		main.get().openOptionsMenu();
		Intent in = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(SettingActivity.class.getName(), in.getComponent().getClassName());
		// The main screen is stopped as it would be behind the settings, so a later
		// restart().resume() takes its normal return path.
		main.pause().stop();
		ActivityController<SettingActivity> c = Robolectric.buildActivity(SettingActivity.class, in).setup();
		Host.idle();
		return c;
	}

	/**
	 * Looks up a preference by key where the screen put it: the fragment in android.R.id.content
	 * on 11 and above, else the activity. The branch follows MyApp.SDK_VERSION, not the real
	 * platform, so a test that sets it to 10 must do so before the screen is built.
	 */
	private static Preference find(Activity a, String key) {
		if (MyApp.SDK_VERSION >= 11) {
			PreferenceFragment f = (PreferenceFragment) a.getFragmentManager().findFragmentById(android.R.id.content);
			return f.findPreference(key);
		}
		return ((PreferenceActivity) a).findPreference(key);
	}

	/**
	 * Runs the click listener directly, so the preference must have one, and expects it to have
	 * shown an AlertDialog, which is returned.
	 */
	private static AlertDialog click(Preference p) {
		p.getOnPreferenceClickListener().onPreferenceClick(p);
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * Opens the rename dialog of entry p and enters name through the inherited type helper.
	 */
	private static void rename(Preference p, String name) {
		type(click(p), name);
	}

	/** Renames the light, with the name check, in the settings screen a. */
	private void renameChecked(Activity a) {
		// Entry 0 of the device group is the saved light; both bad names are tried before the good
		// one.
		PreferenceScreen devices = (PreferenceScreen) find(a, "device");
		rename(devices.getPreference(0), "");
		assertEquals("The name is empty", ShadowToast.getTextOfLatestToast());
		// Ten characters, one over the limit the toast names.
		rename(devices.getPreference(0), "0123456789");
		assertEquals("The name is longer than 9 characters", ShadowToast.getTextOfLatestToast());
		// Both rejected names left the stored name as it was.
		assertEquals("Lamp", DeviceInfo.get(ADDRESS).getName());
		rename(devices.getPreference(0), "Kitchen");
		assertEquals("Kitchen", DeviceInfo.get(ADDRESS).getName());
		// The title follows the new name without the screen being reopened.
		assertEquals("Kitchen", devices.getPreference(0).getTitle().toString());
	}

	/**
	 * Confirms the delete dialog of entry 0 in the delete group; afterwards the light is gone from
	 * DeviceInfo and entry 0 holds the placeholder title.
	 */
	private void delete(Activity a) {
		PreferenceScreen delete = (PreferenceScreen) find(a, "delete");
		click(delete.getPreference(0)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle();
		assertFalse(DeviceInfo.checkIfExist(ADDRESS));
		assertEquals("No lights saved", delete.getPreference(0).getTitle().toString());
	}

	/**
	 * Chooses each language in turn, starting in the settings screen c. The settings screen, then the
	 * main screen, restart in its locale and show its texts.
	 */
	private void chooseEachLanguage(ActivityController<SettingActivity> c) {
		// Columns: the list value, the locale string expected after restart, the language entry's
		// title in that locale, and the start-search button's text on the main screen.
		String[][] languages = {
				{"zh-cn", "zh_CN", "语言", "停止搜索"},
				{"zh-tw", "zh_TW", "語言", "停止搜尋"},
				{"en", "en", "Language", "Stop searching"}};
		// Kept because rebuilding the main screen overwrites MyApp.SDK_VERSION; putting it back
		// each pass keeps find() on the branch this test chose.
		int sdk = MyApp.SDK_VERSION;
		for (String[] l : languages) {
			// c is the caller's controller on the first pass only; each pass ends with c null, so
			// later passes reopen settings from the menu key.
			if (c == null) c = settingsFromMenuKey();
			ListPreference language = (ListPreference) find(c.get(), "language");
			assertEquals(Arrays.asList("zh-cn", "zh-tw", "en"), Arrays.asList(language.getEntryValues()));
			// Calls the change listener directly rather than setting the value; the screen must
			// finish and start a fresh copy of itself, which is then built from that intent.
			language.getOnPreferenceChangeListener().onPreferenceChange(language, l[0]);
			assertTrue(c.get().isFinishing());
			Intent in = shadowOf(c.get()).getNextStartedActivity();
			c.pause().stop().destroy();
			c = Robolectric.buildActivity(SettingActivity.class, in).setup();
			// Chinese values map to locales with a country, e.g. zh-tw gives zh_TW.
			assertEquals(l[1], c.get().getResources().getConfiguration().locale.toString());
			assertEquals(l[2], find(c.get(), "language").getTitle().toString());
			c.pause().stop().destroy();
			c = null;

			// The main screen, left stopped, must notice the new language on its return and finish
			// to restart.
			main.restart().resume();
			assertTrue("the main screen restarts in the new locale", main.get().isFinishing());
			main.pause().stop();
			assertFalse("autosearch off is read when going to the background", MyApp.Setting.isAutoSearch);
			main.destroy();
			// A new main screen is built from the intent the old one started.
			main = Robolectric.buildActivity(MainActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup();
			assertEquals(l[3], text(main.get(), R.id.btn_startSearch));
			// The main screen sets the phone's version again; the settings path stays the one under test.
			MyApp.SDK_VERSION = sdk;
			// languageState is 0 for both Chinese values and 1 for English.
			assertEquals(l[0].startsWith("zh") ? 0 : 1, MyApp.languageState);
		}
	}

	@Test
	public void fragmentSettingsFromTheMenuKey() {
		launchWithLight(ADDRESS, "Lamp");
		ActivityController<SettingActivity> c = settingsFromMenuKey();
		renameChecked(c.get());
		c.pause().stop().destroy();
		// The rename must reach the first item of the main screen's grid once it comes back.
		main.restart().resume();
		assertEquals("Kitchen", ((Map<?, ?>) grid().getItemAtPosition(0)).get("name"));

		// The first controller was destroyed, so settings are opened again; delete and the
		// language loop run on this one.
		c = settingsFromMenuKey();
		delete(c.get());
		((CheckBoxPreference) find(c.get(), "autosearch")).setChecked(false);
		chooseEachLanguage(c);
	}

	@Test
	public void olderSettingsFromTheControlScreen() {
		BluetoothLight light = launchWithLight(ADDRESS, "Lamp");
		ActivityController<SelectActivitys> control = control(ADDRESS, light);
		// The settings button must finish the control screen and start the settings.
		control.get().findViewById(R.id.btn_setting).performClick();
		assertTrue(control.get().isFinishing());
		Intent in = shadowOf(control.get()).getNextStartedActivity();
		control.pause().stop().destroy();
		// Set after the control screen is gone and before the settings are built, so both the
		// screen and find() take the PreferenceActivity path.
		MyApp.SDK_VERSION = 10;
		ActivityController<SettingActivity> c = Robolectric.buildActivity(SettingActivity.class, in).setup();
		renameChecked(c.get());
		delete(c.get());
		((CheckBoxPreference) find(c.get(), "autosearch")).setChecked(false);
		chooseEachLanguage(c);
		// English is the last language chosen, so it is the one left in MyApp.languageType.
		assertEquals("en", MyApp.languageType);
	}

	@Test
	public void aboutAndFunctionScreens() {
		// No light is saved in this test.
		main = Host.launch();
		ActivityController<SettingActivity> c = settingsFromMenuKey();
		// The fragment is read directly here, so this test holds only on the fragment path.
		PreferenceScreen root = ((PreferenceFragment) c.get().getFragmentManager().findFragmentById(android.R.id.content)).getPreferenceScreen();
		Intent about = open(c.get(), root, "about");
		// The about intent must resolve to Abouts through the package manager, not only name it.
		assertEquals(Abouts.class.getName(), c.get().getPackageManager().resolveActivity(about, 0).activityInfo.name);
		Activity abouts = Robolectric.buildActivity(Abouts.class, about).setup().get();
		assertEquals("About", abouts.getTitle().toString());

		Intent function = open(c.get(), root, "auto");
		// From API 24 on, the platform refuses preferences that other apps may read.
		c.get().getApplicationInfo().targetSdkVersion = 24;
		ActivityController<FunctionActivity> f = Robolectric.buildActivity(FunctionActivity.class, function).setup();
		SwitchView unlock = (SwitchView) f.get().findViewById(R.id.swi_unlock);
		assertTrue(unlock.isChecked());
		// The switch starts on; one tap turns it off, and a second build of the screen must read
		// the stored off state.
		unlock.performClick();
		f.pause().stop().destroy();
		f = Robolectric.buildActivity(FunctionActivity.class, function).setup();
		assertFalse("the switch is remembered", ((SwitchView) f.get().findViewById(R.id.swi_unlock)).isChecked());
	}

	/** A tap on the entry with this key; returns the intent it starts. */
	private static Intent open(Activity a, PreferenceScreen root, String key) {
		// performClick(PreferenceScreen) is not public on Preference, so it is called by
		// reflection; it runs the entry's own handling, such as starting the intent it carries,
		// rather than a listener.
		ReflectionHelpers.callInstanceMethod(root.findPreference(key), "performClick",
				ReflectionHelpers.ClassParameter.from(PreferenceScreen.class, root));
		return shadowOf(a).getNextStartedActivity();
	}
}
