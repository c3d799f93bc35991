/*
 * Controls one lamp: the screen reads the saved levels and states from its launch intent, sends
 * brightness, on/off and auto-induction commands through ConnectManager, and mirrors each change
 * into the DeviceInfo record found by the intent's address. A slider sends a command only when the
 * finger is released, and every adjust command carries both the white and the warm byte. The
 * nested handler is registered with ConnectManager in onCreate and receives device reports,
 * command acknowledgements and the resume signal on the main thread. Leaving by back, settings or
 * the auto button goes through exit, which disconnects before finishing.
 */
package com.Galdarex.Activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.Galdarex.App.MyApp;
import com.Galdarex.DB.DeviceInfo;
import com.Galdarex.Gui.SwitchView;
import com.Galdarex.Task.ConnectManager;
import com.Galdarex.Task.TaskBuilder;

import java.util.Timer;

public class SelectActivitys extends Activity implements SwitchView.OnChangedListener{

	private Button btn_setting,btn_auto,btn_add;
	/**
	 * nowPower and nowPower_warm hold the latest known levels, and oldPower and oldPower_warm hold
	 * the levels passed at launch. isActive and isopen are 1 or 0 flags from the intent; device
	 * reports later refresh isActive, but only the intent sets isopen.
	 */
	private byte nowPower,oldPower,nowPower_warm,oldPower_warm,isActive,isopen;
	private Handler uiHandler;
	/**
	 * These are the levels sent in every adjust command. Each slider updates its own value and
	 * reuses the other one, and the scene button forwards both.
	 */
	public int white,warm;
	private DeviceInfo deviceInfo;
	private Timer exitTimer;

