/*
 * Checks the database layer directly, without any screen. Before each test a MyDBHelper is opened
 * with the app's database name and version and handed to the three table classes; it is closed
 * after the test. One test works the helper's raw row methods on the BlackList table. The others
 * go through DeviceInfo and SceneInfo and read back the maps their getAll builds for the lists.
 */
package com.Galdarex.DB;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.Galdarex.Activities.R;
import com.Galdarex.App.MyApp;
import com.Galdarex.AppTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** The database and the rules of the three tables. */
public class StorageTest extends AppTest {
	private MyDBHelper db;

	@Before
	public void open() {
		// The same helper is given to all three table classes before any of their static methods
		// run.
		db = new MyDBHelper(RuntimeEnvironment.getApplication(), MyApp.DBName, null, MyApp.DBVersion);
		DeviceInfo.initDBHelper(db);
		BlackList.initDBHelper(db);
		SceneInfo.initDBHelper(db);
	}

	@After
	public void close() {
		db.close();
	}

	@Test
	public void helperAddsFindsAltersAndDeletesRows() {
		String[] keys = {"address", "name", "model", "type"};
		// put turns the null model into SQL NULL and keeps 1 as an integer.
		int a = db.add(BlackList.TABLE_NAME, keys, new Object[]{"20:15:03:00:00:50", "HTSL-50", null, 1});
		// The apostrophe in "it's" reaches SQLite as a bound value, so it needs no escaping.
		int b = db.add(BlackList.TABLE_NAME, keys, new Object[]{"20:15:03:00:00:51", "it's", "x", 2});
		// Ids come out consecutive here, so b is a + 1.
		assertEquals(a + 1, b);
		// The type column is matched against the string "2" and the row is found, while "1" finds
		// none.
		assertTrue(db.checkIfExist(BlackList.TABLE_NAME, new String[]{"address", "type"}, new String[]{"20:15:03:00:00:51", "2"}));
		assertFalse(db.checkIfExist(BlackList.TABLE_NAME, new String[]{"address", "type"}, new String[]{"20:15:03:00:00:51", "1"}));

		db.alterByID(BlackList.TABLE_NAME, b, "name", "Porch");
		Cursor c = db.get(BlackList.TABLE_NAME, "20:15:03:00:00:51", BlackList.KEYS);
		assertTrue(c.moveToFirst());
		// Column positions follow BlackList.KEYS: 0 is the id, 2 the name and 4 the type.
		assertEquals(b, c.getInt(0));
		assertEquals("Porch", c.getString(2));
		assertEquals(2, c.getInt(4));
		c.close();
		c = db.get(BlackList.TABLE_NAME, a, new String[]{"name", "model"});
		assertTrue(c.moveToFirst());
		assertEquals("HTSL-50", c.getString(0));
		// The null model reads back as SQL NULL.
		assertTrue(c.isNull(1));
		c.close();

		db.deleteById(BlackList.TABLE_NAME, a);
		// Only the second row remains.
		assertEquals(Arrays.asList("20:15:03:00:00:51"), BlackList.getAllMacAddress());
		assertNull(BlackList.get("20:15:03:00:00:50"));
		assertTrue(BlackList.checkIfExist("20:15:03:00:00:51"));
	}

	@Test
	public void lightStateFollowsOpenUnlessActivated() {
		DeviceInfo lamp = DeviceInfo.newDeviceInfo("Lamp", "20:15:03:00:00:52", "Smart Light");
		// 5 isn't accepted, so the open flag stays 0.
		lamp.setIs_open(5);
		assertEquals(0, lamp.getIs_open());
		lamp.setIs_open(1);
		lamp.save();
		// The list map's state is 1 for an open light, and 2 once the light is activated, even
		// though it is closed.
		assertEquals(1, DeviceInfo.getAll().get(0).get("state"));
		lamp.setIs_activated(1);
		lamp.setIs_open(0);
		lamp.save();
		assertEquals(2, DeviceInfo.getAll().get(0).get("state"));
		lamp.setIs_open(1);
		lamp.setIs_activated(0);
		lamp.save();
		DeviceInfo stored = DeviceInfo.get(lamp.getId());
		assertEquals(1, stored.getIs_open());
		// With activation cleared, the listed state reads 0 although the stored open flag is 1.
		assertEquals(0, DeviceInfo.getAll().get(0).get("state"));
		assertEquals("Lamp", stored.getName());
		assertEquals(1, DeviceInfo.getAll().size());
	}

	@Test
	public void gridIconFollowsStateLanguageAndLastActivation() {
		DeviceInfo lamp = DeviceInfo.newDeviceInfo("Lamp", "20:15:03:00:00:53", "Smart Light");
		assertEquals(R.drawable.ic_off33, DeviceInfo.getAll().get(0).get("view_state"));
		lamp.setIs_open(1);
		lamp.save();
		assertEquals(R.drawable.ic_on34, DeviceInfo.getAll().get(0).get("view_state"));
		lamp.setIs_activated(1);
		lamp.save();
		// lastActive is set when the activation is saved, in seconds and within two seconds of
		// now.
		assertEquals("stamped in seconds", System.currentTimeMillis() / 1000, lamp.getLastActive(), 2);
		// languageState picks the zh or the en icon.
		MyApp.languageState = 0;
		assertEquals(R.drawable.on_auto_zh, DeviceInfo.getAll().get(0).get("view_state"));
		MyApp.languageState = 1;
		assertEquals(R.drawable.on_auto_en, DeviceInfo.getAll().get(0).get("view_state"));
		// Pushing last_active 31 seconds into the past turns the on_auto icon into off_auto.
		db.alterByID(DeviceInfo.TABLE_NAME, lamp.getId(), "last_active", lamp.getLastActive() - 31);
		assertEquals(R.drawable.off_auto_en, DeviceInfo.getAll().get(0).get("view_state"));
		MyApp.languageState = 0;
		assertEquals(R.drawable.off_auto_zh, DeviceInfo.getAll().get(0).get("view_state"));
	}

	@Test
	public void scenesAreStoredRenamedAndDeleted() {
		SceneInfo evening = SceneInfo.newSceneInfo("Evening", 30, 80);
		SceneInfo.newSceneInfo("Night", 5, 10);
		assertTrue(SceneInfo.checkIfExist("Night"));
		SceneInfo stored = SceneInfo.get(evening.getId());
		assertEquals(30, stored.getWhite());
		assertEquals(80, stored.getWarm());
		stored.setName("Dusk");
		stored.save();
		// Names are listed in row order, so the renamed first scene comes first.
		assertEquals(Arrays.asList("Dusk", "Night"), SceneInfo.getAllName());
		stored.delete();
		assertNull(SceneInfo.get(evening.getId()));
		assertEquals(1, SceneInfo.getAll().size());
		// The remaining scene's map carries background_dialog under view_scene.
		assertEquals(R.drawable.background_dialog, SceneInfo.getAll().get(0).get("view_scene"));
	}
}
