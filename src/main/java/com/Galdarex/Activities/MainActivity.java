/*
 * Shows the stored Bluetooth light devices in a grid, keeps scanning for nearby ones and drives
 * connections through ConnectManager, which reports back as messages to uiHandler. Those messages
 * update DeviceInfo records, refresh the grid, ask for a name for an unknown device and restart
 * searching after a timeout or a disconnect. A tap opens a short connection: it sends one light
 * command, and the reply ends the link. A long press opens a long connection: on success it opens
 * SelectActivitys, centred on the pressed icon. BluetoothReceiver acts on discovery broadcasts
 * only in the DISCONNECT state. onCreate opens the database helper that the DeviceInfo, BlackList
 * and SceneInfo tables share, and onDestroy closes it and may relaunch the screen after a language
 * change.
 */
package com.Galdarex.Activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.Galdarex.App.MyApp;
import com.Galdarex.DB.BlackList;
import com.Galdarex.DB.DeviceInfo;
import com.Galdarex.DB.MyDBHelper;
import com.Galdarex.DB.SceneInfo;
import com.Galdarex.Task.ConnectManager;
import com.Galdarex.Task.ScreenListener;
import com.Galdarex.Task.TaskBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Pattern;

public class MainActivity extends Activity implements AdapterView.OnItemLongClickListener,
		AdapterView.OnItemClickListener {

	/**
	 * Connection counters shown in the success log; connectTime is only read in this class, while
	 * successTime is adjusted on each CONNECT_SUCCESS.
	 */
	public static int connectTime = 0;
	public static int successTime = 0;
	/**
	 * On each CONNECT_SUCCESS this becomes the current time minus its previous value.
	 */
	public static long connectTimeInMS = 0;
	
	private Handler uiHandler;
	private BluetoothReceiver receiver;

	private GridView deviceList;
	private Button btn_startSearch;

	/**
	 * Window coordinates of the centre of the long-pressed icon, set in onItemLongClick and passed
	 * on to SelectActivitys.
	 */
	private int centerX, centerY;

	/**
	 * Top of the visible display frame, i.e. the status bar height, taken in onWindowFocusChanged
	 * and subtracted from centerY.
	 */
	private int topHeight;

	public static boolean isSearch;	//自动扫描
	/**
	 * True after a tap, after an automatic connect from the receiver and after every onResume;
	 * false after a long press. It decides what CONNECT_SUCCESS does and whether a reply or error
	 * ends the link.
	 */
	private boolean isShortConnect;	//短连接
	/**
	 * Set in onResume when the language changed; it makes onDestroy keep ConnectManager alive and
	 * relaunch this screen.
	 */
	private boolean isRestarting;	//重启应用

	private TextView task;
	private TextView btaddress;


	/**
	 * Record of the device on the current short connection; written by CONNECT_SUCCESS, cleared by
	 * DISCONNECT, and read by TASK_RECEIVE and the screen-unlock listener.
	 */
	private DeviceInfo deviceInfo;
	private MyDBHelper myDB;
	private ScreenListener screenListener;
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getSDKVersion();    //获取当前系统SDK版本
		getSetting();       //获取程序设置
		MyApp.Log("onCreate  ~~~~~~~~~~~~~~~~~~");
		// Overwrites the value getSDKVersion stored by parsing the deprecated string form of the
		// same API level.
		MyApp.SDK_VERSION = Integer.valueOf(Build.VERSION.SDK);
		super.onCreate(savedInstanceState);
		isZh(); //当前语言是否是中文
		
		// The three tables share this one helper, so it must exist before their initDBHelper
		// calls.
		if (myDB == null) {
			myDB = new MyDBHelper(MainActivity.this, MyApp.DBName, null, MyApp.DBVersion);
		}
		DeviceInfo.initDBHelper(myDB);  //连接数据库，设备信息表
		BlackList.initDBHelper(myDB);   //连接数据库，黑名单表
		SceneInfo.initDBHelper(myDB);   //连接数据库，场景信息表

		// DISCONNECT is the state in which the receiver acts on found devices and item clicks skip
		// ConnectManager.clear().
		MyApp.APP_STATE = MyApp.DISCONNECT;
		setContentView(R.layout.activity_main); //设置视图文件main
		btn_startSearch = (Button) findViewById(R.id.btn_startSearch);  //搜索按钮
		task = (TextView) findViewById(R.id.title);  //状态行
		
		btn_startSearch.setOnClickListener(new View.OnClickListener() {  //为搜索按钮添加点击事件监听器
			@Override
			public void onClick(View v) {
				//按钮文本为开始搜索时启动搜索并切换为停止搜索，否则停止搜索并切换回开始搜索
				if(btn_startSearch.getText().equals(getText(R.string.search))){
					MyApp.Setting.isAutoSearch = true;
					ConnectManager.startSearch();
					MainActivity.isSearch = true;
					// Calling onResume directly registers the receiver now that isAutoSearch is
					// true, but it also disconnects any current link and resets isShortConnect to
					// true.
					onResume();
					System.out.println("当前自动搜索的值为："+MyApp.Setting.isAutoSearch+"      isSreach:"+isSearch);
					btn_startSearch.setText(getText(R.string.stop_search));
				}else{
					MyApp.Setting.isAutoSearch = false;
					MainActivity.isSearch = false;
					System.out.println("当前自动搜索的值为："+MyApp.Setting.isAutoSearch+"        isSreach:"+isSearch);
					btn_startSearch.setText(getText(R.string.search));	
				}
			}
		});


		this.deviceList = (GridView) this.findViewById(R.id.device_list);   //设备列表
		this.deviceList.setOnItemLongClickListener(this);   //设备列表项的长点击事件
		this.deviceList.setOnItemClickListener(this);   //设备列表项的短点击事件

		// Receives ConnectManager events on the UI thread. The "address" and "name" extras are
		// read for every message but used only by STATE_CHANGE and CONNECT_SUCCESS.
		this.uiHandler = new Handler() {
			@SuppressWarnings("deprecation")
			@Override
			public void handleMessage(Message msg) {
				int what = msg.what;
				Bundle data = msg.getData();
				final String address = data.getString("address");
				final String name = data.getString("name");
				switch (what) {
				// Command reply. It updates only the record that CONNECT_SUCCESS stored for a short
				// connection. It does nothing when deviceInfo is null, for example after DISCONNECT
				// has cleared it.
				case MyApp.What.TASK_RECEIVE:
					// Command code echoed in the reply, matched against the TaskBuilder command
					// constants.
					int cmd = data.getInt("cmd");
					switch (cmd) {
					case TaskBuilder.AUTO_INDUCT_CMD:
						if (deviceInfo != null) {
							deviceInfo.setIs_activated(0);
							deviceInfo.save();
						}
						break;
					case TaskBuilder.OPEN_LIGHT_CMD:
						if (deviceInfo != null) {
							deviceInfo.setIs_open(1);
							deviceInfo.save();
						}
						break;
					case TaskBuilder.CLOSE_LIGHT_CMD:
						if (deviceInfo != null) {
							deviceInfo.setIs_open(0);
							deviceInfo.save();
						}
						break;
					default:
						break;
					}
					// A short connection ends after any reply, so each tap costs one connect for
					// one command.
					if (isShortConnect) {
						ConnectManager.disconnect();
					}
					break;
				case MyApp.What.STATE_CHANGE:
					// Device state carried by the message; a known address updates its record, and
					// an unknown one opens a naming dialog.
					int isOpen = data.getInt("is_open");
					int isActive = data.getInt("is_active");
					int power = data.getInt("power");
					int power_warm = data.getInt("power_warm");
					if (DeviceInfo.checkIfExist(address)) {
						DeviceInfo info = DeviceInfo.get(address);
						info.setIs_activated(isActive);
						info.setIs_open(isOpen);
						info.setLastActive();
						info.setPower(power);
						info.setPower_warm(power_warm);
						info.save();


						deviceList.setAdapter(getDeviceAdapter());
					} else {
						// Single-line input prefilled with the name the device reported.
						final EditText editText = new EditText(
								MainActivity.this);
						editText.setLines(1);
						editText.setSingleLine(true);
						editText.setText(name);
						AlertDialog.Builder builder = new AlertDialog.Builder(
								MainActivity.this)
								.setTitle(
										getString(R.string.setting_name_title)
												+ " \"" + name + "\"")
								.setMessage(
										getString(R.string.setting_name_content))
								.setView(editText)
								.setNegativeButton(R.string.negative,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.cancel();
											}
										})
								.setPositiveButton(R.string.positive,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
												String n_name = editText
														.getText().toString();
												// A record is created only for a name that passes
												// checkName. A rejected name shows a toast and saves
												// nothing; the dialog closes either way, and its cancel
												// resumes the paused manager.
												if (checkName(n_name)) {	
													// The fixed type label given to every device named
													// here.
													DeviceInfo info = DeviceInfo.newDeviceInfo(
															n_name, address,
															"Smart Light");
													info.setIs_activated(isActive);
													info.setIs_open(isOpen);
													info.setPower(power);
													info.setPower_warm(power_warm);
													info.save();
												}
												dialog.cancel();
											}
										})
								.setOnCancelListener(
										new DialogInterface.OnCancelListener() {
											@Override
											public void onCancel(
													DialogInterface dialog) {
												// Rebuilding the adapter shows a record saved by the
												// positive button and restores icons hidden by the
												// click handlers.
												deviceList
														.setAdapter(getDeviceAdapter());
												deviceList.invalidate();
												ConnectManager.resume();
											}
										})
								.setOnKeyListener(
										new android.content.DialogInterface.OnKeyListener() {
											@Override
											public boolean onKey(
													DialogInterface dialog,
													int keyCode, KeyEvent event) {
												boolean handle = false;
												// Cancelling here also runs the cancel listener
												// above, so the grid is refreshed on Back as well.
												if (keyCode == KeyEvent.KEYCODE_BACK) {
													ConnectManager.resume();
													dialog.cancel();
													handle = true;
												}
												return handle;
											}
										});
						builder.show();
						// The manager is paused while the dialog is open so that no other
						// connection starts during naming; every way of closing the dialog resumes
						// it.
						ConnectManager.pause();
					}
					break;
				case MyApp.What.TASK_ERROR:
					if (isShortConnect) {
						ConnectManager.disconnect();
					}
					break;
				case MyApp.What.CONNECT_TIME_OUT:
					// Rebuilding the grid brings back the icon that the click handlers replaced
					// with a progress bar.
					deviceList.setAdapter(getDeviceAdapter());
					// iskeydown is false while the screen is in the foreground (onResume clears
					// it), so the toast appears only then.
					if (!MyApp.iskeydown) {
						Toast.makeText(MainActivity.this,
								getString(R.string.connect_timeout),
								Toast.LENGTH_SHORT).show();
					}
					MyApp.isconnect = false;
					log(R.string.search);
					ConnectManager.startSearch();
					break;
				case MyApp.What.CONNECT_SUCCESS:
					successTime ++;
					connectTimeInMS = System.currentTimeMillis()-connectTimeInMS;
					// Example: with connectTime 3 and successTime 0 before the call, the increment
					// gives 1, which differs from 3, so successTime becomes 2.
					if(successTime!=connectTime){
						successTime = connectTime-1;
					}
					log("连接次数 ："+connectTime+"，成功次数："+successTime);
					// iskeydown true means the app went to the background with auto search on;
					// isconnect then tells the unlock listener that a link is open.
					if(MyApp.iskeydown){
						MyApp.isconnect = true;
					}
					System.out.println("后台状态为iskeydown："+MyApp.iskeydown);
					// A short connection keeps the record so that TASK_RECEIVE can update it. A long one
					// opens the control screen at the pressed icon.
					if (isShortConnect) {
						deviceInfo = DeviceInfo.get(address);
					} else {		
						DeviceInfo device = DeviceInfo.get(address);
						if(device!=null){
							Intent in = new Intent(MainActivity.this, SelectActivitys.class);
							in.putExtra("centerX", centerX);
							// Subtracting the status bar height turns a window coordinate into a
							// content coordinate: an icon centre at y 500 with a 50-pixel bar
							// gives 450.
							in.putExtra("centerY", centerY - topHeight);
							in.putExtra("address", address);
							in.putExtra("power", device.getPower());
							in.putExtra("is_open", device.getIs_open());
							in.putExtra("power_warm", device.getPower_warm());
							in.putExtra("is_active", device.getIs_activated());
							MainActivity.this.startActivity(in);		
							deviceList.setAdapter(getDeviceAdapter());  //刷新设备列表View
						}
					}
					break;
				case MyApp.What.DISCONNECT:
					try {
						// Any error while rebuilding the grid is ignored so that the state reset
						// below still runs.
						ListAdapter la = MainActivity.this.getDeviceAdapter();
						if(la!=null){
							MainActivity.this.deviceList.setAdapter(la);
						}
					} catch (Exception e) {
					}
					// Clearing the record keeps later command replies from being written to the
					// device that just went away, and onUserPresent has no link left to switch on.
					deviceInfo = null;
					MyApp.isconnect = false;
					// isSearch true lets the receiver restart the scan each time discovery
					// finishes.
					isSearch = true;
					ConnectManager.startSearch();
					break;
				case MyApp.What.LOG:
					if(MainActivity.this.task!=null){
						String text = data.getString("log");
						task.setText(text);
						task.invalidate();
					}
					break;
				}
			}
		};
		// ConnectManager gets this handler for its reports; the 50 ms sleep that follows blocks
		// the UI thread.
		ConnectManager.onCreate(uiHandler);
		try {
			Thread.sleep(50);
		} catch (InterruptedException e) {
		}
	}

	@Override
	protected void onDestroy() {
		MyApp.Log("onDestroy  ~~~~~~~~~~~~~~~~~~~");
		super.onDestroy();
		// The receiver exists only if onResume registered it, so the null check avoids
		// unregistering one that was never registered.
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		receiver = null;
		if (screenListener != null) screenListener.end();
		// During a language restart the connection manager is kept for the new instance.
		if (!this.isRestarting) {
			ConnectManager.onDestroy();
		}
		if (myDB != null) {
			myDB.close();
		}
		myDB = null;
		DeviceInfo.closeDBHelper();
		BlackList.closeDBHelper();
		SceneInfo.closeDBHelper();
		
		// The relaunch comes after teardown, so the new instance opens fresh database helpers in
		// its own onCreate.
		if (isRestarting) {
			restartAcitivity();
		}
	}

	@Override
	protected void onStart() {
		MyApp.Log("onStart  ~~~~~~~~~~~~~~~~~~~");
		super.onStart();	
	}

	@Override
	protected void onStop() {
		MyApp.Log("onStop  ~~~~~~~~~~~~~~~~~~~");
		super.onStop();
		// Reads the "autosearch" preference (default true) when the screen leaves view; if it is
		// set, scanning goes on in the background.
		MyApp.iskeydown = PreferenceManager.getDefaultSharedPreferences(MainActivity.this).getBoolean("autosearch", true);
		if(MyApp.iskeydown){
			MyApp.Setting.isAutoSearch = true;
			btn_startSearch.setText(getText(R.string.stop_search));
			ConnectManager.startSearch();
			isSearch = true;
			deviceList.setAdapter(getDeviceAdapter());
		}else{
			MyApp.Setting.isAutoSearch = false;
		}		
		System.out.println("后台时iskeydown的值是："+MyApp.iskeydown+",  isAutoSearch："+MyApp.Setting.isAutoSearch);
		 // A new screen listener is registered on every stop, in place of the last one.
		 if (screenListener != null) screenListener.end();
		 screenListener = new ScreenListener(MainActivity.this);  
		    // On unlock, a link made in the background (isconnect) switches the light on, marks
		    // the record open, waits 500 ms and disconnects. This relies on deviceInfo having been
		    // set by a short-connection success.
		    screenListener.begin(new ScreenListener.ScreenStateListener() {  
		      
		     @Override  
		     public void onUserPresent() {  
		     
		      Log.e("onUserPresent", "onUserPresent");
		      if(MyApp.isconnect){
					ConnectManager.send(TaskBuilder.buildTask(TaskBuilder.OPEN_LIGHT_CMD));
					deviceInfo.setIs_open(1);
					deviceInfo.save();
					ConnectManager.sleep(500);
					ConnectManager.disconnect();
					MyApp.isconnect = false;
				}
		     }  
		     
		     @Override  
		     public void onScreenOn() {  
		      Log.e("onScreenOn", "onScreenOn");  
		     }  
		       
		     @Override  
		     public void onScreenOff() {  
		      Log.e("onScreenOff", "onScreenOff");
		     }  
		         
		    });  
		    
		    
	}

	@Override
	protected void onRestart() {
		MyApp.Log("onRestart  ~~~~~~~~~~~~~~~~~~~");
		// Settings are reloaded before the screen comes back, because the settings screen may have
		// changed them.
		this.getSetting();  //调用设置
		super.onRestart();
	}

	@Override
	protected void onResume() {
		MyApp.Log("onResume  ~~~~~~~~~~~~~~~~~~~");
		super.onResume();
		// Marks the screen as in the foreground, so that timeouts show a toast and CONNECT_SUCCESS
		// does not set isconnect.
		MyApp.iskeydown = false;
		System.out.println("重载时 isAtutoSearch的值是："+MyApp.Setting.isAutoSearch+"，  iskeydown："+MyApp.iskeydown);
		ConnectManager.disconnect();    //断开当前服务器
		isRestarting = false;

		// The receiver is registered at most once per instance, and only when auto-activate or
		// auto-search is on.
		if ((MyApp.Setting.isAutoActive || MyApp.Setting.isAutoSearch)
				&& receiver == null) {
			receiver = new BluetoothReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
			intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
			intentFilter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
			intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
			intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
			registerReceiver(receiver, intentFilter);
		}
		ConnectManager.startSearch();   //开始搜索
		deviceList.setAdapter(getDeviceAdapter());  //重新刷新设备列表
		ConnectManager.resume();
		// Points ConnectManager at this instance's handler again after other screens have run.
		ConnectManager.setUiHandler(uiHandler);
		ConnectManager.startSearch();
		isShortConnect = true;
		log(R.string.waiting);
		// A pending language change finishes the screen with isRestarting set, so that onDestroy
		// relaunches it with the new resources.
		if(MyApp.changeLanguage){
			MyApp.changeLanguage = false;
			this.isRestarting = true;
			finish();
		}
	}
	@Override
	protected void onPause() {
		MyApp.Log("onPause  ~~~~~~~~~~~~~~~~~~~");			
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handle = true;
		// Looks up the home screen activity, so that Back can send the user there instead of
		// finishing this activity.
		PackageManager pm = getPackageManager();
		ResolveInfo homeInfo = pm.resolveActivity(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), 0);
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ActivityInfo ai = homeInfo.activityInfo;
			Intent startIntent = new Intent(Intent.ACTION_MAIN);
			startIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			startIntent.setComponent(new ComponentName(ai.packageName, ai.name));
			startActivitySafely(startIntent);
			System.out.println("退出程序，进入后台模式");	
			// Same background handling as onStop, but it uses the current iskeydown value instead
			// of rereading the preference.
			if(MyApp.iskeydown){
				MyApp.Setting.isAutoSearch = true;
				btn_startSearch.setText(getText(R.string.stop_search));
				System.out.println("后台时isAutoSearch的值是："+MyApp.Setting.isAutoSearch);
				ConnectManager.startSearch();
				isSearch = true;
				deviceList.setAdapter(getDeviceAdapter());
			}else{
				MyApp.Setting.isAutoSearch = false;
			}
		}else{
			// Every key other than Back keeps the default behaviour.
			handle = super.onKeyDown(keyCode, event);			
		}
		return handle;
	}

	private void startActivitySafely(Intent intent) {
		// NEW_TASK is added because the home activity is started into its own task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(MainActivity.this, "null", Toast.LENGTH_SHORT).show();
		} catch (SecurityException e) {
			Toast.makeText(MainActivity.this, "null", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		Rect rect = new Rect();
		this.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		this.getWindow().findViewById(Window.ID_ANDROID_CONTENT);// 获取状态栏高度

		// rect.top is the height of the status bar above the visible frame.
		topHeight = rect.top;
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		isSearch = false;
		// A state other than DISCONNECT means a connection is active. It is cleared, then the app waits 20
		// ms before the new connect.
		if (MyApp.APP_STATE != MyApp.DISCONNECT) {
			ConnectManager.clear();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		@SuppressWarnings("unchecked")
		HashMap<String, Object> data = (HashMap<String, Object>) parent
				.getAdapter().getItem(position);
		
		// An item with is_activated 0 toggles: is_open 1 sends CLOSE, anything else sends OPEN.
		// Any other is_activated value always sends CLOSE.
		int isActived = (Integer) data.get("is_activated");
		ConnectManager.connect(null, data.get("address").toString(), true);
		// The reply to this command is stored on the record and ends the link, as set up in
		// TASK_RECEIVE.
		isShortConnect = true;
		if(isActived == 0){
			if (data.get("is_open") == Integer.valueOf(1)) {
				ConnectManager.send(TaskBuilder.buildTask(TaskBuilder.CLOSE_LIGHT_CMD));
			} else {
				ConnectManager.send(TaskBuilder.buildTask(TaskBuilder.OPEN_LIGHT_CMD));
			}
		}else{
			ConnectManager.send(TaskBuilder.buildTask(TaskBuilder.CLOSE_LIGHT_CMD));
		}
		
		ProgressBar waiting = (ProgressBar) view
				.findViewById(R.id.connect_waiting);
		ImageView icon = (ImageView) view.findViewById(R.id.device_icon);
		// The progress bar stays until a later grid rebuild creates fresh item views.
		waiting.setVisibility(View.VISIBLE);
		icon.setVisibility(View.GONE);
		log(R.string.connecting);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		isSearch = false;
		if (MyApp.APP_STATE != MyApp.DISCONNECT) {
			ConnectManager.clear();				
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}	
		@SuppressWarnings("unchecked")
		HashMap<String, Object> data = (HashMap<String, Object>) parent
				.getAdapter().getItem(position);
		ConnectManager.connect(null, data.get("address").toString(), true);
		// False makes CONNECT_SUCCESS open the control screen instead of keeping the link for one
		// command.
		isShortConnect = false;

		RelativeLayout item = (RelativeLayout) view;
		final int[] location = new int[2];
		ImageView icon = (ImageView) item.getChildAt(0);
		icon.getLocationInWindow(location);
		// The half width is used for both axes; an icon at (100, 300) that is 80 pixels wide gives
		// the centre (140, 340).
		final int r = icon.getWidth() / 2;
		centerX = location[0] + r;
		centerY = location[1] + r;
		ProgressBar waiting = (ProgressBar) view
				.findViewById(R.id.connect_waiting);
		waiting.setVisibility(View.VISIBLE);
		icon.setVisibility(View.GONE);
		log(R.string.connecting);
		return true;
	}

	/**********************优先于菜单的呈现：MEnu按钮**********************/
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The Menu key opens settings instead of a menu; the manager stays paused until onResume
		// resumes it.
		ConnectManager.pause();		//暂停连接管理器
		Intent in = new Intent(MainActivity.this,SettingActivity.class);
		startActivity(in);
		return true;
	}

	private void isZh(){
		Locale locale = getResources().getConfiguration().locale;
		String language = locale.getLanguage();
		System.out.println("当前语言是："+language);
		// Language codes ending in "zh" set state 0; every other language sets 1.
		if (language.endsWith("zh"))
		{
		MyApp.languageState=0;
		}
		else
		{
		MyApp.languageState=1;
		}
	}
	
	private void restartAcitivity() {
		MyApp.Log("restartAcitivity()");
		// The flag is cleared before the relaunch, and the intent that started this instance is
		// reused.
		this.isRestarting = false;
		Intent in = getIntent();
		startActivity(in);
	}

	private boolean checkName(String name) {  //检测名字可用性
		boolean rs = false;
		// A null name is rejected without a toast; an empty name or one longer than 9 characters
		// (for example "LivingRoom1", which has 11) is rejected with a toast.
		if (name != null) {
			if (name.equals("")) {			
				Toast.makeText(MainActivity.this,
						getString(R.string.empty_name), Toast.LENGTH_LONG)
						.show();
			} else if (name.length() > 9) {
				Toast.makeText(MainActivity.this,
						getString(R.string.tolong_name), Toast.LENGTH_LONG)
						.show();
			} else {
				rs = true;
			}
		}
		return rs;
	}

	/**
	 * 将自动扫到的蓝牙设备展示到主界面中
	 */
	private ListAdapter getDeviceAdapter(){
		// Each row's "view_state" is bound to the icon and its "name" to the label; the
		// empty_content view shows only when there are no records.
		ArrayList<HashMap<String, Object>> mList = DeviceInfo.getAll();
		
		//考虑是否为空，空的话显示文字
		if (mList.isEmpty()) {
			findViewById(R.id.empty_content).setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.empty_content).setVisibility(View.GONE);
		}
		
		SimpleAdapter adapter = new SimpleAdapter(MainActivity.this, mList,
		R.layout.device_item, new String[]{"view_state","name"},
		new int[]{R.id.device_icon,R.id.device_text});
		return adapter;		
	}
	
	/**
	 * Handles Bluetooth discovery only while no connection is active (DISCONNECT).
	 */
	class BluetoothReceiver extends BroadcastReceiver {		
		private Pattern PaterH;
		private Pattern PaterS;

		public BluetoothReceiver() {
			// Only devices whose names start with one of these two prefixes are acted on.
			PaterH = Pattern.compile("^HTSL.*$");
			PaterS = Pattern.compile("^SPP-CA.*$");
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if (MyApp.APP_STATE != MyApp.DISCONNECT) {
				return;
			}
			String action = intent.getAction();
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				// The state is checked again before the found device is handled.
				if (MyApp.APP_STATE != MyApp.DISCONNECT) {
					return;
				}
				BluetoothDevice bd = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);		
				String name = bd.getName();
				String address = bd.getAddress();
				MyApp.Log("找到了 ： "+name);

				try {
					// A device with no name makes the matcher throw, and the catch ignores the
					// device.
					if (!PaterH.matcher(name).find()
							&& !PaterS.matcher(name).find()) {
						return;
					}
				} catch (Exception e) {
					return;
				}
				// Devices on the black list are skipped without any prompt.
				if (!BlackList.checkIfExist(address)) {//不在黑名單中
					int bondstate = bd.getBondState();
					switch (bondstate) {
					case BluetoothDevice.BOND_BONDED:
						DeviceInfo deviceInfo = DeviceInfo.get(address);
						if (DeviceInfo.checkIfExist(address)) {	//設備信息存在
							if (deviceInfo != null) {
								// A known paired device is reconnected only in the background, and
								// only when it is not activated and its light is off. The current
								// link is cleared first, with a 100 ms pause.
								if (MyApp.iskeydown) {				
									if (deviceInfo.getIs_activated() != 1) {
										if (deviceInfo.getIs_open() == 0) {		
											isSearch = false;
											ConnectManager.clear();
											try{
												Thread.sleep(100);
											}catch(InterruptedException e){
												e.printStackTrace();
											}
										    ConnectManager.connect(name, address, true);
										    isShortConnect = true;
										}
									}
								}
							}		
						} else {							
							// An unknown paired device gets a state query; its STATE_CHANGE reply
							// then opens the naming dialog.
							if (MyApp.Setting.isAutoSearch) {
								isShortConnect = true;
								isSearch = false;
								ConnectManager.connect(name, address, true);	//自动發現連接
								ConnectManager.send(TaskBuilder.buildTask(TaskBuilder.CHECK_STATE_CMD));
								ConnectManager.sleep(500);
								ConnectManager.disconnect();
							}
						}
						break;
					case BluetoothDevice.BOND_BONDING:
						break;
					case BluetoothDevice.BOND_NONE:			
						// An unpaired device pauses the manager and asks the user to pair. Ticking
						// the box blacklists the address, so the prompt does not appear for it
						// again.
						ConnectManager.pause();
						MyApp.Log("发现未配对。。");
						AlertDialog.Builder builder;
						final CheckBox cb = new CheckBox(MainActivity.this);
						cb.setText(R.string.never_show);
						builder = new AlertDialog.Builder(MainActivity.this)
								.setTitle(
										getString(R.string.find_notbond_device_title)
												+  name + "\"")
								.setMessage(R.string.find_notbond_device_content)
								.setView(cb)
								.setNegativeButton(R.string.negative,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												if (cb.isChecked()) {
													BlackList.newBlackList(address, null, null, 1);
												}
												ConnectManager.resume();
												dialog.cancel();
											}
										})
								.setPositiveButton(R.string.positive1,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
												dialog.cancel();
												Intent in = new Intent(
														Settings.ACTION_BLUETOOTH_SETTINGS);
												MainActivity.this
														.startActivity(in);
											}
										});
						builder.show();
						break;
					}
				}
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
				// Discovery ends by itself, so while isSearch is set each finish starts a new
				// scan.
				if(isSearch){
					log(R.string.search);
					ConnectManager.startSearch();
					deviceList.setAdapter(getDeviceAdapter());
				}
			}
		}
	}

	

	/**
	 * The text is posted to the handler as LOG and shown on the UI thread. Nothing is sent
	 * while the task view is null.
	 */
	private void log(String text) {
		if (this.task != null) {
			Message m = new Message();
			m.what = MyApp.What.LOG;
			Bundle b = new Bundle();
			b.putString("log", text);
			m.setData(b);
			// Posting through the handler lets callers log from outside the UI thread.
			this.uiHandler.sendMessage(m);
		}
	}
	
	private void btaddr(String text) {
		if (this.btaddress != null) {
			Message m = new Message();
			m.what = MyApp.What.LOG;
			Bundle b = new Bundle();
			b.putString("btaddr", text);
			m.setData(b);
			this.uiHandler.sendMessage(m);
		}
	}
	
	private void log(int r) {
		log(getString(r));
	}
	
	/**
	 * 获取设置
	 */
	private void getSetting(){
		SharedPreferences sp =  PreferenceManager.getDefaultSharedPreferences(MainActivity.this);	
		// iskeydown defaults to true when the "autosearch" preference has never been saved, and
		// the language defaults to "en".
		MyApp.iskeydown = sp.getBoolean("autosearch", true);
		MyApp.Setting.language = sp.getString("language", "en");
	}
	
	@SuppressWarnings("deprecation")
	private void getSDKVersion(){
		// Stores the numeric API level of the running system.
		MyApp.SDK_VERSION = Build.VERSION.SDK_INT;
		MyApp.Log("" + MyApp.SDK_VERSION);
	}
}
