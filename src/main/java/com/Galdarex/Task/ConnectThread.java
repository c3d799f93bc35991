/*
 * Runs a dedicated looper thread that owns a ConnectWorker and carries out search, connect, send,
 * disconnect, delay and stop requests that arrive as messages, reporting results to a UI handler.
 * Frames read from the socket come back here as RECEIVE messages; they are checked, decoded and
 * forwarded as state, task or error messages. The isRunning flag is cleared by clear() and set
 * again by the next CONNECT, and while it is false SEND, SLEEP and RECEIVE are ignored.
 */
package com.Galdarex.Task;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.Galdarex.App.MyApp;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeoutException;

/**
 * Everything runs on this thread's own looper. connectHandler and worker are created inside run,
 * so getHandler waits until run has made them.
 */
public class ConnectThread extends Thread {
	public static final int ACTIVE = 0;
	public static final int START_SEARCH = 1;		//开始搜索
	public static final int STOP = 3;		//结束连接线程
	public static final int CONNECT = 4;	//连接设备
	public static final int SEND = 5;		//发送任务
	public static final int DISCONNECT = 6; //关闭当前连接
	public static final int STOP_SEARCH = 7;//停止搜索
	public static final int RECEIVE = 8;	//收到消息
	public static final int SLEEP = 9;
	public static final int BOND = 10;

	private ConnectHandler connectHandler;	//连接线程的handler 
	private ConnectWorker worker;			//连接线程的工作对象   负责连接设备 搜索
	private Handler uiHandler;				//外部handler 处理收到的消息等
	private volatile boolean isRunning;
	private final CountDownLatch ready = new CountDownLatch(1);

	public ConnectThread(Handler uiHander) {
		super();
		this.uiHandler = uiHander;
		isRunning = true;
	}

	public void setUiHandler(Handler uiHander) {
		this.uiHandler = uiHander;
	}
	
	public void run() {
		Looper.prepare();
		connectHandler = new ConnectHandler(); 
		// ConnectWorker's constructor waits until Bluetooth is enabled, so callers of getHandler
		// stay blocked for that long as well.
		worker = new ConnectWorker(connectHandler);
		ready.countDown();
		Looper.loop();
		Log.v(MyApp.TAG, "连接线程退出！  Looper.myLooper().quit();");
	}

	
	/**
	 * This thread's looper, or null until run has started.
	 */
	public Looper getLooper(){
		return connectHandler == null ? null : connectHandler.getLooper();
	}
	
	
	public Handler getHandler() {
		try {
			// If the wait is interrupted, the handler returned may still be null.
			ready.await();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return connectHandler;
	}

	class ConnectHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			int icase = msg.what;
			Message m;
			Bundle b;
			String name,address;
			switch (icase) {
			case START_SEARCH:
				if(MyApp.APP_STATE != MyApp.CONNECTED)
					worker.startSearch();
				break;
			case STOP_SEARCH:
				worker.stopSearch();
				break;
			case STOP:
				worker.disconnect();
				// Disconnecting before quitting closes the socket and the receiver thread; after
				// quit, run logs and the thread ends.
				Looper.myLooper().quit();
				break;
			case CONNECT: 
				if(!isRunning) 
					isRunning = true;
				if(MyApp.APP_STATE != MyApp.CONNECTED){
					b = msg.getData();
					name = b.getString("name");
					address = b.getString("address");
					boolean isListen = b.getBoolean("isListen");
					try {
						// false: no link was made (a bad address, or clear() cancelled it).
						if (worker.connect(name, address, isListen)) {
							m = new Message();
							m.what = MyApp.What.CONNECT_SUCCESS;
							m.setData(b);
							uiHandler.sendMessage(m);
						}
					} catch (TimeoutException e) {
						Log.d(MyApp.TAG, "连接超时");
						// The worker has already reset APP_STATE before throwing; it is set again
						// here before the UI is told.
						MyApp.APP_STATE = MyApp.DISCONNECT;
						uiHandler.sendEmptyMessage(MyApp.What.CONNECT_TIME_OUT);
					}
				}
				break;
			case SEND:
				if(!isRunning || MyApp.APP_STATE != MyApp.CONNECTED)
					break;
				Log.v(MyApp.TAG, "Handler  - >  SEND");
				byte[] task = msg.getData().getByteArray("task");
				try {
					worker.send(task);
				} catch (IOException e) {
					Log.d(MyApp.TAG, "发送失败");
					// A failed write is treated as a lost link: the worker closes everything and
					// the UI receives DISCONNECT.
					worker.disconnect();
					uiHandler.sendEmptyMessage(MyApp.What.DISCONNECT);
				}
				break;
			case DISCONNECT:
				worker.disconnect();
				uiHandler.sendEmptyMessage(MyApp.What.DISCONNECT);
				break;
			case SLEEP:
				if(!isRunning) break;
				long delay = msg.getData().getInt("delay");
				try {
					// Sleeping here holds up the looper, so every message queued behind it waits
					// too.
					Thread.sleep(delay);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				break;
			case RECEIVE:
				if(!isRunning) break;
				b = msg.getData();
				byte[] receiveTask=b.getByteArray("task");
				address = b.getString("address");
				name = b.getString("name");
				Log.v(MyApp.TAG, "接收到数据"+TaskBuilder.bytesToHexString(receiveTask));
				System.out.println("数据返回接收"+TaskBuilder.bytesToHexString(receiveTask));
				//验证包头
				boolean fullpack = ( receiveTask[0] == TaskBuilder.HEAD0) && (receiveTask[1] == TaskBuilder.HEAD1 ) ;
				if(fullpack){
					if( receiveTask[4] == TaskBuilder.SUCCESS_FLAG) {		//如果是回传信息包
						if(receiveTask[3]==TaskBuilder.CHECK_STATE_CMD){	//回传的是主动发送 31命令回传的信息。
							m = new Message();
							m.what = MyApp.What.STATE_CHANGE;
							b = new Bundle();
							b.putString("address", address);
							b.putString("name", name);
							// Java bytes are signed, so a raw value above 127 arrives here as a
							// negative int.
							b.putInt("is_open", receiveTask[5]);
							b.putInt("is_active", receiveTask[6]);
							b.putInt("power", receiveTask[7]);
							b.putInt("power_warm", receiveTask[8]);
							m.setData(b);
							uiHandler.sendMessage(m);
						}else{
							m = new Message();
							m.what = MyApp.What.TASK_RECEIVE;
							b = new Bundle();
							b.putString("address", address);
							b.putString("name", name);
							b.putInt("cmd", receiveTask[3]);
							m.setData(b);
							System.out.println("--------------返回------------------");
							uiHandler.sendMessage(m);
						}
						
					}else{
						uiHandler.sendEmptyMessage(MyApp.What.TASK_ERROR);
					}
				}else{
					//包头错误
					uiHandler.sendEmptyMessage(MyApp.What.TASK_ERROR);
				}
				
				break;
			case BOND:
				
				break;
			}
		}
	}

	/**
	 * Runs on the caller's thread, not the looper, so it can cut short a connect attempt that is
	 * blocking the looper; worker.clear also disconnects and stops discovery.
	 */
	public synchronized void clear() {
		isRunning = false;
		worker.clear();
	}
}