	private SeekBar seekbar_w,seekbar_h;
	private TextView txt_white,txt_warm;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		MyApp.Log("SelectActivitys.onCreate(Bundle savedInstanceState)  ~~~~~~~~~~~");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select);
		
		Intent in=getIntent();
		// Extras arrive as ints and are narrowed to bytes. Without extras the screen starts at 100
		// white and 0 warm.
		oldPower=(byte) in.getIntExtra("power", 100);
		oldPower_warm=(byte) in.getIntExtra("power_warm", 0);
		nowPower=oldPower;
		nowPower_warm=oldPower_warm;
		white=oldPower;
		warm=oldPower_warm;
		
		// A missing is_active or is_open extra counts as 0, meaning inactive and off.
		isActive=(byte) in.getIntExtra("is_active",0);
		isopen = (byte) in.getIntExtra("is_open", 0);
		
		// When active, the white slider and its label start at 100, and so does the white level
		// that a warm change sends.
		if (isActive==1) {
			nowPower=100;
			white=100;
		}
		System.out.println("当前灯泡状态"+isActive);
		deviceInfo=DeviceInfo.get(in.getStringExtra("address"));
		
		txt_white=(TextView) findViewById(R.id.sekbar_white);
		txt_warm=(TextView) findViewById(R.id.sekbar_warm);
		btn_setting=(Button) findViewById(R.id.btn_setting);
		btn_auto=(Button) findViewById(R.id.btn_auto);
		btn_add=(Button) findViewById(R.id.btn_scene);
		
		btn_setting.setOnClickListener(onClickListener);
		btn_add.setOnClickListener(onClickListener);
		//根据是否激活设置按钮
		if (isActive==1) {
			btn_auto.setText(getText(R.string.clean_auto));
		}
		btn_auto.setOnClickListener(onClickListener);
		
		seekbar_w=(SeekBar) findViewById(R.id.seekbar_w);
		seekbar_h=(SeekBar) findViewById(R.id.seekbar_h);
		//冷光seekBar设置
		final String pw=(String) this.getText(R.string.power_white);
		txt_white.setText(pw+nowPower+"%");
		seekbar_w.setProgress(nowPower);
		seekbar_w.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				//发送指令
				white=seekbar_w.getProgress();
				// Sending only on release keeps a drag from producing one command per step. The
				// payload is white, then warm; for example, releasing white at 60 while warm is 30
				// sends {60, 30}.
				ConnectManager.send(TaskBuilder
						.buildTask(TaskBuilder.ADJUST_LIGHT_CMD,new byte[]{(byte)white,(byte)warm}));
				nowPower=(byte) white;//更新当前的亮度
				// The new level goes into the stored record right away rather than waiting for
				// onPause.
				deviceInfo.setPower(nowPower);//保存当前的亮度
				deviceInfo.save();
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// The label follows the slider on every step, while the command waits for release.
				txt_white.setText(pw+progress+"%");
			}
		});
		//暖光seekBar设置
		final String ph=(String) this.getText(R.string.power_warm);
		txt_warm.setText(ph+nowPower_warm+"%");
		seekbar_h.setProgress(nowPower_warm);
		seekbar_h.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				//发送指令
				warm=seekbar_h.getProgress();
				// Same payload order as the white slider, so the current white value goes along
				// with the new warm level.
				ConnectManager.send(TaskBuilder
						.buildTask(TaskBuilder.ADJUST_LIGHT_CMD,new byte[]{(byte)white,(byte)warm}));
				nowPower_warm=(byte) warm;//更新当前的亮度
				deviceInfo.setPower_warm(nowPower_warm);//保存当前的亮度
				deviceInfo.save();
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				txt_warm.setText(ph+progress+"%");
			}
		});
		
		
		SwitchView switches=(SwitchView) this.findViewById(R.id.item_switch);
		// While the lamp is off, both sliders are disabled; OnChanged enables them again when the
		// switch is turned on.
		if (isopen == 0) {
			switches.setChecked(false);
			seekbar_w.setEnabled(false);
			seekbar_h.setEnabled(false);
		}else {
			switches.setChecked(true);
			
		}
		switches.setOnChangedListener(this);
		
		//注册Handler并发查询状态
		uiHandler = new SelectUiHandler();
		// The handler is registered before the status query is sent, so the reply is delivered to
		// this screen.
		ConnectManager.setUiHandler(uiHandler);
		ConnectManager.send(TaskBuilder.buildTask(TaskBuilder.CHECK_STATE_CMD));
	}
	
	@Override
	protected void onDestroy() {
		MyApp.Log("SelectActivity.onDestroy()  ~~~~~~~~~~~");
		super.onDestroy();
	}
	
	@Override
	protected void onStart() {
		MyApp.Log("SelectActivity.onStart()  ~~~~~~~~~~~");
		super.onStart();
	}
	
	@Override
	protected void onRestart() {
		// Returning to this screen, for example from the scene screen, reconnects to the stored
		// address and requests fresh state before the framework restart call. The reply reaches
		// the handler set in onCreate.
		ConnectManager.connect(null, deviceInfo.getAddress(), true);
		ConnectManager.send(TaskBuilder.buildTask(TaskBuilder.CHECK_STATE_CMD));//刷新界面的状态
		ConnectManager.sleep(500);
		super.onRestart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The labels are shown through the handler, so they become visible on a later pass of the
		// message loop rather than inside onResume.
		uiHandler.sendEmptyMessage(MyApp.What.ACTIVITY_START);//显示textView上面的值
	}
	

	@Override
	protected void onPause() {
		// Persists fields that were only set in memory, such as is_open from the switch or
		// is_activated from the activate branch.
		deviceInfo.save();
		
		super.onPause();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		boolean bool=false;
		// Back is consumed, so the connection is dropped through exit instead of the default
		// finish.
		if (keyCode==KeyEvent.KEYCODE_BACK) {
			exit();
			bool=true;
		}else {
			bool=super.onKeyDown(keyCode, event);
		}
		return bool;
	}
	
	private void exit(){
		// Clears any pending exit timer first, then disconnects, then finishes this screen.
		if (exitTimer!=null) {
			exitTimer.cancel();
			exitTimer=null;
		}
		ConnectManager.disconnect();
		SelectActivitys.this.finish();
	}
	
	/**
	 * STATE_CHANGE and TASK_RECEIVE read their values from the message's Bundle, where a missing
	 * int reads as 0.
	 */
	@SuppressLint("HandlerLeak")
	class SelectUiHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			Bundle data=msg.getData();
			switch (msg.what) {
			// An ACTIVITY_END message closes the screen through the same exit path as the back
			// key.
			case MyApp.What.ACTIVITY_END:
				exit();
				break;
			case MyApp.What.STATE_CHANGE:
				//保存设备上报的状态
				int isOpen=data.getInt("is_open");
				// The reported activation sets the auto button's text and what it sends.
				isActive=(byte) data.getInt("is_active");
				btn_auto.setText(getText(isActive==1 ? R.string.clean_auto : R.string.auto));
				int power=data.getInt("power");
				int power_warm=data.getInt("power_warm");
				// Reported levels update only the fields; the sliders, labels and stored power
				// values keep their earlier values.
				nowPower=(byte) power;
				nowPower_warm=(byte) power_warm;
				deviceInfo.setIs_activated(isActive);
				deviceInfo.setIs_open(isOpen);
				deviceInfo.save();
				break;
			// Acknowledged open and close commands are mirrored into the stored is_open. An
			// auto-induction acknowledgement just saves whatever the record already holds.
			case MyApp.What.TASK_RECEIVE:
				int cmd=data.getInt("cmd");
				MyApp.Log("~~~~~~~~~~~~~~~~cmd : "+cmd);
				switch (cmd) {
				case TaskBuilder.OPEN_LIGHT_CMD:
					deviceInfo.setIs_open(1);
					deviceInfo.save();
					break;
				case TaskBuilder.CLOSE_LIGHT_CMD:
					deviceInfo.setIs_open(0);
					deviceInfo.save();
					break;
				case TaskBuilder.AUTO_INDUCT_CMD:
					deviceInfo.save();
					break;
				default:
					break;
				}
				break;
			case MyApp.What.ACTIVITY_START:
				//改变成可见
				txt_warm.setVisibility(View.VISIBLE);
				txt_white.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
	}
	
	View.OnClickListener onClickListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_setting:
				// The connection is paused before the settings screen starts, and exit then
				// disconnects and finishes this screen, so going back from settings does not
				// return here.
				ConnectManager.pause();
				Intent in=new Intent(SelectActivitys.this,SettingActivity.class);
				SelectActivitys.this.startActivity(in);
				exit();
				break;
			case R.id.btn_auto:
				// When active, the button sends auto-induction and then close, 200 apart, and
				// marks the record inactive and off and saves it. Otherwise it sends the
				// buildTask1 variant and marks the record active. Both branches leave the screen.
				if(isActive==1){
					//取消激活并关灯
					ConnectManager.send(TaskBuilder.buildTask(TaskBuilder.AUTO_INDUCT_CMD));
					ConnectManager.sleep(200);
					ConnectManager.send(TaskBuilder.buildTask(TaskBuilder.CLOSE_LIGHT_CMD));
					deviceInfo.setIs_activated(0);
					deviceInfo.setIs_open(0);
					deviceInfo.save();
					exit();
				}else{
					//激活
					ConnectManager.send(TaskBuilder.buildTask1(TaskBuilder.AUTO_INDUCT_CMD));
					// Not saved here; onPause persists it as the screen finishes.
					deviceInfo.setIs_activated(1);
					exit();
				}
				break;
			case R.id.btn_scene:
				//进入情景模式
				Intent in2=new Intent(SelectActivitys.this,SceneActivity.class);
				// The scene screen opens on top with the current levels. This screen stays
				// underneath and later passes through onRestart.
				in2.putExtra("white",white);
				in2.putExtra("warm", warm);
				SelectActivitys.this.startActivity(in2);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void OnChanged(SwitchView switchView, boolean checkState) {
		// Switching sends the open or close command and enables or disables the sliders to match.
		// is_open is set in memory and saved in onPause or when a command is acknowledged.
		if (checkState){
			ConnectManager.send(TaskBuilder.buildTask(TaskBuilder.OPEN_LIGHT_CMD));
			deviceInfo.setIs_open(1);
			seekbar_w.setEnabled(true);
			seekbar_h.setEnabled(true);
		}else {
			ConnectManager.send(TaskBuilder.buildTask(TaskBuilder.CLOSE_LIGHT_CMD));
			deviceInfo.setIs_open(0);
			seekbar_w.setEnabled(false);
			seekbar_h.setEnabled(false);
		}
	}
	
}
