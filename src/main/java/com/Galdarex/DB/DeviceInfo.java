/*
 * Persists one lamp per row in the DeviceInfo table and derives its on, off or auto display from
 * stored fields. The static myDB helper must be set by initDBHelper first. Most reads return null
 * while it is unset, but checkIfExist does not check for this. Three fields work together: is_open
 * (0 or 1), is_activated, and state (0 off, 1 on, 2 auto), with lastActive holding seconds since
 * the epoch. The setters keep state in line with the other two, and save writes every column back.
 * getAll turns rows into maps for a list view and adds a view_state drawable id chosen from state,
 * lastActive and MyApp.languageState.
 */
package com.Galdarex.DB;

import android.database.Cursor;
import android.util.Log;

import com.Galdarex.Activities.R;
import com.Galdarex.App.MyApp;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * 类名：DeviceInfo
 *数据简述：数据库表DeviceInfo的各个字段名(private型)
 *var  详细说明
 * is_open  灯的状态，为int型
 * state   为int型。0代表关闭，1代表打开，2代表自动
 * name  添加名称，比如客厅灯，为String型
 * address  mac地址，为String型
 * view_state    灯的开关显示状态对应的图片资源
 * first_use    首次使用时间，String型
 *作用：主要是存储手机蓝牙和指定模块交互相关的信息，并进行相应操作
 */

public class DeviceInfo {
    //Table's name
    static final String TABLE_NAME = "DeviceInfo";
    //Keys of table's rows
    static final String[] KEYS = {"id", "name", "address", "is_open", "model", "is_activated", "first_use", "state", "last_active", "power", "power_warm"};
    //Values of keys' type
    static final String[] TYPE = {"INTEGER PRIMARY KEY AUTOINCREMENT", "TEXT NOT NULL", "TEXT NOT NULL", "INTERGER", "TEXT", "INTERGER", "TEXT NOT NULL", "INTERGER", "INTERGER", "INTERGER","INTERGER"};
    /**
     * This is shared by all DeviceInfo objects and is null until initDBHelper supplies it.
     */
    private static MyDBHelper myDB;

    public static void initDBHelper(MyDBHelper myDB) {
        DeviceInfo.myDB = myDB;
    }

    public static void closeDBHelper() {
        myDB.close();
        myDB = null;
    }

    /**
     * A new device starts closed, not activated, with state 0 and zero power values. It is saved
     * immediately, so the returned object already carries its row id.
     */
    public static DeviceInfo newDeviceInfo(String name, String address, String model) {
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.id = 0;
        deviceInfo.name = name;
        deviceInfo.address = address;
        deviceInfo.is_open = 0;
        deviceInfo.model = model;
        deviceInfo.is_activated = 0;
        // first_use is stored as local time text, for example "2000-01-02 03:04:05".
        deviceInfo.first_use = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        deviceInfo.state = 0;
        deviceInfo.lastActive = 0;
        deviceInfo.power = 0;
        deviceInfo.power_warm = 0;
        deviceInfo.save();
        return deviceInfo;
    }
        
    /**
     * KEYS[1..10] line up one-to-one with the ten values below, so reordering either array
     * misassigns columns. A new record is detected by id == 0 here, while BlackList and SceneInfo
     * test id < 1.
     */
    public void save() {
        ArrayList<String> a_keys = new ArrayList<String>();
        int count = KEYS.length - 1;
        for (int i = 0; i < count; i++) a_keys.add(KEYS[i + 1]);
        Object[] values = {
                this.name,
                this.address,
                this.is_open,
                this.model,
                this.is_activated,
                this.first_use,
                this.state,
                this.lastActive,
                this.power,
                this.power_warm
        };
        String[] keys = new String[values.length];
        a_keys.toArray(keys);
        if (id == 0) {
            id = myDB.add(TABLE_NAME, keys, values);
        } else {
            // An update makes ten single-column alterByID calls, one per field.
            for (int i = 0; i < count; i++) {
                myDB.alterByID(TABLE_NAME, id, keys[i], values[i]);
            }
        }
    }

