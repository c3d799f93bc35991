/*
 * Stores named scenes, each a white and a warm level, in the SceneInfo table. All static methods
 * use the shared myDB helper, which initDBHelper must set first; getAll and the instance delete
 * return early while it is null. save inserts when id is below 1 and otherwise rewrites each
 * column. newSceneInfo creates and saves in one step. get(int) and getAll read rows back by column
 * position in KEYS order.
 */
package com.Galdarex.DB;

import android.database.Cursor;
import android.util.Log;

import com.Galdarex.Activities.R;
import com.Galdarex.App.MyApp;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 类名：SceneInfo
 *数据简述：数据库表SceneInfo的各个字段名(private型)
 *作用：储存各个场景的信息
 */

public class SceneInfo {
    //Table's name
    public static final String TABLE_NAME = "SceneInfo";

    //Keys of table's rows
    public static final String[] KEYS = {"id", "name", "white","warm"};

    //Values of keys' type
    public static final String[] TYPE = {"INTEGER PRIMARY KEY AUTOINCREMENT", "TEXT NOT NULL", "INTEGER", "INTEGER"};

    /**
     * This is null until initDBHelper supplies it, and closeDBHelper clears it again.
     */
    private static MyDBHelper myDB;

    /**
     * This function will return the names of all the scenes.
     *
     * @return Returns an ArrayList contains all the scene names.
     */
    public static ArrayList<String> getAllName() {
        ArrayList<String> names = new ArrayList<String>();
        Cursor cur = myDB.getAll(TABLE_NAME, new String[]{"name"});
        // An empty table yields an empty list because moveToFirst fails.
        if (cur.moveToFirst()) do names.add(cur.getString(0)); while (cur.moveToNext());
        cur.close();
        return names;
    }

    public static void initDBHelper(MyDBHelper myDB) {
        SceneInfo.myDB = myDB;
    }

    public static void closeDBHelper() {
        myDB.close();
        myDB = null;
    }

    /**
     * The three non-id keys name, white and warm pair by index with the three values, so count is
     * 3.
     */
    public void save() {
        ArrayList<String> a_keys = new ArrayList<String>();
        int count = KEYS.length - 1;
        for (int i = 0; i < count; i++) {
            a_keys.add(KEYS[i + 1]);
        }
        Object[] values = {
                this.name,
                this.white,
                this.warm
        };
        String[] keys = new String[values.length];
        a_keys.toArray(keys);
        if (id < 1) {
            // The generated id is kept, so the next save on this object updates the row rather
            // than inserting another.
            id = myDB.add(TABLE_NAME, keys, values);
        } else {
            for (int i = 0; i < count; i++) {
                myDB.alterByID(TABLE_NAME, id, keys[i], values[i]);
            }
        }
    }

    public static boolean checkIfExist(String name) {
        // Scenes are matched by name here, not by id, so the name acts as the lookup key.
        return myDB.checkIfExist(TABLE_NAME, new String[]{"name"}, new String[]{name});
    }

    /**
     * The scene is written before it is returned, so getId already gives the stored row id.
     */
    public static SceneInfo newSceneInfo(String name, int white, int warm) {
        SceneInfo sceneInfo = new SceneInfo();
        sceneInfo.name = name;
        sceneInfo.white = white;
        sceneInfo.warm = warm;
        sceneInfo.save();
        return sceneInfo;
    }

    public static ArrayList<HashMap<String, Object>> getAll() {
        ArrayList<HashMap<String, Object>> res = new ArrayList<HashMap<String, Object>>();
        // Returns null when no helper is set, as opposed to an empty list for an empty table.
        if (myDB == null) return null;
        Cursor c = myDB.getAll(TABLE_NAME, KEYS);
        if (c.moveToFirst()) {
            do {
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put(KEYS[0], c.getInt(0));
                map.put(KEYS[1], c.getString(1));
                map.put(KEYS[2], c.getString(2));
                map.put(KEYS[3], c.getInt(3));
                // Every scene row gets the same background drawable id for display.
                map.put("view_scene",R.drawable.background_dialog);
                res.add(map);
            } while (c.moveToNext());
        }
        c.close();
        return res;
    }

    public void delete() {
        if (myDB == null) return;
        // AUTOINCREMENT ids start at 1, so anything lower is logged and skipped.
        if (id < 1) {
            Log.e(MyApp.TAG, "id must larger than 0");
            return;
        }
        myDB.deleteById(TABLE_NAME, id);
    }

    public static void delete(int id) {
        if (id < 1) {
            Log.e(MyApp.TAG, "id must larger than 0");
            return;
        }
            myDB.deleteById(TABLE_NAME, id);
    }

    public static SceneInfo get(int id) {
        SceneInfo sceneInfo = new SceneInfo();
        Cursor res = myDB.get(TABLE_NAME, id, KEYS);
        // Only the first matching row is read. A missing id gives null, and the cursor is closed
        // in both cases.
        if (res.moveToFirst()) {
            sceneInfo.id = res.getInt(0);
            sceneInfo.name = res.getString(1);
            sceneInfo.white = res.getInt(2);
            sceneInfo.warm = res.getInt(3);
        } else {
            Log.e(MyApp.TAG, "no such deviceInfo, maybe id is too large.");
            sceneInfo = null;
        }
        res.close();
        return sceneInfo;
    }

    /**
     * 0 marks a scene that has not been inserted yet.
     */
    private int id = 0;
    private String name;
    private int white;
    private int warm;

    public int getId() {
        return id;
    }

    public void setName(String name) { this.name = name; }

    public String getName() {
        return name;
    }

    public void setWhite(int white) {
        this.white=white;
    }

    public int getWhite() {
        return white;
    }

    public void setWarm(int warm) {
        this.warm=warm;
    }

    public int getWarm() {
        return warm;
    }
}
