/*
 * Does the Bluetooth work for the connect thread: starting and stopping discovery, making an
 * RFCOMM connection with retry and timeout, writing to the socket's output stream, and teardown. A
 * successful connect stores the output stream and socket in fields and sets APP_STATE to
 * CONNECTED. When asked to listen, it also starts a TaskReceiver that reads the input stream, cuts
 * it into 16-byte frames and posts them to the connect handler as RECEIVE messages. clear() may be
 * called from another thread; it stops a running connect loop through the volatile isRunning flag
 * and closes the link.
 */
package com.Galdarex.Task;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.Galdarex.App.MyApp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeoutException;

public class ConnectWorker {
	private final long ConnectTimeOut = 10 * 1000;	//连接超时时间
	private BluetoothAdapter bluetoothAdapter; // 蓝牙适配器
	private Handler connHandler;
	private OutputStream outputStream;//发送消息输出流
	private BluetoothSocket bluetoothSocket;
	private TaskReceiver receiver;	//任务消息接收线程。
	private volatile boolean isRunning;
	private int linkTime;
	private int linkSuccessTime;
	
	public static String btAddress;	
	private static BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
	
	/**
	 * Blocks by spinning until the adapter reports enabled, then marks the app DISCONNECT so that
	 * connect will accept a request.
	 */
	public ConnectWorker(Handler handler) {
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		//蓝牙未开启，阻塞开启蓝牙。
		if(!bluetoothAdapter.isEnabled()) 
			bluetoothAdapter.enable();
		while(!bluetoothAdapter.isEnabled()){ }
		
		MyApp.APP_STATE = MyApp.DISCONNECT; 		//初始状态，未连接
		connHandler = handler;
		linkTime = 0;
		linkSuccessTime = 0;
	}
	
	
	/**
	 * Reads the local adapter address, caches it in btAddress and returns it.
	 */
	public static String getAddress(String tr){
		btAddress = btAdapter.getAddress();
		Log.v(MyApp.TAG, "蓝牙地址是:"+btAddress);
		return btAddress;
	}
	
	/**
	 * A null string gives an empty array rather than an exception.
	 */
	public static char[] getChars(String s) { // 将字符串转成字符数组
		char[] c;
		if(s == null){
			c = new char[0];
		}else{
			c = new char[s.length()];
			for(int i=0;i<s.length();i++){
				c[i] = s.charAt(i);
			}
		}
		
		return c;
	}
	/**
	 * btAddress has no value yet when these static initializers run, so dl starts null and chars
	 * starts as an empty array.
	 */
	public static String dl = btAddress;
	public static char[] chars = getChars(btAddress);

	public void startSearch(){
		if(bluetoothAdapter == null){
			bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		}
		//蓝牙未开启则开启蓝牙。
		if(!bluetoothAdapter.isEnabled()) 
			bluetoothAdapter.enable();
		Log.v(MyApp.TAG, "开始搜索...");
		if(!bluetoothAdapter.isDiscovering()) //未开启搜索
			bluetoothAdapter.startDiscovery();
	}
	