    public void delete() {
        // Unlike BlackList.delete, this returns quietly when no helper is set.
        if (myDB == null) return;
        if (id < 1) {
            Log.e(MyApp.TAG, "id must larger than 0");
            return;
        }
        myDB.deleteById(TABLE_NAME, id);
    }

    public static void delete(int id) {
        if (myDB == null) return;
        if (id < 1) {
            Log.e(MyApp.TAG, "id must larger than 0");
            return;
        }
        myDB.deleteById(TABLE_NAME, id);
    }

    /**
     * The get methods are synchronized on the class, so a lookup by address and a lookup by id
     * never fill their objects at the same time.
     */
    public synchronized static DeviceInfo get(String address) {
        if (myDB == null) return null;
        DeviceInfo deviceInfo = new DeviceInfo();
        // Column positions follow KEYS, so index 8 is last_active and index 10 is power_warm.
        Cursor res = myDB.get(TABLE_NAME, address, KEYS);
        if (res.moveToFirst()) {
            deviceInfo.id = res.getInt(0);
            deviceInfo.name = res.getString(1);
            deviceInfo.address = res.getString(2);
            deviceInfo.is_open = res.getInt(3);
            deviceInfo.model = res.getString(4);
            deviceInfo.is_activated = res.getInt(5);
            deviceInfo.first_use = res.getString(6);
            deviceInfo.state = res.getInt(7);
            deviceInfo.lastActive = res.getInt(8);
            deviceInfo.power = res.getInt(9);
            deviceInfo.power_warm = res.getInt(10);
        } else {
            Log.e(MyApp.TAG, "no such deviceInfo, maybe id is too large.");
            deviceInfo = null;
        }
        res.close();
        return deviceInfo;
    }

    public synchronized static DeviceInfo get(int id) {
        if (myDB == null) return null;
        DeviceInfo deviceInfo = new DeviceInfo();
        Cursor res = myDB.get(TABLE_NAME, id, KEYS);
        if (res.moveToFirst()) {
            deviceInfo.id = res.getInt(0);
            deviceInfo.name = res.getString(1);
            deviceInfo.address = res.getString(2);
            deviceInfo.is_open = res.getInt(3);
            deviceInfo.model = res.getString(4);
            deviceInfo.is_activated = res.getInt(5);
            deviceInfo.first_use = res.getString(6);
            deviceInfo.state = res.getInt(7);
            deviceInfo.lastActive = res.getInt(8);
            deviceInfo.power = res.getInt(9);
            deviceInfo.power_warm = res.getInt(10);
        } else {
            Log.e(MyApp.TAG, "no such deviceInfo, maybe id is too large.");
            deviceInfo = null;
        }
        res.close();
        return deviceInfo;
    }

    public static ArrayList<String> getAllName() {
        if (myDB == null) return null;
        ArrayList<String> names_array = new ArrayList<String>();
        // Only the name column (KEYS[1]) is queried, and names are returned in cursor order.
        Cursor cur = myDB.getAll(TABLE_NAME, new String[]{KEYS[1]});
        if (cur.moveToFirst()) do names_array.add(cur.getString(0)); while (cur.moveToNext());
        cur.close();
        return names_array;
    }

    public static ArrayList<String> getAllMacAddress() {
        if (myDB == null) return null;
        ArrayList<String> names_array = new ArrayList<String>();
        Cursor cur = myDB.getAll(TABLE_NAME, new String[]{KEYS[2]});
        if (cur.moveToFirst()) do names_array.add(cur.getString(0)); while (cur.moveToNext());
        cur.close();
        return names_array;
    }

    /**
     * This has no null check on myDB, unlike the other readers.
     */
    public static boolean checkIfExist(String address) {
        return myDB.checkIfExist(TABLE_NAME, new String[]{"address"}, new String[]{address});
    }

