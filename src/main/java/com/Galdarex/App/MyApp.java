/*
 * Holds process-wide constants and mutable static flags that the rest of the app reads and writes
 * directly: connection state codes, message codes in What, the database name and version, the log
 * tag and user settings in Setting. Nothing here is synchronized, so the static fields act as
 * plain shared globals. Log sends verbose messages under TAG.
 */
package com.Galdarex.App;

import android.util.Log;

import java.util.UUID;

public class MyApp {
    // The value of app's state 
    public static final int CONNECTED=0;
    public static final int CONNECTING=1;
    public static final int WAITING=2;
    public static final int FINDED=3;
    public static final int PAIRING=4;
    public static final int PAIR_SUCCESS=5;
    public static final int PAIR_FAIL=6;
    public static final int SENDED=7;
    /**
     * A negative value keeps it apart from the state codes 0 to 8.
     */
    public static final int DISCONNECT=-1;

    public static final int ABJUST_LIGHT=8;

    public static final String TAG = "HTSL_BLC_v0.5";
    // DB settings.
    public static final String DBName = "HTSL_BLWL";
    public static final int DBVersion = 2;
    // Secretkey of model
    public static final String PSW="1234";
    public static final UUID MyUUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    
    public static boolean isconnect=false;
    /**
     * An unassigned int defaults to 0, so this reads as CONNECTED until some code sets it.
     */
    public static int APP_STATE;

    public static int SDK_VERSION;
    public static boolean iskeydown=false;
    // 0 for Chinese
    public static int languageState=0;
    public static String languageType;
    public static boolean changeLanguage=false;
    /**
     * These codes are numbered apart from the state codes, so What.DISCONNECT is 7 while
     * MyApp.DISCONNECT is -1.
     */
    public static final class What {
        public static final int TASK_RECEIVE = 0;
        public static final int STATE_CHANGE = 1;
        public static final int VERIFY_RECEIVE = 2;
        public static final int TASK_ERROR = 3;
        public static final int CONNECT_TIME_OUT = 4;
        public static final int TASK_TIME_OUT = 5;
        public static final int CONNECT_SUCCESS = 6;
        public static final int DISCONNECT = 7;
        public static final int ACTIVITY_START = 8;
        public static final int SELECTION_CLICK = 9;
        public static final int ADJUST_LIGHT = 10;
        public static final int LOG = 11;
        public static final int ACTIVITY_END = 12;
    }

    public static final class Setting {
        public static boolean isAutoSearch = true;
        public static boolean isAutoActive = false;
        public static String language = "en";
    }
    
    public static final void Log(String string) {
        Log.v(TAG, string);
    }
    
}
