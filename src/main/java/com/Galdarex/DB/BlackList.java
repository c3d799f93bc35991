/*
 * Stores blocked devices in the BlackList table and checks whether an address is in it. Every
 * static method goes through the shared myDB helper, so initDBHelper must run before any of them,
 * and closeDBHelper leaves it null afterwards. An instance holds one row. save inserts the row
 * when it has no id yet and otherwise rewrites it column by column. newBlackList builds an
 * instance and saves it at once, while get and getAll read rows back by column position in KEYS
 * order.
 */
package com.Galdarex.DB;

import android.database.Cursor;
import android.util.Log;

import com.Galdarex.App.MyApp;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 类名：BlackList
 *数据简述：数据库表BlackList的各个字段名(private型)
 *作用：保存黑名单设备，并判断设备地址是否在黑名单中
 */

public class BlackList {
    //Table's name
    public static final String TABLE_NAME = "BlackList";

    //Keys of table's rows
    public static final String[] KEYS = {"id", "address", "name", "model", "type"};

    //Values of keys' type
    public static final String[] TYPE = {"INTEGER PRIMARY KEY AUTOINCREMENT", "TEXT NOT NULL", "TEXT", "TEXT", "INTEGER"};

    /**
     * This is shared by all instances and is null until initDBHelper supplies it.
     */
    private static MyDBHelper myDB;

    /**
     * This function will return all the mac addresses that are marked as BlackList.
     *
     * @return Returns an ArrayList contains all the mac addresses.
     */
    public static ArrayList<String> getAllMacAddress() {
        ArrayList<String> black_macs = new ArrayList<String>();
        Cursor cur = myDB.getAll(TABLE_NAME, new String[]{"address"});
        // If the cursor is empty, moveToFirst fails and an empty list is returned.
        if (cur.moveToFirst()) do black_macs.add(cur.getString(0)); while (cur.moveToNext());
        cur.close();
        return black_macs;
    }

    public static void initDBHelper(MyDBHelper myDB) {
        BlackList.myDB = myDB;
    }

    public static void closeDBHelper() {
        myDB.close();
        myDB = null;
    }

    /**
     * The key list skips KEYS[0] ("id"), so the four names address, name, model and type line up
     * index by index with the values array below. With 5 KEYS, count is 4.
     */
    public void save() {
        // Initial ArrayList a_keys and set the values of it with the keys of the table
        ArrayList<String> a_keys = new ArrayList<String>();
        int count = KEYS.length - 1;
        for (int i = 0; i < count; i++) {
            a_keys.add(KEYS[i + 1]);
        }
        // get the info of this
        Object[] values = {
                this.address,
                this.name,
                this.model,
                this.type
        };
        // Initial String keys and set it's data of a_keys's String data
        String[] keys = new String[values.length];
        a_keys.toArray(keys);
        // If a new value then add else alter it
        if (id < 1) {
            // The id returned by add is stored, so a second save on the same object updates the
            // row instead of inserting another.
            id = myDB.add(TABLE_NAME, keys, values);
        } else {
            // The update issues one alterByID call per column, which makes four separate writes
            // for a row.
            for (int i = 0; i < count; i++) {
                myDB.alterByID(TABLE_NAME, id, keys[i], values[i]);
            }
        }
    }

    public static boolean checkIfExist(String address) {
        return myDB.checkIfExist(TABLE_NAME, new String[]{"address"}, new String[]{address});
    }

    /**
     * The new row is written before the object is returned, so its id is already set.
     */
    public static BlackList newBlackList(String address, String name, String model, int type) {
        BlackList bl = new BlackList();
        bl.address = address;
        bl.name = name;
        bl.model = model;
        bl.type = type;
        bl.save();
        return bl;
    }

    public static ArrayList<HashMap<String, Object>> getAll() {
        ArrayList<HashMap<String, Object>> res = new ArrayList<HashMap<String, Object>>();
        // When no helper is set, this returns null rather than an empty list, so callers must
        // check for both.
        if (myDB == null) return null;
        Cursor c = myDB.getAll(TABLE_NAME, KEYS);
        if (c.moveToFirst()) {
            do {
                HashMap<String, Object> map = new HashMap<String, Object>();
                // KEYS is passed as the projection, so cursor column i holds KEYS[i]. id and type
                // are read as ints and the rest as strings.
                map.put(KEYS[0], c.getInt(0));
                map.put(KEYS[1], c.getString(1));
                map.put(KEYS[2], c.getString(2));
                map.put(KEYS[3], c.getString(3));
                map.put(KEYS[4], c.getInt(4));
                res.add(map);
            } while (c.moveToNext());
        }
        c.close();
        return res;
    }

    public static void delete(int id) {
        // SQLite AUTOINCREMENT ids start at 1, so a value below 1 cannot name a stored row; it is
        // logged and ignored.
        if (id < 1) {
            Log.e(MyApp.TAG, "id must larger than 0");
            return;
        }
        myDB.deleteById(TABLE_NAME, id);
    }

    public static BlackList get(String address) {
        BlackList blackList = new BlackList();
        Cursor res = myDB.get(TABLE_NAME, address, KEYS);
        // Only the first matching row is used. If no row matches, null is returned after the
        // cursor is closed.
        if (res.moveToFirst()) {
            blackList.id = res.getInt(0);
            blackList.address = res.getString(1);
            blackList.name = res.getString(2);
            blackList.model = res.getString(3);
            blackList.type = res.getInt(4);
        } else {
            Log.e(MyApp.TAG, "no such deviceInfo, maybe id is too large.");
            blackList = null;
        }
        res.close();
        return blackList;
    }

    /**
     * An id of 0 marks an object that has not been inserted yet, and save checks for this.
     */
    private int id = 0;
    private String address;
    private String model;
    private String name;
    private int type;

    public int getId() {
        return id;
    }

    public String getAddress() {
        return address;
    }

    public String getName() {
        return name;
    }

    public String getModel() {
        return model;
    }

    public int getType() {
        return type;
    }
}