    public static ArrayList<HashMap<String, Object>> getAll() {
        ArrayList<HashMap<String, Object>> res;
        if (myDB == null) return null;
        res = new ArrayList<HashMap<String, Object>>();
        Cursor c = myDB.getAll(TABLE_NAME, KEYS);
        if (c.moveToFirst()) {
            do {
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put(KEYS[0], c.getInt(0));
                map.put(KEYS[1], c.getString(1));
                map.put(KEYS[2], c.getString(2));
                map.put(KEYS[3], c.getInt(3));
                map.put(KEYS[4], c.getString(4));
                map.put(KEYS[5], c.getInt(5));
                map.put(KEYS[6], c.getString(6));
                int nstate = c.getInt(7);
                map.put(KEYS[7], nstate);
                int lastA = c.getInt(8);
                map.put(KEYS[8], lastA);
                map.put(KEYS[9], c.getInt(9));
                map.put(KEYS[10],c.getInt(10));
                // The switch selects the icon: 0 gives the off icon, 1 gives the on icon, 2 (auto)
                // depends on the last activity time, and any other value falls to default.
                switch (nstate) {
                    case 0:
                        map.put("view_state",R.drawable.ic_off33);
                        break;
                    case 1:
                        map.put("view_state",R.drawable.ic_on34);
                        break;
                    case 2:
                        if (MyApp.languageState==0) {
                            // Calculate time
                            if (((int) (System.currentTimeMillis() / 1000))-lastA < 30) {
                                map.put("view_state",R.drawable.on_auto_zh);
                            } else {
                                map.put("view_state", R.drawable.off_auto_zh);
                            }
                        } else {
                            if (((int) (System.currentTimeMillis() / 1000))-lastA < 30) {
                                map.put("view_state",R.drawable.on_auto_en);
                            } else {
                                map.put("view_state", R.drawable.off_auto_en);
                            }

                        }
                        break;
                        // Fault tolerant handling
                    default:
                        if (MyApp.languageState==0){
                            map.put("view_state",R.drawable.on_auto_zh);
                        } else {
                            map.put("view_state",R.drawable.on_auto_en);
                        }

                }
                res.add(map);
            } while (c.moveToNext());
        }
        c.close();
        return res;
    }

    /**
     * Equality and hashing use only the address, so two objects for the same device match even
     * when their ids or other fields differ.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof DeviceInfo && ((DeviceInfo) o).address.equals(address);
    }

    @Override
    public int hashCode() {
        return address.hashCode();
    }

    /**
     * 0 means the object is not yet in the table.
     */
    private int id = 0;
    private String name;
    private String address;
    private int is_open;
    private String model;
    private int is_activated;
    private String first_use;
    private int state;
    private int lastActive;
    private int power;
    private int power_warm;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIs_open() {
        return is_open;
    }

    /**
     * Only 1 is kept, and any other input, such as 5 or -1, becomes 0. While the lamp is not
     * activated, state copies is_open; while activated, state stays 2.
     */
    public void setIs_open(int is_open) {
        if (is_open == 1) this.is_open = is_open;
        else this.is_open = is_open = 0;
        if (is_activated == 0) {
            state = is_open;
        }
    }

    public int getIs_activated() {
        return is_activated;
    }

    /**
     * Passing 1 stamps lastActive with the current time and sets state to 2 (auto). Any other
     * value sets state to 0 even if is_open is 1. The change is not persisted until save is
     * called.
     */
    public void setIs_activated(int is_activated) {
        this.is_activated = is_activated;
        if (is_activated == 1) {
            setLastActive();
            this.state = 2;
        } else {
            this.state = 0;
        }
    }

    public int getId() {
        return id;
    }

    public String getAddress() {
        return address;
    }

    public String getModel() {
        return model;
    }

    public String getFirst_use() {
        return first_use;
    }

    public void setLastActive() {
        // The time is kept in whole seconds since the epoch, cast to int, so getAll can compare it
        // with the current second.
        this.lastActive = (int) (System.currentTimeMillis() / 1000);
    }

    public int getLastActive() {
        return lastActive;
    }

    public void setPower(int power) {this.power = power;}

    public int getPower() {
        return power;
    }

    public void setPower_warm(int power_warm) {
        this.power_warm = power_warm;
    }

    public int getPower_warm() {
        return power_warm;
    }


}