	public void stopSearch(){
		MyApp.Log("停止搜索...");
		if(bluetoothAdapter == null){
			bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		}
		//蓝牙未开启则开启蓝牙。
		if(!bluetoothAdapter.isEnabled()) 
			bluetoothAdapter.enable();
		// The 50 ms sleep happens only when discovery was actually running and has been cancelled.
		if(bluetoothAdapter.isDiscovering()){
			bluetoothAdapter.cancelDiscovery();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	public void send(byte[] command) throws IOException {
		// clear() may close and drop the stream from another thread meanwhile; writing to a closed
		// one throws IOException.
		OutputStream outputStream = this.outputStream;
		// With no open stream the task is dropped silently, without an exception.
		if(outputStream != null){
			Log.v(MyApp.TAG, "正在尝试发送指令... ：" +" "+ TaskBuilder.bytesToHexString(command));
			System.out.println("正在尝试发送指令... ："+" "+ TaskBuilder.bytesToHexString(command));
			outputStream.write(command);
			outputStream.flush();
			Log.v(MyApp.TAG, "发送成功");
		}
	}
	
	/**
	 * Returns false unless APP_STATE is DISCONNECT and the address is valid. Failed attempts retry every
	 * 100 ms until one connects, clear() stops the loop, or 10 s pass.
	 */
	public boolean connect(final String name, final String address, boolean isListen) throws TimeoutException {
		if(MyApp.APP_STATE != MyApp.DISCONNECT){
			return false;
		}
		if(!BluetoothAdapter.checkBluetoothAddress(address)){
			Log.e(MyApp.TAG, "address : " + address);
			return false;
		}
		if(bluetoothAdapter == null) {
			bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		}
		//蓝牙未开启则开启蓝牙。
		if(!bluetoothAdapter.isEnabled()) 
			bluetoothAdapter.enable();
		BluetoothSocket socket = null;
		// CONNECTING makes further connect calls return false until this attempt ends; every exit
		// path below sets either CONNECTED or DISCONNECT.
		MyApp.APP_STATE = MyApp.CONNECTING;
		linkTime++;
	    Log.v(MyApp.TAG, "正在连接  address : "+address);
	    long time = System.currentTimeMillis();
	    isRunning = true;
		while(isRunning){
			// The deadline is checked only between attempts, and socket.connect blocks. An attempt
			// begun at 9.9 s can therefore finish after 10 s, and the timeout fires only if that
			// attempt failed.
			if (System.currentTimeMillis() > (time + ConnectTimeOut)) {   //连接超时
		           MyApp.APP_STATE = MyApp.DISCONNECT;
		           throw new TimeoutException();
		    }
			try {//创建socket并连接
				BluetoothDevice remoteDevice = bluetoothAdapter.getRemoteDevice(address);
				Log.v(MyApp.TAG, "正在创建socket...");
				socket = remoteDevice.createRfcommSocketToServiceRecord(MyApp.MyUUID);
				Log.v(MyApp.TAG, "socket创建成功, 开始连接.....");
				socket.connect();//阻塞连接
				Log.v(MyApp.TAG, "连接成功...");
				break;
			} catch (IOException e) {		//如果连接失败
				//打印连接失败错误日志。
				Log.e(MyApp.TAG, "连接失败... IOException", e);
				try {
					// Each failed socket is closed and dropped before the 100 ms pause, so the
					// next pass builds a new one.
					if(socket != null) socket.close();
					socket = null;
				} catch (IOException e1) {
					Log.e(MyApp.TAG, "socket.close(); IOException e");
					socket = null;
				}finally{
					try {
						Thread.sleep(100);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
				}
			}
		}
		if(!isRunning){
			MyApp.APP_STATE = MyApp.DISCONNECT;
			return false;
		}
		OutputStream outputStream = null;
		InputStream inputStream = null;
		try {
			outputStream = socket.getOutputStream();
			inputStream = socket.getInputStream();
		} catch (IOException e) {
			// The stream, if it was obtained, and the socket are both closed, so a half-opened
			// link is not kept.
			try {
				if(outputStream != null) outputStream.close();
				socket.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			} catch (Throwable e1) {
				//输出流未获取时忽略
			}
			MyApp.APP_STATE = MyApp.DISCONNECT;
			return false;
		}
		this.outputStream = outputStream; //输出流 用于发送数据的
		this.bluetoothSocket = socket;//蓝牙通讯连接
        //启动新线程 监听数据返回数据
		if(isListen){ 
			// Only one receiver runs at a time: the old one's input stream is closed before a new
			// one is started.
			if(receiver != null){
				receiver.closeThread();//处理原来的接收回包线程连接
				receiver = null;
			}
			receiver = new TaskReceiver(name, address ,inputStream, connHandler);//输入流 用于接收返回数据
			receiver.start();	//开始接收连接返回数据。
		} 
		
		MyApp.APP_STATE = MyApp.CONNECTED; //连接成功。
		linkSuccessTime++;
		Log.i(MyApp.TAG, "连接成功！！连接次数： " + linkTime +"   , 连接成功次数 ： " + linkSuccessTime);
		Log.i(MyApp.TAG, "连接时间为 :    " + (System.currentTimeMillis() - time));
		//当连接时按键状态iskeydown为真时，连接状态变为true
		if(MyApp.iskeydown){
			MyApp.isconnect=true;
			System.out.println("connectWoker后台连接状态为isconnect："+MyApp.isconnect);
		}
		
		System.out.println("connectWoker后台状态为iskeydown："+MyApp.iskeydown);
		return true;
		
	}

	/*
	 * 关闭连接，关闭监听数据返回线程。 重置蓝牙连接状态为非连接状态
	 * */
	public void disconnect() {
		// Each field is nulled only if its close succeeds. APP_STATE is always reset to DISCONNECT.
		if(outputStream != null){
			try {
				outputStream.close();
				outputStream = null;
				Log.i(MyApp.TAG, "关闭output成功");
			} catch (IOException e) {
				Log.e(MyApp.TAG, "关闭output失败", e);
			}
		}
		
		if(bluetoothSocket != null){
			try {
				bluetoothSocket.close();
				bluetoothSocket = null;
				Log.i(MyApp.TAG, "关闭socket成功");
			} catch (IOException e) {
				Log.e(MyApp.TAG, "关闭socket失败", e);
			}
		}
		// closeThread closes the input stream and stops the read loop; the field is dropped so
		// that a later connect starts a fresh receiver.
		if(receiver != null){
			receiver.closeThread();
			receiver = null;
		}
		MyApp.APP_STATE = MyApp.DISCONNECT;
	}


	
	/**
	 * Copies length bytes starting at offset into a new array; a length below 1 gives null. For a
	 * count of 5 read into a 128-byte buffer, the result holds buffer[0..4].
	 */
	public static byte[] readBuffer(byte[] buffer, int offset, int length) {
		byte[] res = null;
		if (length < 1) return null;
		res = new byte[length];
		for (int i = 0; i < length; i++) {
			res[i] = buffer[offset + i];
		}
		return res;
	}
	
	/**
	 * Appends des to src in a new array, so src {1,2} and des {3} give {1,2,3}; when src is null,
	 * des itself is returned without a copy.
	 */
	private static byte[] packageByteArray(byte[] src, byte[] des) {
		byte[] res = null;
		if(src != null){
			int slen = src.length;
			int dlen = des.length;
			res = new byte[slen + dlen];
			int i = 0;
			for (; i < slen; i++) {
				res[i] = src[i];
			}
			for (; i < slen + dlen; i++) {
				res[i] = des[i - slen];
			}
		}else{
			res = des;
		}
		
		return res;
	}
	
	
	
	/**
	 * Reads the input stream on its own thread and posts complete 16-byte frames to the connect
	 * handler as RECEIVE messages, keeping any leftover bytes for the next read.
	 */
	class TaskReceiver extends Thread {
		private byte[] msg;
		private boolean isRunning = false;
		private String name;
		private String address;
		private InputStream inputStream;
		private Handler handler;

		public TaskReceiver(String name, String address, InputStream inputStream, Handler handler) {
			this.name = name;
			this.address = address;
			this.inputStream = inputStream;
			isRunning = false;
			this.handler = handler;
		}
		
		public boolean getIsRunning(){
			return isRunning;
		}
		
		/**
		 * Runs under the receiver's lock, the same lock the read-failure branch takes. A read
		 * error raised by this close therefore sees isRunning false and sends no DISCONNECT. A
		 * null stream is caught and only logged.
		 */
		public synchronized void closeThread(){
			try {
				inputStream.close();
				inputStream = null; 
				Log.v(MyApp.TAG, "监听销毁成功");
			} catch (IOException e) {
				Log.v(MyApp.TAG, "监听销毁失败");
			}catch (NullPointerException e) {
				Log.v(MyApp.TAG, "inputStream 为空");
			}
			isRunning = false;
			Log.v(MyApp.TAG, "监听销毁");
		}
		public void run(){
			if(handler == null) return;
			Log.v(MyApp.TAG, "开启监听成功");
			int count = 0;
			byte[] buffer;// 缓存
			byte[] res = null;
			isRunning = true;
			while (isRunning) {
				// While APP_STATE is DISCONNECT, the loop spins without reading or sleeping.
				if(MyApp.APP_STATE == MyApp.DISCONNECT) continue;
				
				if(inputStream == null){
					Log.v(MyApp.TAG, "inputStream为空，跳出监听循环");
					break;
				}
				byte[] b;
				try {
					buffer = new byte[128]; // 存放接收的信息
					count = inputStream.read(buffer, 0, buffer.length); //read bytes
					// End of stream is turned into an IOException so that it takes the same
					// disconnect path as a read error.
					if (count < 0) throw new IOException("end of stream");
					b = readBuffer(buffer, 0, count);
					Log.v(MyApp.TAG, "获得了 :   " + TaskBuilder.bytesToHexString(b));
				}catch (IOException e) {
					Log.e(MyApp.TAG, "读数据失败");
					// Unless closeThread closed the stream, the link is gone: drop it and tell the UI.
					synchronized (this) {
						if (isRunning) handler.sendEmptyMessage(ConnectThread.DISCONNECT);
					}
					break;
				}catch (NullPointerException e) {
					Log.e(MyApp.TAG, "inputStream 为空指针");
					continue;
				}
				catch (Exception e){
					continue;
				}
				res = packageByteArray(res, b);
				Log.v(MyApp.TAG, "res  :  " + TaskBuilder.bytesToHexString(res));
				int len = res.length ;
				// Fragments shorter than a frame are kept only if their first byte matches HEAD0;
				// otherwise they are discarded as out of sync. For example, 6 bytes that start
				// with HEAD0 wait for later reads to reach 16.
				if (len < 16) {
					if(res[0] != TaskBuilder.HEAD0){
						res = null;
					}
				}else if(len == 16){
					Bundle b1 = new Bundle();
					b1.putByteArray("task", res);
					b1.putString("address", this.address);
					b1.putString("name", this.name);
					Message msg = new Message();
					msg.setData(b1);
					msg.what = ConnectThread.RECEIVE;
					handler.sendMessage(msg);
					this.msg = res;
					res = null;
				}else{
					// One frame is posted per read. With 20 buffered bytes, bytes 0 to 15 are sent
					// and 4 are kept; with 40 bytes, 16 are sent and 24 wait for the next read.
					if(len > 16) {
						Bundle b1 = new Bundle();
						byte[] newres = readBuffer(res, 0, 16);
						b1.putByteArray("task", newres);
						b1.putString("address", this.address);
						b1.putString("name", this.name);
						Message msg = new Message();
						msg.setData(b1);
						msg.what = ConnectThread.RECEIVE;
						handler.sendMessage(msg);
						this.msg = newres;
						res = readBuffer(res, 16, len - 16);
					}
				}
			}
		}
		
		/**
		 * Returns the last posted frame once and clears it, so a second call gives null until
		 * another frame arrives.
		 */
		public byte[] getRecevieMsg() {
			byte[] temp = msg;
			msg = null;
			return temp;
		}
		
	}
	/**
	 * This locks only the worker and connect takes no lock, so clear can run while a connect loop
	 * is blocked; the volatile flag ends that loop at its next check.
	 */
	public void clear() {
		synchronized (this) {
			isRunning = false;
			disconnect();
			stopSearch();
		}
	}

}
