/*
 * A static front end to one ConnectThread: each call becomes a message on that thread's handler,
 * so the work runs in order on its looper rather than on the caller's thread. onCreate must run
 * before any other method, because all the others except disconnect use connectThread without a
 * null check. The isStop flag, set by pause and cleared by resume, makes connect, send, sleep and
 * startSearch do nothing.
 */
package com.Galdarex.Task;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.Galdarex.Activities.MainActivity;
import com.Galdarex.App.MyApp;

public class ConnectManager {
	private static ConnectThread connectThread;		
	private static boolean isStop;	
	
	public static void onCreate(Handler handler) {
		if(connectThread == null){
			connectThread = new ConnectThread(handler);
			connectThread.start();
			isStop = false;
		}
	}

	/**
	 * Cancels any running connect attempt first, then queues the stop-search and quit messages;
	 * nulling the field lets a later onCreate start a fresh thread.
	 */
	public static void onDestroy() {
		connectThread.clear();
		connectThread.getHandler().sendEmptyMessage(ConnectThread.STOP_SEARCH);
		connectThread.getHandler().sendEmptyMessage(ConnectThread.STOP);
		connectThread = null;
	}

	public synchronized static void  setUiHandler(Handler handler) {
		connectThread.setUiHandler(handler);
	}

	public static void connect(String name, String address, boolean isListen) {
		// Only while not connected. Discovery is stopped first; both messages run in order
		// on the same looper.
		if(!isStop && MyApp.APP_STATE == MyApp.DISCONNECT){
			connectThread.getHandler().sendEmptyMessage(ConnectThread.STOP_SEARCH);
			Message msg = new Message();
			Bundle b = new Bundle();
			b.putString("address", address);
			b.putString("name", name);
			b.putBoolean("isListen", isListen);
			msg.setData(b);
			msg.what = ConnectThread.CONNECT;
			connectThread.getHandler().sendMessage(msg);
			// These counters move only when a connect message is actually queued.
			MainActivity.connectTime++;
			MainActivity.connectTimeInMS = System.currentTimeMillis();
		}
	}
	
	public static void send(byte[] task) {
		if(!isStop){
			if(task != null){
				Message msg = new Message();
				Bundle b = new Bundle();
				b.putByteArray("task", task);
				msg.setData(b);
				msg.what = ConnectThread.SEND;
				connectThread.getHandler().sendMessage(msg);
			}
		}
	}

	public static void disconnect() {
		if(connectThread != null){
			connectThread.getHandler().sendEmptyMessage(ConnectThread.DISCONNECT);
		}
		// The flag is cleared even when no thread exists.
		MyApp.isconnect = false;
	}


	public static void startSearch() {
		if(!isStop && MyApp.APP_STATE == MyApp.DISCONNECT && (MyApp.Setting.isAutoActive || MyApp.Setting.isAutoSearch)){
			connectThread.getHandler().sendEmptyMessage(ConnectThread.START_SEARCH);
		}
	}

	public static void stopSearch() {
		connectThread.getHandler().sendEmptyMessage(ConnectThread.STOP_SEARCH);
	}


	public static void sleep(int delay) {
		if(!isStop){
			Message msg = new Message();
			Bundle b = new Bundle();
			b.putInt("delay",delay);
			msg.setData(b);
			msg.what = ConnectThread.SLEEP;
			connectThread.getHandler().sendMessage(msg);
		}
	}
	
	
	public static void clear() {
		connectThread.clear();
	}
	
	public static void pause(){
		if(MyApp.APP_STATE == MyApp.DISCONNECT){
			stopSearch();
		}
		isStop = true;
	}
	
	public static void resume(){
		// isStop is cleared before startSearch because startSearch does nothing while it is set.
		isStop = false;
		if(MyApp.APP_STATE == MyApp.DISCONNECT){
			startSearch();
		}
	}
}
